/*
 * Narrows a patch-task table view's SelectQuery before the parent DCTableRetrieverAction runs,
 * using the request's taskId and the view's unique id. Three view ids each get their own status
 * and customer conditions. One of them also limits the joined BOFileDownloadStatus rows to a list
 * of branch office ids. That list comes from the remoteOfficeID parameter or, when DS direct
 * download is enabled, from a separate query for the offices that hold the task's target resources
 * and that the logged-in user can see.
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
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.adventnet.sym.webclient.common.SYMClientUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class APDTaskTRAction extends DCTableRetrieverAction {

    static String className = APDTaskTRAction.class.getName();
    static Logger out = Logger.getLogger(className);


    /**
     * Builds view-specific criteria before delegating to the parent; any exception is logged and
     * rethrown, so the parent does not run with partially set criteria.
     */
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        out.log(Level.FINE, "Entered into APDTaskTRAction.setCriteria()");
        HttpServletRequest request = viewCtx.getRequest();
        // loginID is read before the try and is used only by the direct-download office lookup.
        Long loginID = SYMClientUtil.getLoginId(request);
        try{
            String taskID = request.getParameter("taskId");
            String viewName = viewCtx.getUniqueId();
            Criteria criteria = null;
            out.log(Level.INFO, "Task Id : " + taskID);
            // Without a taskId, criteria stays null and the view branches below throw
            // NullPointerException on criteria.and, which the catch logs and rethrows.
            if(taskID != null){
                // A non-numeric taskId makes parseLong throw NumberFormatException, which the
                // catch turns into a RuntimeException.
                long taskId = Long.parseLong(taskID);
                    Criteria crit = new Criteria(Column
                            .getColumn("TaskToCollection", "TASK_ID"), taskId,QueryConstants.EQUAL);
                    // criteria is still null at this point, so crit becomes the whole task filter.
                    if (criteria != null) {
                        criteria = criteria.and(crit);
                    }else{
                        criteria = crit;
                    }
            }
            
            // For this view the task filter is ANDed with PackageDownloadStatus.STATUS_ID = 223,
            // and distinct rows are requested; for any view id other than the three checked here,
            // the task filter is built but never set on selectQuery.
            if(viewName.equals("apdDepDloadDetailsTable")){
                Criteria statusCrit = new Criteria(Column
                        .getColumn("PackageDownloadStatus", "STATUS_ID"), 223,QueryConstants.EQUAL);
                criteria = criteria.and(statusCrit);
                selectQuery.setCriteria(criteria);
                selectQuery.setDistinct(true);
            }

            // Adds three ANDed conditions to the task filter: FileStoreLocation status 223,
            // CustomerPatchStatus status 211, and the current customer id from CustomerInfoUtil.
            if(viewName.equals("apdTaskDepFileView")){
                Criteria statusCrit = new Criteria(Column
                        .getColumn("FileStoreLocation", "STATUS_ID"), 223,QueryConstants.EQUAL);
                criteria = criteria.and(statusCrit);

                criteria = criteria.and(new Criteria(Column
                        .getColumn("CustomerPatchStatus", "STATUS_ID"), 211,QueryConstants.EQUAL));

                Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                criteria = criteria.and(new Criteria(Column
                    .getColumn("CustomerPatchStatus", "CUSTOMER_ID"), customerId,QueryConstants.EQUAL));
                selectQuery.setCriteria(criteria);
                selectQuery.setDistinct(true);
            }

            // Uses the same customer and status conditions as the previous view, but reads the
            // file status from BOFileDownloadStatus, and also limits that join to a set of branch
            // offices.
            if(viewName.equals("apdTaskDSDepFileView")){
                Criteria statusCrit = new Criteria(Column
                        .getColumn("BOFileDownloadStatus", "STATUS_ID"), 223,QueryConstants.EQUAL);

                criteria = criteria.and(statusCrit);

                criteria = criteria.and(new Criteria(Column
                        .getColumn("CustomerPatchStatus", "STATUS_ID"), 211,QueryConstants.EQUAL));

                Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                criteria = criteria.and(new Criteria(Column
                    .getColumn("CustomerPatchStatus", "CUSTOMER_ID"), customerId,QueryConstants.EQUAL));

                selectQuery.setCriteria(criteria);
                selectQuery.setDistinct(true);

                // A remoteOfficeID other than -1 yields a one-element list. A value of -1, or no
                // value, falls through to the lookup, and if DS direct download is disabled the
                // list stays empty.
                String remoteOfficeID = request.getParameter("remoteOfficeID");
                List branchIDList = new ArrayList();
                if( (remoteOfficeID != null) && (!remoteOfficeID.equals("-1"))) {
                    branchIDList.add(Long.parseLong(remoteOfficeID));
                }else if(PatchUtil.getInstance().isDSDirectDownloadEnabled()){
                    Boolean isAllManagedUser = DCCoreUserHandler.isUserManagingAllComputers(loginID);
                    // Inner joins TaskToCollection -> CollnToResources -> BranchMemberResourceRel
                    // -> BranchOfficeDetails, so only offices containing at least one of the
                    // task's target resources are returned.
                    SelectQuery sq = new SelectQueryImpl(Table.getTable("TaskToCollection"));
                    sq.addJoin(new Join("TaskToCollection", "CollnToResources", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
                    sq.addJoin(new Join("CollnToResources", "BranchMemberResourceRel", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
                    sq.addJoin(new Join("BranchMemberResourceRel", "BranchOfficeDetails", new String[] { "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, Join.INNER_JOIN));
                    sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
                    sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"));
                    // taskID is parsed again here; it cannot be null on this path, because
                    // criteria.and above would already have thrown.
                    Criteria crit = new Criteria(Column.getColumn("TaskToCollection", "TASK_ID"),  Long.parseLong(taskID) ,QueryConstants.EQUAL);

                    // Users who manage all computers see every such office. Other users are
                    // limited either to their mapped resources (custom-group users) or to offices
                    // mapped to their login through UserRemoteOfficeMapping.
                    if(!isAllManagedUser) {
                        if (DCCoreUserHandler.isUserMappedWithCustomGroup(loginID)) {
                            ArrayList resourceList = DCCoreUserHandler.getMappingResources(loginID);
                            Criteria resourceCrit = new Criteria(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"), resourceList.toArray(), QueryConstants.IN);
                            crit = crit.and(resourceCrit);
                        }else{
                            sq.addJoin(new Join("BranchOfficeDetails", "UserRemoteOfficeMapping", new String[] { "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, Join.INNER_JOIN));
                            crit = crit.and(new Criteria(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"),loginID ,QueryConstants.EQUAL));
                        }
                    }
                    sq.setCriteria(crit);
                    DataObject dobj = SyMUtil.getPersistence().get(sq);
                    // Each BranchOfficeDetails row adds its id, and an empty result leaves
                    // branchIDList empty.
                    if(!dobj.isEmpty()) {
                        Iterator iterator = dobj.getRows("BranchOfficeDetails");
                        while(iterator.hasNext()) {
                            Row row = (Row) iterator.next();
                            branchIDList.add(row.get("BRANCH_OFFICE_ID"));
                        }
                    }
                }

                // Rewrites the ON clause of any join whose referenced alias is
                // BOFileDownloadStatus (case-insensitive). Files are matched on FILE_ID, and the
                // status rows are limited to the collected branch ids.
                Iterator it = selectQuery.getJoins().iterator();
                while (it.hasNext()) {
                    Join join = (Join)it.next();
                    String table = join.getReferencedTableAlias();
                    if ( table.equalsIgnoreCase("BOFileDownloadStatus")) {
                        Criteria joinCrit = new Criteria(Column
                                .getColumn("DeploymentFileDetails", "FILE_ID"), Column
                                .getColumn("BOFileDownloadStatus", "FILE_ID"), QueryConstants.EQUAL);
                        Criteria remoteOfficeCrit = new Criteria(Column
                                .getColumn("BOFileDownloadStatus", "BRANCH_OFFICE_ID"), branchIDList.toArray(), QueryConstants.IN );
                        joinCrit = joinCrit.and(remoteOfficeCrit);
                        join.setCriteria(joinCrit);
                    }
                }
            }

            // The SQL is generated only so it can be logged at WARNING.
            String sQuery=RelationalAPI.getInstance().getSelectSQL(selectQuery);
            out.log(Level.WARNING, "Query  testing  for"+viewName +" ----- " + sQuery);
        }
        catch(Exception ex){
        	out.log(Level.WARNING, "Exception Occured while setting criteria ",ex);
        	throw new RuntimeException(ex);
        }
        // The parent runs last, after this method's criteria and join conditions have been set on
        // selectQuery.
        super.setCriteria(selectQuery, viewCtx);
        out.log(Level.FINE, "Finished APDTaskTRAction.setCriteria()");
    }
    }
