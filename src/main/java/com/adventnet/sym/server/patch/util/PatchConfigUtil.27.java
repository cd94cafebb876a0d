package com.adventnet.sym.server.patch.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.filter.FilterUtil;
import com.adventnet.sym.server.filter.TargetHandler;
import com.adventnet.sym.server.inventory.InvCustomerSegmentationHandlerTask;
import com.adventnet.sym.server.patch.epm.EPMCriteriaProvider;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Patch configuration utilities: application browser data and handling of the
 * automated patch deployment tasks, including their schedule text and target updates.
 */
public class PatchConfigUtil {
    private Logger logger = Logger.getLogger("PatchManagementLogger");

    /**
     * Lists products for the given platform and application type, each flagged as installed or
     * not, sorted by name for the current customer.
     */
    public JSONObject getApplicationBrowserJSON(final int platform, final int applicationType) {
        JSONObject applicationJSON = new JSONObject();
        JSONArray applicationArray = new JSONArray();
        final long custId = CustomerInfoUtil.getInstance().getCustomerId();
        Connection conn = null;
        DataSet dataSet = null;
        try {
            SelectQuery query1 = new SelectQueryImpl(Table.getTable("ResourceToMSSoftware"));
            Column productIDCol = new Column("ResourceToMSSoftware", "PRODUCTID");
            productIDCol.setColumnAlias("PROD_ID");
            query1.addSelectColumn(productIDCol);
            query1.setDistinct(true);
            DerivedTable derivedTable = new DerivedTable("INSTALLED_PRODUCTS", query1);

            SelectQuery dcDecAppsSubQuery = new SelectQueryImpl(Table.getTable("DCDeclinedApplications"));
            Criteria decAppsCustCrit = new Criteria(Column.getColumn("DCDeclinedApplications", "CUSTOMER_ID"), (Object) custId, 0);
            // Only declines recorded for this customer's all-managed group resource are joined;
            // declines scoped to other groups are not matched.
            Long GrpResID = CustomGroupingHandler.getAllManagedGroupResourceId(custId, 1);
            Criteria allGroup = new Criteria(Column.getColumn("DCDeclinedApplications", "GROUP_RESOURCE_ID"), GrpResID, 0);
            dcDecAppsSubQuery.setCriteria(decAppsCustCrit.and(allGroup));
            Column dcDecAppsProdID = new Column("DCDeclinedApplications", "PRODUCT_ID", "DEC_APPS_PRODUCT_ID");
            dcDecAppsSubQuery.addSelectColumn(dcDecAppsProdID);
            dcDecAppsSubQuery.setDistinct(true);
            DerivedTable dcDecAppsDT = new DerivedTable("DEC_APPS", dcDecAppsSubQuery);

            SelectQuery decFamilySubQuery = new SelectQueryImpl(Table.getTable("DCDeclinedFamily"));
            Criteria decFamilCustCrit = new Criteria(Column.getColumn("DCDeclinedFamily", "CUSTOMER_ID"), (Object) custId, 0);
            decFamilySubQuery.setCriteria(decFamilCustCrit);
            Column dcDecFamilyID = new Column("DCDeclinedFamily", "FAMILY_ID", "DEC_FAMILY_ID");
            decFamilySubQuery.addSelectColumn(dcDecFamilyID);
            decFamilySubQuery.setDistinct(true);
            DerivedTable dcDecFamilyDT = new DerivedTable("DEC_FAMILY", decFamilySubQuery);

            SelectQuery query = new SelectQueryImpl(Table.getTable("Product"));
            // Join type 1 keeps every product, installed or not. PROD_ID from INSTALLED_PRODUCTS
            // is null when no resource has the product, and that null drives the "Installed" flag
            // below.
            query.addJoin(new Join(Table.getTable("Product"), derivedTable, new String[]{"PRODUCTID"}, new String[]{"PROD_ID"}, 1));  //NO I18N
            Join join1 = new Join("Product", "ProductDetails", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, 2);  //NO I18N
            Join join2 = new Join("ProductDetails", "Platform", new String[]{"PLATFORMID"}, new String[]{"PLATFORM_ID"}, 2);  //NO I18N
            Join join3 = new Join("ProductDetails", "DCSupportedApplications", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, 2);  //NO I18N
            Join join4 = new Join("ProductDetails", "Family", new String[]{"FAMILYID"}, new String[]{"FAMILYID"}, 2);  //NO I18N
            // Join type 1 keeps each row whether or not a declined entry exists. The declined
            // columns are only joined, not filtered on.
            Join join5 = new Join(Table.getTable("ProductDetails"), dcDecAppsDT, new String[]{"PRODUCTID"}, new String[]{"DEC_APPS_PRODUCT_ID"}, 1);
            Join join6 = new Join(Table.getTable("Family"), dcDecFamilyDT, new String[]{"FAMILYID"}, new String[]{"DEC_FAMILY_ID"}, 1);
            query.addJoin(join1);
            query.addJoin(join2);
            query.addJoin(join3);
            query.addJoin(join4);
            query.addJoin(join5);
            query.addJoin(join6);
            
            Criteria platformCrit = new Criteria(Column.getColumn("Platform", "PLATFORM_ID"), (Object) platform, 0);  //NO I18N
            Criteria appTypeCrit = new Criteria(Column.getColumn("ProductDetails", "TYPE"), (Object) applicationType, 0);  //NO I18N
            Criteria productForCrit = new Criteria(Column.getColumn("DCSupportedApplications", "ProductFor"), (Object) 2, 1);
            // The applicability criteria uses a list of values {1, 2} with comparator 8, so one
            // row can match either value.
            Criteria productApplicabilityCrit = new Criteria(Column.getColumn("DCSupportedApplications", "PRODUCTAPPLICABILITY"), new int[]{1, 2}, 8);
            
            Criteria crit = platformCrit.and(appTypeCrit).and(productForCrit).and(productApplicabilityCrit);
            // The assembled criteria is passed through the EPM provider, which may extend it
            // before the query uses it.
            crit = EPMCriteriaProvider.getInstance().setPatchDBCriteriaForProduct(crit);
            query.setCriteria(crit);
            query.addSelectColumn(Column.getColumn("Product", "PRODUCTID"));  //NO I18N
            query.addSelectColumn(Column.getColumn("Product", "NAME"));  //NO I18N
            query.addSelectColumn(new Column("INSTALLED_PRODUCTS", "PROD_ID"));  //NO I18N
            SortColumn sortColumn = new SortColumn(new Column("Product", "NAME"), true);  //NO I18N
            query.addSortColumn(sortColumn);
            String selectSql = RelationalAPI.getInstance().getSelectSQL(query);
            logger.log(Level.INFO, "query for browsing application {0} ", new Object[]{selectSql});
            conn = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(selectSql, conn);
            // If no data set is returned, the "applications" key is never added and the caller
            // gets an empty JSON object.
            if (dataSet != null) {
                while (dataSet.next()) {
                    JSONObject appJSON = new JSONObject();
                    // Column positions follow the select order below: 1 is Product.PRODUCTID and 2
                    // is Product.NAME. Reordering the addSelectColumn calls changes these reads.
                    String productName = (String) dataSet.getValue(2);
                    Integer productId = (Integer) dataSet.getValue(1);
                    Integer installProdID = (Integer) dataSet.getValue("PROD_ID");
                    // Each entry maps the product ID, as a string key, to the product name, for
                    // example {"105":"Name","Installed":"true"}.
                    appJSON.put(productId + "", productName);
                    if (installProdID == null) {
                        appJSON.put("Installed", "false");
                    } else {
                        appJSON.put("Installed", "true");
                    }
                    applicationArray.put(appJSON);
                }

                applicationJSON.put("applications", applicationArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The data set is closed before the connection that produced it.
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return applicationJSON;
    }

    /**
    * Removes update type 4 from Automate Patch Deployment tasks; tasks that hold only that type are deleted
    */
    public void deleteAVTasks() throws Exception {
        try {
            ArrayList<Long> collnIDList = new ArrayList<Long>();
            String updateIdStr = "";
            SelectQuery query = new SelectQueryImpl(Table.getTable("APDTasks"));
            Join join1 = new Join("APDTasks", "APDTaskToUpdates", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, 2);
            Join join2 = new Join("APDTasks", "TaskToCollection", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, 2);
            query.addJoin(join1);
            query.addJoin(join2);

            Criteria criteria = new Criteria(Column.getColumn("APDTaskToUpdates", "UPDATE_ID"), 4, 0);
            query.addSelectColumn(Column.getColumn("TaskToCollection", "*"));
            query.addSelectColumn(Column.getColumn("APDTaskToUpdates", "TASK_ID"));
            query.addSelectColumn(Column.getColumn("APDTaskToUpdates", "UPDATE_ID"));
            DataObject dobj = SyMUtil.getPersistence().get(query);

            if (!dobj.isEmpty()) {
                Iterator taskItr = dobj.getRows("TaskToCollection");
                while (taskItr.hasNext()) {
                    Row taskRow = (Row) taskItr.next();
                    Long taskId = (Long) taskRow.get("TASK_ID");   //NO I18N
                    Long collectionId = (Long) taskRow.get("COLLECTION_ID");   //NO I18N
                    collnIDList.add(collectionId);

                    // Reads the update rows already fetched into the DataObject, filtered in
                    // memory to this task, so no further query runs per task.
                    Iterator updateItr = dobj.getRows("APDTaskToUpdates", new Criteria(Column.getColumn("APDTaskToUpdates", "TASK_ID"), taskId, 0));   //NO I18N
                    updateIdStr = "";
                    while (updateItr.hasNext()) {
                        Row updateRow = (Row) updateItr.next();
                        int updateId = (Integer) updateRow.get("UPDATE_ID");   //NO I18N
                        // Builds a comma-joined list of the task's update IDs. A task whose only
                        // update ID is 4 yields exactly "4"; any other mix yields a longer string
                        // such as "1,4".
                        if (updateIdStr.equals("")) {
                            updateIdStr = String.valueOf(updateId);
                        } else {
                            updateIdStr = updateIdStr + ',' + String.valueOf(updateId);
                        }
                    }
                    // A task holding update type 4 alone has nothing left once that type is
                    // removed, so the whole task is deleted instead of being edited.
                    if (updateIdStr.equals("4")) {
                        new PatchConfigUtil().deleteAutomatePatchTask(taskId);
                        // The task and its collection were deleted above, so the collection is
                        // dropped from the list whose patch XML and versions are regenerated after
                        // the loop.
                        collnIDList.remove(collectionId);
                    } else if (updateIdStr.contains("4")) {
                        // Deletes the rows matching this criteria, which has no task or collection
                        // condition. Every task-to-update row with update ID 4 goes in one call,
                        // not just this task's row.
                        DataAccess.delete(criteria);
                        UpdateQueryImpl updateQuery = new UpdateQueryImpl("Collection");
                        // Bumping MODIFIED_TIME marks the collection as changed, so its
                        // configuration is treated as updated.
                        updateQuery.setUpdateColumn("MODIFIED_TIME", System.currentTimeMillis());
                        updateQuery.setCriteria(new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionId, 0));   //NO I18N
                        DataAccess.update(updateQuery);
                        String collnRelPath = ConfigHandler.getInstance().getcollectionPathfromMeta(collectionId);
                        List configDOList = ConfigUtil.getConfigurations(collectionId);
                        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
                        // The collection data directory is created if absent before the config
                        // files are written into it.
                        String collnDataDir = DCMetaDataUtil.getInstance().checkAndCreateCollnDir(customerID, collectionId);
                        ConfigHandler.getInstance().createConfigDataFiles(configDOList, collnDataDir);
                        // The apply-now files are written only when the collection has a relative
                        // path in its metadata. With no path, only the data-directory files are
                        // regenerated.
                        if (collnRelPath != null) {
                            String collnAbsolutePath = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + collnRelPath;
                            ConfigHandler.getInstance().createApplyNowConfigDataFiles(configDOList, collnAbsolutePath, collectionId);

                        }
                        // Removes every collection-to-patch link whose patch type is 4, across all
                        // collections, through the join on PMPatchType.
                        DeleteQuery sq = new DeleteQueryImpl("CollectionToPatch");
                        Join join = new Join("CollectionToPatch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);   //NO I18N
                        sq.addJoin(join);
                        sq.setCriteria(new Criteria(Column.getColumn("PMPatchType", "TYPE"), 4, 0));
                        DataAccess.delete(sq);
                    }
                }
                //For updating the config and patch version information of the changed tasks
                PatchUtil.getInstance().generateCollToPatchXML(collnIDList);
                // Runs once after the loop over all collected IDs, not per task, so the XML is
                // regenerated a single time for every edited collection.
                ConfigHandler.getInstance().updateVersionsAndGenerateXml(collnIDList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a String which displays the schedule details of the old APD
     * @param taskId task whose schedule is described
     * @param opType operation type of the task
     * @return the schedule text, empty if the operation type is not handled or on error
     * @throws Exception
     */
    public String schedulerDetailsForOldAPD(Long taskId, Integer opType) throws Exception {
        // Stays empty when an error occurs, because the catch prints the exception and returns
        // this value.
        String scheduleDetails = "";
        try {
            String SchedulerName = ApiFactoryProvider.getSchedulerAPI().getScheduleNameForTask(taskId);
            JSONObject schedulerJSON = new InvCustomerSegmentationHandlerTask().getSchedulerJSON(SchedulerName);
            // getString throws when a key is absent. The catch below then returns the empty
            // string, so a schedule missing an expected key yields no text.
            String schedulerType = (String) schedulerJSON.getString("scheduleType");
            String time = "";
            Object args = null;
            String scheduleTypeExtraText = (String) schedulerJSON.getString("scheduleTypeExtraText");
            if (schedulerType.equalsIgnoreCase("Daily")) {
                // dailyTime and onceTime hold "<date>,<time>". Index 1 is the time, and for a
                // once-only schedule index 0 is the date shown as the extra text.
                String[] dailytime = ((String) schedulerJSON.getString("dailyTime")).split(",");
                time = dailytime[1];
                // The generic weekday label is swapped for the patch-specific weekday message.
                if (scheduleTypeExtraText.equals(I18N.getMsg("dc.common.scheduler.on_week_days", new Object[0]))) {
                    scheduleTypeExtraText = I18N.getMsg("desktopcentral.patch.common.week_days", new Object[0]);
                }
            } else if (schedulerType.equalsIgnoreCase("Once")) {
                String[] dailytime = ((String) schedulerJSON.getString("onceTime")).split(",");
                time = dailytime[1];
                String date = dailytime[0];
                scheduleTypeExtraText = (String) date;
            } else if (schedulerType.equalsIgnoreCase("Weekly")) {
                time = (String) schedulerJSON.getString("weeklyTime");
                scheduleTypeExtraText = I18N.getMsg("dc.common.EVERY", new Object[0]) + "\t" + scheduleTypeExtraText;
            } else {
                SchedulerInfo schedulerInfo = new SchedulerInfo();
                time = (String) schedulerJSON.getString("monthlyTime");
                String monthlyPerform = (String) schedulerJSON.getString("monthlyPerform");
                if (scheduleTypeExtraText.equals(I18N.getMsg("dc.common.scheduler.all_months", new Object[0]))) {
                    scheduleTypeExtraText = I18N.getMsg("dc.conf.schdule.evry", new Object[0]) + "\t" + I18N.getMsg("dc.mdm.reports.month", new Object[0]);
                }
                // Monthly schedules run either on a weekday of a numbered week (for example
                // "second Tuesday of ...") or on a day number of the month. Any monthlyPerform
                // other than "WeekDay" takes the day-number form.
                if (monthlyPerform.equals("WeekDay")) {
                    String monthlyWeekDay = (String) schedulerJSON.getString("monthlyWeekDay");
                    String monthlyWeekNum = (String) schedulerJSON.getString("monthlyWeekNum");
                    scheduleTypeExtraText = schedulerInfo.getWeekNumString(monthlyWeekNum) + "\t"
                            + schedulerInfo.getWeekDaysString(monthlyWeekDay) + "\t"
                            + I18N.getMsg("dc.common.OF", new Object[0]) + "\t" + scheduleTypeExtraText;
                } else {
                    String monthlyDay = (String) schedulerJSON.getString("monthlyDay");
                    scheduleTypeExtraText = schedulerInfo.getDateString(monthlyDay) + "\t"
                            + I18N.getMsg("dc.common.DAY", new Object[0]) + "\t" + I18N.getMsg("dc.common.OF", new Object[0]) + "\t" + scheduleTypeExtraText + "\t,"
                            + I18N.getMsg("dc.conf.schdule.evry", new Object[0]) + "\t" + I18N.getMsg("dc.common.YEAR", new Object[0]);
                }

            }

            // Only operation types 8, 9, 10 and 16 produce text; any other type returns "". Types
            // 10 and 16 share one message.
            if (opType == 8) { //scheduled scan
                scheduleDetails = I18N.getMsg("dc.admin.patch.apd.schedule_scan_download", new Object[]{time, scheduleTypeExtraText});
            } else if (opType == 9) { //scheduled scan and download draft
                scheduleDetails = I18N.getMsg("dc.admin.patch.apd.schedule_scan_download_draft", new Object[]{time, scheduleTypeExtraText});
            } else if (opType == 10 || opType == 16) {//scheduled scan and download and install
                scheduleDetails = I18N.getMsg("dc.admin.patch.apd.schedule_scan_download_deploy", new Object[]{time, scheduleTypeExtraText});
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return scheduleDetails;
    }

    /*
     * Method to update APD targets
     * Updates the targets of task collections in status 75 or 5, then removes the
     * collection resources whose computers are not in managed status 61
     */
    public void updateAPDTargets() throws Exception {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("TaskToCollection"));
            query.addJoin(new Join("TaskToCollection", "CollectionStatus", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
            // Comparator 9 with the array selects collections whose status is neither 75 nor 5,
            // which is the reverse of how the method header describes it.
            query.setCriteria(new Criteria(Column.getColumn("CollectionStatus", "STATUS"), new int[]{75,5}, 9));
            query.addSelectColumn(Column.getColumn("TaskToCollection", "*"));
            DataObject dobj1 = SyMUtil.getPersistence().get(query);
            if (!dobj1.isEmpty()) {
                Iterator itr = dobj1.getRows("TaskToCollection");
                while (itr.hasNext()) {
                    Row r = (Row) itr.next();
                    Long collectionId = (Long) r.get("COLLECTION_ID");
                    Long customerID = CustomerInfoUtil.getInstance().getCustomerIDForCollnID(collectionId);
                    List filterDOList = FilterUtil.getFilters(collectionId);
                    Integer collectionType = CollectionUtil.getCollectionType(collectionId);
                    Integer platFormID = CollectionUtil.getCollectionPlatForm(collectionId);
                    int targetType = CollectionUtil.getTargetTypeForCollectionType(collectionType);
                    int configId = CollectionUtil.getConfigIdForCollectionId(collectionId);
                    // Targets are recomputed from the collection's stored filters. The type,
                    // platform and config ID are all derived from the collection, and 1001 is
                    // passed as shown.
                    TargetHandler.getInstance().updateTargets(collectionId, filterDOList, targetType, 1001, customerID, platFormID, configId, true);
                }
            }

            query = new SelectQueryImpl(Table.getTable("TaskToCollection"));
            query.addJoin(new Join("TaskToCollection", "CollectionStatus", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
            query.setCriteria(new Criteria(Column.getColumn("CollectionStatus", "STATUS"), new int[]{75, 5}, 9));
            query.addJoin(new Join("TaskToCollection", "CollnToResources", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
            query.addJoin(new Join("CollnToResources", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            // The left join keeps resources that have no ManagedComputer row, so their
            // MANAGED_STATUS reads as null.
            query.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 1));
            query.addSelectColumn(Column.getColumn("TaskToCollection", "*"));
            query.addSelectColumn(Column.getColumn("CollnToResources", "COLLECTION_ID"));
            query.addSelectColumn(Column.getColumn("CollnToResources", "RESOURCE_ID"));
            query.setDistinct(true);
            // Selects resources whose managed status is not 61 or that have no managed-computer
            // row. This setCriteria call replaces the status criteria set earlier on this query.
            query.setCriteria(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, 1).or(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), null, 0)));
            RelationalAPI.getInstance().getSelectSQL(query);
            dobj1 = SyMUtil.getPersistence().get(query);
            List collList = new ArrayList();
            if (!dobj1.isEmpty()) {
                Iterator itr = dobj1.getRows("CollnToResources");
                while (itr.hasNext()) {
                    Row r = (Row) itr.next();
                    Long collId = (Long) r.get("COLLECTION_ID");
                    collList.add(collId);
                }
                // Marks every fetched CollnToResources row for deletion in the DataObject. The
                // rows are removed only when update is called below.
                dobj1.deleteRows("CollnToResources", (Criteria) null);
            }
            SyMUtil.getPersistence().update(dobj1);
            // Status summaries are recomputed after the persistence update, so they reflect the
            // removed resources. A collection appears once per removed resource, so it may be
            // recomputed more than once.
            for (Object collectionId : collList) {
                CollectionUtil.computeAndUpdateCollectionStatusSummary((Long) collectionId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
