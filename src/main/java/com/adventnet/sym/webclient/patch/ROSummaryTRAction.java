/*
 * Narrows the rows of two branch-office patch views before the parent class fetches them. For the
 * view whose unique id is ROPatchReport, it keeps only patches that are not superseded, optionally
 * filtered by the status and branchId request parameters. For any other view, it keeps branch
 * summaries that have at least one system, and limits them to the user's own branch offices when
 * the user is mapped to any. The built criteria replaces whatever the query held, and then the
 * parent setCriteria runs on the same query.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import com.adventnet.sym.server.status.StatusConstants;

public class ROSummaryTRAction extends DCTableRetrieverAction {

    private static Logger out = Logger.getLogger(ROSummaryTRAction.class.getName());

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        try {
            out.log(Level.FINE, "Entered into ROSummaryTRAction.setCriteria()");
            final HttpServletRequest request = viewCtx.getRequest();
            final String viewName = viewCtx.getUniqueId();

            // The view id is compared without regard to case; every other id takes the summary
            // path below.
            if (viewName.equalsIgnoreCase("ROPatchReport")) {
                // ISSUPERCEDED = 0 is the base criterion, and each later filter is ANDed onto it,
                // so superseded patches stay hidden whatever the other parameters are.
                Criteria criteria = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.EQUAL); //NO I18N
                final String status = request.getParameter("status");
                // An absent or empty status, or a value other than missing or installed, adds no
                // status filter, so patches of every status are listed.
                if (status != null && !status.equals("")) {
                    if (status.equalsIgnoreCase("missing")) {
                        criteria = criteria.and(new Criteria(Column.getColumn("BOAffPatchStatus", "STATUS_ID"), StatusConstants.PATCH_MISSING, QueryConstants.EQUAL)); //NO I18N
                    } else if (status.equalsIgnoreCase("installed")) {
                        criteria = criteria.and(new Criteria(Column.getColumn("BOAffPatchStatus", "STATUS_ID"), StatusConstants.PATCH_INSTALLED, QueryConstants.EQUAL)); //NO I18N
                    }
                }
                final String branchIdStr = request.getParameter("branchId");
                if (branchIdStr != null && !branchIdStr.equals("")) {
                    // A non-numeric branchId makes Long.valueOf throw; the catch below rethrows
                    // it, so the view fails instead of showing every branch.
                    final Long branchId = Long.valueOf(branchIdStr);
                    final Long userLoginID = SYMClientUtil.getLoginId(request);
                    // A user mapped to any branch office may only open branches whose user list
                    // contains them, while a user with no mapping passes this check for any
                    // branch.
                    if (DCCoreUserHandler.isUserMappedWithRO(userLoginID) && !DCCoreUserHandler.getUserListForRO(branchId).contains(userLoginID)) {
                        throw new Exception("Branch office not mapped to user"); //NO I18N
                    }
                    criteria = criteria.and(new Criteria(Column.getColumn("BOAffPatchStatus", "BRANCH_OFFICE_ID"), branchId, QueryConstants.EQUAL)); //NO I18N
                }
                // This replaces any criteria already on the query rather than adding to it.
                selectQuery.setCriteria(criteria);
                // The SQL is rendered only so that it can be logged.
                final String sQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
                out.log(Level.INFO, "Query in ROPatchReport view query {0}", sQuery); //NO I18N
            } else {
                final Long loginID = SYMClientUtil.getLoginId(request);
                // TOTAL_SYSTEMS > 0 drops branches with no systems from the summary.
                Criteria criteria = new Criteria(Column.getColumn("BOPatchReports", "TOTAL_SYSTEMS"), 0, QueryConstants.GREATER_THAN); //NO I18N
                final boolean isROTechnician = DCCoreUserHandler.isUserMappedWithRO(loginID);
                if (isROTechnician) {
                    // Reads this user's branch mappings, and each row supplies one
                    // BRANCH_OFFICE_ID.
                    SelectQuery roQuery = new SelectQueryImpl(Table.getTable("UserRemoteOfficeMapping")); //NO I18N
                    roQuery.addSelectColumn(Column.getColumn("UserRemoteOfficeMapping", "BRANCH_OFFICE_ID"));
                    roQuery.addSelectColumn(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"));
                    roQuery.setCriteria(new Criteria(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL)); //NO I18N
                    DataObject roDO = SyMUtil.getPersistence().get(roQuery);
                    // When no mapping rows come back, only the TOTAL_SYSTEMS filter applies.
                    if (!roDO.isEmpty()) {
                        ArrayList roList = new ArrayList();
                        Iterator iter = roDO.getRows("UserRemoteOfficeMapping"); //NO I18N
                        while (iter.hasNext()) {
                            Row roRow = (Row) iter.next();
                            roList.add(roRow.get("BRANCH_OFFICE_ID")); //NO I18N
                        }
                        // Collected ids 3 and 7, for example, give BRANCH_OFFICE_ID IN (3, 7).
                        criteria = criteria.and(new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), roList.toArray(), QueryConstants.IN));
                    }
                }
                selectQuery.setCriteria(criteria);
                final String sQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
                out.log(Level.INFO, "Query in ROSummaryReport view query {0}", sQuery); //NO I18N
            }
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Exception while settings Criteria in ROSummaryTRAaction", ex); //NO I18N
            // Rethrowing stops the method here, so super.setCriteria and the finish log are
            // skipped on any failure.
            throw new RuntimeException(ex);
        }
        // The parent runs last, on the query that already carries the criteria set above.
        super.setCriteria(selectQuery, viewCtx);
        out.log(Level.FINE, "Finished ROSummaryTRAction.setCriteria()");
    }

}
