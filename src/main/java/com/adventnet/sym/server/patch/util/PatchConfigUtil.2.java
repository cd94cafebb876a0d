package com.adventnet.sym.server.patch.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.filter.FilterHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds and reads patch scan configuration records: collections, config data, filters, task links
 * and reboot or deployment settings, all through the shared persistence layer.
 */
public class PatchConfigUtil {
    private Logger logger = Logger.getLogger("PatchManagementLogger");
    private Logger configActionLog = Logger.getLogger("ConfigActionLogger");

    /**
     * Creates the collection and scan config behind a scheduled scan task and returns the new
     * collection ID, or null if any step throws; failures are only logged, so callers must check
     * for null.
     */
    public Long createSchScanConfig(final Properties taskProp) {
        Long collectionID = null;
        try {
            final Long taskId = (Long)taskProp.get("TASK_ID");
            final String name = (String)taskProp.get("TASKNAME");
            final int position = name.lastIndexOf("__");
            // The task name must contain "__", otherwise lastIndexOf gives -1 and substring
            // throws, so the method logs and returns null. For "Weekly__17" the collection is
            // named "Weekly_Scan".
            final String taskName = name.substring(0, position);
            final Integer opType = (Integer)taskProp.get("TYPE");
            final String owner = (String)taskProp.get("OWNER");
            final Boolean isRepWindowEnabled = (Boolean)taskProp.get("IS_REPWINDOW_ENABLED");
            this.configActionLog.log(Level.INFO, "Configuration Details :: APD Scan Task Id : " + taskId + ", Task name : " + name + ", Owner : " + owner);
            String description = "";
            description = I18N.getMsg("dc.patch.configutil.Patch_Scan_is_Scheduled_for", new Object[] { taskName, taskId });
            // Types 15 and 16 share the anti-virus wording here and get scan mode 2 further down;
            // keep the two checks in step.
            if (opType == 15 || opType == 16) {
                description = I18N.getMsg("dc.patch.configutil.Anti_Virus_Definition_Scan_is", new Object[] { taskName, taskId });
                this.configActionLog.log(Level.INFO, "Configuration Details :: APD Scan Task ::  Anti Virus Scan task");
            }
            DataObject collectionDO = null;
            DataObject configDO = null;
            // 161 is the config ID unless the task platform is 2 or 3. A null platform from
            // getTaskPlatForm fails on unboxing and ends up in the catch.
            int configID = 161;
            final Integer platFormID = this.getTaskPlatForm(taskId);
            if (platFormID == 2) {
                configID = 402;
            }
            else if (platFormID == 3) {
                configID = 801;
            }
            final Long customerID = (Long)taskProp.get("customerId");
            this.configActionLog.log(Level.INFO, "Configuration Details :: APD Scan Task Id :: platFormID : " + platFormID + ", customerID : " + customerID);
            final long time = System.currentTimeMillis();
            final Persistence persistence = SyMUtil.getPersistence();
            Row collectionRow = new Row("Collection");
            collectionRow.set("COLLECTION_NAME", taskName + "_Scan");
            collectionRow.set("CREATION_TIME", Long.valueOf(time));
            collectionRow.set("MODIFIED_TIME", Long.valueOf(time));
            collectionRow.set("IS_SINGLE_CONFIG", Boolean.valueOf(false));
            collectionRow.set("IS_CONFIG_COLLECTION", Boolean.valueOf(false));
            collectionRow.set("DESCRIPTION", description);
            collectionRow.set("PLATFORM_ID", platFormID);
            this.logger.log(Level.FINE, "Collection row constructed...");
            final Row collectionStatus = new Row("CollectionStatus");
            // COLLECTION_ID is read from the unsaved row and shared by every dependent row, so
            // they are all tied to the same collection when the data object is added in one call.
            collectionStatus.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
            collectionStatus.set("STATUS", Integer.valueOf(9));
            this.logger.log(Level.FINE, "CollectionStatus row constructed...");
            collectionDO = persistence.constructDataObject();
            collectionDO.addRow(collectionRow);
            collectionDO.addRow(collectionStatus);
            Long userID = TaskUtil.getInstance().getUserIDFromTaskID(taskId);
            // Falls back to the owner name when no user is linked to the task.
            if (userID == null) {
                userID = DCCoreUserHandler.getUserID(owner);
            }
            final Row userRow = new Row("DCUsersCollectionMapping");
            userRow.set("DC_USER_ID", userID);
            userRow.set("LAST_MODIFIED_USER_ID", userID);
            userRow.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
            collectionDO.addRow(userRow);
            final Row collnVersionRow = new Row("CollectionVersion");
            collnVersionRow.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
            // Version and target version both hold the creation time in whole seconds, cast to
            // int. For example 1700000000123 ms becomes 1700000000.
            collnVersionRow.set("VERSION", Integer.valueOf((int)(time / 1000L)));
            collnVersionRow.set("TARGET_VERSION", Integer.valueOf((int)(time / 1000L)));
            collectionDO.addRow(collnVersionRow);
            final Row collnCustRow = new Row("CollnToCustomerRel");
            collnCustRow.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
            collnCustRow.set("CUSTOMER_ID", customerID);
            collectionDO.addRow(collnCustRow);
            final Row collnRWStatusRow = new Row("CollectionRWStatus");
            collnRWStatusRow.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
            collnRWStatusRow.set("IS_REPWINDOW_ENABLED", isRepWindowEnabled);
            collectionDO.addRow(collnRWStatusRow);
            // The collection has to be persisted first, because the config rows below need the
            // stored COLLECTION_ID read back from the returned object.
            collectionDO = persistence.add(collectionDO);
            this.logger.log(Level.FINE, "CollectionDO : " + collectionDO);
            collectionRow = collectionDO.getRow("Collection");
            collectionID = (Long)collectionRow.get("COLLECTION_ID");
            // If this second add fails, the collection saved above stays in place and the method
            // still returns null; there is no rollback.
            configDO = this.createPatchDataDO(description, time, configID, 9);
            final Row configRow = configDO.getRow("ConfigData");
            final Row cfgDataToCollection = new Row("CfgDataToCollection");
            cfgDataToCollection.set("CONFIG_DATA_ID", configRow.get("CONFIG_DATA_ID"));
            cfgDataToCollection.set("COLLECTION_ID", collectionID);
            cfgDataToCollection.set("ORDER_OF_EXECUTION", Integer.valueOf(0));
            configDO.addRow(cfgDataToCollection);
            final Row configScanRow = new Row("ScheduledScanConfig");
            configScanRow.set("CONFIG_DATA_ID", configRow.get("CONFIG_DATA_ID"));
            configScanRow.set("SCHEDULED_SCAN_TYPE", Integer.valueOf(1));
            if (opType == 15 || opType == 16) {
                configScanRow.set("SCHEDULED_SCAN_MODE", Integer.valueOf(2));
            }
            configDO.addRow(configScanRow);
            final Row rebootPolicy = new Row("RebootPolicy");
            rebootPolicy.set("REBOOT", Integer.valueOf(0));
            rebootPolicy.set("REBOOTTIME", Integer.valueOf(5));
            rebootPolicy.set("EXCLUDE_SERVER", Integer.valueOf(0));
            rebootPolicy.set("MESSAGE", I18N.getMsg("dc.patch.configutil.Vulnerable_Patches_are_installed_by", new Object[0]));
            rebootPolicy.set("COLLECTION_ID", collectionID);
            configDO.addRow(rebootPolicy);
            SyMUtil.getPersistence().add(configDO);
        }
        catch (final Exception exp) {
            this.logger.log(Level.WARNING, "Exception occurred while creating the automated patch deployment configuration. ", exp);
        }
        return collectionID;
    }
    
