/*
 * Prepares request and session attributes for the patch report pages and returns a named Struts
 * forward for each request. Four handlers check the crawler parameter "sql_sync_inprogress" first.
 * When it reads "true", they fill update-DB parameters and forward to an update page instead of
 * the report. patchReport switches between an applicable and a supported report on the msPatches
 * parameter, while patchReports takes its settings from getReportProps, keyed by the reportType
 * parameter. The two ro handlers gate on roles and custom-group mapping, and showPatchReport sets
 * up the landing page. Failures in patchReport and patchReports are rethrown as SyMException 1001,
 * while the other handlers log them and still forward.
 */
package com.adventnet.sym.webclient.reports;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.dc.server.license.DCLicenseImpl;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * DispatchAction runs one of the public handler methods per request, choosing it by a request
 * parameter named in the action mapping.
 */
public class PatchReportAction extends DispatchAction {
	private String className = PatchReportAction.class.getName();
    private Logger logger = Logger.getLogger(className);

	/**
	 * Example: msPatches=true and selectedTab=PatchMgmt give forward "mspatchReport_Patch" with
	 * selectedTreeElem "MSpatchReport". With neither parameter set, the forward is "patchReport"
	 * and selectedTreeElem stays "71".
	 */
	public ActionForward patchReport(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
	throws SyMException{

		PatchUtil patchutil= PatchUtil.getInstance();
		String forwardString = "patchReport";
		// Stays 0 for the applicable report and becomes 1 for the supported one. It is passed to
		// getPatchFilterData near the end.
		int reportType = 0;
		try {

			// Both ids start at 71 and become 72 for the supported report. On the PatchMgmt tab,
			// selectedTree is later replaced by a tree element name.
			String selectedTree = String.valueOf(71);
			String toolId = String.valueOf(71);
			String tableModelName="patchReportList"; 
			String msPatches = request.getParameter("msPatches");
			// Read before any branching but only placed on the request on the non-sync path.
			String dbupdate_inprogress = DBSyncHandler.getStaticCrawlerParam("dbupdate_inprogress");
			String viewName = "VulnerablePatchReport";
			// For filter query
			String patchTypeParam = "applicable";
			// Null-safe check, so any value other than exactly "true", including a missing one,
			// keeps the applicable-report defaults.
			if (msPatches != null && msPatches.equals("true")) {
				selectedTree = String.valueOf(72);
				toolId = String.valueOf(72);
				tableModelName="patchMSReportList";
				forwardString = "mspatchReport";
				viewName = "SupportedPatchReport";
				patchTypeParam = "Supported";
				reportType = 1;
			}
			request.setAttribute("viewName", viewName);
			request.setAttribute("patchTypeParam", patchTypeParam);

			PatchUtil patchUtil = PatchUtil.getInstance();
			// Fetched once and reused both for recentUpdateStatus and for applicablePatchesCount
			// at the end.
			Properties patchReportDetails = patchUtil.getPatchReportDetails();
			// The tab choice is stored in the session, so it outlives this request. Any other
			// value, including none, resets the session tab to "Reports".
			if (request.getParameter("selectedTab") != null &&  request.getParameter("selectedTab").equals("PatchMgmt")) {
				request.getSession().setAttribute("selectedTab", "PatchMgmt");
				String afterReload = request.getParameter("afterReload");
				// Only an afterReload of "true" (any case) computes the real status from the
				// report details. Otherwise the page gets the fixed value "notDone".
				if(afterReload!=null && afterReload.equalsIgnoreCase("true")){
					String recentUpdateStatus = patchUtil.getrecentUpdateStatus(patchReportDetails);
					request.setAttribute("recentUpdateStatus",recentUpdateStatus);
				}else{
					request.setAttribute("recentUpdateStatus","notDone");
				}
				// Appends to whichever forward name was chosen above, giving "patchReport_Patch"
				// or "mspatchReport_Patch".
				forwardString += "_Patch";
				// selectedTree still holds "71" or "72" here, so this maps the numeric id to a
				// tree element name.
				if (selectedTree.equalsIgnoreCase("71")){
					selectedTree = "patchReport";
				}
				else{
					selectedTree = "MSpatchReport";
				}
			}
			else {
				request.getSession().setAttribute("selectedTab", "Reports");
			}

			request.setAttribute("selectedTreeElem",selectedTree);
			String syncInProgress=DBSyncHandler.getStaticCrawlerParam("sql_sync_inprogress");
			// On sync, the method returns before dates, view lists and filter data are set. The
			// PatchMgmt tab gets "updateDBNow" plus freshly fetched report details, and any other
			// tab gets "updateDBNow_Reports".
			if(syncInProgress != null && syncInProgress.equalsIgnoreCase("true")){
				patchutil.setupdateDBParamsinRequest(request);
				if(request.getParameter("selectedTab")!=null && request.getParameter("selectedTab").equals("PatchMgmt")){
					request.setAttribute("applicablePatchesCount",patchutil.getPatchReportDetails());
					return mapping.findForward("updateDBNow");
				}else{
					return mapping.findForward("updateDBNow_Reports");
				}
			}else{
				Long loginID = SYMClientUtil.getLoginId(request);
				Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
				request.setAttribute("isTechSummaryReq", patchutil.isTechSummaryRequired(loginID, customerID));
				request.setAttribute("dbupdate_inprogress",dbupdate_inprogress);
			}

			request.setAttribute("patchReportPeriod",request.getParameter("patchReportPeriod"));

			request.setAttribute("mspatches",msPatches);
			request.setAttribute("startDate",request.getParameter("startDate"));
			// Every report handler in this action uses the same category value "3000".
			request.setAttribute("reportCategory",String.valueOf(3000));


			//Set the viewList
			SYMReportUtil.setViewList(request);
			SYMReportUtil.setCRViewList(request);

			request.setAttribute("endDate",request.getParameter("endDate"));

			request.setAttribute("search", request.getParameter("search"));

			// The map built from the request parameters is pushed back with setMapInRequest after
			// toolID and the AD update operation and time are set.
			HashMap reportMap=SYMClientUtil.getParameterMap(request);
			request.setAttribute("toolID",toolId);
			SYMReportUtil.setADUpdateOperationAndTime(request);
			SYMClientUtil.setMapInRequest(reportMap,request);

        	PatchUtil.getInstance().getPatchFilterData(request, reportType);

			request.setAttribute("applicablePatchesCount", patchReportDetails);

		}catch(Exception e){
			logger.log(Level.SEVERE, "Exception occured while generating the patch reports due to : "+e.getMessage());
			e.printStackTrace();
			throw new SyMException(1001, e);

		}
		return mapping.findForward(forwardString);

	}

	/**
	 * Example: reportType=rebootPendingSys yields view "RebootPendingSystemsView", toolId and
	 * reportId "74", and pageId "1600". An unknown type gives empty strings for every property,
	 * and a missing type gives null for each, as traced in getReportProps.
	 */
	public ActionForward patchReports(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws SyMException{
		String patchReportType = request.getParameter("reportType");
		Properties reportProps = getReportProps(patchReportType);
		String selectedTreeElem = reportProps.getProperty("selectedTreeElem");
		String toolId = reportProps.getProperty("toolId");
		String patchTypeParam = reportProps.getProperty("patchTypeParam");
		String reportName = reportProps.getProperty("reportName");
		String reportTitle = reportProps.getProperty("reportTitle");
		String viewName = reportProps.getProperty("viewName");
		String reportId = reportProps.getProperty("reportId");
		String pageId = reportProps.getProperty("pageId");
		
		PatchUtil patchutil = PatchUtil.getInstance();
		
		try {
			
			request.setAttribute("viewName", viewName);
			request.setAttribute("reportId", reportId);
			request.setAttribute("pageId", pageId);
			// Called once viewName, reportId and pageId are already on the request.
			DCViewFilterUtil.getInstance().initialiseFilterComponents(request);
			request.setAttribute("patchTypeParam", patchTypeParam);

			// Unlike patchReport, this handler always sets the session tab to "Reports".
			request.getSession().setAttribute("selectedTab", "Reports");

			request.setAttribute("selectedTreeElem",selectedTreeElem);
			request.setAttribute("toolID",toolId);
			request.setAttribute("reportName",reportName);
			request.setAttribute("reportTitle",reportTitle);
			String syncInProgress=DBSyncHandler.getStaticCrawlerParam("sql_sync_inprogress");
			if(syncInProgress != null && syncInProgress.equalsIgnoreCase("true")){
				patchutil.setupdateDBParamsinRequest(request);
				// The tab name to match depends on isPMP: "PatchMgmt_Computer" when true,
				// "PatchMgmt" otherwise.
				String selTab = CustomerInfoUtil.isPMP() ? "PatchMgmt_Computer" : "PatchMgmt";
				if(request.getParameter("selectedTab")!=null && request.getParameter("selectedTab").equals(selTab)){
					request.setAttribute("selectedMainTree", "systems");
					request.setAttribute("applicablePatchesCount",patchutil.getPatchReportDetails());
					Long loginID = SYMClientUtil.getLoginId(request);
					Long customerID = MSPWebClientUtil.getCustomerID(request);
					int allSysCount = 0;
					int highlyVulCount = 0;
					int vulCount = 0;
					int healthyCount = 0;
					// All four counts stay 0 when the hash is null or empty. A non-empty hash
					// missing one of the keys makes the Integer unboxing throw
					// NullPointerException, which the catch below wraps in SyMException.
					HashMap countHash =PatchUtil.getInstance().getPatchCountHash(loginID,customerID);
					if (countHash != null && !countHash.isEmpty()) {
						allSysCount = (Integer) countHash.get("allSysCount");
						highlyVulCount = (Integer) countHash.get("highlyVulCount");
						vulCount = (Integer) countHash.get("vulCount");
						healthyCount = (Integer) countHash.get("healthyCount");
					}
					request.setAttribute("allSysCount", allSysCount);
					request.setAttribute("highlyVulCount", highlyVulCount);
					request.setAttribute("vulCount", vulCount);
					request.setAttribute("healthyCount", healthyCount);
					// Here selectedTab is set as a request attribute, not a session attribute. PMP
					// goes to "updateDBNowSystems" and everything else to "updateDBNowSystemsTab".
					if(CustomerInfoUtil.isPMP())
					{
						request.setAttribute("selectedTab", "PatchMgmt_Computer");
						return mapping.findForward("updateDBNowSystems");
					}
					request.setAttribute("selectedTab", "PatchMgmt");
					return mapping.findForward("updateDBNowSystemsTab");
				}else{
					return mapping.findForward("updateDBNow_Reports");
				}
			}else{

				// The non-sync path repeats patchReport's view-list setup. toolID is already set
				// above, and no filter data is loaded here.
				request.setAttribute("reportCategory",String.valueOf(3000));


				//Set the viewList
				SYMReportUtil.setViewList(request);
				SYMReportUtil.setCRViewList(request);

				request.setAttribute("endDate",request.getParameter("endDate"));

				request.setAttribute("search", request.getParameter("search"));

				HashMap reportMap=SYMClientUtil.getParameterMap(request);
				SYMReportUtil.setADUpdateOperationAndTime(request);
				SYMClientUtil.setMapInRequest(reportMap,request);
			}

		}catch(Exception e){
			logger.log(Level.SEVERE, "Exception occured while generating the patch reports due to : "+e.getMessage());
			e.printStackTrace();
			throw new SyMException(1001, e);

		}
		// This check uses the literal "PatchMgmt" whatever isPMP returns, and it also passes
		// whenever isPMPProduct is true. The counts are fetched again outside the try block, so
		// exceptions here are not wrapped.
		if((request.getParameter("selectedTab")!=null && request.getParameter("selectedTab").equals("PatchMgmt"))|| CustomerInfoUtil.isPMPProduct())
		{
			Long loginID = SYMClientUtil.getLoginId(request);
			Long customerID = MSPWebClientUtil.getCustomerID(request);
			int allSysCount = 0;
			int highlyVulCount = 0;
			int vulCount = 0;
			int healthyCount = 0;
			HashMap countHash =PatchUtil.getInstance().getPatchCountHash(loginID,customerID);
			if (countHash != null && !countHash.isEmpty()) {
				allSysCount = (Integer) countHash.get("allSysCount");
				highlyVulCount = (Integer) countHash.get("highlyVulCount");
				vulCount = (Integer) countHash.get("vulCount");
				healthyCount = (Integer) countHash.get("healthyCount");
			}
			request.setAttribute("allSysCount", allSysCount);
			request.setAttribute("highlyVulCount", highlyVulCount);
			request.setAttribute("vulCount", vulCount);
			request.setAttribute("healthyCount", healthyCount);
			// PMP with tab "PatchMgmt_Computer" gives patchReportTemplate2, and any other PMP case
			// gives Template3. Otherwise the page gets Template1 with selectedMainTree "systems".
			// When the outer check fails, the result is "patchReportTemplate".
			if(CustomerInfoUtil.isPMP() && request.getParameter("selectedTab") != null && request.getParameter("selectedTab").equals("PatchMgmt_Computer")){
				request.setAttribute("selectedTab", "PatchMgmt_Computer");
				return mapping.findForward("patchReportTemplate2");
			}else if(CustomerInfoUtil.isPMP()){
				return mapping.findForward("patchReportTemplate3");
			}else{
				request.setAttribute("selectedMainTree", "systems");
				return mapping.findForward("patchReportTemplate1");
			}
		}
		return mapping.findForward("patchReportTemplate");
	}
	
	/**
	 * Maps a report type name to its page settings. Only "unapprovedMissingPatches" and
	 * "rebootPendingSys" are recognised. reportType is stored as the string "2", "3" or, for any
	 * other name, "0".
	 */
	private Properties getReportProps(String patchReportType) {
        Properties reportProps = new Properties();
        try {
        		String selectedTreeElem = "";
	        String toolId = "";
	        String viewName = "";
	        String patchTypeParam = "";
	        String reportName = "";
	        String reportTitle = "";
		 	Integer reportType = 0;
		 	String reportId = "";
		 	String pageId = "";
		 	
		 	// A null argument throws NullPointerException here, which the catch below absorbs.
		 	if (patchReportType.equals("unapprovedMissingPatches")) {
	            selectedTreeElem = String.valueOf(73);
	            toolId = String.valueOf(73);
	    			viewName = "UnapprovedMissingPatchView";
	    			patchTypeParam = "missing"; 
	    			reportName="unapprovedMissingPatchList";
	    			reportType = 2;
	    			reportTitle = I18N.getMsg("dc.common.UNAPPROVED_MISSING_PATCHES_REPORT", new Object[0]);
	    			// reportId copies toolId, so both are "73" here and "74" for reboot-pending.
	    			reportId = toolId;
	    			pageId = "1600";
	        }
		 	else if (patchReportType.equals("rebootPendingSys")) {
		 		selectedTreeElem = String.valueOf(74);
		 		toolId = String.valueOf(74);
		 		viewName = "RebootPendingSystemsView";
		 		patchTypeParam = "allSystems";
		 		reportName = "rebootPendingList";
		 		reportType = 3;
		 		reportTitle = I18N.getMsg("dc.common.REBOOTPENDING_REPORT",new Object[0]);
		 		reportId = toolId;
		 		pageId = "1600";
		 	}
		 	
		 	// All properties are set only after the branch. A failure inside the branch, such as a
		 	// null type or a failed message lookup, therefore returns an empty Properties, and
		 	// getProperty then yields null for every key.
		 	reportProps.setProperty("selectedTreeElem",selectedTreeElem);
		 	reportProps.setProperty("toolId",toolId);
		 	reportProps.setProperty("viewName",viewName);
		 	reportProps.setProperty("reportId",reportId);
		 	reportProps.setProperty("pageId",pageId);
        		reportProps.setProperty("patchTypeParam",patchTypeParam);
        		reportProps.setProperty("reportName",reportName);
        		reportProps.setProperty("reportType",reportType.toString());
        		reportProps.setProperty("reportTitle",reportTitle);

        } catch (Exception ex) {
        	logger.log(Level.SEVERE, "Exception occured while generating the patch reports due to : "+ex.getMessage());
           	ex.printStackTrace();
        }
        return reportProps;
    }

	/**
	 * Exceptions are logged and the method still forwards to "ROSummaryReport", possibly with only
	 * some attributes set.
	 */
	public ActionForward roSummaryReport(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		try {
			// Stored as a request attribute, so the session tab is left unchanged.
			request.setAttribute("selectedTab", "Reports");
			String syncInProgress=DBSyncHandler.getStaticCrawlerParam("sql_sync_inprogress");
			if(syncInProgress != null && syncInProgress.equalsIgnoreCase("true")){
				PatchUtil.getInstance().setupdateDBParamsinRequest(request);
				return mapping.findForward("updateDBNow_Reports");
			}
			Long loginID = SYMClientUtil.getLoginId(request);
			// Because && binds tighter than ||, access is denied when the user has neither
			// PatchMgmt_Read nor Report_Read. It is also denied when the login is mapped to a
			// custom group, even with both roles.
			if(!request.isUserInRole("PatchMgmt_Read") && !request.isUserInRole("Report_Read") || DCCoreUserHandler.isUserMappedWithCustomGroup(loginID)) {
				request.setAttribute("setFooter", "false");
				return mapping.findForward("notAuthorized");
			}
			request.setAttribute("selectedTreeElem",String.valueOf(81));
			request.setAttribute("reportCategory",String.valueOf(3000));
			SYMReportUtil.setViewList(request);
			SYMReportUtil.setCRViewList(request);
		}catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception occured while showing roSummaryReport : ",ex);
		}
		return mapping.findForward("ROSummaryReport");
	}

	/**
	 * Uses the same sync check and access gate as roSummaryReport, then passes the branch and
	 * status filters to the page.
	 */
	public ActionForward roPatchReport(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		try {
			request.setAttribute("selectedTab", "Reports");
			String syncInProgress=DBSyncHandler.getStaticCrawlerParam("sql_sync_inprogress");
			if(syncInProgress != null && syncInProgress.equalsIgnoreCase("true")){
				PatchUtil.getInstance().setupdateDBParamsinRequest(request);
				return mapping.findForward("updateDBNow_Reports");
			}
			Long loginID = SYMClientUtil.getLoginId(request);
			if(!request.isUserInRole("PatchMgmt_Read") && !request.isUserInRole("Report_Read") || DCCoreUserHandler.isUserMappedWithCustomGroup(loginID)) {
				request.setAttribute("setFooter", "false");
				return mapping.findForward("notAuthorized");
			}
			String branchName = request.getParameter("branchName");
			String status = request.getParameter("status");
			// Both a missing and an empty status fall back to "applicable". branchName is passed
			// through as given, possibly null.
			if(status == null || status.equals("")) {
				status = "applicable";
			}
			request.setAttribute("branchName",branchName);
			request.setAttribute("status",status);
			request.setAttribute("selectedTreeElem",String.valueOf(81));
			request.setAttribute("reportCategory",String.valueOf(3000));
			SYMReportUtil.setViewList(request);
			SYMReportUtil.setCRViewList(request);
		}catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception occured while showing roPatchReport : ",ex);
		}
		return mapping.findForward("ROPatchReport");
	}
	
