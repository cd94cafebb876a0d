/*
 * Adds view-specific criteria to a search SelectQuery by choosing a retriever action from the view
 * name, matched case-insensitively. The hardware summary view is the only branch that replaces the
 * query with the one the action returns. The user, group, container and patch views, and the
 * default for any other name, pass the query to an action's setCriteria and return that same
 * object. Exceptions are logged and the query held at that moment is returned.
 */
package com.me.dc.webclient.search;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.report.ReportSelectQueryUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.adventnet.sym.webclient.inventory.InvHWReportsTRAction;
import com.adventnet.sym.webclient.patch.ApplicablePatchesTRAction;
import com.adventnet.sym.webclient.reports.action.ReportTableRetrieverAction;
import com.me.devicemanagement.framework.webclient.search.SearchCriteriaAPI;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class DCSearchCriteriaImpl implements SearchCriteriaAPI
{
	public static final String INV_HARDWARE_SUMMARY_SEARCH_VIEW = "InvHWSummarySearch";
	public static final String INV_SOFTWARE_SUMMARY_SEARCH_VIEW = "InvSWSummarySearch";
	public static final String ALL_GROUPS_SUMMARY_SEARCH_VIEW = "AllGroupsViewSearch";
	public static final String ALL_USER_SUMMARY_SEARCH_VIEW = "AllUsersViewSearch";
        public static final String ALL_OU_SUMMARY_SEARCH_VIEW = "AllContainerViewSearch";
	private static final String PATCH_SEARCH_VIEW = "ApplicablePatchViewSearch";
	
	@Override
	public SelectQuery setCorrespondingCriteria(ViewContext viewCtx, SelectQuery selectQuery, String view_name) 
	{
		try {
		    HttpServletRequest request = viewCtx.getRequest();
		    // A null view_name throws here, and the catch returns the query unchanged.
		    if(view_name.equalsIgnoreCase(INV_HARDWARE_SUMMARY_SEARCH_VIEW)) 
		    {			
			    InvHWReportsTRAction hwsummary = new InvHWReportsTRAction();
			    // Only this branch reassigns selectQuery, so the caller may get a different object
			    // than it passed in.
			    selectQuery = hwsummary.setColumnsForHWSummary(request, selectQuery);
		    }
			else if(view_name.equalsIgnoreCase(ALL_USER_SUMMARY_SEARCH_VIEW)){
				ReportTableRetrieverAction report = new ReportTableRetrieverAction();
				report.setCriteria(selectQuery, viewCtx);
			}
			else if(view_name.equalsIgnoreCase(ALL_GROUPS_SUMMARY_SEARCH_VIEW)){
				ReportTableRetrieverAction report = new ReportTableRetrieverAction();
				// The group query is reshaped before setCriteria runs, so the criteria apply to
				// the group form of the query; containers follow the same order below.
				ReportSelectQueryUtil.getInstance().setQueryforGroupQuery(selectQuery);
				report.setCriteria(selectQuery, viewCtx);
			}
                        else if(view_name.equalsIgnoreCase(ALL_OU_SUMMARY_SEARCH_VIEW)){
				ReportTableRetrieverAction report = new ReportTableRetrieverAction();
				ReportSelectQueryUtil.getInstance().setQueryforOUQuery(selectQuery);
				report.setCriteria(selectQuery, viewCtx);
			}
			else if(view_name.equalsIgnoreCase(PATCH_SEARCH_VIEW)){
				ApplicablePatchesTRAction patch = new ApplicablePatchesTRAction();
				patch.setCriteria(selectQuery, viewCtx);
			}
		    else
			{
			    // Every view name not matched above, including the hardware software summary name,
			    // gets the common criteria.
			    DCTableRetrieverAction commonDCTrAction = new DCTableRetrieverAction();
			    commonDCTrAction.setCriteria(selectQuery,viewCtx);
			}
		} catch (Exception ex) {
			Logger.getLogger(DCSearchCriteriaImpl.class.getName()).log(Level.SEVERE, null, ex);
		}
		// After an exception this may be a partly modified query, since actions may have changed
		// it before failing.
		return selectQuery;
	}
}