    /**
     * Returns a comma-separated list of patch IDs in the collection whose patch store entry, or a
     * dependent file's store entry, has status 223. It also adds pre-install and post-install
     * dependency pairs in that status. The list can contain duplicates and is empty when nothing
     * matches or on error.
     */
    public String downloadFailedPatchesList(final Long collectionID) {
        String patchIds = "";
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
            final Join join1 = new Join("Collection", "CfgDataToCollection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, 2);
            final Join join2 = new Join("CfgDataToCollection", "InstallPatchConfig", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, 2);
            final Join join3 = new Join("InstallPatchConfig", "PatchStoreLocation", new String[] { "PATCH_ID" }, new String[] { "PATCHID" }, 2);
            // These joins are left joins, so patches with no dependent files still match on the
            // patch's own status.
            final Join joinFile1 = new Join("InstallPatchConfig", "PatchToDepFiles", new String[] { "PATCH_ID" }, new String[] { "PATCHID" }, 1);
            final Join joinFile2 = new Join("PatchToDepFiles", "FileStoreLocation", new String[] { "FILE_ID" }, new String[] { "FILE_ID" }, 1);
            query.addJoin(join1);
            query.addJoin(join2);
            query.addJoin(join3);
            query.addJoin(joinFile1);
            query.addJoin(joinFile2);
            Criteria collCri = new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collectionID, 0);
            Criteria collCriPatch = new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"), Integer.valueOf(223), 0);
            final Criteria collCriFile = new Criteria(Column.getColumn("FileStoreLocation", "STATUS_ID"), Integer.valueOf(223), 0);
            collCriPatch = collCriPatch.or(collCriFile);
            collCri = collCri.and(collCriPatch);
            query.setCriteria(collCri);
            query.addSelectColumn(new Column("InstallPatchConfig", "*"));
            final DataObject dbObject = SyMUtil.getPersistence().get(query);
            if (!dbObject.isEmpty()) {
                final Iterator rows = dbObject.getRows("InstallPatchConfig");
                while (rows.hasNext()) {
                    final Row row = (Row)rows.next();
                    // Identity comparison with the literal works only while patchIds is still the
                    // initial literal; any concatenated value is a new object.
                    if (patchIds == "") {
                        patchIds = row.get("PATCH_ID").toString();
                    }
                    else {
                        patchIds = patchIds + "," + row.get("PATCH_ID").toString();
                    }
                }
            }
            final SelectQuery selquery = new SelectQueryImpl(Table.getTable("CfgDataToCollection"));
            selquery.addJoin(join2);
            final Join join4 = new Join("InstallPatchConfig", "PatchDeployDependency", new String[] { "PATCH_ID" }, new String[] { "PATCHID" }, 2);
            final Join join5 = new Join("PatchDeployDependency", "PatchStoreLocation", new String[] { "DEPENDENCYPATCHID" }, new String[] { "PATCHID" }, 2);
            selquery.addJoin(join4);
            selquery.addJoin(join5);
            Criteria collCri1 = new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collectionID, 0);
            collCri1 = collCri1.and(new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"), new Integer(223), 0));
            selquery.setCriteria(collCri1);
            selquery.addSelectColumn(new Column("PatchDeployDependency", "*"));
            selquery.setDistinct(true);
            String sql = RelationalAPI.getInstance().getSelectSQL(selquery);
            final DataObject depDObject = SyMUtil.getPersistence().get(selquery);
            if (!depDObject.isEmpty()) {
                final Iterator rows2 = depDObject.getRows("PatchDeployDependency");
                while (rows2.hasNext()) {
                    final Row row2 = (Row)rows2.next();
                    if (patchIds == "") {
                        // Each dependency row adds both the patch and its dependency. For example
                        // PATCHID 10 with DEPENDENCYPATCHID 20 appends "10,20".
                        patchIds = row2.get("PATCHID").toString() + "," + row2.get("DEPENDENCYPATCHID").toString();
                    }
                    else {
                        patchIds = patchIds + "," + row2.get("PATCHID").toString() + "," + row2.get("DEPENDENCYPATCHID").toString();
                    }
                }
            }
            final SelectQuery sq = new SelectQueryImpl(Table.getTable("CfgDataToCollection"));
            sq.addJoin(join2);
            final Join join6 = new Join("InstallPatchConfig", "PostDependencyPatch", new String[] { "PATCH_ID" }, new String[] { "PATCHID" }, 2);
            final Join join7 = new Join("PostDependencyPatch", "PatchStoreLocation", new String[] { "POSTINSTALLPATCHID" }, new String[] { "PATCHID" }, 2);
            sq.addJoin(join6);
            sq.addJoin(join7);
            Criteria collCri2 = new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collectionID, 0);
            collCri2 = collCri2.and(new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"), new Integer(223), 0));
            sq.setCriteria(collCri2);
            sq.addSelectColumn(new Column("PostDependencyPatch", "*"));
            sq.setDistinct(true);
            sql = RelationalAPI.getInstance().getSelectSQL(sq);
            final DataObject depPostDObject = SyMUtil.getPersistence().get(sq);
            if (!depPostDObject.isEmpty()) {
                final Iterator rows2 = depPostDObject.getRows("PostDependencyPatch");
                while (rows2.hasNext()) {
                    final Row row2 = (Row)rows2.next();
                    if (patchIds == "") {
                        patchIds = row2.get("PATCHID").toString() + "," + row2.get("POSTINSTALLPATCHID").toString();
                    }
                    else {
                        patchIds = patchIds + "," + row2.get("PATCHID").toString() + "," + row2.get("POSTINSTALLPATCHID").toString();
                    }
                }
            }
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
        this.logger.log(Level.INFO, "failed patch id's" + patchIds);
        return patchIds;
    }
    
