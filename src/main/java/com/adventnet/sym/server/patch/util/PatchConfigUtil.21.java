package com.adventnet.sym.server.patch.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.start.util.DateTime;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.Utils;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class PatchConfigUtil {

    private Logger logger = Logger.getLogger("PatchManagementLogger");

    /**
     * Builds the download summary for a task alert. Only downloads recorded after lastAlertTime
     * are counted, so each alert reports changes since the previous one. The collection's own
     * patches are gathered first, then their pre- and post-dependency patches, under the same
     * filters. A failing query is only printed, and the method then returns whatever JSON was
     * filled in so far, which may be empty.
     */
    public JSONObject getDloadPatchCountJsonForTaskAlert(Long taskId, long lastAlertTime, int alertType) throws Exception {
        // alertType 0 counts only failed downloads
        ArrayList downloadedPatchesList = new ArrayList();
        JSONObject patchJson = new JSONObject();
        // The task is resolved to its collection before the try block, so a lookup failure here is
        // thrown to the caller instead of being swallowed.
        long collectionId = getCollectionIdFromTask(taskId);

        long success = 0L;
        long failed = 0L;
        long yetToDownload = 0L;

        try {
            boolean isDownloadChanges = false;
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CollectionToPatch"));
            Join join1 = new Join("CollectionToPatch", "Patch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);
            Join join2 = new Join("Patch", "CustomerPatchStatus", new String[]{"PATCHID"}, new String[]{"PATCH_ID"}, 2);
            Join join3 = new Join("Patch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);
            Join join4 = new Join("Patch", "PMPatchLocation", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);
            selectQuery.addJoin(join1);
            selectQuery.addJoin(join2);
            selectQuery.addJoin(join3);
            selectQuery.addJoin(join4);
            Column ctpCol = Column.getColumn("CollectionToPatch", "COLLECTION_ID");
            Column patchCol = Column.getColumn("CollectionToPatch", "PATCHID");
            selectQuery.addSelectColumn(ctpCol);
            selectQuery.addSelectColumn(patchCol);
            // The same five filters are repeated on the dependency query below. If one changes,
            // change both so that dependencies are filtered like the main patches.
            Criteria collectionCrit = new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collectionId, 0);
            Criteria supercedCrit = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, 0);
            Criteria supportedCrit = new Criteria(Column.getColumn("PMPatchType", "STATUS"), PatchUtil.getInstance().SupportedPatchTypes(), 8);
            Criteria pplCrit = new Criteria(Column.getColumn("PMPatchLocation", "TYPE"), 0, 0);
            Criteria approveCrit = new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), 211, 0);
            selectQuery.setCriteria(collectionCrit.and(supercedCrit).and(supportedCrit).and(pplCrit).and(approveCrit));
            DataObject patchesDO = SyMUtil.getPersistence().get(selectQuery);
            logger.log(Level.INFO,"Query for mail notification {0}",RelationalAPI.getInstance().getSelectSQL(selectQuery));
            // The patch IDs are copied into separate lists before the dependency lookups. Those
            // lookups receive their own clones, so whatever they do to their argument cannot
            // change patchIdList or downloadedPatchesList.
            Object[] patchArray = EPMPatchUtil.getInstance().getColumnValues(patchesDO, "CollectionToPatch", "PATCHID");
            if (patchArray != null) {
                List patchList = Arrays.asList(patchArray);
                downloadedPatchesList.addAll(patchList);
                ArrayList patchIdList = new ArrayList(patchList);
                ArrayList preDependencyPatchIDList = (ArrayList) patchIdList.clone();
                ArrayList postDependencyPatchIDList = (ArrayList) patchIdList.clone();
                ArrayList dependencyPatchList = new ArrayList();
                ArrayList preDepPatchesList = EPMPatchUtil.getInstance().getPreDependencyPatchesList(preDependencyPatchIDList);
                ArrayList postDepPatchesList = EPMPatchUtil.getInstance().getPostDependencyPatchesList(postDependencyPatchIDList);
                // This reuses the pre-dependency list itself, so the addAll below appends the
                // post-dependency IDs to that same list object.
                if(!preDepPatchesList.isEmpty()){
                    dependencyPatchList = preDepPatchesList;
                }
                if(!postDepPatchesList.isEmpty()){
                    if(dependencyPatchList == null){
                        dependencyPatchList = postDepPatchesList;
                    }else{
                        dependencyPatchList.addAll(postDepPatchesList);
                    }
                }
                // The second query starts from Patch, not CollectionToPatch, because dependency
                // patches need not belong to the collection.
                selectQuery = new SelectQueryImpl(Table.getTable("Patch"));
                join2 = new Join("Patch", "CustomerPatchStatus", new String[]{"PATCHID"}, new String[]{"PATCH_ID"}, 2);
                join3 = new Join("Patch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);
                join4 = new Join("Patch", "PMPatchLocation", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);
                selectQuery.addJoin(join2);
                selectQuery.addJoin(join3);
                selectQuery.addJoin(join4);
                patchCol = Column.getColumn("Patch", "PATCHID");
                selectQuery.addSelectColumn(patchCol);
                Criteria patchCrit = new Criteria(Column.getColumn("Patch", "PATCHID"), dependencyPatchList.toArray(), 8);
                supercedCrit = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, 0);
                supportedCrit = new Criteria(Column.getColumn("PMPatchType", "STATUS"), PatchUtil.getInstance().SupportedPatchTypes(), 8);
                pplCrit = new Criteria(Column.getColumn("PMPatchLocation", "TYPE"), 0, 0);
                approveCrit = new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), 211, 0);
                selectQuery.setCriteria(patchCrit.and(supercedCrit).and(supportedCrit).and(pplCrit).and(approveCrit));
                logger.log(Level.INFO,"Query for mail notification {0}",RelationalAPI.getInstance().getSelectSQL(selectQuery));
                patchesDO = SyMUtil.getPersistence().get(selectQuery);
                patchArray = EPMPatchUtil.getInstance().getColumnValues(patchesDO, "Patch", "PATCHID");
                if (patchArray != null) {
                    patchList = Arrays.asList(patchArray);
                    // downloadedPatchesList may hold the same ID twice, once as a direct patch and
                    // once as a dependency. It is used only in an IN filter, so duplicates do not
                    // inflate the counts.
                    downloadedPatchesList.addAll(patchList);
                }
            }
            // With no candidate patches, no PatchStoreLocation query runs. All three counts stay 0
            // and isDownloadHappen stays false.
            if (downloadedPatchesList.size() > 0) {
                SelectQuery query = new SelectQueryImpl(Table.getTable("PatchStoreLocation"));
                query.addSelectColumn(Column.getColumn("PatchStoreLocation", "PATCHID"));
                query.addSelectColumn(Column.getColumn("PatchStoreLocation", "LANGUAGEID"));
                query.addSelectColumn(Column.getColumn("PatchStoreLocation", "STATUS_ID"));
                Criteria crit = new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), downloadedPatchesList.toArray(), 8);
                Criteria timeCrit = new Criteria(Column.getColumn("PatchStoreLocation", "DOWNLOAD_TIME"), lastAlertTime, 5);
                // When alertType is 0, only rows with status 223 are fetched, so only the failed
                // count can become non-zero.
                if (alertType == 0) {
                    crit = crit.and(new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"), 223, 0));
                }
                query.setCriteria(crit.and(timeCrit));
                logger.log(Level.INFO,"Query for mail notification {0}",RelationalAPI.getInstance().getSelectSQL(query));
                DataObject patchesDo = SyMUtil.getPersistence().get(query);
                if (!patchesDo.isEmpty()) {
                    isDownloadChanges  = true;
                    Iterator patchesItr = patchesDo.getRows("PatchStoreLocation");
                    while (patchesItr.hasNext()) {
                        Row r = (Row) patchesItr.next();
                        int statusId = ((Integer) r.get("STATUS_ID")).intValue();
                        // Statuses 221 and 222 both count as success. Any status other than 221,
                        // 222 or 223 falls into yetToDownload. Each PatchStoreLocation row is
                        // counted, so a patch with several stored rows is counted more than once.
                        if(statusId == 221 || statusId == 222)
                        {
                        success++;
                        }
                        else if(statusId == 223)
                        {
                            failed++;
                        } else {
                            yetToDownload++;
                        }
                    }
                }
            }
            // The JSON keys are the status codes themselves: 221 for success, 223 for failed and
            // 224 for pending. Callers read these keys.
            patchJson.put("221", success);
            patchJson.put("223", failed);
            patchJson.put("224", yetToDownload);
            patchJson.put("isDownloadHappen", isDownloadChanges);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return patchJson;
    }

    /**
     * Counts the download states of a collection's patches for a graph. Unlike the alert variant,
     * nothing is filtered by approval, time or dependencies. Each patch's state comes from
     * getDownloadStatusForPatch. A patch with no store row defaults to 224 and is counted as yet
     * to download.
     */
    public JSONObject getDloadPatchCountJsonForTaskGraph(Long collectionId) {
        JSONObject patchJson = new JSONObject();
        long success = 0L;
        long failed = 0L;
        long yetToDownload = 0L;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CollectionToPatch"));
            Column ctpCol = Column.getColumn("CollectionToPatch", "*");
            selectQuery.addSelectColumn(ctpCol);
            Criteria collectionCrit = new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collectionId, 0);
            // Non-admin users only see patches of resources mapped to them
            long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
            // For a non-admin, the join fans out to one row per affected resource. Rows are then
            // read from the CollectionToPatch table of the DataObject.
            if(!isAdmin){
                Join join1 = new Join("CollectionToPatch", "AffectedPatchStatus", new String[]{"PATCHID"}, new String[]{"PATCH_ID"}, 2);
                Join join2 = new Join("AffectedPatchStatus", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2);
            selectQuery.addJoin(join1);
            selectQuery.addJoin(join2);
                collectionCrit = collectionCrit.and(new Criteria(Column.getColumn("UserResourceMapping","LOGIN_ID"), loginID, 0));
            }
            selectQuery.setCriteria(collectionCrit);
            DataObject patchesDo = SyMUtil.getPersistence().get(selectQuery);
            if (!patchesDo.isEmpty()) {
                Iterator patchesItr = patchesDo.getRows("CollectionToPatch");
                while (patchesItr.hasNext()) {
                    Row r = (Row) patchesItr.next();
                    Long patchId = (Long) r.get("PATCHID");
                    int statusId = ((Integer) getDownloadStatusForPatch(patchId).get("status")).intValue();
                    if(statusId == 221 || statusId == 222)
                    {
                        success++;
                    }
                    else if(statusId == 223)
                    {
                        failed++;
                    } else if(statusId == 224) {
                        yetToDownload++;
                    }
                }
            }
            patchJson.put("221", success);
            patchJson.put("223", failed);
            patchJson.put("224", yetToDownload);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return patchJson;
    }

    /**
     * Returns status, display time, raw time in ms, display size and localized remarks for one
     * patch. Without a PatchStoreLocation row it returns status 224, "--" for the text fields and
     * dTime 0. With several rows, only the first one returned is used.
     */
    public Hashtable getDownloadStatusForPatch(long patchId) throws Exception {
        Hashtable downloadStatus = new Hashtable();
        int status = 224;
        String dloadTime = "--";
        String dSize = "--";
        String remarks = "--";
        long dTime = 0L;
        SelectQuery psl = new SelectQueryImpl(Table.getTable("PatchStoreLocation"));
        Criteria crit = new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), patchId, 0);
        psl.addSelectColumn(Column.getColumn("PatchStoreLocation", "*"));
        psl.setCriteria(crit);
        DataObject pslDo = SyMUtil.getPersistence().get(psl);
        if (!pslDo.isEmpty()) {
            Row r = pslDo.getRow("PatchStoreLocation");
            status = ((Integer) r.get("STATUS_ID")).intValue();
            // DOWNLOAD_TIME is treated as milliseconds here. The CollnActivePeriod END_TIME below
            // is in seconds.
            dTime = (Long) r.get("DOWNLOAD_TIME");
            Timestamp downloadTime = new Timestamp(dTime);
            dloadTime = Utils.getTime(downloadTime.getTime());
            remarks = (String) r.get("REMARKS");
            // REMARKS is stored as an I18N key and resolved here without arguments.
            remarks = I18N.getMsg(remarks,new Object[0]);
            long size = (Long) r.get("PATCH_SIZE");
            dSize = PatchUtil.getInstance().byteCountToDisplaySize(size);
        }
        downloadStatus.put("status", Integer.valueOf(status));
        downloadStatus.put("dloadTime", dloadTime);
        downloadStatus.put("dTime", Long.valueOf(dTime));
        downloadStatus.put("dSize", dSize);
        downloadStatus.put("remarks", remarks);
        return downloadStatus;
    }

    /**
     * Reads the active-period expiry of the task's collection. If there is no CollnActivePeriod
     * row, or any error occurs, the returned table is empty and has no EXPIRY_ENABLE key.
     */
    public Hashtable getAPDExpirySettings(long taskId) {
        Hashtable expiryHash = new Hashtable();
        try {
            Long collectionId = getCollectionIdFromTask(taskId);
            DataObject expiryDo = null;
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CollnActivePeriod"));
            Column expiryColumns = Column.getColumn("CollnActivePeriod", "*");
            selectQuery.addSelectColumn(expiryColumns);
            Column criteriaColumn = Column.getColumn("CollnActivePeriod", "COLLECTION_ID");
            Criteria criteria = new Criteria(criteriaColumn, collectionId, 0);
            selectQuery.setCriteria(criteria);
            expiryDo = SyMUtil.getPersistence().get(selectQuery);
            if (!expiryDo.isEmpty()) {
                Row r = expiryDo.getRow("CollnActivePeriod");
                long endTime = (Long) r.get("END_TIME");
                boolean expiry_enable = false;
                // An END_TIME of -1 means the expiry is disabled. EXPIRY_PERIOD is then "0"
                // instead of a date.
                if (endTime != -1) {
                    expiry_enable = true;
                }
                expiryHash.put("EXPIRY_ENABLE", expiry_enable);
                // END_TIME is stored in seconds and scaled to milliseconds for formatting, so
                // 1700000000 becomes 1700000000000.
                endTime = endTime * 1000;
                String expiry_period = "0";
                if (expiry_enable) {
                    expiry_period = DateTime.longdateToString(endTime, "MM/dd/yyyy, HH:mm");
                }
                expiryHash.put("EXPIRY_PERIOD", expiry_period);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return expiryHash;
    }

    /**
     * True if the resource has at least one AffectedPatchStatus row with status 202.
     */
    public boolean isMissingPatchesAvailable(long resourceId) throws Exception {
        SelectQuery sq = new SelectQueryImpl(Table.getTable("AffectedPatchStatus"));
        Criteria resCriteria = new Criteria(Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"), resourceId, 0);
        Criteria statusCriteria = new Criteria(Column.getColumn("AffectedPatchStatus", "STATUS_ID"), 202, 0);
        sq.setCriteria(resCriteria.and(statusCriteria));
        sq.addSelectColumn(Column.getColumn("AffectedPatchStatus", "*"));
        DataObject dobj = SyMUtil.getPersistence().get(sq);
        if (!dobj.isEmpty()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * True if any task references the collection through TaskToCollection.
     */
    public boolean isAPDCollection(long collectionId) throws Exception {
        SelectQuery sq = new SelectQueryImpl(Table.getTable("TaskToCollection"));
        Criteria criteria = new Criteria(Column.getColumn("TaskToCollection", "COLLECTION_ID"), collectionId, 0);
        sq.setCriteria(criteria);
        sq.addSelectColumn(Column.getColumn("TaskToCollection", "*"));
        DataObject dobj = SyMUtil.getPersistence().get(sq);
        if (!dobj.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns an empty list without querying patches when the task targets no resources, including
     * when the resource lookup failed.
     */
    public List getMissingPatchesList(int statusId, Long taskId, Long customerId) {
        List patchList = new ArrayList();
        //Get the resources targeted by the task
        List resourceIds = getResourcesForTask(taskId);
        //Get missing patches for the resources in AffectedPatchStatus
        if (resourceIds.size() != 0) {
            patchList = PatchUtil.getInstance().getMissingPatchForResource(resourceIds, statusId, taskId, customerId);
        }
        return patchList;
    }

    /**
     * Only managed computers are returned, because of the inner-style join to ManagedComputer. The
     * list is also limited by the current scope criteria. Errors are printed and yield an empty or
     * partial list.
     */
    public List getResourcesForTask(Long taskId) {
        List targetResourceIds = new ArrayList<>();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TaskToCollection"));
            Join Join1 = new Join("TaskToCollection", "CollnToResources", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2);
            Join Join2 = new Join("CollnToResources", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2);
            Join Join3 = new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2);
            selectQuery.addJoin(Join1);
            selectQuery.addJoin(Join2);
            selectQuery.addJoin(Join3);
            Column resColumns = Column.getColumn("Resource", "RESOURCE_ID");
            selectQuery.addSelectColumn(resColumns);
            Criteria crt = new Criteria(Column.getColumn("TaskToCollection", "TASK_ID"), taskId, 0);
            selectQuery.setCriteria(crt.and(SoMUtil.getInstance().getScopeCriteria()));
            DataObject compDO = SyMUtil.getPersistence().get(selectQuery);
            //target resource.
            if (!compDO.isEmpty()) {
                Iterator it = compDO.getRows("Resource");
                while (it.hasNext()) {
                    Row compRow = (Row) it.next();
                    targetResourceIds.add(compRow.get("RESOURCE_ID"));
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return targetResourceIds;
    }

    /**
     * Returns the PATCHIDs of the task's collections that have status 211 for the task's customer.
     * A patch in several of the task's collections appears once per collection.
     */
    public List getPatchesForTask(Long taskId) {
        List patchIds = new ArrayList();
        try {
            Long customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskId);
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TaskToCollection"));
            Join Join1 = new Join("TaskToCollection", "CollectionToPatch", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2);
            Join Join2 = new Join("CollectionToPatch", "CustomerPatchStatus", new String[]{"PATCHID"}, new String[]{"PATCH_ID"}, 2);
            selectQuery.addJoin(Join1);
            selectQuery.addJoin(Join2);
            Column colColumns = Column.getColumn("CollectionToPatch", "COLLECTION_ID");
            Column patchColumns = Column.getColumn("CollectionToPatch", "PATCHID");
            selectQuery.addSelectColumn(colColumns);
            selectQuery.addSelectColumn(patchColumns);
            Criteria crt = new Criteria(Column.getColumn("TaskToCollection", "TASK_ID"), taskId, 0);
            Criteria crt1 = new Criteria(Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"), customerId, 0);
            Criteria crt2 = new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), 211, 0);
            selectQuery.setCriteria(crt.and(crt1).and(crt2));
            DataObject patchDO = SyMUtil.getPersistence().get(selectQuery);
            if (!patchDO.isEmpty()) {
                Iterator it = patchDO.getRows("CollectionToPatch");
                while (it.hasNext()) {
                    Row compRow = (Row) it.next();
                    patchIds.add(compRow.get("PATCHID"));
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return patchIds;
    }

    /**
     * Counts distinct affected resources in the collection whose status for this patch is
     * statusId. Errors are printed and give 0.
     */
    public int getMissingSystemCountForPatch(long collectionId, long patchId, int statusId) throws Exception {
        int count = 0;
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("CollectionToPatch"));
            Join ctpJoin = new Join("CollectionToPatch", "AffectedPatchStatus", new String[]{"PATCHID"}, new String[]{"PATCH_ID"}, 2);
            Join apsJoin = new Join("AffectedPatchStatus", "CollnToResources", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2);
            query.addJoin(ctpJoin);
            query.addJoin(apsJoin);
            Criteria collectionCriteria = new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, 0);
            Criteria patchCriteria = new Criteria(Column.getColumn("CollectionToPatch", "PATCHID"), patchId, 0);
            Criteria statusCriteria = new Criteria(Column.getColumn("AffectedPatchStatus", "STATUS_ID"), statusId, 0);
            // Non-admin users only count resources mapped to them
            long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");
            boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
            Criteria urmCriteria = null;
            if(!isAdmin){
                Join join1 = new Join("CollnToResources", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2);
                query.addJoin(join1);
            urmCriteria = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, 0);
            }
            query.setCriteria(collectionCriteria.and(patchCriteria).and(statusCriteria).and(urmCriteria));
            // Counting distinct RESOURCE_IDs keeps the UserResourceMapping join from counting a
            // resource more than once.
            count = DBUtil.getRecordCount(query, "AffectedPatchStatus", "RESOURCE_ID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

}
