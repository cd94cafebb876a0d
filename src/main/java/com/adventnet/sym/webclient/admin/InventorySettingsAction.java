/*
 * Struts dispatch action that backs the inventory settings screens: the regular scan schedule and
 * the file scan schedule (show, save, enable or disable, delete), the scan settings JSON, and the
 * per-technician email alert configuration. Each handler takes the customer ID and the logged-in
 * technician ID, resolves a scheduler name or task ID, reads or changes scheduler state through
 * ApiFactoryProvider, fills request attributes or the DynaActionForm, and then either forwards to
 * a named mapping or writes to the response and returns null. The save, enable/disable and delete
 * handlers send the request back to showScheduleScanPage with a msg parameter, which
 * getStatusResponseMsg turns into the status text. The static isScheduleMappedToUser query is
 * shared by several show handlers to flag schedules that have no task rows.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.alerts.AlertConstants;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.InvFileScanUtil;
import com.adventnet.sym.server.inventory.InvMailManager;
import com.adventnet.sym.server.inventory.InvScanSettingsUtil;
import com.adventnet.sym.server.inventory.InvUtil;
import com.adventnet.sym.server.inventory.InventoryConfigurationUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.adventnet.sym.webclient.reports.SYMReportUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * It will do the operation for the all the inventory settings
 * Configure alerts
 */
public class InventorySettingsAction extends  DispatchAction {

	/**
	 * Shared by every handler; besides this logger the class holds no fields, so handlers keep
	 * nothing between requests and can run in any order.
	 */
	private static Logger logger = Logger.getLogger(InventorySettingsAction.class.getName());
	
	/**
	 * Forwards to the "showScheduleScan" mapping without setting any request attributes, so that
	 * page has to render without the tab, schedule and email attributes that the other show
	 * handlers supply.
	 */
	public ActionForward showScheduleScanDetailsPage (ActionMapping mapping, ActionForm form, 
    		HttpServletRequest request, HttpServletResponse response){

		return mapping.findForward("showScheduleScan");
	}
		