    /**
     * Links each filter to the collection, with FILTER_INDEX running from 1 upward in list order.
     * Returns one persisted object per input, even when collectionID is null and nothing is
     * linked.
     */
    public List addTargetData(final Long collectionID, final List filterDOList) throws DataAccessException {
        final List finalFilterList = new ArrayList();
        for (int i = 0; i < filterDOList.size(); ++i) {
            final Object filterObj = filterDOList.get(i);
            final DataObject filterDO = (DataObject)filterObj;
            DataObject collFilterDO = SyMUtil.getPersistence().constructDataObject();
            final int filterIndex = i + 1;
            if (collectionID != null) {
                // Each data object in the list must already hold a Filter row with its ID set.
                final Row filterRow = filterDO.getFirstRow("Filter");
                final Row filterRelRow = new Row("FilterToCollection");
                filterRelRow.set("FILTER_ID", filterRow.get("FILTER_ID"));
                filterRelRow.set("COLLECTION_ID", collectionID);
                filterRelRow.set("FILTER_INDEX", Integer.valueOf(filterIndex));
                collFilterDO.addRow(filterRelRow);
            }
            collFilterDO = SyMUtil.getPersistence().add(collFilterDO);
            finalFilterList.add(collFilterDO);
        }
        return finalFilterList;
    }
    
