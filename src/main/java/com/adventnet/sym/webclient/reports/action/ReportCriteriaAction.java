/*
 * Backs two Struts dispatch actions for report criteria. One returns the selectable values of a
 * criteria column as a JSON array written directly to the response. The other fills request
 * attributes for a report and forwards to the criteria page. Both read their inputs from request
 * parameters and call report-criteria singletons, sharing only the logger.
 */
package com.adventnet.sym.webclient.reports.action;

import com.adventnet.sym.server.report.ReportsCriteriaUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterUtil;
import com.me.devicemanagement.framework.webclient.reportcriteria.ReportCriteriaUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReportCriteriaAction extends DispatchAction{	
	private static Logger out = Logger.getLogger("ScheduleReportLogger");
	/**
	 * Parses columnId as a long and reportId as an int, then passes them to the criteria utility
	 * as column_id and view_id in a JSON object. A missing or non-numeric parameter throws
	 * NumberFormatException before anything is written, and the catch below only prints it.
	 */
	public ActionForward getColumnBrowseValues(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
		try{
			out.log(Level.INFO, "ReportCriteriaAction.getColumnBrowseValues: Calling ReportCriteriaUtil.getColumnValues to fetch column values for column id: {0}", request.getParameter("columnId"));
			Long columnId =  Long.parseLong(request.getParameter("columnId"));
			int viewId = Integer.parseInt(request.getParameter("reportId"));
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("column_id", columnId);
			jsonObject.put("view_id", viewId);
			JSONArray browseValues = ReportCriteriaUtil.getInstance().getColumnValues(jsonObject);
			// The response is prepared for JSON output before the writer is fetched; the array is
			// then printed as its JSON text.
			SYMClientUtil.writeJsonFormattedResponse(response);
			response.getWriter().println(browseValues);
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
		// Returning null tells Struts the response is already handled, so no forward is followed,
		// on success or failure alike.
		return null;		
	}

	public ActionForward fetchCriteriaColumns(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
		out.log(Level.INFO, "ReportCriteriaAction.getColumnBrowseValues: Calling ReportCriteriaUtil.getCriteriaList to fetch criteria list for report id: {0}", request.getParameter("reportId"));
		String reportId = request.getParameter("reportId");		
		int pageId=ReportsCriteriaUtil.getInstance().getPageIdForViewId(reportId);
		String returnMethod=request.getParameter("returnMethod");
		String viewName = ReportCriteriaUtil.getInstance().getReportName(reportId);
		// The page attributes are set only when reportId was supplied; pageId is stored as a
		// string, so an int of 12 becomes "12".
		if(reportId!=null)
		{
			request.setAttribute("viewName",viewName);
			request.setAttribute("reportId",reportId);
			request.setAttribute("returnMethod",returnMethod);
			request.setAttribute("pageId",pageId+"");
						
		}
		// Set to "true" on every call, with or without a reportId.
		request.setAttribute("isSchedule", "true");
		DCViewFilterUtil.getInstance().initialiseFilterComponents(request);
		return mapping.findForward("showReportCriteria");
	}
}
