/*
 * Narrows the file download table view to one task's files with a given download status, then
 * hands the query to the parent action. When a taskId is present, it filters on
 * TaskHistory.TASK_ID. If DS direct download is enabled, the status check moves to
 * BOFileDownloadStatus, and rows are limited to branch offices holding resources in the task's
 * collections, narrowed further to what the logged-in user manages. The query is made distinct,
 * and a failure is rethrown as a RuntimeException.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.client.components.table.web.DCRestrictTaskRetriverAction;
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
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class APDFileTRAction extends DCRestrictTaskRetriverAction {

    private static Logger out = Logger.getLogger(APDFileTRAction.class.getName());


    @Override
    public void setCriteria(SelectQuery selectQuery,ViewContext viewCtx) {
        out.log(Level.INFO,"Entered into APDFileTRAction.setCriteria()");
        HttpServletRequest request = viewCtx.getRequest();
        viewCtx.getUniqueId();
        String taskId = request.getParameter("taskId");

        Criteria crit = null;
        try{
            // The SQL is logged before and after the changes, so the two log lines show what this
            // method added.
            String sQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            out.log(Level.WARNING,"Query  testing  ----- "+sQuery);
            // Without a taskId no criteria are set here, and the view is only made distinct.
            if(taskId != null && !taskId.equals("")){
                crit = new Criteria(Column.getColumn("TaskHistory", "TASK_ID"), taskId, QueryConstants.EQUAL);
                String downloadTableName = "FileStoreLocation";
                if(PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
                    downloadTableName = "BOFileDownloadStatus";
                    List branchIDList = new ArrayList();
                    Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
                    Boolean isAllManagedUser = DCCoreUserHandler.isUserManagingAllComputers(loginID);
                    // Joins TaskToCollection through CollnToResources and BranchMemberResourceRel
                    // to BranchOfficeDetails, listing the branch offices that contain resources of
                    // the task's collections.
                    SelectQuery sq = new SelectQueryImpl(Table.getTable("TaskToCollection"));
                    sq.addJoin(new Join("TaskToCollection", "CollnToResources", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
                    sq.addJoin(new Join("CollnToResources", "BranchMemberResourceRel", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
                    sq.addJoin(new Join("BranchMemberResourceRel", "BranchOfficeDetails", new String[] { "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, Join.INNER_JOIN));
                    sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
                    sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"));
                    // A non-numeric taskId throws here and fails the view.
                    Criteria roCrit = new Criteria(Column.getColumn("TaskToCollection", "TASK_ID"), Long.valueOf(Long.parseLong(taskId)), QueryConstants.EQUAL);
                    // Users who manage all computers see every such office. Users mapped to a
                    // custom group are limited to their mapped resources; all others are limited
                    // to the offices linked to their login in UserRemoteOfficeMapping.
                    if (!isAllManagedUser) {
                        if(DCCoreUserHandler.isUserMappedWithCustomGroup(loginID)){
                            ArrayList resourceList = DCCoreUserHandler.getMappingResources(loginID);
                            Criteria resourceCrit = new Criteria(Column.getColumn("BranchMemberResourceRel","RESOURCE_ID"), resourceList.toArray(), QueryConstants.IN);
                            roCrit = roCrit.and(resourceCrit);
                        }
                        else{
                            sq.addJoin(new Join("BranchOfficeDetails", "UserRemoteOfficeMapping", new String[] { "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, Join.INNER_JOIN));
                            roCrit = roCrit.and(new Criteria(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL));
                        }
                    }
                    sq.setCriteria(roCrit);
                    DataObject dobj = SyMUtil.getPersistence().get(sq);
                    // branchIDList stays empty when no office qualifies, and is used as is in the
                    // IN criterion below.
                    if (!dobj.isEmpty()) {
                        Iterator iterator = dobj.getRows("BranchOfficeDetails");
                        while (iterator.hasNext()) {
                            Row row = (Row) iterator.next();
                            branchIDList.add(row.get("BRANCH_OFFICE_ID"));
                        }
                    }
                    Criteria remoteOfficeCrit = new Criteria(Column.getColumn("BOFileDownloadStatus", "BRANCH_OFFICE_ID"), branchIDList.toArray(), QueryConstants.IN);
                    crit =crit.and(remoteOfficeCrit);
                }
                // The status filter goes on whichever table was chosen above, FileStoreLocation or
                // BOFileDownloadStatus, and is ANDed with the task and office criteria.
                selectQuery.setCriteria(crit.and(new Criteria(Column.getColumn(downloadTableName, "STATUS_ID"), Integer.valueOf(223), QueryConstants.EQUAL)));
            }
            selectQuery.setDistinct(true);

            sQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            out.log(Level.WARNING,"Query  testing  ----- "+sQuery);
        }catch(Exception ex){
            out.log(Level.WARNING,"Exception Occured while setting criteria ",ex);
            // Rethrowing ends the method here, so the parent's setCriteria below is not reached
            // and the error passes to the caller.
            throw new RuntimeException("Unable to set criteria for the file download view", ex);
        }
        // The parent's setCriteria runs only after the criteria above are in place on the query.
        super.setCriteria(selectQuery, viewCtx);
        out.log(Level.INFO,"Finished APDFileTRAction.setCriteria()");
    }
}