    /**
     * Returns the parent of a child task, or null when there is no mapping or the lookup fails.
     * Only the first matching row is used.
     */
    public Long getParentTaskID(final Long childTaskId) throws Exception {
        Long parentTaskId = null;
        try {
            final Criteria criteria = new Criteria(Column.getColumn("ChildTaskDetails", "CHILD_TASK_ID"), childTaskId, 0);
            final DataObject taskDO = SyMUtil.getPersistence().get("ChildTaskDetails", criteria);
            if (!taskDO.isEmpty()) {
                final Row taskRow = taskDO.getFirstRow("ChildTaskDetails");
                parentTaskId = (Long)taskRow.get("PARENT_TASK_ID");
            }
        }
        catch (final Exception ee) {
            ee.printStackTrace();
        }
        return parentTaskId;
    }
    
    /**
     * Returns the first child found for the parent, or null. Tasks with several children expose
     * only one of them here.
     */
    public Long getChildTaskId(final Long parentTaskId) throws DataAccessException {
        Long childTaskId = null;
        try {
            final Criteria criteria = new Criteria(Column.getColumn("ChildTaskDetails", "PARENT_TASK_ID"), parentTaskId, 0);
            final DataObject childTaskDO = SyMUtil.getPersistence().get("ChildTaskDetails", criteria);
            if (!childTaskDO.isEmpty()) {
                final Row childTaskRow = childTaskDO.getFirstRow("ChildTaskDetails");
                childTaskId = (Long)childTaskRow.get("CHILD_TASK_ID");
            }
        }
        catch (final Exception ee) {
            ee.printStackTrace();
        }
        return childTaskId;
    }
    
    /**
     * Loads the task, its reboot policy link and the policy through inner joins. The result is
     * empty if any part is missing, and null on error.
     */
    public DataObject getDCRebootPolicyDO(final Long taskId) {
        DataObject dcRebootPolicyDO = null;
        try {
            final Persistence persistence = SyMUtil.getPersistence();
            final SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DCRebootPolicyToTask"));
            final Join Join1 = new Join("DCRebootPolicyToTask", "TaskDetails", new String[] { "TASK_ID" }, new String[] { "TASK_ID" }, 2);
            final Join Join2 = new Join("DCRebootPolicyToTask", "DCRebootPolicy", new String[] { "REBOOT_POLICY_ID" }, new String[] { "REBOOT_POLICY_ID" }, 2);
            selectQuery.addJoin(Join1);
            selectQuery.addJoin(Join2);
            final Column taskColumns = Column.getColumn("TaskDetails", "*");
            final Column dcRebootToTaskColumns = Column.getColumn("DCRebootPolicyToTask", "*");
            final Column dcRebootColumns = Column.getColumn("DCRebootPolicy", "*");
            selectQuery.addSelectColumn(taskColumns);
            selectQuery.addSelectColumn(dcRebootColumns);
            selectQuery.addSelectColumn(dcRebootToTaskColumns);
            final Column criteriaColumn = Column.getColumn("TaskDetails", "TASK_ID");
            final Criteria criteria = new Criteria(criteriaColumn, taskId, 0);
            selectQuery.setCriteria(criteria);
            dcRebootPolicyDO = persistence.get(selectQuery);
        }
        catch (final Exception ee) {
            ee.printStackTrace();
        }
        return dcRebootPolicyDO;
    }
    
