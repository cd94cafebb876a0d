/*
 * Keeps inventory data in step with scope-of-management events: each public callback receives an
 * array of SoMEvent and turns it into metadata generation, summary invalidation or row cleanup.
 * When a domain is added, domainsAdded writes scan and collection metadata for that domain's
 * customer. When computers stop being managed or are deleted, their resource IDs are gathered into
 * one list, and license and software metering summaries are recounted from the rows that remain;
 * deletion also purges the computers' rows from a set of inventory tables. Managed and deleted
 * computers get COMPLETE_SUMMARY_UPTODATE set to false, while generateSummary queues summary tasks
 * and sets it back to true. Helpers catch and log their checked database exceptions rather than
 * throwing them.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.AbstractSoMListenerImpl;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.config.TargetBasedConfigHandler;
import com.adventnet.sym.server.deploy.DCMetaDataConstants;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.integration.servicenow.ServiceNowInvDataHandler;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.admin.SoMEvent;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InvSoMListenerImpl extends AbstractSoMListenerImpl {

    private static Logger logger = Logger
            .getLogger(com.adventnet.sym.server.inventory.InvSoMListenerImpl.class
                    .getName());

    /**
     * function used to perform operation when domain is
     * added
     */
    public void domainsAdded(SoMEvent soMEvent[]) {
        // Each event carries its domain in resourceProperties under DOMAIN_NETBIOS_NAME and
        // CUSTOMER_ID. The try inside the loop means a failure for one domain is logged and the
        // next event is still processed, but the two InvAutoUninstallSWUtils calls sit before that
        // try, so an exception from them leaves the loop and skips the remaining events.
        for (int i = 0; i < soMEvent.length; i++) {
            Properties p = soMEvent[i].resourceProperties;
            String netBiasName = (String) p.get("DOMAIN_NETBIOS_NAME");
            Long customerID = (Long) p.get("CUSTOMER_ID");
            InvAutoUninstallSWUtils.getInstance()
                    .generateUninstallSWDetailsXML(customerID);
            InvAutoUninstallSWUtils.getInstance().setMetaDataParams(customerID);
            try {
                // Scan metadata is refreshed for every added domain; DiffNotificationData is added
                // only when at least one of the two service desk integration modes is on, so with
                // both off that metadata is left untouched.
                DCMetaDataUtil.getInstance().addOrUpdateMetaData("InvScanData",
                        customerID, netBiasName);
                boolean bServiceDeskEnabled = SolutionUtil.getInstance()
                        .isIntegrationMode();
                boolean bServiceDeskODEnabled = SolutionUtil.getInstance()
                        .isSDPODIntegrationMode();
                if (bServiceDeskEnabled || bServiceDeskODEnabled) {
                    DCMetaDataUtil.getInstance().addOrUpdateMetaData(
                            "DiffNotificationData", customerID, netBiasName);
                }
                // Registers wmi-classes.xml from the inventory WMI classes path as global data in
                // this customer's InvScanData master repository.
                DCMetaDataUtil.getInstance().addOrUpdateMasterRepository(
                        "InvScanData",
                        DCMetaDataConstants.INV_WMI_CLASSES_PATH,
                        "wmi-classes.xml", DCMetaDataUtil.DS_GLOBAL_DATA,
                        customerID);

                // The collection steps below run only when this returns something other than -1;
                // otherwise the domain gets just the scan metadata above.
                Long collectionId = BlockExecUtil.isAllCompCGCollnPresent();

                if (collectionId != -1l) {
                    // These fixed values feed the collection and target-based metadata calls
                    // below; the same collectionType, platFormID and configID are passed to both.
                    int collectionType = 1;
                    int platFormID = 1;
                    int applyType = 1;
                    int configID = 1902;
                    boolean isTargetBasedConfig = true;
                    String domainName = netBiasName;

                    // The customer's folder path for this collection is passed, with the domain
                    // name, to the collection metadata generation.
                    String collnDataDirPath = DCMetaDataUtil.getInstance().getCollnFolderPath(customerID, collectionId);

                    // collection Meta data Generation
                    ConfigHandler.getInstance().addorUpdateCollectionMetaData(collectionId, collnDataDirPath, domainName);
                    DCMetaDataUtil.getInstance().addOrUpdateMetaData(collectionId, collectionType, -1, -1, domainName, customerID, platFormID, configID);
                    TargetBasedConfigHandler.getInstance().generateTargetBasedCollectionMetaData(customerID, configID, domainName, applyType, collectionType, platFormID);

                    // Per-domain metadata is regenerated only after the collection and
                    // target-based entries have been added, and the customer's master metadata
                    // after that.
                    DCMetaDataUtil.getInstance().generateMetaData(customerID, domainName, false);
                    DCMetaDataUtil.getInstance().generateMasterMetaData(customerID);

                    // checkAndCreateCollnDir returns the directory that receives collection.xml;
                    // the file is written last from the collection's DataObject, so a failure
                    // earlier in the try leaves it unwritten.
                    String collnDataDir = DCMetaDataUtil.getInstance().checkAndCreateCollnDir(customerID, collectionId);
                    String configFileNameAbsolute1 = collnDataDir + File.separator + "collection.xml";

                    DataObject resultDO = ConfigHandler.getInstance().getCollectionDO(collectionId);

                    DCMetaDataUtil.getInstance().generateXML(resultDO, configFileNameAbsolute1);

                }
            } catch (Exception e) {
                logger.log(Level.WARNING,
                        "Exception occured in InvSOMListenerImpl", e);
            }
        }
    }

    /**
     * Has no body, so adding a computer changes no inventory data here; summary flags are reset
     * only by computersManaged and computersDeleted.
     */
    public void computersAdded(SoMEvent somEvent[]) {

    }

    public void computersManaged(SoMEvent somEvent[]) {
        // Managing a computer only marks inventory summaries stale; no metering, license or table
        // cleanup runs for it.
        updateInvSummaryParams(somEvent);
    }

    public void computersNotManaged(SoMEvent somEvent[]) {
        // Resource IDs from all events go into one list so each cleanup runs a single IN-criteria
        // pass. Metering and license counts are recomputed before generateSummary, so summary
        // tasks are queued only after both recounts have run.
        List resIDs = new ArrayList();
        for (int i = 0; i < somEvent.length; i++) {
            resIDs.add(somEvent[i].resourceID);

        }
        regenerateSWMetering(resIDs);
        deleteUnAssociatedComputers(resIDs);
        generateSummary(resIDs);
    }

    public void computersDeleted(SoMEvent somEvent[]) {
        try {
            // Summary flags are marked stale first; the cleanup below runs only for a non-empty
            // event array.
            updateInvSummaryParams(somEvent);
            if (somEvent != null && somEvent.length > 0) {
                List resIDList = new ArrayList();
                StringBuffer resourceIDs = new StringBuffer();
                for (int i = 0; i < somEvent.length; i++) {
                    resIDList.add(somEvent[i].resourceID);
                }
                // License relations are recounted before the metering pass; regenerateSWMetering
                // deletes the SystemAppDefUsageSummary rows itself, which is why that table is
                // absent from the list below.
                deleteUnAssociatedComputers(resIDList);
                
                regenerateSWMetering(resIDList);

                // Each call deletes matching rows from one table on its own; a DataAccessException
                // there is logged inside removedComputers and the next table is still processed.
                // Most tables match on RESOURCE_ID, but InvCustTechNewlyInstalledSW matches
                // RECENTLY_INSTALLED_RESID and InvSWAlertHistory matches COMPUTER_ID.
                removedComputers("InvResource", "RESOURCE_ID", resIDList);
                removedComputers("InvAudit", "RESOURCE_ID", resIDList);
                removedComputers("InvCurrentAudit", "RESOURCE_ID", resIDList);
                removedComputers("InvResourceToSWUsageRel", "RESOURCE_ID",
                        resIDList);
                removedComputers("InvComputerToParentSWRel", "RESOURCE_ID",
                        resIDList);
                removedComputers("InvAuditToComputerRel", "RESOURCE_ID",
                        resIDList);
                removedComputers("InvCustTechNewlyInstalledSW",
                        "RECENTLY_INSTALLED_RESID", resIDList);
                removedComputers("InvCustTechUnInstalledSW", "RESOURCE_ID",
                        resIDList);
                removedComputers("InvCustTechRemovedHW", "RESOURCE_ID",
                        resIDList);
                removedComputers("InvDBMigrationDetails", "RESOURCE_ID",
                        resIDList);
                removedComputers("InvSWAlertHistory", "COMPUTER_ID", resIDList);
                removedComputers("SystemAppEventData", "RESOURCE_ID",
                        resIDList);
                removedComputers("InvUSBDeviceEvents", "RESOURCE_ID",
                        resIDList);
                removedComputers("InvAgentUSBDeviceEvents", "RESOURCE_ID",
                        resIDList);
                
                // ServiceNow is told about the deletions only when the integration API reports 1,
                // and only after the local rows are already removed.
                if(DCApiFactoryProvider.getIntegrationAPI().isServiceNowEnabled() == 1){
                	ServiceNowInvDataHandler.getInstance().deleteComputersFromServiceNow(resIDList);
                }
            }
        } catch (Exception exp) {
            // Any exception escaping the steps above lands here, so the steps after the failing
            // one are skipped.
            logger.log(Level.SEVERE,
                    "Exception while getting the list of computers deleted", exp);

        }
    }
    /**
     * Queues a customer-wide summary task, then one task per technician mapped to the given
     * resources who does not hold the All_Managed_Computer role, and finally marks the global flag
     * and those technicians' flags up to date. The customer comes from
     * CustomerInfoUtil.getCustomerId(), not from the resources.
     */
    private void generateSummary(List resIDs){
        try {
            logger.log(Level.INFO, "Going to generate summary after agent is uninstalled");
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            InvUtil invUtil = new InvUtil();
            Properties adminProps = new Properties();
            adminProps.put("operationType", 6131);
            adminProps.put("customerID", customerID);
            invUtil.executeAsAsynTask(adminProps);
            List<Long> techIDs = new ArrayList<Long>();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("UserResourceMapping"));
            selectQuery.setCriteria(new Criteria(Column.getColumn("UserResourceMapping",
                    "RESOURCE_ID"), resIDs.toArray(), QueryConstants.IN));
            selectQuery.addSelectColumn(Column.getColumn("UserResourceMapping", "LOGIN_ID"));
            selectQuery.addSelectColumn(Column.getColumn("UserResourceMapping", "RESOURCE_ID"));

            DataObject dataObject = DataAccess.get(selectQuery);
            if (dataObject != null && !dataObject.isEmpty()) {
                Iterator iterator = dataObject.getRows("UserResourceMapping");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    Long techID = (Long) row.get("LOGIN_ID");
                    // The contains check keeps each LOGIN_ID once even when a technician maps to
                    // several resources; for example, technician 5 mapped to resources 10 and 11
                    // gets a single 6133 task.
                    if (!techIDs.contains(techID)) {
                        techIDs.add(techID);
                    }
                }
            }
            ArrayList adminList = DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
            // Technicians holding the All_Managed_Computer role are dropped, so only the remaining
            // ones receive per-technician tasks and flag updates.
            techIDs.removeAll(adminList);
            for (Long techID : techIDs) {
                Properties props = new Properties();
                props.put("operationType", 6133);
                props.put("technicianID", techID);
                props.put("customerID", customerID);
                invUtil.executeAsAsynTask(props);
            }
            // The global flag is set to true in every run; technician flags are touched only when
            // at least one technician remains after the role filter.
            InvDBUtil.getInstance().updateInvParameter("COMPLETE_SUMMARY_UPTODATE", "true");
            if (techIDs != null && techIDs.size() > 0) {
                InvDBUtil.getInstance().updateCompleteSummaryForTechnicians(techIDs, customerID, "true");
            }    
        }catch(Exception e){
            logger.log(Level.SEVERE,"Exception while generating summary after agent is uninstalled ",e);
        }
    }
    /**
     * For each event, finds the technicians tied to the resource and sets their
     * COMPLETE_SUMMARY_UPTODATE to false. In MSP mode the flag is stored per customer and
     * technician, with the customer looked up from the resource; otherwise the global flag and
     * each non-admin technician's flag are cleared.
     */
    private void updateInvSummaryParams(SoMEvent somEvent[]){

        for (int i = 0; i < somEvent.length; i++) {
            SoMEvent soEvent = somEvent[i];
            try {
                Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
                List<Long> techIDS = null;
                if (isMSP) {
                    techIDS = InvDBUtil.getInstance().getMSPTechnicianIDS(soEvent.resourceID);
                    Long customerID = CustomerInfoUtil.getInstance().getCustomerIDForResID(soEvent.resourceID);
                    for (int j = 0; j < techIDS.size(); j++) {
                        InvDBUtil.getInstance().addInvCustTechnicianParameter(customerID, techIDS.get(j), "COMPLETE_SUMMARY_UPTODATE", "false");
                    }
                } else {
                    InvDBUtil.getInstance().updateInvParameter("COMPLETE_SUMMARY_UPTODATE", "false");
                    techIDS = InvDBUtil.getInstance().getNonAdminTechIDS(soEvent.resourceID);
                    for (int j = 0; j < techIDS.size(); j++) {
                        InvDBUtil.getInstance().updateInvTechnicianParameter(techIDS.get(j), "COMPLETE_SUMMARY_UPTODATE", "false");
                    }
                }
            } catch (Exception exp) {
                // A failure for one event is logged, and the remaining events are still processed.
                logger.log(Level.WARNING, "Exception while setting default client scan status", exp);
            }
        }
    }
    
    /**
     * Recounts software metering after the given resources go away. Remaining
     * SystemAppDefUsageSummary rows are counted per app definition, and each matching
     * InvSWMeteringRulesSummary row gets the new SWM_DISCOVERED_COUNT or is deleted when nothing
     * remains. Example: app definition 7 used by resources 1, 2 and 3, with 1 and 2 removed, keeps
     * a count of 1; if all three are removed no group comes back and the summary row for 7 is
     * deleted.
     */
    private void regenerateSWMetering(List resourceIDs) {

        Connection con = null;
        DataSet ds = null;
        // App definition IDs must be read before the next line, which deletes the very rows they
        // come from. The list holds one entry per usage row, so an app definition used by several
        // removed resources appears more than once.
        List appdefids = getAllModifiedAppDefIds(resourceIDs);
        removedComputers("SystemAppDefUsageSummary", "RESOURCE_ID", resourceIDs);
        logger.log(Level.INFO,"going to re-generating software metering summary count if exists for "+resourceIDs);
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SystemAppDefUsageSummary"));

            Column resId = new Column("SystemAppDefUsageSummary", "RESOURCE_ID");

            // The count of RESOURCE_ID grouped by APP_DEFINITION_ID comes back as column 2, with
            // the app definition ID in column 1, matching the getValue(1) and getValue(2) reads
            // below.
            Column resCount = resId.count();
            resCount.setColumnAlias("MAPPED_COMPUTER_COUNT");

            Column appDefId =  Column.getColumn("SystemAppDefUsageSummary", "APP_DEFINITION_ID");
            selectQuery.addSelectColumn(appDefId);
            selectQuery.addSelectColumn(resCount);
            selectQuery.addGroupByColumn(appDefId);

            Criteria criteria = new Criteria(new Column("SystemAppDefUsageSummary",
                    "APP_DEFINITION_ID"), appdefids.toArray(), QueryConstants.IN);

            selectQuery.setCriteria(criteria);

            // This raw query holds a connection and DataSet that the finally block closes, dataset
            // first.
            con = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(selectQuery, con);

            SelectQuery rulesSummarySQ = new SelectQueryImpl(Table.getTable("InvSWMeteringRulesSummary"));

            rulesSummarySQ.addSelectColumn(Column.getColumn("InvSWMeteringRulesSummary", "APP_DEFINITION_ID"));
            rulesSummarySQ.addSelectColumn(Column.getColumn("InvSWMeteringRulesSummary", "CUSTOMER_ID"));
            rulesSummarySQ.addSelectColumn(Column.getColumn("InvSWMeteringRulesSummary", "SWM_DISCOVERED_COUNT"));

            criteria = new Criteria(new Column("InvSWMeteringRulesSummary",
                    "APP_DEFINITION_ID"), appdefids.toArray(), QueryConstants.IN);
            rulesSummarySQ.setCriteria(criteria);
            DataObject rulesSummaryDO = SyMUtil.getPersistence().get(rulesSummarySQ);
            Hashtable appIds = new Hashtable();
            if (ds != null) {
                while (ds.next()) {
                    // Values are parsed through strings, and the long is boxed to Long so it
                    // matches the Long read from each summary row in the Hashtable lookup below.
                    long appDefinitionId = Long.parseLong(ds.getValue(1).toString());
                    int mappedCompCount = Integer.parseInt(ds.getValue(2).toString());
                    appIds.put(appDefinitionId, mappedCompCount);
                }
            }
            Object count;
            Row row;
            ArrayList idsToBeDel = new ArrayList();
            if (rulesSummaryDO != null && !rulesSummaryDO.isEmpty()) {
                Iterator summaryIte = rulesSummaryDO.getRows("InvSWMeteringRulesSummary");
                while (summaryIte.hasNext()) {
                    row = (Row) summaryIte.next();
                    if (row != null) {
                        Long sumAppId = (Long) row.get("APP_DEFINITION_ID");
                        count = appIds.get(sumAppId);
                        if (count != null) {
                            row.set("SWM_DISCOVERED_COUNT", count);
                            rulesSummaryDO.updateRow(row);
                        } else {
                            idsToBeDel.add(sumAppId);
                        }
                    }
                }
            }
            // Rows for app definitions with no remaining usage are removed in one IN-criteria
            // pass; the update below then writes both the changed counts and the deletions.
            if (idsToBeDel.size() > 0) {
                rulesSummaryDO.deleteRows("InvSWMeteringRulesSummary", new Criteria(new Column("InvSWMeteringRulesSummary", "APP_DEFINITION_ID"), idsToBeDel.toArray(), QueryConstants.IN));
            }
            SyMUtil.getPersistence().update(rulesSummaryDO);
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE,
                    "DataAccessException while re-generating software metering summary count",e);
        } catch (SQLException e) {
            logger.log(Level.SEVERE,
                    "SQLException while re-generating software metering summary count",e);
        } catch (QueryConstructionException e) {
            logger.log(Level.SEVERE,
                    "QueryConstructionException while re-generating software metering summary count",e);
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (SQLException e) {
                logger.log(Level.SEVERE,
                        "SQLException while re-generating software metering summary count",e);
            }
        }
     logger.log(Level.INFO,"completed re-generating software metering summary count if exists for "+resourceIDs);
    }

    /**
     * Returns APP_DEFINITION_ID from every SystemAppDefUsageSummary row of the given resources; on
     * DataAccessException it logs and returns the list as filled so far, which may be empty.
     */
    private List getAllModifiedAppDefIds(List resourceIDs) {
        List appDefIds = new ArrayList();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SystemAppDefUsageSummary"));
            selectQuery.setCriteria(new Criteria(Column.getColumn("SystemAppDefUsageSummary", "RESOURCE_ID"), resourceIDs.toArray(), QueryConstants.IN));
            selectQuery.addSelectColumn(Column.getColumn("SystemAppDefUsageSummary", "APP_DEFINITION_ID"));
            selectQuery.addSelectColumn(Column.getColumn("SystemAppDefUsageSummary", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("SystemAppDefUsageSummary", "USER_RESOURCE_ID"));

            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject != null) {
                Iterator iterator = dataObject.getRows("SystemAppDefUsageSummary");

                if (iterator != null) {
                    while (iterator.hasNext()) {
                        Row row = (Row) iterator.next();
                        if (row != null) {
                            appDefIds.add(row.get("APP_DEFINITION_ID"));
                        }
                    }
                }
            }
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE,"DataAccessException while getting the list of license ids to be altered",e);
        }
        return appDefIds;
    }


    /**
     * Removes license-to-resource rows for the resources, then recounts InvSWLicToResourceRel per
     * LICENSE_DETAILS_ID and rewrites every InvSWLicToResourceSummary row; rows whose count is
     * missing or zero are deleted. Example: license 5 mapped to resources 10 and 11, with 10
     * removed, keeps a row with MAPPED_RESOURCE_COUNT 1; removing both yields no group, so the row
     * is set to 0 and then deleted.
     */
    public void deleteUnAssociatedComputers(List resourceIDs) {
        Connection con = null;
        DataSet ds = null;
        logger.log(Level.INFO,"going to remove license resource relation in InvSWLicToResourceRel if exists for "+resourceIDs);
        try {
            // The delete runs before the count query so the counts exclude the removed resources.
            // If a later step fails, these deletions stay while the summary keeps its old counts.
            SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("InvSWLicToResourceRel", "RESOURCE_ID"), resourceIDs.toArray(), QueryConstants.IN));
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSWLicToResourceRel"));

            Column resId = new Column("InvSWLicToResourceRel", "RESOURCE_ID");

            Column resCount = resId.count();
            resCount.setColumnAlias("MAPPED_COMPUTER_COUNT");

            Column licenseId =  Column.getColumn("InvSWLicToResourceRel", "LICENSE_DETAILS_ID");
            selectQuery.addSelectColumn(licenseId);
            selectQuery.addSelectColumn(resCount);
            // Unlike the metering recount, this query has no criteria, so every license in the
            // table is recounted, not only those of the removed resources.
            selectQuery.addGroupByColumn(licenseId);

            con = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(selectQuery, con);

            SelectQuery licSummarySQ = new SelectQueryImpl(Table.getTable("InvSWLicToResourceSummary"));

            licSummarySQ.addSelectColumn(Column.getColumn("InvSWLicToResourceSummary", "LICENSE_DETAILS_ID"));
            licSummarySQ.addSelectColumn(Column.getColumn("InvSWLicToResourceSummary", "MAPPED_RESOURCE_COUNT"));
            DataObject licSummaryDO = SyMUtil.getPersistence().get(licSummarySQ);
            Hashtable licenseIds = new Hashtable();
            if (ds != null) {
                while (ds.next()) {
                    // Despite its name, appDefinitionId holds the LICENSE_DETAILS_ID from column
                    // 1; boxing it to Long lets the summary rows' Long IDs find it in the
                    // Hashtable.
                    long appDefinitionId = Long.parseLong(ds.getValue(1).toString());
                    int mappedCompCount = Integer.parseInt(ds.getValue(2).toString());
                    licenseIds.put(appDefinitionId, mappedCompCount);
                }
            }
            Object count;
            Row row;
            if (licSummaryDO != null && !licSummaryDO.isEmpty()) {
                Iterator summaryIte = licSummaryDO.getRows("InvSWLicToResourceSummary");
                ArrayList licDetailsList = new ArrayList();
                while (summaryIte.hasNext()) {
                    row = (Row) summaryIte.next();
                    if (row != null) {
                        Long sumLicId = (Long) row.get("LICENSE_DETAILS_ID");
                        count = licenseIds.get(sumLicId);
                        // The count is written even on rows that are then deleted; comparing its
                        // string form with "0" sends zero counts down the same delete path as
                        // missing ones.
                        row.set("MAPPED_RESOURCE_COUNT", count == null ? 0 : count);
                        if (count != null && !"0".equalsIgnoreCase(String.valueOf(count))) {
                            licSummaryDO.updateRow(row);
                        } else {
                            licDetailsList.add(sumLicId);
                        }
                    }
                }
                if (licDetailsList.size() > 0) {
                    licSummaryDO.deleteRows("InvSWLicToResourceSummary", new Criteria(Column.getColumn("InvSWLicToResourceSummary", "LICENSE_DETAILS_ID"), licDetailsList.toArray(), QueryConstants.IN));
                }
            }
            SyMUtil.getPersistence().update(licSummaryDO);
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE,"DataAccessException while removing of license resource relation in InvSWLicToResourceRel",e);    
        } catch (SQLException e) {
            logger.log(Level.SEVERE,"SQLException while removing of license resource relation in InvSWLicToResourceRel",e);    
        } catch (QueryConstructionException e) {
            logger.log(Level.SEVERE,"QueryConstructionException while removing of license resource relation in InvSWLicToResourceRel",e);
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (SQLException e) {
                logger.log(Level.SEVERE,"SQLException while removing of license resource relation in InvSWLicToResourceRel",e);
            }
        }
     logger.log(Level.INFO,"completed removing of license resource relation in InvSWLicToResourceRel if exists for "+resourceIDs);
    }
    /**
     * Deletes every row of tableName whose columnName is in resourceIds; a null or empty list
     * returns before any query is built. A DataAccessException is logged with the table name and
     * not rethrown, so callers go on to their next table.
     */
    private void removedComputers(String tableName, String columnName, List resourceIds) {
        if (resourceIds == null || resourceIds.isEmpty()) {
            return;
        }
        Criteria deleteCriteria = new Criteria(new Column(tableName,
                columnName), resourceIds.toArray(), QueryConstants.IN);
        logger.log(Level.INFO,
                "going to remove the computers removed from SOM with the following criteria "
                        +deleteCriteria.toString());
        try {
            SyMUtil.getPersistenceLite().delete(deleteCriteria);
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE,
                    "DataAccessException while removing computers from "+tableName,e);
        }
    }
}
