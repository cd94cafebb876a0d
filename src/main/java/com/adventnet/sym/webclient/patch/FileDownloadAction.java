/*
 * Serves patch dependency-file requests through a Struts dispatch action. Each handler reads a
 * comma-separated list of file IDs from the request parameter depFileList. It then does one of
 * three things: re-queues the patches that use those files for download, deletes the stored
 * binaries together with their FileStoreLocation rows, or strips the related patches from a
 * download task. The handlers print any exception and return null, so whatever reply they give is
 * written straight to the response rather than forwarded. getFileDownloadDetailsForColln takes a
 * collection ID instead of a request and returns per-status dependency-file counts as JSON. It
 * reads BOFileDownloadStatus when direct branch-office download is enabled and FileStoreLocation
 * otherwise.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchStoreCleanupUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.SyMUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONException;
import org.json.JSONObject;
import com.adventnet.sym.server.status.StatusConstants;

/**
 * DispatchAction picks the handler by the method name sent in the request parameter that the
 * action mapping names, so each handler keeps the (mapping, form, request, response) signature.
 */
public class FileDownloadAction extends DispatchAction {

    private Logger logger = Logger.getLogger(FileDownloadAction.class.getName());

    public FileDownloadAction(){
    }

    /**
     * Maps the selected dependency files to the patches that need them and schedules those patches
     * for immediate download. A blank depFileList skips all work and writes nothing. Otherwise
     * "success" is written even when no patch matched.
     */
    public ActionForward fileReDownload(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        try {
            String selectedFiles = request.getParameter("depFileList");

            if(!(selectedFiles.trim().equals(""))) {
                String[] selectedFileList = selectedFiles.split(",");
                // The converted array is the value list of the IN criterion on
                // PatchToDepFiles.FILE_ID below.
                Long[] fileList = EPMPatchUtil.getInstance().getLongArrayForStringArray(selectedFileList);
                // The initial capacity is only a sizing hint. A patch linked to several selected
                // files is added once per matching row, so the list can hold the same patch ID
                // more than once.
                ArrayList patchList = new ArrayList(selectedFileList.length);
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchToDepFiles"));
                Criteria fileCrit = new Criteria(Column.getColumn("PatchToDepFiles", "FILE_ID"),fileList , QueryConstants.IN);
                selectQuery.setCriteria(fileCrit);
                // The inner join keeps only files whose patch has a PatchStoreLocation row; other
                // files contribute no patch.
                Join join = new Join("PatchToDepFiles", "PatchStoreLocation", new String[]{"PATCHID"},new String[]{"PATCHID"},Join.INNER_JOIN);
                selectQuery.addJoin(join);
                // Only PatchToDepFiles columns are selected, which is the table getRows reads
                // below.
                Column patchCol = Column.getColumn("PatchToDepFiles", "*");
                selectQuery.addSelectColumn(patchCol);
                DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
                if(dataObject != null && !dataObject.isEmpty()) {
                    Iterator it = dataObject.getRows("PatchToDepFiles");
                    while(it.hasNext()) {
                        Row patchRow = (Row)it.next();
                        Long patchId = (Long)patchRow.get("PATCHID");
                        patchList.add(patchId);
                    }
                }
                if(patchList != null && patchList.size() >0) {
                    String opType = Integer.toString(3);
                    // A new PatchDownloadAction is created only to reuse its scheduling. The
                    // request is passed through to it.
                    PatchDownloadAction patchDownloadAction = new PatchDownloadAction();
                    patchDownloadAction.scheduleNow(patchList, opType, "false", null, request);
                }
                // This is reached only if nothing above threw, so an exception leaves the response
                // body empty.
                response.getWriter().write("success");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Deletes the stored binary of each listed dependency file, then its FileStoreLocation row.
     * Files that fileHasOtherPatchStoreEntries reports as still referenced are skipped. No
     * response body is written on any path.
     */
    public ActionForward fileDeleteFromStore(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        try {
            String filesTodelete = request.getParameter("depFileList");

            if(!(filesTodelete.trim().equals(""))) {
                String[] selectedFileList = filesTodelete.split(",");
                Long fileId = null;
                String filePath = "";
                for (int i = 0; i < selectedFileList.length; i++) {
                    // A blank or non-numeric entry, as in "5,,7", makes parseLong throw. The loop
                    // ends there: file 5 is already processed and file 7 is left untouched.
                    fileId = Long.parseLong(selectedFileList[i]);

                    // A file shared with other patch-store entries is kept so those entries still
                    // point at an existing binary.
                    if (!(EPMPatchUtil.getInstance().fileHasOtherPatchStoreEntries(fileId))) {
                        filePath = EPMPatchUtil.getInstance().getFileStoreLocation(fileId);

                        // The database row is removed only after the binary deletion reports
                        // success, so a failed delete keeps the row that points at the file still
                        // on disk.
                        if(PatchStoreCleanupUtil.getInstance().deletePatchBinary(filePath))    {
                            logger.log(Level.INFO, "Dependency file successfully deleted");

                            // The criterion matches on FILE_ID alone, so every FileStoreLocation
                            // row for that file is deleted.
                            Criteria fileToDeleteFromStore = new Criteria(Column.getColumn("FileStoreLocation", "FILE_ID"), fileId, QueryConstants.EQUAL);
                            SyMUtil.getPersistence().delete(fileToDeleteFromStore);
                        } else {
                            logger.log(Level.INFO, "Dependency file deletion unsuccessful");
                        }
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * For the download task identified by historyID, removes the patches that depend on each
     * listed file. They are taken out of the task's deployment collection first, then out of its
     * download history.
     */
    public ActionForward removePatchesWithFileDepForTask(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
            String filesToRemove = request.getParameter("depFileList");
            // historyID is parsed before the blank check, so a missing or non-numeric value throws
            // here even when the file list is empty. The exception is only printed.
            Long historyID = Long.valueOf(request.getParameter("historyID"));
            if(!(filesToRemove.trim().equals(""))) {
                String[] selectedFileList = filesToRemove.split(",");
                Long fileId = null;
                for (int i = 0; i < selectedFileList.length; i++) {
                    fileId = Long.parseLong(selectedFileList[i]);
                    // The collection ID depends only on historyID, so every iteration gets the
                    // same value.
                    Long collectionID = patchConfigUtil.getDeployCollIdFromHistoryId(historyID);
                    ArrayList patchList = patchConfigUtil.getPatchesForFilesInTask(historyID, fileId);
                    // Both removals use the same per-file patch list. The collection is updated
                    // before the history.
                    patchConfigUtil.removeDownloadFailedPatchesFromColln(collectionID, patchList);
                    patchConfigUtil.removeFromPatchDownloadHistory(historyID, patchList);
                    logger.log(Level.INFO, "Patches removed from Task Successfully when its dependency files were removed");
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns FILE_DLOAD_SUCCESS and FILE_DLOAD_FAIL keys holding the number of distinct
     * dependency files in each download status, over the non-superseded patches of collection
     * collId for its customer. A key is absent when no file has that status, and a query, JSON or
     * SQL error yields an empty or partly filled object.
     */
    public JSONObject getFileDownloadDetailsForColln(Long collId, Boolean unApprovedCriteria)  {
    	JSONObject jobj = new JSONObject();
    	Connection conn = null;
    	DataSet ds = null;
    	try {
    		// The customer resolved from the collection scopes both status joins below.
    		Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForCollnID(collId);
    		SelectQuery query = new SelectQueryImpl(Table.getTable("CollectionToPatch"));
    		
    		Criteria capsJoinCrit1 = new Criteria(Column.getColumn("CollectionToPatch", "PATCHID"), Column.getColumn("CustAffPatchStatus", "PATCH_ID"), QueryConstants.EQUAL);
    		Criteria capsJoinCrit2 = new Criteria(Column.getColumn("CustAffPatchStatus", "CUSTOMER_ID"),customerId, QueryConstants.EQUAL);
    		// The inner join keeps only patches that have an affected-patch status row for this
    		// customer.
    		Join join = new Join("CollectionToPatch", "CustAffPatchStatus", capsJoinCrit1.and(capsJoinCrit2), Join.INNER_JOIN);
    		query.addJoin(join);
    		
    		Criteria cpsJoinCrit1 = new Criteria(Column.getColumn("CollectionToPatch", "PATCHID"), Column.getColumn("CustomerPatchStatus", "PATCH_ID"), QueryConstants.EQUAL);
    		Criteria cpsJoinCrit2 = new Criteria(Column.getColumn("CustAffPatchStatus", "CUSTOMER_ID"), Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"), QueryConstants.EQUAL);
    		// A left join, so patches without a CustomerPatchStatus row for the customer still
    		// appear, with null CustomerPatchStatus columns.
    		Join join2 = new Join("CollectionToPatch", "CustomerPatchStatus", cpsJoinCrit1.and(cpsJoinCrit2), Join.LEFT_JOIN);
    		query.addJoin(join2);
    		
    		
    		query.addJoin(new Join("CollectionToPatch", "Patch", new String[] { "PATCHID" }, new String[] { "PATCHID" }, Join.INNER_JOIN));
    		query.addJoin(new Join("Patch", "PatchToDepFiles", new String[] { "PATCHID" }, new String[] { "PATCHID" }, Join.INNER_JOIN));
    		String tableName = "FileStoreLocation";
    		// With direct download enabled, statuses are per branch office. The collection's
    		// resources are mapped to their branch offices, and BOFileDownloadStatus is joined on
    		// both file and office. A file available at one office and failed at another is
    		// therefore counted under both statuses.
    		if(PatchUtil.getInstance().isDSDirectDownloadEnabled()){
    			tableName = "BOFileDownloadStatus";
    			query.addJoin(new Join("CollectionToPatch", "CollnToResources", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
        		query.addJoin(new Join("CollnToResources", "BranchMemberResourceRel", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
        		Criteria joinCrit = new Criteria(Column.getColumn("PatchToDepFiles","FILE_ID"),Column.getColumn("BOFileDownloadStatus", "FILE_ID"), QueryConstants.EQUAL);
				joinCrit = joinCrit.and(new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), Column.getColumn("BOFileDownloadStatus", "BRANCH_OFFICE_ID"), QueryConstants.EQUAL));
    			query.addJoin(new Join("BranchMemberResourceRel", "BOFileDownloadStatus",joinCrit, Join.INNER_JOIN));
    		} else {
    			// Without direct download there is one FileStoreLocation row set per file, joined
    			// on FILE_ID.
    			Criteria pslJoinCrit1 = new Criteria(Column.getColumn("PatchToDepFiles","FILE_ID"), Column.getColumn(tableName,"FILE_ID"), QueryConstants.EQUAL);
    			Join join1 = new Join("PatchToDepFiles", tableName, pslJoinCrit1, Join.INNER_JOIN);
    			query.addJoin(join1);
    		}
            
			Criteria cpsStatuCrit = new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), null, QueryConstants.EQUAL);
    		Criteria collIdCrit = new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collId, QueryConstants.EQUAL);
    		// Only patches whose ISSUPERCEDED equals 0 are counted.
    		Criteria supersedeCrit = new Criteria(Column.getColumn("Patch","ISSUPERCEDED"), 0, QueryConstants.EQUAL);
    		
    		// The unapproved variant adds the CustomerPatchStatus STATUS_ID criterion on top of
    		// the collection and supersede filters.
    		if(unApprovedCriteria) {
    			query.setCriteria(cpsStatuCrit.and(collIdCrit).and(supersedeCrit));
    		} else {
    			query.setCriteria(collIdCrit.and(supersedeCrit));
    		}


    		// The result has STATUS_ID as column 1 and COUNT(DISTINCT FILE_ID) as column 2,
    		// grouped by status. The loop reads them by those positions, so the order of the
    		// addSelectColumn calls matters.
    		try {
    			Column selCol = new Column(tableName,"FILE_ID");
    			query.addSelectColumn(new Column(tableName, "STATUS_ID"));
    			query.addGroupByColumn(new Column(tableName, "STATUS_ID"));
    			selCol = selCol.distinct();
    			selCol = selCol.count();
    			query.addSelectColumn(selCol);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}

    		// The SQL text is built only for the log line. Execution uses the query object.
    		String queryStr = RelationalAPI.getInstance().getSelectSQL(query);
    		logger.log(Level.INFO,"QUERY*****************"+queryStr);
    		conn = RelationalAPI.getInstance().getConnection();
    		ds = RelationalAPI.getInstance().executeQuery(query,conn);   
    		
    		while(ds.next()){
    			Integer status = (Integer)ds.getValue(1);
    			Integer count = (Integer)ds.getValue(2);
    			// Statuses other than the two constants are ignored. For example, rows (available,
    			// 4) and (failed, 1) give {FILE_DLOAD_SUCCESS: 4, FILE_DLOAD_FAIL: 1}.
    			if (status != null && status == StatusConstants.PATCH_DLOAD_AVAILABLE) {
    				jobj.put("FILE_DLOAD_SUCCESS",count);
    			} else if (status != null && status == StatusConstants.PATCH_DLOAD_FAIL) {
    				jobj.put("FILE_DLOAD_FAIL",count);
    			}
    		}
    	} catch (QueryConstructionException e1) {
    		e1.printStackTrace();
    	} catch (JSONException e2) {
    		e2.printStackTrace();
    	} catch (SQLException e) {
    		e.printStackTrace();
    	} finally {
    		// The data set is closed before its connection. Both are null-checked because the
    		// query may fail before either is assigned.
    		try {
    			if(ds != null){
    				ds.close();
    			}
    			if(conn!=null){
    				conn.close();
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}

    	}
    	return jobj;
    }

}