    /**
     * Same pattern as the reboot policy lookup, applied to deployment settings.
     */
    public DataObject getDeploymentSettingsDO(final Long taskId) {
        DataObject deploymentSettingsDO = null;
        try {
            final Persistence persistence = SyMUtil.getPersistence();
            final SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeploySettingsToTask"));
            final Join Join1 = new Join("DeploySettingsToTask", "TaskDetails", new String[] { "TASK_ID" }, new String[] { "TASK_ID" }, 2);
            final Join Join2 = new Join("DeploySettingsToTask", "DeploymentSettings", new String[] { "DEPLOYMENT_SETTINGS_ID" }, new String[] { "DEPLOYMENT_SETTINGS_ID" }, 2);
            selectQuery.addJoin(Join1);
            selectQuery.addJoin(Join2);
            final Column taskColumns = Column.getColumn("TaskDetails", "*");
            final Column deploymentToTaskColumns = Column.getColumn("DeploySettingsToTask", "*");
            final Column deploymentColumns = Column.getColumn("DeploymentSettings", "*");
            selectQuery.addSelectColumn(taskColumns);
            selectQuery.addSelectColumn(deploymentColumns);
            selectQuery.addSelectColumn(deploymentToTaskColumns);
            final Column criteriaColumn = Column.getColumn("TaskDetails", "TASK_ID");
            final Criteria criteria = new Criteria(criteriaColumn, taskId, 0);
            selectQuery.setCriteria(criteria);
            deploymentSettingsDO = persistence.get(selectQuery);
        }
        catch (final Exception ee) {
            ee.printStackTrace();
        }
        return deploymentSettingsDO;
    }
    
    /**
     * Builds a filter from its components and saves it, optionally linked to the task, in one add.
     * Any failure is turned into a SyMException with code 1001.
     */
    public DataObject addFilterForTask(final Long taskId, final Hashtable filterComps) throws SyMException {
        DataObject filterDO = null;
        try {
            filterDO = FilterHandler.getInstance().constructFilterDO(filterComps);
            if (taskId != null) {
                final Row filterRow = filterDO.getFirstRow("Filter");
                final Row filterRelRow = new Row("FilterToTask");
                filterRelRow.set("FILTER_ID", filterRow.get("FILTER_ID"));
                filterRelRow.set("TASK_ID", taskId);
                filterDO.addRow(filterRelRow);
            }
            this.logger.log(Level.FINEST, "Going to add the filter object into DB: " + filterDO);
            filterDO = SyMUtil.getPersistence().add(filterDO);
            this.logger.log(Level.FINEST, "Added the filter object into DB: " + filterDO);
            return filterDO;
        }
        catch (final DataAccessException ex) {
            this.logger.log(Level.SEVERE, "Caught exception while adding Filter into DB", ex);
            throw new SyMException(1001, ex);
        }
        catch (final Exception ex2) {
            this.logger.log(Level.SEVERE, "Caught exception while adding Filter into DB", ex2);
            throw new SyMException(1001, ex2);
        }
    }
    
    /**
     * Reads the stored patch operation type. On first use it stores and returns 4. Integer.decode
     * also accepts hex or octal forms, and a non-numeric value throws.
     */
    public static Integer getPatchOperationType() throws Exception {
        Integer type = null;
        final Criteria cr = new Criteria(Column.getColumn("SystemParams", "PARAM_NAME"), "patchOperationType", 0);
        final DataObject datObj = SyMUtil.getPersistence().get("SystemParams", cr);
        if (datObj.size("SystemParams") < 1) {
            // No value stored yet: persist the default operation type
            final Row r = new Row("SystemParams");
            r.set("PARAM_NAME", "patchOperationType");
            r.set("PARAM_VALUE", "4");
            datObj.addRow(r);
            SyMUtil.getPersistence().update(datObj);
            type = 4;
        }
        else {
            // With several rows stored under the same name, only the first row is used.
            final Row r = datObj.getRow("SystemParams");
            final String tempVal = (String)r.get("PARAM_VALUE");
            type = Integer.decode(tempVal);
        }
        return type;
    }
    
}
