/*
 * Narrows a patch-download report's query to the failed downloads of one download task, limited to
 * the branch offices the logged-in user may see. setCriteria reads the task history, remote
 * office, patch type and severity from the request. It gathers the allowed branch office IDs and a
 * list of language IDs. The office IDs are either the one requested, checked by
 * isBranchOfficeInUserScope, or the offices tied to the task's deployment collections. Both lists
 * go into the criteria of joins already on the view's query, then the main where-clause is built
 * and the parent class finishes.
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
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import com.adventnet.sym.server.status.StatusConstants;

public class ApdDSDownloadDetailsTRAction extends DCTableRetrieverAction
{
	private static Logger out = Logger.getLogger(ApdDSDownloadDetailsTRAction.class.getName());
	/**
	 * Any exception while building criteria, including a non-numeric historyId or remoteOfficeID,
	 * is logged and swallowed. The query's where-clause is then left as it came in, and the parent
	 * setCriteria still runs.
	 */
	@Override
	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
		try {
            HttpServletRequest request = viewCtx.getRequest();
            // The task history ID may come as a request parameter or, failing that, as a request
            // attribute.
            String taskHistoryIDStr = request.getParameter("historyId");
            if(taskHistoryIDStr == null) {
                taskHistoryIDStr = (String) request.getAttribute("historyId");
            }
            viewCtx.getUniqueId();
            String remoteOfficeID = request.getParameter("remoteOfficeID");
            String patchType = request.getParameter("patchType");
            String severity = request.getParameter("severity");
            List branchIDList = new ArrayList();
            Criteria c = null;
            c = selectQuery.getCriteria();
            // With no task ID or the value "-1", none of the filtering below runs and the query's
            // existing criteria are set back unchanged, still with distinct rows.
            if(taskHistoryIDStr != null && !taskHistoryIDStr.equals("-1")) {
                Criteria taskHistoryCriteria = new Criteria(Column.getColumn("PatchDownloadHistory", "TASK_HISTORY_ID"), Long.valueOf(Long.parseLong(taskHistoryIDStr)), QueryConstants.EQUAL);
                // A specific remote office is added only if the user may see it; otherwise
                // branchIDList stays empty for the join filters below.
                if (remoteOfficeID != null && !remoteOfficeID.equals("-1")) {
                    Long branchOfficeID = Long.valueOf(Long.parseLong(remoteOfficeID));
                    if (isBranchOfficeInUserScope(branchOfficeID)) {
                        branchIDList.add(branchOfficeID);
                    }
                } else if (PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
                    Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
                    Boolean isAllManagedUser = DCCoreUserHandler.isUserManagingAllComputers(loginID);
                    // Finds branch offices whose member resources belong to the deployment
                    // collections recorded for this task, through inner joins APDDeployCollHistory
                    // to CollnToResources to BranchMemberResourceRel to BranchOfficeDetails, so
                    // offices with no matched member resource are dropped.
                    SelectQuery sq = new SelectQueryImpl(Table.getTable("APDDeployCollHistory"));
                    Join apdDepColJoin = new Join("APDDeployCollHistory", "CollnToResources", new String[]{"DEPLOY_COLL_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);
                    sq.addJoin(apdDepColJoin);
                    Join collectionToResourceJoin = new Join("CollnToResources", "BranchMemberResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
                    sq.addJoin(collectionToResourceJoin);
                    Join branchMemberResJoin = new Join("BranchMemberResourceRel", "BranchOfficeDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN);
                    sq.addJoin(branchMemberResJoin);
                    sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
                    sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"));

                    Criteria crit = new Criteria(Column.getColumn("APDDeployCollHistory", "TASK_HISTORY_ID"), Long.valueOf(Long.parseLong(taskHistoryIDStr)), QueryConstants.EQUAL);

                    // Restrict the branch offices to those the logged-in user may see
                    if (!isAllManagedUser) {
                        // Custom-group users see only offices containing one of their mapped
                        // resources. Other limited users see only offices mapped to their login in
                        // UserRemoteOfficeMapping, which is added as an extra join.
                        if (DCCoreUserHandler.isUserMappedWithCustomGroup(loginID)) {
                            ArrayList resourceList = DCCoreUserHandler.getMappingResources(loginID);
                            Criteria userMapCriteria = new Criteria(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"), resourceList.toArray(), QueryConstants.IN);
                            crit = crit.and(userMapCriteria);
                        } else {
                            Join remoteOfficeMappingJoin = new Join("BranchOfficeDetails", "UserRemoteOfficeMapping", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN);
                            sq.addJoin(remoteOfficeMappingJoin);
                            crit = crit.and(new Criteria(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL));
                        }
                    }
                    sq.setCriteria(crit);
                    DataObject dobj = SyMUtil.getPersistence().get(sq);
                    if(!dobj.isEmpty()) {
                        // Office IDs are read from the BranchOfficeDetails rows of the fetched
                        // DataObject; if nothing matched, the list stays empty.
                        Iterator iterator = dobj.getRows("BranchOfficeDetails");
                        while (iterator.hasNext()) {
                            Row row = (Row) iterator.next();
                            branchIDList.add(row.get("BRANCH_OFFICE_ID"));
                        }
                    }
                }
                // Collects the LANGUAGEID values of every CollnToResources resource that has a
                // PatchMgmtOSInfo row.
                SelectQuery sq = new SelectQueryImpl(Table.getTable("CollnToResources"));
                Join collectiojoin = new Join("CollnToResources", "PatchMgmtOSInfo", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
                sq.addJoin(collectiojoin);
                sq.addSelectColumn(Column.getColumn("PatchMgmtOSInfo", "RESOURCE_ID"));
                sq.addSelectColumn(Column.getColumn("PatchMgmtOSInfo", "LANGUAGEID"));
                DataObject dobj = SyMUtil.getPersistence().get(sq);
                List branchLanguageList = new ArrayList(); 
                // Language 0 is always in the list, so BODownloadStatus rows with LANGUAGEID 0
                // match even when the lookup finds nothing.
                branchLanguageList.add(Integer.valueOf(0));
                if(!dobj.isEmpty()) {
                    branchLanguageList.addAll(EPMPatchUtil.getInstance().getColumnValuesAsList(dobj, "PatchMgmtOSInfo", "LANGUAGEID"));
                }
                // The view definition already joins the status tables. Each join is matched by its
                // referenced alias and given an ON condition tying it to the patch row and to the
                // allowed branch offices, rather than adding those filters to the WHERE clause.
                Iterator it = selectQuery.getJoins().iterator();
                while(it.hasNext()) {
                    Join join = (Join)it.next();
                    String table = join.getReferencedTableAlias();
                    if(table.equalsIgnoreCase("BOAffPatchStatus")) {	
                            // An affected-patch row joins only for the same patch and one of the
                            // collected branch offices.
                            Criteria affectedPatchCriteria = new Criteria(Column.getColumn("PatchDownloadHistory", "PATCH_ID"), Column.getColumn("BOAffPatchStatus", "PATCH_ID"), QueryConstants.EQUAL);
                            Criteria remoteOfficeCriteria = new Criteria(Column.getColumn("BOAffPatchStatus", "BRANCH_OFFICE_ID"), branchIDList.toArray(), QueryConstants.IN);                        
                            affectedPatchCriteria = affectedPatchCriteria.and(remoteOfficeCriteria);
                            join.setCriteria(affectedPatchCriteria);
                    }
                    if(table.equalsIgnoreCase("BODownloadStatus")) {
                            // A download-status row must also match a collected office and one of
                            // the language IDs; for example, languages [0, 1] admit rows with
                            // LANGUAGEID 0 or 1.
                            Criteria downloadPatchCriteria = new Criteria(Column.getColumn("PatchDownloadHistory", "PATCH_ID"), Column.getColumn("BODownloadStatus", "PATCHID"), QueryConstants.EQUAL);
                            Criteria remoteOfficeCriteria = new Criteria(Column.getColumn("BODownloadStatus", "BRANCH_OFFICE_ID"), branchIDList.toArray(), QueryConstants.IN);
                            Criteria languageCriteria = new Criteria(Column.getColumn("BODownloadStatus", "LANGUAGEID"), branchLanguageList.toArray(), QueryConstants.IN);
                            downloadPatchCriteria = downloadPatchCriteria.and(remoteOfficeCriteria).and(languageCriteria);                    
                            join.setCriteria(downloadPatchCriteria);
                    }
                    // A KB URL is linked only for a non-null error code equal to the download
                    // status's error code.
                    if(table.equalsIgnoreCase("ErrorCodeToKBUrl")) {
                            Criteria errorcodeCriteria = new Criteria(Column.getColumn("BODownloadStatus", "ERROR_CODE"), Column.getColumn("ErrorCodeToKBUrl", "ERROR_CODE"), QueryConstants.EQUAL);
                            Criteria patchCriteria = new Criteria(Column.getColumn("ErrorCodeToKBUrl", "ERROR_CODE"), null, QueryConstants.NOT_EQUAL);
                            join.setCriteria(errorcodeCriteria.and(patchCriteria));
                    }
            }

                // The main WHERE keeps only rows for the requested task whose download status is
                // the failed state and whose downloaded branch has HAS_MASTERAGENT true.
                Criteria downloadCriteria = new Criteria(Column.getColumn("BODownloadStatus", "STATUS_ID"), Integer.valueOf(StatusConstants.PATCH_DLOAD_FAIL), QueryConstants.EQUAL);
                Criteria branchCriteria = new Criteria(Column.getColumn("DownloadedBranch", "HAS_MASTERAGENT"), true, QueryConstants.EQUAL);
                // Criteria already defined on the view are kept and ANDed with these; when the
                // view has none, the new ones stand alone.
                if(c!=null) {
                    c = c.and(taskHistoryCriteria).and(downloadCriteria).and(branchCriteria);
                } else {
                    c = taskHistoryCriteria.and(downloadCriteria).and(branchCriteria);
                }
                // The patch type filter is skipped for null, empty or "-1"; otherwise the value is
                // compared as the string given.
                if (patchType != null && !patchType.equals("") && ! patchType.equals("-1")) {
                    Column col1 = Column.getColumn("PMPatchType", "TYPE");
                    Criteria patchTypeCriteria = new Criteria(col1, patchType, QueryConstants.EQUAL);
                     c = c.and(patchTypeCriteria);
                }
                // Severity is skipped only for null or "-1", so an empty string still adds a
                // filter on SEVERITYID.
                if (severity != null && !severity.equals("-1")) {
                    Column col = Column.getColumn("Patch", "SEVERITYID");
                    Criteria severityCriteria = new Criteria(col, severity, QueryConstants.EQUAL);
                    c = c.and(severityCriteria);
                }
        }
            // Runs whether or not a task ID was given; distinct collapses repeated result rows.
            selectQuery.setCriteria(c);
            selectQuery.setDistinct(true);
            // The SQL text is built only so it can be logged at INFO.
            String sqlString = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            out.log(Level.INFO, "Old APD DS Download Failed Patches: SQL Query " + sqlString);
		}
		catch(Exception ex) {
			out.log(Level.SEVERE, null, ex);
		}
		// The parent class always gets the query last, either after this method's criteria or
		// after a logged failure.
		super.setCriteria(selectQuery, viewCtx);		
    }

    /**
     * Decides whether the logged-in user may see one branch office. Users managing all computers
     * always may. Custom-group users may if the office has at least one of their mapped resources
     * as a member. Others may if UserRemoteOfficeMapping links their login to the office. Database
     * errors propagate to the handler in setCriteria.
     */
    private boolean isBranchOfficeInUserScope(Long branchOfficeID) throws Exception {
        Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        Boolean isAllManagedUser = DCCoreUserHandler.isUserManagingAllComputers(loginID);
        if (isAllManagedUser) {
            return true;
        }
        SelectQuery sq;
        Criteria crit;
        if (DCCoreUserHandler.isUserMappedWithCustomGroup(loginID)) {
            ArrayList resourceList = DCCoreUserHandler.getMappingResources(loginID);
            sq = new SelectQueryImpl(Table.getTable("BranchMemberResourceRel"));
            sq.addSelectColumn(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"));
            sq.addSelectColumn(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"));
            crit = new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), branchOfficeID, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"), resourceList.toArray(), QueryConstants.IN));
        } else {
            sq = new SelectQueryImpl(Table.getTable("UserRemoteOfficeMapping"));
            sq.addSelectColumn(Column.getColumn("UserRemoteOfficeMapping", "BRANCH_OFFICE_ID"));
            sq.addSelectColumn(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"));
            crit = new Criteria(Column.getColumn("UserRemoteOfficeMapping", "BRANCH_OFFICE_ID"), branchOfficeID, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL));
        }
        sq.setCriteria(crit);
        DataObject dobj = SyMUtil.getPersistence().get(sq);
        // Returns true when at least one matching row exists; the selected columns are never read.
        return !dobj.isEmpty();
    }
}