	/**
	 * Builds the scheduled-scan settings view for one technician and forwards to
	 * "invScheduleSettings". Any exception, including a non-numeric tid, is logged and null is
	 * returned, so Struts performs no forward at all.
	 */
	public ActionForward showScheduleScanSettingsPage(ActionMapping mapping, ActionForm form, 
    		HttpServletRequest request, HttpServletResponse response) {
		
		try
		{
			Long technicianID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			Long customerID =		CustomerInfoUtil.getInstance().getCustomerId();
			// The task lookup runs before the tid override below, so showNoScheduleAlert reflects
			// the logged-in user's schedule, while the schedule name and email further down use
			// the tid technician when one is given. This is the two-argument lookup that takes no
			// customer ID.
			Long taskID  = InventoryConfigurationUtil.getInstance().getTaskIDForTechnician(null,technicianID);
			if(taskID==null)
			{
				request.setAttribute("showNoScheduleAlert","true");	
			}
			else
			{
				request.setAttribute("showNoScheduleAlert","false");
			}
			// An optional tid request parameter replaces the logged-in technician for the rest of
			// the method; Long.parseLong throws NumberFormatException on a non-numeric value,
			// which ends in the catch block.
			if(request.getParameter("tid") != null)
			{
				technicianID =  Long.parseLong(request.getParameter("tid"));
			}
			String selectedTab=request.getParameter("tab");
			// Only the exact value "Inventory" selects the Inventory tab; a missing or any other
			// tab value falls to Admin.
			if(selectedTab!=null && "Inventory".equals(selectedTab)){
				request.setAttribute("selectedTab","Inventory");	
				request.setAttribute("selectedTabLinkName",com.adventnet.i18n.I18N.getMsg("dc.common.INVENTORY"));
			}else{
				request.setAttribute("selectedTab","Admin");
				request.setAttribute("selectedTabLinkName",com.adventnet.i18n.I18N.getMsg("dc.admin.common.ADMIN"));
			}
			// 97 is the same operation code that saveScheduledValues passes to
			// createScheduleFromJson, so this resolves the name of the schedule that method
			// creates for this customer and technician.
			String scheduleName = InvUtil.getInstance().getScheduleNameForInvTechnician(97,customerID,technicianID);
			// The attribute is set only when the schedule has no task rows; when it is mapped the
			// attribute stays absent, so the page must treat "absent" as mapped.
			if(!isScheduleMappedToUser(scheduleName)){
				request.setAttribute("scheduleMappedToUser", "false");
			}
			// The disabled flag is read first because setScheduledValuesInJson takes it as an
			// argument while copying the schedule values into the request.
			boolean isScheduleDisabled = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled(scheduleName);
			ApiFactoryProvider.getSchedulerAPI().setScheduledValuesInJson(scheduleName,request,false,true,isScheduleDisabled,true);
			request.setAttribute("tabName","scheduleTab");
			request.setAttribute("tabDetails","scheduleDetails");
			// Stores the Long technician ID, which may be the tid override, so the page can post
			// back for the same technician.
			request.setAttribute("tid", technicianID); 
			InvMailManager mailmanager = new InvMailManager();
			String emailList=null;
			// Reads the addresses stored under the "inventory-schedule" key, which is the key
			// saveScheduledValues writes when an EMAIL value is posted.
			emailList = mailmanager.getEMailAddress("inventory-schedule", customerID, technicianID);
			request.setAttribute("EMAIL",emailList);
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING,"Failure in showScheduleScanSummaryPage : ",e);
			return null;
		}
		return mapping.findForward("invScheduleSettings");
	}
	
	/**
	 * Answers an asynchronous check by writing {"IS_SCHEDULE_MAPPED": true|false} to the response
	 * and returning null so no forward follows. If the lookup throws before the first put, the
	 * body is the empty object {}.
	 */
	public ActionForward isScheduleMappedToUser(ActionMapping mapping, ActionForm form, 
    		HttpServletRequest request, HttpServletResponse response){
		JSONObject schedMapping = new JSONObject();
		try{
			Long technicianID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			Long customerID =		CustomerInfoUtil.getInstance().getCustomerId();

			// Default operation code 97 is the regular scan schedule; Operation=301 switches to
			// 9000, the code that the file scan handlers use. For example Operation=301 resolves
			// the same schedule name as showFileScanScheduleSettingsPage.
			int operation = 97;
			if(request.getParameter("Operation") != null && "301".equals(request.getParameter("Operation"))){
				operation = 9000;
			}
			
			String scheduleName = InvUtil.getInstance().getScheduleNameForInvTechnician(operation,customerID,technicianID);
			
			// Written as false before the query so that a query that finds nothing, or a
			// DataAccessException swallowed inside isScheduleMappedToUser, still reports false.
			schedMapping.put("IS_SCHEDULE_MAPPED", false);
			if(isScheduleMappedToUser(scheduleName)){
				schedMapping.put("IS_SCHEDULE_MAPPED", true);
			}
			
		}catch(Exception e){
			logger.log(Level.SEVERE,"Exception occured while checking whether the schedule is mapped to the logged in user",e);
		}
		// Writing happens in its own try so the JSON is sent even when the lookup above failed;
		// only an IOException from getWriter stops it.
		PrintWriter writer = null;
		try
		{
			response.setContentType("json");
			writer =  response.getWriter();
			writer.print(schedMapping.toString());
		}
		catch(IOException e)
		{
			logger.log(Level.SEVERE,"IOException occurred in isRulePresentInDB()",e);
		}
		return null;

	}
			
	/**
	 * Same preparation as showScheduleScanSettingsPage but without the tid override or email,
	 * using the three-argument task lookup that includes the customer ID, and forwarding to
	 * "invScheduleScan".
	 */
	public ActionForward showScheduleScanSummaryPage(ActionMapping mapping, ActionForm form, 
    		HttpServletRequest request, HttpServletResponse response) {
		
		try
		{
			
			Long technicianID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			Long customerID =		CustomerInfoUtil.getInstance().getCustomerId();
			Long taskID  = InventoryConfigurationUtil.getInstance().getTaskIDForTechnician(null,technicianID,customerID);
			if(taskID==null)
			{
				request.setAttribute("showNoScheduleAlert","true");	
			}
			else
			{
				request.setAttribute("showNoScheduleAlert","false");
			}
			String selectedTab=request.getParameter("tab");
			if(selectedTab!=null && "Inventory".equals(selectedTab)){
				request.setAttribute("selectedTab","Inventory");	
				request.setAttribute("selectedTabLinkName",com.adventnet.i18n.I18N.getMsg("dc.common.INVENTORY"));
			}else{
				request.setAttribute("selectedTab","Admin");
				request.setAttribute("selectedTabLinkName",com.adventnet.i18n.I18N.getMsg("dc.admin.common.ADMIN"));
			}
			String scheduleName = InvUtil.getInstance().getScheduleNameForInvTechnician(97,customerID,technicianID);
			// As on the settings page, scheduleMappedToUser is set only for the unmapped case and
			// left absent otherwise.
			if(!isScheduleMappedToUser(scheduleName)){
				request.setAttribute("scheduleMappedToUser", "false");
			}
			boolean isScheduleDisabled = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled(scheduleName);
			ApiFactoryProvider.getSchedulerAPI().setScheduledValuesInJson(scheduleName,request,false,true,isScheduleDisabled,true);
			request.setAttribute("tabName","scheduleTab");
			request.setAttribute("tabDetails","scheduleDetails");
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING,"Failure in showScheduleScanSummaryPage : ",e);
			return null;
		}
		return mapping.findForward("invScheduleScan");
	}
	
	/**
	 * Enables or disables the regular scan scheduler of the technician named by the required tid
	 * parameter, writes an event log entry, and forwards to showScheduleScanPage with msg set to
	 * the action. A missing or non-numeric tid or a missing action ends in the catch block and
	 * returns null.
	 */
	public ActionForward enableDisableSchedule(ActionMapping mapping, ActionForm form, 
    		HttpServletRequest request, HttpServletResponse response){
		
		try
		{
			Long technicianID = Long.valueOf(request.getParameter("tid"));
			Long loggedInTechnicianID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			Long customerID =		CustomerInfoUtil.getInstance().getCustomerId();
			String workflowName = "InvScanTaskCallerTemplate";
			String workEngineId = "DesktopCentral";
			// The scheduler name is built by hand here instead of through
			// getScheduleNameForInvTechnician: technicians managing all computers share
			// "InvScanTaskScheduler_<customer>", others get
			// "InvTechScanTaskScheduler__<customer>__<tech>". For example customer 5 and
			// technician 12 without full scope gives "InvTechScanTaskScheduler__5__12".
			boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(technicianID);
			String  schedulerName = "InvScanTaskScheduler"+"_"+customerID;
			if(!isAdmin)
			{
				schedulerName ="InvTechScanTaskScheduler";
				schedulerName +="__"+customerID+"__"+technicianID;
			}
				
			String action = request.getParameter("action");
			DCCoreUserHandler.getDCUser(technicianID);
			DCCoreUserHandler.getDCUser(loggedInTechnicianID);

			// Only "enable", in any letter case, enables; every other action value takes the
			// disable branch.
			if(action.equalsIgnoreCase("enable")){
				// The remark is the fixed text plus the lowercased localized "enabled" label,
				// passed both as the event text and as its argument.
				Object remarksArgs = "Schedule scan has been "+I18N.getMsg("dc.inv.ENABLED_RULE").toLowerCase();
				ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE,schedulerName);
				InvUtil.addEventLog(EventConstant.SCAN_SCHEDULE_ENABLED, customerID, remarksArgs.toString(),remarksArgs);
			}
			else{
				Object remarksArgs = "Schedule scan has been "+I18N.getMsg("dc.inv.DISABLED_RULE").toLowerCase();
				ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE,schedulerName);
				InvUtil.addEventLog(EventConstant.SCAN_SCHEDULE_DISABLED, customerID, remarksArgs.toString(),remarksArgs);
			}	
			
			// Defaults to Inventory when no tab is sent, unlike the show handlers, which default a
			// missing tab to Admin.
			String selectedTab=request.getParameter("tab");
			if(selectedTab==null){
				selectedTab="Inventory";
			}
			// msg=enable or msg=disable is turned into the status banner by getStatusResponseMsg
			// once showScheduleScanPage runs; a different action value is passed through
			// unchanged.
			String fwdString="/inventorySettings.do?actionToCall=showScheduleScanPage&tab="+selectedTab+"&tabName=scheduleSummaryTab&tabDetails=scheduleSummaryDetails&msg="+ action;
					
			return new ActionForward(fwdString);
		
		}
		catch(Exception e){
			logger.log(Level.WARNING,"Failure while enabling/disabling Inventory Schedule Settings",e);
		}
		
		return null;
		
	}
	
	/**
	 * Deletes the regular scan schedule task of the tid technician and forwards to
	 * showScheduleScanPage with msg=delete. When no task exists nothing is removed or logged, but
	 * the same delete message is still shown.
	 */
	public ActionForward deleteScheduleDetails(ActionMapping mapping, ActionForm form, 
    		HttpServletRequest request, HttpServletResponse response)
	{
		try
		{
			Long customerID		=	CustomerInfoUtil.getInstance().getCustomerId();
			Long technicianID	=	Long.valueOf(request.getParameter("tid"));
			Long loggedInTechnicianID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			// Looks up the tid technician's task with the customer ID; a missing or non-numeric
			// tid throws before anything is deleted.
			Long taskID		= InventoryConfigurationUtil.getInstance().getTaskIDForTechnician(null,technicianID,customerID);
			DCCoreUserHandler.getDCUser(technicianID);
			DCCoreUserHandler.getDCUser(loggedInTechnicianID);
			if (taskID != null)
			{
				InventoryConfigurationUtil.getInstance().removeScheduleDetails(taskID,true);
				Object remarksArgs = "Inventory schedule scan has been deleted.";
				InvUtil.addEventLog(EventConstant.SCAN_SCHEDULE_DELETED, customerID, remarksArgs.toString(),remarksArgs);
				
			}
			
			// After the delete, the alert flag is recomputed for the logged-in user rather than
			// the tid technician, since the page it goes back to is shown to the logged-in user.
			technicianID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			taskID  = InventoryConfigurationUtil.getInstance().getTaskIDForTechnician(null,technicianID,customerID);
			if(taskID==null)
			{
				request.setAttribute("showNoScheduleAlert","true");	
			}
			else
			{
				request.setAttribute("showNoScheduleAlert","false");
			}
			String selectedTab=request.getParameter("tab");
			if(selectedTab==null){
				selectedTab="Inventory";
			}
		
			// Because this is a forward within the same request, the showNoScheduleAlert attribute
			// set above is still present when showScheduleScanPage runs.
			String fwdString="/inventorySettings.do?actionToCall=showScheduleScanPage&tab="+selectedTab+"&tabName=scheduleSummaryTab&tabDetails=scheduleSummaryDetails&msg=delete";
			return new ActionForward(fwdString);
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE,"Inventory Management : Exception while deleting schedule..",e);
			return null;
		}
	}
	
	
	/**
	 * Main entry for the scan schedule page and the target of every save, enable/disable and
	 * delete handler. Failures before the second try block propagate to Struts because the method
	 * declares Exception; failures inside it go to handleException with code 1002 and
	 * "configFailure".
	 */
	public ActionForward showScheduleScanPage(ActionMapping mapping, ActionForm form, 
    		HttpServletRequest request, HttpServletResponse response) throws Exception
	{	
		// The mapping must supply a DynaActionForm with an EMAIL property, which is filled further
		// down.
		DynaActionForm dynaForm = (DynaActionForm) form;
		Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
		Long technicianID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
		// The trial click counter is incremented before the migration check, so visits that end on
		// the migration status page are counted too.
		ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("InventoryMgmt", "Schedule_Scan");
		
		String modifyTechIDStr = request.getParameter("tid");
		// Only action=modify is copied into the request; other action values are ignored here.
		if(request.getParameter("action") != null && "modify".equals(request.getParameter("action"))){
			request.setAttribute("action","modify");
		}
		if(request.getParameter("selectedSubTab") != null){
			request.setAttribute("selectedSubTab",request.getParameter("selectedSubTab"));
		}
		// A tid parameter switches the page to that technician; the equality check only skips a
		// no-op assignment, so the result is the tid value either way.
		if(modifyTechIDStr != null)
		{
			Long modifyTechnicianID = Long.valueOf(modifyTechIDStr);
			if(!technicianID.equals(modifyTechnicianID))
			{
				technicianID = modifyTechnicianID;
			}
		}

		request.setAttribute("CR_COUNT", SYMReportUtil.getCRCount(request));
		// Unlike the settings page, the raw tid string is stored, which is null when no tid was
		// sent.
		request.setAttribute("tid",modifyTechIDStr);	
		boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(technicianID);
		// Same name rule as enableDisableSchedule. The mapped-to-user check runs only for
		// technicians managing all computers, so for other technicians scheduleMappedToUser is
		// never set here.
		String schedulerName = "InvScanTaskScheduler"+"_"+customerID;
		if(!isAdmin)
		{
			schedulerName ="InvTechScanTaskScheduler";
			schedulerName +="__"+customerID+"__"+technicianID;
		}
		else if(!isScheduleMappedToUser(schedulerName)){
			request.setAttribute("scheduleMappedToUser", "false");
		}
		
		try{
			request.setAttribute("customersegmentation","true");
			// Until the inventory database migration has completed the page is replaced by
			// "invDBMigrationStatus". If the check itself throws, the error is logged and the page
			// is built as though migration were complete.
			boolean isDBMigrationCompleted = InvDBUtil.getInstance().isDBMigrationCompleted();
			request.setAttribute("dbMigrationCompleted",isDBMigrationCompleted);
			if(!isDBMigrationCompleted)
			{
				return mapping.findForward("invDBMigrationStatus");
			}
		}
		 catch(Exception ex)
		 {
			logger.log(Level.SEVERE,"Inventory Management : Exception while showing schedule page ..",ex);
		 }
		
		MessageProvider msgPro = MessageProvider.getInstance();
		// isAutoCloseCountFromBackEnd is a field on the shared MessageProvider instance; it is set
		// false only around this getPropertiesList call and then set back to true.
		msgPro.isAutoCloseCountFromBackEnd = false;
		
		Properties msgProperty = msgPro.getPropertiesList("INV_COMMON_MSG", null,customerID,request);	
		msgPro.isAutoCloseCountFromBackEnd = true;
		request.setAttribute("messageProperties", msgProperty);
		Properties prop = null;
		try
		{	
			// Tab choice: "Inventory" keeps the Inventory tab; otherwise technicians managing all
			// computers get Admin and all other technicians are shown the Inventory tab.
			String selectedTab=request.getParameter("tab");
			if(selectedTab!=null && "Inventory".equals(selectedTab)){
				request.setAttribute("selectedTab","Inventory");	
				request.setAttribute("selectedTabLinkName",com.adventnet.i18n.I18N.getMsg("dc.common.INVENTORY"));
			}else if(isAdmin){
				request.setAttribute("selectedTab","Admin");
				request.setAttribute("selectedTabLinkName",com.adventnet.i18n.I18N.getMsg("dc.admin.common.ADMIN"));
			}else{
				request.setAttribute("selectedTab","Inventory");	
				request.setAttribute("selectedTabLinkName",com.adventnet.i18n.I18N.getMsg("dc.common.INVENTORY"));
			}
			boolean isScheduleDisabled = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled(schedulerName);
			// Copies the stored schedule values of the resolved scheduler name into the request,
			// using the disabled state read just before.
			ApiFactoryProvider.getSchedulerAPI().setScheduledValuesInJson(schedulerName,request,false,true,isScheduleDisabled,true);
			request.setAttribute("selectedTreeElem", "invScanSchedule");
			InvMailManager mailmanager = new InvMailManager();
			String emailList=null;
			emailList = mailmanager.getEMailAddress("inventory-schedule", customerID, technicianID);
			// The email list goes into the form bean here, not into a request attribute as on the
			// settings page.
			dynaForm.set("EMAIL", emailList);	
			String tabName = request.getParameter("tabName");
			String tabDetails = request.getParameter("tabDetails");
			// If either tabName or tabDetails is missing, both are reset together so the page
			// never gets one without the other.
			if(tabName == null || tabDetails == null){
				tabName="scheduleTab";
				tabDetails= "scheduleDetails";
			}	
			
			// The page flag is the negation of the mail server state: "true" means no mail server
			// is configured.
			String mailServerNotConfigured="true";
			boolean ismailServerConfigured = ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();
			if(ismailServerConfigured)
			{	
				mailServerNotConfigured="false";
			}	
			
			request.setAttribute("mailServerAlert",mailServerNotConfigured);
			// Turns the msg parameter left by the save, enable/disable and delete handlers into
			// the status text, or "" when there is none.
			request.setAttribute("statusMsg",getStatusResponseMsg(request));
			// This compares the request parameter, not the attribute set above, so a non-admin who
			// sent no tab takes the else branch even though the Inventory tab attribute was set.
			if("Inventory".equals(selectedTab)){
				request.setAttribute("backLink","/inventoryTab.do?actionToCall=showInventoryHomePage");
				request.setAttribute("tabName",tabName);
				request.setAttribute("tabDetails",tabDetails);
				return mapping.findForward("showScheduleScan");
			}else{
				request.setAttribute("backLink","/adminPage.do?actionToCall=showAdminTab");
				request.setAttribute("tabName","scheduleTab");
				request.setAttribute("tabDetails","scheduleDetails");
				// Only technicians managing all computers get the admin tab view; everyone else
				// falls through to the normal schedule page with the back link switched to the
				// inventory home.
				if(isAdmin){
					return mapping.findForward("showScheduleAdminTab");
				}
				request.setAttribute("backLink","/inventoryTab.do?actionToCall=showInventoryHomePage");
				return mapping.findForward("showScheduleScan");	
			}
		}
		catch(Exception exp)
		{
			logger.log(Level.WARNING,"Exception while loading personalise page",exp);
			return  SYMClientUtil.handleException(	new SyMException(1002,exp),request, mapping,	"configFailure");
		}
		
	}
	
	/**
	 * Sets the tree element and back link and forwards to "showScanSettings"; the customer and
	 * login ID lookups are called but their results are not used.
	 */
	public ActionForward showScanSettingsPage(ActionMapping mapping, ActionForm form, 
    			HttpServletRequest request, HttpServletResponse response) throws Exception
	{		    	
		CustomerInfoUtil.getInstance().getCustomerId();
		ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
		request.setAttribute("selectedTreeElem", "invScanSettings");
		request.setAttribute("backLink","/inventoryTab.do?actionToCall=showInventoryHomePage");
		return mapping.findForward("showScanSettings");
	}
	
	/**
	 * Writes the customer's scan settings as JSON and returns null so Struts does not forward. On
	 * an exception it is only logged and the response body stays empty.
	 */
	public ActionForward getScanSettings(ActionMapping mapping, ActionForm form, 
    		HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		try {
			
			Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
			JSONObject scanSettingsData = InvScanSettingsUtil.getScanSettingsData(customerID);
			response.setContentType("application/JSON");
			response.getWriter().write(scanSettingsData.toString());
			
		} catch (Exception exp) {
			logger.log(Level.WARNING, "Exception while getting scan settings", exp);
		}
		
		return null;
	}
	
	/**
	 * Saves scan settings posted as a JSON string in scanSettingsData, whose "components" entry
	 * must be a JSON array, then logs an event and starts an asynchronous task. The response body
	 * is the plain text "SUCCESS" or "FAILED".
	 */
	public ActionForward updateScanSettings(ActionMapping mapping, ActionForm form, 
    				HttpServletRequest request, HttpServletResponse response) throws Exception
	{	
		
		boolean success;
		
		try {
			
			Long customerID =		CustomerInfoUtil.getInstance().getCustomerId();
			ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			String scanSettingsData = request.getParameter("scanSettingsData"); 
			// With no parameter an empty JSONObject is used, whose get("components") throws a
			// JSONException, so the request ends as "FAILED" without touching stored settings.
			JSONObject scanSettings = (scanSettingsData != null)? new JSONObject(scanSettingsData) : new JSONObject();
			JSONArray components = (JSONArray) scanSettings.get("components");
			// success carries the result of the store call; any later exception in this block
			// still sets it to false even though the settings were already stored.
			success = InvScanSettingsUtil.addOrUpdateScanSettings(components, customerID);
			addActionLogViewerForInventorySettings(EventConstant.SCAN_SETTINGS_UPDATED,"dc.inv.scan.scan_settings_updated",request);
			InvUtil invUtil	=	new InvUtil();
			// The asynchronous task receives the customer ID and operation type 7101 through a
			// Properties object, so both keys must be present for it to run.
			Properties props=	new Properties();
			props.put("customerID",	customerID);
			props.put("operationType",7101);
			invUtil.executeAsAsynTask(props);
			
		} catch (Exception exp) {
			logger.log(Level.WARNING, "Exception while updating scan settings", exp);
			success = false;
		}
		
		// No content type is set before writing the plain-text result.
		if(success) {
			response.getWriter().write("SUCCESS");
		} else {
			response.getWriter().write("FAILED");
		}
		
		return null;
	}
	
	/**
	 * Adds an event log entry for the logged-in user name with the given event constant and i18n
	 * key. The customer ID comes from the request via MSPWebClientUtil, and any failure is logged
	 * and swallowed so the caller's result is unaffected.
	 */
	private void addActionLogViewerForInventorySettings(int constant, String i18n,HttpServletRequest request) {
		 try {
			 Long customerID=com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil.getCustomerID(request);
			 DCEventLogUtil.getInstance().addEvent(constant,ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(),null,i18n,null,true,customerID);
		 	} catch (Exception e) {
			 logger.log(Level.SEVERE, "Exception occurred while adding action log viewer...", e);
		 }
	}
	
	/**
	 * Maps the msg parameter to a localized status line by filling the SCHEDULE_STATUS_UPDATE
	 * pattern with the localized word for enable, disable, delete, add or modify, matched in any
	 * case. Missing msg or an exception gives "". An unknown msg value returns the message key
	 * string itself, unresolved.
	 */
	private String getStatusResponseMsg(HttpServletRequest request){
		try{
			String status = request.getParameter("msg");
			if(status == null){
				return "";
			}
			String msg = "dc.inv.scanSchedule.SCHEDULE_STATUS_UPDATE";
			// For example msg=Disable formats the pattern with the localized "disabled" label.
			if(status.equalsIgnoreCase("enable")){
				msg = I18N.getMsg(msg,new Object[]{I18N.getMsg("dc.inv.ENABLED_RULE")});
			}else if(status.equalsIgnoreCase("disable")){
				msg = I18N.getMsg(msg,new Object[]{I18N.getMsg("dc.inv.DISABLED_RULE")});
			}else if(status.equalsIgnoreCase("delete")){
				msg = I18N.getMsg(msg,new Object[]{I18N.getMsg("desktopcentral.webclient.tools.deleted")});
			}else if(status.equalsIgnoreCase("add")){
				msg = I18N.getMsg(msg,new Object[]{I18N.getMsg("desktopcentral.config.fileFolder.addConfig.Created")});
			}else if(status.equalsIgnoreCase("modify")){
				msg = I18N.getMsg(msg,new Object[]{I18N.getMsg("dc.common.MODIFIED")});
			}
			return msg;
		}catch(Exception e){
			logger.log(Level.WARNING,"Exception while getting getStatusResponseMsg : ",e);
		}          
		return "";
	}
	
	/**
	 * Saves the regular scan schedule from the posted scheduleJsonObj for the logged-in technician
	 * or selectedTechID. Disabling returns early; otherwise the email is stored, the scheduler is
	 * enabled and the schedule created or updated, the event is logged and the request is
	 * forwarded to showScheduleScanPage. On any failure a failure Message is set and an empty
	 * ActionForward is returned.
	 */
	public ActionForward saveScheduledValues(ActionMapping mapping, ActionForm form, 
    		HttpServletRequest request, HttpServletResponse response)
	{
		try
		{
			Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
			Long technicianID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			boolean isForDifferentTech = false;
			String selectedTab=request.getParameter("tab");
			if(selectedTab==null){
				selectedTab="Inventory";
			}
			
			String workflowName = "InvScanTaskCallerTemplate";
			String workEngineId = "DesktopCentral";
			String jsonString = "";
			// The value is URL-decoded as UTF-8 on top of the container's own decoding. A missing
			// parameter leaves the string empty, which org.json cannot parse, so the method goes
			// to the catch block.
			if(request.getParameter("scheduleJsonObj") != null){
		    		jsonString =request.getParameter("scheduleJsonObj");
		    		jsonString = URLDecoder.decode(jsonString,"UTF-8");
				logger.log(Level.INFO,"jsonString is : "+jsonString);
			}
			JSONObject schedulerJson = new JSONObject(jsonString);
			// optBoolean returns false when schedulerDisabled is absent, so a schedule JSON
			// without that key is treated as an enable request.
			Boolean disableSched = schedulerJson.optBoolean("schedulerDisabled");
			String modifyTechIDStr = request.getParameter("selectedTechID");
			// A blank or missing selectedTechID keeps the logged-in technician. A different ID
			// switches the target and selects the summary tabs; for example logged-in 3 with
			// selectedTechID=7 saves technician 7's schedule and returns to scheduleSummaryTab.
			if(modifyTechIDStr != null && !modifyTechIDStr.trim().equalsIgnoreCase(""))
			{
				Long modifyTechnicianID = Long.valueOf(modifyTechIDStr);
				if(!technicianID.equals(modifyTechnicianID))
				{
					technicianID = modifyTechnicianID;
					isForDifferentTech = true;
				}
			}
			String tabName="scheduleSummaryTab";
			String tabDetails= "scheduleSummaryDetails";
			if(!isForDifferentTech)
			{
				tabName="scheduleTab";
				tabDetails= "scheduleDetails";
			}
			// Operation code 97 is the same one passed to createScheduleFromJson below, so the
			// name resolved here is the scheduler that gets created and enabled.
			String scheduleName = InvUtil.getInstance().getScheduleNameForInvTechnician(97,customerID,technicianID);
			DCCoreUserHandler.getDCUser(technicianID);
			Long loggedInTechnicianID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			DCCoreUserHandler.getDCUser(loggedInTechnicianID);	 
			// The disable path only disables and logs: it stores no email, creates no schedule and
			// returns before the task lookup, with msg=disable for the status banner.
			if(disableSched){
			
				ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE,scheduleName);
				Object remarksArgs = "Inventory schedule scan has been "+I18N.getMsg("dc.inv.DISABLED_RULE").toLowerCase();
				InvUtil.addEventLog(EventConstant.SCAN_SCHEDULE_DISABLED, customerID, remarksArgs.toString(),remarksArgs);
				return new ActionForward("/inventorySettings.do?actionToCall=showScheduleScanPage&tab="+selectedTab+"&tabName="+tabName+"&msg=disable&tabDetails="+tabDetails);
			}
			
			// The task is looked up under the "inventory_scheduled_scan" key used in
			// createScheduleFromJson; no task yet means this save is reported as "add", otherwise
			// as "modify".
			Long taskID  = InventoryConfigurationUtil.getInstance().getTaskIDForTechnician("inventory_scheduled_scan",technicianID,customerID);
			String statusMsg="modify";
			 logger.log(Level.FINE,"customerID : "+customerID);

			if(selectedTab!=null && "Inventory".equals(selectedTab)){
				request.setAttribute("selectedTab","Inventory");	
				request.setAttribute("selectedTabLinkName",I18N.getMsg("dc.common.INVENTORY"));
			} else{
				request.setAttribute("selectedTab","Admin");
				request.setAttribute("selectedTabLinkName",I18N.getMsg("dc.admin.common.ADMIN"));
			}
			request.setAttribute("customersegmentation","true");
			
			// An empty EMAIL is turned into null, so no address is stored and
			// createScheduleFromJson receives null for the email argument.
			String email = request.getParameter("EMAIL");
			if(email.equals(""))
			{
				email=null;
			}
			if(email!=null){
				InvMailManager mailManager = new InvMailManager();
				mailManager.setEMailAddress(email,"inventory-schedule",customerID, technicianID);
			}
			
			if(taskID==null)
			{
				statusMsg="add";
			}
			// The scheduler is enabled before the schedule is written, and the current taskID,
			// null when none exists, is passed in so the call returns the resulting task ID.
			ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE,scheduleName);
			taskID = ApiFactoryProvider.getSchedulerAPI().createScheduleFromJson(schedulerJson,String.valueOf(97),"inventory_scheduled_scan",scheduleName,workEngineId,workflowName,"com.adventnet.sym.server.inventory.InvScanTaskScheduler",null,email,ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(),customerID,taskID);
				
		logger.log(Level.FINE,"Task_Id for inventory : "+taskID+" customerID: "+customerID+" & technicianID : "+technicianID);
			// Hides the "scan not scheduled" banner now that a schedule exists.
			MessageProvider.getInstance().hideMessage("INV_SCAN_NOT_SCHEDULE");
			// The remark uses scheduleType plus the first time field present among dailyTime,
			// weeklyTime and monthlyTime, or nothing. For example
			// {"scheduleType":"Daily","dailyTime":"10:00"} gives "Daily inventory schedule scan
			// for the timing 10:00 has been" followed by the lowercased "enabled" label. A JSON
			// without scheduleType makes get throw and ends in the catch block.
			Object remarksArgs = schedulerJson.get("scheduleType") + " inventory schedule scan for the timing " +((schedulerJson.has("dailyTime")) ? schedulerJson.get("dailyTime") : (schedulerJson.has("weeklyTime")) ? schedulerJson.get("weeklyTime") : (schedulerJson.has("monthlyTime")) ? schedulerJson.get("monthlyTime") : "") +" has been "+I18N.getMsg("dc.inv.ENABLED_RULE").toLowerCase();
			ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE,scheduleName);
			InvUtil.addEventLog(EventConstant.SCAN_SCHEDULE_ENABLED, customerID, remarksArgs.toString(),remarksArgs);
			request.setAttribute("Message",I18N.getMsg("dc.inv.schedule.SETTINGS_SAVED"));
			String fwdString="/inventorySettings.do?actionToCall=showScheduleScanPage";
			// selectedTab is never null here because it was defaulted above. The Inventory tab
			// gets tabName, msg and tabDetails; any other tab goes to the Admin view with no msg,
			// so no status banner appears there.
			if(selectedTab!=null && "Inventory".equals(selectedTab)){
			
			return new ActionForward("/inventorySettings.do?actionToCall=showScheduleScanPage&tab=Inventory&tabName="+tabName+"&msg="+statusMsg+"&tabDetails="+tabDetails);
			}
			else{
			fwdString="/inventorySettings.do?actionToCall=showScheduleScanPage&tab=Admin";
							
			}
			return new ActionForward(fwdString);
		}
		catch(Exception e)
		{
			// Failure sets a localized failure Message; if even that lookup fails the stack trace
			// is printed, and an ActionForward with no path is returned.
			logger.log(Level.WARNING,"Failure while saving Inventory Schedule Settings",e);
			try {   
				request.setAttribute("Message",I18N.getMsg("dc.inv.schedule.SETTINGS_SAVE_FAILED"));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return new ActionForward();
	}
	
	
	/**
	 * Builds the alert configuration form for the customer and logged-in technician: it reads
	 * which alert types have email enabled, the threshold values and the alert email list, toggles
	 * the mail server and HTR banners, and forwards by tab. Failures go to handleException with
	 * code 1002 and "InventoryconfigFailure".
	 */
	public ActionForward configureAlerts(ActionMapping mapping, ActionForm form, 
    		HttpServletRequest request, HttpServletResponse response)
    {
		try{
			// customersegmentation follows the MSP mode here, whereas showScheduleScanPage and the
			// save handlers set it to "true" unconditionally.
			boolean isMSP= CustomerInfoUtil.getInstance().isMSP();
			if(isMSP)
			{
				request.setAttribute("customersegmentation","true");
			}
			else
			{
				request.setAttribute("customersegmentation","false");
			}
			// As on the schedule page, an incomplete migration ends on "invDBMigrationStatus", and
			// a failing check is logged and ignored.
			boolean isDBMigrationCompleted = InvDBUtil.getInstance().isDBMigrationCompleted();
			request.setAttribute("dbMigrationCompleted",isDBMigrationCompleted);
			if(!isDBMigrationCompleted)
			{
				return mapping.findForward("invDBMigrationStatus");
			}
		}
		 catch(Exception ex)
		 {
			logger.log(Level.SEVERE,"Inventory Management : Exception while getting db migration status",ex);
		 }
		logger.log(Level.INFO,"Inventory Management : Request for configuring inventory email alerts");
		// Every flag starts false, so alert types with no row, or whose row has email switched
		// off, show as unchecked.
		boolean hwAdded=false;
		boolean hwRemoved=false;
		boolean swInstalled=false;;
		boolean swUinstalled=false;
		boolean underLicenseDetected=false;
		boolean licenseExpiredDetected=false;
		boolean commswInstalled=false;
		boolean commswUnInstalled=false;
		boolean prohbSwInstalled=false;
		boolean overLicenseDetected=false;
		boolean monitorAdded = false;
		boolean monitorRemoved = false;
		boolean keyboardAdded = false; 
		boolean keyboardRemoved = false;
		boolean soundDevAdded = false;  
		boolean soundDevRemoved = false;
		boolean pointingDevAdded = false;   
		boolean pointingDevRemoved = false;
		boolean usbControllerAdded = false;
		boolean usbControllerRemoved = false;
		boolean usbHubAdded = false;
		boolean usbHubRemoved = false;
		boolean printerAdded = false;
		boolean printerRemoved = false;
		boolean logicalParAdded = false;
		boolean logicalParRemoved = false;
		boolean mappedLogAdded = false;

		boolean mappedLogRemoved = false;
		boolean videoConAdded = false;
		boolean videoConRemoved = false;
		boolean ideConAdded = false;
		boolean ideConRemoved = false;
		boolean pcmciaConAdded  = false;
		boolean pcmciaConRemoved = false;
		boolean networkAdaAdded = false;
		boolean networkAdaRemoved = false;
		boolean modemAdded = false;
		boolean modemRemoved = false;
		boolean serialPorAdded = false;
		boolean serialPortRemoved = false;
		boolean parallelPorAdded = false;
		boolean parallelPorRemoved = false;
		boolean memorySloAdded = false;
		boolean memorySloRemoved = false;
		boolean batteryAdded = false;
		boolean batteryRemoved = false;
		boolean cdRomAdded = false;
		boolean cdRomRemoved = false;
		boolean hdAdded = false;
		boolean hdRemoved = false;
		boolean biosAdded = false;
		boolean biosRemoved = false;
		boolean processorAdded = false;
		boolean processorRemoved = false;
		boolean motherboardAdded = false;
		boolean motherboardRemoved = false;
		boolean diskSpaceAlertConfigured = false;
		boolean diskParitionSpaceAlertConfigured = false;
		boolean certificateAlertConfigured = false;
		
        try
        {
           // The HTR mode is set as a request attribute and decides below which of the two SDP
           // banners is visible.
           boolean isHTREnabled = SolutionUtil.getInstance().isInvHTRIntegrationMode();
		   request.setAttribute("isHTREnabled",isHTREnabled);
	       DynaActionForm dynaForm = (DynaActionForm) form;
		   String selectedTab=request.getParameter("tab");
		   request.setAttribute("CR_COUNT", SYMReportUtil.getCRCount(request));		
		   if(selectedTab!=null && "Inventory".equals(selectedTab)){
				request.setAttribute("selectedTab","Inventory");	
				request.setAttribute("selectedTabLinkName",com.adventnet.i18n.I18N.getMsg("dc.common.INVENTORY"));
			}else{
				request.setAttribute("selectedTab","Admin");
				request.setAttribute("selectedTabLinkName",com.adventnet.i18n.I18N.getMsg("dc.admin.common.ADMIN"));
			}
		   
		    request.setAttribute("selectedTreeElem", "invConfigAlerts");
			String message = null;
			// The choice parameter is set by updateAlertSettings when it redirects here: "email"
			// or "sdp" selects the matching confirmation text, and anything else leaves Message
			// null.
			String choice = request.getParameter("choice") ;
			if("email".equals(choice)){
		 		message=com.adventnet.i18n.I18N.getMsg("dc.inv.alerts.EMAIL_SETTINGS_UPDATED");  
		   	}
		   	else if("sdp".equals(choice)){
				message=com.adventnet.i18n.I18N.getMsg("dc.inv.alerts.SDP_SETTINGS_UPDATED");  
			}
			
			MessageProvider msgPro = MessageProvider.getInstance();
			request.setAttribute("Message",message);
			String mailServerNotConfigured="true";
			
			// The banner is unhidden first and hidden again only if a mail server is configured,
			// so its final state always follows the current mail server setting.
			msgPro.unhideMessage("MAIL_SERVER_NOT_CONFIGURED");
			boolean ismailServerConfigured = ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();
			
			if(ismailServerConfigured)
			{	msgPro.hideMessage("MAIL_SERVER_NOT_CONFIGURED");
				mailServerNotConfigured="false";
			}	
			request.setAttribute("MAIL_SERVER_NOT_CONFIGURED",mailServerNotConfigured);
			
			// The customer ID comes from the request via MSPWebClientUtil, whereas
			// updateAlertSettings stores settings under CustomerInfoUtil's customer ID.
			Long customerId = com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil.getCustomerID(request);
			Long technicianID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			// Exactly one of the two SDP banners is visible for the customer: ENABLE in HTR mode,
			// DISABLE otherwise.
			if(isHTREnabled){
				MessageProvider.getInstance().hideMessage("SDP_ALERTS_DISABLE",customerId);
				MessageProvider.getInstance().unhideMessage("SDP_ALERTS_ENABLE",customerId);
			}else{
				MessageProvider.getInstance().hideMessage("SDP_ALERTS_ENABLE",customerId);
				MessageProvider.getInstance().unhideMessage("SDP_ALERTS_DISABLE",customerId);
			}
			
			// Same temporary switch of the shared MessageProvider flag as in showScheduleScanPage,
			// restored to true right after the lookup.
			msgPro.isAutoCloseCountFromBackEnd = false;
			Properties msgProperty = msgPro.getPropertiesList("INV_ALERT_MSG", null, customerId,request);	
		 	msgPro.isAutoCloseCountFromBackEnd = true;
			request.setAttribute("messageProperties", msgProperty);
			// Selects the CustomerTechAlertTypeRel rows of this customer and technician, one per
			// configured alert type.
			Criteria alertCriteria = new Criteria(Column.getColumn("CustomerTechAlertTypeRel","CUSTOMER_ID"),customerId,QueryConstants.EQUAL);
			alertCriteria  = alertCriteria.and(new Criteria(Column.getColumn("CustomerTechAlertTypeRel","TECH_ID"),technicianID,QueryConstants.EQUAL));
			DataObject dataObject = SyMUtil.getPersistence().get("CustomerTechAlertTypeRel",alertCriteria);
			Iterator iterator = dataObject.getRows("CustomerTechAlertTypeRel");
			while(iterator.hasNext())
			{
				Row row = (Row)iterator.next();
				// Both columns are unboxed directly, so a null ALERT_TYPE_ID or EMAIL_ALERT value
				// throws and ends in the catch block.
				long alertType=(Long)row.get("ALERT_TYPE_ID");
				boolean emailAlert=(Boolean)row.get("EMAIL_ALERT");
				// Only rows with email enabled set a flag; alert types not listed below are
				// ignored, and several rows of the same type just set the same flag again.
				if(emailAlert)
				{
					if(alertType == AlertConstants.HARDWARE_ADDED)
					{
						hwAdded=true;
					}
					else if(alertType == AlertConstants.HARDWARE_REMOVED)
					{
						hwRemoved=true;
					}
					else if(alertType == AlertConstants.SOFTWARE_INSTALLED)
					{
						swInstalled=true;
					}
					else if(alertType == AlertConstants.SOFTWARE_UNINSTALLED)
					{
						swUinstalled=true;
					}
					else if(alertType == AlertConstants.UNDER_LICENSE)
					{
						underLicenseDetected=true;
					}
					else if(alertType == AlertConstants.LICENSE_EXPIRED)
					{
						licenseExpiredDetected=true;
					}
					else if(alertType == AlertConstants.COMMERCIAL_SOFTWARE_INSTALLED)
					{
						commswInstalled=true;
					}
					else if(alertType == AlertConstants.COMMERCIAL_SOFTWARE_UN_INSTALLED)
					{
						commswUnInstalled=true;
					}
					else if(alertType == AlertConstants.PROHIBITED_SW_INSTALLED)
					{
						prohbSwInstalled=true;
					}
					else if(alertType == AlertConstants.OVER_LICENSE)
					{
						overLicenseDetected=true;
					}
					else if(alertType == AlertConstants.MONITOR_ADDED)
					{
						monitorAdded=true;
					}
					else if(alertType == AlertConstants.MONITOR_REMOVED)
					{
						monitorRemoved=true;
					}
					else if(alertType == AlertConstants.KEYBOARD_ADDED)
					{
						keyboardAdded=true;
					}
					else if(alertType == AlertConstants.KEYBOARD_REMOVED)
					{
						keyboardRemoved=true;
					}	
					else if(alertType == AlertConstants.SOUND_DEVICE_ADDED)
					{
						soundDevAdded=true;
					}
					else if(alertType == AlertConstants.SOUND_DEVICE_REMOVED)
					{
						soundDevRemoved=true;
					}
					else if(alertType == AlertConstants.POINTING_DEVICE_ADDED)
					{
						pointingDevAdded=true;
					}	
					else if(alertType == AlertConstants.POINTING_DEVICE_REMOVED)
					{
						pointingDevRemoved=true;
					}
					else if(alertType == AlertConstants.USB_CONTROLLER_ADDED)
					{
						usbControllerAdded=true;
					}	
					else if(alertType == AlertConstants.USB_CONTROLLER_REMOVED)
					{
						usbControllerRemoved=true;
					}	
					else if(alertType == AlertConstants.USB_HUB_ADDED)
					{
						usbHubAdded=true;
					}	
					else if(alertType == AlertConstants.USB_HUB_REMOVED)
					{
						usbHubRemoved=true;
					}
					else if(alertType == AlertConstants.PRINTER_ADDED)
					{
						printerAdded=true;
					}	
					else if(alertType == AlertConstants.PRINTER_REMOVED)
					{
						printerRemoved=true;
					}
					else if(alertType == AlertConstants.LOGICAL_PARTITION_ADDED)
					{
						logicalParAdded=true;
					}	
					else if(alertType == AlertConstants.LOGICAL_PARTITION_REMOVED)
					{
						logicalParRemoved=true;
					}	
					else if(alertType == AlertConstants.MAPPED_LOG_ADDED)
					{
						mappedLogAdded=true;
					}	
					else if(alertType == AlertConstants.MAPPED_LOG_REMOVED)
					{
						mappedLogRemoved=true;
					}				
					else if(alertType == AlertConstants.VIDEO_CONTROLLER_ADDED)
					{
						videoConAdded=true;
					}	
					else if(alertType == AlertConstants.VIDEO_CONTROLLER_REMOVED)
					{
						videoConRemoved=true;
					}
					else if(alertType == AlertConstants.IDE_CONTROLLER_ADDED)
					{
						ideConAdded=true;
					}
					else if(alertType == AlertConstants.IDE_CONTROLLER_REMOVED)
					{
						ideConRemoved=true;
					}
					else if(alertType == AlertConstants.PCMCIA_CONTROLLER_ADDED)
					{
						pcmciaConAdded=true;
					}
					else if(alertType == AlertConstants.PCMCIA_CONTROLLER_REMOVED)
					{
						pcmciaConRemoved=true;
					}	
					else if(alertType == AlertConstants.NETWORK_ADAPTER_ADDED)
					{
						networkAdaAdded=true;
					}	
					else if(alertType == AlertConstants.NETWORK_ADAPTER_REMOVED)
					{
						networkAdaRemoved=true;
					}	
					else if(alertType == AlertConstants.MODEM_ADDED)
					{
						modemAdded=true;
					}	
					else if(alertType == AlertConstants.MODEM_REMOVED)
					{
						modemRemoved=true;
					}
					else if(alertType == AlertConstants.SERIAL_PORT_ADDED)
					{
						serialPorAdded=true;
					}	
					else if(alertType == AlertConstants.SERIAL_PORT_REMOVED)
					{
						serialPortRemoved=true;
					}
					else if(alertType == AlertConstants.PARALLEL_PORT_ADDED)
					{
						parallelPorAdded=true;
					}	
					else if(alertType == AlertConstants.PARALLEL_PORT_REMOVED)
					{
						parallelPorRemoved=true;
					}
					else if(alertType == AlertConstants.PHYSICAL_MEM_ADDED)
					{
						memorySloAdded=true;
					}	
					else if(alertType == AlertConstants.PHYSICAL_MEM_REMOVED)
					{
						memorySloRemoved=true;
					}	
					else if(alertType == AlertConstants.BATTERY_ADDED)
					{
						batteryAdded=true;
					}	
					else if(alertType == AlertConstants.BATTERY_REMOVED)
					{
						batteryRemoved=true;
					}
					else if(alertType == AlertConstants.CDROM_ADDED)
					{
						cdRomAdded=true;
					}	
					else if(alertType == AlertConstants.CDROM_REMOVED)
					{
						cdRomRemoved=true;
					}	
					else if(alertType == AlertConstants.HARD_DRIVE_ADDED)
					{
						hdAdded=true;
					}	
					else if(alertType == AlertConstants.HARD_DRIVE_REMOVED)
					{
						hdRemoved=true;
					}
					else if(alertType == AlertConstants.BIOS_ADDED)
					{
						biosAdded=true;
					}	
					else if(alertType == AlertConstants.BIOS_REMOVED)
					{
						biosRemoved=true;
					}	
					else if(alertType == AlertConstants.PROCESSOR_ADDED)
					{
						processorAdded=true;
					}
					else if(alertType == AlertConstants.PROCESSOR_REMOVED)
					{
						processorRemoved=true;
					}
					else if(alertType == AlertConstants.MOTHERBOARD_ADDED)
					{
						motherboardAdded=true;
					}	
					else if(alertType == AlertConstants.MOTHERBOARD_REMOVED)
					{
						motherboardRemoved=true;
					}
					else if(alertType == AlertConstants.DISK_SPACE_ALERT ){
						diskSpaceAlertConfigured = true;
					}
					else if(alertType == AlertConstants.PARTITION_DISK_SPACE_ALERT ){
						diskParitionSpaceAlertConfigured = true;
					}
					else if(alertType == AlertConstants.CERTIFICATE_ALERT ){
						certificateAlertConfigured = true;
					}
				}
			}
			
			boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        	request.setAttribute("isMSP", isMSP);
			// -1 means no stored threshold; the getters below replace it, and any value still -1
			// leaves the form property at its configured default.
			int uLicPercent = -1;
			int oLicPercent = -1;
			uLicPercent = AlertsUtil.getInstance().getLicPercent(customerId,AlertConstants.UNDER_LICENSE);
			oLicPercent = AlertsUtil.getInstance().getLicPercent(customerId,AlertConstants.OVER_LICENSE);
			int diskSpceAlertPercent = AlertsUtil.getInstance().getDiskSpaceAlertPercent(customerId,AlertConstants.DISK_SPACE_ALERT);
			int partitionSpaceAlertPercent = AlertsUtil.getInstance().getDiskSpaceAlertPercent(customerId,AlertConstants.PARTITION_DISK_SPACE_ALERT);
			int certificateDays = AlertsUtil.getInstance().getCertificateAlertDays(customerId,technicianID,AlertConstants.CERTIFICATE_ALERT);
			logger.log(Level.INFO,"Inventory Management : Dyna Form For Configure Alert : " +dynaForm);
			// These form property names are read back one by one in updateAlertSettings, so both
			// methods and the form definition must keep the same set of names.
			dynaForm.set("ENABLE_NEW_HW_ADDED_ALERT",hwAdded);
			dynaForm.set("ENABLE_HW_REMOVED_ALERT",hwRemoved);
			dynaForm.set("ENABLE_SOFTWARE_INSTALLED_ALERT",swInstalled);
			dynaForm.set("ENABLE_SOFTWARE_UNINSTALLED_ALERT",swUinstalled);
			dynaForm.set("ENABLE_UNDERLICENSED_SW_ALERT",underLicenseDetected);
			dynaForm.set("ENABLE_LICENSE_EXPIRED_ALERT",licenseExpiredDetected);
			dynaForm.set("ENABLE_COMMERCIAL_SOFTWARE_INSTALLED_ALERT",commswInstalled);
			dynaForm.set("ENABLE_COMMERCIAL_SOFTWARE_UN_INSTALLED_ALERT",commswUnInstalled);
			dynaForm.set("ENABLE_PROHIBITED_SW_INSTALLED_ALERT",prohbSwInstalled);
			dynaForm.set("ENABLE_OVERLICENSED_SW_ALERT",overLicenseDetected);
			dynaForm.set("ENABLE_MONITOR_ADDED_ALERT",monitorAdded);
			dynaForm.set("ENABLE_KEYBOARD_ADDED_ALERT",keyboardAdded);
			dynaForm.set("ENABLE_SOUND_DEVICE_ADDED_ALERT",soundDevAdded);
			dynaForm.set("ENABLE_POINTING_DEVICE_ADDED_ALERT",pointingDevAdded);
			dynaForm.set("ENABLE_USB_CONTROLLER_ADDED_ALERT",usbControllerAdded);
			dynaForm.set("ENABLE_USB_HUB_ADDED_ALERT",usbHubAdded);
			dynaForm.set("ENABLE_PRINTER_ADDED_ALERT",printerAdded);
			dynaForm.set("ENABLE_LOGICAL_PARTITION_ADDED_ALERT",logicalParAdded);
			dynaForm.set("ENABLE_MAPPED_LOG_DISK_ADDED_ALERT",mappedLogAdded);
			dynaForm.set("ENABLE_VIDEO_CONTROLLER_ADDED_ALERT",videoConAdded);
			dynaForm.set("ENABLE_IDE_CONTROLLER_ADDED_ALERT",ideConAdded);
			dynaForm.set("ENABLE_PCMCIA_CONTROLLER_ADDED_ALERT",pcmciaConAdded);
			dynaForm.set("ENABLE_NET_ADAPTER_ADDED_ALERT",networkAdaAdded);
			dynaForm.set("ENABLE_MODEM_ADDED_ALERT",modemAdded);
			dynaForm.set("ENABLE_SERIAL_PORT_ADDED_ALERT",serialPorAdded);
			dynaForm.set("ENABLE_PARALLEL_PORT_ADDED_ALERT",parallelPorAdded);
			dynaForm.set("ENABLE_MEMORY_SLOTS_ADDED_ALERT",memorySloAdded);
			dynaForm.set("ENABLE_BATTERY_ADDED_ALERT",batteryAdded);
			dynaForm.set("ENABLE_CDROM_ADDED_ALERT",cdRomAdded);
			dynaForm.set("ENABLE_HD_ADDED_ALERT",hdAdded);
			dynaForm.set("ENABLE_BIOS_ADDED_ALERT",biosAdded);
			dynaForm.set("ENABLE_PROCESSOR_ADDED_ALERT",processorAdded);
			dynaForm.set("ENABLE_MOTHERBOARD_ADDED_ALERT",motherboardAdded);
			dynaForm.set("ENABLE_MONITOR_REMOVED_ALERT",monitorRemoved);
			dynaForm.set("ENABLE_KEYBOARD_REMOVED_ALERT",keyboardRemoved);
			dynaForm.set("ENABLE_SOUND_DEVICE_REMOVED_ALERT",soundDevRemoved);
			dynaForm.set("ENABLE_POINTING_DEVICE_REMOVED_ALERT",pointingDevRemoved);
			dynaForm.set("ENABLE_USB_CONTROLLER_REMOVED_ALERT",usbControllerRemoved);
			dynaForm.set("ENABLE_USB_HUB_REMOVED_ALERT",usbHubRemoved);
			dynaForm.set("ENABLE_PRINTER_REMOVED_ALERT",printerRemoved);
			dynaForm.set("ENABLE_LOGICAL_PARTITION_REMOVED_ALERT",logicalParRemoved);
			dynaForm.set("ENABLE_MAPPED_LOG_DISK_REMOVED_ALERT",mappedLogRemoved);
			dynaForm.set("ENABLE_VIDEO_CONTROLLER_REMOVED_ALERT",videoConRemoved);
			dynaForm.set("ENABLE_IDE_CONTROLLER_REMOVED_ALERT",ideConRemoved);
			dynaForm.set("ENABLE_PCMCIA_CONTROLLER_REMOVED_ALERT",pcmciaConRemoved);
			dynaForm.set("ENABLE_NET_ADAPTER_REMOVED_ALERT",networkAdaRemoved);
			dynaForm.set("ENABLE_MODEM_REMOVED_ALERT",modemRemoved);
			dynaForm.set("ENABLE_SERIAL_PORT_REMOVED_ALERT",serialPortRemoved);
			dynaForm.set("ENABLE_PARALLEL_PORT_REMOVED_ALERT",parallelPorRemoved);
			dynaForm.set("ENABLE_MEMORY_SLOTS_REMOVED_ALERT",memorySloRemoved);
			dynaForm.set("ENABLE_BATTERY_REMOVED_ALERT",batteryRemoved);
			dynaForm.set("ENABLE_CDROM_REMOVED_ALERT",cdRomRemoved);
			dynaForm.set("ENABLE_HD_REMOVED_ALERT",hdRemoved);
			dynaForm.set("ENABLE_BIOS_REMOVED_ALERT",biosRemoved);
			dynaForm.set("ENABLE_PROCESSOR_REMOVED_ALERT",processorRemoved);
			dynaForm.set("ENABLE_MOTHERBOARD_REMOVED_ALERT",motherboardRemoved);
			dynaForm.set("ENABLE_DISK_SPACE_ALERT",diskSpaceAlertConfigured);
			dynaForm.set("ENABLE_PARTITION_FREE_SPACE_ALERT",diskParitionSpaceAlertConfigured);
			dynaForm.set("ENABLE_CERTIFICATE_ALERT",certificateAlertConfigured);
			// Thresholds are copied into the form only when a stored value exists, so a page shown
			// before any save keeps the form defaults.
			if(uLicPercent!=-1)
			{
				dynaForm.set("ULicPercent",uLicPercent);
			}
			if(oLicPercent!=-1)
			{
				dynaForm.set("OLicPercent",oLicPercent);
			}
			if(diskSpceAlertPercent!=-1)
			{
				dynaForm.set("diskSpacePercent",diskSpceAlertPercent);
			}
			if(partitionSpaceAlertPercent!=-1)
			{
				dynaForm.set("partitionSpacePercent",partitionSpaceAlertPercent);
			}
			if(certificateDays!=-1)
			{
				dynaForm.set("certificateAlertDays",certificateDays);
			}
			InvMailManager mailManager = new InvMailManager();
			// Alert addresses are stored under the "Inventory" key, separate from the
			// "inventory-schedule" key used for schedule mails.
			String emailList = mailManager.getEMailAddress("Inventory", customerId, technicianID);
			dynaForm.set("EMAIL_ID",emailList);
			// "Inventory" goes to the inventory-tab view with its back link; any other or missing
			// tab goes to the admin-tab view.
			if("Inventory".equals(selectedTab)){
					request.setAttribute("backLink","/inventoryTab.do?actionToCall=showInventoryHomePage");
					return mapping.findForward("configInvAlertsInvTab");
				}else{
					request.setAttribute("backLink","/adminPage.do?actionToCall=showAdminTab");
					return mapping.findForward("configInvAlertsAdminTab");
				} 
            
        }
			catch(Exception exp)
			{
				logger.log(Level.WARNING,"Inventory Management : Exception while showing configure alerts page... ",exp);
				return  SYMClientUtil.handleException(	new SyMException(1002,exp),request,mapping,	"InventoryconfigFailure");
			}
    }
	
	
	
	/**
	 * Stores the alert settings posted through the DynaActionForm and redirects back to
	 * configureAlerts with the tab and a choice of "email" or "sdp". Every flag and threshold
	 * property must be present as a non-null Boolean or Integer; otherwise the cast throws and the
	 * request ends in handleException.
	 */
	public ActionForward updateAlertSettings(ActionMapping mapping, ActionForm form, 
    			HttpServletRequest request, HttpServletResponse response)
	{
		logger.log(Level.INFO,"Inventory Management : Action to update E Mail alert settings");
		try{
			   String selectedTab=request.getParameter("tab");
			   String choice = "";
	           DynaActionForm dynaForm = (DynaActionForm) form; 
	           InvMailManager mailManager = new InvMailManager();
	           boolean isHTREnabled = SolutionUtil.getInstance().isInvHTRIntegrationMode();
	           boolean hwAdded = ((Boolean)dynaForm.get("ENABLE_NEW_HW_ADDED_ALERT")).booleanValue();
	           boolean hwRemoved = ((Boolean)dynaForm.get("ENABLE_HW_REMOVED_ALERT")).booleanValue();
	           boolean swInstalled = ((Boolean)dynaForm.get("ENABLE_SOFTWARE_INSTALLED_ALERT")).booleanValue();
	           boolean swUninstalled = ((Boolean)dynaForm.get("ENABLE_SOFTWARE_UNINSTALLED_ALERT")).booleanValue();
	           boolean underLicenseDetected = ((Boolean)dynaForm.get("ENABLE_UNDERLICENSED_SW_ALERT")).booleanValue();
	           boolean licenseExpiredDetected = ((Boolean)dynaForm.get("ENABLE_LICENSE_EXPIRED_ALERT")).booleanValue();
	           boolean commswInstalled = ((Boolean)dynaForm.get("ENABLE_COMMERCIAL_SOFTWARE_INSTALLED_ALERT")).booleanValue();
	           boolean commswUnInstalled = ((Boolean)dynaForm.get("ENABLE_COMMERCIAL_SOFTWARE_UN_INSTALLED_ALERT")).booleanValue();
	           boolean prohbSwInstalled = ((Boolean)dynaForm.get("ENABLE_PROHIBITED_SW_INSTALLED_ALERT")).booleanValue();
	           boolean overLicenseDetected = ((Boolean)dynaForm.get("ENABLE_OVERLICENSED_SW_ALERT")).booleanValue();
	           boolean monitorAdded = ((Boolean)dynaForm.get("ENABLE_MONITOR_ADDED_ALERT")).booleanValue();
	           boolean keyboardAdded = ((Boolean)dynaForm.get("ENABLE_KEYBOARD_ADDED_ALERT")).booleanValue();
	           boolean soundDevAdded = ((Boolean)dynaForm.get("ENABLE_SOUND_DEVICE_ADDED_ALERT")).booleanValue();
	           boolean pointingDevAdded = ((Boolean)dynaForm.get("ENABLE_POINTING_DEVICE_ADDED_ALERT")).booleanValue();
	           boolean usbConAdded = ((Boolean)dynaForm.get("ENABLE_USB_CONTROLLER_ADDED_ALERT")).booleanValue();
	           boolean usbHubAdded = ((Boolean)dynaForm.get("ENABLE_USB_HUB_ADDED_ALERT")).booleanValue();
	           boolean printerAdded = ((Boolean)dynaForm.get("ENABLE_PRINTER_ADDED_ALERT")).booleanValue();
	           boolean logParAdded = ((Boolean)dynaForm.get("ENABLE_LOGICAL_PARTITION_ADDED_ALERT")).booleanValue();
	           boolean mappedLogAdded = ((Boolean)dynaForm.get("ENABLE_MAPPED_LOG_DISK_ADDED_ALERT")).booleanValue();
	           boolean videoConAdded = ((Boolean)dynaForm.get("ENABLE_VIDEO_CONTROLLER_ADDED_ALERT")).booleanValue();
	           boolean ideConAdded = ((Boolean)dynaForm.get("ENABLE_IDE_CONTROLLER_ADDED_ALERT")).booleanValue();
	           boolean pcmciaAdded = ((Boolean)dynaForm.get("ENABLE_PCMCIA_CONTROLLER_ADDED_ALERT")).booleanValue();
	           boolean networkAdaAdded = ((Boolean)dynaForm.get("ENABLE_NET_ADAPTER_ADDED_ALERT")).booleanValue();
	           boolean modemAdded = ((Boolean)dynaForm.get("ENABLE_MODEM_ADDED_ALERT")).booleanValue();
	           boolean serialPorAdded = ((Boolean)dynaForm.get("ENABLE_SERIAL_PORT_ADDED_ALERT")).booleanValue();
	           boolean parallelPorAdded = ((Boolean)dynaForm.get("ENABLE_PARALLEL_PORT_ADDED_ALERT")).booleanValue();
	           boolean memorySloAdded = ((Boolean)dynaForm.get("ENABLE_MEMORY_SLOTS_ADDED_ALERT")).booleanValue();
	           boolean batteryAdded = ((Boolean)dynaForm.get("ENABLE_BATTERY_ADDED_ALERT")).booleanValue();
	           boolean cdromAdded = ((Boolean)dynaForm.get("ENABLE_CDROM_ADDED_ALERT")).booleanValue();
	           boolean hdAdded = ((Boolean)dynaForm.get("ENABLE_HD_ADDED_ALERT")).booleanValue();
	           boolean biosAdded = ((Boolean)dynaForm.get("ENABLE_BIOS_ADDED_ALERT")).booleanValue();
	           boolean processorAdded = ((Boolean)dynaForm.get("ENABLE_PROCESSOR_ADDED_ALERT")).booleanValue();
	           boolean motherboardAdded = ((Boolean)dynaForm.get("ENABLE_MOTHERBOARD_ADDED_ALERT")).booleanValue();	           
	           boolean monitorRemoved = ((Boolean)dynaForm.get("ENABLE_MONITOR_REMOVED_ALERT")).booleanValue();
	           boolean keyboardRemoved = ((Boolean)dynaForm.get("ENABLE_KEYBOARD_REMOVED_ALERT")).booleanValue();
	           boolean soundDevRemoved = ((Boolean)dynaForm.get("ENABLE_SOUND_DEVICE_REMOVED_ALERT")).booleanValue();	           
	           boolean pointingDevRemoved = ((Boolean)dynaForm.get("ENABLE_POINTING_DEVICE_REMOVED_ALERT")).booleanValue();
	           boolean usbConRemoved = ((Boolean)dynaForm.get("ENABLE_USB_CONTROLLER_REMOVED_ALERT")).booleanValue();
	           boolean usbHubRemoved = ((Boolean)dynaForm.get("ENABLE_USB_HUB_REMOVED_ALERT")).booleanValue();	           
           	   boolean printerRemoved = ((Boolean)dynaForm.get("ENABLE_PRINTER_REMOVED_ALERT")).booleanValue();
           	   boolean logParRemoved = ((Boolean)dynaForm.get("ENABLE_LOGICAL_PARTITION_REMOVED_ALERT")).booleanValue();
           	   boolean mappedLogRemoved = ((Boolean)dynaForm.get("ENABLE_MAPPED_LOG_DISK_REMOVED_ALERT")).booleanValue();           	   
        	   boolean videoConRemoved = ((Boolean)dynaForm.get("ENABLE_VIDEO_CONTROLLER_REMOVED_ALERT")).booleanValue();
        	   boolean ideConRemoved = ((Boolean)dynaForm.get("ENABLE_IDE_CONTROLLER_REMOVED_ALERT")).booleanValue();
        	   boolean pcmciaConRemoved = ((Boolean)dynaForm.get("ENABLE_PCMCIA_CONTROLLER_REMOVED_ALERT")).booleanValue();
        	   boolean networkAdaRemoved = ((Boolean)dynaForm.get("ENABLE_NET_ADAPTER_REMOVED_ALERT")).booleanValue();
        	   boolean modemRemoved = ((Boolean)dynaForm.get("ENABLE_MODEM_REMOVED_ALERT")).booleanValue();
        	   boolean serialPorRemoved = ((Boolean)dynaForm.get("ENABLE_SERIAL_PORT_REMOVED_ALERT")).booleanValue();
         	   boolean parallelPorRemoved = ((Boolean)dynaForm.get("ENABLE_PARALLEL_PORT_REMOVED_ALERT")).booleanValue();
         	   boolean memorySloRemoved = ((Boolean)dynaForm.get("ENABLE_MEMORY_SLOTS_REMOVED_ALERT")).booleanValue();
         	   boolean batteryRemoved = ((Boolean)dynaForm.get("ENABLE_BATTERY_REMOVED_ALERT")).booleanValue();
         	   boolean cdRomRemoved = ((Boolean)dynaForm.get("ENABLE_CDROM_REMOVED_ALERT")).booleanValue();
         	   boolean hdRemoved = ((Boolean)dynaForm.get("ENABLE_HD_REMOVED_ALERT")).booleanValue();
         	   boolean biosRemoved = ((Boolean)dynaForm.get("ENABLE_BIOS_REMOVED_ALERT")).booleanValue();
         	   boolean processorRemoved = ((Boolean)dynaForm.get("ENABLE_PROCESSOR_REMOVED_ALERT")).booleanValue();
         	   boolean motherboardRemoved = ((Boolean)dynaForm.get("ENABLE_MOTHERBOARD_REMOVED_ALERT")).booleanValue();
         	   boolean diskSpaceAlert = ((Boolean)dynaForm.get("ENABLE_DISK_SPACE_ALERT")).booleanValue();
         	   boolean partitionSpaceAlert = ((Boolean)dynaForm.get("ENABLE_PARTITION_FREE_SPACE_ALERT")).booleanValue();
         	   boolean certificateAlert = ((Boolean)dynaForm.get("ENABLE_CERTIFICATE_ALERT")).booleanValue();
		       int uLicPercent = ((Integer) dynaForm.get("ULicPercent")).intValue();
			   int oLicPercent= (Integer) dynaForm.get("OLicPercent") ;
			   int diskSpacePercent= (Integer) dynaForm.get("diskSpacePercent") ;
			   int partitionSpacePercent = (Integer)dynaForm.get("partitionSpacePercent");
			   int certificateAlertDays = (Integer)dynaForm.get("certificateAlertDays");
			   // The posted thresholds are also placed in the request so the values are available
			   // there as well.
			   request.setAttribute("ULicPercent", uLicPercent);
			   request.setAttribute("OLicPercent", oLicPercent);
			   request.setAttribute("diskSpacePercent",diskSpacePercent);
			   request.setAttribute("partitionSpacePercent",partitionSpacePercent);
			   request.setAttribute("certificateAlertDays",certificateAlertDays);
			  
	           // Maps each AlertConstants type to its posted flag; the mail manager receives this
	           // whole map, so every type shown on the form has an entry.
	           Hashtable alertSettingsHash = new Hashtable();
			   alertSettingsHash.put(AlertConstants.HARDWARE_ADDED,hwAdded);
			   alertSettingsHash.put(AlertConstants.HARDWARE_REMOVED,hwRemoved);
			   alertSettingsHash.put(AlertConstants.SOFTWARE_INSTALLED,swInstalled);
			   alertSettingsHash.put(AlertConstants.SOFTWARE_UNINSTALLED,swUninstalled);
			   alertSettingsHash.put(AlertConstants.UNDER_LICENSE,underLicenseDetected);
			   alertSettingsHash.put(AlertConstants.LICENSE_EXPIRED,licenseExpiredDetected);
			   alertSettingsHash.put(AlertConstants.COMMERCIAL_SOFTWARE_INSTALLED,commswInstalled);
			   alertSettingsHash.put(AlertConstants.COMMERCIAL_SOFTWARE_UN_INSTALLED,commswUnInstalled);
			   alertSettingsHash.put(AlertConstants.PROHIBITED_SW_INSTALLED,prohbSwInstalled);
			   alertSettingsHash.put(AlertConstants.OVER_LICENSE,overLicenseDetected);
			   alertSettingsHash.put(AlertConstants.MONITOR_ADDED, monitorAdded);
			   alertSettingsHash.put(AlertConstants.KEYBOARD_ADDED,keyboardAdded); 
			   alertSettingsHash.put(AlertConstants.SOUND_DEVICE_ADDED,soundDevAdded);
			   alertSettingsHash.put(AlertConstants.POINTING_DEVICE_ADDED,pointingDevAdded);
			   alertSettingsHash.put(AlertConstants.USB_CONTROLLER_ADDED,usbConAdded);
			   alertSettingsHash.put(AlertConstants.USB_HUB_ADDED,usbHubAdded);
			   alertSettingsHash.put(AlertConstants.PRINTER_ADDED,printerAdded);
			   alertSettingsHash.put(AlertConstants.LOGICAL_PARTITION_ADDED,logParAdded);
			   alertSettingsHash.put(AlertConstants.MAPPED_LOG_ADDED,mappedLogAdded);
			   alertSettingsHash.put(AlertConstants.VIDEO_CONTROLLER_ADDED,videoConAdded);
			   alertSettingsHash.put(AlertConstants.IDE_CONTROLLER_ADDED,ideConAdded);
			   alertSettingsHash.put(AlertConstants.PCMCIA_CONTROLLER_ADDED,pcmciaAdded);
			   alertSettingsHash.put(AlertConstants.NETWORK_ADAPTER_ADDED,networkAdaAdded);
			   alertSettingsHash.put(AlertConstants.MODEM_ADDED,modemAdded);
			   alertSettingsHash.put(AlertConstants.SERIAL_PORT_ADDED,serialPorAdded);
			   alertSettingsHash.put(AlertConstants.PARALLEL_PORT_ADDED,parallelPorAdded);
			   alertSettingsHash.put(AlertConstants.PHYSICAL_MEM_ADDED,memorySloAdded);
			   alertSettingsHash.put(AlertConstants.BATTERY_ADDED,batteryAdded);
			   alertSettingsHash.put(AlertConstants.CDROM_ADDED,cdromAdded);
			   alertSettingsHash.put(AlertConstants.HARD_DRIVE_ADDED,hdAdded);
			   alertSettingsHash.put(AlertConstants.BIOS_ADDED,biosAdded);
			   alertSettingsHash.put(AlertConstants.PROCESSOR_ADDED,processorAdded);
			   alertSettingsHash.put(AlertConstants.MOTHERBOARD_ADDED,motherboardAdded);		   
			   alertSettingsHash.put(AlertConstants.MONITOR_REMOVED, monitorRemoved);		   
			   alertSettingsHash.put(AlertConstants.KEYBOARD_REMOVED,keyboardRemoved); 		   
			   alertSettingsHash.put(AlertConstants.SOUND_DEVICE_REMOVED,soundDevRemoved);			   
			   alertSettingsHash.put(AlertConstants.POINTING_DEVICE_REMOVED,pointingDevRemoved);			   
			   alertSettingsHash.put(AlertConstants.USB_CONTROLLER_REMOVED,usbConRemoved);			   
			   alertSettingsHash.put(AlertConstants.USB_HUB_REMOVED,usbHubRemoved);			   
			   alertSettingsHash.put(AlertConstants.PRINTER_REMOVED,printerRemoved);			   
			   alertSettingsHash.put(AlertConstants.LOGICAL_PARTITION_REMOVED,logParRemoved);			   
			   alertSettingsHash.put(AlertConstants.MAPPED_LOG_REMOVED,mappedLogRemoved);			   
			   alertSettingsHash.put(AlertConstants.VIDEO_CONTROLLER_REMOVED,videoConRemoved);			   
			   alertSettingsHash.put(AlertConstants.IDE_CONTROLLER_REMOVED,ideConRemoved);
			   alertSettingsHash.put(AlertConstants.PCMCIA_CONTROLLER_REMOVED,pcmciaConRemoved);
			   alertSettingsHash.put(AlertConstants.NETWORK_ADAPTER_REMOVED,networkAdaRemoved);
			   alertSettingsHash.put(AlertConstants.MODEM_REMOVED,modemRemoved);
			   alertSettingsHash.put(AlertConstants.SERIAL_PORT_REMOVED,serialPorRemoved);
			   alertSettingsHash.put(AlertConstants.PARALLEL_PORT_REMOVED,parallelPorRemoved);
			   alertSettingsHash.put(AlertConstants.PHYSICAL_MEM_REMOVED,memorySloRemoved);
			   alertSettingsHash.put(AlertConstants.BATTERY_REMOVED,batteryRemoved);
			   alertSettingsHash.put(AlertConstants.CDROM_REMOVED,cdRomRemoved);
			   alertSettingsHash.put(AlertConstants.HARD_DRIVE_REMOVED,hdRemoved);
			   alertSettingsHash.put(AlertConstants.BIOS_REMOVED,biosRemoved);
			   alertSettingsHash.put(AlertConstants.PROCESSOR_REMOVED,processorRemoved);		   
			   alertSettingsHash.put(AlertConstants.MOTHERBOARD_REMOVED,motherboardRemoved);
			   alertSettingsHash.put(AlertConstants.DISK_SPACE_ALERT, diskSpaceAlert);
			   alertSettingsHash.put(AlertConstants.PARTITION_DISK_SPACE_ALERT, partitionSpaceAlert);
			   alertSettingsHash.put(AlertConstants.CERTIFICATE_ALERT, certificateAlert);
				CustomerInfoUtil.getInstance().isMSP();
	           Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
	           Long technicianID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
	           // License percentages are stored on every save, but the disk, partition and
	           // certificate thresholds only when their alert is enabled, so turning one of those
	           // alerts off keeps its previous threshold.
	           AlertsUtil.getInstance().updateLicPercent(customerId,AlertConstants.UNDER_LICENSE,uLicPercent);
	           AlertsUtil.getInstance().updateLicPercent(customerId,AlertConstants.OVER_LICENSE,oLicPercent);
			   if(diskSpaceAlert){
	           	AlertsUtil.getInstance().updateDiskSpaceAlert(customerId,AlertConstants.DISK_SPACE_ALERT,diskSpacePercent);
	       		}
			   if(partitionSpaceAlert){
	           	AlertsUtil.getInstance().updateDiskSpaceAlert(customerId,AlertConstants.PARTITION_DISK_SPACE_ALERT,partitionSpacePercent);
	       		}
	           if(certificateAlert){
	           	AlertsUtil.getInstance().updateCertificateAlert(customerId,technicianID,certificateAlertDays,AlertConstants.CERTIFICATE_ALERT);
	       		}
	           
	           // Outside HTR mode the flags and the EMAIL_ID address are stored together; in HTR
	           // mode only the flags are stored and the posted address is ignored. The choice
	           // value picks the confirmation text in configureAlerts.
	           if(isHTREnabled != true){
			   String email = (String)dynaForm.get("EMAIL_ID");
			   logger.log(Level.INFO,"Inventory Management : Going to set Inventory Mail Alerts with the following values : "+alertSettingsHash);
			   mailManager.setEMailAlertsAndAddress(customerId , technicianID,alertSettingsHash, email );
			   choice = "email";
			   }else{
			   mailManager.setCustomerEMailAlerts(customerId , technicianID,alertSettingsHash);
			   choice = "sdp";
			   }
			    String fwdString="/inventoryAlertSettings.do?actionToCall=configureAlerts";
			   if(selectedTab!=null && "Inventory".equals(selectedTab)){
			   // The ENABLE_EMAIL_ALERTS banner is shown when none of these seven flags is set;
			   // hardware removal and all device-level flags do not count. The banner state is
			   // changed only on the Inventory tab.
			   if(!hwAdded && !underLicenseDetected && !licenseExpiredDetected && !commswInstalled && !commswUnInstalled && !prohbSwInstalled && !overLicenseDetected){
				logger.log(Level.INFO,"Showing Message box for Inventory Email Alerts");
				MessageProvider.getInstance().unhideMessage("ENABLE_EMAIL_ALERTS");
			   }
			   else{
				logger.log(Level.INFO,"Hiding Message box for Inventory Email Alerts");
			    MessageProvider.getInstance().hideMessage("ENABLE_EMAIL_ALERTS");
			   }
			   
			   fwdString="/inventoryAlertSettings.do?actionToCall=configureAlerts&tab=Inventory&choice="+choice;
			 
		  }	else{
		  	fwdString="/inventoryAlertSettings.do?actionToCall=configureAlerts&tab=Admin&choice="+choice;
		  			   }
			   
			// The destination URL is handed to QuickLoadUtil, which writes the response itself, so
			// null is returned to stop Struts from forwarding again.
			QuickLoadUtil.redirectURL(fwdString, request, response);
			return null;
		}
		catch(Exception exp)
		{
			logger.log(Level.WARNING,"Inventory Management : Exception while showing configure alerts page... ",exp);
			return  SYMClientUtil.handleException(	new SyMException(1002,exp),request,mapping,	"InventoryconfigFailure");
		}
    }
	
	
	
	
	/**
	 * Returns true when the named scheduler has at least one ScheduledTaskDetails row, found
	 * through an inner join of SchedulerClasses and ScheduledTaskDetails on SCHEDULER_CLASS_ID. A
	 * scheduler class without task rows, an unknown name or a DataAccessException all give false;
	 * the exception is logged without its stack trace.
	 */
	public static boolean isScheduleMappedToUser(String schedulerName){
		boolean schedulerMappedToUser = false;
		SelectQuery query = new SelectQueryImpl(new Table("SchedulerClasses"));
		query.addSelectColumn(Column.getColumn("ScheduledTaskDetails", "TASK_ID"));
		query.addJoin(new Join("SchedulerClasses", "ScheduledTaskDetails", new String[]{"SCHEDULER_CLASS_ID"}, new String[]{"SCHEDULER_CLASS_ID"}, Join.INNER_JOIN));
		query.setCriteria(new Criteria(Column.getColumn("SchedulerClasses", "SCHEDULER_NAME"),schedulerName,QueryConstants.EQUAL));
		DataObject dObj = null;
		try{
			dObj = DataAccess.get(query);
			if(dObj != null && !dObj.isEmpty()){
				schedulerMappedToUser = true;
			}
		}catch (DataAccessException e) {
			logger.log(Level.SEVERE,"Exception Occurred while checking user mapping for a given schedule");
		}
		return schedulerMappedToUser;
	}
	
	
	/**
	 * File scan counterpart of showScheduleScanSettingsPage: the task is looked up under
	 * "inventory_scheduled_file_scan" and the schedule name with code 9000, but the email list
	 * uses the same "inventory-schedule" key as the regular schedule and the view is the same
	 * "invScheduleSettings".
	 */
	public ActionForward showFileScanScheduleSettingsPage(ActionMapping mapping, ActionForm form, 
    		HttpServletRequest request, HttpServletResponse response) {
		
		try
		{
			Long technicianID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			Long customerID =		CustomerInfoUtil.getInstance().getCustomerId();
			Long taskID  = InventoryConfigurationUtil.getInstance().getTaskIDForTechnician("inventory_scheduled_file_scan",technicianID);
			if(taskID==null)
			{
				request.setAttribute("showNoScheduleAlert","true");	
			}
			else
			{
				request.setAttribute("showNoScheduleAlert","false");
			}
			// As on the regular settings page, tid replaces the technician only after the alert
			// flag was computed for the logged-in user.
			if(request.getParameter("tid") != null)
			{
				technicianID =  Long.parseLong(request.getParameter("tid"));
			}
			String selectedTab=request.getParameter("tab");
			if(selectedTab!=null && "Inventory".equals(selectedTab)){
				request.setAttribute("selectedTab","Inventory");	
				request.setAttribute("selectedTabLinkName",com.adventnet.i18n.I18N.getMsg("dc.common.INVENTORY"));
			}else{
				request.setAttribute("selectedTab","Admin");
				request.setAttribute("selectedTabLinkName",com.adventnet.i18n.I18N.getMsg("dc.admin.common.ADMIN"));
			}
			String scheduleName = InvUtil.getInstance().getScheduleNameForInvTechnician(9000,customerID,technicianID);
			if(!isScheduleMappedToUser(scheduleName)){
				request.setAttribute("scheduleMappedToUser", "false");
			}
			boolean isScheduleDisabled = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled(scheduleName);
			ApiFactoryProvider.getSchedulerAPI().setScheduledValuesInJson(scheduleName,request,false,true,isScheduleDisabled,true);
			request.setAttribute("tabName","scheduleTab");
			request.setAttribute("tabDetails","scheduleDetails");
			InvMailManager mailmanager = new InvMailManager();
			String emailList=null;
			emailList = mailmanager.getEMailAddress("inventory-schedule", customerID, technicianID);
			request.setAttribute("EMAIL",emailList);
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING,"Failure in showScheduleScanSummaryPage : ",e);
			return null;
		}
		return mapping.findForward("invScheduleSettings");
	}
	
	
	/**
	 * File scan summary view: same steps as showScheduleScanSummaryPage with code 9000 and the
	 * file scan task key, without tid override or email, forwarding to "invFileScanSchedulerPage".
	 */
	public ActionForward showFileScanScheduleSummaryPage(ActionMapping mapping, ActionForm form, 
    		HttpServletRequest request, HttpServletResponse response) {
		
		try
		{
			Long technicianID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			Long customerID =		CustomerInfoUtil.getInstance().getCustomerId();
			Long taskID  = InventoryConfigurationUtil.getInstance().getTaskIDForTechnician("inventory_scheduled_file_scan",technicianID);
			if(taskID==null)
			{
				request.setAttribute("showNoScheduleAlert","true");	
			}
			else
			{
				request.setAttribute("showNoScheduleAlert","false");
			}
			String selectedTab=request.getParameter("tab");
			if(selectedTab!=null && "Inventory".equals(selectedTab)){
				request.setAttribute("selectedTab","Inventory");	
				request.setAttribute("selectedTabLinkName",com.adventnet.i18n.I18N.getMsg("dc.common.INVENTORY"));
			}else{
				request.setAttribute("selectedTab","Admin");
				request.setAttribute("selectedTabLinkName",com.adventnet.i18n.I18N.getMsg("dc.admin.common.ADMIN"));
			}
			String scheduleName = InvUtil.getInstance().getScheduleNameForInvTechnician(9000,customerID,technicianID);
			if(!isScheduleMappedToUser(scheduleName)){
				request.setAttribute("scheduleMappedToUser", "false");
			}
			boolean isScheduleDisabled = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled(scheduleName);
			ApiFactoryProvider.getSchedulerAPI().setScheduledValuesInJson(scheduleName,request,false,true,isScheduleDisabled,true);
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING,"Failure in showScheduleScanSummaryPage : ",e);
			return null;
		}
		return mapping.findForward("invFileScanSchedulerPage");
	}

	
	/**
	 * File scan counterpart of saveScheduledValues with workflow InvFileScanTaskCallerTemplate,
	 * code 9000, task key "inventory_scheduled_file_scan" and the file scan scheduler class. After
	 * the schedule is saved it also seeds the default file scan rules and regenerates the client
	 * data file for the customer, then forwards to showScheduleScanPage like the regular save.
	 */
	public ActionForward saveFileScanScheduledValues(ActionMapping mapping, ActionForm form, 
    		HttpServletRequest request, HttpServletResponse response)
	{
		try
		{
			Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
			Long technicianID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			boolean isForDifferentTech = false;
			
			String workflowName = "InvFileScanTaskCallerTemplate";
			String workEngineId = "DesktopCentral";
			String jsonString = "";
			if(request.getParameter("scheduleJsonObj") != null){
		    		jsonString =request.getParameter("scheduleJsonObj");
		    		jsonString = URLDecoder.decode(jsonString,"UTF-8");
				logger.log(Level.INFO,"jsonString is : "+jsonString);
			}
			JSONObject schedulerJson = new JSONObject(jsonString);
			// A missing schedulerDisabled key reads as false, so the schedule is enabled and
			// saved.
			Boolean disableSched = schedulerJson.optBoolean("schedulerDisabled");
			String modifyTechIDStr = request.getParameter("selectedTechID");
			if(modifyTechIDStr != null && !modifyTechIDStr.trim().equalsIgnoreCase(""))
			{
				Long modifyTechnicianID = Long.valueOf(modifyTechIDStr);
				if(!technicianID.equals(modifyTechnicianID))
				{
					technicianID = modifyTechnicianID;
					isForDifferentTech = true;
				}
			}
			String tabName="scheduleSummaryTab";
			String tabDetails= "scheduleSummaryDetails";
			if(!isForDifferentTech)
			{
				tabName="scheduleTab";
				tabDetails= "scheduleDetails";
			}
			// Code 9000 matches the one passed to createScheduleFromJson below, so this is the
			// name of the file scan scheduler being saved.
			String scheduleName = InvUtil.getInstance().getScheduleNameForInvTechnician(9000,customerID,technicianID);
			String selectedTab=request.getParameter("tab");
			if(selectedTab==null){
				selectedTab="Inventory";
			}
			DCCoreUserHandler.getDCUser(technicianID);
			Long loggedInTechnicianID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			DCCoreUserHandler.getDCUser(loggedInTechnicianID);
			// The disable path returns early without storing the email, creating the schedule or
			// touching the file scan rules.
			if(disableSched){
				ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE,scheduleName);
				Object remarksArgs = "Inventory file scan has been "+I18N.getMsg("dc.inv.DISABLED_RULE").toLowerCase();
				ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE,scheduleName);
				InvUtil.addEventLog(EventConstant.SCAN_SCHEDULE_DISABLED, customerID, remarksArgs.toString(),remarksArgs);
				return new ActionForward("/inventorySettings.do?actionToCall=showScheduleScanPage&tab="+selectedTab+"&tabName="+tabName+"&msg=disable&tabDetails="+tabDetails);
			}
			// Unlike the file scan show pages, this lookup includes the customer ID; a null result
			// reports the save as "add".
			Long taskID  = InventoryConfigurationUtil.getInstance().getTaskIDForTechnician("inventory_scheduled_file_scan",technicianID,customerID);
			String statusMsg="modify";
			 logger.log(Level.FINE,"customerID : "+customerID);

			if(selectedTab!=null && "Inventory".equals(selectedTab)){
				request.setAttribute("selectedTab","Inventory");	
				request.setAttribute("selectedTabLinkName",I18N.getMsg("dc.common.INVENTORY"));
			} else{
				request.setAttribute("selectedTab","Admin");
				request.setAttribute("selectedTabLinkName",I18N.getMsg("dc.admin.common.ADMIN"));
			}
			request.setAttribute("customersegmentation","true");
			new SchedulerUtil();
			String email = request.getParameter("EMAIL");
			// An empty EMAIL becomes null, so no address is stored and createScheduleFromJson gets
			// null.
			if(email.equals(""))
			{
				email=null;
			}
			if(email!=null){
				InvMailManager mailManager = new InvMailManager();
				mailManager.setEMailAddress(email,"inventory-schedule",customerID, technicianID);
			}
			if(taskID==null)
			{
				statusMsg="add";
			}
			ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE,scheduleName);
			taskID = ApiFactoryProvider.getSchedulerAPI().createScheduleFromJson(schedulerJson,String.valueOf(9000),"inventory_scheduled_file_scan",scheduleName,workEngineId,workflowName,"com.adventnet.sym.server.inventory.task.InvFileScanTaskScheduler",null,email,ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(),customerID,taskID);
				
			logger.log(Level.FINE,"Task_Id for inventory : "+taskID+" customerID: "+customerID+" & technicianID : "+technicianID);
			MessageProvider.getInstance().hideMessage("INV_SCAN_NOT_SCHEDULE");
			request.setAttribute("Message",I18N.getMsg("dc.inv.schedule.SETTINGS_SAVED"));
			// The default rules are loaded from the rules configuration JSON and written for this
			// customer first, so that the client data file generated next for the same customer
			// includes them.
			InvFileScanUtil.populateDefaultFileScanRules(InvFileScanUtil.getFileScanRulesConfFileJSONObject(),customerID);
			InvFileScanUtil.getInstance().generateFileScanRulesClientDataJSONFile(customerID);
			// Same remark rule as saveScheduledValues: scheduleType plus the first of dailyTime,
			// weeklyTime or monthlyTime, and a missing scheduleType ends in the catch block.
			Object remarksArgs = schedulerJson.get("scheduleType") + " inventory file schedule scan for the timing " +((schedulerJson.has("dailyTime")) ? schedulerJson.get("dailyTime") : (schedulerJson.has("weeklyTime")) ? schedulerJson.get("weeklyTime") : (schedulerJson.has("monthlyTime")) ? schedulerJson.get("monthlyTime") : "") +" has been "+I18N.getMsg("dc.inv.ENABLED_RULE").toLowerCase();
			ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE,scheduleName);
			InvUtil.addEventLog(EventConstant.SCAN_SCHEDULE_ENABLED, customerID, remarksArgs.toString(),remarksArgs);
			String fwdString="/inventorySettings.do?actionToCall=showScheduleScanPage";
			// The Inventory tab carries tabName, msg and tabDetails to showScheduleScanPage; other
			// tabs get the bare Admin URL without a status message.
			if(selectedTab!=null && "Inventory".equals(selectedTab)){
			
				return new ActionForward("/inventorySettings.do?actionToCall=showScheduleScanPage&tab=Inventory&tabName="+tabName+"&msg="+statusMsg+"&tabDetails="+tabDetails);
			}
			else{
				fwdString="/inventorySettings.do?actionToCall=showScheduleScanPage&tab=Admin";
							
			}
			return new ActionForward(fwdString);
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING,"Failure while saving Inventory Schedule Settings",e);
			try {
				request.setAttribute("Message",I18N.getMsg("dc.inv.schedule.SETTINGS_SAVE_FAILED"));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return new ActionForward();
	}
	
	/**
	 * Deletes the file scan schedule task of the tid technician and returns to
	 * showScheduleScanPage with msg=delete. Both lookups here omit the customer ID, and when no
	 * task exists nothing is deleted but the delete message is still shown.
	 */
	public ActionForward deleteFileScanScheduleDetails(ActionMapping mapping, ActionForm form, 
    		HttpServletRequest request, HttpServletResponse response)
	{
		try
		{
			Long customerID		=	CustomerInfoUtil.getInstance().getCustomerId();
			Long technicianID	=	Long.valueOf(request.getParameter("tid"));
			Long loggedInTechnicianID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			Long taskID		= InventoryConfigurationUtil.getInstance().getTaskIDForTechnician("inventory_scheduled_file_scan",technicianID);
			DCCoreUserHandler.getDCUser(technicianID);
			DCCoreUserHandler.getDCUser(loggedInTechnicianID);
			if (taskID != null)
			{
				InventoryConfigurationUtil.getInstance().removeScheduleDetails(taskID,true);
				Object remarksArgs = "Inventory file scan has been deleted.";
				InvUtil.addEventLog(EventConstant.SCAN_SCHEDULE_DELETED, customerID, remarksArgs.toString(),remarksArgs);
				
			}
			
			// The alert flag is recomputed for the logged-in user after the delete, and this
			// same-request forward keeps it for the next handler.
			technicianID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			taskID  = InventoryConfigurationUtil.getInstance().getTaskIDForTechnician("inventory_scheduled_file_scan",technicianID);
			if(taskID==null)
			{
				request.setAttribute("showNoScheduleAlert","true");	
			}
			else
			{
				request.setAttribute("showNoScheduleAlert","false");
			}
			String selectedTab=request.getParameter("tab");
			if(selectedTab==null){
				selectedTab="Inventory";
			}
		
			String fwdString="/inventorySettings.do?actionToCall=showScheduleScanPage&tab="+selectedTab+"&tabName=scheduleSummaryTab&tabDetails=scheduleSummaryDetails&msg=delete";
			return new ActionForward(fwdString);
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE,"Inventory Management : Exception while deleting schedule..",e);
			return null;
		}
	}
		
    /**
     * Enables or disables the file scan scheduler of the tid technician. The name comes from
     * getScheduleNameForInvTechnician with code 9000 rather than being built by hand as in
     * enableDisableSchedule; "enable" in any case enables, and any other action value disables.
     */
    public ActionForward enableDisableFileScanSchedule(ActionMapping mapping, ActionForm form, 
    		HttpServletRequest request, HttpServletResponse response){
	
		try
		{
			Long technicianID = Long.valueOf(request.getParameter("tid"));
			Long loggedInTechnicianID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			Long customerID =		CustomerInfoUtil.getInstance().getCustomerId();
			String workflowName = "InvFileScanTaskCallerTemplate";
			String workEngineId = "DesktopCentral";
			DCCoreUserHandler.isUserManagingAllComputers(technicianID);
			String scheduleName = InvUtil.getInstance().getScheduleNameForInvTechnician(9000,customerID,technicianID);
			String action = request.getParameter("action");
			DCCoreUserHandler.getDCUser(technicianID);
			DCCoreUserHandler.getDCUser(loggedInTechnicianID);

			if(action.equalsIgnoreCase("enable")){
				Object remarksArgs = "Inventory file scan is "+I18N.getMsg("dc.inv.ENABLED_RULE").toLowerCase();
				ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE,scheduleName);
				InvUtil.addEventLog(EventConstant.SCAN_SCHEDULE_ENABLED, customerID, remarksArgs.toString(),remarksArgs);
			}
			else{
				Object remarksArgs = "Inventory file scan is "+I18N.getMsg("dc.inv.DISABLED_RULE").toLowerCase();
				ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE,scheduleName);
				InvUtil.addEventLog(EventConstant.SCAN_SCHEDULE_DISABLED, customerID, remarksArgs.toString(),remarksArgs);
			}	
			
			// A missing tab defaults to Inventory, and msg carries the action so
			// showScheduleScanPage can show the matching status text.
			String selectedTab=request.getParameter("tab");
			if(selectedTab==null){
				selectedTab="Inventory";
			}
			String fwdString="/inventorySettings.do?actionToCall=showScheduleScanPage&tab="+selectedTab+"&tabName=scheduleSummaryTab&tabDetails=scheduleSummaryDetails&msg="+ action;
					
			return new ActionForward(fwdString);
		
		}
		catch(Exception e){
			logger.log(Level.WARNING,"Failure while enabling/disabling Inventory Schedule Settings",e);
		}
		
		return null;
		
	}
    
    /**
     * Regenerates the file scan client data file through the no-argument call, which takes no
     * customer ID, and sends the browser to the inventory home page; a SyMException is logged
     * without its stack trace and null is returned either way.
     */
    public ActionForward generateFileScanClientDataJSONFile(ActionMapping mapping, ActionForm form, 
    		HttpServletRequest request, HttpServletResponse response)
   {
    	try {
			InvFileScanUtil.getInstance().generateFileScanRulesClientDataJSONFile();
			QuickLoadUtil.redirectURL("/inventoryTab.do?actionToCall=showInventoryHomePage", request, response);
		} catch (SyMException e) {
			logger.log(Level.SEVERE, "Exception Occured While Generating File Scan Client Data JSON");
		}
    	return null;
    }
   
    /**
     * Seeds the default file scan rules from the configuration JSON, for every customer ID in the
     * database in MSP mode and for the default customer otherwise, then regenerates the client
     * data file and goes to the inventory home page. The configuration is read once and reused for
     * every customer; each of the three caught exception types is logged without its stack trace
     * and ends the remaining steps.
     */
    public ActionForward populateDefaultFileScanRules(ActionMapping mapping, ActionForm form, 
    		HttpServletRequest request, HttpServletResponse response)
   {
    	try {
			JSONObject defaultFileScanRulesObject = InvFileScanUtil.getFileScanRulesConfFileJSONObject();
			boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
			if(isMSP){
				Long[] customers = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
	     		for(Long customer : customers){
	     			InvFileScanUtil.populateDefaultFileScanRules(defaultFileScanRulesObject,customer);
		     	}
			}else{
				InvFileScanUtil.populateDefaultFileScanRules(defaultFileScanRulesObject,CustomerInfoUtil.getInstance().getDefaultCustomer());
			}
			InvFileScanUtil.getInstance().generateFileScanRulesClientDataJSONFile();
			QuickLoadUtil.redirectURL("/inventoryTab.do?actionToCall=showInventoryHomePage", request, response);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Exception Occured While Redirecting Response");
		} catch (JSONException e) {
			logger.log(Level.SEVERE, "Exception Occured While Populating Default File Scan Rules");
		} catch (SyMException e) {
			logger.log(Level.SEVERE, "Exception Occured While Generating File Scan Client Data JSON");
		}
    	return null;
    }
}
