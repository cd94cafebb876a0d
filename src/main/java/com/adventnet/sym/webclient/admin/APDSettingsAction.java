/*
 * Serves the automatic patch deployment pages: the task list, the create, clone, modify and
 * migrate settings forms, the status and detail tabs, and actions that save, delete, suspend,
 * resume or reconfigure tasks. Settings loaders build a MULTIPLE_CONFIG form and keep it in the
 * session. The add and modify savers read that form back, write task, mapping, notification,
 * deployment, reboot and collection rows keyed by the task ID, and then remove it. Most actions
 * redirect to showAPDTaskList, which shows the shared taskMsg and clears it. The initialise* and
 * populate* helpers read and write the same mapping tables through one update-type map.
 */
package com.adventnet.sym.webclient.admin;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.patch.util.PatchAPIUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import com.adventnet.sym.server.patch.util.PatchDBHandler;
import com.adventnet.sym.server.patch.util.PatchDBUtil;
import com.adventnet.sym.server.patch.util.QuickUpdatesUtil;
import com.adventnet.sym.server.util.DCUserAuditUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.adventnet.sym.webclient.tools.ToolsUtil;
import com.me.dc.server.license.DCLicenseImpl;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import java.util.List;
import org.apache.struts.action.DynaActionForm;
import org.json.JSONObject;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.patch.util.PatchConstants;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.start.util.DateTime;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import com.me.devicemanagement.framework.webclient.formbean.FormBeanIfc;
import java.util.Iterator;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import java.util.Hashtable;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.webclient.configurations.views.ViewConfigTableRetrieverAction;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.tools.WakeOnLanDataUpdator;
import java.util.Vector;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.adventnet.sym.server.util.EventConstant;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
import java.io.IOException;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.filter.FilterHandler;
import org.json.JSONArray;
import com.adventnet.sym.server.config.ConfigHandler;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Struts dispatch action for automatic patch deployment (APD) settings.
 *
 * Struts dispatch action for the automatic patch deployment settings page; the method to run is
 * picked from a request parameter, and each handler returns the forward to render.
 *
 * Struts dispatch action that rebuilds the MULTIPLE_CONFIG form from a stored automatic patch
 * deployment task, choosing the page by platform (1, 2 or 3) and by the selectedTab parameter.
 *
 * Struts dispatch action that loads an automated patch deployment task's stored settings into a
 * DynaActionForm (and some request attributes) so the settings page can be shown prefilled. Each
 * loader catches and prints its own exceptions and still returns the form, so a failure leaves
 * whatever fields were set before it.
 *
 * Struts dispatch action for the scheduled patch deployment task pages; viewTaskStatus gathers
 * task, target, status and permission data into request attributes for the status view.
 *
 * Struts DispatchAction for automatic patch deployment tasks. The instance fields are shared by
 * every request this action serves, so taskMsg written by one request is visible to others.
 *
 * Request handlers that modify deployment policies, create the AV scheduler,
 * and suspend APD tasks along with their related collections and schedules.
 */
public class APDSettingsAction extends DispatchAction
{
    /**
     * Named loggers. logger receives the method trace and warnings. actionLogger receives the
     * audit-style lines that record who added, modified, deleted, suspended or resumed a task and
     * from which remote host.
     */
    private static Logger logger = Logger.getLogger("AutomaticPatchDeploymentLogger");
    private static Logger actionLogger = Logger.getLogger("PatchActionLogger"); //No I18N
    /**
     * Alert names for the failure and daily report notifications. The notification code below
     * passes the same strings as literals ("apd-alert", "apd-daily-alert") instead of reading
     * these fields, so changing a value here does not change what gets scheduled.
     */
    public final String alertName = "apd-alert";
    public final String dailyAlertName = "apd-daily-alert";
    /**
     * Helper instances are created once per action instance and reused by every request it serves.
     * alertUtil reads and removes old-style alert settings, patchConfigUtil does most task reads
     * and writes, patchAPIUtil suspends and resumes tasks and changes expiry or deployment policy,
     * and dcEventLogUtil records event log entries.
     */
    AlertsUtil alertUtil = new AlertsUtil();
    DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
    PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
    PatchAPIUtil patchAPIUtil = new PatchAPIUtil();
    SchedulerUtil schUtil = new SchedulerUtil();
    /**
     * Message text shown once on the task list. The add, modify, delete, suspend, resume and
     * migrate handlers set it before redirecting to showAPDTaskList, which copies it to the
     * taskMsg request attribute and then resets it to null.
     */
    String taskMsg = "";

