/*
 * Creates and deploys an inventory-scan collection for a technician, removes scheduler entries and
 * task rows, and looks up task IDs for technicians through the Persistence query API.
 * addInventoryScanAsConfiguration drives the main path. createInventoryScheduleScanConfiguration
 * writes the collection rows and then the config rows that point at it.
 * getTargetFilterDOListForInvScan turns the technician's mapped groups or remote offices into
 * target filter data. addCollectionToAuditRelForTechnician reads the new config link back to
 * record the audit relation before the collection is deployed. The only shared state is the lazily
 * created singleton, and most failures are logged and turned into null results or ended runs
 * rather than thrown.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.filter.PersistFilter;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class InventoryConfigurationUtil
{
    /**
     * Named logger, so output goes wherever the "InventoryLog" logger is configured.
     */
    private static Logger logger = Logger.getLogger("InventoryLog");
    /**
     * Passed to every SyMLogger call together with the calling method's sourceMethod string.
     */
    private static String sourceClass = "InventoryConfigurationUtil";
    /**
     * Stays null until the first getInstance call fills it.
     */
    private static InventoryConfigurationUtil inventoryConfigurationUtil = null;

    /**
     * Creates the instance on the first call and hands back that same object on every later call.
     */
    public static InventoryConfigurationUtil getInstance()
    {
        if(inventoryConfigurationUtil==null){
            inventoryConfigurationUtil = new InventoryConfigurationUtil();
        }
        return inventoryConfigurationUtil;
    }

    /**
     * Returns the new collection's ID once it has been created, targeted, linked to the audit and
     * deployed, or null when any step throws. taskProps must hold Long values under "technicianID"
     * and "auditID", and also under "customerID" and "TASK_ID" for the creation step. A value of
     * another type makes a cast fail, and the catch then returns null.
     */
    public Long addInventoryScanAsConfiguration(java.util.Properties taskProps, String platform_id){
        String sourceMethod = "addInventoryScanAsConfiguration";
        Long collection_id = null;
        try{
            // getInstance is static, so this call runs on the shared singleton and not necessarily
            // on this object.
            collection_id = this.getInstance().createInventoryScheduleScanConfiguration(taskProps, platform_id);
            Long technicianID = (Long) taskProps.get("technicianID");
            Long auditId = (Long)taskProps.get("auditID");
            // The login name is looked up before the null check, so the lookup runs even when no
            // collection was created.
            String techLoginName = DCCoreUserHandler.getDCUser(technicianID);
            // A null ID means creation failed and has already been logged. In that case no targets
            // are saved and nothing is deployed.
            if (collection_id != null) {
                SyMLogger.info(logger, sourceClass, sourceMethod, "Created a new collection for inventory scan with collection ID : " + collection_id + " For platformid : " + platform_id);   
                // Index 0 of the returned list holds the filter data. If target building failed,
                // the list is null and get(0) throws. The catch below then returns null, while the
                // collection rows written by the creation step stay stored.
                List returnList = this.getInstance().getTargetFilterDOListForInvScan(technicianID);
                List filterDOList = (List) returnList.get(0);
                ConfigHandler.getInstance().saveFilterData(collection_id, filterDOList);
                // Must run after creation, because it reads the CfgDataToCollection row that
                // createInventoryScheduleScanConfiguration wrote for this collection.
                addCollectionToAuditRelForTechnician(collection_id, technicianID, auditId);
                // Deployment is the last step, so it happens only after targets have been saved
                // and the audit-relation attempt has finished.
                ConfigHandler.getInstance().deployCollection(collection_id,techLoginName);
            }
        }
        catch (Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred : ", ex);
            collection_id = null;
        }
        return collection_id;
    } 

    /**
     * Writes the scan in two persistence adds. The first add stores the Collection row with its
     * status, user mapping, version, customer, retry and repository-window rows. The second stores
     * the ConfigData row with its status, its link to the collection and the scheduled-scan row.
     * Returns null if the first add or anything before it throws. If only the second add fails,
     * the collection's ID is still returned.
     */
    private Long createInventoryScheduleScanConfiguration(Properties taskProp, String platform_id){
        String sourceMethod = "createInventoryScheduleScanConfiguration";
        Long collectionID = null;
        try
        {
            Long customerId = (Long) taskProp.get("customerID");
            Long technicianId = (Long) taskProp.get("technicianID");
            Long taskId = (Long) taskProp.get("TASK_ID");
            String description = "Inventory Scan scheduled for technician " + taskProp.get("technicianID");
            DataObject collectionDO = null;
            DataObject configDO = null;
            // The same type ID is written to CONFIG_ID below, but the repository-window lookup
            // passes the literal itself, so changing this variable alone leaves that lookup
            // unchanged.
            int configTypeId = 1900;
            long now = System.currentTimeMillis();
            Persistence per = SyMUtil.getPersistence();
            //Inserting into the Collection..
            Row collnRow = new Row ("Collection");
            collnRow.set("COLLECTION_NAME","Inv_Scan");
            collnRow.set("CREATION_TIME",new Long(now));
            collnRow.set("MODIFIED_TIME",new Long(now));
            collnRow.set("IS_SINGLE_CONFIG",false);
            collnRow.set("IS_CONFIG_COLLECTION", false);
            collnRow.set("DESCRIPTION", description);
            collnRow.set("PLATFORM_ID", platform_id);
            logger.log(Level.FINE, "Collection row constructed...");

            //Inserting into the CollectionStatus..
            Row collnStatusRow = new Row("CollectionStatus");
            // Each child row copies the COLLECTION_ID value held by the still-unsaved Collection
            // row. That way, every row in collectionDO refers to the same collection when they are
            // persisted together.
            collnStatusRow.set("COLLECTION_ID",collnRow.get("COLLECTION_ID"));
            collnStatusRow.set("STATUS",Integer.valueOf(9));
            logger.log(Level.FINE, "CollectionStatus row constructed for Inventory Scan...");

            collectionDO = per.constructDataObject();
            collectionDO.addRow(collnRow);
            collectionDO.addRow(collnStatusRow);

            // Both DC_USER_ID and LAST_MODIFIED_USER_ID get the user who owns the task, not the
            // technician ID from taskProps.
            Long userId = TaskUtil.getInstance().getUserIDFromTaskID(taskId);
            //Inserting into DcUserCollection Mapping..
            Row dcUsercollnRow = new Row ("DCUsersCollectionMapping");
            dcUsercollnRow.set("DC_USER_ID",userId);
            dcUsercollnRow.set("LAST_MODIFIED_USER_ID",userId);
            dcUsercollnRow.set("COLLECTION_ID",collnRow.get("COLLECTION_ID"));
            collectionDO.addRow(dcUsercollnRow);

            //Inserting into CollectionVersion...
            Row collnVersionRow = new Row("CollectionVersion");
            collnVersionRow.set("COLLECTION_ID", collnRow.get("COLLECTION_ID"));
            // VERSION and TARGET_VERSION both hold the creation time in whole seconds; for
            // example, now = 1700000000123 gives 1700000000.
            collnVersionRow.set("VERSION",Long.valueOf(now/1000));
            collnVersionRow.set("TARGET_VERSION",Long.valueOf(now/1000));
            collectionDO.addRow(collnVersionRow);

            //Inserting into CollnToCustomerRel..
            Row custRelRow = new Row("CollnToCustomerRel");
            custRelRow.set("COLLECTION_ID",collnRow.get("COLLECTION_ID"));
            custRelRow.set("CUSTOMER_ID",customerId);
            collectionDO.addRow(custRelRow);

            //Setting the retry as true for all collection
            Boolean enableRetry = true;
            // Fixed values: retry is enabled with NO_OF_RETRIES 2, and both minimum-retry columns
            // are 1. Nothing in taskProps changes them.
            Integer retryValue = new Integer(2);
            Integer refreshRetryValue = new Integer(1);
            Integer logonRetryValue = new Integer(1);
            Row retryRow = new Row("CollectionRetry");
            retryRow.set("COLLECTION_ID", collnRow.get("COLLECTION_ID"));
            retryRow.set("ENABLE_RETRY", enableRetry);
            retryRow.set("NO_OF_RETRIES", retryValue);
            retryRow.set("REFRESH_MIN_RETRY", refreshRetryValue);
            retryRow.set("LOGON_STARTUP_MIN_RETRY", logonRetryValue);
            collectionDO.addRow(retryRow);

            //Setting the rep-window status for the collection
            boolean isRWapplicable = ConfigUtil.getRWApplicableStatus(1900);
            Row colCfgRepWndStatus = new Row("CollectionRWStatus");
            colCfgRepWndStatus.set("COLLECTION_ID", collnRow.get("COLLECTION_ID"));
            colCfgRepWndStatus.set("IS_REPWINDOW_ENABLED", Boolean.valueOf(isRWapplicable));
            collectionDO.addRow(colCfgRepWndStatus);

            // The DataObject returned by add replaces the local one, and the Collection row is
            // read back from it. The stored COLLECTION_ID is taken from that returned object.
            collectionDO = per.add(collectionDO);

            logger.log(Level.FINE, "CollectionDO : " + collectionDO);
            collnRow = collectionDO.getRow("Collection");
            collectionID = (Long)collnRow.get("COLLECTION_ID");

            Row configDataRow = new Row("ConfigData");
            configDataRow.set("CONFIG_ID", Integer.valueOf(configTypeId));
            // A fresh timestamp makes the label differ per call. For technician 42 it looks like
            // "InvScanScheduler_42_1700000000456", and this second currentTimeMillis call can
            // differ from the now used for the time columns.
            configDataRow.set("LABEL", "InvScanScheduler_"+technicianId+"_"+System.currentTimeMillis());
            configDataRow.set("CREATION_TIME", Long.valueOf(now));
            configDataRow.set("MODIFIED_TIME", Long.valueOf(now));
            configDataRow.set("DESCRIPTION", description);
            configDataRow.set("CONFIG_TYPE",new Integer(1));
            logger.log(Level.FINEST, "ConfigData Row constructed for Inv Scan...");

            Row configDataStatusRow = new Row("ConfigDataStatus");
            // Same pattern as the collection rows: the status row copies the CONFIG_DATA_ID held
            // by the unsaved ConfigData row.
            configDataStatusRow.set("CONFIG_DATA_ID", configDataRow.get("CONFIG_DATA_ID"));
            configDataStatusRow.set("CONFIG_STATUS", new Integer(9));
            logger.log(Level.FINEST, "ConfigDataStatus Row constructed for Inv Scan...");

            configDO = DataAccess.constructDataObject();
            configDO.addRow(configDataRow);
            configDO.addRow(configDataStatusRow);

            // The ConfigData row is read back from configDO so the link row and the scheduled-scan
            // row copy its CONFIG_DATA_ID.
            Row dataRow1 = configDO.getRow("ConfigData");

            Row dataRow2 = new Row("CfgDataToCollection");
            dataRow2.set("CONFIG_DATA_ID", dataRow1.get("CONFIG_DATA_ID"));
            dataRow2.set("COLLECTION_ID", collectionID);
            // The collection gets only this one config, placed at execution position 0.
            dataRow2.set("ORDER_OF_EXECUTION", new Integer(0));
            configDO.addRow(dataRow2);

            Row dataRow3 = new Row("ScheduledScanConfig");
            dataRow3.set("CONFIG_DATA_ID", dataRow1.get("CONFIG_DATA_ID"));
            dataRow3.set("SCHEDULED_SCAN_TYPE", new Integer(2));
            configDO.addRow(dataRow3);

            Persistence persistence = SyMUtil.getPersistence(); 
            // The returned DataObject is not read, because collectionID is already known from the
            // first add.
            persistence.add(configDO);
        }
        catch (Exception exp){
            // Only the exception's string form is logged here, without its stack trace.
            SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception occurred : " + exp);
        }   
        return collectionID;
    }

    /**
     * Builds one target for the technician and converts it into filter data. Custom groups are
     * used when the technician has a mapped group list; otherwise, the technician's remote offices
     * are used. Returns a two-element list: the filter DO list at index 0 and an empty HashSet at
     * index 1. Returns null if anything throws.
     */
    private List getTargetFilterDOListForInvScan(Long technicianID){
        String sourceMethod = "getTargetFilterDOListForInvScan";
        List returnList = new ArrayList();
        List filterDOList = new ArrayList();
        HashSet domains = new HashSet();
        try{
            Hashtable dataHash = new Hashtable();
            Boolean allComputersSel = Boolean.FALSE;
            Boolean selectInternal = Boolean.FALSE;
            List cgList = DCCoreUserHandler.getUserMappingCG(technicianID);
            int collectionTargetIndex = 0;
            JSONObject collnFilterCriteriaGroup = new JSONObject();
            JSONArray targets = new JSONArray();
            JSONArray collnTargetRowArray = new JSONArray();
            JSONObject collnRow = new JSONObject();
            JSONObject collnTargetRowObject = new JSONObject();

            // Only a null group list selects the remote-office branch. A non-null empty list still
            // goes to the group branch.
            if(cgList != null){  // For the technician managing groups
                collnRow = TargetGenerationUtil.getInstance().createTargetRow(Boolean.TRUE,3,cgList);  
            }
            else {
                List<Hashtable> roList = DCCoreUserHandler.getUserMappingRO(technicianID, false);
                collnRow = TargetGenerationUtil.getInstance().createROTargetRow(Boolean.TRUE, 2, roList);
            }
            // Nesting built here: {"allTargets":[{"singleTargetComponent":[{"singleTargetRow":
            // collnRow}]}]}, holding exactly one component with one row.
            collnTargetRowObject.put("singleTargetRow", collnRow);
            collnTargetRowArray.put(collnTargetRowObject);
            JSONObject singleTargetObject = new JSONObject();
            singleTargetObject.put("singleTargetComponent", collnTargetRowArray);
            targets.put(singleTargetObject); //put the target component object to targets
            collnFilterCriteriaGroup.put("allTargets",targets); 
            // Conversion to filter rows is delegated to PersistFilter, which receives the
            // technician ID and "Computer".
            filterDOList = PersistFilter.getInstance().getNewTargetDOList(collnFilterCriteriaGroup,technicianID,"Computer");        
        }
        catch(Exception e){
            SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception occurred : " + e);
            return null;
        }
        returnList.add(filterDOList);
        returnList.add(domains);
        return returnList;
    }

    /**
     * Reads CONFIG_DATA_ID from the first CfgDataToCollection row of the collection, then stores
     * AUDIT_ID, TECH_ID and CONFIG_DATA_ID in InvScanCollectionToAuditRel. Errors are logged and
     * swallowed, so callers cannot tell whether the relation was saved.
     * addInventoryScanAsConfiguration deploys either way.
     */
    public void addCollectionToAuditRelForTechnician(Long collectionId, Long technicianId,Long auditId){
        String sourceMethod = "addCollectionToAuditRelForTechnician";
        try {
            Criteria cfgDataIdCri = new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collectionId,QueryConstants.EQUAL);
            DataObject colnConfigDataDO = SyMUtil.getPersistence().get("CfgDataToCollection", cfgDataIdCri);
            Row colCfgDataRow = colnConfigDataDO.getFirstRow("CfgDataToCollection"); 
            // Going through toString accepts any numeric type held in the column, so an Integer 5
            // becomes 5L. A null value throws and is logged by the generic catch.
            Long configDataId =  Long.valueOf(colCfgDataRow.get("CONFIG_DATA_ID").toString());


            Row relRow = new Row("InvScanCollectionToAuditRel");
            relRow.set("AUDIT_ID", auditId);
            relRow.set("TECH_ID", technicianId);
            relRow.set("CONFIG_DATA_ID", configDataId);        
            DataObject relDO = SyMUtil.getPersistence().constructDataObject();
            relDO.addRow(relRow);
            SyMUtil.getPersistence().add(relDO);
        } catch (DataAccessException ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException Occurred : ", ex);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred : ", ex);
        }
    }
    

    /**
     * Removes every scheduler entry whose name matches the task's schedule name wrapped in "*",
     * then removes the exact name. When deleteTaskDetails is true, it then deletes the task's
     * TaskDetails rows. An exception at any step skips the remaining steps and is only logged.
     */
    public void removeScheduleDetails(Long taskId, boolean deleteTaskDetails) {

        String sourceMethod = "removeScheduleDetails";

        try {

            String scheduleName = ApiFactoryProvider.getSchedulerAPI().getScheduleNameForTask(taskId);
            // The task's schedule name is wrapped in "*" on both sides for the LIKE match against
            // SCHEDULER_NAME.
            Criteria crit = new Criteria(Column.getColumn("SchedulerClasses", "SCHEDULER_NAME"), "*" + scheduleName + "*", QueryConstants.LIKE);
            List scheduleNames = ApiFactoryProvider.getSchedulerAPI().getSchedulesForCriteria(crit);
            for (Object schName : scheduleNames) {
                ApiFactoryProvider.getSchedulerAPI().removeScheduler((String) schName);
            }
            // The exact schedule name is removed after the loop in every case, even when the query
            // matched nothing.
            ApiFactoryProvider.getSchedulerAPI().removeScheduler(scheduleName);
            // Task rows are deleted only after schedule removal has succeeded. If a removal
            // throws, the TaskDetails rows stay.
            if (deleteTaskDetails) {
                removeTaskDetails(taskId);
            }

        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException Occurred : ", ex);
        }

    }

    /**
     * Deletes TaskDetails rows with this TASK_ID through the lite persistence handle. A
     * DataAccessException is logged here. Any other exception propagates to removeScheduleDetails,
     * where it is logged.
     */
    private void removeTaskDetails(Long taskId) throws Exception {

        String sourceMethod = "removeTaskDetails";

        try {
            Criteria criteria = new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskId, QueryConstants.EQUAL);
            SyMUtil.getPersistenceLite().delete(criteria);
        } catch (DataAccessException ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred : ", ex);
        }

    }

    /**
     * Finds a type 97 task owned by the technician, matching TaskToUserRel.USER_ID. For a
     * technician who manages all computers, the IDs returned for the "All_Managed_Computer" role
     * are searched as well. For example, role IDs [3, 5] and technician 7 give IN (3, 5, 7).
     * Returns TASK_ID from the first TaskDetails row of a result sorted by TASK_ID descending, or
     * null when nothing matches or a query error occurs.
     */
    public Long getTaskIDForTechnician(Long technicianID) {
        Long taskID = null;
        List technicianList = new ArrayList();
        if (DCCoreUserHandler.isUserManagingAllComputers(technicianID)) {
            technicianList = DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
        }
        // The technician's own ID is always appended, so a technician who does not manage all
        // computers is searched alone.
        technicianList.add(technicianID);
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("TaskDetails"));
            sq.addJoin(new Join("TaskDetails", "TaskToUserRel", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("TaskToUserRel", "USER_ID"), technicianList.toArray(), QueryConstants.IN);
            criteria = criteria.and(new Criteria(Column.getColumn("TaskDetails", "TYPE"), Integer.valueOf(97), QueryConstants.EQUAL));
            sq.setCriteria(criteria);
            sq.addSelectColumn(Column.getColumn("TaskDetails", "*"));
            sq.addSelectColumn(Column.getColumn("TaskToUserRel", "*"));
            // Descending sort, so the first row read below is taken from the highest TASK_ID
            // first.
            sq.addSortColumn(new SortColumn("TaskDetails", "TASK_ID", false));
            logger.log(Level.FINE, "getTaskIDForTechnician query : "+RelationalAPI.getInstance().getSelectSQL(sq));
            DataObject dataObject = SyMUtil.getPersistence().get(sq);
            if (dataObject != null && !dataObject.isEmpty()) {
                Row row = dataObject.getFirstRow("TaskDetails");
                taskID = (Long) row.get("TASK_ID");
            }
        } catch (DataAccessException e) {
            logger.log(Level.WARNING, "Exception while getting task id for technician : " + e);
            taskID = null;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting task id for technician : " + e);
            taskID = null;
        }
        return taskID;
    }

    /**
     * Same lookup as the one-argument version, but IDs are matched against AaaLogin.LOGIN_ID
     * through a join from TaskToUserRel.USER_ID. Name rules: a null name filters on type 97 only;
     * "inv_scheduled_file_scan" filters on the name plus type 9000; any other name filters on the
     * name alone, with no type condition.
     */
    public Long getTaskIDForTechnician(String taskName, Long technicianID) {
        Long taskID = null;
        List technicianList = new ArrayList();
        if (DCCoreUserHandler.isUserManagingAllComputers(technicianID)) {
            technicianList = DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
        }
        technicianList.add(technicianID);
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("TaskDetails"));
            sq.addJoin(new Join("TaskDetails", "TaskToUserRel", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.INNER_JOIN));
            sq.addJoin(new Join("TaskToUserRel", "AaaLogin", new String[]{"USER_ID"}, new String[]{"USER_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), technicianList.toArray(), QueryConstants.IN);
            if (taskName != null) {
                criteria = criteria.and(new Criteria(Column.getColumn("TaskDetails", "TASKNAME"), taskName, QueryConstants.EQUAL, false));
                if ("inv_scheduled_file_scan".equals(taskName))
                {
                    criteria = criteria.and(new Criteria(Column.getColumn("TaskDetails", "TYPE"), Integer.valueOf(9000), QueryConstants.EQUAL));
                }
            } else {
                criteria = criteria.and(new Criteria(Column.getColumn("TaskDetails", "TYPE"), Integer.valueOf(97), QueryConstants.EQUAL));
            }
            sq.setCriteria(criteria);
            sq.addSelectColumn(Column.getColumn("TaskDetails", "*"));
            sq.addSelectColumn(Column.getColumn("TaskToUserRel", "*"));
            sq.addSelectColumn(Column.getColumn("AaaLogin", "*"));
            sq.addSortColumn(new SortColumn("TaskDetails", "TASK_ID", false));            
            logger.log(Level.FINE, "getTaskIDForTechnician query : "+RelationalAPI.getInstance().getSelectSQL(sq));
            DataObject dataObject = SyMUtil.getPersistence().get(sq);
            if (dataObject != null && !dataObject.isEmpty()) {
                Row row = dataObject.getFirstRow("TaskDetails");
                taskID = (Long) row.get("TASK_ID");
            }
        } catch (DataAccessException e) {
            logger.log(Level.WARNING, "Exception while getting task id for technician : " + e);
            taskID = null;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting task id for technician : " + e);
            taskID = null;
        }
        return taskID;
    }

    /**
     * Third variant: it always requires type 97 and a TaskToCustomerRel row with this customerID,
     * and adds the name filter only when taskName is non-null. Only TaskDetails columns are
     * selected, which is all the result reading needs.
     */
    public Long getTaskIDForTechnician(String taskName, Long technicianID, Long customerID) {
        Long taskID = null;
        List technicianList = new ArrayList();
        if (DCCoreUserHandler.isUserManagingAllComputers(technicianID)) {
            technicianList = DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
        }
        technicianList.add(technicianID);
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("TaskDetails"));
            sq.addJoin(new Join("TaskDetails", "TaskToUserRel", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.INNER_JOIN));
            sq.addJoin(new Join("TaskToUserRel", "AaaLogin", new String[]{"USER_ID"}, new String[]{"USER_ID"}, Join.INNER_JOIN));
            sq.addJoin(new Join("TaskDetails", "TaskToCustomerRel", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), technicianList.toArray(), QueryConstants.IN);
            criteria = criteria.and(new Criteria(Column.getColumn("TaskDetails", "TYPE"), Integer.valueOf(97), QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("TaskToCustomerRel", "CUSTOMER_ID"), customerID,QueryConstants.EQUAL));
            if (taskName != null) {
                criteria = criteria.and(new Criteria(Column.getColumn("TaskDetails", "TASKNAME"), taskName, QueryConstants.EQUAL, false));
            }
            sq.setCriteria(criteria);
            sq.addSelectColumn(Column.getColumn("TaskDetails", "*"));
            sq.addSortColumn(new SortColumn("TaskDetails", "TASK_ID", false));            
            logger.log(Level.FINE, "getTaskIDForTechnician query : "+RelationalAPI.getInstance().getSelectSQL(sq));
            DataObject dataObject = SyMUtil.getPersistence().get(sq);
            if (dataObject != null && !dataObject.isEmpty()) {
                Row row = dataObject.getFirstRow("TaskDetails");
                taskID = (Long) row.get("TASK_ID");
            }
        } catch (DataAccessException e) {
            logger.log(Level.WARNING, "Exception while getting task id for technician : " + e);
            taskID = null;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting task id for technician : " + e);
            taskID = null;
        }
        return taskID;
    }
    /**
     * Lists the remote offices mapped to loginId, one Hashtable per row with keys REMOTE_OFF_ID,
     * CUSTOMER_ID, REMOTE_OFF_NAME and RO_DOMAIN_NAME. The joins, login criteria and grouping are
     * added only when the user does not manage all computers or forUACPage is true. Returns null
     * when the connection or query fails. Returns the rows read so far when reading fails partway.
     */
    private List getUserMappedROWithDomain(Long loginId, boolean forUACPage) {
        List userROList = null;
        try {
            SelectQueryImpl query = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
            if(!DCCoreUserHandler.isUserManagingAllComputers(loginId) || forUACPage) {
            query.addJoin(new Join("BranchOfficeDetails", "UserRemoteOfficeMapping", new String[] { "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, Join.INNER_JOIN));
            query.addJoin(new Join("BranchOfficeDetails", "BranchToDomainRel", new String[] { "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, Join.INNER_JOIN));
            query.addJoin(new Join("BranchOfficeDetails", "BranchMemberResourceRel", new String[] { "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, Join.INNER_JOIN));
            query.addJoin(new Join("BranchMemberResourceRel", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            Criteria crit = new Criteria(Column.getColumn("UserRemoteOfficeMapping","LOGIN_ID"), loginId, QueryConstants.EQUAL);
            query.setCriteria(crit);
            List groupCols = new ArrayList();
            groupCols.add(Column.getColumn("BranchOfficeDetails","BRANCH_OFFICE_ID"));
            groupCols.add(Column.getColumn("BranchOfficeDetails","CUSTOMER_ID"));
            groupCols.add(Column.getColumn("BranchToDomainRel","BRANCH_LABEL"));
            groupCols.add(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"));
            // Grouping by all four selected columns collapses the duplicates produced by joining
            // one row per member resource. Each office, customer, label and domain combination
            // therefore appears once.
            GroupByClause groupBy = new GroupByClause(groupCols);
            query.setGroupByClause(groupBy);
            }
            query.addSelectColumn(Column.getColumn("BranchOfficeDetails","BRANCH_OFFICE_ID"));
            query.addSelectColumn(Column.getColumn("BranchOfficeDetails","CUSTOMER_ID"));
            query.addSelectColumn(Column.getColumn("BranchToDomainRel","BRANCH_LABEL"));
            query.addSelectColumn(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"));

            Connection conn = null;
            DataSet ds = null;
            RelationalAPI relapi = RelationalAPI.getInstance();
            try {
                conn = relapi.getConnection();
                ds = relapi.executeQuery(query, conn);
                userROList = new ArrayList();
                // Positions 1 to 4 follow the order of the four addSelectColumn calls above, so
                // reordering those calls changes which value lands under each key.
                while (ds.next()) {
                    Hashtable customGpHash = new Hashtable();
                    customGpHash.put("REMOTE_OFF_ID", (Long) ds.getValue(1));
                    customGpHash.put("CUSTOMER_ID", (Long)ds.getValue(2));
                    customGpHash.put("REMOTE_OFF_NAME", (String) ds.getValue(3));
                    customGpHash.put("RO_DOMAIN_NAME", (String) ds.getValue(4));
                    userROList.add(customGpHash);
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "DCUserHandler : Exception Occurred in getUserMappedROWithDomain:", e);
                return userROList;
            } finally {
                // Closes the connection and then the dataset. A failure while closing is logged
                // and not rethrown, so it does not replace the method's result.
                try {
                    if (conn != null) {
                        conn.close();
                    }
                    if (ds != null) {
                        ds.close();
                    }
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "DCUserHandler : getUserMappedROWithDomain() : ", "Could not close the connection!!" + e);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in getting the RO list of user IDs", e);
        }
        return userROList;

    }



}
