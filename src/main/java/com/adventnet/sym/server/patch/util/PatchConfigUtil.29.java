package com.adventnet.sym.server.patch.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class PatchConfigUtil {
    private Logger logger = Logger.getLogger("PatchManagementLogger");

    /**
     * Counts the patches from one download history whose dependency files are stored with status
     * 223. Returns 0 when nothing matches or when the query throws, so callers cannot tell an
     * error from a zero count.
     */
    public int getDloadFailedFileCountForHistory(Long historyId) {
        Connection conn = null;
        DataSet dataSet = null;
        int patchCount = 0;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TaskHistory"));
            Join join1 = new Join("TaskHistory", "PatchDownloadHistory", new String[] { "TASK_HISTORY_ID" },
                    new String[] { "TASK_HISTORY_ID" }, Join.INNER_JOIN);
            selectQuery.addJoin(join1);
            Criteria crit1 = new Criteria(Column.getColumn("PatchDownloadHistory", "TASK_HISTORY_ID"), historyId,
                    QueryConstants.EQUAL);
            selectQuery.setCriteria(crit1);
            Join join2 = new Join("PatchDownloadHistory", "PatchToDepFiles", new String[] { "PATCH_ID" },
                    new String[] { "PATCHID" }, Join.INNER_JOIN);
            selectQuery.addJoin(join2);
            Join join3 = new Join("PatchToDepFiles", "FileStoreLocation", new String[] { "FILE_ID" },
                    new String[] { "FILE_ID" }, Join.INNER_JOIN);
            selectQuery.addJoin(join3);
            Criteria crit2 = new Criteria(Column.getColumn("FileStoreLocation", "STATUS_ID"),
                    223, QueryConstants.EQUAL);
            selectQuery.setCriteria(crit2);
            Column patchCol = Column.getColumn("PatchDownloadHistory", "PATCH_ID");
            Column patchColCount = patchCol.count();
            patchColCount.setColumnAlias("Count");
            selectQuery.addSelectColumn(patchColCount);
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            dataSet = relapi.executeQuery(selectQuery, conn);
            if (dataSet != null) {
                while (dataSet.next()) {
                    // The query selects only an aggregate count, so at most one row is expected.
                    // The loop keeps the value of the last row read.
                    patchCount = dataSet.getInt(1);
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            // Closing the DataSet before the connection releases the result before its connection
            // goes away. A failure here is only printed and does not change the count already
            // read.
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
        return patchCount;
    }

    /**
     * True when at least one dependency file of a patch in this collection has status 223. Any
     * exception gives false.
     */
    public boolean isDepFileTabPresent(long collectionId) {
        boolean downFailed = false;
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("CollectionToPatch"));
            query.addJoin(new Join("CollectionToPatch", "PatchToDepFiles", new String[] { "PATCHID" },
                    new String[] { "PATCHID" }, Join.INNER_JOIN));
            String downloadTableName = "FileStoreLocation";
            String downloadColumnName = "FILE_ID";
            String downloadStatusColumn = "STATUS_ID";

            // With direct download enabled, the status is read per branch office from
            // BOFileDownloadStatus instead of the shared FileStoreLocation. The file then only
            // counts for branch offices that hold a resource of this collection.
            if (PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
                downloadTableName = "BOFileDownloadStatus";
                downloadColumnName = "FILE_ID";
                downloadStatusColumn = "STATUS_ID";

                query.addSelectColumn(Column.getColumn(downloadTableName, "BRANCH_OFFICE_ID"));
                query.addJoin(new Join("CollectionToPatch", "CollnToResources", new String[] { "COLLECTION_ID" },
                        new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
                query.addJoin(new Join("CollnToResources", "BranchMemberResourceRel", new String[] { "RESOURCE_ID" },
                        new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));

                // This join needs both the file id and the branch office to match. A file that
                // failed at one office then does not show as failed for another office.
                Criteria joinCrit = new Criteria(Column.getColumn("PatchToDepFiles", "FILE_ID"),
                        Column.getColumn("BOFileDownloadStatus", "FILE_ID"), QueryConstants.EQUAL);
                joinCrit = joinCrit.and(new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"),
                        Column.getColumn("BOFileDownloadStatus", "BRANCH_OFFICE_ID"), QueryConstants.EQUAL));
                query.addJoin(new Join("BranchMemberResourceRel", "BOFileDownloadStatus", joinCrit,
                        Join.INNER_JOIN));
            } else {
                // Without direct download, the single file store status applies to every target.
                query.addJoin(new Join("PatchToDepFiles", downloadTableName, new String[] { "FILE_ID" },
                        new String[] { downloadColumnName }, Join.INNER_JOIN));
            }

            query.addSelectColumn(Column.getColumn("CollectionToPatch", "COLLECTION_ID"));
            query.addSelectColumn(Column.getColumn("CollectionToPatch", "PATCHID"));
            query.addSelectColumn(Column.getColumn(downloadTableName, downloadColumnName));
            Criteria collCrit = new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collectionId,
                    QueryConstants.EQUAL);
            Criteria failedStatusCrit = new Criteria(Column.getColumn(downloadTableName, downloadStatusColumn),
                    223, QueryConstants.EQUAL);
            query.setCriteria(collCrit.and(failedStatusCrit));
            DataObject dobj = DataAccess.get(query);
            // Only whether any row exists matters here. The selected columns are not read.
            if (!dobj.isEmpty()) {
                downFailed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downFailed;
    }

    public List getDepFileDetailsforOldAPD(Long taskId) throws SyMException {
        List patchDetailList = new ArrayList();
        Long[] missingPatchList = new PatchConfigUtil().getMissingPatchesForTask(taskId, -1);
        patchDetailList = EPMPatchUtil.getInstance().getFileDescription(missingPatchList);
        return patchDetailList;
    }

    /**
     * Lists files for patches that the task reports as missing with status 202, scoped to the
     * current customer.
     */
    public List getDepFileDetailsforNewAPD(Long taskId) throws SyMException {
        List patchDetailList = new ArrayList();
        List patchList = this.getMissingPatchesList(202, taskId, CustomerInfoUtil.getInstance().getCustomerId());
        patchDetailList = EPMPatchUtil.getInstance().getFileDescription((Long[]) patchList.toArray(new Long[patchList.size()]));
        return patchDetailList;
    }

    /**
     * Builds {"223": count, "isDownloadHappen": flag} for a task alert. If the query throws, the
     * exception is printed and the object may come back without these keys. The collection lookup
     * runs before the try, so a failure there reaches the caller.
     */
    public JSONObject getDloadFailedFileCountJsonForTaskAlert(Long taskId, long lastAlertTime) throws Exception {
        List patchIDList = new ArrayList();
        JSONObject fileJson = new JSONObject();
        long collectionId = getCollectionIdFromTask(taskId);
        long failed = 0;

        try {
            boolean isDownloadChanges = false;
            SelectQuery q = new SelectQueryImpl(Table.getTable("CollectionToPatch"));
            Join j = new Join("CollectionToPatch", "Patch", new String[] { "PATCHID" }, new String[] { "PATCHID" },
                    Join.INNER_JOIN);
            Join patchstatus = new Join("Patch", "CustomerPatchStatus", new String[] { "PATCHID" },
                    new String[] { "PATCH_ID" }, Join.INNER_JOIN);
            Join pmPatch = new Join("Patch", "PMPatchType", new String[] { "PATCHID" }, new String[] { "PATCHID" },
                    Join.INNER_JOIN);
            Join j2 = new Join("Patch", "PatchToDepFiles", new String[] { "PATCHID" }, new String[] { "PATCHID" },
                    Join.INNER_JOIN);
            Join j3 = new Join("PatchToDepFiles", "FileStoreLocation", new String[] { "FILE_ID" },
                    new String[] { "FILE_ID" }, Join.INNER_JOIN);
            q.addJoin(j);
            q.addJoin(patchstatus);
            q.addJoin(pmPatch);
            q.addJoin(j2);
            q.addJoin(j3);
            Column ctpCol = Column.getColumn("CollectionToPatch", "COLLECTION_ID");
            Column patchCol = Column.getColumn("CollectionToPatch", "PATCHID");
            Column fileCol = Column.getColumn("FileStoreLocation", "FILE_ID");
            Column fileCol2 = Column.getColumn("FileStoreLocation", "STATUS_ID");
            q.addSelectColumn(ctpCol);
            q.addSelectColumn(patchCol);
            q.addSelectColumn(fileCol);
            q.addSelectColumn(fileCol2);
            Criteria collectionCrit = new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collectionId,
                    QueryConstants.EQUAL);
            // Only non-superseded patches of a supported type that are in status 211 for the
            // customer are counted.
            Criteria supercedCrit = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.EQUAL);
            Criteria supportedCrit = new Criteria(Column.getColumn("PMPatchType", "STATUS"), PatchUtil.getInstance()
                    .SupportedPatchTypes(), QueryConstants.IN);
            Criteria statusCrit = new Criteria(Column.getColumn("FileStoreLocation", "STATUS_ID"),
                    223, QueryConstants.EQUAL);
            Criteria approveCrit = new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), 211,
                    QueryConstants.EQUAL);
            Criteria downloadCrit = new Criteria(Column.getColumn("FileStoreLocation", "DOWNLOAD_TIME"), lastAlertTime,
                    QueryConstants.GREATER_THAN);
            Criteria finalCrit = collectionCrit.and(supercedCrit).and(supportedCrit).and(statusCrit).and(approveCrit);
            q.setCriteria(finalCrit);
            DataObject patchesDO = SyMUtil.getPersistence().get(q);
            logger.log(Level.INFO, "Query for mail notification {0}", RelationalAPI.getInstance().getSelectSQL(q));
            if (!patchesDO.isEmpty()) {
                isDownloadChanges = true;
                // Every row already passed the status 223 criteria. So the count is the number of
                // distinct FileStoreLocation rows in the result, and one file shared by two
                // patches counts once.
                Iterator filesItr = patchesDO.getRows("FileStoreLocation");
                while (filesItr.hasNext()) {
                    Row r = (Row) filesItr.next();
                    // Unboxing to int assumes STATUS_ID is never null in the fetched rows.
                    int statusId = (Integer) r.get("STATUS_ID");
                    if (statusId == 223) {
                        failed = failed + 1;
                    }
                }
            }
            fileJson.put("223", failed);
            // The flag is true exactly when at least one failed file was found, because the query
            // only returns status 223 rows.
            fileJson.put("isDownloadHappen", isDownloadChanges);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return fileJson;
    }
    
    /**
     * @param collectionID - collection whose target branch offices with a master agent are listed
     * @return List of branch office ids, empty if none is found
     * 
     */
    public List getBranchListForTestGroup(Long collectionID) {
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
            sq.addJoin(new Join("BranchOfficeDetails", "BranchMemberResourceRel", new String[] {
                    "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, Join.INNER_JOIN));
            sq.addJoin(new Join("BranchMemberResourceRel", "CollnToResources", new String[] {
                    "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            Criteria crit = new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionID,
                    QueryConstants.EQUAL);
            crit = crit.and(new Criteria(Column.getColumn("BranchOfficeDetails", "HAS_MASTERAGENT"), Boolean.TRUE,
                    QueryConstants.EQUAL));
            // Users who do not manage all computers are limited in one of two ways. Users mapped
            // to a custom group see only their mapped resources. Other users see only the branch
            // offices mapped to their login.
            Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            // Users who manage all computers get no extra criteria and see every matching branch
            // office.
            if (!DCCoreUserHandler.isUserManagingAllComputers(loginID)) {
                if (DCCoreUserHandler.isUserMappedWithCustomGroup(loginID)) {
                    ArrayList resourceList = DCCoreUserHandler.getMappingResources(loginID);
                    // With an empty mapping list, the IN criteria can match nothing, so the result
                    // is the empty list.
                    crit = crit.and(new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), resourceList
                            .toArray(), QueryConstants.IN));
                } else {
                    sq.addJoin(new Join("BranchMemberResourceRel", "UserRemoteOfficeMapping", new String[] {
                            "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, Join.INNER_JOIN));
                    crit = crit.and(new Criteria(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"),
                            loginID, QueryConstants.EQUAL));
                }
            }
            sq.setCriteria(crit);
            sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "*"));
            DataObject dobj = SyMUtil.getPersistence().get(sq);
            if (!dobj.isEmpty()) {
                return EPMPatchUtil.getInstance().getColumnValuesAsList(dobj, "BranchOfficeDetails",
                        "BRANCH_OFFICE_ID");
            }
        } catch (Exception e) {
            // Only the message is passed as a log parameter, so the stack trace is not recorded.
            // Errors fall through to the empty list below.
            logger.log(Level.SEVERE, "Exception when fetching branch list for test group ", e.getMessage());
        }

        return new ArrayList();
    }

    /**
     * Returns one Hashtable per branch office, keyed REMOTE_OFF_ID and REMOTE_OFF_NAME. Only
     * offices with a master agent that hold resources of the task's collection are included. The
     * list is always empty when direct download is disabled.
     */
    public List getBranchListForAPD(Long taskID) {
        List branchNameList = new ArrayList();
        try {
            if (PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
                Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
                // Users who do not manage all computers are limited in one of two ways. Users
                // mapped to a custom group see only their mapped resources. Other users see only
                // the branch offices mapped to their login.
                Boolean isAllManagedUser = DCCoreUserHandler.isUserManagingAllComputers(loginID);
                SelectQuery sq = new SelectQueryImpl(Table.getTable("TaskToCollection"));
                sq.addJoin(new Join("TaskToCollection", "CollnToResources", new String[] {
                        "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
                sq.addJoin(new Join("CollnToResources", "BranchMemberResourceRel", new String[] { "RESOURCE_ID" },
                        new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
                sq.addJoin(new Join("BranchMemberResourceRel", "BranchOfficeDetails", new String[] {
                        "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, Join.INNER_JOIN));
                sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
                sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"));
                Criteria crit = new Criteria(Column.getColumn("TaskToCollection", "TASK_ID"), taskID,
                        QueryConstants.EQUAL);
                crit = crit.and(new Criteria(Column.getColumn("BranchOfficeDetails", "HAS_MASTERAGENT"), Boolean.TRUE,
                        QueryConstants.EQUAL));
                if (!isAllManagedUser) {
                    if (DCCoreUserHandler.isUserMappedWithCustomGroup(loginID)) {
                        ArrayList resourceList = DCCoreUserHandler.getMappingResources(loginID);
                        Criteria resourceCrit = new Criteria(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"),
                                resourceList.toArray(), QueryConstants.IN);
                        crit = crit.and(resourceCrit);
                    } else {
                        // remote office
                        sq.addJoin(new Join("BranchOfficeDetails", "UserRemoteOfficeMapping", new String[] {
                                "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, Join.INNER_JOIN));
                        crit = crit.and(new Criteria(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"), loginID,
                                QueryConstants.EQUAL));
                    }
                }
                sq.setCriteria(crit);
                DataObject dobj = SyMUtil.getPersistence().get(sq);
                if (!dobj.isEmpty()) {
                    // Rows are read from the BranchOfficeDetails table of the DataObject. An
                    // office reached through several resources appears once.
                    Iterator iterator = dobj.getRows("BranchOfficeDetails");
                    while (iterator.hasNext()) {
                        Row row = (Row) iterator.next();
                        Hashtable branchOffHash = new Hashtable();
                        branchOffHash.put("REMOTE_OFF_ID", row.get("BRANCH_OFFICE_ID"));
                        branchOffHash.put("REMOTE_OFF_NAME", row.get("BRANCH_OFFICE_NAME"));
                        branchNameList.add(branchOffHash);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return branchNameList;
    }
    
    /**
     * Removes the given addresses from every matching EMAIL_ADDR value in the table and appends
     * newEmail where it is given. A record holding a single address is replaced by newEmail, or
     * deleted when newEmail is empty. Errors are logged and not rethrown.
     */
    public void updateEmailIdfromPatch(String emailids, String tablename, String primarykey, ArrayList newEmail) { 
        try {    
            // A null list is treated as "no new addresses", so the later checks only need isEmpty.
            if(newEmail == null){
                newEmail = new ArrayList();
            }
            // Stored addresses are lowercased before comparison, so lowercasing the input makes
            // the match case-insensitive. A null emailids throws here and is caught below.
            emailids = emailids.toLowerCase();
            String otheremailids = "";
            String columnname = "EMAIL_ADDR";
            SelectQuery selectquery = new SelectQueryImpl(Table.getTable(tablename));
            Column column = new Column(tablename, columnname);
            Column column1 = new Column(tablename, primarykey);
            selectquery.addSelectColumn(column1);
            selectquery.addSelectColumn(column);
            // A case-insensitive substring match selects every row whose list mentions the
            // addresses.
            Criteria criteria = new Criteria(Column.getColumn(tablename, columnname), emailids, QueryConstants.CONTAINS, false);
            // In ALERTSETTINGS, only the test-group alert row is changed.
            if (tablename.equalsIgnoreCase("ALERTSETTINGS")) {
                Column column2 = new Column(tablename, "ALERT_NAME");
                criteria = criteria.and(new Criteria(Column.getColumn(tablename, "ALERT_NAME"), "test-group-alert", QueryConstants.EQUAL, false));
                selectquery.addSelectColumn(column2);
            }
            ArrayList Patchtask = new ArrayList(Arrays.asList("AutoApprovalTask","AutoUpdateDBTask","PatchStoreCleanup"));
            // In EMAILADDR, only rows of the three patch task modules are changed.
            if(tablename.equalsIgnoreCase("EMAILADDR")){
                Column column3 = new Column(tablename, "MODULE");                
                selectquery.addSelectColumn(column3);
                criteria = criteria.and(new Criteria(Column.getColumn(tablename, "MODULE"), Patchtask.toArray(), QueryConstants.IN, false));
            }
                        
            selectquery.setCriteria(criteria);
            DataObject dataObject = SyMUtil.getPersistence().get(selectquery);
            if (!dataObject.isEmpty()) {
                Iterator itr = dataObject.getRows(tablename);
                while (itr.hasNext()) {
                    String emailidsAfterRemoving = "";
                    Row row = (Row) itr.next();
                    otheremailids = (String)row.get(columnname);
                    // The cast assumes the primary key column holds a non-null long.
                    long id = (long)row.get(primarykey);
                    UpdateQuery query = new UpdateQueryImpl(tablename);
                    Criteria upcriteria = new Criteria(Column.getColumn(tablename, primarykey), id, QueryConstants.EQUAL);
                    query.setCriteria(upcriteria);
                    // A comma means the row holds several addresses, so it is edited in place and
                    // not deleted.
                    if (otheremailids.contains(",")) {
                        String[] items = otheremailids.split(",");
                        for (int i = 0; i < items.length; i++) {
                            items[i] = items[i].trim();
                            items[i] = items[i].toLowerCase(); 
                            if(emailids.contains(items[i])){
                                items[i] ="";
                            }
                            if(!items[i].equalsIgnoreCase("")){
                                emailidsAfterRemoving=emailidsAfterRemoving + items[i] +",";
                            }
                        }
                      //Adding New Email if new email is provided
                        if(newEmail != null && !newEmail.isEmpty() && !newEmail.get(0).toString().equalsIgnoreCase("")){
                            for (int i= 0; i<newEmail.size();i++){
                                // A new address is skipped if it already occurs in the rebuilt
                                // list, so running the method twice adds no duplicate.
                                if(!emailidsAfterRemoving.contains(newEmail.get(i).toString().toLowerCase())){
                                    
                                    emailidsAfterRemoving = emailidsAfterRemoving + newEmail.get(i).toString() + ",";
                                }
                            } 
                        }
                       
                        // If nothing remains and no new address is given, no update is issued and
                        // the row keeps its old value.
                        if(!emailidsAfterRemoving.equalsIgnoreCase("")){
                            emailidsAfterRemoving = emailidsAfterRemoving.substring(0, emailidsAfterRemoving.length() - 1);
                            query.setUpdateColumn("EMAIL_ADDR", (Object) emailidsAfterRemoving);
                            SyMUtil.getPersistence().update(query);
                            logger.log(Level.FINE,"New Email updated successfully");
                        }
                        
                    } else {
                        
                        if(newEmail != null && !newEmail.isEmpty() && !newEmail.get(0).toString().equalsIgnoreCase("")){
                            String newEmailList="";
                            for (int i= 0; i<newEmail.size();i++){
                                newEmailList= newEmailList+ newEmail.get(i).toString()+",";
                            }
                          //Record holds a single address: replace it with the new ones
                            query = new UpdateQueryImpl(tablename);
                            query.setCriteria(upcriteria);
                            // The list is non-empty here, so removing the last character always
                            // removes the trailing comma.
                            newEmailList = newEmailList.substring(0, newEmailList.length() - 1);
                            query.setUpdateColumn("EMAIL_ADDR", (Object) newEmailList);
                            SyMUtil.getPersistence().update(query);
                            logger.log(Level.FINE,"updateing the old Email id by new Email is successfull is done");                          
                        }else{
                            // When a single-address row has no replacement, the whole record is
                            // removed instead of leaving it with an empty address.
                            DeleteQuery deleteQuery = new DeleteQueryImpl(tablename);
                            Criteria deleteCri = new Criteria(Column.getColumn(tablename, primarykey), id, QueryConstants.EQUAL);
                            deleteQuery.setCriteria(deleteCri);
                            try {
                                // A delete failure is logged and the loop goes on with the next
                                // row.
                                SyMUtil.getPersistenceLite().delete(deleteQuery);
                                logger.log(Level.FINE,"Deleteing record in table while new Emails is null is done");
                            } catch (final DataAccessException ex) {
                                logger.log(Level.SEVERE, "Exception in deleting the container DO..", (Throwable)ex);
                            }
                        }
                       
                    }
                }
                
            }
        }  catch (Exception exp) {
            exp.printStackTrace();
            logger.log(Level.SEVERE, "Exception in  the container DO..", (Throwable)exp);
        }
    }
}
