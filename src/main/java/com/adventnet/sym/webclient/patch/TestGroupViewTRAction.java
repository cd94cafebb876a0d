/*
 * Restricts the table retriever's query for a collection's patch files to rows whose download
 * status equals StatusConstants.PATCH_DLOAD_FAIL, then hands the query to the parent's
 * setCriteria. When no collId is given, the query is passed to the parent unchanged. When direct
 * download is enabled, the status is read from BOFileDownloadStatus and rows are limited to the
 * branch offices found for the collection. Otherwise, the status is read from FileStoreLocation.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import com.adventnet.sym.server.status.StatusConstants;

public class TestGroupViewTRAction extends DCTableRetrieverAction {

	static String className = DownloadedDependencyFileTRAction.class.getName();
	static Logger out = Logger.getLogger(className);
	
	@Override
	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
		out.log(Level.FINE,"Entered into TestGroupViewTRAction.setCriteria()");
		HttpServletRequest request = viewCtx.getRequest();
		String collectionId = request.getParameter("collId");
		try {
			if(collectionId != null && !collectionId.equals("")){
				
			
				// The collection id is compared here as the raw request string; it is parsed as a
				// long only for the branch office lookup.
				Criteria collCrit = new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"),collectionId,QueryConstants.EQUAL);
				String tableName = "FileStoreLocation";
				if(PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
					tableName = "BOFileDownloadStatus";
					List branchIDList = new ArrayList();
					Long loginID  = SYMClientUtil.getLoginId(request);
					// Users managing all computers get every office holding the collection's
					// resources. Others get only offices mapped to their login, the same lookup as
					// the DS_JOIN variable in TestGroupViewController.
					Boolean isAllManagedUser = DCCoreUserHandler.isUserManagingAllComputers(loginID);

					SelectQuery sq = new SelectQueryImpl(Table.getTable("CollnToResources"));
					sq.addJoin(new Join("CollnToResources","BranchMemberResourceRel", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
					sq.addJoin(new Join("BranchMemberResourceRel","BranchOfficeDetails", new String[] {"BRANCH_OFFICE_ID"}, new String[] {"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
					sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
					sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"));
					Criteria crit = new Criteria(Column.getColumn("CollnToResources","COLLECTION_ID"),Long.parseLong(collectionId),QueryConstants.EQUAL);
					if(!isAllManagedUser) {
						sq.addJoin(new Join("BranchOfficeDetails","UserRemoteOfficeMapping", new String[] {"BRANCH_OFFICE_ID"}, new String[] {"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
						crit = crit.and(new Criteria(Column.getColumn("UserRemoteOfficeMapping","LOGIN_ID"),loginID,QueryConstants.EQUAL));
					}
					sq.setCriteria(crit);
					DataObject dobj = SyMUtil.getPersistence().get(sq);
					if(!dobj.isEmpty()){
						Iterator iterator = dobj.getRows("BranchOfficeDetails");
						while (iterator.hasNext()) {
							Row row = (Row) iterator.next();
							// Only the office ids are collected, in the order the rows are
							// returned.
							branchIDList.add(row.get("BRANCH_OFFICE_ID"));
						}
					}
					Criteria remoteOfficeCrit = new Criteria(Column.getColumn("BOFileDownloadStatus", "BRANCH_OFFICE_ID"),branchIDList.toArray(),QueryConstants.IN) ;
					collCrit = collCrit.and(remoteOfficeCrit); 
				} 
				// The status column is taken from whichever table was chosen above, so both
				// layouts share one failure filter.
				Criteria statusCrit = new Criteria(Column.getColumn(tableName, "STATUS_ID"),StatusConstants.PATCH_DLOAD_FAIL,QueryConstants.EQUAL);
				
				selectQuery.setCriteria(collCrit.and(statusCrit));
				// Duplicate result rows are dropped.
				selectQuery.setDistinct(true);
				// The SQL is rendered only to be logged.
				String sQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
				out.log(Level.WARNING, "Query TestGroupViewTRAction  ----- "+sQuery);
			}
		}
		catch(Exception ex)
		{
			   // After a failure, the query keeps whatever criteria were set before the failure.
			   out.log(Level.WARNING,"Exception Occured while setting criteria ",ex);
		}
		// The parent runs in every case, including when there is no collId and after a failure.
		super.setCriteria(selectQuery,viewCtx);
		out.log(Level.INFO,"Finished TestGroupViewTRAction.setCriteria()");
	}
}
