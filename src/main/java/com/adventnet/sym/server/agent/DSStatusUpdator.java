/*
 * Applies status reports from distribution-server agents to the branch-office distribution-server
 * tables. Incoming DataObjects of AgentParams rows are grouped by convertDOToProps into one
 * Properties set per AGENT_PARAM_ID. Each set is then sent, by status type, to the
 * install-details, error-status or sync-status update. Each of these finds the branch's
 * DisServerDetails row through getDSDataObject by branch id or name, edits it and writes it back.
 * Install-status changes, whether reported by the agent or pushed from the server, end in
 * invokeDSListener, which tells branch listeners about an install or uninstall; JSON reports for
 * replication and install-service status are handled on their own.
 */
package com.adventnet.sym.server.agent;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.alerts.AlertConstants;
import com.adventnet.sym.server.distributionserver.BranchDSListenerHandler;
import com.adventnet.sym.server.distributionserver.DSAlertHandler;
import com.adventnet.sym.server.distributionserver.DSUtil;
import com.adventnet.sym.server.distributionserver.DSStatusUpdateConstants;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.groupevent.BranchOfficeReqUtil;
import com.adventnet.sym.server.resource.ResourceDataPopulator;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.I18NUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DSStatusUpdator {
    /**
     * Created lazily by getInstance; the private constructor leaves that method as the only way to
     * obtain an instance.
     */
    private static DSStatusUpdator dsStatusUpdator = null;
    Logger logger = Logger.getLogger("DSAgentStatusLogger");

    private DSStatusUpdator() {

    }

    /**
     * Synchronized so that two threads making the first call at the same time still create only
     * one instance.
     */
    public static synchronized DSStatusUpdator getInstance() {
        if (dsStatusUpdator == null) {
            dsStatusUpdator = new DSStatusUpdator();
        }
        return dsStatusUpdator;
    }

    /**
     * Each Properties set from convertDOToProps goes through the install-details update. A
     * conversion failure is logged here and not rethrown, despite the throws clause. The per-set
     * update catches its own exceptions, so one bad set does not stop the others. Hashtable
     * enumeration gives no fixed order between sets.
     */
    public void updateDSDetails(DataObject statusDO, long postTime) throws SyMException {
        try {
            Hashtable propsH = convertDOToProps(statusDO);
            Enumeration e = propsH.elements();
            while (e.hasMoreElements()) {
                Properties props = (Properties) e.nextElement();
                updateDSDetails(props, postTime);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while updating config status with DO: " + statusDO, ex);
        }
    }

    /**
     * statusType picks one handler per set: DSAGENTSTATUS goes to updateDSDetails, ERRORSTATUS
     * goes to the alert handler and then updateErrorStatus, and any other value goes to the
     * sync-status update. Example: a set with SYNC_STATUS=102 and an APACHE_VERSION, under an
     * unlisted type, gets the sync update and then a separate version write, each saved by its own
     * persistence update.
     */
    public void updateConfigStatus(DataObject statusDO, long postTime, int statusType) throws SyMException {
        try {            
            Hashtable propsH = convertDOToProps(statusDO);
            Enumeration e = propsH.elements();
            while (e.hasMoreElements()) {
                Properties props = (Properties) e.nextElement();
                if (statusType == DSStatusUpdateConstants.DSAGENTSTATUS) {
                    updateDSDetails(props, postTime);
                } else if (statusType == DSStatusUpdateConstants.ERRORSTATUS) {
                    DSAlertHandler dsAlertHandler = DSAlertHandler.getInstance();
                    // The alert handler gets each error set before updateErrorStatus changes the
                    // row, and both receive the same Properties object.
                    dsAlertHandler.updateDSErrorHandlingDetails(props, postTime);
                    updateErrorStatus(props, postTime);
                } else {
                    updateConfigStatus(props, postTime);
                }     
                // Checked for every set whatever the status type. Null or empty values are
                // skipped, so a report without a version never clears the stored one.
                String apacheVersion = props.getProperty("APACHE_VERSION");
                if (apacheVersion != null && !apacheVersion.equalsIgnoreCase("")) {
                    updateDSApacheDetails(props, apacheVersion);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while updating config status with DO: " + statusDO, ex);
        }
    }

    /**
     * Each distinct AGENT_PARAM_ID gets its own Properties, and each row adds
     * PARAM_NAME=PARAM_VALUE to it. A later row with the same id and name overwrites the earlier
     * one. Example: rows (1,NAME,a), (1,IP_ADDRESS,b), (2,NAME,c) give {1:{NAME=a, IP_ADDRESS=b},
     * 2:{NAME=c}}. A null name or value makes Properties.setProperty throw, and that is logged and
     * rethrown below.
     */
    private Hashtable convertDOToProps(DataObject agentParamsDO) throws Exception {
        Hashtable propsHash = new Hashtable();
        try {
            Iterator paramsRows = agentParamsDO.getRows("AgentParams");
            while (paramsRows.hasNext()) {
                Row paramRow = (Row) paramsRows.next();
                Integer paramId = (Integer) paramRow.get("AGENT_PARAM_ID");
                String paramName = (String) paramRow.get("PARAM_NAME");
                String paramValue = (String) paramRow.get("PARAM_VALUE");
                Properties props = (Properties) propsHash.get(paramId);
                if (props == null) {
                    props = new Properties();
                    propsHash.put(paramId, props);
                }
                props.setProperty(paramName, paramValue);
            }
            // The second pass runs only after every row is grouped, so a customer id sent in any
            // row of a set is seen before a default is added.
            Enumeration e = propsHash.elements();
            while (e.hasMoreElements()) {
                Properties props = (Properties) e.nextElement();
                // The presence check is on DC_CUSTOMER_ID, and the default is written under both
                // DC_CUSTOMER_ID and CUSTOMER_ID. On an MSP install, nothing is filled in and the set is only logged.
                String custId = props.getProperty("DC_CUSTOMER_ID");
                if (custId == null) {
                    CustomerInfoUtil customerInfoUtil = CustomerInfoUtil.getInstance();
                    if (!customerInfoUtil.isMSP()) {
                        Long customerID = customerInfoUtil.getDefaultCustomer();
                        props.setProperty("CUSTOMER_ID", customerID.toString());
                        props.setProperty("DC_CUSTOMER_ID", customerID.toString());
                    } else {
                        logger.log(Level.INFO, "This is DC MSP installation. Customer ID is null while processing DS Status Data!!!");
                    }
                }
            }
            // The Hashtable is keyed by the Integer parameter id; callers use only its values.
            return propsHash;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while converting DO into Props: " + agentParamsDO, ex);
            // Rethrown so the public callers log the failure against the whole DataObject and
            // process none of its sets.
            throw ex;
        }
    }

    /**
     * Sync-status update. SYNC_STATUS must be an integer string: a null or non-numeric value
     * throws and is only logged, and nothing is saved. On success, LAST_CONTACT_TIME is set to
     * postTime and DS_STATUS to 22 whatever the sync value.
     */
    private void updateConfigStatus(Properties statusProps, long postTime) {
        try {
            DataObject dsDO = null;
            String branchName = statusProps.getProperty("BRANCH_OFFICE_NAME");
            String status = statusProps.getProperty("SYNC_STATUS");
            String branchIdStr = statusProps.getProperty("BRANCH_OFFICE_ID");
            Criteria criteria = null;
            // BRANCH_OFFICE_ID wins over BRANCH_OFFICE_NAME when both are present. A non-numeric
            // id throws from parseLong and ends the update in the catch.
            if (branchIdStr != null) {
                Long branchID = Long.parseLong(branchIdStr);
                criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), branchID, QueryConstants.EQUAL);
            } else {
                criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), branchName, QueryConstants.EQUAL, false);                                
            }
            // getDSDataObject inner-joins DisServerDetails, so a branch with no
            // distribution-server row returns no DisServerDetails row, and the else branch only
            // logs.
            dsDO = getDSDataObject(criteria);
            Row masterAgentRow = dsDO.getRow("DisServerDetails");
            if (masterAgentRow != null) {
                Integer statusValue = new Integer(status);
                masterAgentRow.set("DS_SYNC_STATUS", statusValue);
                if (statusValue.intValue() == 102) {
                    // LAST_SUCCESS_SYNC takes the server clock, while LAST_CONTACT_TIME takes the
                    // agent's postTime.
                    masterAgentRow.set("LAST_SUCCESS_SYNC", Long.valueOf(System.currentTimeMillis()));
                }
                masterAgentRow.set("LAST_CONTACT_TIME", Long.valueOf(postTime)); 
                masterAgentRow.set("DS_STATUS", Integer.valueOf(22));
                dsDO.updateRow(masterAgentRow);
                // The row changes reach the database only through this update of the whole
                // DataObject.
                SyMUtil.getPersistence().update(dsDO);
                logger.log(Level.WARNING, " updateConfigStatus() status with Props : " + statusProps);
            } else {
                logger.log(Level.WARNING, " #### updateConfigStatus() Distribution server details empty from database #### Staus updating property is : " + statusProps);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while updating config status with Props: " + statusProps, ex);
        }
    }

    /**
     * Update Distribution Server and Overall distribution server fields.
     */
    private void updateDSDetails(Properties statusProps, long postTime) {
        try {
            DataObject dsDO = null;
            // Every value is read up front. DC_CUSTOMER_ID and INSTALLATION_STATUS must be
            // numeric, or the update ends in the catch, with the customer id checked first and the
            // status checked later.
            String name = statusProps.getProperty("NAME");
            String domainName = statusProps.getProperty("DOMAIN_NETBIOS_NAME");
            String ipAddress = statusProps.getProperty("IP_ADDRESS");
            String branchName = statusProps.getProperty("BRANCH_OFFICE_NAME");
            String status = statusProps.getProperty("INSTALLATION_STATUS");

            String customerIdStr = statusProps.getProperty("DC_CUSTOMER_ID");
            // DC_CUSTOMER_ID is required. If it is absent, parseLong throws NumberFormatException
            // and the whole update is skipped. When convertDOToProps fills in a default, it sets
            // this key as well as CUSTOMER_ID.
            Long customerId = Long.parseLong(customerIdStr);

            String branchIdStr = statusProps.getProperty("BRANCH_OFFICE_ID");
            Criteria criteria = null;
            if (branchIdStr != null) {
                Long branchID = Long.parseLong(branchIdStr);
                criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), branchID, QueryConstants.EQUAL);
            } else {
                criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), branchName, QueryConstants.EQUAL, false);
            }
            dsDO = getDSDataObject(criteria);
            // The joined query returns at most the row for this branch, and a missing one ends the
            // method before any Resource lookup.
            Row masterAgentRow = dsDO.getRow("DisServerDetails");
            if (masterAgentRow == null) {
                logger.log(Level.INFO, "#### updateDSDetails() Distribution server details empty from database #### Staus updating property is : " + statusProps);
                return;
            }
            // Null when the branch has no DisServerResource link yet, because that table is
            // left-joined.
            Row disServerResRow = dsDO.getRow("DisServerResource");
            
            // Finds an existing type-150 Resource for the same computer name, domain and customer;
            // together with the link row it decides which branch below runs.
            Criteria computerNameCriteria = new Criteria(Column.getColumn("Resource", "NAME"), name, QueryConstants.EQUAL, false);
            Criteria domainNameCriteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false);
            Criteria customerIdCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            Criteria resourceTypeCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), Integer.valueOf(150), QueryConstants.EQUAL);
            Criteria comCriteria = computerNameCriteria.and(domainNameCriteria).and(customerIdCriteria).and(resourceTypeCriteria);

            DataObject resDO = SyMUtil.getPersistence().get("Resource", comCriteria);
            Row resRow = resDO.getRow("Resource");
            boolean isReqMSIRecreate = false;
            boolean isDisServerChanged = false;
            boolean isDSInstalled = false;
            // When both the link row and a type-150 resource exist, the link is refreshed to that
            // resource. The master row is then pointed at the matching type-1 resource found by a
            // second lookup. Otherwise both resources are added or updated through
            // ResourceDataPopulator and the link is added or refreshed. Either way both flags end
            // up true, so the resource refresh and the MSI step below run on every pass that
            // reaches them.
            if (disServerResRow != null && resRow != null) {
                if (disServerResRow == null) {
                    disServerResRow = new Row("DisServerResource");
                    disServerResRow.set("BRANCH_OFFICE_ID", dsDO.getFirstValue("DisServerDetails", "BRANCH_OFFICE_ID"));
                    disServerResRow.set("RESOURCE_ID", (Long) resRow.get("RESOURCE_ID"));
                    dsDO.addRow(disServerResRow);
                } else {
                    disServerResRow.set("BRANCH_OFFICE_ID", dsDO.getFirstValue("DisServerDetails", "BRANCH_OFFICE_ID"));
                    disServerResRow.set("RESOURCE_ID", (Long) resRow.get("RESOURCE_ID"));
                    dsDO.updateRow(disServerResRow);
                }
                // The second lookup repeats the first criteria with resource type 1 instead of
                // 150; its RESOURCE_ID is what the master row stores.
                computerNameCriteria = new Criteria(Column.getColumn("Resource", "NAME"), name, QueryConstants.EQUAL, false);
                domainNameCriteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false);
                customerIdCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
                resourceTypeCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), Integer.valueOf(1), QueryConstants.EQUAL);
                comCriteria = computerNameCriteria.and(domainNameCriteria).and(customerIdCriteria).and(resourceTypeCriteria);

                resDO = SyMUtil.getPersistence().get("Resource", comCriteria);
                resRow = resDO.getRow("Resource");
                masterAgentRow.set("RESOURCE_ID", resRow.get("RESOURCE_ID"));
                dsDO.updateRow(masterAgentRow);
                DSUtil dsUtil = new DSUtil();
                dsUtil.removeDSResource(dsDO, customerId);
                isDisServerChanged = true;
                isReqMSIRecreate = true;
            } else {
                // Order here: the type-1 resource is saved and put on the master row first, then
                // removeDSResource runs on the DataObject, and only then is the type-150 resource
                // saved and linked.
                resRow = ResourceDataPopulator.addOrUpdateResourceRow(name, domainName, new Integer(1), customerId);
                masterAgentRow.set("RESOURCE_ID", resRow.get("RESOURCE_ID"));
                dsDO.updateRow(masterAgentRow);
                DSUtil dsUtil = new DSUtil();
                dsUtil.removeDSResource(dsDO, customerId);
                resRow = ResourceDataPopulator.addOrUpdateResourceRow(name, domainName, Integer.valueOf(150), customerId);
                if (disServerResRow == null) {
                    disServerResRow = new Row("DisServerResource");
                    disServerResRow.set("BRANCH_OFFICE_ID", dsDO.getFirstValue("DisServerDetails", "BRANCH_OFFICE_ID"));
                    disServerResRow.set("RESOURCE_ID", (Long) resRow.get("RESOURCE_ID"));
                    dsDO.addRow(disServerResRow);
                } else {
                    disServerResRow.set("BRANCH_OFFICE_ID", dsDO.getFirstValue("DisServerDetails", "BRANCH_OFFICE_ID"));
                    disServerResRow.set("RESOURCE_ID", (Long) resRow.get("RESOURCE_ID"));
                    dsDO.updateRow(disServerResRow);
                }
                isDisServerChanged = true;
                isReqMSIRecreate = true;
            }
            if (masterAgentRow != null) {
                // An INSTALLATION_STATUS of 35 sets DS_SYNC_STATUS to 102, stamps
                // LAST_SUCCESS_SYNC with server time and leaves DS_STATUS alone. Any other value
                // becomes DS_STATUS and marks the install as changed. Example: "22" stores
                // DS_STATUS=22 and later calls the listeners with dsInstall; "35" calls no
                // listener.
                Integer statusValue = new Integer(status);
                if (statusValue.intValue() == 35) {
                    masterAgentRow.set("DS_SYNC_STATUS", Integer.valueOf(102));
                    masterAgentRow.set("LAST_SUCCESS_SYNC", Long.valueOf(System.currentTimeMillis()));
                } else {
                    masterAgentRow.set("DS_STATUS", statusValue);
                    isDSInstalled = true;
                }
                masterAgentRow.set("UPDATED_TIME", Long.valueOf(postTime));
                String oldIPAddress = (String) masterAgentRow.get("DS_IPADDRESS");
                // The comparison ignores case, and a master row with no stored address counts as
                // unchanged. This can only raise the MSI flag, which both resource branches above
                // have already set.
                if (oldIPAddress != null && !oldIPAddress.equalsIgnoreCase(ipAddress)) {
                    isReqMSIRecreate = true;
                }
                masterAgentRow.set("DS_VERSION", statusProps.getProperty("DS_VERSION"));
                masterAgentRow.set("DS_IPADDRESS", ipAddress);
                masterAgentRow.set("LAST_CONTACT_TIME", Long.valueOf(postTime));
                dsDO.updateRow(masterAgentRow);
            }
            // The IP, MAC and computer info belong to the DS computer, the type-1 resource of the
            // master row, whichever path ran.
            AgentStatusUpdator.getInstance().addOrUpdateIPMACInfo(((Long) masterAgentRow.get("RESOURCE_ID")), statusProps);
            AgentStatusUpdator.getInstance().addOrUpdateComputerInfo(((Long) masterAgentRow.get("RESOURCE_ID")), statusProps);
            // The DataObject returned by the update is used from here on, so a DisServerResource
            // row added above is read back with its saved RESOURCE_ID.
            dsDO = SyMUtil.getPersistence().update(dsDO);
            Long dsResID = (Long) dsDO.getFirstValue("DisServerResource", "RESOURCE_ID");
            if (isDisServerChanged) {
                // Runs only when the resource links were rebuilt: the linked resource id is pushed
                // to the live resource table and the computer XML is regenerated with the FALSE
                // flag.
                SoMUtil.getInstance().addOrUpdateResourcesToResourceLiveExt(Collections.singletonList(dsResID));
                new DSUtil().generateDSComputerXML(dsDO, Boolean.FALSE, customerId);
            }
            
            if(isDSInstalled){
                // The event carries the full reported Properties so that listeners can read any
                // reported field.
                SoMEvent soMEvent = new SoMEvent(dsResID, customerId);
                soMEvent.resourceProperties = statusProps;
                // DS_STATUS here is the reported status just written above, because isDSInstalled
                // is set only in the branch that stores it.
                invokeDSListener(soMEvent, (Integer)masterAgentRow.get("DS_STATUS"));  
            }
            
            if(isReqMSIRecreate) {
                // The branch id is sent as a one-element String array, built from the master row's
                // value.
                String[] ids = {""+masterAgentRow.get("BRANCH_OFFICE_ID")};
                (new WANHandler()).modifyMSIPropertyForBranchOffice(ids);
            }            
        } catch (Exception ex) {
            // The failure is both printed to standard error and logged, and no partial DataObject
            // changes are saved once the exception is thrown before the update.
            ex.printStackTrace();
            logger.log(Level.WARNING, "Caught exception while updating config status with Props: " + statusProps, ex);
        }
    }
       /**
        * Stores the reported version as DS_FILESERVER_VERSION on the branch's DisServerDetails
        * row, found by id or name in the same way as the status updates. It runs in its own try
        * block after the status handler, so a failure here does not undo that earlier write, and a
        * missing row is logged with the NAME property.
        */
       private void updateDSApacheDetails(Properties statusProps, String apacheVersion) {
        try {
            DataObject dsDO = null;
            String name = statusProps.getProperty("NAME");
            String branchName = statusProps.getProperty("BRANCH_OFFICE_NAME");
            String branchIdStr = statusProps.getProperty("BRANCH_OFFICE_ID");
            Criteria criteria = null;
            if (branchIdStr != null) {
                Long branchID = Long.parseLong(branchIdStr);
                criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), branchID, QueryConstants.EQUAL);
            } else {
                criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), branchName, QueryConstants.EQUAL, false);
            }
            dsDO = getDSDataObject(criteria);
            Row masterAgentRow = dsDO.getRow("DisServerDetails");
            if (masterAgentRow != null) {
                masterAgentRow.set("DS_FILESERVER_VERSION", apacheVersion);
                dsDO.updateRow(masterAgentRow);
                SyMUtil.getPersistence().update(dsDO);
           } else {
                logger.log(Level.INFO, "DISSERVERDETAILS row is empty for remote office : " + name);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, "Caught exception while updating config status with Props: " + statusProps, ex);
        }
    }
    /**
     * Builds BranchOfficeDetails inner-joined to DisServerDetails and left-joined to
     * DisServerResource on BRANCH_OFFICE_ID, selecting all columns. The inner join drops branches
     * without a distribution-server row; the left join keeps a DisServerDetails row that has no
     * resource link. The criteria must name columns of these tables. The SQL text is built only
     * for the FINE log, but it is built even when that level is off.
     */
    public DataObject getDSDataObject(Criteria criteria) throws Exception{
        SelectQuery query = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
        Join masterAgentJoin = new Join("BranchOfficeDetails", "DisServerDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN);
        Join masterResourceJoin = new Join("DisServerDetails", "DisServerResource", new String[]{"BRANCH_OFFICE_ID"},
                new String[]{"BRANCH_OFFICE_ID"}, Join.LEFT_JOIN);
        query.addJoin(masterAgentJoin);
        query.addJoin(masterResourceJoin);
        query.setCriteria(criteria);
        query.addSelectColumn(new Column(null, "*"));
        String strQuery = RelationalAPI.getInstance().getSelectSQL(query);
        logger.log(Level.FINE, "getDSDataObject() strQuery ########### {0}  ", new Object[]{strQuery});
        DataObject dataObject = SyMUtil.getPersistence().get(query);
        return dataObject;
    }
    /**
     * Error-status update. Codes other than the four listed failure codes replace ERROR_CODE and
     * REMARKS; those four leave both fields as they were. DS_UNINSTALLED sets DS_STATUS to 23, and
     * every other code sets it to 22. Without ERROR_CODE, only LAST_CONTACT_TIME changes, and the
     * metadata version is ignored.
     */
    private void updateErrorStatus(Properties statusProps, long postTime) {
        try {
            DataObject dsDO = null;
            String branchName = statusProps.getProperty("BRANCH_OFFICE_NAME");
            String branchIdStr = statusProps.getProperty("BRANCH_OFFICE_ID");
            String status = statusProps.getProperty("ERROR_CODE");
            String masterMetaDataVersionStr = statusProps.getProperty("MASTER_META_DATA_VERSION");
            Criteria criteria = null;
            if (branchIdStr != null) {
                Long branchID = Long.parseLong(branchIdStr);
                criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), branchID, QueryConstants.EQUAL);
            } else {
                criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), branchName, QueryConstants.EQUAL, false);
            }
            dsDO = getDSDataObject(criteria);
            Row masterAgentRow = dsDO.getRow("DisServerDetails");
            if (masterAgentRow != null) {
                if(status != null){
                    Long branchID = (Long)masterAgentRow.get("BRANCH_OFFICE_ID");
                    // A non-numeric ERROR_CODE throws here, before any row change is saved.
                    Integer statusValue = new Integer(status);
                    // The int code is widened to long for each comparison with the Long alert
                    // constants.
                    if (statusValue.intValue() != AlertConstants.DS_COLLECTION_FAILED.longValue()
                            && statusValue.intValue() != AlertConstants.DS_PATCH_FAILED.longValue()
                            && statusValue.intValue() != AlertConstants.DS_SWPACK_FAILED.longValue()
                            && statusValue.intValue() != AlertConstants.DS_SP_FAILED.longValue()
                            ) {
                        masterAgentRow.set("ERROR_CODE", statusValue);
                        // Only the first element of the parsed REMARKS array is stored.
                        String remarks = I18NUtil.parseI18NString(statusProps.getProperty("REMARKS"))[0];
                        masterAgentRow.set("REMARKS", remarks);
                    }
                    if(statusValue.intValue() == AlertConstants.DS_UNINSTALLED.longValue()) {
                        masterAgentRow.set("DS_STATUS", Integer.valueOf(23));
                    }
                    else {
                        masterAgentRow.set("DS_STATUS", Integer.valueOf(22));
                    }
                    if(masterMetaDataVersionStr != null && !masterMetaDataVersionStr.equals("")){
                        // The whole branch-to-version map is read from the cache, one entry is
                        // replaced and the map is put back; if the cache is empty, the map starts
                        // empty. A non-numeric version throws at parseLong, which also skips
                        // saving the row.
                        HashMap distributionServerContactHash = (HashMap) ApiFactory.getCacheAccessAPI().getCache("DISTRIBUTION_SERVER_CONTACT", 2);
                        if (distributionServerContactHash == null) {
                            distributionServerContactHash = new HashMap();
                        }
                        distributionServerContactHash.put(branchID, Long.parseLong(masterMetaDataVersionStr));                       
                        ApiFactory.getCacheAccessAPI().putCache("DISTRIBUTION_SERVER_CONTACT", distributionServerContactHash, 2);
                        // Pending requests for the branch are processed with the raw version
                        // string, after the cache already holds the parsed value.
                        BranchOfficeReqUtil.processBranchOfficePendingRequests(branchID,masterMetaDataVersionStr);
                    }
                }
                // Contact time is refreshed on every report for a known branch, even one without
                // ERROR_CODE.
                masterAgentRow.set("LAST_CONTACT_TIME", Long.valueOf(postTime)); 
                dsDO.updateRow(masterAgentRow);
                SyMUtil.getPersistence().update(dsDO);
                logger.log(Level.WARNING, " updateConfigStatus() status with Props : " + statusProps);
            } else {
                logger.log(Level.INFO, "####updateErrorStatus() Distribution server details are not found in Database#### Staus updating property is :  " + statusProps);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while updating config status with Props: " + statusProps, ex);
        }
    }
    
    /**
     * strXml is parsed as JSON, converted to a map and handed to the install-service processor.
     * postTime and statusType appear only in log messages. Only JSONException is caught here; any
     * other exception reaches the caller.
     */
    public void updateROServiceStatus(String strXml, long postTime, int statusType ) {
        try{
            JSONObject recvdJson = new JSONObject(strXml);
            Map<String, Object> recvdMap = SyMUtil.jsonToMap(recvdJson, Boolean.TRUE.booleanValue());
            logger.log(Level.FINEST,"Received Map, postTime {0} statusType {1} json {2}: ",new Object[]{postTime, statusType,recvdMap});
            WANServiceProcessor.getInstance().updateInstallServiceStatus(recvdMap);
        }catch(JSONException ex){
            logger.log(Level.SEVERE, MessageFormat.format("Caught exception while updating install service status, postTime {0} statusType {1} json {2}: ", postTime, statusType, strXml), ex);
        }
    }
    /**
     * Expects {"BranchId":n,"CollectionVersions":{"<id>":{"Status":s,"ReplicatedTime":t},...}}.
     * All existing rows for the listed ids are fetched in one query, then each id is updated or
     * added. Example: a stored row for 5 and a JSON with ids 5 and 7 update row 5, add row 7, and
     * save both in one DataAccess.update. An empty CollectionVersions writes nothing.
     */
    void updateDSCollectionReplicationStatus(String strXml, long postTime, int statusType) {
        try {
            JSONObject recvdJson = new JSONObject(strXml);
            Long BranchID = recvdJson.getLong("BranchId");
            JSONObject collnStatusObj = recvdJson.getJSONObject("CollectionVersions");
            ArrayList collnIdList = new ArrayList();  // To get the existing rows matching the collection IDs in JSON, in single DB query. 
            Iterator keys = collnStatusObj.keys();
            while (keys.hasNext()) {
                String collnId = (String) keys.next();
                // Keys must be numeric strings; a NumberFormatException is caught by neither
                // clause below and reaches the caller.
                collnIdList.add(Long.parseLong(collnId));
            }
            if (!collnIdList.isEmpty()) {
                Criteria branchIdCrit = new Criteria(Column.getColumn("DisServerDetails", "BRANCH_OFFICE_ID"), BranchID, QueryConstants.EQUAL);
                DataObject dsDtlObj = DataAccess.get("DisServerDetails", branchIdCrit);
                // The replication rows are keyed by the RESOURCE_ID stored on the branch's
                // DisServerDetails row.
                Long dsResourceId = (Long) dsDtlObj.getFirstRow("DisServerDetails").get("RESOURCE_ID");
                SelectQuery statusUpdQuery = new SelectQueryImpl(Table.getTable("DSToCollnReplicationRel"));
                Criteria resIdCrit = new Criteria(Column.getColumn("DSToCollnReplicationRel", "DS_RESOURCE_ID"), dsResourceId, QueryConstants.EQUAL);
                Criteria collnIdCrit = new Criteria(Column.getColumn("DSToCollnReplicationRel", "COLLECTION_ID"), collnIdList.toArray(), QueryConstants.IN);
                statusUpdQuery.setCriteria(resIdCrit.and(collnIdCrit));
                statusUpdQuery.addSelectColumn(Column.getColumn("DSToCollnReplicationRel", "*"));
                DataObject repStatusObj = DataAccess.get(statusUpdQuery);

                Iterator collnKeys = collnStatusObj.keys();
                while (collnKeys.hasNext()) {
                    String collnId = (String) collnKeys.next();
                    // This row is the match template for getRow and, if nothing matches, becomes
                    // the row that is added.
                    Row collnRow = new Row("DSToCollnReplicationRel");
                    collnRow.set("COLLECTION_ID", Long.parseLong(collnId));
                    collnRow.set("DS_RESOURCE_ID", dsResourceId);
                    JSONObject collnVersionObj = collnStatusObj.getJSONObject(collnId);
                    int status = collnVersionObj.getInt("Status");
                    Long repTime = collnVersionObj.getLong("ReplicatedTime");
                    Row existingRow = repStatusObj.getRow("DSToCollnReplicationRel", collnRow);
                    if (existingRow != null) { //Existing row
                        existingRow.set("STATUS", status);
                        existingRow.set("REPLICATED_TIME", repTime);
                        repStatusObj.updateRow(existingRow);
                    } else {//New Row
                        collnRow.set("STATUS", status);
                        collnRow.set("REPLICATED_TIME", repTime);
                        repStatusObj.addRow(collnRow);
                    }
                }
                DataAccess.update(repStatusObj);
            }
            
        } catch (JSONException ex) {
            logger.log(Level.SEVERE, MessageFormat.format("Caught exception while updating Collection replication status, postTime {0} statusType {1} json {2}: ", postTime, statusType, strXml), ex);
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE, MessageFormat.format("Caught exception while updating Collection replication status, postTime {0} statusType {1} json {2}: ", postTime, statusType, strXml), ex);
        }
    }
    
    /**
     * Applies install details set from the server side to the branch's DisServerDetails row.
     * INSTALLATION_STATUS and DS_VERSION are written only when present; INSTALLATION_STATUS is
     * read with get, so a non-String value is stored as it is. After the save, a present status
     * triggers invokeDSListener with the linked resource and the branch's customer. An empty
     * result means no distribution-server row, and nothing happens.
     */
    public void updateInstStatusFromServer(Long branchID,Properties dsProps) {
        try {
            logger.log(Level.INFO, "---------Start of Update DS Inst Status From Server----------");
            logger.log(Level.INFO, "Updating DS Status for branch id "+branchID+" with props "+dsProps);
            Criteria cri = new Criteria(Column.getColumn("DisServerDetails", "BRANCH_OFFICE_ID"), branchID, QueryConstants.EQUAL);
            DataObject dsDO = getDSDataObject(cri);
            if(dsDO.isEmpty()){
                logger.log(Level.INFO, "Distribution Server May not exist for branch id "+branchID);
                return;
            }            
            Row masterRow = dsDO.getRow("DisServerDetails");
            Object instStatus = dsProps.get("INSTALLATION_STATUS");
            if(instStatus != null){
                masterRow.set("DS_STATUS", instStatus);                
            }
            String dsVersion = (String)dsProps.get("DS_VERSION");
            if(dsVersion != null){
                masterRow.set("DS_VERSION", dsVersion);                                
            }
            AgentUtil agentUtil = new AgentUtil();
            // Called before REMARKS is read, so the remarks stored are whatever dsProps hold after
            // this call.
            agentUtil.updateRetryExpiryRemarks(dsProps, 2);
            String statusRemarks = (String)dsProps.get("REMARKS");
            if(statusRemarks != null){
                masterRow.set("REMARKS", statusRemarks);
            }
            String errorCode = (String)dsProps.get("ERROR_CODE");
            if(errorCode != null){
                masterRow.set("ERROR_CODE", errorCode);
            }
            dsDO.updateRow(masterRow);            
            dsDO = SyMUtil.getPersistence().update(dsDO);
            logger.log(Level.INFO, "---------End of Update DS Inst Status From Server----------");
            if(instStatus != null){
                // Parsed only after the save, so a non-numeric status leaves the row updated but
                // calls no listener.
                int instStatusInt= Integer.parseInt(instStatus.toString());
                // Taken from the saved DataObject; if the branch has no resource link this is
                // null, and invokeDSListener logs and returns.
                Long resID = (Long)dsDO.getFirstValue("DisServerResource","RESOURCE_ID");
                Long custID = (Long)dsDO.getFirstValue("BranchOfficeDetails","CUSTOMER_ID");
                SoMEvent soMEvent = new SoMEvent(resID, custID);      
                invokeDSListener(soMEvent, instStatusInt); 
            }   
                       
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while updating inst status from server for branch id "+branchID+" with ds props "+dsProps, ex);
        }
    }
    
    /**
     * Skips with a log when the status or the event's resource id is null. Otherwise the single
     * event goes to every branch listener as a one-element list. Example: status 29 maps to
     * dsInstall and 23 maps to dsUnInstall.
     */
    private void invokeDSListener(SoMEvent soMEvent, Integer instStatus){
        if(instStatus == null || soMEvent.resourceID == null){
            logger.log(Level.SEVERE, "Either ds id or inst status is null.. Hence returning from DS Listener..");
            return;
        }
        // 22 and 29 are the installed states; anything else is treated as uninstall
        int operType = (instStatus.intValue() == 22 || instStatus.intValue() == 29) ? BranchDSListenerHandler.dsInstall : BranchDSListenerHandler.dsUnInstall;
        logger.log(Level.INFO, "Invoking Branch DS Listener impls of operation type "+operType);
        BranchDSListenerHandler.getInstance().invokeDSInstalledListeners(Collections.singletonList(soMEvent), operType);        
    }    
}
