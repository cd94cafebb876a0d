/*
 * Reacts to scope-of-management events, each handed over as a SoMEvent array or list, with one
 * method per kind of event. Computer events show or hide the per-customer "SOM_NOT_DEFINED" and
 * MSP allocation messages, refresh each domain's has-managed-computers flag, add or remove
 * resource live-status rows and rewrite the SoM properties file. Domain events bring credential
 * types back in line with whether each domain is an AD domain, delete the Container rows of
 * deleted domains, and record additions and updates as alerts or event log entries. The methods
 * share no state beyond the static logger, and each one gathers IDs or domain names from all
 * events before acting on them in batch.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.alerts.AlertConstants;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SoMMgrListenerImpl extends AbstractSoMListenerImpl {

    private static Logger logger = Logger.getLogger(SoMMgrListenerImpl.class.getName());

    @Override
    public void firstComputerAdded(SoMEvent[] somEventArr) {
        // Hide the SOM_NOT_DEFINED message
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        // In MSP mode the message is hidden for every event's customer. Otherwise only the first
        // event's customer ID is read, so the array must hold at least one event.
        if (isMSP)
        {
            for (int i = 0; i < somEventArr.length; i++) {
                SoMEvent somEvent = somEventArr[i];
                Long customerID = somEvent.customerID;
                MessageProvider.getInstance().hideMessage("SOM_NOT_DEFINED", customerID);
            }
        } else {
            Long customerID = somEventArr[0].customerID;
            MessageProvider.getInstance().hideMessage("SOM_NOT_DEFINED", customerID);
        }
    }

    @Override
    public void allComputersDeleted(SoMEvent[] somEventArr) {
        // Display the SOM_NOT_DEFINED message as no computers are added
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        // Same split as in firstComputerAdded, but the message is shown again: each event's
        // customer in MSP mode, otherwise only the first event's customer.
        if (isMSP)
        {
            for (int i = 0; i < somEventArr.length; i++) {
                SoMEvent somEvent = somEventArr[i];
                Long customerID = somEvent.customerID;
                MessageProvider.getInstance().unhideMessage("SOM_NOT_DEFINED", customerID);
            }
        } else {
            Long customerID = somEventArr[0].customerID;
            MessageProvider.getInstance().unhideMessage("SOM_NOT_DEFINED", customerID);
        }
    }

    @Override
    public void computersNotManaged(SoMEvent[] somEventArr) {
        try {
            int arraySize = somEventArr.length;
            if (arraySize > 0) {
                Set<Long> customerIdSet = new HashSet<Long>();
                HashMap<String, Properties> domainVsProps = new HashMap<String, Properties>();

                // Collects distinct non-null customer IDs, and keys each event's properties by
                // domain NetBIOS name. When several events share a domain, the last one's
                // properties win, so each domain is recounted once below.
                for(int i=0;i<arraySize;i++){
                    SoMEvent somEvt = somEventArr[i];
                    Long computerResId = somEvt.resourceID;
                    if (somEvt.customerID != null) {
                        customerIdSet.add(somEvt.customerID);
                    }
                    Properties resProps = somEvt.resourceProperties;
                    if (resProps != null && resProps.get("DOMAIN_NETBIOS_NAME") != null) {
                        domainVsProps.put((String) resProps.get("DOMAIN_NETBIOS_NAME"), resProps);
                    }
                }
                Set<String> domains = domainVsProps.keySet();
                for (String domain : domains) {
                    // The customer ID is taken from the domain's properties rather than from the
                    // event's customerID field, so it must be stored there as a Long.
                    Long customerId = (Long)domainVsProps.get(domain).get("CUSTOMER_ID");
                    int computerCount = SoMUtil.getInstance().getManagedComputersCount(customerId, domain);
                    // The flag follows a fresh count rather than the event: a domain with 3
                    // computers still managed stays true, and one with 0 left turns false.
                    boolean hasManagedComputers = computerCount > 0;
                    SoMHandler.getInstance().updateHasManagedComputersForDomain(domainVsProps.get(domain), hasManagedComputers);
                }
                for (Long customerId : customerIdSet) {
                    // Counts the targets still in managed status for this customer. A count of 0
                    // means nothing is managed any more, so the "not defined" message is shown
                    // again.
                    int totalSoMCount = SoMUtil.getInstance().getSOMTargetStatusCount(null, new Integer(SoMUtil.MANAGED), null, null , customerId, null, null, null);
                    if (totalSoMCount == 0) {
                        MessageProvider.getInstance().unhideMessage("SOM_NOT_DEFINED", customerId);
                    }
                }
                SoMHandler.getInstance().hideShowLicenseMessage(false);
                SoMHandler.getInstance().hideShowServerLicenseMessage(false);
                // Written only after the domain flags and message states are updated, so the file
                // reflects the new counts.
                SoMUtil.writeSoMPropsInFile();
                
                //Hide Message
                boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
                if (isMSP)
                {
                    String licenseType = DCLicenseHandler.getInstance().getLicenseType();
                    // Skipped when the license type equals "F", ignoring case. For any other type,
                    // the allocation-limit message is hidden for each collected customer.
                    if (!licenseType.equalsIgnoreCase("F")) {//No I18N
                        for (Long customerID : customerIdSet) {
                            MessageProvider.getInstance().hideMessage("MSP_ALLOCATED_LIMIT_REACHED_WRITE", customerID);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure is logged here, and the steps after it, such as writing the properties
            // file, are skipped for this batch.
            logger.log(Level.SEVERE,"Computers Not managed SoM Mgr Listener Impl Exception", ex); //No I18N
        }
    }

    @Override
    public void computersManaged(SoMEvent[] somEventArr) {
        // Read before the try block, so a null array throws out of the method instead of being
        // logged.
        int arraySize = somEventArr.length;

        try{
            HashMap<String, Properties> domainVsProps = new HashMap<String, Properties>();
            if (arraySize > 0) {
                List resourceList = new ArrayList();
                // Every event's resource ID goes into one list, so the live-status table is
                // updated with a single batch call after the loop.
                for(int i=0;i<arraySize;i++){
                    SoMEvent somEvt = somEventArr[i];
                    Long computerResId = somEvt.resourceID;
                    resourceList.add(computerResId);
                    logger.log(Level.INFO,"Adding new computers to resourceLiveStatus table");
                    Properties resProps = somEvt.resourceProperties;
                    if (resProps != null && resProps.get("DOMAIN_NETBIOS_NAME") != null) {
                        domainVsProps.put((String) resProps.get("DOMAIN_NETBIOS_NAME"), resProps);
                    }
                }
                SoMUtil.getInstance().addOrUpdateResourcesToResourceLiveExt(resourceList);
                Set<String> domains = domainVsProps.keySet();
                for (String domain : domains) {
                    // The computers have just become managed, so the flag is set to true without
                    // counting, unlike in computersNotManaged.
                    SoMHandler.getInstance().updateHasManagedComputersForDomain(domainVsProps.get(domain), true);
                }
                SoMHandler.getInstance().hideShowLicenseMessage(false);

                SoMUtil.writeSoMPropsInFile();
            }else{
                logger.logp(Level.WARNING,SoMMgrListenerImpl.class.getName(),"computersNotManaged","SoMEvent is empty...");
            }
        }catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in computersNotManaged SoM Mgr Listener", ex); //NO I18N
        }
    }

    @Override
    public void computersAdded(SoMEvent[] somEventArr) {
        int arraySize = somEventArr.length;
        if (arraySize > 0) {
            // Resource IDs are copied in event order, so index i of the array matches event i.
            Long[] resourceIdArr = new Long[arraySize];
            for(int i=0;i<arraySize;i++){
                SoMEvent somEvt = somEventArr[i];
                Long resourceID = somEvt.resourceID;
                resourceIdArr[i]=resourceID;
                SoMUtil.getInstance().checkAndManageRetiredComputer(resourceIdArr);
            }
        }
    }

    @Override
    public void computersDeleted(SoMEvent[] somEventArr) {
        try {
            int arraySize = somEventArr.length;
            if (arraySize > 0) {
                // Customer IDs are deduplicated and null IDs dropped, while every resource ID is
                // kept in event order for the batch delete.
                Set<Long> customerIdSet = new HashSet<Long>();
                List<Long> resourceIDs = new LinkedList<Long>();
                for (int i = 0; i < arraySize; i++) {
                    SoMEvent somEvt = somEventArr[i];
                    if (somEvt.customerID != null) {
                        customerIdSet.add(somEvt.customerID);
                    }
                    resourceIDs.add(somEvt.resourceID);
                }
                // Same license check as in computersNotManaged: unless the type is "F", the
                // allocation-limit message is hidden for each customer.
                boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
                if (isMSP)
                {
                    String licenseType = DCLicenseHandler.getInstance().getLicenseType();
                    if (!licenseType.equalsIgnoreCase("F")) {//No I18N
                        for (Long customerID : customerIdSet) {
                            MessageProvider.getInstance().hideMessage("MSP_ALLOCATED_LIMIT_REACHED_WRITE", customerID);
                        }
                    }
                }
                // Runs last, so any exception in the message handling above skips the live-status
                // delete for the whole batch.
                SoMUtil.getInstance().deleteResourceLiveStatusExt(resourceIDs);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Computers deleted SoM Mgr Listener Impl Exception", ex);//No I18N
        }
    }

    @Override
    public void domainsUpdated(SoMEvent[] somEventArr) {
        int arraySize = somEventArr.length;
        if(arraySize>0){
            // The set drops duplicate and null domain resource IDs, so each domain is queried
            // once.
            Set<Long> domainIds = new HashSet<Long>();
            for(int i=0;i<arraySize;i++){
                SoMEvent somEvent = somEventArr[i];
                if(somEvent.resourceID != null){
                    domainIds.add(somEvent.resourceID);
                }
            }
            Long[] domainIdArr = domainIds.toArray(new Long[domainIds.size()]);
            // The database work is skipped when no event carried a resource ID, but the event
            // logging further down still runs for every event.
            if(domainIds.size()>0){
                try {
                    DataObject domainDO = null;
                    domainDO = SoMADUtil.getInstance().getManagedDomainsDO(new Criteria(Column.getColumn("ManagedDomain", "RESOURCE_ID"), domainIdArr, QueryConstants.IN));
                    if (!domainDO.isEmpty()) {
                        DCCredentialManager credentialManager = new DCCredentialManager();
                        // All credential relations for these domains are loaded in one query, so
                        // the per-domain lookups below read from this in-memory DataObject.
                        DataObject domainCredDO = credentialManager.getDomainTypeCredentialDO(new Criteria(Column.getColumn("ManagedDomainCredentialRel", "DOMAINRESOURCE_ID"), domainIdArr, QueryConstants.IN));
                        Iterator domainitr = domainDO.getRows("ManagedDomain");
                        while (domainitr.hasNext()) {
                            Row domainRow = (Row) domainitr.next();
                            Boolean isAD = (Boolean) domainRow.get("IS_AD_DOMAIN");
                            // Passing domainRow limits the relation rows to those joined to this
                            // domain. The Credential row is then read through each relation row.
                            Iterator domainCredRows = domainCredDO.getRows("ManagedDomainCredentialRel", domainRow);
                            while (domainCredRows.hasNext()) {
                                Row credRow = domainCredDO.getRow("Credential", (Row)domainCredRows.next());
                                Integer credType = (Integer) credRow.get("CREDENTIAL_TYPE");
                                // 301 for AD domains, 302 for other domains
                                Integer domainType = isAD.booleanValue() ? 301 : 302;
                                // Only mismatched rows are changed: an AD domain whose credential
                                // has type 302 is set to 301. Rows that already match are left
                                // alone.
                                if (credType.intValue() != domainType.intValue()) {
                                    logger.log(Level.WARNING, "Changing the credential type to "+domainType+" for credential Row "+credRow);
                                    credRow.set("CREDENTIAL_TYPE", domainType);
                                    domainCredDO.updateRow(credRow);
                                }
                            }
                        }
                        // One update call writes every row changed across all domains. It runs
                        // even when nothing changed.
                        SyMUtil.getPersistence().update(domainCredDO);
                    }
                } catch (Exception ex) {
                    // A failure anywhere above skips the single update, so none of the credential
                    // changes are written.
                    logger.log(Level.SEVERE, "Exception in domainsUpdated SoM Mgr Listener", ex); //NO I18N
                }
            }
            // Outside the try block, so the update is logged even when the credential check failed
            // or found no domains.
            logDomainsAddOrUpdateEvent(somEventArr, "dc.admin.som.event_logs.domain_update_log"); //NO OI18N
        }
    }

    /**
     * Deletes the Container rows of each deleted domain.
     *
     * @param somEventArr
     */
    @Override
    public void domainsDeleted(SoMEvent[] somEventArr) {
        int arraySize = somEventArr.length;
        if (arraySize > 0) {
            for (int i = 0; i < arraySize; i++) {
                SoMEvent soMEvent = somEventArr[i];
                Properties resourceProps = soMEvent.resourceProperties;
                if (resourceProps != null) {
                    // These events use the keys "domainName" and "customerId", not the
                    // "DOMAIN_NETBIOS_NAME" key read by the other methods.
                    String domainName = (String) resourceProps.get("domainName"); //domain netbios name
                    Long customerID = (Long) resourceProps.get("customerId"); //No i18n
                    DeleteQuery deleteQuery = new DeleteQueryImpl("Container");
                    Criteria deleteCri = new Criteria(Column.getColumn("Container", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false);//No I18n
                    // Scoping to the customer leaves Container rows of a same-named domain under
                    // another customer untouched.
                    deleteCri = deleteCri.and(new Criteria(Column.getColumn("Container", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));//No I18N
                    deleteQuery.setCriteria(deleteCri);
                    // A failed delete is logged per domain, and the loop goes on with the next
                    // event.
                    try {
                        SyMUtil.getPersistenceLite().delete(deleteQuery);
                    } catch (DataAccessException ex) {
                        logger.log(Level.SEVERE, "Exception in deleting the container DO..", ex);//No i18n
                    }
                }
            }
        }
    }

    @Override
    public void domainsAdded(SoMEvent[] somEventArr) {
        //add as eventlog entry
        logDomainsAddOrUpdateEvent(somEventArr, "dc.admin.som.event_logs.domain_add_log"); //NO OI18N
    }

    /**
     * Resolves the acting user once for the whole batch, falling back to the system user name when
     * no login name is found. Events without resource properties are skipped, and the domain name
     * may be null if the key is absent.
     */
    private void logDomainsAddOrUpdateEvent(SoMEvent[] somEventArr,String remarks) {
        String loginName = null;
        try {
            loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            loginName = (loginName == null) ? ApiFactoryProvider.getAuthUtilAccessAPI().getSystemUserName() : loginName;
            for (int i = 0; i < somEventArr.length; i++) {
                SoMEvent soMEvent = somEventArr[i];
                Properties resourceProps = soMEvent.resourceProperties;
                if (resourceProps != null) {
                    String domainName = resourceProps.getProperty("DOMAIN_NETBIOS_NAME"); //NO OI18N
                    // System user actions are raised as alerts, others are logged as events
                    if (loginName.equals("DC-SYSTEM-USER")) {
                        AlertsUtil.getInstance().addAlert(AlertConstants.SOM_GENERAL_RUN_TIME_INFO, remarks, domainName);
                    } else {
                        DCEventLogUtil.getInstance().addEvent(EventConstant.SOM_GENERAL_RUN_TIME_INFO, loginName, null, remarks, domainName, false, soMEvent.customerID);
                    }
                }
            }
        } catch (Exception e) {
            // One failure stops the remaining events from being logged.
            logger.log(Level.SEVERE, "Exception in domains Added listener method..", e);
        }
    }

    @Override
    public void dsInstalled(List<SoMEvent> soMEvents) {
        // Collects each event's resource ID and adds them to the live-status table in one call, as
        // computersManaged does, without the domain or message updates.
        List<Long> resList = new ArrayList<Long>();
        for(SoMEvent soMEvent : soMEvents){
            resList.add(soMEvent.resourceID);
        }
        SoMUtil.getInstance().addOrUpdateResourcesToResourceLiveExt(resList);
    }
    @Override
    public void dsUnInstalled(List<SoMEvent> soMEvents) {
    }
}
