/*
 * Filters a resource view to machines flagged as needing a reboot, optionally narrowed by the
 * domain, branchId and customGroup request parameters. It also adds a descending RESOURCE_ID sort
 * when the query is not already sorted on that column. The criteria replaces any on the query, and
 * then the parent setCriteria runs.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class RebootPendingTRAction extends DCTableRetrieverAction {

	private static String className = RebootPendingTRAction.class.getName();
	private static Logger out = Logger.getLogger(className);

	@Override
	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
		out.log(Level.FINE, "Entered into AffectedSystemsTRAction.setCriteria()");
		HttpServletRequest request = viewCtx.getRequest();
		String domain = request.getParameter("domain");
		String branchId = request.getParameter("branchId");
		List resIds = null;
		long patchInstalledAfterTime=-1L;
		try {
			// REBOOT_REQ_STATUS = true is the base criterion, and each optional filter is ANDed
			// onto it.
			Criteria crit = new Criteria(Column.getColumn("ResourceToRebootDetails", "REBOOT_REQ_STATUS"), (Boolean) true, QueryConstants.EQUAL);
			// An absent domain, or the value all, means no domain filter.
			if (domain != null && !"all".equals(domain)) {
				Criteria domainCrit = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domain,QueryConstants.EQUAL, false);
				crit = crit.and(domainCrit);
			}

			// An absent branchId, or -1, means every branch; a non-numeric value throws, which
			// skips setCriteria below, so the query keeps its earlier criteria.
			if(branchId != null && !branchId.equals("-1")) {
				Criteria branchCrit = new Criteria(Column.getColumn("BranchMemberResourceRel","BRANCH_OFFICE_ID"),Long.valueOf(branchId),QueryConstants.EQUAL);
				crit = crit.and(branchCrit);
			}

			String customGpStr = request.getParameter("customGroup");
			if(customGpStr != null && !"all".equals(customGpStr)) {

				Long customGroupID = Long.valueOf(customGpStr);
				// The inner join on Resource.RESOURCE_ID = MEMBER_RESOURCE_ID keeps only resources
				// that belong to some custom group, and the criterion below picks the one group.
				selectQuery.addJoin(new Join("Resource", "CustomGroupMemberRel", new String[] {"RESOURCE_ID"}, new String[] {"MEMBER_RESOURCE_ID"}, Join.INNER_JOIN));
				Criteria customGpCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), customGroupID,QueryConstants.EQUAL);
				if(crit == null){
					crit = customGpCriteria;
				}
				else{
					crit = crit.and(customGpCriteria);
				}
			}

			selectQuery.setCriteria(crit);

			List sortCols = selectQuery.getSortColumns();
			SortColumn ascCol = new SortColumn("Resource","RESOURCE_ID",true); //NO I18N
                        SortColumn descCol = new SortColumn("Resource","RESOURCE_ID",false);

                        // Both directions are checked, so a sort the user already chose on
                        // RESOURCE_ID is neither duplicated nor reversed.
                        if(!sortCols.contains(ascCol) && !sortCols.contains(descCol)){
                            selectQuery.addSortColumn(descCol);
                            }
                        String sQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
			out.log(Level.WARNING,"Query  testing  ----- "+sQuery);
		}
		catch (Exception ee) {
			// Errors are printed, not rethrown, so the parent still runs with whatever the query
			// held at the failure.
			ee.printStackTrace();
		}

		super.setCriteria(selectQuery, viewCtx);
		out.log(Level.FINE, "Finished AffectedSystemsTRAction.setCriteria()");
	}


	}