    /**
     * Sets up the patch report landing page without checking for a running sync. Failures are
     * logged, and "showdcpatchReport" is still returned.
     */
    public ActionForward showPatchReport(final ActionMapping mapping,final ActionForm form,final HttpServletRequest request, final HttpServletResponse response){
        try {
        	request.setAttribute("selectedTab", "PatchMgmt");
        	request.setAttribute("selectedMainTree", "reports");
        	request.setAttribute("subtree",false);
        	Long loginID = SYMClientUtil.getLoginId(request);
			boolean isProfEdition = new DCLicenseImpl().isProfessionalEdition();
			// Offers the summary report link only to users outside custom groups and not on the
			// professional edition. Custom-group users are the ones the ro handlers turn away.
			if(!DCCoreUserHandler.isUserMappedWithCustomGroup(loginID) && !isProfEdition) {
				request.setAttribute("showROSummaryReport",true);
			}
            String proxyDefined = SyMUtil.getSyMParameter("proxy_defined");
            request.setAttribute("PROXY_DEFINED",proxyDefined);
            // Stored as the string "true" or "false" rather than as a Boolean.
            String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
            request.setAttribute("isDemoMode", isDemoMode);
            PatchUtil patchutil = PatchUtil.getInstance();
            request.setAttribute("applicablePatchesCount",patchutil.getPatchReportDetails());
        }catch(Exception ex) {
        	logger.log(Level.SEVERE, "Exception occured while showing showPatchReport : ",ex);
        }
        return (mapping.findForward("showdcpatchReport"));
    }
}