	/**
	 * Fills the request with the attributes of the APD task list page and
	 * returns the forward for the selected tab.
	 */
	public ActionForward showAPDTaskList(ActionMapping mapping, ActionForm form,
                             HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        // Everything below runs inside one try block. Any exception, including a non-numeric
        // migration limit or detection time, is printed and null is returned, so Struts renders no
        // forward.
        try
        {
        logger.log(Level.INFO, "Entering showTaskList....");
        request.setAttribute("selectedTreeElem", "apd");
        Long loginID = SYMClientUtil.getLoginId(request);
        request.setAttribute("viewName", "apdListTable");
        MessageProvider msgPro = MessageProvider.getInstance();
        // The CREATE_OLD_TASK attribute is set only when the patch DB parameter is exactly "true".
        // Otherwise the attribute is absent rather than false, so the page must treat a missing
        // attribute as false.
        String createOldTasks = PatchUtil.getInstance().getPatchDBParameter("CREATE_OLD_TASK");
        if(createOldTasks !=null && createOldTasks.equals("true")){
            request.setAttribute("CREATE_OLD_TASK",true);
        }
        // The crawler's db_update value is passed to the page unchanged. It also toggles the
        // VUL_DB_NOT_UPTODATE_APD message: the message is hidden only for "true" and shown again
        // for any other value, null included.
        String updateDB = DBSyncHandler.getStaticCrawlerParam("db_update");

        request.setAttribute("db_update",updateDB);
        if(updateDB !=null && updateDB.equals("true")){
            MessageProvider.getInstance().hideMessage("VUL_DB_NOT_UPTODATE_APD");
        } else {
            MessageProvider.getInstance().unhideMessage("VUL_DB_NOT_UPTODATE_APD");
        }
        // Tasks still waiting for migration. An empty list hides the migration message and any
        // pending task shows it; showMigrateTasks lists the same tasks.
        ArrayList yetToMigrateTasks = patchConfigUtil.getMigrateTaskDetails();
        if(yetToMigrateTasks.size() == 0){
            request.setAttribute("showMigrateMsg",false);
        }
        else{
            request.setAttribute("showMigrateMsg",true);
        }
        // The build detection time is stored as a string of epoch milliseconds. When it is
        // missing, none of showMsg, migrationStatusRendering or dayLimit is set. When it is
        // present but no old tasks remain, both flags are set to false.
        String detected_time = PatchUtil.getInstance().getPatchDBParameter("APD_BUILD_DETECTED_TIME");
        if(detected_time != null){
            DataObject dobj = patchConfigUtil.getOldTaskDetails();
            if(dobj.isEmpty()){
                request.setAttribute("showMsg",false);
                request.setAttribute("migrationStatusRendering",false);
            }
            else{
                // The migration window in days. It is a fixed 60 on SAS; otherwise it is the
                // larger of the DB parameter and the crawler parameter, each counting as 0 when
                // absent. For example, DB 30 and crawler 45 give 45. If both are absent the result
                // is 0, which makes expiryDays zero or negative and hides the message.
                int maxLimit = 0;
                if(CustomerInfoUtil.getInstance().isSAS()){
                	maxLimit = 60;
                }else{
                	int dbDateLimit = 0;
    	            int crawlerDateLimit =0;
    	            String dateLimit = PatchUtil.getInstance().getPatchDBParameter("MIGRATION_DATE_LIMIT");
    	            if(dateLimit != null){
    	                 dbDateLimit = Integer.valueOf(dateLimit);
    	            }
    	            String crawlerdateLimit = PatchUtil.getPatchCrawlerParameter("MIGRATION_DATE_LIMIT");
    	            if(crawlerdateLimit != null){
    	                crawlerDateLimit = Integer.valueOf(crawlerdateLimit);
    	            }
                    maxLimit = (dbDateLimit > crawlerDateLimit) ? dbDateLimit : crawlerDateLimit;
                }

                // Days left for migrating old tasks, counted from the build detection time
                Date d = new Date();
                Long detectedTimeLong = Long.valueOf(detected_time);
                Date detectedDate = new Date(detectedTimeLong);
                long difference = d.getTime() - detectedDate.getTime();
                // Whole days elapsed, truncated by integer division of the millisecond difference
                // by 86,400,000. Example: detected 10 days and 20 hours ago with maxLimit 45 gives
                // daysBetween 10 and expiryDays 35, so showMsg is true and dayLimit is 35. At 45
                // or more elapsed days the message is hidden.
                long daysBetween = (difference / (1000*60*60*24));
                long expiryDays = maxLimit - daysBetween;
                if(expiryDays > 0){
                    request.setAttribute("showMsg",true);
                    request.setAttribute("migrationStatusRendering",true);
                    request.setAttribute("dayLimit",expiryDays);
                }
                else{
                    request.setAttribute("showMsg",false);
                    request.setAttribute("migrationStatusRendering",false);
                }
            }
        }        
        // Permission flags for the list page, all keyed by the session's login ID: mapped to
        // remote offices, mapped to custom groups, managing all computers, and holding the
        // RESTRICT_USER_TASKS role as recorded in the user store.
        boolean isTechMapWithRO = DCCoreUserHandler.isUserMappedWithRO(loginID);

        boolean isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);

        boolean isadminorAllManageComp = DCCoreUserHandler.isUserManagingAllComputers(loginID);

        boolean isStrictMode = DCCoreUserHandler.isUserInRole(loginID,"RESTRICT_USER_TASKS");
        // Restricted mode comes from the container's role check instead: the user lacks
        // Common_Write but holds RESTRICT_USER_TASKS. isStrictMode above reads the same role
        // through DCCoreUserHandler.
        boolean isRestrictMode = !request.isUserInRole("Common_Write") && request.isUserInRole("RESTRICT_USER_TASKS");
        request.setAttribute("isRestrictMode", isRestrictMode);
        request.setAttribute("isStrictMode", isStrictMode);
        
        request.setAttribute("isTechMapWithRO",isTechMapWithRO);
        request.setAttribute("isTechMapWithCG",isTechMapWithCG);
        request.setAttribute("isadminorAllManageComp",isadminorAllManageComp);

        boolean isDemoMode = ApiFactoryProvider.getDemoUtilAPI().isDemoMode();
        request.setAttribute("isDemoMode",isDemoMode);

        // The user's saved list view preference, looked up by user ID rather than by login ID.
        Long userID = SYMConfigUtil.getUserID(request);
        String apdView = patchConfigUtil.getAPDViewforUser(userID);
        request.setAttribute("userView", apdView);

        // While the SQL sync is running, the list is replaced by the update-DB page and the method
        // returns here. This happens before the message handling below, so any pending taskMsg
        // stays set and appears on a later list view.
        String syncInProgress = DBSyncHandler.getStaticCrawlerParam("sql_sync_inprogress");
        if(syncInProgress !=null && syncInProgress.equalsIgnoreCase("true")){
            PatchUtil patchUtil = PatchUtil.getInstance();
            request.setAttribute("applicablePatchesCount", patchUtil.getPatchReportDetails());
            patchUtil.setupdateDBParamsinRequest(request);
            // Within the sync branch only PatchMgmt has its own forwards (PMP or not). Every other
            // tab, Integration included, goes to updateDBNow_admin.
            if("PatchMgmt".equals(request.getParameter("selectedTab")))   //No i18n
            {
                request.getSession().setAttribute("selectedTab", "PatchMgmt");      //No i18n
                request.setAttribute("selectedMainTree","deployment");      //No i18n
                return CustomerInfoUtil.isPMP.booleanValue() ? mapping.findForward("updateDBNowDeploymentPMPTab") : mapping.findForward("updateDBNowDeploymentTab");
            }
            return mapping.findForward("updateDBNow_admin");
        }

        // A message left in the session under "Msg" takes priority over taskMsg. It is removed
        // after reading so that it appears only once.
        Object msg = request.getSession().getAttribute("Msg");
        if (msg != null) {
            taskMsg = (String) msg;
            request.getSession().removeAttribute("Msg");
        }
        // taskMsg is reset to null after it is copied. The next list view then shows no message
        // unless a handler sets a new one before redirecting.
        if (taskMsg != null) {
            request.setAttribute("taskMsg", taskMsg);
        } else {
            request.setAttribute("taskMsg", "");
        }
        taskMsg = null;

        Long customerID = MSPWebClientUtil.getCustomerID(request);
        // The auto-close count is switched off only for the APD_LIST_PAGE message lookup and set
        // back to true right after, so other pages keep the default behaviour.
        msgPro.isAutoCloseCountFromBackEnd = false;
        Properties msgProperty = msgPro.getPropertiesList("APD_LIST_PAGE", null, customerID, request);
        msgPro.isAutoCloseCountFromBackEnd = true;
        request.setAttribute("messageProperties", msgProperty);
        AgentSettingsUtil  agentSettingsUtil = new AgentSettingsUtil();
        // Mac and Linux enablement are read from a per-customer cache as strings. OS platform
        // details are added to the request only when either value equals "true".
        request.setAttribute("isMacEnabled",agentSettingsUtil.getMacSettingsfromCache(customerID));
        request.setAttribute("isLinuxEnabled",agentSettingsUtil.getLinuxSettingsfromCache(customerID));
        if(agentSettingsUtil.getMacSettingsfromCache(customerID).equals("true") || agentSettingsUtil.getLinuxSettingsfromCache(customerID).equals("true")) {
            PatchConfigUtil.getOsPlatFormDetails(request);
        }
        // Tab routing. PatchMgmt stores the tab in the session and adds the applicable patch
        // count. Integration passes the cached computer details and ticket ID as request
        // attributes and leaves the session tab alone. Any other value falls back to the Admin
        // page.
        if("PatchMgmt".equals(request.getParameter("selectedTab")))   //No i18n
        {
            request.getSession().setAttribute("selectedTab", "PatchMgmt");      //No i18n
            com.adventnet.sym.server.patch.util.PatchUtil patchAdminUtil = PatchUtil.getInstance();
            request.setAttribute("applicablePatchesCount", patchAdminUtil.getPatchReportDetails());
            request.setAttribute("selectedMainTree","deployment");      //No i18n
            return mapping.findForward( CustomerInfoUtil.isPMP() ? "viewTaskListPagePMP" : "viewTaskListPage1");
        }
        if (request.getParameter("selectedTab") != null && "Integration".equals(request.getParameter("selectedTab"))) {
            // The cached computer details are logged before being handed to the Integration page;
            // both cache reads use the same scope argument 2.
            logger.log(Level.INFO, "Comp Cache :" + ApiFactoryProvider.getCacheAccessAPI().getCache("computerDetails", 2));
            request.setAttribute("computerDetails", ApiFactoryProvider.getCacheAccessAPI().getCache("computerDetails", 2));
            request.setAttribute("ticketId", ApiFactoryProvider.getCacheAccessAPI().getCache("ticketId", 2));
            request.setAttribute("selectedTab", "Integration");
            return mapping.findForward("integApdTaskList");
        }
        request.getSession().setAttribute("selectedTab", "Admin");          //No i18n
        return mapping.findForward("viewTaskListPage");
        }
        catch(Exception e)
        {
        e.printStackTrace();
        }
        return null;
    }

  	// Prepares the automatic patch deployment settings page: fills the request and the form
  	// with defaults, and copies an existing task's settings when cloning.
  	public ActionForward showPatchSettings(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
  		// Set before the try so that the error page reached through handleException still
  		// highlights the APD tree item.
  		request.setAttribute("selectedTreeElem", "apd");
  	    try {
  	      logger.log(Level.INFO, "Entering showPatchSettings method ....");
  	      // Marks the session flow as an add and clears leftovers of an earlier
  	      // modifyOldPatchSettings visit. addTaskDetails reads oldTaskId as the task whose creator
  	      // to keep and isOldTask as the signal to delete that old task, so leaving them set would
  	      // turn a plain add into a migration.
  	      request.getSession().setAttribute("action", "add");
  	      request.getSession().removeAttribute("schedulerDetailsMsg");
  	      request.getSession().removeAttribute("isOldTask");
  	      request.getSession().removeAttribute("oldTaskId");
  	      boolean isSOMConfigured = SoMUtil.getInstance().isSoMDefined();
  	      request.setAttribute("SOM_DEFINED", isSOMConfigured);
  	      // The help link is assembled from the product URL, the tracking code and the cached DID
  	      // string, anchored at the scan mode section. modifyPatchSettings and
  	      // modifyOldPatchSettings build the same link.
  	      String helpURL = ProductUrlLoader.getInstance().getValue("dcUrl") + "/help/patch_management/patch_management_configurations.html" + "?"
  	      + ProductUrlLoader.getInstance().getValue("trackingcode") + "&did=" + ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING", 2) + "#Configure_Patch_Scan_Mode_and_Scan_Interval";
  	      request.setAttribute("HELPURL", helpURL);
  	      request.setAttribute("isCreateConfig", "true");
  	      request.setAttribute("isAPD", "true");
  	      
  	      // ID of DC-SYSTEM-USER, passed to the page as default_userId.
  	      Long defaultUserID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
  	      request.setAttribute("default_userId", defaultUserID);

  	      List roList = null;
  	      // Target types and values are resolved for the login returned by
  	      // getLoginId("PatchMgmt"), not for a specific task owner. The clone path below switches
  	      // to the source task's owner.
  	      Long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");
  	      Long userID = SYMConfigUtil.getUserID(request);
  	      String apdView = this.patchConfigUtil.getAPDViewforUser(userID);
  	      request.setAttribute("userView", apdView);
  	      // The platform defaults to 1 when the platFormID parameter is missing or empty. A
  	      // non-numeric value throws NumberFormatException, which the generic catch turns into
  	      // SyMException 1002 and the configFailure page.
  	      Integer platFormID = Integer.valueOf(1);
  	      String platForm = request.getParameter("platFormID");
  	      boolean isProf = new DCLicenseImpl().isProfessionalEdition();
  	      request.setAttribute("isProf", Boolean.valueOf(isProf));
  	      // The supported AV application list is loaded only for editions that are not
  	      // Professional; on Professional, avApp is not set.
  	      if (!isProf) {
  	    	  String avaApplications = this.patchConfigUtil.supportedAVList();
  	    	  request.setAttribute("avApp", avaApplications);
  	      }
  	      if ((platForm != null) && (!platForm.equals(""))) {
  	    	  platFormID = Integer.valueOf(Integer.parseInt(platForm));
  	      }
  	      request.setAttribute("platFormID", platFormID);
  	      request.setAttribute("targetTypes", TargetGenerationUtil.getTargetTypesList(loginID, "Computer", platFormID));
  	      request.setAttribute("targetValues", TargetGenerationUtil.uiDataForTargetDefinition(loginID, "Computer", platFormID));

          // New tasks start with an empty target definition. Only a clone with cloneType All
          // replaces it.
          JSONObject targetData = new JSONObject();
  	      request.setAttribute("targetData", targetData);
  	      boolean isRollupEnabled = PatchUtil.getInstance().isRollupEnabled();
  	      request.setAttribute("isRollupEnabled", Boolean.valueOf(isRollupEnabled));

  	      // A fresh MULTIPLE_CONFIG form is built here. After all defaults are set, it is stored
  	      // in the session for addTaskDetails to read.
  	      DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm(mapping, "MULTIPLE_CONFIG");
  	      String configName = "";
  	      String configType = "Computer";
  	      dynaForm.set("PLATFORM_ID", platFormID);

  	      // Title and config name follow the platform. Values 2 and 3 have their own titles and
  	      // the AUTO_MAC_PATCH_DEPLOY and AUTO_LINUX_PATCH_DEPLOY configs, and 1 uses
  	      // AUTO_PATCH_DEPLOY. Any other value keeps the first title with an empty config name.
  	      String title = I18N.getMsg("dc.admin.patch.apd.automate_windows_task", new Object[0]);
  	      if (platFormID.intValue() == 2) {
  	    	  title = I18N.getMsg("dc.admin.patch.apd.automate_mac_task", new Object[0]);
  	      } else if (platFormID.intValue() == 3) {
  	    	  title = I18N.getMsg("dc.admin.patch.apd.automate_linux_task", new Object[0]);
  	      }
  	      ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("PatchMgmt", "Apd_Creation_Page");
  	      // New tasks are created with operation type 18. A clone replaces it with the source
  	      // task's TYPE.
  	      Integer operationType = Integer.valueOf(18);
  	      request.setAttribute("LABEL", title);
  	      request.setAttribute("parameterName", "");
  	      // Both flags start false and stay false unless this platform's OS or third-party update
  	      // setting is enabled below.
  	      Boolean isOsUpdatesEnabled = Boolean.valueOf(false);
  	      Boolean isTPUpdatesEnabled = Boolean.valueOf(false);
  	      dynaForm.set("DEFINITION_UPDATES", Boolean.valueOf(false));
  	      PatchDBUtil patchDBUtil = new PatchDBUtil();
  	      List<Integer> selectedUpdateIds = patchDBUtil.getSelectedUpdateIds(platFormID);
  	      patchDBUtil.setSelectedUpdatesDisplaySettings(selectedUpdateIds, dynaForm);
  	      // The quick update scheduler time falls back to "60" when unset, before being turned
  	      // into the hours-and-minutes text shown on the page.
  	      String scheduleTime = QuickUpdatesUtil.getQuickSchedulerTime();
  	      scheduleTime = QuickUpdatesUtil.getSchedulerHrsMinsCalc(scheduleTime == null ? "60" : scheduleTime);
  	      request.setAttribute("QUICK_SCHEDULER_TIME", scheduleTime);
  	      // OS update section. It runs only when this platform's matching ENABLE_*_OS_UPDATES
  	      // setting is on. It clears the security, critical and general update checkboxes and
  	      // loads the OS application browser (type 0).
  	      if (((platFormID.intValue() == 1) && (PatchDBHandler.getPatchDBSettings("ENABLE_WIN_OS_UPDATES"))) || ((platFormID.intValue() == 2) && (PatchDBHandler.getPatchDBSettings("ENABLE_MAC_OS_UPDATES"))) || ((platFormID.intValue() == 3) && (PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_OS_UPDATES")))) {
  	    	  isOsUpdatesEnabled = patchDBUtil.applicationDetails(selectedUpdateIds, true);
  	    	  dynaForm.set("SECURITY_UPDATE", Boolean.valueOf(false));
  	    	  dynaForm.set("CRITICAL_UPDATE", Boolean.valueOf(false));
  	    	  dynaForm.set("UPDATES", Boolean.valueOf(false));
  	    	  JSONObject osApplicationDetails = this.patchConfigUtil.getApplicationBrowserJSON(platFormID, 0);
  	    	  request.setAttribute("osApplicationDetails", osApplicationDetails);
  	      }
  	      // The third-party section follows the same rule, using the ENABLE_*_TP_UPDATES settings
  	      // and application browser type 1.
  	      if (((platFormID.intValue() == 1) && (PatchDBHandler.getPatchDBSettings("ENABLE_WIN_TP_UPDATES"))) || ((platFormID.intValue() == 2) && (PatchDBHandler.getPatchDBSettings("ENABLE_MAC_TP_UPDATES"))) || ((platFormID.intValue() == 3) && (PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_TP_UPDATES")))) {
  	    	  dynaForm.set("THIRD_PARTY_UPDATE", Boolean.valueOf(false));
  	    	  isTPUpdatesEnabled = patchDBUtil.applicationDetails(selectedUpdateIds, false);
  	    	  JSONObject tpApplicationDetails = this.patchConfigUtil.getApplicationBrowserJSON(platFormID, 1);
  	    	  request.setAttribute("tpApplicationDetails", tpApplicationDetails);
  	      }
  	      // The approval age filter defaults to 0 days with date type 0. addTaskDetails stores
  	      // these values through populateTaskToDays.
  	      dynaForm.set("PATCHES_APPROVED_BEFORE", Integer.valueOf(0));
  	      dynaForm.set("DATE_TYPE", Integer.valueOf(0));
  	      request.setAttribute("isOsUpdatesEnabled", isOsUpdatesEnabled);
  	      request.setAttribute("isTPUpdatesEnabled", isTPUpdatesEnabled);

  	      dynaForm.set("APD_PATCH_PROCESS", operationType);

  	      if (platFormID.intValue() == 1) {
  	    	  configName = "AUTO_PATCH_DEPLOY";
  	      }
  	      else if (platFormID.intValue() == 2) {
  	    	  configName = "AUTO_MAC_PATCH_DEPLOY";
  	      }
  	      else if (platFormID.intValue() == 3) {
  	    	  configName = "AUTO_LINUX_PATCH_DEPLOY";
  	      }

  	      // The default task label is "MyTask" plus the next sequence value; for example, 57 gives
  	      // "MyTask57". A clone overwrites it with the source name plus "_Copy".
  	      long suffixLong = ToolsUtil.getNextSequenceValue();
  	      dynaForm.set("LABEL", "MyTask" + suffixLong);
  	      PatchUtil patchUtil = PatchUtil.getInstance();
  	      dynaForm.set("CONFIG_TYPE", configType);
  	      dynaForm.set("CURRENT_CONFIG", configName);

  	      boolean isAdminUserOrTechAllMC = SYMClientUtil.isUserInRole(request, "All_Managed_Computer");
  	      request.setAttribute("isAdminUserOrTechAllMC", Boolean.valueOf(isAdminUserOrTechAllMC));

  	      // These flags are only ever set to true here. When the login is not mapped, the form
  	      // keeps the bean's default value.
  	      boolean isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
  	      if (isTechMapWithCG) {
  	    	  dynaForm.set("isTechMappedWithCG", Boolean.valueOf(true));
  	      }

  	      roList = DCCoreUserHandler.getUserMappingRO(loginID);
  	      if (roList != null) {
  	    	  dynaForm.set("isTechMappedWithRO", Boolean.valueOf(true));
  	      }
  	      request.setAttribute("configType", configType);

  	      ConfigurationUtil configurationUtil = ConfigurationUtil.getInstance();
  	      configurationUtil.setRBCASettingsForTechnician(request);

  	      // Fills the form's target fields for the chosen config name and type.
  	      SYMConfigUtil.updateTargetsInBean(mapping, dynaForm, request, configName, configType);
  	      dynaForm.set("IS_SINGLE_CONFIG", Boolean.valueOf(true));
  	      dynaForm.set("IS_SINGLE_CONFIG", Boolean.valueOf(true));

  	      // Notification defaults for a new task: all notifications off, an empty address, failure
  	      // interval 1, report interval 3, both attachment formats 1 and no attachments.
  	      // updateAlertSettingsInForm replaces them for a clone.
  	      dynaForm.set("ENABLE_EMAIL_NOTIFY", Boolean.valueOf(false));
  	      dynaForm.set("ENABLE_REPORT_NOTIFY", Boolean.valueOf(false));
  	      dynaForm.set("ENABLE_FAILED_NOTIFY", Boolean.valueOf(false));
  	      dynaForm.set("EMAIL", "");
  	      dynaForm.set("EMAIL_DURATION", Integer.valueOf(1));
  	      dynaForm.set("REPORT_TIME", Integer.valueOf(3));

  	      dynaForm.set("NEED_SCAN_ATTACHMENT", Boolean.valueOf(false));
  	      dynaForm.set("NEED_DOWNLOAD_ATTACHMENT", Boolean.valueOf(false));
  	      dynaForm.set("NEED_DEPLOYMENT_ATTACHMENT", Boolean.valueOf(false));
  	      dynaForm.set("NEED_ATTACHMENT_FOR_FAILURE", Boolean.valueOf(false));
  	      dynaForm.set("ATTACHMENT_FORMAT_FOR_FAILURE", Integer.valueOf(1));
  	      dynaForm.set("ATTACHMENT_FORMAT_FOR_REPORT", Integer.valueOf(1));

  	      // The page receives the negated check as a Boolean, true when no mail server is
  	      // configured.
  	      String mailServerNotConfigured = "true";
  	      boolean ismailServerConfigured = ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();
  	      if (ismailServerConfigured) {
  	    	  mailServerNotConfigured = "false";
  	      }
  	      request.setAttribute("MAIL_SERVER_NOT_CONFIGURED", Boolean.valueOf(mailServerNotConfigured));
  	      Long customerId = com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil.getCustomerID(request);
  	      // The patch approval setting is passed to the page as the string "true" or "false".
  	      boolean isPatchApprovalEnabled = patchUtil.isgeneralPatchSettingsEnabled(customerId, "PATCH_APPROVAL");
  	      if (isPatchApprovalEnabled) {
  	    	  request.setAttribute("patchApproval", "true");
  	      } else {
  	    	  request.setAttribute("patchApproval", "false");
  	      }
  	      // TEMPLATE_ID -1 means no deployment template is chosen; addTaskDetails writes the
  	      // collection-to-template link only for other values. When the list is null, TEMPLATE_ID
  	      // is left at the bean default.
  	      List templatesList = DeploymentTemplateHandler.getInstance().getTemplatesList(customerId);
  	      // userID is reassigned here to the logged-in user for currentUserId. The earlier value
  	      // was used only for the view preference.
  	      userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
  	      request.setAttribute("currentUserId", userID);
  	      if (templatesList != null) {
  	    	  request.setAttribute("templatesList", templatesList);
  	    	  dynaForm.set("TEMPLATE_ID", Long.valueOf(-1));
  	      }

  	      // Cloning needs clone="true" and a taskID. Expiry settings go to the request. Updates,
  	      // approval days, applications and alert settings are copied into the form from the
  	      // source task, and each helper catches its own errors.
  	      if (("true".equals(request.getParameter("clone"))) && (request.getParameter("taskID") != null)) {
  	    	  Long taskId = Long.valueOf(Long.parseLong(request.getParameter("taskID").toString()));
  	    	  request = initialiseFormWithExpirySettings(taskId, request);
  	    	  dynaForm = initialiseFormWithUpdates(taskId, dynaForm);
  	    	  dynaForm = initialiseFormWithApprovalDate(taskId, dynaForm);
  	    	  dynaForm = initialiseFormWithApplications(taskId, dynaForm);
  	    	  dynaForm = updateAlertSettingsInForm(taskId, dynaForm);
  	    	  DataObject taskDO = TaskUtil.getInstance().getTaskDetailsDO(taskId);

  	    	  // cloneType All also copies the target definition from the source task's collection,
  	    	  // and resolves target values with the source task's owner login.
  	    	  if ("All".equals(request.getParameter("cloneType"))) {
				  long collectionId = patchConfigUtil.getCollectionIdFromTask(taskId);
  	    		  request.setAttribute("targetData", TargetGenerationUtil.getTargetData(Long.valueOf(collectionId), "FilterToCollection", "COLLECTION_ID", loginID));
  	    		  request.setAttribute("targetTypes", TargetGenerationUtil.getTargetTypesList(loginID, "Computer", platFormID));
  	    		  Long taskTechId = DCUserAuditUtil.getInstance().getOwnerLoginIDForTask(taskId);
  	    		  request.setAttribute("targetValues", TargetGenerationUtil.uiDataForTargetDefinition(loginID, "Computer", taskTechId, platFormID));
  	    		  request.setAttribute("domainsMappedWithMultipleDS", TargetGenerationUtil.getDomainsMappedWithMultipleRO());
  	    	  }
  	    	  // When the source task row exists, its TYPE and DESCRIPTION are copied, and its name
  	    	  // with "_Copy" appended (for example "Weekly" becomes "Weekly_Copy"). Its
  	    	  // deployment, template and reboot settings are loaded last.
  	    	  if (!taskDO.isEmpty()) {
  	    		  Row taskRow = taskDO.getRow("TaskDetails");
  	    		  Integer type = (Integer)taskRow.get("TYPE");
  	    		  dynaForm.set("APD_PATCH_PROCESS", type);

  	    		  String tname = (String)taskRow.get("TASKNAME");
  	    		  dynaForm.set("LABEL", tname + "_Copy");

  	    		  String description = (String)taskRow.get("DESCRIPTION");
  	    		  dynaForm.set("DESCRIPTION", description);
  	    		  dynaForm = updateDeploymentSettingsInForm(dynaForm, request, taskId, customerId, platFormID);
  	    	  }
  	      }
  	      // The enhancement message shows until the IS_PATCH_DB_SETTINGS_PAGE_VISITED parameter
  	      // equals "true", case ignored. Null or any other value keeps it visible.
  	      dynaForm.set("SHOW_PATCH_DB_ENHANCEMENT_MSG", Boolean.valueOf(!"true".equalsIgnoreCase(patchUtil.getPatchDBParameter("IS_PATCH_DB_SETTINGS_PAGE_VISITED"))));
  	      request.getSession().setAttribute("MULTIPLE_CONFIG", dynaForm);

          // Whether any test group exists, for the page's test-group options.
          boolean testGroupsAvailable = new PatchConfigUtil().isTestGroupCreated();
          request.setAttribute("testGroupsAvailable", Boolean.valueOf(testGroupsAvailable));
          logger.log(Level.INFO, "Leaving showPatchSettings method ....");

  	      // Each tab has its own forward per platform: the "2" forwards for PatchMgmt, the single
  	      // integAutoPatchSettings forward for Integration, and the "1" forwards for Admin.
  	      // Platform values other than 2 and 3 use the plain autoPatchSettings forwards.
  	      if ((request.getParameter("selectedTab") != null) && ("PatchMgmt".equals(request.getParameter("selectedTab")))) {
  	    	  request.getSession().setAttribute("selectedTab", "PatchMgmt");
  	    	  request.setAttribute("applicablePatchesCount", PatchUtil.getInstance().getPatchReportDetails());
  	    	  String actionForward = "autoPatchSettings2";
  	    	  if (platFormID.intValue() == 2) {
  	    		  actionForward = "autoMacPatchSettings2";
  	    	  }
  	    	  else if (platFormID.intValue() == 3) {
  	    		  actionForward = "autoLinuxPatchSettings2";
  	    	  }
  	    	  return mapping.findForward(actionForward);
  	      }
  	      if ((request.getParameter("selectedTab") != null) && ("Integration".equals(request.getParameter("selectedTab")))) {
  	    	  request.setAttribute("computerDetails", ApiFactoryProvider.getCacheAccessAPI().getCache("computerDetails", 2));
  	    	  request.setAttribute("ticketId", ApiFactoryProvider.getCacheAccessAPI().getCache("ticketId", 2));
  	    	  request.setAttribute("selectedTab", "Integration");
  	    	  request.setAttribute("applicablePatchesCount", PatchUtil.getInstance().getPatchReportDetails());
  	    	  return mapping.findForward("integAutoPatchSettings");
  	      }

  	      request.getSession().setAttribute("selectedTab", "Admin");
  	      String actionForward = "autoPatchSettings1";
  	      if (platFormID.intValue() == 2) {
  	    	  actionForward = "autoMacPatchSettings1";
  	      }
  	      else if (platFormID.intValue() == 3) {
  	    	  actionForward = "autoLinuxPatchSettings1";
  	      }
  	      return mapping.findForward(actionForward);
  	    } catch (SyMException exp) {
  	      logger.log(Level.WARNING, "SyMException while showing automatic Patch deployment details... ", exp);
  	      return SYMClientUtil.handleException(exp, request, mapping, "configFailure");
  	    }
  	    catch (Exception exp) {
  	      logger.log(Level.WARNING, "Exception while showing automatic Patch deployment details... ", exp);
  	      return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
  	    }
  	}

	/**
	 * Saves a new APD task from the session's MULTIPLE_CONFIG form and redirects to the list. The
	 * TaskDetails row is written first so that its generated TASK_ID can key every row that
	 * follows: updates, applications, days, notifications, APDTasks, user, customer, deployment
	 * and reboot settings, collection and template. The method then closes the "APD not
	 * configured" message and records an event.
	 */
	public ActionForward addTaskDetails(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {
		try {
			logger.log(Level.INFO, "Entering addTaskDetails method ...."); //No I18N
			// Stored in the session by showPatchSettings or modifyOldPatchSettings. If it is
			// missing, the first get throws and the request ends on the configFailure page.
			DynaActionForm multipleConfigForm = (DynaActionForm) request.getSession().getAttribute("MULTIPLE_CONFIG");			
			Long customerId = null;
			Long createdUser = null;
			// Set by modifyOldPatchSettings when an old task is being recreated. The old task's
			// creator then becomes the USER_ID of the new task.
			Long taskID = (Long) request.getSession().getAttribute("oldTaskId");
			if(taskID!= null){
				createdUser = patchConfigUtil.getUserIdForTask(taskID); 
			}
			// The customer is taken from the form when already set. Otherwise it comes from the
			// request and is written back so later readers of the form see it.
			if (multipleConfigForm.get("CUSTOMER_ID") == null) {
				
				customerId = com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil.getCustomerID(request);
				multipleConfigForm.set("CUSTOMER_ID", customerId);
			} else {
				customerId = (Long) multipleConfigForm.get("CUSTOMER_ID");
			}

			String currentConfig = "";
			Integer opeType =(Integer)multipleConfigForm.get("APD_PATCH_PROCESS");
			String operationType = opeType.toString();
			String description = (String) multipleConfigForm.get("DESCRIPTION");
			boolean failedNotifyEnable = (Boolean) multipleConfigForm.get("ENABLE_FAILED_NOTIFY");
			boolean reportNotifyEnable = (Boolean) multipleConfigForm.get("ENABLE_REPORT_NOTIFY");
			String email = (String) multipleConfigForm.get("EMAIL");
			int emailDuration = ((Integer) multipleConfigForm.get("EMAIL_DURATION")).intValue();
			int emailEnabledDays = ((Integer) multipleConfigForm.get("REPORT_TIME")).intValue();
			// A blank or whitespace-only description is stored as "--". Non-blank text is stored
			// untrimmed.
			if (description.trim().equals("")) //No I18N
			{
				description = "--"; //No I18N
			}
			String taskName = (String) multipleConfigForm.get("LABEL"); //No I18N
			// Redirect tab: PatchMgmt when matched exactly, Integration when matched
			// case-insensitively, otherwise Admin.
			String selectedTab = "Admin";
			if ("PatchMgmt".equals(request.getParameter("selectedTab"))) {
				selectedTab = "PatchMgmt";
			} else if (request.getParameter("selectedTab") != null && "Integration".equalsIgnoreCase(request.getParameter("selectedTab"))) {
				selectedTab = "Integration";
			}
			// Config name by platform, as in showPatchSettings. An unmatched platform leaves it
			// empty.
			Integer platFormID =(Integer)multipleConfigForm.get("PLATFORM_ID");
			if(platFormID.intValue()==1){
				currentConfig = "AUTO_PATCH_DEPLOY";
			}else if(platFormID.intValue()== 2){
				currentConfig = "AUTO_MAC_PATCH_DEPLOY";
			}else if(platFormID.intValue()== 3){
				currentConfig = "AUTO_LINUX_PATCH_DEPLOY";
			}

			// An empty, initialised single-config form with count 0 is stored under the config
			// name before constructConfigProps reads the form.
			DynaActionForm[] singleConfigForm = new DynaActionForm[1];

			singleConfigForm[0] = SYMConfigUtil.getDynaActionForm(actionmapping, currentConfig);
			FormBeanIfc formClass = (FormBeanIfc) singleConfigForm[0];
			singleConfigForm[0] = formClass.initializeBean();
			multipleConfigForm.set(currentConfig + "_COUNT", new Integer(0)); //No I18N
			multipleConfigForm.set(currentConfig, singleConfigForm);

			String owner = request.getUserPrincipal().getName();
			//Add the newly created task in database
			//DataObject construction
			Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);

			multipleConfigForm.set("DESCRIPTION", description);
			// The task row starts with status RUNNING and identical creation, modification and
			// start times.
			DataObject taskDetailsDO = SyMUtil.getPersistence().constructDataObject();
			Row taskDetailsRow = new Row("TaskDetails"); //No I18N
			taskDetailsRow.set("TASKNAME", taskName); //No I18N
			taskDetailsRow.set("TYPE", opeType); //No I18N
			String userName = patchConfigUtil.getUserNameForUserId(userID);
			taskDetailsRow.set("OWNER", owner); //No I18N
			Long time = System.currentTimeMillis();
			taskDetailsRow.set("CREATIONTIME", time); //No I18N
			taskDetailsRow.set("DESCRIPTION", description); //No I18N
			taskDetailsRow.set("MODIFIEDTIME", time);
			taskDetailsRow.set("STARTTIME", time); //No I18N
			taskDetailsRow.set("EMAIL", email);
			taskDetailsRow.set("STATUS", "RUNNING"); //No I18N
			//Adding the row to the DataObject
			taskDetailsDO.addRow(taskDetailsRow);
			//Adding the DataObject to DB
			SyMUtil.getPersistence().add(taskDetailsDO);
			// TASK_ID is read back from the row object after the add, which is where the generated
			// key of the persisted row is available. Everything after this depends on this ID.
			Long taskId = (Long) taskDetailsRow.get("TASK_ID"); //No I18N

			// Update types, severities and application filters go into their mapping tables now.
			// The day filter is written only when both PATCHES_APPROVED_BEFORE and DATE_TYPE are
			// set.
			populateTaskToUpdates(taskId, multipleConfigForm);	
			populateTaskToApplications(taskId, multipleConfigForm);
			Integer days= (Integer) multipleConfigForm.get("PATCHES_APPROVED_BEFORE");
			Integer dateType = (Integer) multipleConfigForm.get("DATE_TYPE");
			if(days != null && dateType != null)
			{
				populateTaskToDays(taskId, days, dateType);
			}
			multipleConfigForm.set("CURRENT_CONFIG", currentConfig);
			multipleConfigForm.set("CONFIG_TYPE", "Computer"); //No I18N

			// Before the config properties are built, the form is marked as a non-collection
			// config with retry enabled. The replication-window flag follows the status for the
			// config ID.
			multipleConfigForm.set("IS_CONFIG_COLLECTION", false);
			multipleConfigForm.set("ENABLE_RETRY", true);
			SYMConfigUtil.setActionMapping(actionmapping);
			SYMConfigUtil.setActionMapping(actionmapping);
			int configID = SYMConfigUtil.getConfigID(currentConfig);
			boolean isRWapplicable = ConfigUtil.getRWApplicableStatus(configID);
			multipleConfigForm.set("IS_REPWINDOW_ENABLED", isRWapplicable); //No I18N
			
			// Builds the properties for the collection request from the form. false selects the
			// add path; addModifiedTaskDetails passes true.
			Properties configProps = ConfigurationUtil.getInstance().constructConfigProps(request, multipleConfigForm, false);
			configProps.setProperty("CONFIG_TYPE", (String) multipleConfigForm.get("CONFIG_TYPE"));
			ConfigRequestHandler crh = new ConfigRequestHandler();
			
			Long failureNotifyTaskId = null;
			Long reportNotifyTaskId = null;
			// Failure alerts get an apd-alert scheduler that repeats every EMAIL_DURATION. The
			// returned scheduler task ID is kept so addorUpdateReportSettings can link it. The
			// user name falls back to DC-SYSTEM-USER when the user ID has none.
			if (failedNotifyEnable) {
				userName = patchConfigUtil.getUserNameForUserId(userID);
				if(userName == null){
					userName = "DC-SYSTEM-USER";
				}
				Long customerID = TaskUtil.getInstance().getCustomerIDFromTaskID(taskId);
				failureNotifyTaskId = SchedulerUtil.getInstance().addNotificationScheduler("apd-alert", taskId, emailDuration, 1, email,customerID,userID,userName); //failureScheduler
				logger.log(Level.INFO, "[Notification] addTaskDetails : notification settings has been added with emailDuration "+emailDuration+" for parent Task "+taskId);
			}

			// The daily report uses REPORT_TIME as its interval under apd-daily-alert, with the
			// same user name fallback.
			if (reportNotifyEnable) {
				userName = patchConfigUtil.getUserNameForUserId(userID);
				if(userName == null){
					userName = "DC-SYSTEM-USER";
				}
				Long customerID = TaskUtil.getInstance().getCustomerIDFromTaskID(taskId);
				reportNotifyTaskId = SchedulerUtil.getInstance().addNotificationScheduler("apd-daily-alert", taskId, emailEnabledDays, 1, email,customerID,userID,userName); //ReportScheduler
				logger.log(Level.INFO, "[Notification] addTaskDetails : notification settings has been added with emailDuration "+emailDuration+" for parent Task "+taskId);
			} // notifications related

			// The report settings row, with attachment choices and both scheduler IDs, is written
			// only when at least one notification type is on. Otherwise the task has no
			// AlertSettingsForAPD row, which updateAlertSettingsInForm reads as notifications off.
			if(reportNotifyEnable || failedNotifyEnable) {
				boolean failureAttachment = (Boolean) multipleConfigForm.get("NEED_ATTACHMENT_FOR_FAILURE");
				boolean scanAttachment = (Boolean) multipleConfigForm.get("NEED_SCAN_ATTACHMENT");
				boolean downloadAttachment = (Boolean) multipleConfigForm.get("NEED_DOWNLOAD_ATTACHMENT");
				boolean deploymentAttachment = (Boolean) multipleConfigForm.get("NEED_DEPLOYMENT_ATTACHMENT");
				int attachmentFormatForFailure = ((Integer) multipleConfigForm.get("ATTACHMENT_FORMAT_FOR_FAILURE"));
				int attachmentFormatForReport = ((Integer) multipleConfigForm.get("ATTACHMENT_FORMAT_FOR_REPORT"));
				patchConfigUtil.addorUpdateReportSettings(taskId, failedNotifyEnable, reportNotifyEnable, 
						failureAttachment, scanAttachment, downloadAttachment, deploymentAttachment, email, attachmentFormatForFailure, attachmentFormatForReport, 
						failureNotifyTaskId, reportNotifyTaskId);
			} // report related db inserts
			
			// Records the task's platform. populateAPDTasks prints and swallows its own errors, so
			// a failure here does not stop the save.
			populateAPDTasks(taskId,platFormID);
			DataObject tasktouserDO = SyMUtil.getPersistence().constructDataObject();
			Row userRow = new Row("TaskToUserRel");  //No I18N
			userRow.set("TASK_ID",taskId);    //No I18N
			// USER_ID is the old task's creator during migration (when non-null and non-zero),
			// otherwise the current user. LAST_MODIFIED_BY is the current user in both cases.
			if(createdUser != null && createdUser != 0){
			userRow.set("USER_ID",createdUser);    //No I18N
			}else{
			userRow.set("USER_ID",userID);    //No I18N	
			}
			userRow.set("LAST_MODIFIED_BY",userID);    //No I18N
			tasktouserDO.addRow(userRow);
			SyMUtil.getPersistence().add(tasktouserDO);
			
			//For MSP
			DataObject tasktoCustomerDO = SyMUtil.getPersistence().constructDataObject();
			Row taskCustRow = new Row("TaskToCustomerRel");  //No I18N
			taskCustRow.set("TASK_ID", taskId); //No I18N
			taskCustRow.set("CUSTOMER_ID", customerId); //No I18N
			tasktoCustomerDO.addRow(taskCustRow);
			SyMUtil.getPersistence().add(tasktoCustomerDO);
			
			Integer installOpt = (Integer) multipleConfigForm.get("EXECUTION_OPTION"); //No I18N
			Integer deployProgress = (Integer) multipleConfigForm.get("SHOW_PROGRESS"); //No I18N
			Integer contDeploy = (Integer) multipleConfigForm.get("CONTINUE_DEPLOYMENT"); //No I18N
			Integer skipCollection = (Integer) multipleConfigForm.get("SKIP_COLLECTION"); //No I18N
			// SKIP_TILL_TIME is stored in seconds, or -1 when skipping is off or no specific time
			// is chosen. The date and time fields are joined, parsed as "yyyy-MM-dd HH:mm:ss" and
			// divided by 1000, so 1,700,000,000,000 ms becomes 1,700,000,000.
			// updateDeploymentSettingsInForm multiplies it back.
			Long skipTillTime = -1L;
			
			if(skipCollection.intValue()==1){
				String skipCollTime = (String)multipleConfigForm.get("SKIP_COLL_TIME");
				if(skipCollTime != null && skipCollTime.equals("1"))
				{
					String datetime = (String) multipleConfigForm.get("SKIP_SCHEDULE_DATE") + " " + (String) multipleConfigForm.get("SKIP_SCHEDULE_TIME");
					long dattim = DateTime.dateInLong(datetime, "yyyy-MM-dd HH:mm:ss"); //No I18N
					skipTillTime = dattim /1000;
				}
			}
			
			//DataObject construction
			DataObject deployDO = SyMUtil.getPersistence().constructDataObject();
			Row deploymentSettings = new Row("DeploymentSettings"); //No I18N
			deploymentSettings.set("INSTALL_OPTION", installOpt); //No I18N
			deploymentSettings.set("DEPLOYMENT_PROGRESS",deployProgress); //No I18N
			deploymentSettings.set("CONTINUE_DEPLOYMENT",contDeploy); //No I18N
			deploymentSettings.set("SKIP_COLLECTION",skipCollection); //No I18N
			deploymentSettings.set("SKIP_TILL_TIME",skipTillTime); //No I18N
			deployDO.addRow(deploymentSettings);
			//Adding the DataObject to DB
			deployDO = SyMUtil.getPersistence().add(deployDO);
			Long dep_id = (Long) deploymentSettings.get("DEPLOYMENT_SETTINGS_ID"); //No I18N
			// Insert into Task and Deploy Settings association
			DataObject deployToTaskDO = SyMUtil.getPersistence().constructDataObject();
			Row deployToTaskPolicy = new Row("DeploySettingsToTask"); //No I18N
			deployToTaskPolicy.set("DEPLOYMENT_SETTINGS_ID", dep_id); //No I18N
			deployToTaskPolicy.set("TASK_ID", taskId); //No I18N
			deployToTaskDO.addRow(deployToTaskPolicy);
			SyMUtil.getPersistence().add(deployToTaskDO);

			Integer rebootValue = (Integer)multipleConfigForm.get("REBOOT_REQUIRED"); //No I18N
			Integer excludeServer = (Integer)multipleConfigForm.get("EXCLUDE_SERVER"); //No I18N
			Integer rebootTimeOut = (Integer)multipleConfigForm.get("REBOOT_TIME"); //No I18N
			String rebootMessage = (String)multipleConfigForm.get("REBOOT_MESSAGE"); //No I18N

			//DataObject construction
			DataObject dcrebootDO = SyMUtil.getPersistence().constructDataObject();
			Row dcrebootPolicy = new Row("DCRebootPolicy"); //No I18N
			dcrebootPolicy.set("REBOOT",rebootValue); //No I18N
			dcrebootPolicy.set("EXCLUDE_SERVER",excludeServer); //No I18N
			// REBOOT_TIME must be set in the form; unboxing a null here throws and ends the save.
			dcrebootPolicy.set("REBOOTTIME",new Integer(rebootTimeOut.intValue())); //No I18N
			dcrebootPolicy.set("MESSAGE",rebootMessage); //No I18N
			dcrebootDO.addRow(dcrebootPolicy);
			//Adding the DataObject to DB
			dcrebootDO = SyMUtil.getPersistence().add(dcrebootDO);
			Long reboot_id = (Long) dcrebootPolicy.get("REBOOT_POLICY_ID"); //No I18N
			// Insert into Task and dc reboot settings association
			DataObject dcrebootToTaskDO = SyMUtil.getPersistence().constructDataObject();
			Row dcrebootToTaskPolicy = new Row("DCRebootPolicyToTask"); //No I18N
			dcrebootToTaskPolicy.set("REBOOT_POLICY_ID", reboot_id); //No I18N
			dcrebootToTaskPolicy.set("TASK_ID", taskId); //No I18N
			dcrebootToTaskDO.addRow(dcrebootToTaskPolicy);
			SyMUtil.getPersistence().add(dcrebootToTaskDO);
			
			Properties collProps = null;
			//add a configcollection
			collProps = crh.handleRequest(1, configProps);
			Long collectionId = (Long) collProps.get("collectionId"); //No I18N
			// Insert into Collection Rel table
			DataObject tasktoCollectionDO = SyMUtil.getPersistence().constructDataObject();
			Row tasktoCollectionRow = new Row("TaskToCollection"); //No I8N
			tasktoCollectionRow.set("TASK_ID", taskId); //No I18N
			tasktoCollectionRow.set("COLLECTION_ID", collectionId);
			tasktoCollectionDO.addRow(tasktoCollectionRow);
			SyMUtil.getPersistence().add(tasktoCollectionDO);
			
			// -1 is the no-template marker set by the settings pages.
			Long templateId = (Long) multipleConfigForm.get("TEMPLATE_ID");
			if(templateId.longValue() != -1L)
			{
				//Collection to template relationship
				DataObject collnToTemplateDO = SyMUtil.getPersistence().constructDataObject();
				Row collnToTemplateRow = new Row("CollnToDeployTemplate"); //No I18N
				collnToTemplateRow.set("COLLECTION_ID", collectionId);
				collnToTemplateRow.set("TEMPLATE_ID", templateId);
				collnToTemplateDO.addRow(collnToTemplateRow);
				SyMUtil.getPersistence().add(collnToTemplateDO);
			}
			
			logger.log(Level.INFO, "Patch List has been populated"); 
					//No I18N					
			request.getSession().setAttribute("taskID", taskId); //No I18N
			
			// A second collection request is sent with code 5 when the built properties carry
			// actionToPerform 2, otherwise with code 1 again.
			Integer actionToPerform = (Integer) configProps.get("actionToPerform");
			if(actionToPerform.intValue() == 2)
			{
				collProps = crh.handleRequest(5, configProps);
			}
			else
			{
				collProps = crh.handleRequest(1, configProps);//add another one configuration
			}

			// Fills CollectionToPatch for the new collection, task, customer and user.
			patchConfigUtil.populateCollectionToPatch(collectionId,taskId,customerId,userID);
			
			// Migration cleanup runs only when isOldTask is true. It removes the old task's
			// apd-task-alert settings, its alert schedule (found through the scheduler class whose
			// TASK_ID input is the old task) and the old task itself. A missing alert schedule is
			// skipped.
			Object isOldTaskStr = request.getSession().getAttribute("isOldTask");
			if (isOldTaskStr != null)
			{	
				boolean isOldTask = (Boolean) isOldTaskStr;
			
				if (isOldTask)
				{
					alertUtil.removeAlertSettings(taskID,"apd-task-alert");
					Long schedulerClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDFromInput("TASK_ID", taskID.toString());
					if(schedulerClassID !=null){
						Long alertTaskId = ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(schedulerClassID);
						if(alertTaskId != null){
							SchedulerInfo.getInstance().removeScheduleForTask(alertTaskId);
							logger.log(Level.INFO, "[Notification]deleteTask : alert task "+alertTaskId +" has been delete for parent taskID :"+taskID);
							actionLogger.log(Level.INFO, "[Notification]deleteTask : alert task "+alertTaskId +" has been delete for parent taskID :"+taskID);
						}
					}
					patchConfigUtil.deleteAPDTask(taskID);
				}
			}
			// Clears the migration markers and the form, so the next add or modify starts clean.
			request.getSession().removeAttribute("isOldTask");
			request.getSession().removeAttribute("oldTaskId");
			request.getSession().removeAttribute("MULTIPLE_CONFIG");
			
			//closing the "APD not configured" message for the current user
			Long userID1 = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
			try
            {
			DataObject contentDO = patchConfigUtil.getActionToStatusData("APD_NOT_CONFIGURED");
			Iterator closedItr = contentDO.getRows("MsgContent");
			while (closedItr.hasNext()) {
				Row row = (Row) closedItr.next();
				Long msgid = (Long) row.get("MSG_CONTENT_ID");
				Long pageid = PatchConstants.PATCH_HOMEPAGE;
				MessageProvider.getInstance().closeMsgForUser(userID1, msgid, pageid);
			}
			}catch(Exception e){
				e.printStackTrace(); //No I18N
			}
			// The message choice depends only on whether the isOldTask attribute existed, not on
			// its value.
			if (isOldTaskStr != null)
			{
				 taskMsg = I18N.getMsg("desktopcentral.patch.apd.migrated_successfully",new Object[]{taskName});
				 String i18n = "desktopcentral.webclient.admin.APDTask_migrated";
				 Object remarksArgs=taskName;
				 dcEventLogUtil.addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO, owner, null, i18n, remarksArgs, false, customerId);
			}
			else
			{
				taskMsg = I18N.getMsg("desktopcentral.admin.customGroup.created_successfuly",new Object[]{taskName});
				String i18n = "desktopcentral.webclient.admin.APDTask_added";
				Object remarksArgs=taskName;
				dcEventLogUtil.addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO, owner, null, i18n, remarksArgs, false, customerId);
			}
			logger.log(Level.INFO, "Leaving addTaskDetails method ...."); //No I18N
			actionLogger.log(Level.INFO, "Added apd Task with " + " task id ::"+taskId+" and name ::"+ taskName
					+ " and with operationType as::"+operationType+ " from ip :: "+request.getRemoteHost() + " by :: "+ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
			// Redirects to the list, which shows taskMsg. Returning null leaves the response to
			// the redirect instead of a Struts forward.
			QuickLoadUtil.redirectURL("/autopatchSettings.do?actionToCall=showAPDTaskList&selectedTab=" + selectedTab, request, response);
			return null;
		} catch (Exception exp) {
			logger.log(Level.WARNING, "Exception while adding automatic Patch deployment details... ", exp); //No I18N 
			return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping, "configFailure");
		}
	}
	
	/**
	 * Writes one APDTasks row linking the task to its platform. Errors are printed and swallowed,
	 * so callers continue even when the row is not written.
	 */
	public void populateAPDTasks(Long taskId, int platFormID) throws Exception
	{
		DataObject apdTaskDO = SyMUtil.getPersistence().constructDataObject();
		try {
		Row apdRow = new Row("APDTasks");
		apdRow.set("TASK_ID", taskId);
		apdRow.set("PLATFORM_ID", platFormID);
		apdTaskDO.addRow(apdRow);
		SyMUtil.getPersistence().add(apdTaskDO);
			

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Answers an AJAX name check. It writes the localized taskNameAvailable text when
	 * isTaskNameAvailable returns true for the name and task ID, otherwise the literal
	 * "Success_1". A missing or non-numeric taskId throws in new Long; the exception is printed
	 * and the response stays empty.
	 */
	public ActionForward validateTaskName(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		try
		{
		String taskName = request.getParameter("taskName");
		String taskId = request.getParameter("taskId");
		boolean istemplateAvailable = patchConfigUtil.isTaskNameAvailable(taskName, new Long(taskId), false);
		if(istemplateAvailable)
		{
			response.getWriter().write(I18N.getMsg("desktopcentral.admin.scheduleTaskSettings.taskNameAvailable", new Object[]{}));
		}
		else {
			response.getWriter().write("Success_1");
		}
	} catch (Exception ee) {
		ee.printStackTrace();
	}
	return null;
	}

	/**
	 * Stores the two application filters: category 0 with includeMsAppType and
	 * selectedMSApplications, and category 1 with the third-party pair.
	 * initialiseFormWithApplications reads them back using the same 0 and 1.
	 */
	public void populateTaskToApplications(Long taskId, DynaActionForm multipleConfigForm){
		try
		{
			Integer msAppTYpe = (Integer)multipleConfigForm.get("includeMsAppType");
			Integer tpAppTYpe = (Integer)multipleConfigForm.get("includeTPAppType");
			String msApplications =(String) multipleConfigForm.get("selectedMSApplications");
			String tpApplications = (String)multipleConfigForm.get("selectedTPApplications");
			patchConfigUtil.addToTaskApplications(taskId, new Integer(0), msAppTYpe, msApplications);
			patchConfigUtil.addToTaskApplications(taskId, new Integer(1), tpAppTYpe, tpApplications);
		}catch(Exception ee)
		{
			ee.printStackTrace();
		}
	}
	

	/**
	 * Upserts the approval age filter. It inserts an APDTaskToDays row when none exists for the
	 * task, otherwise it updates the first row found. Errors are only printed.
	 */
	public void populateTaskToDays(Long taskId,int days,int type){
		try
		{
			Criteria crit = new Criteria(Column.getColumn("APDTaskToDays","TASK_ID"),taskId,QueryConstants.EQUAL);
			DataObject dataObject= SyMUtil.getPersistence().get("APDTaskToDays",crit);
			
			if(dataObject.isEmpty())
			{
				Row r= new Row("APDTaskToDays");
				r.set("TASK_ID",taskId);
				r.set("DAYS",days);
				r.set("DATE_TYPE",type);
				
				dataObject.addRow(r);
				
				SyMUtil.getPersistence().add(dataObject);				
			}
			else
			{
				Row r = (Row) dataObject.getRows("APDTaskToDays").next();
				r.set("DAYS",days);
				r.set("DATE_TYPE",type);
				
				dataObject.updateRow(r);
				
				SyMUtil.getPersistence().update(dataObject);
			}
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * For each of the 12 update types in the shared map, a true form flag adds an APDTaskToUpdates
	 * row. Security, third-party and service pack updates get severities on every platform;
	 * critical, general, optional and preview rollup updates get them only on platform 1. Every
	 * mapped name must be a form property, because DynaActionForm.get rejects unknown names and
	 * the exception would end the loop early.
	 */
	public void populateTaskToUpdates(Long taskId, DynaActionForm multipleConfigForm){
		try
		{
			JSONObject supportedUpdatesJson = getSupportedUpdateTypeJson();
			Iterator keys = supportedUpdatesJson.keys();
			while(keys.hasNext()) {
				String updateIdStr = (String) keys.next();
				Integer updateId = Integer.parseInt(updateIdStr);
				String updateType = supportedUpdatesJson.getString(updateIdStr);
				Boolean updateValue = (Boolean) multipleConfigForm.get(updateType);
				if(updateValue != null && updateValue){
					patchConfigUtil.addToTaskToUpdates(taskId, updateId);
					if(updateType.equalsIgnoreCase("SECURITY_UPDATE")) {
						populateTaskToSeverities(taskId, multipleConfigForm, updateId);
					} else if(updateType.equalsIgnoreCase("CRITICAL_UPDATE") || updateType.equalsIgnoreCase("UPDATES")) {
						Integer platFormID = (Integer) multipleConfigForm.get("PLATFORM_ID");
						if(platFormID==1) {
							populateTaskToSeverities(taskId, multipleConfigForm, updateId);
						}
					} else if(updateType.equalsIgnoreCase("OPTIONAL_UPDATES") || updateType.equalsIgnoreCase("PREVIEW_ROLLUPS")) {
						Integer platFormID = (Integer) multipleConfigForm.get("PLATFORM_ID");
						if(platFormID==1) {
							populateTaskToSeverities(taskId, multipleConfigForm, updateId);
						}						
					} else if(updateType.equalsIgnoreCase("THIRD_PARTY_UPDATE") || updateType.equalsIgnoreCase("SERVICE_PACKS")) {
						populateTaskToSeverities(taskId, multipleConfigForm, updateId);
					}
				}
			}
		}catch(Exception ee)
		{
			ee.printStackTrace();
		}
	}
	
	/**
	 * Chooses the form field prefix from the update ID: 2 gives THIRDPARTY, 1 and 3 give
	 * MS_NON_SECURITY, 5 gives SP, 10 and 11 give OPTIONAL_UPDATES, and anything else, 0 included,
	 * keeps SECURITY.
	 */
	public void populateTaskToSeverities(Long taskId, DynaActionForm multipleConfigForm, Integer updateId){
		try
		{
			String updateType = "SECURITY";
			if(updateId == 2)	{
				updateType = "THIRDPARTY";
			} else if(updateId == 1 || updateId == 3)	{
				updateType = "MS_NON_SECURITY";
			} else if(updateId == 5) {
				updateType = "SP";
			} else if(updateId == 10 || updateId == 11) {
				updateType = "OPTIONAL_UPDATES";
			}
			
			// Severity IDs 4, 3, 2, 1 and 0 are read from the _CRITICAL, _IMPORTANT, _MODERATE,
			// _LOW and _UNRATED fields. Each non-null flag is stored with its status, true or
			// false. Example: update 5 with SP_CRITICAL true and SP_LOW false stores (task, 5, 4,
			// true) and (task, 5, 1, false).
			Boolean severityStatus = (Boolean) multipleConfigForm.get(updateType + "_CRITICAL");
			Integer severityId = new Integer(4);
			if(severityStatus!=null){
				patchConfigUtil.addToTaskToSeverities(taskId, updateId, severityId, severityStatus);
			}
			severityStatus = (Boolean) multipleConfigForm.get(updateType + "_IMPORTANT");
			severityId = new Integer(3);
			if(severityStatus!=null){
				patchConfigUtil.addToTaskToSeverities(taskId, updateId, severityId, severityStatus);
			}
			// Service packs have no moderate field, so severity 2 is skipped for update ID 5.
			// initialiseFormWithSeverities skips it on the way back as well.
			if(updateId != 5){				
				severityStatus = (Boolean) multipleConfigForm.get(updateType + "_MODERATE");
				severityId = new Integer(2);
				if(severityStatus!=null){
					patchConfigUtil.addToTaskToSeverities(taskId, updateId, severityId, severityStatus);
				}
			}
			severityStatus = (Boolean) multipleConfigForm.get(updateType + "_LOW");
			severityId = new Integer(1);
			if(severityStatus!=null){
				patchConfigUtil.addToTaskToSeverities(taskId, updateId, severityId, severityStatus);
			}
			severityStatus = (Boolean) multipleConfigForm.get(updateType + "_UNRATED");
			severityId = new Integer(0);
			if(severityStatus!=null){
				patchConfigUtil.addToTaskToSeverities(taskId, updateId, severityId, severityStatus);
			}
			
		}catch(Exception ee)
		{
			ee.printStackTrace();
		}
	}

	/**
	 * The single map from update ID, as a string key, to form property name. populateTaskToUpdates
	 * uses it when saving and initialiseFormWithUpdates when loading, so a new update type must be
	 * added here and as a form property.
	 */
	private JSONObject getSupportedUpdateTypeJson() {
		JSONObject supportedUpdatesJson = new JSONObject();
		try	{
			supportedUpdatesJson.put("0", "SECURITY_UPDATE");
			supportedUpdatesJson.put("1", "CRITICAL_UPDATE");
			supportedUpdatesJson.put("2", "THIRD_PARTY_UPDATE");
			supportedUpdatesJson.put("3", "UPDATES");
			supportedUpdatesJson.put("4", "DEFINITION_UPDATES");
			supportedUpdatesJson.put("5", "SERVICE_PACKS");
			supportedUpdatesJson.put("6", "FEATURE_PACKS");
			supportedUpdatesJson.put("7", "ROLLUPS");
			supportedUpdatesJson.put("8", "TOOLS");
			supportedUpdatesJson.put("9", "DRIVER");
			supportedUpdatesJson.put("10", "OPTIONAL_UPDATES");
			supportedUpdatesJson.put("11", "PREVIEW_ROLLUPS");
		} catch(Exception ee) {
			ee.printStackTrace();
		}
		return supportedUpdatesJson;
	}
	
	/**
	 * Loads an existing task into the MULTIPLE_CONFIG form for editing and marks the session flow
	 * as "modify". Unlike modifyOldPatchSettings, it reads targets from the task's collection and
	 * keeps the stored deployment and reboot settings.
	 */
	public ActionForward modifyPatchSettings(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception{		
		
		request.setAttribute("selectedTreeElem", "apd");
		
		try{
			logger.log(Level.INFO,"In modifyPatchSettings method.., taskID :"+request.getParameter("taskID"));
			request.getSession().setAttribute("action", "modify");
			request.getSession().removeAttribute("schedulerDetailsMsg");
			// Clearing isOldTask keeps a later save from being treated as a migration.
			// modifyOldPatchSettings redirects here when old tasks are edited in place, so this
			// removal also undoes the flag it set.
			request.getSession().removeAttribute("isOldTask");
			request.setAttribute("SOM_DEFINED", SoMUtil.getInstance().isSoMDefined());
			request.setAttribute("HELPURL",ProductUrlLoader.getInstance().getValue("dcUrl")+"/help/patch_management/patch_management_configurations.html"+"?"+ProductUrlLoader.getInstance().getValue("trackingcode")+"&did="+ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING", 2)+"#Configure_Patch_Scan_Mode_and_Scan_Interval");
			request.setAttribute("isCreateConfig","false");
			request.setAttribute("isAPD","true");
			request.setAttribute("isRollupEnabled",PatchUtil.getInstance().isRollupEnabled());
			Long defaultUserID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
			request.setAttribute("default_userId", defaultUserID);
			ConfigurationUtil.getInstance().setRBCASettingsForTechnician(request);
			boolean isProf = new DCLicenseImpl().isProfessionalEdition();
			request.setAttribute("isProf", isProf);

			if(!isProf){
				String avaApplications =this.patchConfigUtil.supportedAVList();
				request.setAttribute("avApp",avaApplications);
			}
			
			// taskID must be numeric; a missing or bad value ends on configFailure. A task with no
			// TaskDetails row ends on emptyPage.
			Long taskID = new Long(request.getParameter("taskID"));
			DataObject taskDO = TaskUtil.getInstance().getTaskDetailsDO(taskID);			
			if(taskDO.isEmpty()){
				logger.log(Level.WARNING, "No Such task data in DB...");
				return actionmapping.findForward("emptyPage");
			}			
			Long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");
			// The platform comes from the stored task, not from the request, so the title, config
			// name and forward follow the task.
			Integer platFormID = patchConfigUtil.getTaskPlatForm(taskID);
			
			//Storing taskID in session.
			request.getSession().setAttribute("taskID", taskID);

			// Target values are resolved for the task owner's login. targetData comes from the
			// filters attached to the task's collection.
			Long taskTechId = DCUserAuditUtil.getInstance().getOwnerLoginIDForTask(taskID);			
			long collectionId = this.patchConfigUtil.getCollectionIdFromTask(taskID);

			request.setAttribute("targetData",TargetGenerationUtil.getTargetData(Long.valueOf(collectionId), "FilterToCollection", "COLLECTION_ID", loginID));
			request.setAttribute("targetTypes",TargetGenerationUtil.getTargetTypesList(loginID, "Computer" , platFormID));
			request.setAttribute("targetValues",TargetGenerationUtil.uiDataForTargetDefinition(loginID, "Computer", taskTechId, platFormID));
			request.setAttribute("domainsMappedWithMultipleDS",TargetGenerationUtil.getDomainsMappedWithMultipleRO());
			DynaActionForm multipleConfigForm = SYMConfigUtil.getDynaActionForm(actionmapping, "MULTIPLE_CONFIG");
			String configType = "Computer";
			multipleConfigForm.set("CONFIG_TYPE",configType);
			multipleConfigForm.set("IS_SINGLE_CONFIG",true);
			Row taskRow = taskDO.getRow("TaskDetails");
			String label = (String) taskRow.get("TASKNAME");
			// addModifiedTaskDetails uses the form's TASK_ID for most of its updates. The session
			// taskID set above is used there for the collection lookup and the report settings.
			multipleConfigForm.set("TASK_ID",taskID);
			multipleConfigForm.set("LABEL",label);
			//Mail Server Configuration not done
			String mailServerNotConfigured = "true";
			boolean ismailServerConfigured = ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();
			if(ismailServerConfigured){
				mailServerNotConfigured = "false";
			}
			request.setAttribute("MAIL_SERVER_NOT_CONFIGURED", Boolean.valueOf(mailServerNotConfigured));
			// The stored TYPE becomes APD_PATCH_PROCESS. PATCH_PROCESS, which selects the template
			// branch in updateDeploymentSettingsInForm, is not set on this path.
			Integer type = (Integer)taskRow.get("TYPE");
			multipleConfigForm.set("APD_PATCH_PROCESS",type);
			multipleConfigForm.set("PLATFORM_ID",platFormID);
			String description = (String)taskRow.get("DESCRIPTION");
			multipleConfigForm.set("DESCRIPTION",description);
			
			String configName = "";
			String title = I18N.getMsg("dc.admin.patch.apd.automate_windows_task", new Object[0]);
			if(platFormID.intValue()==2){
				title = I18N.getMsg("dc.admin.patch.apd.automate_mac_task", new Object[0]);
			}else if(platFormID.intValue()==3){
				title = I18N.getMsg("dc.admin.patch.apd.automate_linux_task", new Object[0]);
			}
			
			if(platFormID.intValue()==1){
				configName = "AUTO_PATCH_DEPLOY";
			}else if(platFormID.intValue()==2){
				configName = "AUTO_MAC_PATCH_DEPLOY";
			}else if(platFormID.intValue()==3){
				configName = "AUTO_LINUX_PATCH_DEPLOY";
			}
			request.setAttribute("configName", configName);
			// Called with the task's ID; its return value is not kept.
			PatchConfigUtil.getFilters(taskID);
			boolean isAdminUserOrTechAllMC = SYMClientUtil.isUserInRole(request,"All_Managed_Computer");
			request.setAttribute("isAdminUserOrTechAllMC",isAdminUserOrTechAllMC);
			
			boolean isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
			if(isTechMapWithCG){
				multipleConfigForm.set("isTechMappedWithCG",true);
			}
			List roList = DCCoreUserHandler.getUserMappingRO(loginID);
			if(roList!=null){
				multipleConfigForm.set("isTechMappedWithRO",true);
			}
			Long customerId = MSPWebClientUtil.getCustomerID(request);
			
			// Each helper fills its own fields (deployment, expiry, updates, approval days,
			// applications, alerts) and swallows its own exceptions. A failure in one leaves those
			// fields at their previous values, and the page still opens.
			multipleConfigForm = updateDeploymentSettingsInForm(multipleConfigForm, request, taskID, customerId, platFormID);
			request = initialiseFormWithExpirySettings(taskID, request);	
			multipleConfigForm = initialiseFormWithUpdates(taskID, multipleConfigForm);
			multipleConfigForm = this.initialiseFormWithApprovalDate(taskID, multipleConfigForm);	
			multipleConfigForm=initialiseFormWithApplications(taskID,multipleConfigForm);
			multipleConfigForm=updateAlertSettingsInForm(taskID,multipleConfigForm);
			

			// Same per-platform OS and third-party checks as showPatchSettings, except that the
			// update checkboxes are not cleared here, so the stored selections loaded above stay
			// set.
			Boolean isOsUpdatesEnabled = Boolean.FALSE;    
			Boolean isTPUpdatesEnabled = Boolean.FALSE;   
			PatchDBUtil patchDBUtil = new PatchDBUtil();
			List<Integer> selectedUpdateIds = patchDBUtil.getSelectedUpdateIds(platFormID);
			patchDBUtil.setSelectedUpdatesDisplaySettings(selectedUpdateIds, multipleConfigForm);
			 // Defaults to "60" when no quick scheduler time is stored.
			 String scheduleTime = QuickUpdatesUtil.getQuickSchedulerTime();
			 if(scheduleTime==null){
				 scheduleTime="60";
			 }
			 scheduleTime = QuickUpdatesUtil.getSchedulerHrsMinsCalc(scheduleTime);
             
             request.setAttribute("QUICK_SCHEDULER_TIME",scheduleTime);
			if(((platFormID == 1)&&(PatchDBHandler.getPatchDBSettings("ENABLE_WIN_OS_UPDATES")))||((platFormID == 2)&&(PatchDBHandler.getPatchDBSettings("ENABLE_MAC_OS_UPDATES")))||((platFormID == 3)&&(PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_OS_UPDATES")))) {
				isOsUpdatesEnabled = patchDBUtil.applicationDetails(selectedUpdateIds, true);    //getting details of selected MS-Application
				JSONObject osApplicationDetails = patchConfigUtil.getApplicationBrowserJSON(platFormID, 0);
	            request.setAttribute("osApplicationDetails",osApplicationDetails);
			}   
			if(((platFormID == 1)&&(PatchDBHandler.getPatchDBSettings("ENABLE_WIN_TP_UPDATES")))||((platFormID == 2)&&(PatchDBHandler.getPatchDBSettings("ENABLE_MAC_TP_UPDATES")))||((platFormID == 3)&&(PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_TP_UPDATES")))) {
				isTPUpdatesEnabled = patchDBUtil.applicationDetails(selectedUpdateIds, false);	//getting details of selected TP-Application
				JSONObject tpApplicationDetails = patchConfigUtil.getApplicationBrowserJSON(platFormID, 1);
				request.setAttribute("tpApplicationDetails",tpApplicationDetails);
			}
			request.setAttribute("isOsUpdatesEnabled", isOsUpdatesEnabled);
			request.setAttribute("isTPUpdatesEnabled", isTPUpdatesEnabled);
			// The owner login is kept in the session as createdTechId.
			Long createdTechId = DCUserAuditUtil.getInstance().getOwnerLoginIDForTask(taskID);
			request.getSession().setAttribute("createdTechId", createdTechId);
			request.getSession().setAttribute("MULTIPLE_CONFIG", multipleConfigForm);
			request.setAttribute("disablecustomerfilter","true");
			boolean isPatchApprovalEnabled = PatchUtil.getInstance().isgeneralPatchSettingsEnabled(customerId, "PATCH_APPROVAL");
			if(isPatchApprovalEnabled){				
				request.setAttribute("patchApproval","true");
			} else {
				request.setAttribute("patchApproval","false");
			}

			// The forward choice per tab and platform matches showPatchSettings.
			if("PatchMgmt".equals(request.getParameter("selectedTab"))){
				request.getSession().setAttribute("selectedTab", "PatchMgmt");
				request.setAttribute("applicablePatchesCount", PatchUtil.getInstance().getPatchReportDetails());
				String actionForward = "autoPatchSettings2";
				if(platFormID.intValue()==2){
					actionForward = "autoMacPatchSettings2";
				}else if(platFormID.intValue()==3){
					actionForward = "autoLinuxPatchSettings2";
				}
				return actionmapping.findForward(actionForward);
			}
			else if(request.getParameter("selectedTab") != null && "Integration".equals(request.getParameter("selectedTab"))){
				request.setAttribute("computerDetails", ApiFactoryProvider.getCacheAccessAPI().getCache("computerDetails", 2));
				request.setAttribute("ticketId", ApiFactoryProvider.getCacheAccessAPI().getCache("ticketId", 2));
				request.setAttribute("selectedTab", "Integration");
				request.setAttribute("applicablePatchesCount", PatchUtil.getInstance().getPatchReportDetails());
				return actionmapping.findForward("integAutoPatchSettings");
			}
			else{
				request.getSession().setAttribute("selectedTab", "Admin");
				String actionForward = "autoPatchSettings1";
				if(platFormID.intValue()==2){
					actionForward = "autoMacPatchSettings1";
				}else if(platFormID.intValue()==3){
					actionForward = "autoLinuxPatchSettings1";
				}

				return actionmapping.findForward(actionForward);
			}
		}catch(SyMException exp){
			logger.log(Level.WARNING,"SyMException while modifying automatic Patch deployment details... ",exp);
			return SYMClientUtil.handleException(exp,request,actionmapping, "configFailure");
		}catch(Exception exp){
			logger.log(Level.WARNING,"Exception while modifying automatic Patch deployment details... ",exp);
			return SYMClientUtil.handleException(new SyMException(1002, exp),request,actionmapping, "configFailure");
		}
	}

	/**
	 * Reopens the automatic patch deployment settings of an existing task and fills the form with them.
	 */
	public ActionForward modifyOldPatchSettings(ActionMapping actionmapping,ActionForm actionform,HttpServletRequest request, HttpServletResponse response)throws Exception
	    {
			request.setAttribute("selectedTreeElem","apd");
			// isOldTask is set before anything else. It makes addTaskDetails delete the old task
			// after saving the new one, and it stays set even when an error page is shown.
			request.getSession().setAttribute("isOldTask", true);
			try{
				// When MODIFY_OLD_TASK is "true" (case ignored), old tasks are edited in place.
				// The request is redirected to modifyPatchSettings with the same taskID and tab,
				// and that method removes isOldTask again.
				String modifyOldTask = PatchUtil.getInstance().getPatchDBParameter("MODIFY_OLD_TASK");
				if(modifyOldTask != null && modifyOldTask.equalsIgnoreCase("true")){
					Long oldTaskID=Long.valueOf(request.getParameter("taskID"));
					QuickLoadUtil.redirectURL("/patchSettings.do?actionToCall=modifyPatchSettings&taskID=" + oldTaskID + "&selectedTab=" + request.getParameter("selectedTab"), request, response);
					return null;
				}
				logger.log(Level.INFO,"In modifyPatchSettings method.., taskID :"+request.getParameter("taskID"));
				// The flow is marked "add" because saving creates a new task from these settings
				// instead of updating the old one.
				request.getSession().setAttribute("action", "add");
				request.setAttribute("SOM_DEFINED", SoMUtil.getInstance().isSoMDefined());
				request.setAttribute("HELPURL", ProductUrlLoader.getInstance().getValue("dcUrl") +"/help/patch_management/patch_management_configurations.html"+"?"+ProductUrlLoader.getInstance().getValue("trackingcode")+"&did="+ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING", 2)+"#Configure_Patch_Scan_Mode_and_Scan_Interval"); 
				request.setAttribute("isCreateConfig", "false");
				request.setAttribute("isAPD", "true");
				Long defaultUserID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
				request.setAttribute("default_userId", defaultUserID);
				request.setAttribute("isRollupEnabled", PatchUtil.getInstance().isRollupEnabled());
				ConfigurationUtil.getInstance().setRBCASettingsForTechnician(request);
				boolean isProf=new DCLicenseImpl().isProfessionalEdition();
				request.setAttribute("isProf", isProf);
				if(!isProf){
					String avaApplications=this.patchConfigUtil.supportedAVList();
					request.setAttribute("avApp", avaApplications);
				}
				Long taskID = new Long(request.getParameter("taskID"));
				Long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");
				Integer platFormID = this.patchConfigUtil.getTaskPlatForm(taskID);
				request.getSession().setAttribute("taskID", taskID);
				//get techid(createdBy) of this task
				
				Long taskTechId = DCUserAuditUtil.getInstance().getOwnerLoginIDForTask(taskID);
				
				// Old tasks carry their filters on the task itself, so the target definition is
				// read through FilterToTask and TASK_ID rather than through a collection.
				request.setAttribute("targetData", TargetGenerationUtil.getTargetData(taskID, "FilterToTask", "TASK_ID", loginID));
				request.setAttribute("targetTypes", TargetGenerationUtil.getTargetTypesList(loginID, "Computer", platFormID));
				request.setAttribute("targetValues", TargetGenerationUtil.uiDataForTargetDefinition(loginID, "Computer", taskTechId, platFormID));
				request.setAttribute("domainsMappedWithMultipleDS", TargetGenerationUtil.getDomainsMappedWithMultipleRO());
				DynaActionForm multipleConfigForm = SYMConfigUtil.getDynaActionForm(actionmapping, "MULTIPLE_CONFIG");
				final String configType = "Computer";
				multipleConfigForm.set("CONFIG_TYPE",configType);
				multipleConfigForm.set("IS_SINGLE_CONFIG",Boolean.TRUE);
				
				  DataObject taskDO=TaskUtil.getInstance().getTaskDetailsDO(taskID);
				  if(taskDO.isEmpty()){
					  logger.log(Level.WARNING,"No Such task data in DB...");
				     return actionmapping.findForward("emptyPage");
				  }else{
		    		
		    		Row taskRow=taskDO.getRow("TaskDetails");
			   		String tname=(String)taskRow.get("TASKNAME");
			   		int type=(Integer)taskRow.get("TYPE");
				  // The page shows a text describing the old task's schedule, built from its ID
				  // and type. oldTaskId in the session tells addTaskDetails whose creator to keep.
				  String scheduleDetailsMsg = I18N.getMsg("dc.admin.patch.apd.scheduler_msg",new Object[]{patchConfigUtil.schedulerDetailsForOldAPD(taskID, type)});
				  
				  request.getSession().setAttribute("schedulerDetailsMsg",scheduleDetailsMsg);
				  request.getSession().setAttribute("oldTaskId",taskID);
				  // Old task names carry a "__" suffix that is dropped for the label, cut at the
				  // last occurrence. For example, "Nightly__17" becomes "Nightly" and "a__b__c"
				  // becomes "a__b"; a name without "__" is kept whole.
				  int position=tname.lastIndexOf("__");
				  String label=tname;
				  if(position!=-1){
				   		label=tname.substring(0,position);
				   		}
					multipleConfigForm.set("TASK_ID",taskID);
				  	multipleConfigForm.set("LABEL",label);
				  	String mailServerNotConfigured = "true";
					boolean ismailServerConfigured = ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();
					if(ismailServerConfigured){
						mailServerNotConfigured = "false";
					}
					request.setAttribute("MAIL_SERVER_NOT_CONFIGURED", Boolean.valueOf(mailServerNotConfigured));
					// The new task gets operation type 18, while PATCH_PROCESS keeps the old type.
					// updateDeploymentSettingsInForm uses PATCH_PROCESS to choose between the
					// template lookup (types 9, 10 and 16) and the collection's deployment policy.
					multipleConfigForm.set("APD_PATCH_PROCESS", 18);
					
					
						multipleConfigForm.set("PLATFORM_ID", platFormID);
						String configName = ""; 
						String title = I18N.getMsg("dc.admin.patch.apd.automate_windows_task", new Object[0]);
						if(platFormID == 2)
						{
							title = I18N.getMsg("dc.admin.patch.apd.automate_mac_task", new Object[0]);
						}
						else if(platFormID == 3)
						{
							title = I18N.getMsg("dc.admin.patch.apd.automate_linux_task", new Object[0]);
						}
					
						if(platFormID == 1)
						{
							configName = "AUTO_PATCH_DEPLOY";
						} 
						else if (platFormID == 2) 
						{
							configName = "AUTO_MAC_PATCH_DEPLOY";
						}
						else if (platFormID == 3) 
						{
							configName = "AUTO_LINUX_PATCH_DEPLOY";
						}
						request.setAttribute("configName",configName);
				  
				  PatchConfigUtil.getFilters(taskID);
					
					//To check whether the logged in technician/Executive is mapped to all bu and groups.
					boolean isAdminUserOrTechAllMC = SYMClientUtil.isUserInRole(request, "All_Managed_Computer");
					request.setAttribute("isAdminUserOrTechAllMC" ,isAdminUserOrTechAllMC);
					boolean isTechMapWithCG= false;
					isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
					if(isTechMapWithCG){
						multipleConfigForm.set("isTechMappedWithCG",Boolean.TRUE);
					}
					List ROList =DCCoreUserHandler.getUserMappingRO(loginID);
					if(ROList!=null){
						multipleConfigForm.set("isTechMappedWithRO",Boolean.TRUE);
					}
					Long customerId = MSPWebClientUtil.getCustomerID(request);
					multipleConfigForm.set("PATCH_PROCESS", type);

					  request = this.initialiseFormWithExpirySettings(taskID, request);	
					  request.setAttribute("isCreateConfig", "true");	 //supposed to say its from create or add config mode.	
					  // Type 16 preselects definition updates. Type 8 skips
					  // updateDeploymentSettingsInForm and only loads the template list with
					  // TEMPLATE_ID -1. Other types load the stored deployment settings.
					  if(type==16){
						  multipleConfigForm.set("DEFINITION_UPDATES", Boolean.TRUE); // select definition updates by default
					  }
					  if(type == 8){
						  List templatesList= DeploymentTemplateHandler.getInstance().getTemplatesList(customerId);
							Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
							request.setAttribute("currentUserId", userID);
							if(templatesList!=null){
								request.setAttribute("templatesList",templatesList);
								multipleConfigForm.set("TEMPLATE_ID",-1L);
							}
					  }
					  else {
						  multipleConfigForm = this.updateDeploymentSettingsInForm(multipleConfigForm,request,taskID,customerId,platFormID);						  
					  }
					  multipleConfigForm = this.initialiseFormWithUpdates(taskID, multipleConfigForm);
					  multipleConfigForm = this.initialiseFormWithApprovalDate(taskID,multipleConfigForm);
					  multipleConfigForm = this.initialiseFormWithApplications(taskID, multipleConfigForm);		
					  
					  //send email notification enablements..
					  String alertEmailAddr = alertUtil.getAlertEmailAddress("apd-task-alert", taskID);
					  int emailduration=alertUtil.getAlertDurTime(taskID, "apd-alert");
					  request.setAttribute("emailduration", emailduration);
					  if(alertEmailAddr!=null && !alertEmailAddr.isEmpty())
					  {
						  if(emailduration==0){
							  emailduration=3;
						  }
						  multipleConfigForm.set("ENABLE_EMAIL_NOTIFY" , true);
						  multipleConfigForm.set("ENABLE_FAILED_NOTIFY" , false);
						  multipleConfigForm.set("ENABLE_REPORT_NOTIFY" , true);
						  multipleConfigForm.set("EMAIL" , alertEmailAddr);
						  multipleConfigForm.set("NEED_ATTACHMENT_FOR_FAILURE" , false);
						  multipleConfigForm.set("NEED_SCAN_ATTACHMENT" , false);
						  multipleConfigForm.set("NEED_DOWNLOAD_ATTACHMENT" , false);
						  multipleConfigForm.set("NEED_DEPLOYMENT_ATTACHMENT" , false);
						  multipleConfigForm.set("ATTACHMENT_FORMAT_FOR_FAILURE" , 1);
						  multipleConfigForm.set("ATTACHMENT_FORMAT_FOR_REPORT" , 1);
						  multipleConfigForm.set("EMAIL_DURATION", 0);
						  multipleConfigForm.set("REPORT_TIME", emailduration);
					  }
					  
					  Boolean isOsUpdatesEnabled = Boolean.FALSE;
					  Boolean isTPUpdatesEnabled = Boolean.FALSE;
					  // Same OS and third-party application checks as modifyPatchSettings.
					  PatchDBUtil patchDBUtil = new PatchDBUtil();
					  List<Integer> selectedUpdateIds = patchDBUtil.getSelectedUpdateIds(platFormID);
					  patchDBUtil.setSelectedUpdatesDisplaySettings(selectedUpdateIds, multipleConfigForm);
					  String scheduleTime = QuickUpdatesUtil.getQuickSchedulerTime();
					  scheduleTime = QuickUpdatesUtil.getSchedulerHrsMinsCalc(scheduleTime == null ? "60" :scheduleTime);//Decide which time should be given as default		
					  request.setAttribute("QUICK_SCHEDULER_TIME", scheduleTime);
					  if( (platFormID == 1 && PatchDBHandler.getPatchDBSettings("ENABLE_WIN_OS_UPDATES") ) || ( platFormID == 2  && PatchDBHandler.getPatchDBSettings("ENABLE_MAC_OS_UPDATES")) || ( platFormID == 3  && PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_OS_UPDATES") )  ){
						  isOsUpdatesEnabled = patchDBUtil.applicationDetails(selectedUpdateIds, true);
						  JSONObject osApplicationDetails =this.patchConfigUtil. getApplicationBrowserJSON(platFormID, 0);
						  request.setAttribute("osApplicationDetails", osApplicationDetails);
					  }							
					  if( (platFormID == 1 && PatchDBHandler.getPatchDBSettings("ENABLE_WIN_TP_UPDATES") ) || ( platFormID == 2  && PatchDBHandler.getPatchDBSettings("ENABLE_MAC_TP_UPDATES")) || ( platFormID == 3  && PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_TP_UPDATES") ) ){
						  isTPUpdatesEnabled = patchDBUtil.applicationDetails(selectedUpdateIds, false);
						  JSONObject tpApplicationDetails =patchConfigUtil.getApplicationBrowserJSON(platFormID, 1);
						  request.setAttribute("tpApplicationDetails", tpApplicationDetails);															
					  }
					  request.setAttribute("isOsUpdatesEnabled", isOsUpdatesEnabled);
					  request.setAttribute("isTPUpdatesEnabled", isTPUpdatesEnabled);
					  
					  // this will get the techID of the task owner.
					  Long createdTechId = DCUserAuditUtil.getInstance().getOwnerLoginIDForTask(taskID);
					  request.getSession().setAttribute("createdTechId",createdTechId);
					  // Deployment and reboot fields are reset to fixed values for the new task:
					  // execution option 3, no reboot, reboot timeout 5, server not excluded, no
					  // progress display, CONTINUE_DEPLOYMENT 0 and no skip. These overwrite
					  // whatever updateDeploymentSettingsInForm loaded above.
					  multipleConfigForm.set("EXECUTION_OPTION", 3);
					  Integer rebootValue = new Integer(0);
					  Integer rebootTimeOut = new Integer(5);
					  int excludeServerval = 0;
					  Integer excludeServer = new Integer(excludeServerval);
					  Integer showProgress = new Integer(0);
					  Integer skipCollection = new Integer(0);
					  String rebootMessage = I18N.getMsg("dc.admin.template.Desktop_Central_has_installed_the", new Object[0]);
					  multipleConfigForm.set("REBOOT_REQUIRED", rebootValue);
					  multipleConfigForm.set("EXCLUDE_SERVER", excludeServer);
					  multipleConfigForm.set("REBOOT_TIME", rebootTimeOut);	
					  multipleConfigForm.set("REBOOT_MESSAGE", rebootMessage);
					  multipleConfigForm.set("SHOW_PROGRESS", showProgress);
					  multipleConfigForm.set("CONTINUE_DEPLOYMENT", showProgress);
					  multipleConfigForm.set("SKIP_COLLECTION", skipCollection);
					  multipleConfigForm.set("SKIP_COLL_TIME", "0");
					  // The form is stored in the session for addTaskDetails.
					  request.getSession().setAttribute("MULTIPLE_CONFIG", multipleConfigForm);
					  request.setAttribute("disablecustomerfilter", "true");
					  boolean isPatchApprovalEnabled = PatchUtil.getInstance().isgeneralPatchSettingsEnabled(customerId, "PATCH_APPROVAL");
					  if(isPatchApprovalEnabled){
						  request.setAttribute("patchApproval", "true");
					  }
					  else{
						  request.setAttribute("patchApproval", "false");
					  }
					  
					  if("PatchMgmt".equals(request.getParameter("selectedTab"))){
						  request.getSession().setAttribute("selectedTab", "PatchMgmt");
						  request.setAttribute("applicablePatchesCount", PatchUtil.getInstance().getPatchReportDetails());
						  String actionForward = "autoPatchSettings2";
						  if (platFormID == 2) {
								actionForward = "autoMacPatchSettings2";
							} else if (platFormID == 3) {
								actionForward = "autoLinuxPatchSettings2";
							}
						  return actionmapping.findForward(actionForward);
					  }
					  else if(request.getParameter("selectedTab")!=null && ("Integration").equals(request.getParameter("selectedTab")))
					  {
						  request.setAttribute("computerDetails",ApiFactoryProvider.getCacheAccessAPI().getCache("computerDetails", 2));
						  request.setAttribute("ticketId",ApiFactoryProvider.getCacheAccessAPI().getCache("ticketId", 2));
						  request.setAttribute("selectedTab", "Integration");
						  request.setAttribute("applicablePatchesCount", PatchUtil.getInstance().getPatchReportDetails());
						  return actionmapping.findForward("integAutoPatchSettings");
					  } else {
					request.getSession().setAttribute("selectedTab", "Admin");
					String actionForward = "autoPatchSettings1";
					if (platFormID == 2) {
						actionForward = "autoMacPatchSettings1";
					} else if (platFormID == 3) {
						actionForward = "autoLinuxPatchSettings1";
					}
					return actionmapping.findForward(actionForward);
					}
				  }
		    	
				}catch(SyMException exp){
					logger.log(Level.WARNING,"SyMException while modifying automatic Patch deployment details... ",exp);
				    return SYMClientUtil.handleException(exp,request,actionmapping,"configFailure");
				}catch(Exception exp){
					logger.log(Level.WARNING,"Exception while modifying automatic Patch deployment details... ",exp);
				    return SYMClientUtil.handleException(new SyMException(1002,exp),request,actionmapping,"configFailure");
				}
			
	}

    /**
     * Fills the deployment template, reboot and deployment execution fields from a stored task.
     * PATCH_PROCESS 9, 10 or 16 selects the template path; any other value, null included, reads
     * the policy attached to the task's collection. Exceptions are printed and the form is
     * returned as filled so far.
     */
    public DynaActionForm updateDeploymentSettingsInForm(DynaActionForm multipleConfigForm, HttpServletRequest request, Long taskID, Long customerId, Integer platFormID) {
        
        try {
            DeploymentTemplateHandler tempHandler = new DeploymentTemplateHandler();
            Long collectionId = patchConfigUtil.getCollectionIdFromTask(taskID);
            long templateid = -1;
            Integer opType = (Integer)multipleConfigForm.get("PATCH_PROCESS");
            if(opType != null && (opType == 10 || opType == 16 || opType == 9))
            {
                // Template path: a template linked to the task wins. Otherwise the current user's
                // default template is used, then DC-SYSTEM-USER's when the first lookup gives -1.
                DataObject taskToTemplateDO = DeploymentTemplateHandler.getTaskToTemplateDO(taskID);
                
                if(!taskToTemplateDO.isEmpty()) {

                    Row taskToTemplateRow = taskToTemplateDO.getRow("APDTaskToDeployTemplate");
                    templateid = (Long)taskToTemplateRow.get("TEMPLATE_ID");
                    multipleConfigForm.set("TEMPLATE_ID", templateid);

                    String tempName = tempHandler.getTemplateName(templateid);
                    multipleConfigForm.set("TEMPLATE_NAME", tempName);

                    Long userId = tempHandler.getTemplateUser(templateid);
                    multipleConfigForm.set("USER_ID", userId);
                } else {

                    Long defaultTemplateId = DeploymentTemplateHandler.getInstance().getDefaultTemplateId(customerId, SYMClientUtil.getCurrentlyLoggedInUserID(request), request);

                    if(defaultTemplateId == -1) {
                        Long systemUserId = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
                        defaultTemplateId = DeploymentTemplateHandler.getInstance().getDefaultTemplateId(customerId, systemUserId, request);
                    }

                    multipleConfigForm.set("TEMPLATE_ID", defaultTemplateId);

                    Long userId = DeploymentTemplateHandler.getInstance().getTemplateUser(defaultTemplateId);
                    multipleConfigForm.set("USER_ID", userId);
                }
                List templatesList = DeploymentTemplateHandler.getInstance().getTemplatesList(customerId);

                Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
                request.setAttribute("currentUserId",userID);
                if( templatesList != null )
                {
                    request.setAttribute( "templatesList", templatesList );
                }
            }
            else
            {
                // Policy path: the template ID, name and owner, and the current user ID, come from
                // the JSON built for the task's collection.
                JSONObject policyDetails = patchConfigUtil.deploymentPolicyDetailsForAPD(collectionId, request, customerId);

                multipleConfigForm.set("TEMPLATE_ID", policyDetails.getLong("TEMPLATE_ID"));
                multipleConfigForm.set("TEMPLATE_NAME", policyDetails.getString("TEMPLATE_NAME"));
                multipleConfigForm.set("USER_ID", policyDetails.getLong("USER_ID"));
                request.setAttribute("currentUserId",policyDetails.getLong("currentUserId"));

                List templatesList =  DeploymentTemplateHandler.getInstance().getTemplatesList(customerId);
                if(templatesList != null) {
                    request.setAttribute("templatesList", templatesList);
                }
            }
            
            
            
            //Reboot Settings
            DataObject dcrebootdo = getDO(taskID, "REBOOT_POLICY_ID", "TASK_ID", "DCRebootPolicy", "DCRebootPolicyToTask");
            // Reboot policy linked through DCRebootPolicyToTask. Without one, the defaults are no
            // reboot, timeout 5, server not excluded and the localized installed-message text.
            // getDO returns null on a query failure, which makes the getRow call throw and skips
            // the rest of this method.
            Row r = dcrebootdo.getRow("DCRebootPolicy");
            if(r !=null) {
                multipleConfigForm.set("REBOOT_REQUIRED", r.get("REBOOT"));
                multipleConfigForm.set("EXCLUDE_SERVER", r.get("EXCLUDE_SERVER"));
                int tempTime = ((Integer)r.get("REBOOTTIME")).intValue();
                multipleConfigForm.set("REBOOT_TIME", new Integer(tempTime));
                multipleConfigForm.set("REBOOT_MESSAGE", r.get("MESSAGE"));
            }
            else {
                Integer rebootValue = new Integer(0);
                Integer rebootTimeOut = new Integer(5);
                Integer excludeServer = new Integer(0);
                String rebootMessage = I18N.getMsg("dc.admin.template.Desktop_Central_has_installed_the", new Object[0]);
                multipleConfigForm.set("REBOOT_REQUIRED", rebootValue);
                multipleConfigForm.set("EXCLUDE_SERVER", excludeServer);
                multipleConfigForm.set("REBOOT_TIME", rebootTimeOut);
                multipleConfigForm.set("REBOOT_MESSAGE", rebootMessage);
            }

            //Deployment settings
            DataObject deploydo = getDO(taskID,"DEPLOYMENT_SETTINGS_ID", "TASK_ID", "DeploymentSettings", "DeploySettingsToTask");
            // Deployment settings linked through DeploySettingsToTask. Without a row, the defaults
            // are install option 2, no progress display, CONTINUE_DEPLOYMENT 0 and no skip.
            Row r1 = deploydo.getRow("DeploymentSettings");
            if(r1 !=null) {
                multipleConfigForm.set("EXECUTION_OPTION", r1.get("INSTALL_OPTION"));
                multipleConfigForm.set("SHOW_PROGRESS", r1.get("DEPLOYMENT_PROGRESS"));
                multipleConfigForm.set("CONTINUE_DEPLOYMENT", r1.get("CONTINUE_DEPLOYMENT"));
                multipleConfigForm.set("SKIP_COLLECTION", r1.get("SKIP_COLLECTION"));
                
                // SKIP_TILL_TIME is in seconds, with -1 meaning none. Otherwise it is turned back
                // into milliseconds, formatted as "yyyy-MM-dd HH:mm:ss" and split at the space
                // into SKIP_SCHEDULE_DATE and SKIP_SCHEDULE_TIME, with SKIP_COLL_TIME set to "1".
                // For -1, these three fields keep their previous values.
                long datetime1 = ((Long) r1.get("SKIP_TILL_TIME")).longValue();
                if(datetime1 != -1) {
                    datetime1 = datetime1*1000;
                    String date_time = DateTime.longdateToString(datetime1,"yyyy-MM-dd HH:mm:ss");
                    String[] result = date_time.split(" ");
                    multipleConfigForm.set("SKIP_COLL_TIME", "1");
                    multipleConfigForm.set("SKIP_SCHEDULE_DATE", result[0]);
                    multipleConfigForm.set("SKIP_SCHEDULE_TIME", result[1]);
                }
            }
            else
            {
                Integer installOpt = new Integer(2);
                Integer showProgress = new Integer(0);
                Integer skipCollection = new Integer(0);
                multipleConfigForm.set("EXECUTION_OPTION", installOpt);
                multipleConfigForm.set("SHOW_PROGRESS", showProgress);
                multipleConfigForm.set("CONTINUE_DEPLOYMENT", showProgress);
                multipleConfigForm.set("SKIP_COLLECTION", skipCollection);
                multipleConfigForm.set("SKIP_COLL_TIME", "0");
            }
        }catch(Exception ee) {
            ee.printStackTrace();
        }
        
        return multipleConfigForm;
    }
    
    /**
     * Marks every update type stored for the task as selected in the form, and loads severities
     * for six of them: security, third-party, critical, general, service packs and optional. Types
     * that are not stored keep whatever value the form already had; nothing is reset to false.
     */
    public DynaActionForm initialiseFormWithUpdates(Long taskId, DynaActionForm multipleConfigForm) {
        
        try {
            
            DataObject updatesDo = null;
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("APDTaskToUpdates"));
            Join updateDefJoin = new Join("APDTaskToUpdates", "UpdateDefinition", new String[]{"UPDATE_ID"}, new String[]{"UPDATEID"}, Join.INNER_JOIN);
            Column taskColumns = Column.getColumn("APDTaskToUpdates", "*");
            selectQuery.addSelectColumn(taskColumns);
            Column criteriaColumn = Column.getColumn("APDTaskToUpdates", "TASK_ID");
            Criteria criteria = new Criteria(criteriaColumn, taskId, QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);
            
            updatesDo = SyMUtil.getPersistence().get(selectQuery);
            
            if(!updatesDo.isEmpty()) {
                
                JSONObject supportedUpdatedJson = getSupportedUpdateTypeJson();
                
                Iterator it = updatesDo.getRows("APDTaskToUpdates");

                Boolean isSelected = true;
                while(it.hasNext()) {
                    Row resRow = (Row)it.next();
                    int updateId = (int)resRow.get("UPDATE_ID");
                    // The stored ID is looked up in the shared update map. An ID with no entry
                    // throws and ends the loop, so the remaining rows are not applied.
                    String updateType = supportedUpdatedJson.getString(updateId+"");
                    
                    multipleConfigForm.set(updateType, isSelected);
                        
                    if(updateType.equalsIgnoreCase("SECURITY_UPDATE") || updateType.equalsIgnoreCase("THIRD_PARTY_UPDATE") 
                            || updateType.equalsIgnoreCase("CRITICAL_UPDATE") || updateType.equalsIgnoreCase("UPDATES")
                            || updateType.equalsIgnoreCase("SERVICE_PACKS") || updateType.equalsIgnoreCase("OPTIONAL_UPDATES")) {
                        initialiseFormWithSeverities(taskId, updateId, multipleConfigForm);
                    }
                }

            }
            
        }catch(Exception ee) {
            ee.printStackTrace();
        }
            
        return multipleConfigForm;
    }
    
    /**
     * Reads the task's AlertSettingsForAPD row into the notification fields. With no row,
     * notifications are off, the address is empty, both intervals are 3 and both formats are 1.
     * All fields are written at the end, so an exception before that point leaves the form
     * unchanged.
     */
    public DynaActionForm updateAlertSettingsInForm(Long taskId, DynaActionForm multipleConfigForm) {
        
        try {
            //Alert settings
                String email = "";
                int reportTime = 3;
                int attachmentFormatForFailure = 1;
                int attachmentFormatForReport = 1;
                int emailDuration = 3;
                boolean emailEnabled = false;
                boolean failedNotifyEnable = false;
                boolean reportNotify = false;
                boolean failedAttachment = false;
                boolean scanAttachment = false;
                boolean downloadAttachment = false;
                boolean deploymentAttachment = false;

                DataObject alertsDo = null;
                alertsDo = patchConfigUtil.getTaskNotifyDo(taskId);

                if(!alertsDo.isEmpty()) {
                    Row alertRow = alertsDo.getRow("AlertSettingsForAPD");
                    
                    // A stored row counts as email notification enabled, whatever its two enable
                    // flags say.
                    emailEnabled = true;
                    
                    email = (String)alertRow.get("EMAIL_ADDR");
                    failedAttachment = ((Boolean)alertRow.get("NEED_ATTACHMENT_FOR_FAILURE")).booleanValue();
                    scanAttachment = ((Boolean)alertRow.get("NEED_SCAN_ATTACHMENT")).booleanValue();
                    downloadAttachment = ((Boolean)alertRow.get("NEED_DOWNLOAD_ATTACHMENT")).booleanValue();
                    deploymentAttachment = ((Boolean)alertRow.get("NEED_DEPLOYMENT_ATTACHMENT")).booleanValue();
                    attachmentFormatForFailure = ((Integer)alertRow.get("ATTACHMENT_FORMAT")).intValue();
                    attachmentFormatForReport = ((Integer)alertRow.get("DEPLOY_STATUS_ATTACHMENT_FORMAT")).intValue();
                    reportNotify = ((Boolean)alertRow.get("REPORT_NOTIFY_ENABLE")).booleanValue();
                    failedNotifyEnable = ((Boolean)alertRow.get("FAILED_NOTIFY_ENABLE")).booleanValue();
                    // Intervals come from the scheduler's periodic time period divided by 3600
                    // with integer division: 7200 gives 2 and 5400 gives 1. A missing scheduler
                    // task or period keeps the default 3.
                    if(failedNotifyEnable){
                       Long failedNotifyTaskId = (Long)alertRow.get("FAILURE_NOTIFY_TASK_ID");
                       if(failedNotifyTaskId != null){
                            Long periodicTimePeriod = ApiFactoryProvider.getSchedulerAPI().getPeriodicTimePeriod(failedNotifyTaskId);
                            if(periodicTimePeriod != null){
                                emailDuration = periodicTimePeriod.intValue()/3600;
                            }
                       }
                    }
                    if(reportNotify){
                       Long reportNotifyTaskId = (Long)alertRow.get("REPORT_NOTIFY_TASK_ID");
                       if(reportNotifyTaskId != null){
                            Long periodicTimePeriod = ApiFactoryProvider.getSchedulerAPI().getPeriodicTimePeriod(reportNotifyTaskId);
                            if(periodicTimePeriod != null){
                                reportTime = periodicTimePeriod.intValue()/3600;
                            }
                       }
                    }
                }
                
                multipleConfigForm.set("ENABLE_EMAIL_NOTIFY", emailEnabled);
                multipleConfigForm.set("ENABLE_FAILED_NOTIFY", failedNotifyEnable);
                multipleConfigForm.set("ENABLE_REPORT_NOTIFY", reportNotify);
                multipleConfigForm.set("EMAIL", email);
                multipleConfigForm.set("NEED_ATTACHMENT_FOR_FAILURE", failedAttachment);
                multipleConfigForm.set("NEED_SCAN_ATTACHMENT", scanAttachment);
                multipleConfigForm.set("NEED_DOWNLOAD_ATTACHMENT", downloadAttachment);
                multipleConfigForm.set("NEED_DEPLOYMENT_ATTACHMENT", deploymentAttachment);
                multipleConfigForm.set("ATTACHMENT_FORMAT_FOR_FAILURE", attachmentFormatForFailure);
                multipleConfigForm.set("ATTACHMENT_FORMAT_FOR_REPORT", attachmentFormatForReport);
                multipleConfigForm.set("EMAIL_DURATION", emailDuration);
                multipleConfigForm.set("REPORT_TIME", reportTime);
                
        } catch(Exception ee){
            ee.printStackTrace();
        }
            
        return multipleConfigForm;
    }
    
    /**
     * Puts the task's expiry settings on the request as expiryHash. It returns the same request
     * object, so callers can chain the assignment.
     */
    public HttpServletRequest initialiseFormWithExpirySettings(Long taskId, HttpServletRequest request) {
        
        try {
            
            //Expiry Settings
            Hashtable expiryHash = patchConfigUtil.getAPDExpirySettings(taskId);
            request.setAttribute("expiryHash", expiryHash);
            
        }catch(Exception ee) {
            ee.printStackTrace();
        }
            
        return request;
    }
    
    /**
     * Loads the approval age filter. A stored DAYS of -1 is shown as 0. A task with no row gets -1
     * and date type 0, so loading and then saving such a task stores -1 days.
     */
    public DynaActionForm initialiseFormWithApprovalDate(Long taskId, DynaActionForm multipleConfigForm) {
        
        try {
            //Approved days
                Criteria crit = new Criteria(Column.getColumn("APDTaskToDays","TASK_ID"), taskId, QueryConstants.EQUAL);

                DataObject dataObject = SyMUtil.getPersistence().get("APDTaskToDays",crit);
                if(!dataObject.isEmpty())
                {
                    Row r = (Row)dataObject.getRows("APDTaskToDays").next();
                    Integer days = (Integer)r.get("DAYS");
                    Integer type = (Integer)r.get("DATE_TYPE");
                    if(days == -1)
                    {
                        days = 0;
                    }
                    multipleConfigForm.set("PATCHES_APPROVED_BEFORE", days);
                    multipleConfigForm.set("DATE_TYPE", type);
                }
                else {
                    multipleConfigForm.set("PATCHES_APPROVED_BEFORE", -1);
                    multipleConfigForm.set("DATE_TYPE", 0);
                }
        
         }catch(Exception e) {
             e.printStackTrace();
         }

        return multipleConfigForm;
    }
    
    /**
     * Loads one update type's severity statuses into the form. PLATFORM_ID must already be set
     * because it is unboxed to int; every caller in this class sets it before calling
     * initialiseFormWithUpdates.
     */
    public DynaActionForm initialiseFormWithSeverities(Long taskId, Integer updateId, DynaActionForm multipleConfigForm) {
        
        try {
            
            Criteria crit = new Criteria(Column.getColumn("APDTaskToSeverity", "TASK_ID"), taskId, QueryConstants.EQUAL);
            Criteria updateCrit = new Criteria(Column.getColumn("APDTaskToSeverity", "UPDATE_ID"), updateId, QueryConstants.EQUAL);
            DataObject severityDO = SyMUtil.getPersistence().get("APDTaskToSeverity", crit.and(updateCrit));
            int platformId = (int)multipleConfigForm.get("PLATFORM_ID");

            if(!severityDO.isEmpty()) {

                // The prefix rules differ from populateTaskToSeverities. IDs 1 and 3 map to
                // MS_NON_SECURITY, and ID 11 to OPTIONAL_UPDATES, only on platform 1; on other
                // platforms they fall back to SECURITY. ID 10 maps to OPTIONAL_UPDATES on every
                // platform.
                String updateType = "SECURITY";

                if(updateId == 2) {
                        updateType = "THIRDPARTY";
                }
                
                if((updateId == 1 || updateId == 3) && platformId == 1) {
                        updateType = "MS_NON_SECURITY";
                }
                
                if(updateId == 5){
                    updateType = "SP";
                }
                else if(updateId == 10 || (updateId == 11 && platformId == 1)){
                    updateType = "OPTIONAL_UPDATES";
                }
                
                Iterator it = severityDO.getRows("APDTaskToSeverity");

                while(it.hasNext()) {
                    Row severityRow = (Row)it.next();
                    Integer severityId = (Integer)severityRow.get("SEVERITY_ID");
                    Boolean status = (Boolean)severityRow.get("STATUS");
                    // Each row's status goes to the field for its severity: 4 critical, 3
                    // important, 2 moderate (not for SP), 1 low and 0 unrated. Other severity IDs
                    // are ignored.
                    if(severityId == 4) {
                        multipleConfigForm.set(updateType+"_CRITICAL", status);
                    }
                    else if(severityId == 3) {
                        multipleConfigForm.set(updateType+"_IMPORTANT", status);
                    }
                    else if(severityId == 2 && !updateType.equalsIgnoreCase("SP")) {
                        multipleConfigForm.set(updateType+"_MODERATE", status);
                    }
                    else if(severityId == 1) {
                        multipleConfigForm.set(updateType+"_LOW", status);
                    }
                    else if(severityId == 0) {
                        multipleConfigForm.set(updateType+"_UNRATED", status);
                    }
                }
                
            }
            
        }catch(Exception ee) {
            ee.printStackTrace();
        }
            
        return multipleConfigForm;
    }
    
    /**
     * Rebuilds the application filter fields from the category 0 and category 1 rows written by
     * populateTaskToApplications. Filter type 0 sets only the type and leaves the product list
     * unchanged. Other types also rebuild the comma-separated PRODUCT_ID list.
     */
    public DynaActionForm initialiseFormWithApplications(Long taskId, DynaActionForm multipleConfigForm) {
        
        try {
            
            //Get Microsoft Applications
            DataObject applicationDO = patchConfigUtil.getAPDApplicationDO(taskId, 0);

            if(!applicationDO.isEmpty()) {
                Row appTypeRow = applicationDO.getFirstRow("APDTaskToAppTypeFilter");
                Integer msAppType = (Integer)appTypeRow.get("FILTER_TYPE");
                multipleConfigForm.set("includeMsAppType", msAppType);
                if(msAppType != 0)
                {
                    String selectedMSApplications = "";
                    Iterator it = applicationDO.getRows("APDTaskToApplications");
                    while(it.hasNext())
                    {
                        Row r = (Row)it.next();
                        Integer proID = (Integer)r.get("PRODUCT_ID");
                        // Builds the list by appending, so products 12 and 40 give "12,40".
                        if(selectedMSApplications.equalsIgnoreCase(""))
                        {
                                selectedMSApplications = proID+"";
                        }
                        else
                        {
                                selectedMSApplications = selectedMSApplications+","+proID+"";
                        }
                    }
                    multipleConfigForm.set("selectedMSApplications", selectedMSApplications);
                }
            }

            //Get Third Party Applications
            applicationDO = patchConfigUtil.getAPDApplicationDO(taskId, 1);

            if(!applicationDO.isEmpty()) {
                Row appTypeRow = applicationDO.getFirstRow("APDTaskToAppTypeFilter");
                Integer tpAppType = (Integer)appTypeRow.get("FILTER_TYPE");
                multipleConfigForm.set("includeTPAppType", tpAppType);

                if(tpAppType != 0)
                {
                    String selectedTPApplications = "";
                    Iterator it = applicationDO.getRows("APDTaskToApplications");
                    while(it.hasNext())
                    {
                        Row r = (Row)it.next();
                        Integer proID = (Integer)r.get("PRODUCT_ID");
                        // Third-party products are kept only when EPMPatchUtil finds a non-empty
                        // name. Products without a name drop out of the list, so a later modify
                        // does not store them again.
                        String proName = EPMPatchUtil.getInstance().getProductName(proID);
                        if(proName != null && !proName.equalsIgnoreCase(""))
                        {
                            if(selectedTPApplications.equalsIgnoreCase(""))
                            {
                                    selectedTPApplications = proID+"";
                            }
                            else
                            {
                                    selectedTPApplications = selectedTPApplications+","+proID+"";
                            }
                        }
                    }
                    multipleConfigForm.set("selectedTPApplications", selectedTPApplications);
                }
            }
            
        }catch(Exception ee) {
            ee.printStackTrace();
        }
            
        return multipleConfigForm;
    }
    
    //----------Supporting methods-----------
    
    public DataObject getDO(Long compareID, String commonCol, String compareCol, String fromTable, String linkTable)
    {
        // Joins fromTable to linkTable on the same-named commonCol and keeps rows whose
        // linkTable.compareCol equals compareID, selecting all columns. For example, (taskId,
        // "REBOOT_POLICY_ID", "TASK_ID", "DCRebootPolicy", "DCRebootPolicyToTask") returns the
        // task's reboot policy with its link row. Returns null when the query fails.
        try
        {
            SelectQuery sq = new SelectQueryImpl(Table.getTable(fromTable));
            Join join = new Join(fromTable, linkTable, new String[]{commonCol} , new String[]{commonCol}, Join.INNER_JOIN);
            sq.addSelectColumn(Column.getColumn(null, "*"));
            sq.addJoin(join);
            Criteria crit = new Criteria(Column.getColumn(linkTable, compareCol), compareID, QueryConstants.EQUAL);
            sq.setCriteria(crit);
            DataObject instanceDO = SyMUtil.getPersistence().get(sq);
            return instanceDO;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

	/**
	 * Builds the task status page. It checks the MSP customer scope, loads targets, expiry and
	 * alert settings, decides whether action links show, flags suspended or expired collections,
	 * and picks the tab and forward.
	 */
	public ActionForward viewTaskStatus(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		try {
			logger.log(Level.INFO,
					"In viewTaskStatus method.., taskID :"
							+ request.getParameter("taskId"));
			request.setAttribute("disablecustomerfilter", "true");
			request.setAttribute("isDirectDownloadEnabled",PatchUtil.getInstance().isDSDirectDownloadEnabled());
			Long taskID = new Long(request.getParameter("taskId"));
			Long customerID = TaskUtil.getInstance().getCustomerIDFromTaskID(
					taskID);
			// On MSP setups, a technician mapped to some customers is refused when the task's
			// customer is not among them. An empty mapping list skips the check.
			boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
			if (isMSP) {
				Long userID = ApiFactoryProvider.getAuthUtilAccessAPI()
						.getUserID();
				List customerMappedList = PatchUtil.getInstance()
						.getMSPCustomersMappedToTechnician(userID);
				if (customerMappedList.size() > 0
						&& !customerMappedList.contains(customerID)) {
					request.setAttribute("setFooter", "false");
					return mapping.findForward("notAuthorized");
				}
			}

			Long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");

			long collectionId = patchConfigUtil.getCollectionIdFromTask(taskID);
			request.setAttribute("targetData",
					TargetGenerationUtil.getTargetData(Long.valueOf(collectionId),
							"FilterToCollection", "COLLECTION_ID", loginID));
			request.setAttribute(
					"domainsMappedWithMultipleDS",
					TargetGenerationUtil
							.getDomainsMappedWithMultipleRO());
			// The platFormID parameter defaults to 1; a non-numeric value ends on configFailure.
			int platFormID = (request.getParameter("platFormID") == null) ? 1
					: Integer.parseInt(request.getParameter("platFormID"));

			request.setAttribute("targetTypes",
					TargetGenerationUtil.getTargetTypesList(loginID,
							"Computer", platFormID));
			request.setAttribute(
					"targetValues",
					TargetGenerationUtil.uiDataForTargetDefinition(
							loginID, "Computer", Integer.valueOf(platFormID)));
			request.setAttribute("collectionId", Long.valueOf(collectionId));

			initialiseFormWithExpirySettings(taskID, request);
			DynaActionForm dynaForm = SYMConfigUtil
					.getDynaActionForm(mapping, "MULTIPLE_CONFIG");
			// Alert settings are loaded into a fresh form that is passed as a request attribute,
			// not stored in the session.
			dynaForm = updateAlertSettingsInForm(taskID, dynaForm);
			String mailServerNotConfigured = "true";
			String label = null;
			request.setAttribute("taskId",taskID);
			request.setAttribute("selectedTreeElem", "apd");
			request.getSession().setAttribute("currentRefreshTime",
					System.currentTimeMillis());
			String helpURL = ProductUrlLoader.getInstance().getValue("dcUrl")
					+ "/help/patch_management/patch_management_configurations.html"
					+ "?" + ProductUrlLoader.getInstance().getValue("trackingcode")
					+"&did="+ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING",2)
					+ "#Managing_the_Scheduled_Tasks";
			request.setAttribute("HELPURL", helpURL);
			Row taskRow = null;
			DataObject taskDO = TaskUtil.getInstance().getTaskDetailsDO(taskID);
			if (taskDO.isEmpty()) {
				logger.log(Level.WARNING, "No Such task data in DB...");
				return mapping.findForward("emptyPage");
			}
			taskRow = taskDO.getRow("TaskDetails");
			label = (String) taskRow.get("TASKNAME");
			boolean ismailServerConfigured = ApiFactoryProvider
					.getMailSettingAPI().isMailServerConfigured();
			if (ismailServerConfigured) {
				mailServerNotConfigured = "false";
			}
			request.setAttribute("MAIL_SERVER_NOT_CONFIGURED",
					Boolean.valueOf(mailServerNotConfigured));

			request.getSession().setAttribute("taskName", label);
			Integer opType = (Integer) taskRow.get("TYPE");
			request.setAttribute("MULTIPLE_CONFIG", dynaForm);
			request.setAttribute("opType", opType);
			String isTaskSuspended = "false";
			String isTaskExpired = "false";
			Long userID = ApiFactoryProvider.getAuthUtilAccessAPI()
					.getUserID();
			DCCoreUserHandler.isUserInRole(loginID,"All_Managed_Computer");
			String showActionLink = "false";
			// Action links need PatchMgmt_Write. setscopeDetails fills the adminUserList,
			// excludeROCGUserID and excludecollID request attributes read next. A login without
			// All_Managed_Computer loses the links when the task's user is in either user list or
			// the collection is in the excluded list.
			if (request.isUserInRole("PatchMgmt_Write")) {
				ViewConfigTableRetrieverAction viewconf = new ViewConfigTableRetrieverAction();
				viewconf.setscopeDetails(loginID, userID, request);
				ArrayList adminUserList = (ArrayList) request.getAttribute("adminUserList");
				ArrayList excludeROCGUserID = (ArrayList) request.getAttribute("excludeROCGUserID");
				ArrayList excludecollID = (ArrayList) request.getAttribute("excludecollID");
				Long userId = new PatchConfigUtil().getUserIdForTask(taskID);
				
				Boolean isAdmin = DCCoreUserHandler.isUserInRole(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID(), "All_Managed_Computer");
				if (!isAdmin && (adminUserList.contains(userId) || excludeROCGUserID.contains(userId) || excludecollID.contains(collectionId))) {
					showActionLink = "false";
				} else {
					showActionLink = "true";
				}
			}
			request.setAttribute("showActionLink", showActionLink);
			request.setAttribute("platFormID", platFormID);
			// checking is there ongoing scan/depl/download/ suspend/premission
			// for the task
			String tabSelection = request.getParameter("tabSelection");
			// Collection status 5 marks the task as suspended for the page, and status 75 marks it
			// as expired.
			int collStatus = CollectionUtil.getCollectionStatus(collectionId);
			if (collStatus == 5) {
				isTaskSuspended = "true";
			}
			if (collStatus == 75) {
				isTaskExpired = "true";
			}
			// Status filter IDs from the request are passed through to the page unchanged when
			// present.
			if (request.getParameter("scanStatusId") != null) {
				request.setAttribute("scanStatusId",request.getParameter("scanStatusId"));
			}
			if (request.getParameter("deployStatusId") != null) {
				request.setAttribute("deployStatusId",request.getParameter("deployStatusId"));
			}
			if (request.getParameter("downloadStatusId") != null) {
				request.setAttribute("downloadStatusId", request.getParameter("downloadStatusId"));
			}
			boolean isDepFileTabPresent = patchConfigUtil.isDepFileTabPresent(collectionId);
			request.setAttribute("isDepFileTabPresent", isDepFileTabPresent);
			// platform 3 is Mac, 211 the Mac file download status
			if(platFormID == 3)
			{
				boolean isDepDownloadTabPresent;
				isDepDownloadTabPresent = patchConfigUtil.isDepDownloadTabPresent(collectionId, 211);
				request.setAttribute("isDepDownloadTabPresent", isDepDownloadTabPresent);
			}
			request.setAttribute("isTaskSuspended", isTaskSuspended);
			request.setAttribute("isTaskExpired", isTaskExpired);
			// A missing or empty tabSelection shows the summary tab.
			if (tabSelection == null || tabSelection.equals("")) {
				tabSelection = "summary";
			}
			long collModifiedTime = CollectionUtil.getModifiedTime(collectionId);
            request.setAttribute("collModifiedTime", collModifiedTime);
			request.setAttribute("tabSelection", tabSelection);
			patchConfigUtil.getResourcesForTask(taskID);

			logger.log(Level.INFO, "Leaving showTaskList....");
			// PatchMgmt and Integration both render the PatchMgmt status pages and store PatchMgmt
			// as the session tab. Any other value uses the Admin page.
			if("PatchMgmt".equals(request.getParameter("selectedTab")) || "Integration".equals(request.getParameter("selectedTab"))){
			request.getSession().setAttribute("selectedTab", "PatchMgmt");
			request.setAttribute("applicablePatchesCount", PatchUtil.getInstance().getPatchReportDetails());
			
			request.setAttribute("selectedMainTree","deployment");
			return mapping.findForward(CustomerInfoUtil.isPMP() ? "viewTaskStatusPagePMP" : "viewTaskStatusPage1");
			}	else{
				request.getSession().setAttribute("selectedTab", "Admin");
			return mapping.findForward("viewTaskStatusPage");
			}
			
		} catch (Exception exp) {
			logger.log(Level.WARNING, "Exception while showing task status details... ", exp);
			return (SYMClientUtil.handleException(new SyMException(1002, exp), request,
					mapping, "configFailure"));
		}
	}

	/**
	 * Saves edits to an existing task from the session form. It updates TaskDetails, recreates
	 * notification schedulers, replaces filters, updates the user, customer and template links and
	 * the reboot and deployment rows, clears and repopulates the update, severity, application and
	 * day mappings, sends the modified collection request and rebuilds CollectionToPatch. The
	 * session taskID from modifyPatchSettings is held in task, and the form's TASK_ID in taskId.
	 */
	public ActionForward addModifiedTaskDetails(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {
		try{
			logger.log(Level.INFO, "Entering addModifiedTaskDetails method ....");
			boolean formodify = true;
			TaskUtil taskUtil = new TaskUtil();
			// Stored by modifyPatchSettings. PLATFORM_ID and APD_PATCH_PROCESS must be set,
			// because they are unboxed below.
			DynaActionForm multipleConfigForm = (DynaActionForm) request.getSession().getAttribute("MULTIPLE_CONFIG");
			String alabel = (String) multipleConfigForm.get("LABEL");
			String adesc = (String) multipleConfigForm.get("DESCRIPTION");

			Integer platFormID = (Integer) multipleConfigForm.get("PLATFORM_ID");
			Integer opeType = (Integer) multipleConfigForm.get("APD_PATCH_PROCESS"); // ACTION type has to be get here
			String configName = "";
			if (platFormID == 1) {
					configName = "AUTO_PATCH_DEPLOY";
			}
			else if(platFormID == 2){
					configName="AUTO_MAC_PATCH_DEPLOY";
			}
			else if(platFormID == 3){
					configName= "AUTO_LINUX_PATCH_DEPLOY";
			}
			multipleConfigForm.set("CURRENT_CONFIG", configName);
			// As in addTaskDetails, an empty initialised single-config form is stored under the
			// config name before the properties are built.
			DynaActionForm singleConfigForm[] = new DynaActionForm[1];
			singleConfigForm = new DynaActionForm[1];
			singleConfigForm[0] = SYMConfigUtil.getDynaActionForm(actionmapping, configName);
			FormBeanIfc formClass = (FormBeanIfc) singleConfigForm[0];
			singleConfigForm[0] = formClass.initializeBean();
			multipleConfigForm.set(configName + "_COUNT", 0);
			multipleConfigForm.set(configName, singleConfigForm);

			// This timestamp value is replaced straight away by the session taskID.
			Long task = new Long(System.currentTimeMillis());
			String taskName = (String) multipleConfigForm.get("LABEL");
			task = (Long) request.getSession().getAttribute("taskID");
			Long taskId = (Long)multipleConfigForm.get("TASK_ID");
			Long customerId = MSPWebClientUtil.getCustomerID(request);
			String owner = request.getUserPrincipal().getName();
			Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
			// The modification event is logged before any row is changed.
			dcEventLogUtil.addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO,owner,null, "desktopcentral.webclient.admin.APDTask_modified",taskName,false,customerId); //No I18N
			Long collectionId = this.patchConfigUtil.getCollectionIdFromTask(task);

			if (collectionId != null) {
				//If the WOL collection has been already scheduled, then that task will be deleted from the WOL SCHEDULE TASK TABLE 
				//and a new entry will be added after modifying APD Task.
				WakeOnLanDataUpdator.getInstance().deleteWOLTasks(collectionId);
			}
			String operationType = opeType.toString();

			String description = (String) multipleConfigForm.get("DESCRIPTION");
			String taskname = (String) multipleConfigForm.get("LABEL");
			boolean emailEnable = (Boolean) multipleConfigForm.get("ENABLE_EMAIL_NOTIFY");
			boolean failedNotifyEnable = (Boolean) multipleConfigForm.get("ENABLE_FAILED_NOTIFY");
			boolean reportNotifyEnable  = ((Boolean) multipleConfigForm.get("ENABLE_REPORT_NOTIFY"));
			String email = (String) multipleConfigForm.get("EMAIL");
			int emailDuration = (Integer) multipleConfigForm.get("EMAIL_DURATION");
			int emailEnabledDays = (Integer) multipleConfigForm.get("REPORT_TIME");
			Long time = System.currentTimeMillis();
			// Updates the name, type, email, description and modification time of the TaskDetails
			// row. A missing row is skipped without error.
			Criteria crit  = new Criteria(Column.getColumn("TaskDetails","TASK_ID"),taskId,QueryConstants.EQUAL); // No I18N
			DataObject dataObject = SyMUtil.getPersistence().get("TaskDetails", crit); //No I18N
			if(!dataObject.isEmpty())
			{
				Row r = dataObject.getRow("TaskDetails");
				r.set("TASKNAME", taskName);
				time = System.currentTimeMillis();
				r.set("MODIFIEDTIME", time);
				r.set("TYPE", opeType);
				r.set("EMAIL", email);
				r.set("DESCRIPTION", description);
				dataObject.updateRow(r);
				SyMUtil.getPersistence().update(dataObject);
			}
			Long failureNotifyTaskId = null;
			Long reportNotifyTaskId = null;
			// The existing failure scheduler, whose ID is read from AlertSettingsForAPD, is
			// removed before a replacement is added for failure notifications that are still on.
			// The report scheduler is handled the same way below.
			DataObject dobj = this.patchConfigUtil.getTaskNotifyDo(taskId);
			if (!dobj.isEmpty()) {
				failureNotifyTaskId = (Long) dobj.getRow("AlertSettingsForAPD").get("FAILURE_NOTIFY_TASK_ID");
				if(failureNotifyTaskId != null) {
					SchedulerInfo.getInstance().removeScheduleForTask(failureNotifyTaskId);					
				}
			}
			if(failedNotifyEnable){
				taskUtil.addOrUpdateTaskEmailAddr(task, email);
				Long customerID = TaskUtil.getInstance().getCustomerIDFromTaskID(taskId);
				userID  = TaskUtil.getInstance().getUserIDFromTaskID(taskId);
				String userName = this.patchConfigUtil.getUserNameForUserId(userID);
				if(userName==null){
					userName = "DC-SYSTEM-USER";
				}

				// create  new failure notification for required time
				failureNotifyTaskId =  SchedulerUtil.getInstance().addNotificationScheduler("apd-alert", taskId, emailDuration, 1, email, customerID, userID, userName);
				logger.log(Level.INFO,"[Notification] addModifiedTaskDetails : Successfully modified the notification time to "+emailDuration+" for parent Task is  " + task);
				actionLogger.log(Level.INFO,"[Notification] addModifiedTaskDetails : Successfully  modified the notification time to "+emailDuration+" for parent Task is  " + task);
			}
			 dobj = this.patchConfigUtil.getTaskNotifyDo(taskId);
			 if (!dobj.isEmpty()) {
					reportNotifyTaskId = (Long) dobj.getRow("AlertSettingsForAPD").get("REPORT_NOTIFY_TASK_ID");
					if(reportNotifyTaskId != null) {
						SchedulerInfo.getInstance().removeScheduleForTask(reportNotifyTaskId);					
					}
				}
			if(reportNotifyEnable){
				String userName = this.patchConfigUtil.getUserNameForUserId(userID);
				if(userName==null){
					userName = "DC-SYSTEM-USER";
				}
				Long customerID = TaskUtil.getInstance().getCustomerIDFromTaskID(taskId);
				reportNotifyTaskId =  SchedulerUtil.getInstance().addNotificationScheduler("apd-daily-alert", task, emailEnabledDays, 1, email, customerID, userID, userName);
			}
			// When either notification is on, the report settings row is updated with the new
			// scheduler IDs; a type that is off gets a null ID. When both are off, the task's
			// AlertSettingsForAPD rows are deleted.
			if (failedNotifyEnable || reportNotifyEnable) {
				boolean failureAttachment = (Boolean) multipleConfigForm.get("NEED_ATTACHMENT_FOR_FAILURE");
				boolean scanAttachment = (Boolean) multipleConfigForm.get("NEED_SCAN_ATTACHMENT");
				boolean downloadAttachment = (Boolean) multipleConfigForm.get("NEED_DOWNLOAD_ATTACHMENT");
				boolean deploymentAttachment = (Boolean) multipleConfigForm.get("NEED_DEPLOYMENT_ATTACHMENT");
				int attachmentFormatForFailure = (Integer) multipleConfigForm.get("ATTACHMENT_FORMAT_FOR_FAILURE");
				int attachmentFormatForReport = (Integer) multipleConfigForm.get("ATTACHMENT_FORMAT_FOR_REPORT");
				this.patchConfigUtil.addorUpdateReportSettings(task, failedNotifyEnable, reportNotifyEnable, failureAttachment,
								scanAttachment, downloadAttachment, deploymentAttachment, email, attachmentFormatForFailure,
								attachmentFormatForReport,failureNotifyTaskId,reportNotifyTaskId);
			} else {
				crit  = new Criteria(Column.getColumn("AlertSettingsForAPD","TASK_ID"),task,QueryConstants.EQUAL); // No I18N
				DataAccess.delete(crit);
			}

			if (taskId == null) {
				Criteria crt  = new Criteria(Column.getColumn("TaskDetails","TASKNAME"), taskname, QueryConstants.EQUAL); // No I18N
				DataAccess.delete(crt);
				throw new Exception();
			}
			// deleteFiltersForTask removes every filter linked to the task through FilterToTask.
			// It throws SyMException on failure, which ends the save on the configFailure page.
			patchConfigUtil.getFilters(task); 
			deleteFiltersForTask(taskId);

			SYMConfigUtil.setActionMapping(actionmapping);
			multipleConfigForm.set("CURRENT_CONFIG",configName); // No I18N
			multipleConfigForm.set("CONFIG_TYPE","Computer"); // No I18N
			multipleConfigForm.set("IS_CONFIG_COLLECTION", false); // No I18N
			multipleConfigForm.set("ENABLE_RETRY", true); // No I18N
			int configID =  SYMConfigUtil.getConfigID(configName);
			boolean isRWapplicable = ConfigUtil.getRWApplicableStatus(configID);
			multipleConfigForm.set("IS_REPWINDOW_ENABLED",isRWapplicable); // No I18N
			// true selects the modify path of constructConfigProps. The collection ID, a
			// target-changed flag from VALIDATION_LOGIC_CHANGED and the modification time are
			// added for the collection request.
			Properties modifyconfigProps = ConfigurationUtil.getInstance().constructConfigProps(request, multipleConfigForm, true);
			List configDOList = (List)modifyconfigProps.get("configDOList");
			modifyconfigProps.setProperty("CONFIG_TYPE",(String)multipleConfigForm.get("CONFIG_TYPE"));
			Vector currentConfig = new Vector();
			currentConfig.add(configName);
			modifyconfigProps.put("currentConfigList",currentConfig);
			modifyconfigProps.put("collectionId",collectionId);
			boolean targetChanged = (Boolean) multipleConfigForm.get("VALIDATION_LOGIC_CHANGED");
			modifyconfigProps.put("targetChanged",targetChanged);
			modifyconfigProps.put("time",time);
			ConfigRequestHandler crh = new ConfigRequestHandler();
			Integer actionToPerform = (Integer)modifyconfigProps.get("actionToPerform");
			actionLogger.log(Level.INFO,"In persistModifiedSingleConfig method.."+", actionToPerform: "+actionToPerform);
			actionLogger.log(Level.INFO,"Current Configuration Details for collection ID : "+modifyconfigProps.get("collectionId")+"is: ");
			actionLogger.log(Level.INFO,"Configuration details: ");

			// Only LAST_MODIFIED_BY changes on the user link, so the creator in USER_ID is kept.
			// The customer link is rewritten with the request's customer.
			crit  = new Criteria(Column.getColumn("TaskToUserRel","TASK_ID"),taskId,QueryConstants.EQUAL); // No I18N
			DataObject tasktouserDO = SyMUtil.getPersistence().get("TaskToUserRel", crit); // NO I18N
			if(!tasktouserDO.isEmpty())
			{
				Row userRow = tasktouserDO.getRow("TaskToUserRel");
				userRow.set("LAST_MODIFIED_BY", userID);
				tasktouserDO.updateRow(userRow);
			}
			SyMUtil.getPersistence().update(tasktouserDO);
			crit  = new Criteria(Column.getColumn("TaskToCustomerRel","TASK_ID"),taskId,QueryConstants.EQUAL); // No I18N
			DataObject tasktocustomerDO = SyMUtil.getPersistence().get("TaskToCustomerRel", crit); // NO I18N
			if(!tasktocustomerDO.isEmpty())
			{
				Row custRow = tasktocustomerDO.getRow("TaskToCustomerRel");
				custRow.set("CUSTOMER_ID", customerId);
				tasktocustomerDO.updateRow(custRow);
			}
			SyMUtil.getPersistence().update(tasktocustomerDO);
			//Code for template
			Long templateId = (Long)multipleConfigForm.get("TEMPLATE_ID");
			DeploymentTemplateHandler deploymentTemplateHandler= new DeploymentTemplateHandler();
			DataObject collnToTemplateDO = deploymentTemplateHandler.getCollectionToTemplateDO(collectionId);
			if(templateId != -1){
				if(collnToTemplateDO.isEmpty()){
					collnToTemplateDO = SyMUtil.getPersistence().constructDataObject();
					Row deployTemplateRow = new Row("CollnToDeployTemplate");
					deployTemplateRow.set("TEMPLATE_ID", templateId);
					deployTemplateRow.set("COLLECTION_ID", collectionId);
					collnToTemplateDO.addRow(deployTemplateRow);
					SyMUtil.getPersistence().add(collnToTemplateDO);
				}
				else{
					Row deployTemplateRow = collnToTemplateDO.getRow("CollnToDeployTemplate");
					deployTemplateRow.set("TEMPLATE_ID", templateId);
					collnToTemplateDO.updateRow(deployTemplateRow);
					SyMUtil.getPersistence().update(collnToTemplateDO);
				}
			}
			// Any wake-on-LAN schedule recorded for the collection is removed.
			Long scheduleWOLTaskId = new PatchConfigUtil().getScheduleTaskIdFromCollectionId(collectionId);
			if(scheduleWOLTaskId!=null){
				SchedulerInfo.getInstance().removeScheduleForTask(scheduleWOLTaskId);
			}
			Integer rebootValue=(Integer) multipleConfigForm.get("REBOOT_REQUIRED");
			Integer rebootTimeOut=(Integer) multipleConfigForm.get("REBOOT_TIME");
			String rebootMessage=(String) multipleConfigForm.get("REBOOT_MESSAGE");
			Integer excludeServer =  (Integer)multipleConfigForm.get("EXCLUDE_SERVER");

			DataObject dcreboot = null;

			//getting the REBOOT_POLICY_ID from DCRebootPolicyToTask for a task Id and based on that REBOOT_POLICY_ID  we need to update the reboot time, message.
			dcreboot = getDO(taskId, "REBOOT_POLICY_ID", "TASK_ID" , "DCRebootPolicy", "DCRebootPolicyToTask");
			Row r = dcreboot.getRow("DCRebootPolicy");
			Long rebootID = (Long)r.get("REBOOT_POLICY_ID");

			crit  = new Criteria(Column.getColumn("DCRebootPolicy","REBOOT_POLICY_ID"),rebootID,QueryConstants.EQUAL); // No I18N
			DataObject dcrebootDO = SyMUtil.getPersistence().get("DCRebootPolicy", crit);
			Row dcrebootPolicy = dcrebootDO.getRow("DCRebootPolicy");

			dcrebootPolicy.set("REBOOT",rebootValue);
			dcrebootPolicy.set("EXCLUDE_SERVER",excludeServer);
			dcrebootPolicy.set("REBOOTTIME",new Integer(rebootTimeOut));
			dcrebootPolicy.set("MESSAGE",rebootMessage);
			dcrebootDO.updateRow(dcrebootPolicy);
			SyMUtil.getPersistence().update(dcrebootDO);
			
			Integer installOpt=(Integer) multipleConfigForm.get("EXECUTION_OPTION");
			Integer deployProgress=(Integer) multipleConfigForm.get("SHOW_PROGRESS");
			Integer contDeploy=(Integer) multipleConfigForm.get("CONTINUE_DEPLOYMENT");
			Integer skipCollection=(Integer) multipleConfigForm.get("SKIP_COLLECTION");
			// The skip time is converted exactly as in addTaskDetails: seconds since the epoch, or
			// -1.
			Long skipTillTime = -1L;
			if(skipCollection == 1){
					String skipCollTime = (String) multipleConfigForm.get("SKIP_COLL_TIME");
					if(skipCollTime != null && skipCollTime.equals("1")) {
							String datetime = (String)multipleConfigForm.get("SKIP_SCHEDULE_DATE")+" "+(String)multipleConfigForm.get("SKIP_SCHEDULE_TIME");
							long dattim = DateTime.dateInLong(datetime, "yyyy-MM-dd HH:mm:ss");
							skipTillTime = dattim/1000;
					}
			}
			DataObject deploydo = null;

			//getting the DEPLOYMENT_SETTINGS_ID from DeploySettingsToTask for a task Id and based on that DEPLOYMENT_SETTINGS_ID  we need to update the INSTALL_OPTION, DEPLOYMENT_PROGRESS.
			deploydo = getDO(taskId, "DEPLOYMENT_SETTINGS_ID", "TASK_ID" , "DeploymentSettings", "DeploySettingsToTask");
			Row r1 = deploydo.getRow("DeploymentSettings");
			Long deploymentID = (Long)r1.get("DEPLOYMENT_SETTINGS_ID");

			crit = new Criteria(Column.getColumn("DeploymentSettings", "DEPLOYMENT_SETTINGS_ID"), deploymentID, QueryConstants.EQUAL); // NO I18N
			DataObject deploymentDO = SyMUtil.getPersistence().get("DeploymentSettings", crit);
			Row deployPolicy = deploymentDO.getRow("DeploymentSettings");

			deployPolicy.set("INSTALL_OPTION", installOpt);
			deployPolicy.set("DEPLOYMENT_PROGRESS",deployProgress);
			deployPolicy.set("CONTINUE_DEPLOYMENT", contDeploy);
			deployPolicy.set("SKIP_COLLECTION", skipCollection);
			deployPolicy.set("SKIP_TILL_TIME", skipTillTime);
			deploymentDO.updateRow(deployPolicy);
			SyMUtil.getPersistence().update(deploymentDO);

			// Update, severity, application and day mappings are cleared before being repopulated
			// from the form.
			deleteTaskToUpdate(taskId);
			deleteTaskToSeverity(taskId);

			deleteTaskToApplications(taskId);
			deleteTaskToDays(taskId);
			
			populateTaskToUpdates(taskId, multipleConfigForm);
			populateTaskToApplications(taskId, multipleConfigForm);
			
			Integer days = (Integer)multipleConfigForm.get("PATCHES_APPROVED_BEFORE");
			Integer dateType = (Integer)multipleConfigForm.get("DATE_TYPE");
			if(days!=null && dateType!=null){
				populateTaskToDays(taskId, days,dateType);
			}

			request.getSession().setAttribute("taskID",taskId);

			Properties collProps = null;
			// The modified collection request uses code 4 when actionToPerform is 2, otherwise
			// code 3.
			if(actionToPerform==2){
				collProps = crh.handleRequest(4,modifyconfigProps); 
				logger.log(Level.INFO, "Finished handle request for PERSIST_AND_DEPLOY_MODIFIED_COLLECTION with collectionID :"+collectionId);
			}
			else{
				collProps = crh.handleRequest(3, modifyconfigProps); 
			}
			//Update CollectionToPatch table also
			Criteria deletePatchDataCrit =  new Criteria(Column.getColumn("CollectionToPatch","COLLECTION_ID"),collectionId,QueryConstants.EQUAL); //No I18N
			SyMUtil.getPersistence().delete(deletePatchDataCrit);
			patchConfigUtil.populateCollectionToPatch(collectionId,taskId,customerId,userID);
			request.getSession().removeAttribute("MULTIPLE_CONFIG");
			logger.log(Level.INFO, "Leaving addModifiedTaskDetails method ....");
			actionLogger.log(Level.INFO,"Modified apd Task with  task id ::" +  taskId + " and name ::" + taskname + " and with operationType as ::"+operationType+" from ip :: "+request.getRemoteHost() + " by :: "+ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
			taskMsg=I18N.getMsg("desktopcentral.admin.customGroup.updated_successfully",new Object[] {taskName});
			// Only PatchMgmt keeps its tab on this redirect; Integration and every other value
			// return to the Admin list.
			String selectedTab = "Admin";
			if(request.getParameter("selectedTab")!=null && "PatchMgmt".equals(request.getParameter("selectedTab"))){
				selectedTab = "PatchMgmt";
			}
			QuickLoadUtil.redirectURL("/autopatchSettings.do?actionToCall=showAPDTaskList&selectedTab="+selectedTab, request, response);
			return null;

		} catch (Exception exp) {
			try {
				SyMUtil.getUserTransaction().rollback();
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception while modifying automatic Patch deployment details... ", e);
			}
			logger.log(Level.WARNING, "Exception while modifying automatic Patch deployment details... ", exp);
			return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping, "configFailure");
		}
	}
	
	/**
	 * Deletes every APDTaskToUpdates row of the task. Errors are printed and swallowed, so
	 * addModifiedTaskDetails still goes on to repopulate.
	 */
	public void deleteTaskToUpdate(Long taskId){
		try {
				Column col = new Column("APDTaskToUpdates", "TASK_ID");
				Criteria criteria = new Criteria(col, taskId, QueryConstants.EQUAL);
				DataAccess.delete(criteria);
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Deletes the task's APDTaskToSeverity rows before populateTaskToUpdates writes the new
	 * severities.
	 */
	public void deleteTaskToSeverity(Long taskId){
		try {
				Column col = new Column("APDTaskToSeverity", "TASK_ID");
				Criteria criteria = new Criteria(col, taskId, QueryConstants.EQUAL);
				DataAccess.delete(criteria);
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Deletes the task's APDTaskToAppTypeFilter rows before populateTaskToApplications writes both
	 * categories again.
	 */
	public void deleteTaskToApplications(Long taskId) {
		try {
			Column col = new Column("APDTaskToAppTypeFilter", "TASK_ID");
			Criteria criteria = new Criteria(col, taskId, QueryConstants.EQUAL);
			DataAccess.delete(criteria);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Deletes the task's APDTaskToDays rows, so the following populateTaskToDays inserts a fresh
	 * row instead of updating one.
	 */
	public void deleteTaskToDays(Long taskId) {
		try {
			Column col = new Column("APDTaskToDays", "TASK_ID");
			Criteria criteria = new Criteria(col, taskId, QueryConstants.EQUAL);
			DataAccess.delete(criteria);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Deletes one task through deleteAutomatePatchTask. The name and customer are read beforehand
	 * so the event log entry can still name the task. The redirect keeps the PatchMgmt or
	 * Integration tab, otherwise Admin.
	 */
	public ActionForward deleteTask(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try {
			logger.log(Level.INFO, "In deletePatchSettings method.., taskID :" + request.getParameter("taskID"));
			Long taskID = new Long(request.getParameter("taskID"));
			String taskName = TaskUtil.getInstance().getTaskNamefromTaskID(taskID);
			Long customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
			patchConfigUtil.deleteAutomatePatchTask(taskID);
			String owner = request.getUserPrincipal().getName();
			String i18n = "desktopcentral.webclient.admin.APDTask_deleted";
			Object remarksArgs = taskName;
			dcEventLogUtil.addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO, owner, null, i18n, remarksArgs, false, customerId);
			String selectedTab = "Admin";
			if(request.getParameter("selectedTab")!=null && "PatchMgmt".equals(request.getParameter("selectedTab"))){
				selectedTab = "PatchMgmt";
			}
			else if(request.getParameter("selectedTab")!=null && "Integration".equals(request.getParameter("selectedTab"))){
				selectedTab = "Integration";
			}
			taskMsg = I18N.getMsg("desktopcentral.admin.customGroup.deleted_successfully", new Object[] { taskName });
			actionLogger.log(Level.INFO, "Deleted apd Task with  task id ::" +taskID+ " from ip :: "+request.getRemoteHost()+" by :: "+ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
			QuickLoadUtil.redirectURL("/autopatchSettings.do?actionToCall=showAPDTaskList&selectedTab="+selectedTab, request, response);
			return null;
		} catch (Exception exp) {
			logger.log(Level.WARNING, "Exception while deleting automatic Patch deployment details... ", exp);
			return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping, "configFailure");
		}
	}

	/**
	 * Deletes a comma-separated list of task IDs. Type 18 tasks go through
	 * deleteAutomatePatchTask. Other types have their apd-alert settings and alert schedule
	 * removed before deleteAPDTask, and their "__" name suffix dropped for the message.
	 */
	public ActionForward deleteMultiTask(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String msg = "";
		try {
			String taskIds = request.getParameter("taskIds");
			// A bad ID or a missing task stops the loop. Tasks already deleted stay deleted, no
			// redirect is sent and null is returned.
			String[] taskId = taskIds.split(",");
			for(int i=0;i<taskId.length;i++)
			{
				Long taskID = Long.parseLong(taskId[i]);
				DataObject dobj = TaskUtil.getInstance().getTaskDetailsDO(taskID);
				int opType = (Integer)dobj.getRow("TaskDetails").get("TYPE");
				String taskName = TaskUtil.getInstance().getTaskNamefromTaskID(taskID);
					
				if (opType == 18)
				{
					patchConfigUtil.deleteAutomatePatchTask(taskID);
				} 
				else 
				{
					int position = taskName.lastIndexOf("__");
					if (position != -1) 
					{
						taskName = taskName.substring(0, position);
					}
					alertUtil.removeAlertSettings(taskID, "apd-alert");
					Long schedulerClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDFromInput("TASK_ID", taskID.toString());
					if (schedulerClassID != null) 
					{
						Long alertTaskId = ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(schedulerClassID);
						if (alertTaskId != null) 
						{
							SchedulerInfo.getInstance().removeScheduleForTask(alertTaskId);
							logger.log(Level.INFO, "[Notification]deleteTask : alert task " + alertTaskId + " has been delete for parent taskID :" + taskID);
							actionLogger.log(Level.INFO,"[Notification]deleteTask : alert task " + alertTaskId + " has been delete for parent taskID :" + taskID);
						}
					}
					patchConfigUtil.deleteAPDTask(taskID);
				}
				Long customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
				String i18n = "desktopcentral.webclient.admin.APDTask_deleted";
				Object remarksArgs = taskName;
				String owner = request.getUserPrincipal().getName();
				dcEventLogUtil.addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO, owner, null, i18n, remarksArgs, false, customerId);
				// Names are prepended, so deleting A, B and C in that order gives "C,B,A". Text
				// longer than 100 characters is cut to 100 and "..." is appended.
				if (msg.equals("")) {
					msg = taskName;
				} 
				else {
					msg = taskName + "," + msg;
				}
			
			}
			if (msg.length() > 100) {
				msg = msg.substring(0, 100) + "...";
			}
			taskMsg = I18N.getMsg("desktopcentral.admin.customGroup.deleted_successfully", new Object[] { msg });
			// The tab parameter is passed through as given; when it is absent the URL carries the
			// text "null".
			QuickLoadUtil.redirectURL("/autopatchSettings.do?actionToCall=showAPDTaskList&selectedTab="+request.getParameter("selectedTab"), request, response);
		} 
		
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return null;
	}

	/**
	 * Changes a task's expiry from the details page. When TASK_AFTER_ENABLED is true, the
	 * ExpiryTime parameter is parsed as "MM/dd/yyyy, HH:mm" and stored in seconds; otherwise -1 is
	 * stored. A missing TASK_AFTER_ENABLED counts as false.
	 */
	public ActionForward modifyExpiryTimePeriodSettings(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {
		try {
			Long collectionID = Long.valueOf(request.getParameter("collectionID"));
			// The status is read before the change. For status 75 the response is "75", otherwise
			// it is the HTML-encoded task name; any failure writes "failed".
			int collectionStatus = CollectionUtil.getCollectionStatus(collectionID);
			logger.log(Level.INFO,
					"************ Starting  modifyExpiryTimePeriodSettings for collection Id :" + collectionID + " *********************");
			Boolean expiryEnable = Boolean.valueOf(request.getParameter("TASK_AFTER_ENABLED"));
			long dattim = -1;
			if (expiryEnable) {
				String expiryTime = request.getParameter("ExpiryTime");
				dattim = DateTime.dateInLong(expiryTime, "MM/dd/yyyy, HH:mm");
				dattim = dattim / 1000;
			}
			Long dt = new Long(dattim);
			logger.log(Level.INFO,
					"************ Ending the modifyExpiryTimePeriodSettings for collection Id :" + collectionID + " *********************");
			// The task is found from the collection ID, and the change is logged with event ID
			// 123.
			long taskID = patchConfigUtil.getTaskIdFromCollectionId(collectionID);
			patchAPIUtil.changeExpirySettingsForAPDTask(taskID, dt);
			String owner = request.getUserPrincipal().getName();
			String i18n = "dc.admin.patch.APDTask_Expiry_Settings_Changed";
			String taskName = TaskUtil.getInstance().getTaskNamefromTaskID(taskID);
			Object remarksArgs = taskName;
			Long customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
			dcEventLogUtil.addEvent(123, owner, null, i18n, remarksArgs, false, customerId);
			String responseStr= "";
			if(collectionStatus == 75) {
				responseStr="75";
			} else {
				responseStr=DMIAMEncoder.encodeHTML(taskName);
                        }	
			response.getWriter().write((responseStr));
                        
		} catch (Exception exp) {
			try {
				logger.log(Level.WARNING, "Exception while modify expiry setting details... ", exp);
				response.getWriter().write("failed");
			} catch (IOException ex) {
				logger.log(Level.WARNING, "Exception occured while writting in response... ", exp);
			}
		}
		return null;
	}

	/**
	 * Suspends one task through suspendAPDTask. It then redirects back to the status view when
	 * fromDetailsView is true, keeping task, tab and platform, and otherwise to the list. Only
	 * PatchMgmt keeps its tab here, and the platform defaults to 1.
	 */
	public ActionForward suspendTask(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try {
			logger.log(Level.INFO, "In suspendTask method.., taskID :" + request.getParameter("taskID"));
			Long taskID = new Long(request.getParameter("taskID"));
			Integer platFormID = 1;
			if(request.getParameter("platFormID")!=null){
				platFormID = new Integer(request.getParameter("platFormID"));
			}
			patchAPIUtil.suspendAPDTask(taskID);
			String selectedTab = "Admin";
			if("PatchMgmt".equals(request.getParameter("selectedTab"))){
				selectedTab = "PatchMgmt";
			}
			String owner = request.getUserPrincipal().getName();
			String i18n = "desktopcentral.webclient.admin.APDTask_suspended";
			Object remarksArgs = TaskUtil.getInstance().getTaskNamefromTaskID(taskID);;
			Long customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
			dcEventLogUtil.addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO, owner, null, i18n, remarksArgs, false, customerId);
			String fromDetailsView = request.getParameter("fromDetailsView");
			taskMsg = I18N.getMsg(i18n, new Object[] { remarksArgs });
			if(fromDetailsView != null && fromDetailsView.equals("true")){
				QuickLoadUtil.redirectURL("/autopatchSettings.do?actionToCall=viewTaskStatus&taskId="+taskID+"&selectedTab="+selectedTab+"&platFormID="+platFormID, request, response);	
			}else{
				QuickLoadUtil.redirectURL("/autopatchSettings.do?actionToCall=showAPDTaskList&selectedTab="+selectedTab, request, response);
			}
			return null;
		} catch (Exception exp) {
			logger.log(Level.WARNING, "Exception while suspending automatic Patch deployment details... ", exp);
			return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping, "configFailure");
		}
	}

	/**
	 * Works like suspendTask but resumes the task, and Integration also keeps its tab.
	 */
	public ActionForward resumeTask(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try {
			logger.log(Level.INFO, "In resumeTask method.., taskID :" + request.getParameter("taskID"));
			Long taskID = new Long(request.getParameter("taskID"));
			patchAPIUtil.resumeAPDTask(taskID);
			Integer platFormID = 1;
			if(request.getParameter("platFormID")!=null){
				platFormID = new Integer(request.getParameter("platFormID"));
			}
			String selectedTab = "Admin";
			if("PatchMgmt".equals(request.getParameter("selectedTab"))){
				selectedTab = "PatchMgmt";
			}
			if(request.getParameter("selectedTab")!=null && "Integration".equals(request.getParameter("selectedTab"))){
				selectedTab = "Integration";
			}
			String owner = request.getUserPrincipal().getName();
			String i18n = "desktopcentral.webclient.admin.APDTask_resumed";
			Object remarksArgs = TaskUtil.getInstance().getTaskNamefromTaskID(taskID);;
			Long customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
			dcEventLogUtil.addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO, owner, null, i18n, remarksArgs, false, customerId);
			String fromDetailsView = request.getParameter("fromDetailsView");
			taskMsg = I18N.getMsg(i18n, new Object[] { remarksArgs });
			if(fromDetailsView != null && fromDetailsView.equals("true")){
				QuickLoadUtil.redirectURL("/autopatchSettings.do?actionToCall=viewTaskStatus&taskId="+taskID+"&selectedTab="+selectedTab+"&platFormID="+platFormID, request, response);	
			}else{
				QuickLoadUtil.redirectURL("/autopatchSettings.do?actionToCall=showAPDTaskList&selectedTab="+selectedTab, request, response);
			}
			return null;
		} catch (Exception exp) {
			logger.log(Level.WARNING, "Exception while resuming automatic Patch deployment details... ", exp);
			return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping, "configFailure");
		}
	}

	/**
	 * Serves one tab of the task details page. The forward name is the tabSelection value itself,
	 * so every accepted tab needs a forward with that name. Unknown tabs get an empty viewName.
	 */
	public ActionForward getTaskDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String tabSelection = request.getParameter("tabSelection");
		DataObject patchTypeDO=null;
		if (tabSelection == null || tabSelection.equals("")) {
			tabSelection = "summary";
		}
		try {
			String viewName = "";
			long taskId = Long.parseLong(request.getParameter("taskId"));
			request.setAttribute("isDirectDownloadEnabled", PatchUtil.getInstance().isDSDirectDownloadEnabled());
			Long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");

			long collectionId = patchConfigUtil.getCollectionIdFromTask(taskId);
			request.setAttribute("targetData", TargetGenerationUtil.getTargetData(collectionId, "FilterToCollection", "COLLECTION_ID", loginID));
			request.setAttribute("domainsMappedWithMultipleDS", TargetGenerationUtil.getDomainsMappedWithMultipleRO());

			int platFormID = request.getParameter("platFormID") == null ? 1 : Integer.parseInt(request.getParameter("platFormID"));
			request.setAttribute("targetTypes", TargetGenerationUtil.getTargetTypesList(loginID, "Computer", platFormID));
			request.setAttribute("targetValues", TargetGenerationUtil.uiDataForTargetDefinition(loginID, "Computer", platFormID));
			request.setAttribute("isDirectDownloadEnabled", PatchUtil.getInstance().isDSDirectDownloadEnabled());
			request.setAttribute("selectedTreeElem", "apd");
			String selectedTab = "PatchMgmt";
			if(request.getParameter("selectedTab")!=null){
				selectedTab = request.getParameter("selectedTab");
			}
			request.setAttribute("selectedTab", selectedTab);

			// Summary uses an empty form and the task details table. Scan, system and patchdetails
			// also get the login's domain, remote office and custom group lists; each list is
			// replaced by an empty one when null, so its size is 0.
			if (tabSelection.equals("summary")) {
				DynaActionForm multipleConfigForm = SYMConfigUtil.getDynaActionForm(mapping, "MULTIPLE_CONFIG");
				request.setAttribute("MULTIPLE_CONFIG", multipleConfigForm);
				Hashtable taskDetails = patchConfigUtil.getAPDTaskDetails(taskId);
				request.setAttribute("taskDetails", taskDetails);
			} else if (tabSelection.equals("scan") || tabSelection.equals("system") || tabSelection.equals("patchdetails")) {
				List allDomainList = DCCoreUserHandler.getUserMappingDomainName(loginID);
				allDomainList = allDomainList == null ? new ArrayList() : allDomainList;
				request.setAttribute("domainList", allDomainList);
				request.setAttribute("domainListSize", allDomainList.size());

				List remoteOfficeList = DCCoreUserHandler.getUserMappingRO(loginID);
				remoteOfficeList = remoteOfficeList == null ? new ArrayList() : remoteOfficeList;
				request.setAttribute("remoteOfficeList", remoteOfficeList);
				request.setAttribute("remoteOfficeListSize", remoteOfficeList.size());

				List customGpList = DCCoreUserHandler.getUserMappingCG(loginID);
				customGpList = customGpList == null ? new ArrayList() : customGpList;
				request.setAttribute("customGpList", customGpList);
				request.setAttribute("customGpListSize", customGpList.size());

			}
			// The scan and system tabs show their "yet to" remark whenever the collection status
			// is not 5.
			if (tabSelection.equals("scan")) {
				if (request.getParameter("scanStatusId") != null) {
					request.setAttribute("scanStatusId", request.getParameter("scanStatusId"));
				}
				viewName = "ScanDetailsView";
				request.setAttribute("applicablePatchesCount", PatchUtil.getInstance().getPatchReportDetails());
				Long CollnID = patchConfigUtil.getCollectionIdFromTask(taskId);
				if (CollnID != null) {
					int scanStatus = CollectionUtil.getCollectionStatus(CollnID);
					long scanModifiedTime = CollectionUtil.getModifiedTime(CollnID);
					request.setAttribute("scanModifiedTime", scanModifiedTime);
					if (scanStatus != 5) {
						request.setAttribute("showYetToScanRemark", "true");
					} else {
						request.setAttribute("showYetToScanRemark", "false");
					}
				}
			} else if (tabSelection.equals("download")) {
				// With direct download from distribution servers enabled, the DS variant of the
				// view is used and the task's branch list is added.
				viewName = "APDDownloadDetailsTable";
				if (PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
					viewName = "APDDSDownloadDetailsTable";
					List remoteOfficeList = patchConfigUtil.getBranchListForAPD(taskId);
					request.setAttribute("branchNameList", remoteOfficeList);
				}
				List patchTypeList = patchConfigUtil.getPatchTypeListForTask(taskId);
				request.setAttribute("patchTypeList", patchTypeList);
				if (request.getParameter("downloadStatusId") != null) {
					request.setAttribute("downloadStatusId", request.getParameter("downloadStatusId"));
				}
				// The download tab shows action links only when the request passes showActionLink;
				// it defaults to "false".
				String showActionLink = "false";
				if (request.getParameter("showActionLink") != null) {
					showActionLink = request.getParameter("showActionLink");
				}
				request.setAttribute("showActionLink", showActionLink);
			} else if (tabSelection.equals("system")) {
				viewName = "apdSystemView";
				if (request.getParameter("deployStatusId") != null) {
					request.setAttribute("deployStatusId", request.getParameter("deployStatusId"));
				} else {
					request.setAttribute("deployStatusId", "-1");
				}
				Hashtable taskDetails = patchConfigUtil.getAPDTaskDetails(taskId);
				request.setAttribute("taskDetails", taskDetails);
				Long deployCollnID = patchConfigUtil.getCollectionIdFromTask(taskId);
				if (deployCollnID != null) {
					long collModifiedTime = CollectionUtil.getModifiedTime(deployCollnID);
					request.setAttribute("collModifiedTime", collModifiedTime);
					int deployStatus = CollectionUtil.getCollectionStatus(deployCollnID);
					if (deployStatus != 5) {
						request.setAttribute("showYetToDeployRemark", "true");
					} else {
						request.setAttribute("showYetToDeployRemark", "false");
					}
				}
			} else if (tabSelection.equals("patchx")) {
				viewName = "apdPatchView";
				List patchTypeList = patchConfigUtil.getPatchTypeListForTask(taskId);
				request.setAttribute("patchTypeList", patchTypeList);				
			} else if (tabSelection.equals("linuxDepDloadStatus")) {
				viewName = "apdDepDloadDetailsTable";
				request.setAttribute("taskId", taskId);
			} else if (tabSelection.equals("patchdetails")) {
				viewName = "apdDetailedView";
			}else if (tabSelection.equals("filedetails")) {
				if(PatchUtil.getInstance().isDSDirectDownloadEnabled()) {      //To check whether the Global View has to be shown only if DS mapping is Enabled.
					viewName = "apdTaskDSDepFileView";
					List remoteOfficeList = patchConfigUtil.getBranchListForAPD(taskId);
					request.setAttribute("branchNameList", remoteOfficeList);
				}
				else
				{
				viewName = "apdTaskDepFileView";
				}
			}
			
			
			// Column trimming runs only for tabs that set a view name.
			if(!viewName.equals("")){
				ModifyMCColumnTrimUtils.getInstance().globalViewTrim(viewName);
			}
			request.setAttribute("taskId", taskId);
			request.setAttribute("tabSelection", tabSelection);
			request.setAttribute("viewName", viewName);
			String taskName = TaskUtil.getInstance().getTaskNamefromTaskID(taskId);
			request.getSession().setAttribute("taskName", taskName);
			return mapping.findForward(tabSelection);
		} catch (Exception exp) {
			exp.printStackTrace();
			return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
		}
	}

    /**
     * Sets the retry fields to fixed defaults: retry on, 2 retries, both minimum retry values 1,
     * and both minimum retry switches on.
     */
    public DynaActionForm updateRetrySettingsInForm(DynaActionForm multipleConfigForm) {
        try {
            Boolean enableRetry = true; // Default true
            Integer noOfRetries = new Integer(2); // Default value 2
            Integer minRefreshRetry = new Integer(1); // Default value 1 
            Integer minLogonStartupRetry = new Integer(1); // Default value 1

            //set the values in the form
            multipleConfigForm.set("ENABLE_RETRY", enableRetry);
            multipleConfigForm.set("NO_OF_RETRIES", noOfRetries);
            multipleConfigForm.set("REFRESH_MIN_RETRY", minRefreshRetry);
            multipleConfigForm.set("LOGON_STARTUP_MIN_RETRY", minLogonStartupRetry);
            multipleConfigForm.set("ENABLE_REFRESH_MIN_RETRY", enableRetry);
            multipleConfigForm.set("ENABLE_LOGON_STARTUP_MIN_RETRY", enableRetry);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return multipleConfigForm;
    }

    /**
     * Returns the task's notification settings as JSON for the edit dialog, reusing
     * updateAlertSettingsInForm on a fresh form. EDIT_EMAIL_SETTINGS says whether a mail server is
     * configured, and OPTYPE is the TaskDetails type. Errors are printed and the response body
     * stays empty.
     */
    public ActionForward getNotificationSettingForTask(ActionMapping actionmapping,
            ActionForm actionform,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {
        try {
            Long taskId = new Long(request.getParameter("taskID"));
            DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm(actionmapping, "MULTIPLE_CONFIG");
            dynaForm = updateAlertSettingsInForm(taskId, dynaForm);
            Criteria typeCriteria = new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskId, QueryConstants.EQUAL);
            DataObject typeDo = DataAccess.get("TaskDetails", typeCriteria);
            int type = (Integer) typeDo.getValue("TaskDetails", "TYPE", typeCriteria);
            boolean ismailServerConfigured = ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();
            JSONObject jobj = new JSONObject();
            jobj.put("EDIT_EMAIL_SETTINGS", ismailServerConfigured);
            jobj.put("ENABLE_FAILED_NOTIFY", dynaForm.get("ENABLE_FAILED_NOTIFY"));
            jobj.put("ENABLE_REPORT_NOTIFY", dynaForm.get("ENABLE_REPORT_NOTIFY"));
            jobj.put("EMAIL", dynaForm.get("EMAIL"));
            jobj.put("OPTYPE", type);
            jobj.put("EMAIL_DURATION", dynaForm.get("EMAIL_DURATION"));
            jobj.put("REPORT_TIME", dynaForm.get("REPORT_TIME"));
            jobj.put("NEED_ATTACHMENT_FOR_FAILURE", dynaForm.get("NEED_ATTACHMENT_FOR_FAILURE"));
            jobj.put("NEED_SCAN_ATTACHMENT", dynaForm.get("NEED_SCAN_ATTACHMENT"));
            jobj.put("NEED_DOWNLOAD_ATTACHMENT", dynaForm.get("NEED_DOWNLOAD_ATTACHMENT"));
            jobj.put("NEED_DEPLOYMENT_ATTACHMENT", dynaForm.get("NEED_DEPLOYMENT_ATTACHMENT"));
            jobj.put("ATTACHMENT_FORMAT_FOR_FAILURE", dynaForm.get("ATTACHMENT_FORMAT_FOR_FAILURE"));
            jobj.put("ATTACHMENT_FORMAT_FOR_REPORT", dynaForm.get("ATTACHMENT_FORMAT_FOR_REPORT"));
            response.setContentType("application/json");
            response.getWriter().println(jobj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the task's collection ID and the EXPIRY_ENABLE and EXPIRY_PERIOD entries of its
     * expiry settings as JSON. Errors leave the response empty.
     */
    public ActionForward getExpirySettingForTask(ActionMapping actionmapping,
            ActionForm actionform,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {

        try {
            Long taskID = new Long(request.getParameter("taskID"));
            Hashtable expiryHash = null;
            expiryHash = patchConfigUtil.getAPDExpirySettings(taskID);
            long collectionId = patchConfigUtil.getCollectionIdFromTask(taskID);
            JSONObject jobj = new JSONObject();
            jobj.put("collectionId", collectionId);
            jobj.put("EXPIRY_ENABLE", expiryHash.get("EXPIRY_ENABLE"));
            jobj.put("EXPIRY_PERIOD", expiryHash.get("EXPIRY_PERIOD"));
            response.getWriter().println(jobj);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Returns the deployment policy JSON for the task's collection, with the customer's template
     * list added as templatesList. The customer comes from CustomerInfoUtil, not from the request
     * as on the settings pages.
     */
    public ActionForward getDeploymentSettingsForTask(ActionMapping actionmapping,
            ActionForm actionform,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {
        try {
            Long taskID = new Long(request.getParameter("taskID"));
            long collectionId = patchConfigUtil.getCollectionIdFromTask(taskID);
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();

            JSONObject policyDetailsHash = patchConfigUtil.deploymentPolicyDetailsForAPD(collectionId, request, customerId);
            List templatesList = DeploymentTemplateHandler.getInstance().getTemplatesList(customerId);
            JSONArray tempJSON = new JSONArray(templatesList);
            policyDetailsHash.put("templatesList", tempJSON);
            response.getWriter().print(policyDetailsHash);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Applies notification changes from request parameters. Each enabled type gets a new scheduler
     * with its interval, and each disabled type has its existing scheduler removed. With both off,
     * the AlertSettingsForAPD rows are deleted; otherwise the row is upserted.
     */
    public ActionForward modifyTaskNotificationSetting(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            actionLogger.log(Level.INFO, "Getting start the modify notification settings for taskID :" + request.getParameter("taskID"));
            TaskUtil taskUtil = new TaskUtil();
            Long taskID = new Long(request.getParameter("taskID"));
            boolean failedNotifyEnable = Boolean.valueOf(request.getParameter("failedNotify"));
            boolean reportNotifyEnable = Boolean.valueOf(request.getParameter("reportNotify"));
            String email = request.getParameter("email");
            Long userID = null;
            Long customerID;
            int failedNotifyDuration;
            int reportTime;
            Long failureNotifyTaskId = null;
            Long reportNotifyTaskId = null;
            // failedNotifyDuration and reportTime are required only for the type that is enabled;
            // a missing value fails the request.
            if (failedNotifyEnable) {
                failedNotifyDuration = new Integer(request.getParameter("failedNotifyDuration"));
                taskUtil.addOrUpdateTaskEmailAddr(taskID, email);
                customerID = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
                userID = TaskUtil.getInstance().getUserIDFromTaskID(taskID);
                String userName = patchConfigUtil.getUserNameForUserId(userID);
                if (userName == null) {
                    userName = "DC-SYSTEM-USER";
                }
                failureNotifyTaskId = SchedulerUtil.getInstance().addNotificationScheduler("apd-alert", taskID, failedNotifyDuration, 1, email, customerID, userID, userName);
                logger.log(Level.INFO, "[Notification] " + "addModifiedTaskDetails : Successfully modified the notification time to " + failedNotifyDuration + " for parent Task is " + " " + taskID);
                actionLogger.log(Level.INFO, "[Notification] " + "addModifiedTaskDetails : Successfully  modified the notification time to " + failedNotifyDuration + " for parent Task is " + " " + taskID);
            } else {
                DataObject dobj = patchConfigUtil.getTaskNotifyDo(taskID);
                if (!dobj.isEmpty()) {
                    failureNotifyTaskId = (Long) dobj.getRow("AlertSettingsForAPD").get("FAILURE_NOTIFY_TASK_ID");
                    if (failureNotifyTaskId != null) {
                        SchedulerInfo.getInstance().removeScheduleForTask(failureNotifyTaskId);
                    }
                }
            }
            if (reportNotifyEnable) {
                reportTime = new Integer(request.getParameter("reportTime"));
                String userName = patchConfigUtil.getUserNameForUserId(userID);
                if (userName == null) {
                    userName = "DC-SYSTEM-USER";
                }
                customerID = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
                reportNotifyTaskId = SchedulerUtil.getInstance().addNotificationScheduler("apd-daily-alert", taskID, reportTime, 1, email, customerID, userID, userName);
            } else {
                DataObject dobj = patchConfigUtil.getTaskNotifyDo(taskID);
                if (!dobj.isEmpty()) {
                    reportNotifyTaskId = (Long) dobj.getRow("AlertSettingsForAPD").get("REPORT_NOTIFY_TASK_ID");
                    if (reportNotifyTaskId != null) {
                        SchedulerInfo.getInstance().removeScheduleForTask(reportNotifyTaskId);
                    }
                }
            }
            if (!reportNotifyEnable && !failedNotifyEnable) {
                Criteria crit = new Criteria(Column.getColumn("AlertSettingsForAPD", "TASK_ID"), taskID, QueryConstants.EQUAL);
                DataAccess.delete(crit);
            } else {
                boolean failureAttachment = false;
                boolean scanAttachment = false;
                boolean downloadAttachment = false;
                boolean deploymentAttachment = false;
                int attachmentFormatForFailure = 1;
                int attachmentFormatForReport = 1;
                // Scan, download and deployment attachments are read only when the report is on,
                // and the failure attachment only when failure alerts are on. Both attachment
                // format parameters are required whenever either type is on.
                if (reportNotifyEnable) {
                    scanAttachment = Boolean.valueOf(request.getParameter("scanAttachment"));
                    downloadAttachment = Boolean.valueOf(request.getParameter("downloadAttachment"));
                    deploymentAttachment = Boolean.valueOf(request.getParameter("deploymentAttachment"));
                }
                if (failedNotifyEnable) {
                    failureAttachment = Boolean.valueOf(request.getParameter("failureAttachment"));
                }
                attachmentFormatForFailure = Integer.parseInt(request.getParameter("attachmentFormatForFailure").toString());
                attachmentFormatForReport = Integer.parseInt(request.getParameter("attachmentFormatForReport").toString());
                patchConfigUtil.addorUpdateReportSettings(taskID, failedNotifyEnable, reportNotifyEnable, failureAttachment, scanAttachment, downloadAttachment, deploymentAttachment, email, attachmentFormatForFailure, attachmentFormatForReport, failureNotifyTaskId, reportNotifyTaskId);
            }
            String owner = request.getUserPrincipal().getName();
            String i18n = "dc.admin.patch.APDTask_Notify_Settings_Changed";
            Object remarksArgs = (Object) TaskUtil.getInstance().getTaskNamefromTaskID(taskID);
            Long customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
            dcEventLogUtil.addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO, owner, null, i18n, remarksArgs, false, customerId);
            String taskName = TaskUtil.getInstance().getTaskNamefromTaskID(taskID);
            response.getWriter().write(DMIAMEncoder.encodeHTML(taskName));
            actionLogger.log(Level.INFO, "Successfully modififed the notification settings for taskID :" + request.getParameter("taskID"));
            return null;
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while modify the task notification setting details... ", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping, "configFailure");
        }
    }

    /**
     * Deletes each filter linked to the task through FilterToTask. Any failure in the lookup or a
     * delete is logged and rethrown as SyMException 1001, and filters deleted before it stay
     * deleted.
     */
    public void deleteFiltersForTask(Long taskId) throws SyMException {
        try {
            //Remove filters added for task
            List filterIds = getFilterIds(taskId);
            int fsize = filterIds.size();
            for (int s = 0; s < fsize; s++) {
                Long fId = (Long) filterIds.get(s);
                FilterHandler.getInstance().deleteFilter(fId);
            }
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Caught exception while deleting Filter for task: " + taskId, ex);
            throw new SyMException(1001, ex);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while deleting Filter for task: " + taskId, ex);
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Collects the FILTER_ID of every FilterToTask row of the task, giving an empty list when
     * there are none.
     */
    public List getFilterIds(Long taskId) throws SyMException {

        List filterIdList = new ArrayList();

        try {
            Column col = Column.getColumn("FilterToTask", "TASK_ID");
            Criteria criteria = new Criteria(col, taskId, QueryConstants.EQUAL);
            DataObject taskRelDO = SyMUtil.getPersistence().get("FilterToTask", criteria);
            if (!taskRelDO.isEmpty()) {
                Iterator rows = taskRelDO.getRows("FilterToTask");
                while (rows.hasNext()) {
                    Row row = (Row) rows.next();
                    filterIdList.add(row.get("FILTER_ID"));
                }
            }
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Error while retrieving filter ids for task id: " + taskId);
            throw new SyMException(1001, ex);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error while retrieving filter ids for task id: " + taskId, ex);
            throw new SyMException(1001, ex);
        }
        return filterIdList;

    }

    /**
     * Lists tasks still to migrate, with platform, type, name, deployment option, last modifier,
     * template hover text and schedule text. When none remain, the session msg moves into taskMsg
     * and the request is redirected to the list.
     */
    public ActionForward showMigrateTasks(ActionMapping actionmapping,
            ActionForm actionform,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {
        try {
            request.setAttribute("selectedTreeElem", "apd");
            ArrayList<Long> migrateTaskIds = patchConfigUtil.getMigrateTaskDetails();
            ArrayList migrateValues = new ArrayList();
            // The message set by migrateApdTask after a successful migration. It is shown once and
            // removed below.
            String msg = (String) request.getSession().getAttribute("msg");
            request.setAttribute("msg", msg);
            request.setAttribute("migratePendingTasks", migrateTaskIds.size());
            for (int index = 0; index < migrateTaskIds.size(); index++) {
                Hashtable migrateDetails = new Hashtable();
                Long taskId = migrateTaskIds.get(index);

                Hashtable taskDetails = patchConfigUtil.getTaskDetails(taskId);
                migrateDetails.put("platFormId", taskDetails.get("platFormID"));
                migrateDetails.put("opType", taskDetails.get("opType"));
                migrateDetails.put("taskName", taskDetails.get("taskName"));
                migrateDetails.put("taskId", taskId);
                migrateDetails.put("depOption", taskDetails.get("depOption"));
                migrateDetails.put("modifiedBy", taskDetails.get("modifiedBy"));
                String hovermsg = "--";
                // The hover text is the template name when the task has one, "--" otherwise.
                if (taskDetails.containsKey("TEMPLATE_NAME")) {
                    hovermsg = (String) taskDetails.get("TEMPLATE_NAME");
                }
                migrateDetails.put("hovermsg", hovermsg);
                int opType = (Integer) taskDetails.get("opType");
                // Type 8 tasks get the scheduler_msg1 note after their schedule text; all others
                // get scheduler_msg2.
                if (opType == 8) {
                    migrateDetails.put("scheduleDetails", patchConfigUtil.schedulerDetailsForOldAPD(taskId, opType) + ".\t" + I18N.getMsg("dc.admin.patch.apd.scheduler_msg1"));
                } else {
                    migrateDetails.put("scheduleDetails", patchConfigUtil.schedulerDetailsForOldAPD(taskId, opType) + ".\t" + I18N.getMsg("dc.admin.patch.apd.scheduler_msg2"));
                }
                migrateValues.add(migrateDetails);
            }
            request.getSession().removeAttribute("msg");
            request.setAttribute("migrateDetails", migrateValues);
            request.setAttribute("selectedTab", request.getParameter("selectedTab"));
            String actionForward = "viewMigrationPage";
            // selectedTab must be present, since equals is called on it. A missing value ends in
            // the catch, and null is returned.
            if (request.getParameter("selectedTab").equals("PatchMgmt")) {
                actionForward = "viewMigrationPage1";
            }
            if (migrateValues.size() != 0) {
                return actionmapping.findForward(actionForward);
            } else {
                taskMsg = msg;
                QuickLoadUtil.redirectURL("/autopatchSettings.do?actionToCall=showAPDTaskList" + "&" + "selectedTab=" + request.getParameter("selectedTab"), request, response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.log(Level.SEVERE, "Error while showing yet to migrate", e.getMessage());
        }
        return null;

    }
    
    /**
     * Migrates an old task in one request. It builds the MULTIPLE_CONFIG form as
     * modifyOldPatchSettings does, stores it in the session and reads it straight back, then
     * creates the new task the way addTaskDetails does. Finally it removes the old task's alert
     * and the old task and redirects to showMigrateTasks. migratedTaskId holds the new task's ID
     * while it can still be cleaned up.
     */
    public ActionForward migrateApdTask(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws  Exception {
        DynaActionForm multipleConfigForm = null ;
        Long migratedTaskId = null;
        try{
            logger.log(Level.INFO,"In migrateTask method.., taskID :"+request.getParameter("taskID"));
            Long taskID = new Long(request.getParameter("taskID"));
            request.setAttribute("selectedTreeElem", "apd");
            request.setAttribute("state", "Deploy");
            request.setAttribute("ismigrateTask",true);
            Long taskTechId = DCUserAuditUtil.getInstance().getOwnerLoginIDForTask(taskID);
            DataObject taskDO;
            taskDO = TaskUtil.getInstance().getTaskDetailsDO(taskID); 
            // Targets use the authenticated login ID rather than getLoginId("PatchMgmt") as the
            // other pages do.
            long loginID = com.me.devicemanagement.framework.server.factory.ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            int platFormID = patchConfigUtil.getTaskPlatForm(taskID);
            Long createdUser = patchConfigUtil.getUserIdForTask(taskID);
            request.setAttribute("targetData",TargetGenerationUtil.getTargetData(taskID,"FilterToTask","TASK_ID",loginID));
            request.setAttribute("targetTypes",TargetGenerationUtil.getTargetTypesList(loginID,"Computer",platFormID));
            request.setAttribute("targetValues",TargetGenerationUtil.uiDataForTargetDefinition(loginID,"Computer",taskTechId,platFormID));
            request.setAttribute("domainsMappedWithMultipleDS",TargetGenerationUtil.getDomainsMappedWithMultipleRO());
            request.setAttribute("isRollupEnabled", PatchUtil.getInstance().isRollupEnabled());
            multipleConfigForm = SYMConfigUtil.getDynaActionForm(mapping, "MULTIPLE_CONFIG");
            String configType = "Computer";
            multipleConfigForm.set("CONFIG_TYPE",configType);
            multipleConfigForm.set("IS_SINGLE_CONFIG",Boolean.TRUE);
            Row taskRow = taskDO.getRow("TaskDetails");
            String tname = (String)taskRow.get("TASKNAME");
            int type = (Integer)taskRow.get("TYPE");
            int position=tname.lastIndexOf("__");						
			String label=tname;
			if(position!=-1)
			{
				label=tname.substring(0,position);
			}
            multipleConfigForm.set("TASK_ID",taskID);
            multipleConfigForm.set("LABEL",label);
            // The new task's description is "--", and TaskDetails is also written with "--" below.
            multipleConfigForm.set("DESCRIPTION","--");
            String mailServerNotConfigured = "true";
            boolean ismailServerConfigured = com.me.devicemanagement.framework.server.factory.ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();
    			if(ismailServerConfigured){
    				mailServerNotConfigured="false";
    			}
            request.setAttribute("MAIL_SERVER_NOT_CONFIGURED", Boolean.valueOf(mailServerNotConfigured));
            multipleConfigForm.set("APD_PATCH_PROCESS", 18);
            
            multipleConfigForm.set("PLATFORM_ID",platFormID);
            String configName="";
            String title= I18N.getMsg("dc.admin.patch.apd.automate_windows_task");
				if(platFormID==2){
					title=I18N.getMsg("dc.admin.patch.apd.automate_mac_task");
				}else if(platFormID==3){
					title=I18N.getMsg("dc.admin.patch.apd.automate_linux_task");
				}
								if(platFormID==1){
									configName = "AUTO_PATCH_DEPLOY";
								}else if(platFormID==2){
									configName = "AUTO_MAC_PATCH_DEPLOY";
								}else if (platFormID == 3) {
									configName = "AUTO_LINUX_PATCH_DEPLOY";
				}
            request.setAttribute("configName",configName);
            PatchConfigUtil.getFilters(taskID);
            boolean isAdminUserOrTechAllMC = SYMClientUtil.isUserInRole(request, "All_Managed_Computer");
            request.setAttribute("isAdminUserOrTechAllMC",isAdminUserOrTechAllMC);
            boolean isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
            if(isTechMapWithCG){
                multipleConfigForm.set("isTechMappedWithCG",Boolean.TRUE);
            } 
            List roList = DCCoreUserHandler.getUserMappingRO(loginID);
            if(roList != null ){
                    multipleConfigForm.set("isTechMappedWithRO",Boolean.TRUE);
            } 
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            // PATCH_PROCESS keeps the old type for updateDeploymentSettingsInForm. Type 8 skips
            // that call and only loads templates with TEMPLATE_ID -1.
            multipleConfigForm.set("PATCH_PROCESS", type);
            if(type !=  8){
								multipleConfigForm = updateDeploymentSettingsInForm(multipleConfigForm, request, taskID, customerId, platFormID);
            }
            else{
                List templatesList = DeploymentTemplateHandler.getInstance().getTemplatesList(customerId );
                Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
                request.setAttribute("currentUserId",userID); 
                if(templatesList != null){
                    request.setAttribute("templatesList",templatesList);
                    multipleConfigForm.set("TEMPLATE_ID", -1L);
                }
            }
            request = initialiseFormWithExpirySettings(taskID,request);
            // Type 16 preselects definition updates before the stored update types are applied.
            if(type == 16)
            {
				multipleConfigForm.set("DEFINITION_UPDATES",Boolean.TRUE);
            }
            multipleConfigForm = initialiseFormWithUpdates(taskID,multipleConfigForm);
            multipleConfigForm = initialiseFormWithApprovalDate(taskID,multipleConfigForm);
            multipleConfigForm = initialiseFormWithApplications(taskID,multipleConfigForm);
            // An old single-address alert becomes a daily report notification, as in
            // modifyOldPatchSettings, except that the interval here is read from apd-task-alert. A
            // value of 0 becomes 3.
            String alertEmailAddr = alertUtil.getAlertEmailAddress("apd-task-alert",taskID);
            int emailduration =  alertUtil.getAlertDurTime(taskID, "apd-task-alert");
            request.setAttribute("emailduration",emailduration);
            if( alertEmailAddr != null && !alertEmailAddr.isEmpty() ){ 
            	if(emailduration == 0) {
            		emailduration = 3;
            	}
				multipleConfigForm.set("ENABLE_EMAIL_NOTIFY", true);
				multipleConfigForm.set("ENABLE_FAILED_NOTIFY", false);
				multipleConfigForm.set("ENABLE_REPORT_NOTIFY", true);
				multipleConfigForm.set("EMAIL", alertEmailAddr);
				multipleConfigForm.set("NEED_ATTACHMENT_FOR_FAILURE", false);
				multipleConfigForm.set("NEED_SCAN_ATTACHMENT", false);
				multipleConfigForm.set("NEED_DOWNLOAD_ATTACHMENT", false);
				multipleConfigForm.set("NEED_DEPLOYMENT_ATTACHMENT", false);
				multipleConfigForm.set("ATTACHMENT_FORMAT_FOR_FAILURE", 1);
				multipleConfigForm.set("ATTACHMENT_FORMAT_FOR_REPORT", 1);
				multipleConfigForm.set("EMAIL_DURATION", 0);
				multipleConfigForm.set("REPORT_TIME", emailduration);
            }   
    			// Only the enable flags are computed here; no application browser JSON is loaded,
    			// because no page is rendered.
    			Boolean isOsUpdatesEnabled = Boolean.FALSE;
    			Boolean isTPUpdatesEnabled = Boolean.FALSE;
    			PatchDBUtil patchDBUtil = new PatchDBUtil();
    			List<Integer> selectedUpdateIds = patchDBUtil.getSelectedUpdateIds(platFormID);
    			patchDBUtil.setSelectedUpdatesDisplaySettings( selectedUpdateIds, multipleConfigForm);
    			String scheduleTime= QuickUpdatesUtil.getQuickSchedulerTime();
    			scheduleTime= scheduleTime == null ? "60" : scheduleTime;
    			scheduleTime= QuickUpdatesUtil.getSchedulerHrsMinsCalc(scheduleTime);
    			request.setAttribute("QUICK_SCHEDULER_TIME", scheduleTime);
    			if((platFormID==1 && PatchDBHandler.getPatchDBSettings("ENABLE_WIN_OS_UPDATES"))||(platFormID==2 && PatchDBHandler.getPatchDBSettings("ENABLE_MAC_OS_UPDATES"))||(platFormID==3 && PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_OS_UPDATES"))){
					isOsUpdatesEnabled = patchDBUtil.applicationDetails(selectedUpdateIds, true);
    			}
    			if((platFormID==1 && PatchDBHandler.getPatchDBSettings("ENABLE_WIN_TP_UPDATES"))||(platFormID==2 && PatchDBHandler.getPatchDBSettings("ENABLE_MAC_TP_UPDATES"))||(platFormID==3 && PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_TP_UPDATES"))){
					isTPUpdatesEnabled = patchDBUtil.applicationDetails(selectedUpdateIds, false);
    			}
    			request.setAttribute("isOsUpdatesEnabled", isOsUpdatesEnabled);
    			request.setAttribute("isTPUpdatesEnabled", isTPUpdatesEnabled);
						Long createdTechId = DCUserAuditUtil.getInstance().getOwnerLoginIDForTask(taskID);
			request.getSession().setAttribute("createdTechId", createdTechId);
			// Deployment and reboot fields get the same fixed values as in modifyOldPatchSettings,
			// overriding any loaded settings.
			multipleConfigForm.set("EXECUTION_OPTION",3);					
			Integer rebootValue = new Integer(0);
			Integer rebootTimeOut = new Integer(5);
			Integer excludeServer = new Integer(0);
			Integer showProgress = new Integer(0);
			Integer skipCollection  = new Integer(0);
			String rebootMessage = I18N.getMsg("dc.admin.template.Desktop_Central_has_installed_the");
			multipleConfigForm.set("REBOOT_REQUIRED",rebootValue);
			multipleConfigForm.set("EXCLUDE_SERVER",excludeServer);
			multipleConfigForm.set("REBOOT_TIME",rebootTimeOut);
			multipleConfigForm.set("REBOOT_MESSAGE",rebootMessage);
			multipleConfigForm.set("SHOW_PROGRESS",showProgress);
			multipleConfigForm.set("CONTINUE_DEPLOYMENT",showProgress);
			multipleConfigForm.set("SKIP_COLLECTION",skipCollection);
			multipleConfigForm.set("SKIP_COLL_TIME","0");
			request.getSession().setAttribute("MULTIPLE_CONFIG",multipleConfigForm);
			request.setAttribute("disablecustomerfilter","true");
			boolean isPatchApprovalEnabled =PatchUtil.getInstance().isgeneralPatchSettingsEnabled(customerId,"PATCH_APPROVAL");
						if(isPatchApprovalEnabled){
							request.setAttribute("patchApproval","true");
						}
						else{
							request.setAttribute("patchApproval", "false");
				}
						// Reads back the same form object just stored. CUSTOMER_ID is taken from
						// the form when present, otherwise from the request.
						multipleConfigForm = (DynaActionForm)request.getSession().getAttribute("MULTIPLE_CONFIG");
						customerId = null;
						if(multipleConfigForm.get("CUSTOMER_ID")==null){
							customerId = MSPWebClientUtil.getCustomerID(request);
							multipleConfigForm.set("CUSTOMER_ID",customerId);
						}
						else{
							customerId  = (Long)multipleConfigForm.get("CUSTOMER_ID");
						}
						String currentConfig = "";
						Integer opeType = (Integer)multipleConfigForm.get("APD_PATCH_PROCESS");
						opeType.toString();
					String description = (String)multipleConfigForm.get("DESCRIPTION");
					boolean failedNotifyEnable  = (Boolean)multipleConfigForm.get("ENABLE_FAILED_NOTIFY");
					boolean reportNotifyEnable  = (Boolean)multipleConfigForm.get("ENABLE_REPORT_NOTIFY");
					String email =   (String)multipleConfigForm.get("EMAIL");
					int emailDuration =  (Integer)multipleConfigForm.get("EMAIL_DURATION");
					int emailEnabledDays =  (Integer)multipleConfigForm.get("REPORT_TIME");
						if(description.trim().equals(""))
						{
						description ="--";
						}
						String taskName = (String)multipleConfigForm.get("LABEL");
						String selectedTab ="Admin";
						if("PatchMgmt".equals(request.getParameter("selectedTab"))){
				selectedTab = "PatchMgmt";
				}
						// From here the steps mirror addTaskDetails: empty single-config form,
						// TaskDetails row, mappings, notifications, APDTasks, user and customer
						// links, deployment and reboot rows, collection, template link and
						// CollectionToPatch.
						platFormID = (Integer)multipleConfigForm.get("PLATFORM_ID");
						if(platFormID==1){
						currentConfig = "AUTO_PATCH_DEPLOY";
				}else if(platFormID==2){
				currentConfig = "AUTO_MAC_PATCH_DEPLOY";
				}else if(platFormID==3){
					currentConfig = "AUTO_LINUX_PATCH_DEPLOY";
					}
						DynaActionForm[] singleConfigForm = new DynaActionForm[1];
						singleConfigForm[0] = SYMConfigUtil.getDynaActionForm(mapping,currentConfig);
						FormBeanIfc formClass = (FormBeanIfc)singleConfigForm[0];
						singleConfigForm[0] = formClass.initializeBean();
						multipleConfigForm.set(currentConfig+"_COUNT",0);
						multipleConfigForm.set(currentConfig, singleConfigForm);
						String owner = request.getUserPrincipal().getName();
						Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
						multipleConfigForm.set("DESCRIPTION",description);
						DataObject taskDetailsDO =  SyMUtil.getPersistence().constructDataObject();
						Row taskDetailsRow =new Row("TaskDetails");
						taskDetailsRow.set("TASKNAME",taskName);
						taskDetailsRow.set("TYPE",opeType);
						taskDetailsRow.set("DESCRIPTION","--");
						String userName = patchConfigUtil.getUserNameForUserId(userID);
						taskDetailsRow.set("OWNER",owner);
						Long time = System.currentTimeMillis();
						taskDetailsRow.set("CREATIONTIME",time);
						taskDetailsRow.set("MODIFIEDTIME",time);
						taskDetailsRow.set("STARTTIME",time);	
						taskDetailsRow.set("EMAIL",email);
						taskDetailsRow.set("STATUS","RUNNING");
						taskDetailsDO.addRow(taskDetailsRow);
						SyMUtil.getPersistence().add(taskDetailsDO);
            
						Long taskId = (Long) taskDetailsRow.get("TASK_ID");
						// migratedTaskId is set as soon as the new task has an ID, so a failure in
						// any later step lets the catch remove the partly built task.
						migratedTaskId = taskId;
            populateTaskToUpdates(taskId,multipleConfigForm);
            populateTaskToApplications(taskId,multipleConfigForm);
            Integer days = (Integer)multipleConfigForm.get("PATCHES_APPROVED_BEFORE");
            Integer dateType = (Integer)multipleConfigForm.get("DATE_TYPE");
        if(days != null ){
            if(dateType != null){
                populateTaskToDays(taskId, days , dateType);
                }
        }  
						multipleConfigForm.set("CURRENT_CONFIG",currentConfig);
						multipleConfigForm.set("CONFIG_TYPE","Computer");
						multipleConfigForm.set("IS_CONFIG_COLLECTION",false);
						multipleConfigForm.set("ENABLE_RETRY",true);
			SYMConfigUtil.setActionMapping(mapping);
						int configID = SYMConfigUtil.getConfigID(currentConfig);
						boolean isRWapplicable = ConfigUtil.getRWApplicableStatus(configID);
						multipleConfigForm.set("IS_REPWINDOW_ENABLED",isRWapplicable);
						Properties configProps = ConfigurationUtil.getInstance().constructConfigProps(request,multipleConfigForm, false);
						configProps.setProperty("CONFIG_TYPE",(String)multipleConfigForm.get("CONFIG_TYPE"));
						ConfigRequestHandler crh = new ConfigRequestHandler();
						Long failureNotifyTaskId = null;
			Long reportNotifyTaskId = null;
					if(failedNotifyEnable){
				userName = patchConfigUtil.getUserNameForUserId(userID);
				if(userName==null){
				userName = "DC-SYSTEM-USER";
				}
				Long customerID = TaskUtil.getInstance().getCustomerIDFromTaskID(taskId);
								failureNotifyTaskId = SchedulerUtil.getInstance().addNotificationScheduler("apd-alert",taskId,emailDuration,1,email,customerID,userID,userName);		
								logger.log(Level.INFO, "[Notification] addTaskDetails : notification settings has been added with emailDuration "+emailDuration+" for parent Task "+taskId);
						}
					if(reportNotifyEnable){
				userName = patchConfigUtil.getUserNameForUserId(userID);
				if(userName==null){
				userName = "DC-SYSTEM-USER";
				}
				Long customerID = TaskUtil.getInstance().getCustomerIDFromTaskID(taskId);
								reportNotifyTaskId = SchedulerUtil.getInstance().addNotificationScheduler("apd-daily-alert",taskId,emailEnabledDays,1,email,customerID,userID,userName);		
								logger.log(Level.INFO, "[Notification] addTaskDetails : notification settings has been added with emailDuration "+emailDuration+" for parent Task "+taskId);
						}
					if(reportNotifyEnable || failedNotifyEnable){
				boolean failureAttachment = (Boolean)multipleConfigForm.get("NEED_ATTACHMENT_FOR_FAILURE");
				boolean scanAttachment = (Boolean)multipleConfigForm.get("NEED_SCAN_ATTACHMENT");
				boolean downloadAttachment = (Boolean)multipleConfigForm.get("NEED_DOWNLOAD_ATTACHMENT");
				boolean deploymentAttachment = (Boolean)multipleConfigForm.get("NEED_DEPLOYMENT_ATTACHMENT");
				int attachmentFormatForFailure = (Integer)multipleConfigForm.get("ATTACHMENT_FORMAT_FOR_FAILURE");
				int attachmentFormatForReport = (Integer)multipleConfigForm.get("ATTACHMENT_FORMAT_FOR_REPORT");
								patchConfigUtil.addorUpdateReportSettings(taskId,failedNotifyEnable,reportNotifyEnable,failureAttachment,scanAttachment,downloadAttachment,deploymentAttachment,email,attachmentFormatForFailure,attachmentFormatForReport,failureNotifyTaskId,reportNotifyTaskId); 
						}
					populateAPDTasks(taskId,platFormID);
						DataObject tasktouserDO =  SyMUtil.getPersistence().constructDataObject();
						Row userRow =new Row("TaskToUserRel");
						userRow.set("TASK_ID",taskId);
						// The new task's creator is the old task's creator, taken from
						// getUserIdForTask above, with no fallback to the current user.
						userRow.set("USER_ID",createdUser);
						userRow.set("LAST_MODIFIED_BY",userID);
						tasktouserDO.addRow(userRow);
						SyMUtil.getPersistence().add(tasktouserDO);	
						DataObject tasktoCustomerDO =  SyMUtil.getPersistence().constructDataObject();
						Row taskCustRow = new Row("TaskToCustomerRel");
						taskCustRow.set("TASK_ID",taskId);
						taskCustRow.set("CUSTOMER_ID",customerId);
						tasktoCustomerDO.addRow(taskCustRow);
						SyMUtil.getPersistence().add(tasktoCustomerDO);
					
					Integer installOpt = (Integer) multipleConfigForm.get("EXECUTION_OPTION");
					Integer deployProgress = (Integer) multipleConfigForm.get("SHOW_PROGRESS");
					Integer contDeploy = (Integer) multipleConfigForm.get("CONTINUE_DEPLOYMENT");
					skipCollection = (Integer) multipleConfigForm.get("SKIP_COLLECTION");
					Long skipTillTime = -1L;
					if(skipCollection.intValue() ==1){
						String skipCollTime = (String) multipleConfigForm.get("SKIP_COLL_TIME");
						if(skipCollTime  != null && skipCollTime.equals("1")){
							String datetime =  (String) multipleConfigForm.get("SKIP_SCHEDULE_DATE") +" "+(String) multipleConfigForm.get("SKIP_SCHEDULE_TIME");
								long dattim = DateTime.dateInLong(datetime, "yyyy-MM-dd HH:mm:ss");
								skipTillTime = dattim/1000;
						}
					}
					DataObject deployDO =  SyMUtil.getPersistence().constructDataObject();
					Row deploymentSettings = new Row("DeploymentSettings");
  			deploymentSettings.set("INSTALL_OPTION",installOpt);
  			deploymentSettings.set("DEPLOYMENT_PROGRESS",deployProgress);
  			deploymentSettings.set("CONTINUE_DEPLOYMENT",contDeploy);
  			deploymentSettings.set("SKIP_COLLECTION",skipCollection);
  			deploymentSettings.set("SKIP_TILL_TIME",skipTillTime);
  			deployDO.addRow(deploymentSettings);
  			deployDO = SyMUtil.getPersistence().add(deployDO);
  			Long dep_id = (Long)deploymentSettings.get("DEPLOYMENT_SETTINGS_ID");
  			DataObject deployToTaskDO =  SyMUtil.getPersistence().constructDataObject();
  			Row deployToTaskPolicy = new Row("DeploySettingsToTask");
  			deployToTaskPolicy.set("DEPLOYMENT_SETTINGS_ID",dep_id);
  			deployToTaskPolicy.set("TASK_ID",taskId);
  			deployToTaskDO.addRow(deployToTaskPolicy);
  			SyMUtil.getPersistence().add(deployToTaskDO);
  			rebootValue = (Integer)multipleConfigForm.get("REBOOT_REQUIRED");
  			excludeServer = (Integer)multipleConfigForm.get("EXCLUDE_SERVER");
  			rebootTimeOut = (Integer)multipleConfigForm.get("REBOOT_TIME");
  			rebootMessage = (String)multipleConfigForm.get("REBOOT_MESSAGE");
  			DataObject dcrebootDO =  SyMUtil.getPersistence().constructDataObject();
				Row dcrebootPolicy = new Row("DCRebootPolicy");
				dcrebootPolicy.set("REBOOT",rebootValue);
				dcrebootPolicy.set("EXCLUDE_SERVER",excludeServer);
				dcrebootPolicy.set("REBOOTTIME",new Integer(rebootTimeOut.intValue()));
				dcrebootPolicy.set("MESSAGE",rebootMessage);
				dcrebootDO.addRow(dcrebootPolicy);
				dcrebootDO = SyMUtil.getPersistence().add(dcrebootDO);
				Long reboot_id = (Long)dcrebootPolicy.get("REBOOT_POLICY_ID");
				DataObject dcrebootToTaskDO =  SyMUtil.getPersistence().constructDataObject();
				Row dcrebootToTaskPolicy = new Row("DCRebootPolicyToTask");
				dcrebootToTaskPolicy.set("REBOOT_POLICY_ID",reboot_id);
				dcrebootToTaskPolicy.set("TASK_ID",taskId);
				dcrebootToTaskDO.addRow(dcrebootToTaskPolicy);
				SyMUtil.getPersistence().add(dcrebootToTaskDO);	  				
  			Properties collProps =null;
						collProps = crh.handleRequest(1,configProps);
						Long collectionId =(Long) collProps.get("collectionId");
						DataObject tasktoCollectionDO =  SyMUtil.getPersistence().constructDataObject();
						Row tasktoCollectionRow =new Row("TaskToCollection");
						tasktoCollectionRow.set("TASK_ID",taskId);
						tasktoCollectionRow.set("COLLECTION_ID",collectionId);
						tasktoCollectionDO.addRow(tasktoCollectionRow);
						SyMUtil.getPersistence().add(tasktoCollectionDO);
						Long templateId = (Long) multipleConfigForm.get("TEMPLATE_ID");
						if(templateId != -1L){
							DataObject collnToTemplateDO =  SyMUtil.getPersistence().constructDataObject();
							Row collnToTemplateRow =new Row("CollnToDeployTemplate");
							collnToTemplateRow.set("COLLECTION_ID",collectionId);
							collnToTemplateRow.set("TEMPLATE_ID",templateId);
							collnToTemplateDO.addRow(collnToTemplateRow);
							SyMUtil.getPersistence().add(collnToTemplateDO);	
						}
						logger.log(Level.INFO,"Patch List has been populated");
						request.getSession().setAttribute("taskID",taskId);
						Integer actionToPerform = (Integer)configProps.get("actionToPerform");
						if(actionToPerform.intValue() == 2)
						{
							collProps = crh.handleRequest(5,configProps);
						}
						else
						{
							collProps = crh.handleRequest(1,configProps);
						}
						patchConfigUtil.populateCollectionToPatch(collectionId,taskId,customerId,userID);
            request.getSession().removeAttribute("MULTIPLE_CONFIG");
            // Once the new task is complete, the old apd-task-alert settings and the alert
            // schedule keyed by the old TASK_ID are removed.
            alertUtil.removeAlertSettings(taskID, "apd-task-alert");
            Long schedulerClassID = com.me.devicemanagement.framework.server.factory.ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDFromInput("TASK_ID", taskID.toString());
            if (schedulerClassID != null) {
                Long alertTaskId = com.me.devicemanagement.framework.server.factory.ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(schedulerClassID);
                if (alertTaskId != null ) {
                    SchedulerInfo.getInstance().removeScheduleForTask(alertTaskId);
                    logger.log(Level.INFO, "[Notification]delete old  : alert task "+ alertTaskId + " has been delete for parent taskID :" + taskID);
                    actionLogger.log(Level.INFO, "[Notification]delete old : alert task " + alertTaskId + " has been delete for parent taskID :" + taskID);
                }
            }
            String i18n = "desktopcentral.webclient.admin.APDTask_migrated";
			Object remarksArgs = taskName;
			
			dcEventLogUtil.addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO, owner, null, i18n, remarksArgs, false,customerId);
            // Cleared before the old task is deleted, so a failure in that delete leaves the new
            // task in place.
            migratedTaskId = null;
            patchConfigUtil.deleteAPDTask(taskID);
            String msg = I18N.getMsg("desktopcentral.patch.apd.migrated_successfully",new Object[] { taskName});	
			request.getSession().setAttribute("msg", msg);
			// The success message travels in the session as msg to showMigrateTasks, which either
			// lists the remaining tasks or passes the message on to the list page.
			QuickLoadUtil.redirectURL("/autopatchSettings.do?actionToCall=showMigrateTasks&selectedTab="+request.getParameter("selectedTab"),request,response);   
            
        }catch (Exception exp) 
        {
        	logger.log(Level.WARNING,"Exception while modifying automatic Patch deployment details... ",exp);    	  	
        	// Cleanup runs only when a new task was created before the failure. Errors during
        	// cleanup are logged, and the configFailure page is still returned.
        	if (migratedTaskId != null) {
        		try {
        			patchConfigUtil.deleteAutomatePatchTask(migratedTaskId);
        			// Without a collection yet, deleteAutomatePatchTask stops early; the task row goes here.
        			DataAccess.delete(new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), migratedTaskId, QueryConstants.EQUAL));
        		} catch (Exception e) {
        			logger.log(Level.WARNING, "Exception while removing partially migrated task... ", e);
        		}
        	}
        	return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        	
        } 
        return null;
    }
	
	/**
	 * Switches the task's deployment policy to templateId through
	 * changeDeploymentPolicyForAPDTask, answers with the HTML-encoded task name and logs the
	 * event. Both IDs are required numbers.
	 */
	public ActionForward modifyDeploymentPolicyForAPD(ActionMapping actionmapping,ActionForm actionform,HttpServletRequest request,HttpServletResponse response) throws Exception {
		try{
			actionLogger.log(Level.INFO, "Getting start the modify notification settings for taskID :"+request.getParameter("taskID"));
			Long taskID = new Long(request.getParameter("taskID"));
			Long templateId = new Long(request.getParameter("templateId"));
			
			patchAPIUtil.changeDeploymentPolicyForAPDTask(taskID,templateId);
			
			String owner = request.getUserPrincipal().getName();            
			String taskName=TaskUtil.getInstance().getTaskNamefromTaskID(taskID);
			response.getWriter().write(DMIAMEncoder.encodeHTML(taskName));
			String i18n="dc.admin.patch.APDTask_Deployment_Settings_Changed";
			Object remarksArgs=taskName;
			Long customerID=TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
			dcEventLogUtil.addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO, owner, null, i18n, remarksArgs,false,customerID);
			actionLogger.log(Level.INFO, "Successfully modififed the notification settings for taskID :"+request.getParameter("taskID"));
			return null;
		}
		catch(Exception exp) {
            logger.log(Level.WARNING, "Exception while modify the task notification setting details... ",exp);
            return SYMClientUtil.handleException(new SyMException(1002,exp), request, actionmapping, "configFailure");
        }
	}
	
	/**
	 * Creates an hourly scheduler for the APDAVScheduledTask class. startTime must be "HH:mm:ss";
	 * the time is applied to today's date through Calendar, keeping the current milliseconds, so
	 * "06:15:00" gives today at 06:15:00. timeInterval is passed as the period in hours. Errors
	 * are only logged, and nothing is written to the response.
	 */
	public ActionForward createAVSchedulerForAPD(ActionMapping actionmapping,ActionForm actionform,HttpServletRequest request,HttpServletResponse response) throws Exception {
		try{
                    
			logger.log(Level.INFO, "Starting to create av scheduler for APD - details");
                        
            String startTime = request.getParameter("startTime");
            logger.log(Level.INFO, "startTime",startTime);
            String timeInterval = request.getParameter("timeInterval"); //in hrs
            logger.log(Level.INFO, "startTime",startTime);
            
            String[] splitTime = startTime.split(":");
            int hrs = Integer.valueOf(splitTime[0]);
            int min = Integer.valueOf(splitTime[1]);
            int sec = Integer.valueOf(splitTime[2]);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hrs);
            calendar.set(Calendar.MINUTE, min);
            calendar.set(Calendar.SECOND, sec);

            Timestamp startDate = new Timestamp(calendar.getTime().getTime());
  
            HashMap schedulerProps = new HashMap();
            schedulerProps.put("workflowName", "AVSchedulerForAPD");
            schedulerProps.put("schedulerName", "APDAVScheduler");
            schedulerProps.put("operationType", String.valueOf(320));
            schedulerProps.put("taskName", "AVSchedulerForAPD");
            schedulerProps.put("className", "com.adventnet.sym.server.patch.task.APDAVScheduledTask");
            schedulerProps.put("description", "scheduled to execute every"+timeInterval+" minutes");
            schedulerProps.put("schType", "Hourly");
            schedulerProps.put("startDate", startDate);
            schedulerProps.put("timePeriod", timeInterval);
            schedulerProps.put("unitOfTime", "hours");
            ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);  
			
		    logger.log(Level.INFO, "Completed to create av scheduler for APD - details");
			
		}
		catch(Exception exp) {
            logger.log(Level.WARNING, "Exception while creating APD AV Scheduler... ",exp);
            actionLogger.log(Level.WARNING, "Exception while creating APD AV Scheduler... ",exp);
           
        }
		return null;
	}
	
	/**
	 * Suspends a comma-separated list of tasks. Type 18 tasks go through suspendAPDTask unless
	 * their collection already has status 5. Other types have their scheduler disabled; when
	 * getSchedulerState then reports true, their status, child task, recent scan and deploy
	 * collections, alert schedule and wake-on-LAN schedule are suspended as well.
	 */
	public ActionForward suspendMultiTask(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request , HttpServletResponse response) throws Exception{
		String msg = "";
		try {			
			String taskIds=request.getParameter("taskIds");
			String[] taskId  = taskIds.split(",");
			for(int i=0;i< taskId.length;i++){
				Long taskID = Long.parseLong(taskId[i]);
				DataObject dobj = TaskUtil.getInstance().getTaskDetailsDO(taskID);
				int opType =(Integer)dobj.getRow("TaskDetails").get("TYPE");
				String taskName=TaskUtil.getInstance().getTaskNamefromTaskID(taskID);
				if(opType == 18){
					long collectionId = patchConfigUtil.getCollectionIdFromTask(taskID);
					int collStatus = CollectionUtil.getCollectionStatus(collectionId);
					if(collStatus != 5) {
						patchAPIUtil.suspendAPDTask(taskID);
					}
				}else {
					// Other task types: the task's own scheduler is disabled first, when one
					// exists.
					Long schedulerClassId = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(taskID);
					if(schedulerClassId!=null){
						ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, schedulerClassId);
						logger.log(Level.INFO, "Suspended the Task with task id as::"+taskID);
					}
					boolean status=ApiFactoryProvider.getSchedulerAPI().getSchedulerState(schedulerClassId);
					if(status==true){
						// The task is marked SUSPENDED. The same Properties object is reused below
						// to mark the alert task.
						Properties taskProp = new Properties();
						taskProp.put("STATUS","SUSPENDED");
						Long time = new Long(System.currentTimeMillis());
						taskProp.put("modifiedTime",time);
						TaskUtil.getInstance().updateTaskDetails(taskID,taskProp);
						Long childTaskId	= patchConfigUtil.getChildTaskId(taskID);
						if(childTaskId != null) {
							Long childSchedulerClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(childTaskId);
							if(childSchedulerClassID!=null){
								ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, childSchedulerClassID);
							logger.log(Level.INFO, "Suspended the Task with child task id as::"+childTaskId);
							actionLogger.log(Level.INFO, "Suspended child Task for  apd task id ::"+taskID+" and with child Task as ::"+childTaskId);
							}
						}
						// The most recent scan collection is suspended when one is recorded. The
						// deploy collection is suspended unless its status is 15 or 1, in which
						// case it is only logged.
						DataObject apdCollDO = patchConfigUtil.getRecentCollDO(taskID);
						if(!apdCollDO.isEmpty()){
							Row collRow = apdCollDO.getRow("APDScanCollHistory");
							Long scanCollId = (Long)collRow.get("SCAN_COLL_ID");
							if(scanCollId!=null){
									Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
									ConfigHandler.getInstance().suspendCollection(scanCollId,userID);
									logger.log(Level.INFO, "Suspended the scan Configuration with collection id as::"+scanCollId);
									actionLogger.log(Level.INFO, "Suspended scan Configuration for  apd task id ::"+taskID+" and with collection id as::"+scanCollId);
								}
	
							collRow = apdCollDO.getRow("APDDeployCollHistory");
							if(collRow != null){
								Long deployCollId = (Long)collRow.get("DEPLOY_COLL_ID");
								int collStatus = CollectionUtil.getCollectionStatus(deployCollId);
								if(collStatus != 15 && collStatus != 1){
									Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
									ConfigHandler.getInstance().suspendCollection(deployCollId,userID);
									logger.log(Level.INFO, "Suspended the deploy Configuration with collection id as::"+deployCollId);
									actionLogger.log(Level.INFO, "Suspended deploy Configuration for  apd task id ::"+taskID+" and with collection id as::"+deployCollId);
									Long schedulerClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDFromInput("TASK_ID", taskID.toString());
									if(schedulerClassID!=null) {
										Long alertTaskId = ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(schedulerClassID);
										if(alertTaskId!=null) {
											ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, schedulerClassID);
											TaskUtil.getInstance().updateTaskDetails(alertTaskId,taskProp);
											logger.log(Level.INFO, "[Notification]Suspended the Alert Task with Alert Task id as::"+alertTaskId+"and with parent Task ID as::"+taskID);
											actionLogger.log(Level.INFO, "[Notification]Suspended the Alert Task with Alert Task id as:: "+alertTaskId + " and with parent Task ID as::" + taskID);
										}
									}
									// Disable the wake-on-LAN schedule linked to the deploy collection
									Criteria crit = new Criteria(Column.getColumn("CollnToWOLTaskRel", "COLLECTION_ID"), deployCollId , QueryConstants.EQUAL);
									DataObject wolDobj = SyMUtil.getPersistence().get("CollnToWOLTaskRel", crit);
									if(!wolDobj.isEmpty())
									{		
										Row wolRow = wolDobj.getFirstRow("CollnToWOLTaskRel");
										long task_ID = (Long)wolRow.get("TASK_ID");
										String schedName =ApiFactoryProvider.getSchedulerAPI().getScheduleNameForTask(task_ID);	
										if(schedName!=null)
											ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE,schedName);
										logger.log(Level.WARNING, "Below WOL task supended :  task id => "+task_ID+", deployCollId==>"+deployCollId);
									}
								}else{
									logger.log(Level.INFO, "Did Not the deploy Configuration with collection id as::"+deployCollId+" as its status is "+collStatus);
									actionLogger.log(Level.INFO, "Did Not the deploy Configuration with collection id as::"+deployCollId+" as its status is "+collStatus+" for task ::"+taskID);
								}
							}
						}
						// Execution details record the result Suspended with result ID 5 and the
						// task_suspended remark.
						Properties execProps = new Properties();
						execProps.put("LAST_RESULT","Suspended");
						execProps.put("LAST_RESULT_ID",5);
						execProps.put("REMARKS","dc.patch.apd.task_suspended");
						patchConfigUtil.addOrUpdateTaskExecutionDetails(taskID, execProps);
					}
					// The "__" suffix is dropped from these names for the message; type 18 names
					// are shown in full.
					int position = taskName.lastIndexOf("__");
					if (position != -1) {
						taskName = taskName.substring(0, position);
					}
				}			
				Long customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
				String i18n="desktopcentral.webclient.admin.APDTask_suspended";
				Object remarksArgs=taskName;
				String owner = request.getUserPrincipal().getName();
				dcEventLogUtil.addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO, owner, null, i18n, remarksArgs,false,customerId);
				// Message building and the 100-character cut match deleteMultiTask.
				if(msg.equals(""))
				{
					msg = taskName ;
				}
				else
				{
					msg = taskName + "," + msg;
				}
			}
			if(msg.length()>100)
            {
				msg = msg.substring(0,100)+"...";					
            }
			taskMsg = I18N.getMsg("desktopcentral.webclient.admin.APDTask_suspended",new Object[]{msg});;
			QuickLoadUtil.redirectURL("/autopatchSettings.do?actionToCall=showAPDTaskList&selectedTab="+request.getParameter("selectedTab"), request, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}		
	

	/**
	 * Resumes a comma-separated list of tasks. Other types have their scheduler enabled; when
	 * getSchedulerState then reports false, their status, child task, recent collections, alert
	 * schedule, wake-on-LAN schedule and execution details are updated.
	 */
	public ActionForward resumeMultiTask(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception{
		String msg = "";
		try {
			String taskIds = request.getParameter("taskIds");
			String[] taskId=taskIds.split(",");
			for(int i = 0 ; i < taskId.length;i++){
				Long taskID = Long.parseLong(taskId[i]);
				DataObject dobj=TaskUtil.getInstance().getTaskDetailsDO(taskID);
				int opType=(Integer) dobj.getRow("TaskDetails").get("TYPE");
				String taskName = TaskUtil.getInstance().getTaskNamefromTaskID(taskID);
				// Task type 18 is resumed only when its collection is suspended (status 5)
				if(opType == 18){
					long collectionId = patchConfigUtil.getCollectionIdFromTask(taskID);
					int collStatus = CollectionUtil.getCollectionStatus(collectionId);
					if(collStatus == 5){
						patchAPIUtil.resumeAPDTask(taskID);
					}
				}else{
					Long schedulerClassId=ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(taskID);
					if(schedulerClassId!=null){
						ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE,schedulerClassId);
						logger.log(Level.INFO,"Resumed the Task with task id as::"+taskID);
					}
					boolean status= ApiFactoryProvider.getSchedulerAPI().getSchedulerState(schedulerClassId);
					// With a child task, the parent becomes RUNNING and the child scheduler is
					// enabled. Without one, the task becomes SCHEDULED.
					if(!status){	
						Long childTaskId = patchConfigUtil.getChildTaskId(taskID);
						if (childTaskId != null) {
							Long childScheduleClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(childTaskId);
							if (childScheduleClassID != null) {
								ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, childScheduleClassID);
								logger.log(Level.INFO,"Resumed the Task with child task id as::" + childTaskId);
								actionLogger.log(Level.INFO,"Resumed child Task for  apd task id ::" + taskID + " and with child Task as ::" + childTaskId);
							}
							Properties taskProp = new Properties();
							taskProp.put("STATUS", "RUNNING");
							Long time = new Long(System.currentTimeMillis());
							taskProp.put("modifiedTime", time);
							TaskUtil.getInstance().updateTaskDetails(taskID, taskProp);
						}else{
							Properties taskProp = new Properties();
							taskProp.put("STATUS", "SCHEDULED");
							Long time = new Long(System.currentTimeMillis());
							taskProp.put("modifiedTime", time);
							TaskUtil.getInstance().updateTaskDetails(taskID, taskProp);
						}
						Properties execProp = new Properties();
						DataObject taskDO=TaskUtil.getInstance().getTaskDetailsDO(taskID);
						// A task that has disappeared ends the whole request on emptyPage. Tasks
						// earlier in the list stay resumed, and no redirect or message is
						// produced.
						if(taskDO.isEmpty()){
							logger.log(Level.WARNING,"No Such task data in DB...");
							return actionmapping.findForward("emptyPage");
						}
						Row taskRow = taskDO.getRow("TaskDetails");
						opType = (Integer)taskRow.get("TYPE");
						
						DataObject apdCollDO = patchConfigUtil.getRecentCollDO(taskID);
						if(!apdCollDO.isEmpty()){
							Row collRow = apdCollDO.getRow("APDScanCollHistory");
							Long scanCollId = (Long) collRow.get("SCAN_COLL_ID");
							Long historyId = (Long) collRow.get("TASK_HISTORY_ID");
							if(scanCollId != null){
								Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
								ConfigHandler.getInstance().resumeCollection(scanCollId, userID);
								logger.log(Level.INFO,"Resumed the scan Configuration with collection id as::" + scanCollId);
								actionLogger.log(Level.INFO,	"Resumed scan Configuration for  apd task id ::" + taskID + " and with collection id as::" + scanCollId);
							}
							// A deploy collection with status 5 is resumed along with its alert
							// schedule and wake-on-LAN schedule, and opType is set to 10 for the
							// execution details lookup. Other statuses are only logged.
							collRow = apdCollDO.getRow("APDDeployCollHistory");
							if(collRow != null){
								Long deployCollId = (Long) collRow.get("DEPLOY_COLL_ID");
								int deployStatus = CollectionUtil.getCollectionStatus(deployCollId);
								if(deployStatus == 5){
									Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
									ConfigHandler.getInstance().resumeCollection(deployCollId, userID);
									logger.log(Level.INFO,	"Resumed the deploy Configuration with collection id as::" + deployCollId);
									actionLogger.log(Level.INFO,	"Resumed deploy Configuration for  apd task id ::" + taskID + " and with collection id as::" + deployCollId);
									opType = 10;
									Long schedulerClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDFromInput("TASK_ID", taskID.toString());
									if(schedulerClassID != null){
										Long alertTaskId = ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(schedulerClassID);
										if(alertTaskId != null){
											ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, schedulerClassID);
											Properties taskProp = new Properties();
											taskProp.put("STATUS", "RUNNING");
											TaskUtil.getInstance().updateTaskDetails(alertTaskId, taskProp);
											logger.log(Level.INFO,	"[Notification]Resumed alert scheduler  ::" + alertTaskId + " as  for task ::" + taskID);
											actionLogger.log(Level.INFO, "[Notification]Resumed alert scheduler  ::" + alertTaskId + " as for task ::" + taskID);
										}
									}
									Criteria crit = new Criteria(Column.getColumn("CollnToWOLTaskRel", "COLLECTION_ID"), deployCollId, QueryConstants.EQUAL);
									DataObject wolDobj = SyMUtil.getPersistence().get("CollnToWOLTaskRel", crit);
									if(!wolDobj.isEmpty()){
										Row wolRow = wolDobj.getFirstRow("CollnToWOLTaskRel");
										long task_Id = (Long) wolRow.get("TASK_ID");
										
										String schedName = ApiFactoryProvider.getSchedulerAPI().getScheduleNameForTask(task_Id);
										if(schedName != null){
											ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, schedName);
										}
										logger.log(Level.WARNING, "Below WOL task resumed :  task id => "+task_Id+", deployCollId ==> "+deployCollId);
										
										// Computers not yet scheduled for the wake-on-LAN task are
										// passed to reConfigureScheduleForNextTZ together with the
										// deploy collection and the WOL task ID.
										WakeOnLanDataUpdator.getInstance();
										ArrayList nextTimezoneResList = WakeOnLanDataUpdator.getWOLNotScheduledComputers(task_Id);
										
										WakeOnLanDataUpdator.getInstance();
										WakeOnLanDataUpdator.reConfigureScheduleForNextTZ(nextTimezoneResList, deployCollId, task_Id);
										
										logger.log(Level.WARNING, "Below WOL task time updated :  task id => "+task_Id+", deployCollId ==> "+deployCollId);
									}
								}else {
									logger.log(Level.INFO,	"Did not Resumed deploycoll ::" + deployCollId + " as its not suspended");
									actionLogger.log(Level.INFO,	"Did not Resumed deploycoll ::" + deployCollId + " as its not suspended for task ::" + taskID);
								}
							}
							// With recent collection history, the execution details come from
							// getcurrentExecuDetails for that history entry. Without it, the
							// result is Scheduled (234) when a next run time other than -1 exists,
							// otherwise Completed (240).
							execProp = patchConfigUtil.getcurrentExecuDetails(historyId, opType, execProp, Boolean.FALSE);
						}else{
							Long nextExecTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForTask(taskID);
							if((nextExecTime!=null) && (nextExecTime.longValue() != -1L)){
								execProp.put("LAST_RESULT", "Scheduled");
								execProp.put("LAST_RESULT_ID", 234);
							}else{
								execProp.put("LAST_RESULT", "Completed");
								execProp.put("LAST_RESULT_ID", 240);
							}
							execProp.put("REMARKS", "dc.patch.apd.task_resumed");
						}
						logger.log(Level.INFO,"updating TaskExecutionDetails table with execProp  :: "+execProp);
						patchConfigUtil.addOrUpdateTaskExecutionDetails(new Long(taskID.longValue()), execProp);
					}
					int position = taskName.lastIndexOf("__");
					if (position != -1) {
						taskName=taskName.substring(0, position);
					}
				}
				Long customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
				String i18n = "desktopcentral.webclient.admin.APDTask_resumed";
				Object remarksArgs = taskName;
				String owner = request.getUserPrincipal().getName();
				dcEventLogUtil.addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO, owner, null, i18n, remarksArgs, false, customerId);
				if(msg.equals(""))
					msg = taskName;
				else
					msg = taskName+","+msg;
			}
			if(msg.length()>100){
				msg=msg.substring(0, 100)+"...";
			}
			taskMsg = I18N.getMsg("desktopcentral.webclient.admin.APDTask_resumed",new Object[]{msg});
			QuickLoadUtil.redirectURL("/autopatchSettings.do?actionToCall=showAPDTaskList&selectedTab="+request.getParameter("selectedTab"), request, response);
		}catch(Exception exp){
			exp.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Rebuilds CollectionToPatch for the task given by taskId; without the parameter nothing
	 * happens. Nothing is written to the response, and errors are only printed.
	 */
	public ActionForward rePopulateCollnToPatchAndGenerateXMLForTask(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception{
	    try{
	    	logger.log(Level.INFO, "Starting repopulate Collntopatch");
	    	String taskIdStr = request.getParameter("taskId");
	    	if(taskIdStr != null){
	    	Long taskId = Long.valueOf(taskIdStr);
	    	patchConfigUtil.rePopulateCollectionToPatch(taskId);
	    	}
	    	logger.log(Level.INFO, "Ending repopulate Collectiontopatch");
		}catch(Exception ee){
			ee.printStackTrace();
		}
		return null;
	}

}
