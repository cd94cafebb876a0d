package com.adventnet.sym.webclient.admin;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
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
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import com.adventnet.sym.server.patch.util.PatchDBHandler;
import com.adventnet.sym.server.patch.util.PatchDBUtil;
import com.adventnet.sym.server.patch.util.PatchSummaryUtil;
import com.adventnet.sym.server.patch.util.QuickUpdatesUtil;
import com.adventnet.sym.server.util.DCUserAuditUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.adventnet.sym.webclient.tools.ToolsUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.List;
import org.apache.struts.action.DynaActionForm;
import org.json.JSONObject;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.start.util.DateTime;
import com.me.devicemanagement.framework.server.util.Utils;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.tools.WakeOnLanDataUpdator;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import com.adventnet.sym.server.filter.FilterHandler;
import java.util.Iterator;
import com.adventnet.sym.webclient.configurations.views.ViewConfigTableRetrieverAction;
import java.util.Arrays;
import com.adventnet.sym.server.patch.epm.EPMDataProvider;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.adventnet.sym.server.util.EventConstant;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.adventnet.sym.webclient.inventory.InvReportsUtil;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.filter.TargetHandler;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import java.io.PrintWriter;
import com.adventnet.sym.server.status.StatusConstants;

/**
 * Struts dispatch action for the automatic patch deployment settings; fields are shared by all
 * requests handled by this instance.
 *
 * Struts dispatch action that saves changes to an automatic patch deployment task. The shared
 * helpers held in the fields are created once per action instance and reused across requests.
 *
 * Struts actions that deploy an automatic patch task's configuration, delete patches
 * for a task, and modify its notification settings, along with helpers that fill the
 * settings form.
 */
public class AutoPatchSettingsAction extends DispatchAction {

    private static Logger logger = Logger
            .getLogger("AutomaticPatchDeploymentLogger");
    /**
     * Receives one line per add, modify, suspend, resume and delete, with the task id, the remote
     * host and the login name; the logger above holds the step and error messages.
     */
    private static Logger actionLogger = Logger
            .getLogger("PatchActionLogger");
    public final String alertName = "apd-task-alert";
    /**
     * Created once per action instance and reused by the handlers below; every call passes in the
     * task id it works on instead of storing it here.
     */
    PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
    DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
    /**
     * Holds the alert settings that the handlers key by task id and the literal "apd-task-alert":
     * they are added on save, read on the status pages, and deleted on modify and delete.
     */
    AlertsUtil alertUtil = new AlertsUtil();
    SchedulerUtil schUtil=new SchedulerUtil();
   
    /**
     * Builds the APD task list page. It first registers a redirect to showAPDTaskList, then sets
     * the help, proxy, platform, banner-message and technician-scope attributes, and finally picks
     * the forward from the selectedTab parameter. While a database sync is running, it returns an
     * update-DB page instead and skips the rest.
     */
    public ActionForward showTaskList(ActionMapping am, ActionForm af, HttpServletRequest request, HttpServletResponse response) throws Exception {
        logger.log(Level.INFO, "Entering showTaskList....");
        request.setAttribute("selectedTreeElem", "apd");
        // selectedTab is appended exactly as passed; when the parameter is absent, string
        // concatenation puts the literal text null into the URL.
        String url = "/autopatchSettings.do?actionToCall=showAPDTaskList&selectedTab=" + request.getParameter("selectedTab");
        QuickLoadUtil.redirectURL(url, request, response); 
        // Millisecond time of this page build, kept in the session as currentRefreshTime;
        // viewTaskStatus, showDownloadDetails and showPatchDeploymentDetails store it the same
        // way.
        request.getSession().setAttribute("currentRefreshTime", System.currentTimeMillis());
        String chromeUrl = ProductUrlLoader.getInstance().getValue("dcUrl");
        request.setAttribute("HELPURL", chromeUrl + "/help/patch_management/patch_management_configurations.html?" + ProductUrlLoader.getInstance().getValue("trackingcode") + "&did=" + ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING", 2) + "#Configure_Patch_Scan_Mode_and_Scan_Interval");
        String proxyDefined = SyMUtil.getSyMParameter("proxy_defined");
        request.setAttribute("PROXY_DEFINED", proxyDefined);
        // The sync flag is read as a string and compared case-insensitively, so only a value equal
        // to true takes the early return; null or any other value lets the normal list page build.
        String isSyncInProgress = DBSyncHandler.getStaticCrawlerParam("sql_sync_inprogress");
        if (isSyncInProgress != null && isSyncInProgress.equalsIgnoreCase("true")){
            PatchUtil patchUtil = PatchUtil.getInstance();
            request.setAttribute("applicablePatchesCount", patchUtil.getPatchReportDetails());
            patchUtil.setupdateDBParamsinRequest(request);
            // The PatchMgmt tab gets updateDBNow; every other tab value, a missing one included,
            // gets updateDBNow_admin.
            if("PatchMgmt".equals(request.getParameter("selectedTab"))) {
                return am.findForward("updateDBNow"); 
            }else{
                return am.findForward("updateDBNow_admin");
            }
        }
	    Long customerId = MSPWebClientUtil.getCustomerID(request);
        AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
        // The cached Mac and Linux settings are strings, and equals("true") is called on them
        // directly, so both lookups must return non-null for the check below.
        request.setAttribute("isMacEnabled", agentSettingsUtil.getMacSettingsfromCache(customerId));
        request.setAttribute("isLinuxEnabled", agentSettingsUtil.getLinuxSettingsfromCache(customerId));
        // Platform details go into the request only when at least one of the two agent settings is
        // "true"; otherwise the extra lookup is skipped.
        if(agentSettingsUtil.getMacSettingsfromCache(customerId).equals("true") || agentSettingsUtil.getLinuxSettingsfromCache(customerId).equals("true")){
        PatchConfigUtil.getOsPlatFormDetails(request);
        }      
        MessageProvider msgPro = MessageProvider.getInstance();  
	// isAutoCloseCountFromBackEnd is a public field on the instance returned by getInstance. It is
	// lowered only around the APD list lookup and raised again right after; if getPropertiesList
	// throws, the method exits with the field still false.
	msgPro.isAutoCloseCountFromBackEnd = false;	
        Properties msgProperty = msgPro.getPropertiesList("APD_LIST_PAGE", null, customerId, request);
	msgPro.isAutoCloseCountFromBackEnd = true;
        request.setAttribute("messageProperties", msgProperty);
        request.setAttribute("isDirectDownloadEnabled",PatchUtil.getInstance().isDSDirectDownloadEnabled());	
        logger.log(Level.INFO, "Leaving showTaskList....");
	Long loginID = SYMClientUtil.getLoginId(request);
        boolean isTechMapWithRO = DCCoreUserHandler.isUserMappedWithRO(loginID);
        boolean isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
        boolean isadminorAllManageComp = DCCoreUserHandler.isUserManagingAllComputers(loginID);
        // These are two different restriction checks. isStrictMode asks the user handler whether
        // the login has the RESTRICT_USER_TASKS role. isRestrictMode uses the container roles and
        // is true only when the user lacks Common_Write but has RESTRICT_USER_TASKS.
        boolean isStrictMode = DCCoreUserHandler.isUserInRole(loginID, "RESTRICT_USER_TASKS");
        boolean isRestrictMode = !request.isUserInRole("Common_Write") && request.isUserInRole("RESTRICT_USER_TASKS");
        request.setAttribute("isRestrictMode",isRestrictMode);
        request.setAttribute("isStrictMode",isStrictMode);    
        request.setAttribute("isTechMapWithRO", isTechMapWithRO);
        request.setAttribute("isTechMapWithCG", isTechMapWithCG);
        request.setAttribute("isadminorAllManageComp", isadminorAllManageComp);  
	Long userID = SYMConfigUtil.getUserID(request);	   
        // The stored per-user view is the default; a viewType request parameter overrides it for
        // this request only and is not saved.
        String userView = this.patchConfigUtil.getAPDViewforUser(userID);	
        if(request.getParameter("viewType") != null){
            userView = request.getParameter("viewType");
        }        
        request.setAttribute("userView", userView);      
        // The PatchMgmt tab also records the tab in the session and adds the applicable-patch
        // count, and its forward depends on CustomerInfoUtil.isPMP(). Any other tab value records
        // Admin and uses viewCollectionPage.
        if("PatchMgmt".equals(request.getParameter("selectedTab"))) {
                    request.getSession().setAttribute("selectedTab", "PatchMgmt");
                    PatchUtil patchUtil = PatchUtil.getInstance();
                    request.setAttribute("applicablePatchesCount", patchUtil.getPatchReportDetails());
                return CustomerInfoUtil.isPMP() ? am.findForward("viewCollectionPagePMP") : am.findForward("viewCollectionPage1");
        }else{
                    request.getSession().setAttribute("selectedTab", "Admin");
	        return am.findForward("viewCollectionPage");
        }	     
    }   
	
	/**
	 * Builds the create-task form. It decides the platform, task type and defaults, copies an
	 * existing task when clone=true, stores the DynaActionForm in the session as MULTIPLE_CONFIG
	 * for addTaskDetails to read, and forwards to a page chosen by platform and tab. Exceptions
	 * become the configFailure forward.
	 */
	public ActionForward showPatchSettings(ActionMapping actionmapping,
			ActionForm actionform, HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		request.setAttribute("selectedTreeElem", "apd");
		try{
			// Unless the CREATE_OLD_TASK patch-DB parameter holds a value other than false
			// (case-insensitive), the request is redirected to the autopatchSettings.do
			// showPatchSettings handler with the same platFormID and selectedTab, and null is
			// returned so Struts forwards nowhere. Only a set, non-false value builds the form
			// below.
			String createOldTask = PatchUtil.getInstance().getPatchDBParameter("CREATE_OLD_TASK");
			if(createOldTask == null || createOldTask.equalsIgnoreCase("false") ){
				QuickLoadUtil.redirectURL("/autopatchSettings.do?actionToCall=showPatchSettings" + "&platFormID=" + request.getParameter("platFormID") + "&selectedTab=" + request.getParameter("selectedTab") , request, response);
				return null;				
			}
			
			logger.log(Level.INFO,"Entering showPatchSettings method ....");
			
			// The session action flag marks create mode; modifyPatchSettings sets the same
			// attribute to modify.
			request.getSession().setAttribute("action", "add");
			
			request.setAttribute("SOM_DEFINED", SoMUtil.getInstance().isSoMDefined());
			request.setAttribute("Direct_Download", PatchUtil.getInstance().isDSDirectDownloadEnabled()); // NO OUTPUTENCODING
			
			request.setAttribute("HELPURL", new StringBuilder().append(ProductUrlLoader.getInstance().getValue("dcUrl")).append("/help/patch_management/patch_management_configurations.html").append("?").append(ProductUrlLoader.getInstance().getValue("trackingcode")).append("&did=").append(ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING")).append("#Configure_Patch_Scan_Mode_and_Scan_Interval").toString()); // NO OUTPUTENCODING
			
			request.setAttribute("isCreateConfig", "true");
			
			// The login id is looked up by the PatchMgmt module name, not read from the request;
			// the target lists and the custom-group and remote-office checks below all use it.
			Long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");
			
			Long default_userId = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
			request.setAttribute("default_userId", default_userId);
			// Starts as true and is recomputed below, so the initial value never reaches the
			// request.
			Boolean isEnterprise = true;
			Integer platFormID = 1;
			String licenseVersion = DCLicenseHandler.getInstance().getLicenseVersion();
			String licenseType = DCLicenseHandler.getInstance().getLicenseType();
			String productType = DCLicenseHandler.getInstance().getProductType();
			String platForm = request.getParameter("platFormID");
			request.setAttribute("isDirectDownloadEnabled", PatchUtil.getInstance().isDSDirectDownloadEnabled());
			// When the license version is known, the edition is non-enterprise if the product type
			// is none of Enterprise, UEM or Patch and the license type is not T, or if the license
			// type is F. Examples: product type X with license type R gives false; Enterprise with
			// F gives false; UEM with T gives true. A null license version gives true without
			// reading the other two values, which are dereferenced only when a version is set.
			if((licenseVersion != null) && (
					!(productType.equalsIgnoreCase("Enterprise") || productType.equalsIgnoreCase("UEM") || productType.equalsIgnoreCase("Patch") || licenseType.equalsIgnoreCase("T"))
					|| licenseType.equalsIgnoreCase("F"))){
				isEnterprise = false;
			} else {
				isEnterprise = true;
			}
			request.setAttribute("isEnterprise", isEnterprise);
			// The supported antivirus list is looked up and exposed only in the enterprise case;
			// otherwise the page gets no avApp attribute.
			if(isEnterprise){
				String avApp = patchConfigUtil.supportedAVList();
				request.setAttribute("avApp", avApp); // NO OUTPUTENCODING
			}
			// platFormID defaults to 1. A non-numeric value makes parseInt throw
			// NumberFormatException, which the generic catch wraps as error 1002 and sends to
			// configFailure.
			if(platForm != null && !platForm.equals("")){
				platFormID = Integer.parseInt(platForm);
			}
			request.setAttribute("platFormID", platFormID);
			request.setAttribute("targetTypes", TargetGenerationUtil.getTargetTypesList(loginID, "Computer", platFormID));
			request.setAttribute("targetValues", TargetGenerationUtil.uiDataForTargetDefinition(loginID, "Computer", platFormID));
			// A new task starts with empty target data; the clone branch with cloneType All
			// replaces it with the source task's targets.
			request.setAttribute("targetData", new JSONObject()); 
			request.setAttribute("isRollupEnabled", PatchUtil.getInstance().isRollupEnabled());
					
			
			DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm(actionmapping,"MULTIPLE_CONFIG");
			String configName = "AUTO_PATCH_INSTALL";
			String configType = "Computer";
			
			Boolean enableRetry = true;
			dynaForm.set("PLATFORM_ID",platFormID);
			
			// Platform 2 selects the AUTO_MAC_PATCH_INSTALL config and the Sch_Mac_Task title, and
			// platform 3 selects the Linux pair. Any other id, 1 included, keeps
			// AUTO_PATCH_INSTALL and the Sch_Windows_Task title.
			String title = I18N.getMsg("dc.admin.patch.schTask.Sch_Windows_Task",new Object[]{});
			if(platFormID == 2){
				configName = "AUTO_MAC_PATCH_INSTALL";
				title = I18N.getMsg("dc.admin.patch.schTask.Sch_Mac_Task",new Object[]{});
			}else if(platFormID == 3){
				configName = "AUTO_LINUX_PATCH_INSTALL";
				title = I18N.getMsg("dc.admin.patch.schTask.Sch_Linux_Task",new Object[]{});
			}
			ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("PatchMgmt", "Apd_Creation_Page");
			
			// The task type starts as 4; a non-empty scanMode parameter switches it to 15 and to
			// the Sch_Anti_virus_task labels. The update-type defaults in the else block run only
			// without scanMode, so that task type leaves those form fields untouched.
			Integer operationType = 4;
			if(request.getParameter("scanMode") != null && !request.getParameter("scanMode").equals("")){
				operationType = 15;
				request.setAttribute("LABEL", I18N.getMsg("dc.admin.patch.schTask.Sch_Anti_virus_task",new Object[]{}));
				request.setAttribute("parameterName", I18N.getMsg("dc.admin.patch.schTask.Sch_Anti_virus_task_msg", new Object[]{}));
			} else {
				request.setAttribute("LABEL", title);
				request.setAttribute("parameterName", I18N.getMsg("dc.admin.patch.schTask.Sch_Patch_Task_msg",new Object[]{}));
			Boolean isOsUpdatesEnabled = false;
			Boolean isTPUpdatesEnabled = false;
			
			PatchDBUtil patchDBUtil = new PatchDBUtil();
			// The update ids enabled for this platform decide which update-type checkboxes the
			// page shows.
			List<Integer> selectedUpdateIds = patchDBUtil.getSelectedUpdateIds(platFormID);
			patchDBUtil.setSelectedUpdatesDisplaySettings(selectedUpdateIds, dynaForm);
			String scheduleTime = QuickUpdatesUtil.getQuickSchedulerTime();
			// A missing quick scheduler time is taken as "60" before being converted to the
			// hours-and-minutes display.
			scheduleTime = QuickUpdatesUtil.getSchedulerHrsMinsCalc(scheduleTime == null ?"60":scheduleTime);
			request.setAttribute("QUICK_SCHEDULER_TIME", scheduleTime);
			
			//OS Updates selected by default..
			if( (platFormID == 1 && PatchDBHandler.getPatchDBSettings("ENABLE_WIN_OS_UPDATES")) || 
					(platFormID == 2 && PatchDBHandler.getPatchDBSettings("ENABLE_MAC_OS_UPDATES")) ||
					(platFormID == 3 && PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_OS_UPDATES"))){
				// Reached only when the platform's OS-update setting is on: platform 1 reads
				// ENABLE_WIN_OS_UPDATES, 2 reads ENABLE_MAC_OS_UPDATES and 3 reads
				// ENABLE_LINUX_OS_UPDATES. The enabled flag comes from applicationDetails with
				// true, and the security, critical and general update boxes start ticked.
				isOsUpdatesEnabled = patchDBUtil.applicationDetails(selectedUpdateIds,true);
				dynaForm.set("SECURITY_UPDATE", Boolean.TRUE);
				dynaForm.set("CRITICAL_UPDATE", Boolean.TRUE);
				dynaForm.set("UPDATES", Boolean.TRUE);
			}
			
			// The same per-platform test for third-party updates uses the _TP_UPDATES settings and
			// applicationDetails with false; only the THIRD_PARTY_UPDATE box is pre-ticked.
			if( (platFormID == 1 && PatchDBHandler.getPatchDBSettings("ENABLE_WIN_TP_UPDATES")) || 
					(platFormID == 2 && PatchDBHandler.getPatchDBSettings("ENABLE_MAC_TP_UPDATES")) ||
					(platFormID == 3 && PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_TP_UPDATES"))){
				isTPUpdatesEnabled = patchDBUtil.applicationDetails(selectedUpdateIds,false);
				dynaForm.set("THIRD_PARTY_UPDATE", Boolean.TRUE);
			}

			request.setAttribute("isOsUpdatesEnabled", isOsUpdatesEnabled);
			request.setAttribute("isTPUpdatesEnabled", isTPUpdatesEnabled);
			// The page reads the generic flags for every platform, and for platforms 2 and 3 also
			// reads platform-prefixed copies of the same two values.
			if(platFormID == 2){
				request.setAttribute("macOSUpdatesEnabled", isOsUpdatesEnabled);
				request.setAttribute("macTPUpdatesEnabled", isTPUpdatesEnabled);
			} else if(platFormID == 3){
				request.setAttribute("linuxOSUpdatesEnabled", isOsUpdatesEnabled);
				request.setAttribute("linuxTPUpdatesEnabled", isTPUpdatesEnabled);
			}
			}
			// Set after the branch, so it holds 4 or 15 from above; in clone mode it is
			// overwritten again with the source task's TYPE.
			dynaForm.set("PATCH_PROCESS",operationType); //By default task is of Install Patches
			
			//Generates Default task name
			long suffixLong = ToolsUtil.getNextSequenceValue();
			dynaForm.set("LABEL","MyTask"+suffixLong);
			PatchUtil.getInstance();
			
			//Set task type
			dynaForm.set("CONFIG_TYPE",configType);
			
			//Set configName
			dynaForm.set("CURRENT_CONFIG",configName);
			
			
			//Set Retry settings - Detection and Deployment
			Integer noOfRetries = new Integer(2);
			Boolean enableRefreshMinRetry = true;
			Integer minRefreshRetry = new Integer(1);
			Boolean enableLogonStartupMinRetry = true;
			Integer minLogonStartupRetry = new Integer(1);
			
			//Retry Settings values
			dynaForm.set("ENABLE_RETRY",enableRetry);
			dynaForm.set("NO_OF_RETRIES",noOfRetries);
			
			dynaForm.set("ENABLE_REFRESH_MIN_RETRY",enableRefreshMinRetry);
			dynaForm.set("REFRESH_MIN_RETRY",minRefreshRetry);
			
			dynaForm.set("ENABLE_LOGON_STARTUP_MIN_RETRY",enableLogonStartupMinRetry);
			dynaForm.set("LOGON_STARTUP_MIN_RETRY",minLogonStartupRetry);
			
			
            boolean isAdminUserOrTechAllMC = SYMClientUtil.isUserInRole(request, "All_Managed_Computer");
            request.setAttribute("isAdminUserOrTechAllMC", isAdminUserOrTechAllMC);
            
			
			// The custom-group and remote-office flags are only ever set to TRUE here. A non-null
			// remote-office list counts as mapped even when it is empty.
			boolean isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
			if (isTechMapWithCG){
				dynaForm.set("isTechMappedWithCG", Boolean.TRUE);
			}
			List roList = DCCoreUserHandler.getUserMappingRO(loginID);
			if (roList !=null){
				dynaForm.set("isTechMappedWithRO", Boolean.TRUE);
			}
			request.setAttribute("configType", configType);
			
			 ConfigurationUtil.getInstance().setRBCASettingsForTechnician(request);
			
			// Update targets to bean
			SYMConfigUtil.updateTargetsInBean(actionmapping, dynaForm, request,configName,configType);
			
			dynaForm.set("IS_SINGLE_CONFIG", Boolean.TRUE);
			
			// A null task name is passed here, whereas the clone branch and modifyPatchSettings
			// pass the stored TASKNAME of an existing task.
			ApiFactoryProvider.getSchedulerAPI().setScheduledValuesInJson(null, request, true, false, true);
			
			// Notification starts off, with a blank address and zero duration; addTaskDetails
			// creates an alert only when EMAIL is non-empty.
			dynaForm.set("EMAIL", "");
			dynaForm.set("EMAIL_DURATION", 0);
			// The attribute is the string true when no mail server is configured and false
			// otherwise, the inverse of isMailServerConfigured.
			String mailServerNotConfigured = "true";
			boolean ismailServerConfigured = ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();
			if (ismailServerConfigured)
			{
			  mailServerNotConfigured = "false";
			}
        
            request.setAttribute("MAIL_SERVER_NOT_CONFIGURED", mailServerNotConfigured);
			Long customerId = MSPWebClientUtil.getCustomerID(request);
			boolean isPatchApprovalEnabled = PatchUtil.getInstance().isgeneralPatchSettingsEnabled(customerId, "PATCH_APPROVAL");
			if(isPatchApprovalEnabled){
				request.setAttribute("patchApproval", "true");
			}else{
				request.setAttribute("patchApproval", "false");
			}
			
			// Template defaults are set only when a template list exists. The user's own default
			// template is tried first, and a result of -1 falls back to the default of the
			// DC-SYSTEM-USER account. TEMPLATE_ID can still be -1 after both lookups, which
			// addTaskDetails treats as no template link.
			List templatesList = DeploymentTemplateHandler.getInstance().getTemplatesList(customerId);
			Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);	
			request.setAttribute("currentUserId", userID);
			if(templatesList!=null){
				request.setAttribute("templatesList", templatesList);
				Long defaultTemplateId = DeploymentTemplateHandler.getInstance().getDefaultTemplateId(customerId, userID, request);
				if(defaultTemplateId == -1){
				     Long systemUserId = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
				     defaultTemplateId =  DeploymentTemplateHandler.getInstance().getDefaultTemplateId(customerId, systemUserId, request);
				}
				dynaForm.set("TEMPLATE_ID", defaultTemplateId);	
				Long userId = DeploymentTemplateHandler.getInstance().getTemplateUser(defaultTemplateId);
				dynaForm.set("USER_ID", userId);
			}
			
			//Copy the values of a already exixt config into the form if its in clone mode
			if("true".equals(request.getParameter("clone")) && request.getParameter("taskID") != null ){
				Long taskId = Long.parseLong(request.getParameter("taskID").toString());
				dynaForm.set("SECURITY_UPDATE", Boolean.FALSE);
				dynaForm.set("CRITICAL_UPDATE", Boolean.FALSE);
				dynaForm.set("UPDATES", Boolean.FALSE);
				dynaForm.set("THIRD_PARTY_UPDATE", Boolean.FALSE);
				dynaForm = initialiseFormWithUpdates(taskId,dynaForm);
				dynaForm = initialiseFormWithApprovalDate(taskId,dynaForm);
				dynaForm = initialiseFormWithApplications(taskId,dynaForm);
				dynaForm = updateRetrySettingsInForm(dynaForm,taskId,platFormID);
				DataObject taskDO = TaskUtil.getInstance().getTaskDetailsDO(taskId);
				// Only cloneType All copies the source task's targets, and it uses the source
				// owner's login id for the target values; other clones keep the empty target data.
				if("All".equals(request.getParameter("cloneType"))){
					request.setAttribute("targetData", TargetGenerationUtil.getTargetData(taskId, "FilterToTask", "TASK_ID", loginID));
					request.setAttribute("targetTypes", TargetGenerationUtil.getTargetTypesList(loginID, "Computer", platFormID));
					Long taskTechId = DCUserAuditUtil.getInstance().getOwnerLoginIDForTask(taskId);
					request.setAttribute("targetValues", TargetGenerationUtil.uiDataForTargetDefinition(loginID, "Computer", taskTechId,platFormID));
					request.setAttribute("domainsMappedWithMultipleDS", TargetGenerationUtil.getDomainsMappedWithMultipleRO());
				}
				// Task type, schedule values and deployment settings are copied only when the
				// source task row exists; otherwise the clone keeps the defaults set above.
				if(!taskDO.isEmpty()){
					Row taskRow = taskDO.getRow("TaskDetails");
					Integer type = (Integer)taskRow.get("TYPE");
					dynaForm.set("PATCH_PROCESS",type);
		        	String tname = (String)taskRow.get("TASKNAME");
		        	ApiFactoryProvider.getSchedulerAPI().setScheduledValuesInJson(tname, request, true, false, false);
					dynaForm = updateDeploymentSettingsInForm(dynaForm,request,taskId,customerId,platFormID);
				}
			}
			
			// The form must be in the session before the user submits. addTaskDetails reads it
			// back from MULTIPLE_CONFIG and removes it only after a successful save.
			request.getSession().setAttribute("MULTIPLE_CONFIG", dynaForm);
			boolean testGroupsAvailable = new PatchConfigUtil().isTestGroupCreated();
			request.setAttribute("testGroupsAvailable" , testGroupsAvailable);
			logger.log(Level.INFO,"Leaving showPatchSettings method ....");
			
			// The forward name is built from tab and platform: PatchMgmt gives the pages ending in
			// 2 and any other tab the pages ending in 1, with the Mac variant for platform 2 and
			// the Linux variant for platform 3. Examples: selectedTab PatchMgmt with platform 3
			// forwards to autoLinuxPatchSettings2; no tab with platform 1 forwards to
			// autoPatchSettings1.
			if(request.getParameter("selectedTab") != null && request.getParameter("selectedTab").equals("PatchMgmt")){
				request.getSession().setAttribute("selectedTab", "PatchMgmt");
				request.setAttribute("applicablePatchesCount", PatchUtil.getInstance().getPatchReportDetails());
				String actionForward = "autoPatchSettings2";
				if(platFormID == 2){
					actionForward = "autoMacPatchSettings2";
				} else if(platFormID == 3){
					actionForward = "autoLinuxPatchSettings2";
				}
				return actionmapping.findForward(actionForward);
			}
			
			request.getSession().setAttribute("selectedTab", "Admin");
			String actionForward = "autoPatchSettings1";
			if(platFormID == 2){
				actionForward = "autoMacPatchSettings1";
			} else if(platFormID == 3){
				actionForward = "autoLinuxPatchSettings1";
			}
			return actionmapping.findForward(actionForward);
		}catch (SyMException exp){
			logger.log(Level.WARNING,"SyMException while showing automatic Patch deployment details... ",exp);
			return SYMClientUtil.handleException(exp,request,actionmapping,"configFailure");
		}catch(Exception exp){
			logger.log(Level.WARNING,"Exception while showing automatic Patch deployment details... ",exp);
			return SYMClientUtil.handleException(new SyMException(1002,exp),request,actionmapping,"configFailure");
		}
	}
	
	  /**
	   * Stores the differential-scan settings from the request, taking "1" for a missing
	   * enableDiff and "0" for a missing enableOneTimeFullScan; an empty parameter is passed
	   * through unchanged. Errors are only logged, and the handler returns
	   * mapping.findForward(null) either way.
	   */
	  public ActionForward modifyDiffScan(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
		  try {
			  String enableDiff = getParameter(request, "enableDiff", "1");
			  String enableOneTimeFullScan = getParameter(request, "enableOneTimeFullScan", "0");
			  PatchSummaryUtil.getInstance();
			  PatchSummaryUtil.updateDiffSettings(enableDiff, enableOneTimeFullScan);
		  } catch (Exception ex) {
			  logger.log(Level.SEVERE, "Patch Management : Exception while updating enable diff notification param : ", ex);
		  }
		  return mapping.findForward(null);
	  }
		/**
		 * Updates the stored DB version for the modules first, then deletes every table of the
		 * EnterprisePatchManager module; a failure in the first call skips the delete. Errors are
		 * only logged, and findForward(null) is returned.
		 */
		public ActionForward deletePatchDB(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
			  try {
			   DBSyncHandler.getInstance().updateDBVersionForModules();
			   PatchUtil.getInstance().deleteAllTablesInModule("EnterprisePatchManager");
			  
			  } catch (Exception ex) {
				  logger.log(Level.SEVERE, "Patch Management : Exception while updating enable diff notification param : ", ex);
			  }
			  return mapping.findForward(null);
		  }

	/**
	 * Saves a new APD task from the MULTIPLE_CONFIG session form. It creates the schedule, writes
	 * one row or row pair per settings table keyed by the new task id, records the execution
	 * details, clears the session form and redirects to the task list. No user transaction is
	 * begun here, unlike in addModifiedTaskDetails, so this method does not roll back rows added
	 * before a failure.
	 */
	public ActionForward addTaskDetails(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {
		try {
			logger.log(Level.INFO, "Entering addTaskDetails method ....");
			// The form is whatever showPatchSettings left in the session; if none is there, the
			// first get throws and the request ends in configFailure.
			DynaActionForm multipleConfigForm = (DynaActionForm) request.getSession().getAttribute("MULTIPLE_CONFIG");
			Long customerId = null;
			// The customer id is cached in the form on first use, so a resubmitted form keeps the
			// customer it started with.
			if(multipleConfigForm.get("CUSTOMER_ID") == null) {
				customerId = MSPWebClientUtil.getCustomerID(request);
				multipleConfigForm.set("CUSTOMER_ID", customerId);
			} else {
				customerId = (Long) multipleConfigForm.get("CUSTOMER_ID");
			}
			// The current millisecond time is appended to the label with "__" to form the stored
			// task name; for example, label MyTask17 at time 1234 gives MyTask17__1234. Other
			// handlers recover the label with lastIndexOf("__"), so a label that itself contains
			// "__" still comes back intact.
			Long timer = new Long(System.currentTimeMillis());
			String taskname = null;
			String description = null;
			String operationType = null;
			String email = null;
			int emailDuration = 0;
			Long taskId = null;
			Integer opeType = (Integer) multipleConfigForm.get("PATCH_PROCESS");
			operationType = opeType.toString();

			description = (String) multipleConfigForm.get("DESCRIPTION");
			email = (String) multipleConfigForm.get("EMAIL");
			emailDuration = (Integer) multipleConfigForm.get("EMAIL_DURATION");

			// A blank description is stored as "--"; a null DESCRIPTION would throw on trim and
			// end in configFailure.
			if (description.trim().equals("")) {
				description = "--";
			}

			// taskname, with a lower-case n, is the stored timestamped name used for the schedule;
			// taskName is the bare label used in the event log.
			taskname = ((String) multipleConfigForm.get("LABEL")) + "__" + timer;
			String taskName = (String) multipleConfigForm.get("LABEL");

			//creating schedule from JSON object as a String 

			String workflowName = "AutoPatchScanTask";
			String jsonString = "";
			// The schedule arrives URL-encoded in scheduleJsonObj and is decoded as UTF-8. Without
			// that parameter the string stays empty, new JSONObject("") throws, nothing is saved
			// and configFailure is returned.
			if (request.getParameter("scheduleJsonObj") != null) {
				jsonString = request.getParameter("scheduleJsonObj");
				jsonString = URLDecoder.decode(jsonString, "UTF-8");
				logger.log(Level.INFO, "jsonString is : " + jsonString);
			}
			JSONObject schedulerJson = new JSONObject(jsonString);

			// The final argument is null here, while addModifiedTaskDetails passes the existing
			// task id in that position. The returned id is the key for every row written below.
			taskId = ApiFactoryProvider.getSchedulerAPI().createScheduleFromJson(schedulerJson, operationType, taskname, taskname, "PatchManagement", workflowName, "com.adventnet.sym.server.patch.task.PatchScanScheduleTask", description, email, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), MSPWebClientUtil.getCustomerID(request), null);
			// The alert is recorded right after the schedule is created, before the task id is
			// checked below.
			if (email != null && !email.isEmpty()) {
				alertUtil.addOrUpdateAlertSettings(taskId, "apd-task-alert", emailDuration, 0, email);
				logger.log(Level.INFO, "[Notification] addTaskDetails : notification settings has been added with emailDuration " + emailDuration + " for parent Task " + taskId);
			}
			String selectedTab = "Admin";
			if ("PatchMgmt".equals(request.getParameter("selectedTab"))) {
				selectedTab = "PatchMgmt";
			}

			// A null or zero id means no task was created: the user is sent back to the list and
			// no settings rows are written.
			if (taskId == null || taskId == 0) {
				QuickLoadUtil.redirectURL("/patchSettings.do?actionToCall=showTaskList&selectedTab=" + selectedTab, request, response);
				return null;
			}

			// PLATFORM_ID was set by showPatchSettings and is unboxed to int for populateAPDTasks.
			Integer platFormID = (Integer) multipleConfigForm.get("PLATFORM_ID");
			populateAPDTasks(taskId, platFormID);
			String owner = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
			request.getLocale();
			SYMClientUtil.getCurrentlyLoggedInUserID(request);
			String i18n = "desktopcentral.webclient.admin.APDTask_added";
			Object remarksArgs = taskName;
			// The event log entry uses the bare label, not the timestamped name.
			dcEventLogUtil.addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO, owner, null, i18n, remarksArgs, false, customerId);

			// A TEMPLATE_ID of -1 means no template was chosen, so no APDTaskToDeployTemplate row
			// is written.
			Long templateId = (Long) multipleConfigForm.get("TEMPLATE_ID");

			if (templateId != -1) {
				DataObject taskToTemplateDO = SyMUtil.getPersistence().constructDataObject();
				Row taskToTemplateRow = new Row("APDTaskToDeployTemplate");
				taskToTemplateRow.set("TASK_ID", taskId);
				taskToTemplateRow.set("TEMPLATE_ID", templateId);
				taskToTemplateDO.addRow(taskToTemplateRow);
				SyMUtil.getPersistence().add(taskToTemplateDO);
			}
			// A deploy-window row is written for every new task, with the start and stop strings
			// exactly as the form holds them.
			DataObject apdWindowDO = SyMUtil.getPersistence().constructDataObject();
			String windowStartTime = (String) multipleConfigForm.get("WINDOW_START_TIME");
			String windowStopTime = (String) multipleConfigForm.get("WINDOW_STOP_TIME");
			Row apdWindowRow = new Row("APDTaskToDeployWindow");
			apdWindowRow.set("TASK_ID", taskId);
			apdWindowRow.set("WINDOW_START_TIME", windowStartTime);
			apdWindowRow.set("WINDOW_END_TIME", windowStopTime);
			apdWindowDO.addRow(apdWindowRow);
			SyMUtil.getPersistence().add(apdWindowDO);

			Integer rebootValue = (Integer) multipleConfigForm.get("REBOOT_REQUIRED");
			Integer excludeServer = (Integer) multipleConfigForm.get("EXCLUDE_SERVER");
			Integer rebootTimeOut = (Integer) multipleConfigForm.get("REBOOT_TIME");
			String rebootMessage = (String) multipleConfigForm.get("REBOOT_MESSAGE");

			// Each settings table below follows the same pattern: add the settings row, read its
			// generated id back from the same Row object, then add a link row tying that id to the
			// task. The link row can only be built after add returns, because that is when the id
			// is read from the row.
			DataObject dcrebootDO = SyMUtil.getPersistence().constructDataObject();
			Row dcrebootPolicy = new Row("DCRebootPolicy");
			dcrebootPolicy.set("REBOOT", rebootValue);
			dcrebootPolicy.set("EXCLUDE_SERVER", excludeServer);
			dcrebootPolicy.set("REBOOTTIME", new Integer(rebootTimeOut));
			dcrebootPolicy.set("MESSAGE", rebootMessage);
			dcrebootDO.addRow(dcrebootPolicy);

			dcrebootDO = SyMUtil.getPersistence().add(dcrebootDO);
			Long reboot_id = (Long) dcrebootPolicy.get("REBOOT_POLICY_ID");
			DataObject dcrebootToTaskDO = SyMUtil.getPersistence().constructDataObject();
			Row dcrebootToTaskPolicy = new Row("DCRebootPolicyToTask");
			dcrebootToTaskPolicy.set("REBOOT_POLICY_ID", reboot_id);
			dcrebootToTaskPolicy.set("TASK_ID", taskId);
			dcrebootToTaskDO.addRow(dcrebootToTaskPolicy);
			SyMUtil.getPersistence().add(dcrebootToTaskDO);

            //Adding target filter data
            List filterDOList = SYMConfigUtil.addTargetData(multipleConfigForm, request);       
            //saving filter data
            saveFilterData(taskId, filterDOList);

			Integer installOpt = (Integer) multipleConfigForm.get("EXECUTION_OPTION");
			Integer deployProgress = (Integer) multipleConfigForm.get("SHOW_PROGRESS");
			Integer contDeploy = (Integer) multipleConfigForm.get("CONTINUE_DEPLOYMENT");
			Integer skipCollection = (Integer) multipleConfigForm.get("SKIP_COLLECTION");
			// SKIP_TILL_TIME is -1 unless skipping is on and SKIP_COLL_TIME is "1". In that case
			// the date and time fields are joined, parsed as yyyy-MM-dd HH:mm:ss and stored in
			// seconds; for example, 1,700,000,000,000 ms becomes 1,700,000,000.
			// updateDeploymentSettingsInForm multiplies by 1000 to show the value again.
			Long skipTillTime = -1L;
			if (skipCollection == 1) {
				String skipCollTime = (String) multipleConfigForm.get("SKIP_COLL_TIME");
				if (skipCollTime != null && skipCollTime.equals("1")) {
					String datetime = ((String) multipleConfigForm.get("SKIP_SCHEDULE_DATE")) + " " + ((String) multipleConfigForm.get("SKIP_SCHEDULE_TIME"));
					long dattim = DateTime.dateInLong(datetime, "yyyy-MM-dd HH:mm:ss");
					skipTillTime = dattim / 1000;
				}
			}

			// The same add-then-link pattern is used for deployment settings, linked through
			// DeploySettingsToTask.
			DataObject deployDO = SyMUtil.getPersistence().constructDataObject();
			Row deploymentSettings = new Row("DeploymentSettings");
			deploymentSettings.set("INSTALL_OPTION", installOpt);
			deploymentSettings.set("DEPLOYMENT_PROGRESS", deployProgress);
			deploymentSettings.set("CONTINUE_DEPLOYMENT", contDeploy);
			deploymentSettings.set("SKIP_COLLECTION", skipCollection);
			deploymentSettings.set("SKIP_TILL_TIME", skipTillTime);
			deployDO.addRow(deploymentSettings);

			deployDO = SyMUtil.getPersistence().add(deployDO);
			Long dep_id = (Long) deploymentSettings.get("DEPLOYMENT_SETTINGS_ID");
			DataObject deployToTaskDO = SyMUtil.getPersistence().constructDataObject();
			Row deployToTaskPolicy = new Row("DeploySettingsToTask");
			deployToTaskPolicy.set("DEPLOYMENT_SETTINGS_ID", dep_id);
			deployToTaskPolicy.set("TASK_ID", taskId);
			deployToTaskDO.addRow(deployToTaskPolicy);
			SyMUtil.getPersistence().add(deployToTaskDO);

			Integer noOfRetries = (Integer) multipleConfigForm.get("NO_OF_RETRIES");
			Boolean enableRetry = (Boolean) multipleConfigForm.get("ENABLE_RETRY");
			Integer minRefreshRetry = (Integer) multipleConfigForm.get("REFRESH_MIN_RETRY");
			Integer minLogonStartupRetry = (Integer) multipleConfigForm.get("LOGON_STARTUP_MIN_RETRY");

			// The same pattern is used for retry settings, linked through TaskToAPDRetrySettings;
			// the values are the defaults from showPatchSettings or the user's changes.
			DataObject retryDO = SyMUtil.getPersistence().constructDataObject();
			Row retryRow = new Row("APDRetrySettings");
			retryRow.set("ENABLE_RETRY", enableRetry);
			retryRow.set("NO_OF_RETRIES", noOfRetries);
			retryRow.set("REFRESH_MIN_RETRY", minRefreshRetry);
			retryRow.set("LOGON_STARTUP_MIN_RETRY", minLogonStartupRetry);
			retryDO.addRow(retryRow);

			retryDO = SyMUtil.getPersistence().add(retryDO);
			Long retry_id = (Long) retryRow.get("RETRY_SETTINGS_ID");
			DataObject taskToRetryDO = SyMUtil.getPersistence().constructDataObject();
			Row taskToRetryRow = new Row("TaskToAPDRetrySettings");
			taskToRetryRow.set("RETRY_SETTINGS_ID", retry_id);
			taskToRetryRow.set("TASK_ID", taskId);
			taskToRetryDO.addRow(taskToRetryRow);
			SyMUtil.getPersistence().add(taskToRetryDO);

			Properties execProp = new Properties();
			// With no next run (null or -1), the display text is "--" and scheduleStartTime is -1,
			// which becomes NEXT_RUN_TIME.
			Long nextScheduledTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForTask(taskId);
			Properties taskprop = new Properties();
			if (nextScheduledTime != null && nextScheduledTime != -1) {
				taskprop.setProperty("nextScheduledTime", Utils.getEventTime(nextScheduledTime));
				taskprop.put("scheduleStartTime", nextScheduledTime);
			} else {
				taskprop.setProperty("nextScheduledTime", "--");
				taskprop.put("scheduleStartTime", new Long(-1));
			}
			Long next = (Long) taskprop.get("scheduleStartTime");
			execProp.put("NEXT_RUN_TIME", next);
			// A new task starts with result Scheduled, result id 234 and the task_created remarks
			// key.
			execProp.put("LAST_RESULT", "Scheduled");
			execProp.put("LAST_RESULT_ID", 234);
			execProp.put("REMARKS", "dc.patch.apd.task_created");
			patchConfigUtil.addOrUpdateTaskExecutionDetails(taskId, execProp);

			// Update types, their severities and the application filters are saved last. Both
			// helpers swallow their own exceptions, so a failure inside them still lets the save
			// finish and redirect.
			populateTaskToUpdates(taskId, multipleConfigForm);
			populateTaskToApplications(taskId, multipleConfigForm);

			// The approval-day row is written only when both PATCHES_APPROVED_BEFORE and DATE_TYPE
			// are set; a task without it is later shown with -1 and 0 by
			// initialiseFormWithApprovalDate.
			Integer days = (Integer) multipleConfigForm.get("PATCHES_APPROVED_BEFORE");

			Integer type = (Integer) multipleConfigForm.get("DATE_TYPE");
			if (days != null && type != null) {
				populateTaskToDays(taskId, days, type);
			}
			// The session form is removed only after every step above has succeeded, so a failed
			// save keeps the form for another attempt. The APD_NOT_CONFIGURED banner is hidden
			// once a task exists.
			request.getSession().setAttribute("taskID", taskId);
			request.getSession().removeAttribute("MULTIPLE_CONFIG");
			MessageProvider.getInstance().hideMessage("APD_NOT_CONFIGURED");

			logger.log(Level.INFO, "Leaving addTaskDetails method ....");
			actionLogger.log(Level.INFO, "Added apd Task with " + " task id ::" + taskId + " and name ::" + taskname + " and with operationType as::" + operationType + " from ip :: " + request.getRemoteHost() + " by :: " + ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
			QuickLoadUtil.redirectURL("/patchSettings.do?actionToCall=showTaskList&selectedTab=" + selectedTab, request, response);
			return null;

		} catch (SyMException exp) {
			logger.log(Level.WARNING, "SyMException while adding automatic Patch deployment details... ", exp);
			return SYMClientUtil.handleException(exp, request, actionmapping, "configFailure");
		} catch (Exception exp) {
			logger.log(Level.WARNING, "Exception while adding automatic Patch deployment details... ", exp);
			return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping, "configFailure");
		}

	}
    
    /**
     * Saves each filter built by SYMConfigUtil.addTargetData. Each list element is an Object[]
     * whose first item is the filter DataObject; when taskID is non-null, a FilterToTask row
     * linking the first Filter row to the task is added to that object before it is saved. The
     * saved objects are returned in input order. An exception stops the loop and is printed, and
     * only the filters saved before it are returned.
     */
    public List saveFilterData(Long taskID, List filterDOList) throws DataAccessException
    {
        List finalFilterList = new ArrayList();
        DataObject filterDO = null;
        try
        {
            logger.log(Level.INFO, "saving filter data");
            for(int i = 0; i < filterDOList.size(); i ++)
            {
                Object[] filterObj = (Object [])filterDOList.get(i);
                filterDO = (DataObject)filterObj[0];
                if(taskID != null)
                {
                    Row filterRow = filterDO.getFirstRow("Filter");
                    Row filterRelRow = new Row("FilterToTask");
                    filterRelRow.set("FILTER_ID",filterRow.get("FILTER_ID"));
                    filterRelRow.set("TASK_ID",taskID);
                    filterDO.addRow(filterRelRow);
                }
                logger.log(Level.FINEST, "Going to add the filter object into DB: " + filterDO);
                filterDO = SyMUtil.getPersistence().add(filterDO);
                finalFilterList.add(filterDO);
            }
        }
        catch (Exception ee)
        {
            ee.printStackTrace();
        }
        return finalFilterList;
    }
    
    
	/**
	 * Answers a name check as plain text: the taskNameAvailable message when isTaskNameAvailable
	 * returns true for the name and taskId, otherwise Success_1. taskId must be numeric; a missing
	 * or bad value throws inside the try, the trace is printed and nothing is written. The handler
	 * returns null, so no forward follows.
	 */
	public ActionForward validateTaskName(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			String taskName = request.getParameter("taskName");

			String taskId = request.getParameter("taskId");
			boolean istemplateAvailable = patchConfigUtil.isTaskNameAvailable(taskName, new Long(taskId), true);

			if (istemplateAvailable) {
				response.getWriter().write(I18N.getMsg("desktopcentral.admin.scheduleTaskSettings.taskNameAvailable", new Object[0]));
			} else {
				response.getWriter().write("Success_" + 1);
			}

		} catch (Exception ee) {
			ee.printStackTrace();
		}

		return null;
	}
	/**
	 * Validates the apd deployment window and template deployment window
	 * @param actionmapping
	 * @param actionform
	 * @param request
	 * @param response
	 * @throws Exception
	 * @return  null
	 */
	public ActionForward validateDeploymentTime(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			
			// Records that the window end was already moved to the next day, so the later
			// adjustment does not move it a second time.
			boolean dateUpdated = false;
			String templateId =  request.getParameter("templateId");
			//Appending zero seconds to the start time
			String apdStartTime =  request.getParameter("startTime");
			// startTime is expected as a date in MM/dd/yyyy form, a comma and a space, then HH:mm;
			// for "D, 14:30" the date part is D and apdStartTime becomes 14:30:00. A value without
			// ", " throws on time[1], and the catch returns null.
			String time[] = apdStartTime.split(", ");
			apdStartTime = time[1] + ":00";
			String startDate = time[0];
			
			String scheduleType =  request.getParameter("scheduleType");
			String templateStartTime,templateEndTime;
			if(templateId!=null){
				Hashtable depWindowHash = (Hashtable) DeploymentTemplateHandler.getInstance().getDepWindowProps(Long.parseLong(templateId)).get(0);
				// The template's (first) window keeps its times as HH:mm or HH:mm:ss; the check reads HH:mm:ss.
				templateStartTime = ((String) depWindowHash.get("WINDOW_START_TIME") + ":00").substring(0, 8);
				templateEndTime = ((String) depWindowHash.get("WINDOW_END_TIME") + ":00").substring(0, 8);
				String templateDays  = (String) depWindowHash.get("WINDOW_DAY_OF_WEEK");
				String templateWeeks = (String) depWindowHash.get("WINDOW_WEEK_OF_MONTH");
				// With a template, the check runs only when its window allows all seven days and
				// all weeks. Any other template returns early with no reply. A window over the full
				// day (00:00 to 23:59) allows any time, so no warning is needed.
				if(!templateDays.equals("1,2,3,4,5,6,7") || !templateWeeks.equals("1,2,3,4,5")){
					return null;
				} else if(templateStartTime.equals("00:00:00") && templateEndTime.startsWith("23:59")) {
					response.getWriter().write("NotRequert");
					return null;
				}
			} else {
			   // Without a template, the window comes straight from the request. A full-day window
			   // returns null with no body here, while the full-day template case above writes
			   // NotRequert.
			   templateStartTime = request.getParameter("windowStartTime");
			   templateEndTime   = request.getParameter("windowStopTime");
				if(templateStartTime.equals("00:00:00") && templateEndTime.equals("23:59:59")){
					return null;
				}
			}
			SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			// Only Daily and Once schedules are checked; any other type returns null with nothing
			// written.
			if(scheduleType.equals("Daily") || scheduleType.equals("Once")){
				// All three times are placed on the APD start date so they can be compared as
				// instants.
				Date date1 = format.parse(startDate+" "+templateStartTime);
				Date date2 = format.parse(startDate+" "+templateEndTime);
				Date date3 = format.parse(startDate+" "+apdStartTime);
				// A window whose start is later than its end crosses midnight, so its end moves to
				// the next day: 22:00 to 02:00 becomes 22:00 today to 02:00 tomorrow.
				if(date1.getTime() > date2.getTime()) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(date2);
					cal.add(Calendar.DATE,+1);
					long diffTiming = cal.getTimeInMillis();
					date2 = new Date(diffTiming);
					dateUpdated = true;
					
				}
				// If the task starts after the window has closed, the next day's window is used:
				// the window start moves one day, and the end moves too unless it was already
				// moved. Example: a window of 08:00 to 10:00 with a start of 11:00 becomes
				// tomorrow 08:00 to 10:00.
				if(date3.getTime() > date2.getTime()) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(date1);
					cal.add(Calendar.DATE,+1);
					long diffTiming = cal.getTimeInMillis();
					date1 = new Date(diffTiming);
					if(!dateUpdated){
						cal.setTime(date2);
						cal.add(Calendar.DATE,+1);
						diffTiming = cal.getTimeInMillis();
						date2 = new Date(diffTiming);
					}
				}
				// Window length in whole hours, truncated and taken modulo 24: 08:00 to 10:30
				// gives 2, and 08:00 to 08:45 gives 0, so a window shorter than one hour writes
				// NotRequert.
				long difference = date2.getTime() - date1.getTime();
				int diffHours = (int)((difference/(1000*60*60)) % 24); 
				
				if(diffHours > 0 ) {
					// date4 is the APD start plus two hours; the two differences below are in
					// whole hours, truncated toward zero and taken modulo 24.
					Calendar cal = Calendar.getInstance();
					cal.getTimeInMillis();
					cal.setTime(date3);
					cal.add(Calendar.HOUR,2);
					long diffTiming = cal.getTimeInMillis();
					Date date4 = new Date(diffTiming);
					long deploymentDiffTiming = date2.getTime() - date4.getTime();
					long deploymentDiffHours =  (int)((deploymentDiffTiming/(1000*60*60)) % 24);
					long deploymentStartDiffTiming = date2.getTime() - date3.getTime();
					long deploymentStartDiffHours =  (int)((deploymentStartDiffTiming/(1000*60*60)) % 24);
					// If the window closes between one and two whole hours after start plus two
					// hours, the low-time warning shows both times in MM/dd/yyyy HH:mm:ss.
					// Example: window 08:00 to 12:00 with start 08:30 gives date4 10:30 and 1.5
					// hours left, truncated to 1, so this branch runs.
					if(deploymentDiffHours > 0 && deploymentDiffHours < 2 ){
						String message = I18N.getMsg("dc.patch.apd.deployment_time_low_message", new Object[] {format.format(date4),format.format(date2)});
						response.getWriter().write(message);
					} else if(deploymentStartDiffHours >=  0 && deploymentStartDiffHours < 3 ) {
						String apdStartTime1 = Utils.getTime(date4.getTime());
						String deploymentWindowCloseTime = Utils.getTime(date2.getTime());
						String message = I18N.getMsg("dc.patch.apd.deployment_time_low_message", new Object[] {apdStartTime1,deploymentWindowCloseTime});
						response.getWriter().write(message);
					} else {
						response.getWriter().write("NotRequert");
					}
				} else {
					response.getWriter().write("NotRequert");
				}
			}
			return null;
		} catch (Exception ee) {
			ee.printStackTrace();
			return null;
		}

	}

	/*
	 * Loads an existing automatic patch deployment task into the configuration form
	 * and forwards to the settings page matching the task's platform and the selected tab.
	 */
	public ActionForward modifyPatchSettings(ActionMapping actionmapping, ActionForm actionform,
			HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		request.setAttribute("selectedTreeElem", "apd");
		try {
			logger.log(Level.INFO, "In modifyPatchSettings method.., taskID :" + request.getParameter("taskID"));
			request.setAttribute("Direct_Download", PatchUtil.getInstance().isDSDirectDownloadEnabled());
			// The session action flag marks edit mode and isCreateConfig is false; the other page
			// attributes mirror showPatchSettings.
			request.getSession().setAttribute("action", "modify");
			request.setAttribute("SOM_DEFINED", SoMUtil.getInstance().isSoMDefined());
			request.setAttribute("HELPURL",
					new StringBuilder().append(ProductUrlLoader.getInstance().getValue("dcUrl"))
					.append("/help/patch_management/patch_management_configurations.html").append("?")
					.append(ProductUrlLoader.getInstance().getValue("trackingcode")).append("&did=")
					.append(ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING", 2))
					.append("#Configure_Patch_Scan_Mode_and_Scan_Interval").toString());
			request.setAttribute("isCreateConfig", "false");
			Long defaultUserID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
			request.setAttribute("default_userId", defaultUserID);
			request.setAttribute("isRollupEnabled", PatchUtil.getInstance().isRollupEnabled());
			ConfigurationUtil.getInstance().setRBCASettingsForTechnician(request);

			String licenseVersion = DCLicenseHandler.getInstance().getLicenseVersion();
			String licenseType = DCLicenseHandler.getInstance().getLicenseType();
			String productType = DCLicenseHandler.getInstance().getProductType();
			request.getParameter("platFormID");
			Boolean isEnterprise = true;
			// This is the same enterprise rule as in showPatchSettings, written with negations.
			// Because && binds tighter than ||, the edition is non-enterprise when the version is
			// known and either all four not-tests hold or the license type is F.
			if (licenseVersion != null && (!productType.equalsIgnoreCase("Enterprise")
					&& !productType.equalsIgnoreCase("UEM") && !productType.equalsIgnoreCase("Patch")
					&& !licenseType.equalsIgnoreCase("T") || licenseType.equalsIgnoreCase("F"))) {
				isEnterprise = false;
			} else {
				isEnterprise = true;
			}
			request.setAttribute("isEnterprise", isEnterprise);
			if (isEnterprise) {
				String avApp = this.patchConfigUtil.supportedAVList();
				request.setAttribute("avApp", avApp);
			}

			// taskID is required and numeric; a missing task row sends the emptyPage forward
			// before the form is built.
			Long taskID = new Long(request.getParameter("taskID"));
			DataObject taskDO = TaskUtil.getInstance().getTaskDetailsDO(taskID);
			if (taskDO.isEmpty()) {
				logger.log(Level.WARNING, "No Such task data in DB...");
				return actionmapping.findForward("emptyPage");
			}
			Long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");
			// The platform comes from the stored task, not from a request parameter, so the page
			// and the forward match the task whatever the URL says.
			Integer platFormID = this.patchConfigUtil.getTaskPlatForm(taskID);
			// addModifiedTaskDetails later reads this session task id to know which task is being
			// edited.
			request.getSession().setAttribute("taskID", taskID);
			// Target values use the login id of the task's owner, not that of the editing user.
			Long taskTechId = DCUserAuditUtil.getInstance().getOwnerLoginIDForTask(taskID);
			request.setAttribute("targetData",
					TargetGenerationUtil.getTargetData(taskID, "FilterToTask", "TASK_ID", loginID));
			request.setAttribute("targetTypes",
					TargetGenerationUtil.getTargetTypesList(loginID, "Computer", platFormID));
			request.setAttribute("targetValues",
					TargetGenerationUtil.uiDataForTargetDefinition(loginID, "Computer", taskTechId, platFormID));
			request.setAttribute("domainsMappedWithMultipleDS", TargetGenerationUtil.getDomainsMappedWithMultipleRO());

			DynaActionForm multipleConfigForm = SYMConfigUtil.getDynaActionForm(actionmapping, "MULTIPLE_CONFIG");
			String configType = "Computer";
			multipleConfigForm.set("CONFIG_TYPE", configType);
			multipleConfigForm.set("IS_SINGLE_CONFIG", Boolean.TRUE);

			// The task name carries a "__" suffix; the label is the part before it
			Row taskRow = taskDO.getRow("TaskDetails");
			String tname = (String) taskRow.get("TASKNAME");
			// A stored name without "__" gives position -1, so substring throws and the request
			// ends in configFailure; deployConfig is the handler here that checks for -1.
			int position = tname.lastIndexOf("__");
			String label = tname.substring(0, position);
			String email = (String) taskRow.get("EMAIL");
			multipleConfigForm.set("TASK_ID", taskID);
			multipleConfigForm.set("LABEL", label);
			multipleConfigForm.set("EMAIL", email);
			// The notification duration is read from the alert settings, while EMAIL is read from
			// the task row.
			int emailDuration = alertUtil.getAlertDurTime(taskID, "apd-task-alert");
			multipleConfigForm.set("EMAIL_DURATION", emailDuration);

			String mailServerNotConfigured = "true";
			boolean ismailServerConfigured = ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();
			if (ismailServerConfigured) {
				mailServerNotConfigured = "false";
			}
			request.setAttribute("MAIL_SERVER_NOT_CONFIGURED", mailServerNotConfigured);

			Integer type = (Integer) taskRow.get("TYPE");
			multipleConfigForm.set("PATCH_PROCESS", type);
			multipleConfigForm.set("PLATFORM_ID", platFormID);
			String configName = "AUTO_PATCH_INSTALL";
			String title = I18N.getMsg("dc.admin.patch.schTask.Sch_Windows_Task", new Object[0]);
			if (platFormID.intValue() == 2) {
				configName = "AUTO_MAC_PATCH_INSTALL";
				title = I18N.getMsg("dc.admin.patch.schTask.Sch_Mac_Task", new Object[0]);
			} else if (platFormID.intValue() == 3) {
				configName = "AUTO_LINUX_PATCH_INSTALL";
				title = I18N.getMsg("dc.admin.patch.schTask.Sch_Linux_Task", new Object[0]);
			}
			// Types 15 and 16 get the Sch_Anti_virus_task title and message; every other type gets
			// the platform title chosen above.
			if (type.intValue() != 15 && type.intValue() != 16) {
				request.setAttribute("LABEL", title);
				request.setAttribute("parameterName",
						I18N.getMsg("dc.admin.patch.schTask.Sch_Patch_Task_msg", new Object[0]));
			} else {
				request.setAttribute("LABEL", I18N.getMsg("dc.admin.patch.schTask.Sch_Anti_virus_task", new Object[0]));
				request.setAttribute("parameterName",
						I18N.getMsg("dc.admin.patch.schTask.Sch_Anti_virus_task_msg", new Object[0]));
			}
			PatchConfigUtil.getFilters(taskID);

			boolean isAdminUserOrTechAllMC = SYMClientUtil.isUserInRole(request, "All_Managed_Computer");
			request.setAttribute("isAdminUserOrTechAllMC", isAdminUserOrTechAllMC);
			boolean isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
			if (isTechMapWithCG) {
				multipleConfigForm.set("isTechMappedWithCG", Boolean.TRUE);
			}
			List roList = DCCoreUserHandler.getUserMappingRO(loginID);
			if (roList != null) {
				multipleConfigForm.set("isTechMappedWithRO", Boolean.TRUE);
			}
			// The stored TASKNAME is passed so that the schedule fields are filled for that task's
			// schedule.
			ApiFactoryProvider.getSchedulerAPI()
					.setScheduledValuesInJson(tname, request, Boolean.valueOf(true), Boolean.valueOf(false),
					Boolean.valueOf(false));

			Long customerId = MSPWebClientUtil.getCustomerID(request);
			// Each loader returns the same form and catches its own exceptions, so a failing
			// loader leaves its fields as they were and the page still opens. Deployment and retry
			// settings load first, then the stored updates with their severities, the approval
			// days and the applications.
			multipleConfigForm = updateDeploymentSettingsInForm(multipleConfigForm, request, taskID, customerId,
					platFormID);
			multipleConfigForm = updateRetrySettingsInForm(multipleConfigForm, taskID, platFormID);
			multipleConfigForm = initialiseFormWithUpdates(taskID, multipleConfigForm);
			multipleConfigForm = initialiseFormWithApprovalDate(taskID, multipleConfigForm);
			multipleConfigForm = initialiseFormWithApplications(taskID, multipleConfigForm);

			// Unlike showPatchSettings, no update boxes are forced on here; only the OS and
			// third-party enabled flags are computed, so the stored choices from
			// initialiseFormWithUpdates stay as they are.
			Boolean isOsUpdatesEnabled = Boolean.FALSE;
			Boolean isTPUpdatesEnabled = Boolean.FALSE;
			PatchDBUtil patchDBUtil = new PatchDBUtil();
			List<Integer> selectedUpdateIds = patchDBUtil.getSelectedUpdateIds(platFormID);
			patchDBUtil.setSelectedUpdatesDisplaySettings(selectedUpdateIds, multipleConfigForm);
			String scheduleTime = QuickUpdatesUtil.getQuickSchedulerTime();
			scheduleTime = QuickUpdatesUtil.getSchedulerHrsMinsCalc(scheduleTime == null ? "60" : scheduleTime);
			request.setAttribute("QUICK_SCHEDULER_TIME", scheduleTime);
			if (platFormID.intValue() == 1 && PatchDBHandler.getPatchDBSettings("ENABLE_WIN_OS_UPDATES")
					|| platFormID.intValue() == 2 && PatchDBHandler.getPatchDBSettings("ENABLE_MAC_OS_UPDATES")
					|| platFormID.intValue() == 3 && PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_OS_UPDATES")) {
				isOsUpdatesEnabled = patchDBUtil.applicationDetails(selectedUpdateIds, true);
			}
			if (platFormID.intValue() == 1 && PatchDBHandler.getPatchDBSettings("ENABLE_WIN_TP_UPDATES")
					|| platFormID.intValue() == 2 && PatchDBHandler.getPatchDBSettings("ENABLE_MAC_TP_UPDATES")
					|| platFormID.intValue() == 3 && PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_TP_UPDATES")) {
				isTPUpdatesEnabled = patchDBUtil.applicationDetails(selectedUpdateIds, false);
			}
			request.setAttribute("isOsUpdatesEnabled", isOsUpdatesEnabled);
			request.setAttribute("isTPUpdatesEnabled", isTPUpdatesEnabled);
			if (platFormID.intValue() == 2) {
				request.setAttribute("macOSUpdatesEnabled", isOsUpdatesEnabled);
				request.setAttribute("macTPUpdatesEnabled", isTPUpdatesEnabled);
			} else if (platFormID.intValue() == 3) {
				request.setAttribute("linuxOSUpdatesEnabled", isOsUpdatesEnabled);
				request.setAttribute("linuxTPUpdatesEnabled", isTPUpdatesEnabled);
			}

			Long createdTechId = DCUserAuditUtil.getInstance().getOwnerLoginIDForTask(taskID);
			request.getSession().setAttribute("createdTechId", createdTechId);
			// LABEL holds the HTML-encoded label when the form is put into the session, and is set
			// back to the raw label on the same form object right after.
			multipleConfigForm.set("LABEL", IAMEncoder.encodeHTML(label));
			request.getSession().setAttribute("MULTIPLE_CONFIG", multipleConfigForm);
			request.setAttribute("disablecustomerfilter", "true");
			multipleConfigForm.set("LABEL", label);

			boolean isPatchApprovalEnabled = PatchUtil.getInstance()
					.isgeneralPatchSettingsEnabled(customerId, "PATCH_APPROVAL");
			if (isPatchApprovalEnabled) {
				request.setAttribute("patchApproval", "true");
			} else {
				request.setAttribute("patchApproval", "false");
			}

			// Forward names follow the same tab and platform rule as in showPatchSettings.
			if ("PatchMgmt".equals(request.getParameter("selectedTab"))) {
				request.getSession().setAttribute("selectedTab", "PatchMgmt");
				request.setAttribute("applicablePatchesCount", PatchUtil.getInstance().getPatchReportDetails());
				String actionForward = "autoPatchSettings2";
				if (platFormID.intValue() == 2) {
					actionForward = "autoMacPatchSettings2";
				} else if (platFormID.intValue() == 3) {
					actionForward = "autoLinuxPatchSettings2";
				}
				return actionmapping.findForward(actionForward);
			}
			request.getSession().setAttribute("selectedTab", "Admin");
			String actionForward = "autoPatchSettings1";
			if (platFormID.intValue() == 2) {
				actionForward = "autoMacPatchSettings1";
			} else if (platFormID.intValue() == 3) {
				actionForward = "autoLinuxPatchSettings1";
			}
			return actionmapping.findForward(actionForward);
		} catch (SyMException exp) {
			logger.log(Level.WARNING, "SyMException while modifying automatic Patch deployment details... ", exp);
			return SYMClientUtil.handleException(exp, request, actionmapping, "configFailure");
		} catch (Exception exp) {
			logger.log(Level.WARNING, "Exception while modifying automatic Patch deployment details... ", exp);
			return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping, "configFailure");
		}
	}
	
	/**
	 * Returns the rows of fromTable joined to linkTable on commonCol where linkTable.compareCol
	 * equals compareID. Example: (taskId, REBOOT_POLICY_ID, TASK_ID, DCRebootPolicy,
	 * DCRebootPolicyToTask) fetches the reboot policy linked to a task. Errors are printed and
	 * null is returned, so callers get either a DataObject, possibly empty, or null.
	 */
	private DataObject getDO(Long compareID, String commonCol, String compareCol, String fromTable, String linkTable)
	{
		 try {

			SelectQuery sq = new SelectQueryImpl(Table.getTable(fromTable));
			Join join = new Join(fromTable, linkTable, new String[] {commonCol}, new String[] {commonCol}, Join.INNER_JOIN);

			sq.addSelectColumn(Column.getColumn(null, "*"));
			sq.addJoin(join);

			Criteria crit = new Criteria(Column.getColumn(linkTable,
					compareCol), compareID, QueryConstants.EQUAL);

			sq.setCriteria(crit);
			DataObject instanceDO = SyMUtil.getPersistence().get(sq);
			
			return instanceDO;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}




  /**
   * Saves an edited APD task inside one user transaction. It clears the old task's child schedule
   * and, for most types, its deploy collection, creates a new schedule from the submitted JSON,
   * then updates or inserts the settings rows keyed by the returned id. It then deletes and
   * re-adds the per-task update, severity, application and day rows, and commits. Any exception
   * rolls back and ends in configFailure.
   */
  public ActionForward addModifiedTaskDetails(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response)
  {
    try
    {
      logger.log(Level.INFO, "Entering addModifiedTaskDetails method ....");
      boolean formodify = true;
      TaskUtil taskUtil = new TaskUtil();
      // Both the form and the edited task id come from the session, where modifyPatchSettings put
      // them.
      DynaActionForm multipleConfigForm = (DynaActionForm) request.getSession().getAttribute("MULTIPLE_CONFIG");
      Long timer = new Long(System.currentTimeMillis());
      String taskName = (String) multipleConfigForm.get("LABEL");
      Long task = (Long) request.getSession().getAttribute("taskID");

      Long customerId = MSPWebClientUtil.getCustomerID(request);

      // Begun before any write. The commit comes only after the last row is saved, and the catch
      // calls rollback on any exception.
      SyMUtil.getUserTransaction().begin();
      String i18n = null;
      String owner = null;
      Object remarksArgs = null;
      owner = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();

      request.getLocale();
      SYMClientUtil.getCurrentlyLoggedInUserID(request);
      i18n = "desktopcentral.webclient.admin.APDTask_modified";
      remarksArgs = taskName;
      dcEventLogUtil.addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO, owner, null, i18n, remarksArgs, false, customerId);

      // The old task's child-task schedule is removed before the new schedule is created.
      Long childTaskId = patchConfigUtil.getChildTaskId(task);
      if(childTaskId != null){
        SchedulerInfo.getInstance().removeScheduleForTask(childTaskId);
      }


      Integer opeType = (Integer) multipleConfigForm.get("PATCH_PROCESS");
      // For every operation type except 16, 10 and 9, the task's deploy collection is torn down:
      // its WOL tasks, the collection and its data directory. customerId is replaced by the
      // collection's own customer for the directory path. Errors here are printed and the save
      // continues.
      if((opeType.intValue() != 16) && (opeType.intValue() != 10)  && ((opeType.intValue() != 9))){
      try{
        Long collectionId = CollectionUtil.getDeployCollectionIdforTask(task);
        if (collectionId != null)
        {
          WakeOnLanDataUpdator.getInstance().deleteWOLTasks(collectionId);
     
          customerId = CustomerInfoUtil.getInstance().getCustomerIDForCollnID(collectionId);
          CollectionUtil.deleteCollection(collectionId);
          
          String collnDataDirStr = DCMetaDataUtil.getInstance().getCollnDirFullPath(customerId, collectionId);
          ApiFactory.getFileAccessAPI().deleteDirectory(collnDataDirStr);
        }
      }
      catch (Exception ex){
        ex.printStackTrace();
      }

    }

      Properties execProp = new Properties();
      // If the most recent history has a scan collection but no deploy collection, that scan is
      // discarded: its collection, its APDScanCollHistory row and its TaskHistory row are deleted,
      // the previous history becomes current again, and that history's scan collection is resumed
      // as DC-SYSTEM-USER. A recent history that already has a deploy collection leaves execProp
      // without a result, so only NEXT_RUN_TIME is updated below. No history at all gives
      // Scheduled.
      DataObject apdCollDO = patchConfigUtil.getRecentCollDO(task);
      if (!apdCollDO.isEmpty()) {
        Row deployCollRow = apdCollDO.getRow("APDDeployCollHistory");
        if (deployCollRow == null) {

          Row scanCollRow = apdCollDO.getRow("APDScanCollHistory");
          Long scanCollId = (Long) scanCollRow.get("SCAN_COLL_ID");
          ConfigHandler.getInstance().deleteCollection(scanCollId);
          logger.log(Level.INFO, "Deleted Current Scan Collection Id " + scanCollId);
          Criteria crt = new Criteria(Column.getColumn("APDScanCollHistory", "SCAN_COLL_ID"), scanCollId, QueryConstants.EQUAL);
          DataAccess.delete(crt);

          Long currentHistoryId = (Long) scanCollRow.get("TASK_HISTORY_ID");
          Long oldHistoryId = patchConfigUtil.getOldHistoryId(task, currentHistoryId);

          Criteria crt1 = new Criteria(Column.getColumn("TaskHistory", "TASK_HISTORY_ID"), currentHistoryId, QueryConstants.EQUAL);
          DataAccess.delete(crt1);
          logger.log(Level.INFO, "Deleted Current History " + currentHistoryId + " for taskId ::" + task);

          if (oldHistoryId != null) {
            patchConfigUtil.addOrUpdateUpdatedTaskHistory(task, oldHistoryId);
            logger.log(Level.INFO, "Changed Current History to " + oldHistoryId + " for taskId ::" + task + " as current history Id removed");
            Long oldscanCollId = patchConfigUtil.getScanCollIdFromHistoryId(oldHistoryId);
            if (oldscanCollId != null) {
              Long defaultUserID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
              ConfigHandler.getInstance().resumeCollection(oldscanCollId, defaultUserID);
              logger.log(Level.INFO, "Resumed Old Scan Collection Id " + oldscanCollId);
            }
          }
          execProp.put("LAST_RESULT", "Scheduled");
          execProp.put("LAST_RESULT_ID", new Integer(234));
          execProp.put("REMARKS", "dc.patch.apd.task_modified");
        }
      } else {
        execProp.put("LAST_RESULT", "Scheduled");
        execProp.put("LAST_RESULT_ID", new Integer(234));
        execProp.put("REMARKS", "dc.patch.apd.task_modified");
      }




      String taskname = null;
      String description = null;
      String operationType = null;
      String email = null;
      int emailDuration = 0;
      
      boolean isDeleteMulTimeAlert = false;
      Long taskId = null;
      Properties enableSchedulerProp = null;
      String workflowName = "AutoPatchScanTask";

      operationType = opeType.toString();
      description = (String) multipleConfigForm.get("DESCRIPTION");
      // A new timestamped name is built, so the edit creates a schedule under a new name. The old
      // task id is passed as the last argument of createScheduleFromJson, and the returned id is
      // used for the settings rows below.
      taskname = (String) multipleConfigForm.get("LABEL") + "__" + timer;
      email = (String) multipleConfigForm.get("EMAIL");
      emailDuration = (Integer) multipleConfigForm.get("EMAIL_DURATION");
      String jsonString = "";
      if(request.getParameter("scheduleJsonObj") != null){
         jsonString  = request.getParameter("scheduleJsonObj");
         jsonString = URLDecoder.decode(jsonString, "UTF-8");
         logger.log(Level.INFO,"jsonString is : " +jsonString );
      }
      JSONObject schedulerJson= new JSONObject(jsonString);
      taskId = ApiFactoryProvider.getSchedulerAPI().createScheduleFromJson(schedulerJson, operationType, taskname, taskname, "PatchManagement", workflowName, "com.adventnet.sym.server.patch.task.PatchScanScheduleTask", description, email,
              ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), MSPWebClientUtil.getCustomerID(request), task);

      enableSchedulerProp = new Properties();
      enableSchedulerProp.setProperty("workEngineId", "PatchManagement");
      enableSchedulerProp.setProperty("workflowName", workflowName);
      enableSchedulerProp.setProperty("schedulerName", taskname);
      // The new schedule is enabled by name on every save.
      ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE,taskname);

    
      // The alert settings and the task's email address are keyed by the edited task id held in
      // task, while the rows below use taskId as returned by the scheduler. The alert is deleted
      // and re-added only for a non-empty email, so clearing the address turns notification off.
      alertUtil.deleteAlert("apd-task-alert", task); //No I18N
      taskUtil.addOrUpdateTaskEmailAddr(task, email);

      if (((email != null) && (!email.isEmpty()))) {
        alertUtil.addOrUpdateAlertSettings(task, "apd-task-alert", new Integer(emailDuration), 0, email);		//No I18N
        logger.log(Level.INFO, "[Notification] addModifiedTaskDetails : Successfully modified the notification time to " + emailDuration + " for parent Task is  " + task);	//No I18N
        actionLogger.log(Level.INFO, "[Notification] addModifiedTaskDetails : Successfully  modified the notification time to " + emailDuration + " for parent Task is  " + task);	//No I18N
      }
      // A null id means the schedule was not created: TaskDetails rows with the new name are
      // deleted, and the thrown exception sends control to the rollback in the catch.
      if (taskId == null) {
        Criteria crt = new Criteria(Column.getColumn("TaskDetails", "TASKNAME"), taskname, QueryConstants.EQUAL);
        DataAccess.delete(crt);
        throw new Exception();
      }

      //Getting the filters available for current task 
      PatchConfigUtil.getFilters(task);

      //Deletes the filters stored for this task, then saves the ones selected in the form
      deleteFiltersForTask(taskId);

      List filterDOList = SYMConfigUtil.addTargetData(multipleConfigForm, request);
      saveFilterData(taskId, filterDOList);


      //saving template taskId   
      Long templateId = (Long) multipleConfigForm.get("TEMPLATE_ID");
      // A chosen template updates the existing link row or inserts a new one; -1 leaves any
      // existing link as it was.
      if (templateId != -1L) {
        DeploymentTemplateHandler deploymentTempHandler = new DeploymentTemplateHandler();
        DataObject taskToTemplateDO = deploymentTempHandler.getTaskToTemplateDO(taskId);
        Row deployTemplateRow;
        if(taskToTemplateDO.isEmpty())
        {
          taskToTemplateDO = SyMUtil.getPersistence().constructDataObject();
          deployTemplateRow = new Row("APDTaskToDeployTemplate");
          deployTemplateRow.set("TEMPLATE_ID",templateId);
          deployTemplateRow.set("TASK_ID",taskId);
          taskToTemplateDO.addRow(deployTemplateRow);
          SyMUtil.getPersistence().add(taskToTemplateDO);
        }
        else
        {
          deployTemplateRow = taskToTemplateDO.getRow("APDTaskToDeployTemplate");
          deployTemplateRow.set("TEMPLATE_ID",templateId);
          taskToTemplateDO.updateRow(deployTemplateRow);
          SyMUtil.getPersistence().update(taskToTemplateDO);
        }
      }

      //Saving DeployTime window 
      DataObject apdWindowDO = null;
      String windowStartTime = (String) multipleConfigForm.get("WINDOW_START_TIME");
      String windowStopTime = (String) multipleConfigForm.get("WINDOW_STOP_TIME");
      apdWindowDO = patchConfigUtil.getAPDWindowDO(taskId);
      //This condition will be true when taskid for deploymentwindow is available earlier
      if (apdWindowDO != null && apdWindowDO.size("APDTaskToDeployWindow") > 0) {
        Row apdWindowRow = apdWindowDO.getFirstRow("APDTaskToDeployWindow");
        apdWindowRow.set("WINDOW_START_TIME", windowStartTime);
        apdWindowRow.set("WINDOW_END_TIME", windowStopTime);
        apdWindowDO.updateRow(apdWindowRow);
        SyMUtil.getPersistence().update(apdWindowDO);
      } else {
        //This condition will be true when taskid for deploymentwindow is not existed earlier
        Row apdWindowRow = new Row("APDTaskToDeployWindow");
        apdWindowRow.set("TASK_ID", taskId);
        apdWindowRow.set("WINDOW_START_TIME", windowStartTime);
        apdWindowRow.set("WINDOW_END_TIME", windowStopTime);
        apdWindowDO.addRow(apdWindowRow);
        SyMUtil.getPersistence().add(apdWindowDO);
      }

      //saving for reboot policy
      Integer rebootValue = (Integer) multipleConfigForm.get("REBOOT_REQUIRED");
      Integer rebootTimeOut = (Integer) multipleConfigForm.get("REBOOT_TIME");
      String rebootMessage = (String) multipleConfigForm.get("REBOOT_MESSAGE");
      Integer excludeServer = (Integer) multipleConfigForm.get("EXCLUDE_SERVER");
      // The reboot policy is found through its link row and then read again by id before updating,
      // so the update touches only the DCRebootPolicy table.
      DataObject dcreboot = getDO(taskId, "REBOOT_POLICY_ID", "TASK_ID", "DCRebootPolicy", "DCRebootPolicyToTask");
      Row r = dcreboot.getRow("DCRebootPolicy");
      Long rebootID = (Long) r.get("REBOOT_POLICY_ID");
      Criteria crit = new Criteria(Column.getColumn("DCRebootPolicy", "REBOOT_POLICY_ID"), rebootID, QueryConstants.EQUAL);
      DataObject dcrebootDO = SyMUtil.getPersistence().get("DCRebootPolicy", crit);
      Row dcrebootPolicy = dcrebootDO.getRow("DCRebootPolicy");
      dcrebootPolicy.set("REBOOT", rebootValue);
      dcrebootPolicy.set("EXCLUDE_SERVER", excludeServer);

      dcrebootPolicy.set("REBOOTTIME", new Integer(rebootTimeOut));
      dcrebootPolicy.set("MESSAGE", rebootMessage);
      dcrebootDO.updateRow(dcrebootPolicy);
      SyMUtil.getPersistence().update(dcrebootDO);

      //saving for DeploymentSettings
      Integer installOpt = (Integer) multipleConfigForm.get("EXECUTION_OPTION");
      Integer deployProgress = (Integer) multipleConfigForm.get("SHOW_PROGRESS");
      Integer contDeploy = (Integer) multipleConfigForm.get("CONTINUE_DEPLOYMENT");
      Integer skipCollection = (Integer) multipleConfigForm.get("SKIP_COLLECTION");
      // The skip-till time is computed exactly as in addTaskDetails: -1 unless skipping is on with
      // SKIP_COLL_TIME "1", otherwise the chosen date and time in seconds.
      Long skipTillTime =-1l;
      if(skipCollection==1)
      {
      	String skipCollTime=(String) multipleConfigForm.get("SKIP_COLL_TIME");
      	if(skipCollTime!=null){
      		if(skipCollTime.equals("1")){
      			String datetime = (String) multipleConfigForm.get("SKIP_SCHEDULE_DATE")+" "+ (String) multipleConfigForm.get("SKIP_SCHEDULE_TIME");
      			long dattim=DateTime.dateInLong(datetime,"yyyy-MM-dd HH:mm:ss");
      			skipTillTime=dattim/1000;
      		}
      	}
      }
      
      // Deployment settings follow the same pattern as the reboot policy: read through the link
      // row, then update by id.
      DataObject deploydo = getDO(taskId, "DEPLOYMENT_SETTINGS_ID", "TASK_ID", "DeploymentSettings", "DeploySettingsToTask");
      Row r1 = deploydo.getRow("DeploymentSettings");
      Long deploymentID = (Long) r1.get("DEPLOYMENT_SETTINGS_ID");
      Criteria crit1 = new Criteria(Column.getColumn("DeploymentSettings", "DEPLOYMENT_SETTINGS_ID"), deploymentID, QueryConstants.EQUAL);
      DataObject deploymentDO = SyMUtil.getPersistence().get("DeploymentSettings", crit1);
      Row deployPolicy = deploymentDO.getRow("DeploymentSettings");
      deployPolicy.set("INSTALL_OPTION", installOpt);
      deployPolicy.set("DEPLOYMENT_PROGRESS", deployProgress);
      deployPolicy.set("CONTINUE_DEPLOYMENT", contDeploy);
      deployPolicy.set("SKIP_COLLECTION", skipCollection);
      deployPolicy.set("SKIP_TILL_TIME", skipTillTime);
      deploymentDO.updateRow(deployPolicy);
      SyMUtil.getPersistence().update(deploymentDO);
         
      
      //saving for Retry Details 
			Boolean enableRetry = (Boolean) multipleConfigForm.get("ENABLE_RETRY");
			Integer noOfRetries = (Integer) multipleConfigForm.get("NO_OF_RETRIES");
			Integer minRefreshRetry = (Integer) multipleConfigForm
					.get("REFRESH_MIN_RETRY");
			Integer minLogonStartupRetry = (Integer) multipleConfigForm
					.get("LOGON_STARTUP_MIN_RETRY");
      
      DataObject retryDO = getDO(taskId,"RETRY_SETTINGS_ID", "TASK_ID", "APDRetrySettings", "TaskToAPDRetrySettings");
      // A task saved without a retry row gets one here, with its link row; a null result from
      // getDO also takes this branch.
      if(retryDO != null && !retryDO.isEmpty() ){
      	Row r2 = retryDO.getRow("APDRetrySettings");
      	Long retrySettingsId = (Long) r2.get("RETRY_SETTINGS_ID");
      	Criteria crit2 = new Criteria(Column.getColumn("APDRetrySettings", "RETRY_SETTINGS_ID"), retrySettingsId, QueryConstants.EQUAL);
      	DataObject retrySettingsDo = SyMUtil.getPersistence().get("APDRetrySettings", crit2);
      	Row retrySettingsRow = retrySettingsDo.getRow("APDRetrySettings");
      	retrySettingsRow.set("ENABLE_RETRY", enableRetry);
      	retrySettingsRow.set("NO_OF_RETRIES", noOfRetries);
      	retrySettingsRow.set("REFRESH_MIN_RETRY", minRefreshRetry);
      	retrySettingsRow.set("LOGON_STARTUP_MIN_RETRY",
						minLogonStartupRetry);
      	retrySettingsDo.updateRow(retrySettingsRow);
      	SyMUtil.getPersistence().update(retrySettingsDo);
      }else{
      	  DataObject retrySettingsDo = SyMUtil.getPersistence().constructDataObject();
          Row retrySettingsRow = new Row("APDRetrySettings");
          retrySettingsRow.set("ENABLE_RETRY", enableRetry);
          retrySettingsRow.set("NO_OF_RETRIES", noOfRetries);
          retrySettingsRow.set("REFRESH_MIN_RETRY", minRefreshRetry);
          retrySettingsRow.set("LOGON_STARTUP_MIN_RETRY", minLogonStartupRetry);
          retrySettingsDo.addRow(retrySettingsRow);
      	  retrySettingsDo = SyMUtil.getPersistence().add(retrySettingsDo);
      	  Long retry_id = (Long) retrySettingsRow.get("RETRY_SETTINGS_ID");
      	  DataObject taskToRetryDO = SyMUtil.getPersistence().constructDataObject();
          Row taskToRetryRow = new Row("TaskToAPDRetrySettings");
          taskToRetryRow.set("RETRY_SETTINGS_ID", retry_id);
          taskToRetryRow.set("TASK_ID", taskId);
          taskToRetryDO.addRow(taskToRetryRow);
          SyMUtil.getPersistence().add(taskToRetryDO);
      }
      
      
      //Getting scheduling time for performing schedule updates
      Long nextScheduledTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule(taskname);
      Properties taskprop = new Properties();
      if (nextScheduledTime != null && nextScheduledTime != -1) {
        taskprop.setProperty("nextScheduledTime", Utils.getEventTime(nextScheduledTime));	//No I18N
        taskprop.put("scheduleStartTime", nextScheduledTime);
      } else {
        taskprop.setProperty("nextScheduledTime", "--");	//No I18N
        taskprop.put("scheduleStartTime", new Long(-1));
      }
      Long next = (Long) taskprop.get("scheduleStartTime");
      execProp.put("NEXT_RUN_TIME", next);

      patchConfigUtil.addOrUpdateTaskExecutionDetails(taskId, execProp);

      // The per-task update, severity, application and approval-day rows are all deleted and
      // written again from the form, and each delete helper only prints its errors. Approval days
      // come back only when both values are set, so clearing them in the form removes the row.
      deleteTaskToUpdate(taskId);
      deleteTaskToSeverity(taskId);
      deleteTaskToApplications(taskId);
      deleteTaskToDays(taskId);
      populateTaskToUpdates(taskId, multipleConfigForm);
      populateTaskToApplications(taskId, multipleConfigForm);


      Integer days = (Integer) multipleConfigForm.get("PATCHES_APPROVED_BEFORE");
      Integer dateType = (Integer) multipleConfigForm.get("DATE_TYPE");

      if ((days != null) && (dateType != null)) {
        populateTaskToDays(taskId, days.intValue(), dateType.intValue());
      }


      // Session changes happen only after the commit: the saved id replaces taskID and the form is
      // dropped.
      SyMUtil.getUserTransaction().commit();
      request.getSession().setAttribute("taskID", taskId);
      request.getSession().removeAttribute("MULTIPLE_CONFIG");

      logger.log(Level.INFO, "Leaving addModifiedTaskDetails method ....");
      actionLogger.log(Level.INFO, "Modified apd Task with  task id ::" + taskId + " and name ::" + taskname + " and with operationType as ::" + operationType + " from ip :: " + request.getRemoteHost() + " by :: " + ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());

      String selectedTab = "Admin";
      if ((request.getParameter("selectedTab") != null) && (request.getParameter("selectedTab").equals("PatchMgmt"))){
    	  selectedTab = "PatchMgmt";
      }

      QuickLoadUtil.redirectURL("/patchSettings.do?actionToCall=showTaskList" + "&selectedTab=" + selectedTab, request, response);
      return null;
    } catch (Exception exp) {
      try
      {
        SyMUtil.getUserTransaction().rollback();
      } catch (Exception ex31) {
        logger.log(Level.WARNING, "Caught exception while rollback APD Task: ", ex31);
      }
      logger.log(Level.WARNING, "Exception while modifying automatic Patch deployment details... ", exp);
      return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping, "configFailure");
    }
  }
   


     /**
     * This method deletes the filter added for the Task.
     * @param taskId
     * @throws SyMException
     */
    public void deleteFiltersForTask(Long taskId) throws SyMException {
        try {
            // Every filter linked to the task through FilterToTask is deleted through
            // FilterHandler. The first failure stops the loop and is rethrown as SyMException
            // 1001, leaving the later filters in place.
            List<Long> filterIds = getFilterIds(taskId);
            int fsize = filterIds.size();
            for (int s = 0; s < fsize; s++) {
                Long fId = filterIds.get(s);
                FilterHandler.getInstance().deleteFilter(fId);
            }
        }
        catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Caught exception while deleting Filter for task: " + taskId, ex);
            throw new SyMException(1001, ex);
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while deleting Filter for task: " + taskId, ex);
            throw new SyMException(1001, ex);
        }
    }


    /**
     * This method returns the filter ids associated with the Task.
     * @param taskId
     * @return List
     * @throws SyMException
     */
    public List getFilterIds(Long taskId) throws SyMException {
        // Returns an empty list when no FilterToTask rows exist; ids are added in the order the
        // rows come back.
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
        }
        catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Error while retrieving filter ids for task id: " + taskId);
            throw new SyMException(1001, ex);
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Error while retrieving filter ids for task id: " + taskId, ex);
            throw new SyMException(1001, ex);
        }
        return filterIdList;
    }

    /**
     * This method is used to delete the Task.
     * @param actionmapping
     * @param actionform
     * @param request
     * @param response
     * @return ActionForward
     * @throws Exception
     */
    public ActionForward deleteTask(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Removes the alert settings and the alert schedule first, then the task itself, and
        // finally logs the event with the bare label and redirects to the list with a session
        // message.
        try {
            logger.log(Level.INFO, "In deletePatchSettings method.., taskID :" + request.getParameter("taskID"));
            Long taskID = new Long(request.getParameter("taskID"));
            String tname = TaskUtil.getInstance().getTaskNamefromTaskID(taskID);
            int position = tname.lastIndexOf("__");
            String taskName = tname.substring(0, position);
            alertUtil.removeAlertSettings(taskID,"apd-task-alert");
            
            // The alert schedule is the scheduler class whose TASK_ID input equals this task id;
            // that schedule's own task is then removed from the scheduler.
            Long schedulerClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDFromInput("TASK_ID",taskID.toString());
            if (schedulerClassID != null)
            {
                Long alertTaskId =  ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(schedulerClassID);
                if (alertTaskId != null)
                {   
                    SchedulerInfo.getInstance().removeScheduleForTask(alertTaskId);
                    logger.log(Level.INFO, "[Notification]deleteTask : alert task "+alertTaskId+ " has been delete for parent taskID :"+taskID);
                    actionLogger.log(Level.INFO, "[Notification]deleteTask : alert task "+alertTaskId+ " has been delete for parent taskID :"+taskID);
                }
            }
            
            patchConfigUtil.deleteAPDTask(taskID);
            String owner = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            Long customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
            request.getLocale();
            SYMClientUtil.getCurrentlyLoggedInUserID(request);
            String remarks = "desktopcentral.webclient.admin.APDTask_deleted";

            Object remarksArgs = taskName;
            dcEventLogUtil.addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO, owner, null, remarks, remarksArgs, false, customerId);
            // selectedTab is passed on as given; a missing value becomes the text null in the
            // redirect URL.
            String selectedTab = request.getParameter("selectedTab");
            String taskMsg = I18N.getMsg("desktopcentral.admin.customGroup.deleted_successfully", new Object[] {taskName});
            actionLogger.log(Level.INFO,"Deleted apd Task with  task id ::" + taskID+" from ip :: "+request.getRemoteHost()+" by :: "+ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
            request.getSession().setAttribute("Msg", taskMsg);
            QuickLoadUtil.redirectURL("/autopatchSettings.do?actionToCall=showAPDTaskList&selectedTab="+selectedTab, request, response);
        }
        catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while deleting automatic Patch deployment details... ", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping,
                    "configFailure");
        }
        return null;
    }

    /**
     * This method is used to suspend the Task.
     * @param actionmapping
     * @param actionform
     * @param request
     * @param response
     * @return ActionForward
     * @throws Exception
     */
    public ActionForward suspendTask(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Suspends the task's schedule, its child schedule and its current scan collection. When
        // the collection status allows it, it also suspends the deploy collection with the related
        // alert and WOL schedules. It then records Suspended and redirects.
        try {
            logger.log(Level.INFO, "In suspendTask method.., taskID :" + request.getParameter("taskID"));
            Long taskID = new Long(request.getParameter("taskID"));
            // schedulerClassID is required; a missing value makes new Long throw, and the request
            // ends in configFailure.
            Long schedulerClassId = new Long(request.getParameter("schedulerClassID"));
            Integer platFormID=1;
            // The platform id is used only in the redirect back to the details view.
            if (request.getParameter("platFormID") != null)
            {
                platFormID=new Integer(request.getParameter("platFormID"));
            }
            if (schedulerClassId != null) {
                ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, schedulerClassId);
                logger.log(Level.INFO, "Suspended the Task with task id as::" + taskID);
            }
            // The same STATUS SUSPENDED properties, with the current millisecond time, are reused
            // for the alert task below.
            Properties taskProp = new Properties();
            taskProp.put("STATUS", "SUSPENDED");
            Long time = new Long(System.currentTimeMillis());
            taskProp.put("modifiedTime", time);
            TaskUtil.getInstance().updateTaskDetails(taskID, taskProp);

            //Retrieving Child task id
            Long childTaskId = patchConfigUtil.getChildTaskId(taskID);
            if (childTaskId != null) {
                Long childSchedulerClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(childTaskId);
                if (childSchedulerClassID != null) {
                    ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, childSchedulerClassID);
                    logger.log(Level.INFO, "Suspended the Task with child task id as::" + childTaskId);
                    actionLogger.log(Level.INFO,"Suspended child Task for  apd task id ::" + taskID +" and with child Task as ::"+childTaskId);
                }
            }

            //Retrieving the Recent Collection
            DataObject apdCollDO = patchConfigUtil.getRecentCollDO(taskID);
            // The scan collection of the most recent history is suspended as DC-SYSTEM-USER.
            if (!apdCollDO.isEmpty()) {
                Row collRow = apdCollDO.getRow("APDScanCollHistory");
                Long scanCollId = (Long) collRow.get("SCAN_COLL_ID");
                if (scanCollId != null) {
                    Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
                    ConfigHandler.getInstance().suspendCollection(scanCollId, userID);
                    logger.log(Level.INFO, "Suspended the scan Configuration with collection id as::" + scanCollId);
                    actionLogger.log(Level.INFO,"Suspended scan Configuration for  apd task id ::" + taskID +" and with collection id as::"+scanCollId);
                }
                collRow = apdCollDO.getRow("APDDeployCollHistory");
                if (collRow != null) {
                    Long deployCollId = (Long) collRow.get("DEPLOY_COLL_ID");
                    int collStatus = CollectionUtil.getCollectionStatus(deployCollId);
                    // The deploy collection is left alone when its status is 15 or 1. Only other
                    // statuses lead to suspending it and to disabling the alert schedule and the
                    // WOL schedule linked through CollnToWOLTaskRel.
                    if (collStatus != 15 && collStatus != 1) {
                        Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
                        ConfigHandler.getInstance().suspendCollection(deployCollId, userID);
                        logger.log(Level.INFO, "Suspended the deploy Configuration with collection id as::" + deployCollId);
                        actionLogger.log(Level.INFO,"Suspended deploy Configuration for  apd task id ::" + taskID +" and with collection id as::"+deployCollId);
                        
                        Long schedulerClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDFromInput("TASK_ID",taskID.toString());
                        if (schedulerClassID != null)
                        {
                            Long alertTaskId =  ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(schedulerClassID);
                            if (alertTaskId != null)
                            {   
                                ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, schedulerClassID);
                                TaskUtil.getInstance().updateTaskDetails(alertTaskId, taskProp);
                                logger.log(Level.INFO, "[Notification]Suspended the Alert Task with Alert Task id as::" + alertTaskId+ "and with parent Task ID as::" + taskID);
                                actionLogger.log(Level.INFO, "[Notification]Suspended the Alert Task with Alert Task id as:: " + alertTaskId + " and with parent Task ID as::" + taskID);
                            }
                        }     
                        
                        Criteria crit = new Criteria(Column.getColumn("CollnToWOLTaskRel", "COLLECTION_ID"), deployCollId, QueryConstants.EQUAL);
                        DataObject wolDobj = SyMUtil.getPersistence().get("CollnToWOLTaskRel", crit);
                        if (!wolDobj.isEmpty())
                        {
                            Row wolRow = wolDobj.getFirstRow("CollnToWOLTaskRel");
                            // Only the first WOL task linked to the collection is handled.
                            long taskId = (Long) wolRow.get("TASK_ID");
                            String schedName = ApiFactoryProvider.getSchedulerAPI().getScheduleNameForTask(taskId);
                            if(schedName!=null){
                               ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, schedName);
                            }
                            logger.log(Level.WARNING, "Below WOL task supended :  task id => "+taskId+", deployCollId==>"+deployCollId);
                        }
                    }
                    else {
                        logger.log(Level.INFO, "Did Not the deploy Configuration with collection id as::" + deployCollId
                                + " as its status is " + collStatus);
                        actionLogger.log(Level.INFO, "Did Not the deploy Configuration with collection id as::" + deployCollId
                                + " as its status is " + collStatus +" for task ::" +taskID);
                    }
                }
            }

            // The stored result becomes Suspended, with result id 5 and the task_suspended remarks
            // key.
            Properties execProps = new Properties();
            execProps.put("LAST_RESULT", "Suspended");
            execProps.put("LAST_RESULT_ID", 5);
            execProps.put("REMARKS", "dc.patch.apd.task_suspended");

            patchConfigUtil.addOrUpdateTaskExecutionDetails(taskID, execProps);

            String owner = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            Long customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
            String tname = TaskUtil.getInstance().getTaskNamefromTaskID(taskID);
            int position = tname.lastIndexOf("__");
            String taskName = tname.substring(0, position);
            request.getLocale();
            SYMClientUtil.getCurrentlyLoggedInUserID(request);
            String remarks = "desktopcentral.webclient.admin.APDTask_suspended";

            Object remarksArgs = taskName;
            dcEventLogUtil.addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO, owner, null, remarks, remarksArgs, false, customerId);
            // selectedTab keeps PatchMgmt or Integration when given and otherwise becomes Admin.
            String selectedTab = "Admin";
            if ("PatchMgmt".equals(request.getParameter("selectedTab")))
            {
                selectedTab="PatchMgmt";
            }
            else if("Integration".equals(request.getParameter("selectedTab")))
            {
                selectedTab = "Integration";
            }
            actionLogger.log(Level.INFO,"Suspended apd Task with  task id ::" + taskID+" from ip :: "+request.getRemoteHost()+" by :: "+ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
            String fromDetailsView=request.getParameter("fromDetailsView");
            // fromDetailsView=true returns to this task's status page; otherwise the list page
            // shows a success message taken from the session.
            if(fromDetailsView!=null && fromDetailsView.equals("true"))
            {
                QuickLoadUtil.redirectURL("/patchSettings.do?actionToCall=viewTaskStatus&taskId="+taskID+"&selectedTab="+selectedTab+"&platFormID="+platFormID, request, response);
            }
            else
            {
                String taskMsg = I18N.getMsg(remarks, new Object[] {taskName});
                request.getSession().setAttribute("Msg", taskMsg); 
                QuickLoadUtil.redirectURL("/autopatchSettings.do?actionToCall=showAPDTaskList&selectedTab="+selectedTab, request, response);
            }

        }
        catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while suspending automatic Patch deployment details... ", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping,
                    "configFailure");
        }
        return null;
    }

    public ActionForward resumeTask(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Reverses suspendTask. It enables the schedule and child schedule, sets the task status,
        // resumes the scan collection and a status-5 deploy collection together with its alert and
        // WOL schedules, then rebuilds the execution details and redirects.
        try {
            logger.log(Level.INFO, "In resumeTask method.., taskID :" + request.getParameter("taskID"));
            Long taskID = new Long(request.getParameter("taskID"));
            Long schedulerClassId = new Long(request.getParameter("schedulerClassID"));
            Integer platFormID = 1;
            if (request.getParameter("platFormID") != null) {
                platFormID = new Integer(request.getParameter("platFormID"));
            }
            if (schedulerClassId != null) {
                ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, schedulerClassId);
                logger.log(Level.INFO, "Resumed the Task with task id as::" + taskID);
            }
            // resume child task
            Long childTaskId = patchConfigUtil.getChildTaskId(taskID);
            // A task with a child task is marked RUNNING and one without is marked SCHEDULED, both
            // stamped with the current millisecond time.
            if (childTaskId != null) {
                // resume child task
                Long childScheduleClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(childTaskId);
                if (childScheduleClassID != null) {
                    ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, childScheduleClassID);
                    logger.log(Level.INFO, "Resumed the Task with child task id as::" + childTaskId);
                    actionLogger.log(Level.INFO, "Resumed child Task for  apd task id ::" + taskID + " and with child Task as ::" + childTaskId);
                }
                Properties taskProp = new Properties();
                taskProp.put("STATUS", "RUNNING");                
                Long time = new Long(System.currentTimeMillis());
                taskProp.put("modifiedTime", time);
                TaskUtil.getInstance().updateTaskDetails(taskID, taskProp);
            }
            else {
                Properties taskProp = new Properties();
                taskProp.put("STATUS", "SCHEDULED");                
                Long time = new Long(System.currentTimeMillis());
                taskProp.put("modifiedTime", time);
                TaskUtil.getInstance().updateTaskDetails(taskID, taskProp);
            }
            Properties execProp = new Properties();
            DataObject taskDO = TaskUtil.getInstance().getTaskDetailsDO(taskID);
            // The emptyPage check runs after the schedules and the task status above have already
            // been changed.
            if (taskDO.isEmpty()) {
                logger.log(Level.WARNING, "No Such task data in DB...");
                return actionmapping.findForward("emptyPage");
            }
            Row taskRow = taskDO.getRow("TaskDetails");
            Integer opType = (Integer) taskRow.get("TYPE");
            DataObject apdCollDO = patchConfigUtil.getRecentCollDO(taskID);
            if (!apdCollDO.isEmpty()) {
                Row collRow = apdCollDO.getRow("APDScanCollHistory");
                Long scanCollId = (Long) collRow.get("SCAN_COLL_ID");
                Long historyId = (Long) collRow.get("TASK_HISTORY_ID");
                // resume scan
                if (scanCollId != null) {
                    Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
                    com.adventnet.sym.server.config.ConfigHandler.getInstance().resumeCollection(scanCollId, userID);
                    logger.log(Level.INFO, "Resumed the scan Configuration with collection id as::" + scanCollId);
                    actionLogger.log(Level.INFO, "Resumed scan Configuration for  apd task id ::" + taskID + " and with collection id as::" + scanCollId);
                }
                collRow = apdCollDO.getRow("APDDeployCollHistory");
                // resume deploy
                if (collRow != null) {
                    Long deployCollId = (Long) collRow.get("DEPLOY_COLL_ID");
                    int deployStatus = CollectionUtil.getCollectionStatus(deployCollId);
                    // Only a deploy collection with status 5 is resumed; opType is then set to 10
                    // for the execution-details lookup below.
                    if (deployStatus == 5) {
                        Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
                        com.adventnet.sym.server.config.ConfigHandler.getInstance().resumeCollection(deployCollId, userID);
                        logger.log(Level.INFO, "Resumed the deploy Configuration with collection id as::" + deployCollId);
                        actionLogger.log(Level.INFO, "Resumed deploy Configuration for  apd task id ::" + taskID + " and with collection id as::"
                                + deployCollId);
                        opType = 10;

                        Long schedulerClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDFromInput( "TASK_ID", taskID.toString());
                        if (schedulerClassID != null) {
                            Long alertTaskId = ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(schedulerClassID);
                            if (alertTaskId != null) {
                                ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, schedulerClassID);
                                Properties taskProp = new Properties();
                                taskProp.put("STATUS", "RUNNING");
                                TaskUtil.getInstance().updateTaskDetails(alertTaskId, taskProp);
                                logger.log(Level.INFO, "[Notification]Resumed alert scheduler  ::" + alertTaskId + " as  for task ::" + taskID);
                                actionLogger.log(Level.INFO, "[Notification]Resumed alert scheduler  ::" + alertTaskId + " as for task ::" + taskID);
                            }
                        }
                        
                        Criteria crit = new Criteria(Column.getColumn("CollnToWOLTaskRel", "COLLECTION_ID"), deployCollId,QueryConstants.EQUAL);
                        DataObject wolDobj = SyMUtil.getPersistence().get("CollnToWOLTaskRel", crit);
                        if(!wolDobj.isEmpty()){
                            Row wolRow = wolDobj.getFirstRow("CollnToWOLTaskRel");
                            long taskId = (Long) wolRow.get("TASK_ID");
                            
                            // resume WOL scheduler
                            String schedName = ApiFactoryProvider.getSchedulerAPI().getScheduleNameForTask(taskId);
                            if (schedName != null) {
                                ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, schedName);
                            }
                            logger.log(Level.WARNING, "Below WOL task resumed :  task id => "+taskId+", deployCollId ==> "+deployCollId);
                            
                            WakeOnLanDataUpdator.getInstance();
                            // After the WOL schedule is enabled, the list from
                            // getWOLNotScheduledComputers is passed to
                            // reConfigureScheduleForNextTZ together with the collection id and the
                            // WOL task id.
                            ArrayList nextTimezoneResList = WakeOnLanDataUpdator.getWOLNotScheduledComputers(taskId);
                            WakeOnLanDataUpdator.getInstance();
                            WakeOnLanDataUpdator.reConfigureScheduleForNextTZ(nextTimezoneResList,deployCollId, taskId);
                            logger.log(Level.WARNING, "Below WOL task time updated :  task id => "+taskId+", deployCollId ==> "+deployCollId);
                        }
                    }
                    else {
                        logger.log(Level.INFO, "Did not Resumed deploycoll ::" + deployCollId + " as its not suspended");
                        actionLogger.log(Level.INFO, "Did not Resumed deploycoll ::" + deployCollId + " as its not suspended for task ::" + taskID);
                    }
                }
                // When history exists, the execution details are derived from that history and
                // opType, with false as the last argument; deletePatchForTask passes TRUE there.
                execProp = patchConfigUtil.getcurrentExecuDetails(historyId, opType, execProp, false);
            }
            else {
                // With no collection history, the result is Scheduled (234) when a next run exists
                // and Completed (240) otherwise.
                Long nextExecTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForTask(taskID);
                if (nextExecTime != null && nextExecTime != -1) {
                    execProp.put("LAST_RESULT", "Scheduled");
                    execProp.put("LAST_RESULT_ID", 234);
                }
                else {
                    execProp.put("LAST_RESULT", "Completed");
                    execProp.put("LAST_RESULT_ID", 240);
                }
                execProp.put("REMARKS", "dc.patch.apd.task_resumed");
            }
            logger.log(Level.INFO, "updating TaskExecutionDetails table with execProp  :: " + execProp);
            patchConfigUtil.addOrUpdateTaskExecutionDetails(new Long(taskID), execProp);
            String owner = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            Long customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
            String tname = TaskUtil.getInstance().getTaskNamefromTaskID(taskID);
            int position = tname.lastIndexOf("__");
            String taskName = tname.substring(0, position);
            request.getLocale();
            SYMClientUtil.getCurrentlyLoggedInUserID(request);
            String i18n = "desktopcentral.webclient.admin.APDTask_resumed";
            Object remarksArgs = taskName;
            dcEventLogUtil.addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO, owner, null, i18n, remarksArgs, false, customerId);
            String selectedTab = "Admin";
            if ("PatchMgmt".equals(request.getParameter("selectedTab"))) {
                selectedTab = "PatchMgmt";
            }
            else if ("Integration".equals(request.getParameter("selectedTab"))) {
                selectedTab = "Integration";
            }
            actionLogger.log(Level.INFO, "Resumed apd Task with  task id ::" + taskID + " from ip :: " + request.getRemoteHost() + " by :: "
                    + ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
            String fromDetailsView = request.getParameter("fromDetailsView");
            if (fromDetailsView != null && fromDetailsView.equals("true")) {
                QuickLoadUtil.redirectURL("/patchSettings.do?actionToCall=viewTaskStatus&taskId=" + taskID + "&selectedTab=" + selectedTab + "&platFormID=" + platFormID, request, response);
            }
            else {
                String taskMsg = I18N.getMsg(i18n, new Object[] { taskName });
                request.getSession().setAttribute("Msg", taskMsg);
                QuickLoadUtil.redirectURL("/autopatchSettings.do?actionToCall=showAPDTaskList&selectedTab=" + selectedTab, request, response);
            }
            return null;
        }
        catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while resuming automatic Patch deployment details... ", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping, "configFailure");
        }
    }

    /**
     * Writes the single APDTasks row that ties the task to its platform id. Errors are printed
     * rather than thrown, so addTaskDetails continues even when this row is not saved.
     */
    private void populateAPDTasks(Long taskId, int platFormID) throws Exception {
        DataObject apdTaskDO = SyMUtil.getPersistence().constructDataObject();
        try {
            Row apdRow = new Row("APDTasks");
            apdRow.set("TASK_ID", taskId);
            apdRow.set("PLATFORM_ID", platFormID);
            apdTaskDO.addRow(apdRow);
            SyMUtil.getPersistence().add(apdTaskDO);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public ActionForward viewTaskStatus(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Builds the task status page. It sets the failed-dependency, target, notification,
        // suspension and action-link attributes, then forwards according to the selected tab.
        try {

            logger.log(Level.INFO, "In viewTaskStatus method.., taskID :" + request.getParameter("taskId"));
            request.setAttribute("disablecustomerfilter", "true");
            Long taskID = new Long(request.getParameter("taskId"));
            Long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");
            List patchIds = null;
            // Missing patches for the task are looked up with -1 as the second argument; a null
            // result leaves patchIds null for the download-failure lookup.
            Long[] missingPatchIds = patchConfigUtil.getMissingPatchesForTask(taskID,-1);
            if(missingPatchIds!=null) {
                patchIds = Arrays.asList(missingPatchIds);
            }
            List failedPatchWithFiles = patchConfigUtil.getPatchesWithDownloadFailedFiles(patchIds);
            if(failedPatchWithFiles!=null && !failedPatchWithFiles.isEmpty()) {
                request.setAttribute("isFailedDependencyFileAvailable", "true");
            } else {
                request.setAttribute("isFailedDependencyFileAvailable", "false");
            }
            
            request.setAttribute("targetData", TargetGenerationUtil.getTargetData(taskID, "FilterToTask", "TASK_ID", loginID));
            request.setAttribute("domainsMappedWithMultipleDS", TargetGenerationUtil.getDomainsMappedWithMultipleRO());
            // platFormID defaults to 1 and affects only the target lists and the page attribute.
            int platFormID = (request.getParameter("platFormID") == null) ? 1 : Integer.parseInt(request.getParameter("platFormID"));
            request.setAttribute("targetTypes", TargetGenerationUtil.getTargetTypesList(loginID, "Computer", platFormID));
            request.setAttribute("targetValues", TargetGenerationUtil.uiDataForTargetDefinition(loginID, "Computer", platFormID));
            request.setAttribute("taskId", taskID);
            request.setAttribute("selectedTreeElem", "apd");
            request.getSession().setAttribute("currentRefreshTime", System.currentTimeMillis());
            request.setAttribute("HELPURL", new StringBuilder().append(ProductUrlLoader.getInstance().getValue("dcUrl")).append(
                    "/help/patch_management/patch_management_configurations.html").append("?").append(ProductUrlLoader.getInstance().getValue("trackingcode")).append(
                    "&did=").append(ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING", 2)).append("#Managing_the_Scheduled_Tasks").toString());
            DataObject taskDO = TaskUtil.getInstance().getTaskDetailsDO(taskID);
            if (taskDO.isEmpty()) {
                logger.log(Level.WARNING, "No Such task data in DB...");
                return actionmapping.findForward("emptyPage");
            }
            Row taskRow = taskDO.getRow("TaskDetails");
            String tname = (String) taskRow.get("TASKNAME");
            String alertEmailAddr = alertUtil.getAlertEmailAddress("apd-task-alert", taskID);
            request.setAttribute("email", alertEmailAddr);
            int emailduration = alertUtil.getAlertDurTime(taskID, "apd-task-alert");
            request.setAttribute("emailduration", emailduration);
            boolean enablenotify = false;
            request.setAttribute("emailduration", emailduration);
            // Notification counts as enabled when an alert email exists; a duration alone does not
            // enable it.
            if (alertEmailAddr != null && !alertEmailAddr.isEmpty()) {
                enablenotify = true;
            }
            request.setAttribute("enablenotify", enablenotify);
            String mailServerNotConfigured = "true";
            boolean ismailServerConfigured = ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();
            if (ismailServerConfigured) {
                mailServerNotConfigured = "false";
            }
            request.setAttribute("MAIL_SERVER_NOT_CONFIGURED", mailServerNotConfigured);
            int position = tname.lastIndexOf("__");
            String label = tname.substring(0, position);
            label = IAMEncoder.encodeHTML(label);
            request.getSession().setAttribute("taskName", label);
            Integer opType = (Integer) taskRow.get("TYPE");
            request.setAttribute("opType", opType);
            String isTaskSuspended = "false";
            // A scheduler state of false marks the task as suspended for the page and also blocks
            // the deployNow flag.
            Long schedulerClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(taskID);
            boolean status = ApiFactoryProvider.getSchedulerAPI().getSchedulerState(schedulerClassID);
            if (!status) {
                isTaskSuspended = "true";
            }
            request.setAttribute("isTaskSuspended", isTaskSuspended);
            request.setAttribute("schedulerClassID", schedulerClassID);
            String tabSelection = request.getParameter("tabSelection");
            if (request.getParameter("scanStatusId") != null) {
                request.setAttribute("scanStatusId", request.getParameter("scanStatusId"));
            }
            if (request.getParameter("deployStatusId") != null) {
                request.setAttribute("deployStatusId", request.getParameter("deployStatusId"));
            }
            if (request.getParameter("downloadStatusId") != null) {
                request.setAttribute("downloadStatusId", request.getParameter("downloadStatusId"));
            }
            if (request.getParameter("severity") != null) {
                request.setAttribute("severity", request.getParameter("severity"));
            }
            Hashtable msgBoxDetails = patchConfigUtil.getTaskMsgBox(taskID, opType, loginID);
            request.setAttribute("msgBoxDetails", msgBoxDetails);
            int taskCollStatus = patchConfigUtil.gettaskCollectionStatus(taskID);
            // deployNow is offered when the task's collection status is 1 and the task is not
            // suspended.
            if (taskCollStatus == 1 && isTaskSuspended.equals("false")) {
                request.setAttribute("deployNow", "true");
            }

            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            boolean isAllManagedCompTech = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
            String showActionLink = "false";
            // Action links need the PatchMgmt_Write role. Technicians with All_Managed_Computer
            // always get them. For others, the links stay hidden when the task owner is one of the
            // All_Managed_Computer users; otherwise they are shown only when the task is outside
            // the user's excluded-task list and the owner is not mapped to the other kind of
            // scope.
            if (request.isUserInRole("PatchMgmt_Write")) {
                if (isAllManagedCompTech) {
                    showActionLink = "true";
                }
                else {

                    Long userId = new PatchConfigUtil().getUserIdForTask(taskID);
                    ArrayList adminLoginArray = DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
                    ViewConfigTableRetrieverAction viewconf = new ViewConfigTableRetrieverAction();
                    ArrayList adminUserList = viewconf.getUserIDforLogin(adminLoginArray);
                    if (!adminUserList.contains(userId)) {

                        // A custom-group technician is checked against the tasks excluded for its
                        // custom-group scope plus the tasks of deleted custom groups, and the
                        // owner must not be a remote-office-mapped user. The else branch is the
                        // mirror image for remote-office scope.
                        boolean iscgUser = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
                        if (iscgUser) {
                            ArrayList excludedTaskForCG = new PatchConfigUtil().getExcludeTaskIDForCGScopeView(loginID);
                            new PatchConfigUtil().getTaskIdForDeletedUser("FilterToRemoteOfficeMap", excludedTaskForCG);
                            ArrayList deletedCGtaskIds = new PatchConfigUtil().gettaskIDsforDeletedCG(userID);
                            excludedTaskForCG.addAll(deletedCGtaskIds);
                            ArrayList roUserList = viewconf.getScopeMappedUserIDs("UserRemoteOfficeMapping");
                            if (!excludedTaskForCG.contains(taskID) && !roUserList.contains(userId)) {
                                showActionLink = "true";
                            }
                        }
                        else {
                            ArrayList excludedTaskForRO = new PatchConfigUtil().getExcludedTaskIDForROScopeView(loginID);
                            new PatchConfigUtil().getTaskIdForDeletedUser("FilterToCustomGroupMap", excludedTaskForRO);
                            ArrayList deletedROtaskIds = new PatchConfigUtil().getTaskIDsforDeletedRO(userID);
                            excludedTaskForRO.addAll(deletedROtaskIds);
                            ArrayList cgUserList = viewconf.getScopeMappedUserIDs("UserCustomGroupMapping");
                            if (!excludedTaskForRO.contains(taskID) && !cgUserList.contains(userId)) {
                                showActionLink = "true";
                            }
                        }
                    }
                }
            }
            request.setAttribute("showActionLink", showActionLink);
            request.setAttribute("platFormID", platFormID);
            // A missing or empty tabSelection becomes summary for the page.
            if (tabSelection == null || tabSelection.equals("")) {
                tabSelection = "summary";
            }
            request.setAttribute("tabSelection", tabSelection);
            logger.log(Level.INFO, "Leaving showTaskList....");
            if ("PatchMgmt".equals(request.getParameter("selectedTab"))) {
                request.getSession().setAttribute("selectedTab", "PatchMgmt");
                request.setAttribute("applicablePatchesCount", PatchUtil.getInstance().getPatchReportDetails());
                return actionmapping.findForward(CustomerInfoUtil.isPMP()?"viewOldTaskStatusPagePMP":"viewTaskStatusPage1");
            }
            request.getSession().setAttribute("selectedTab", "Admin");
            return actionmapping.findForward("viewTaskStatusPage");
        }
        catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while showing task status details... ", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping, "configFailure");
        }
    }

	/**
	 * Fills the attributes for one tab of the task details page and forwards to a mapping named
	 * after the tab itself, so every tabSelection value the page sends needs a forward of the same
	 * name. Exceptions are printed, wrapped as 1002 and sent to configFailure.
	 */
	public ActionForward getTaskDetails(ActionMapping mapping,
                ActionForm form, HttpServletRequest request,
                HttpServletResponse response) {

		String tabSelection = request.getParameter("tabSelection");
		DataObject patchTypeDO = null;
		if(tabSelection == null || tabSelection.equals(""))
		{
			tabSelection = "summary";
		}

		try{
		String viewName="";
		long taskId = Long.parseLong(request.getParameter("taskId"));
		Long loginID=DCCoreUserHandler.getLoginId("PatchMgmt");


		request.setAttribute("targetData",TargetGenerationUtil.getTargetData(taskId,"FilterToTask","TASK_ID",loginID));
		request.setAttribute("domainsMappedWithMultipleDS",TargetGenerationUtil.getDomainsMappedWithMultipleRO());
		int platFormID = request.getParameter("platFormID") == null ? 1 : Integer.parseInt(request.getParameter("platFormID"));
		request.setAttribute("targetTypes",TargetGenerationUtil.getTargetTypesList(loginID,"Computer",platFormID));
		request.setAttribute("targetValues",TargetGenerationUtil.uiDataForTargetDefinition(loginID,"Computer",platFormID));
		String email=alertUtil.getAlertEmailAddress("apd-task-alert", taskId);
		request.setAttribute("email", email);
		int emailduration=alertUtil.getAlertDurTime(taskId,"apd-task-alert");
		boolean enablenotify=false;
		request.setAttribute("emailduration",emailduration);
		if(email!=null && !email.isEmpty())
		{
			enablenotify=true;
		}
		request.setAttribute("enablenotify",enablenotify);
		// lastmailnotify and nextmailnotify stay "0" when no periodic duration is set. With a
		// duration and an alert scheduler class, last is the formatted LAST_ALERT_TIME and next is
		// the formatted next run, or "-1" if there is none. With no scheduler class, both are
		// "-1".
		String lastmailnotify="0";
		String nextmailnotify="0";
		if(emailduration!=0)
		{
			Long schedulerClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDFromInput("TASK_ID", request.getParameter("taskId"));
			if(schedulerClassID != null){
				lastmailnotify = ApiFactoryProvider.getSchedulerAPI().getScheduleSpecificInputValue(schedulerClassID, "LAST_ALERT_TIME");
				// LAST_ALERT_TIME must be a numeric string; anything else throws and ends in
				// configFailure.
				lastmailnotify = Utils.getTime(new Long(lastmailnotify));
				nextmailnotify="-1";
				String scheduleName = (String) DBUtil.getValueFromDB("SchedulerClasses", "SCHEDULER_CLASS_ID", schedulerClassID, "SCHEDULER_NAME");
				Long nextExecTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule(scheduleName);
				if(nextExecTime!=null && nextExecTime!=-1)
				{
					nextmailnotify = Utils.getEventTime(nextExecTime);
				}
			}
			else
			{
				lastmailnotify="-1";
				nextmailnotify="-1";
			}
		}
		request.setAttribute("lastmailnotify", lastmailnotify);
		request.setAttribute("nextmailnotify", nextmailnotify);
		
		request.setAttribute("selectedTreeElem", "apd");
		// Unlike the other handlers, the default tab here is PatchMgmt, and the value is put on
		// the request, not in the session.
		String selectedTab = "PatchMgmt";
		if(request.getParameter("selectedTab")!=null)
		{
			selectedTab = request.getParameter("selectedTab");
		}
		request.setAttribute("selectedTab", selectedTab);
		// opType is required; a missing value throws NumberFormatException.
		int opType = Integer.parseInt(request.getParameter("opType"));
		// showOldData comes from its own parameter; without it, the mere presence of specialcase
		// turns it on.
		String showOldData = "false";
		if(request.getParameter("showOldData")!=null)
		{
			showOldData = request.getParameter("showOldData");
		}
		else if(request.getParameter("specialcase")!=null)
		{
			showOldData = "true";
		}
		request.setAttribute("showOldData", showOldData);
		Long historyId = patchConfigUtil.getRecentHistoryId(taskId);
		Long oldhistoryId = null;
		Boolean isNoMissingPatchesFound = false;
		Boolean isDrafted = false;
		String noDataString = I18N.getMsg("dc.common.NO_DATA_AVAILABLE") ;
		patchTypeDO = EPMDataProvider.getInstance().getPatchTypeList();
		List patchTypeList = EPMDataProvider.getInstance().getPatchTypeListFromDO(patchTypeDO);
		// A history id means the task has run at least once; the status key then picks the
		// placeholder text shown instead of an empty table.
		if(historyId != null)
		{
			request.setAttribute("isTaskStarted", "true");
			request.setAttribute("historyId", historyId);
			String currentStatuskey = PatchConfigUtil.getCurrentTaskStatus(taskId);
			if(currentStatuskey != null && currentStatuskey.equals("dc.patch.apd.scan_initiated"))
			{
				request.setAttribute("isScanRunning", "true");
				Long childTask = patchConfigUtil.getChildTaskId(taskId);
				Long nextExecTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForTask(childTask);
				if(nextExecTime!=null && nextExecTime!=-1)
				{	
					String startTime = Utils.getTime(nextExecTime);
					request.setAttribute("taskdownloadStartTime", startTime);
					noDataString = I18N.getMsg("dc.patch.apd.data_available_after_scan_completed", new Object[]{startTime});
				}
			}
			else if(currentStatuskey != null && currentStatuskey.equals("dc.patch.apd.download_initiated"))
			{
				request.setAttribute("isdownloadRunning", "true");	
				noDataString = I18N.getMsg("dc.patch.apd.deployment_initiated_after_download");
			}
			else if(currentStatuskey != null && currentStatuskey.equals("dc.patch.apd.awaiting_deployment"))
			{
				request.setAttribute("isConfigDefine", "true");	
				noDataString = I18N.getMsg("dc.patch.apd.awaiting_deployment");
			}
			else if(currentStatuskey != null && currentStatuskey.equals("dc.patch.apd.deployment_initiated"))
			{
				JSONObject statusToResJson = patchConfigUtil.getDeployCountJsonForTask(taskId);
				// The deploy-count JSON uses lower-case keys, so TOTAL_TARGET_COUNT is lowered to
				// total_target_count before the lookup; zero targets marks the patch list as
				// empty.
				long total=statusToResJson.getInt("TOTAL_TARGET_COUNT".toLowerCase());
				if(total==0)
				{
					request.setAttribute("isPatchesEmpty", "true");
				}
			}	
			else
			{
				// For any other status, a history with zero patches sets the no-missing-patches
				// flags; isNoMissingPatchesFound later selects the draft variant of the system and
				// patchx views.
				int total = patchConfigUtil.getPatchCountForHistory(historyId,null);
				if(total == 0)
				{
					request.setAttribute("noMissingPatches", "true");	
					isNoMissingPatchesFound = true;
					noDataString = I18N.getMsg("dc.patch.apd.No_missing_desc");
				}
			}
			String hideDownloadButton = "true";
			int taskCollStatus = patchConfigUtil.gettaskCollectionStatus(taskId);
			// The download button is shown for collection status 1 or 15, or for opType 8 after a
			// download failure, unless the status key is the suspended one. Status 15 also marks
			// no deployment, while status 1 or the opType 8 case marks the task as a draft.
			if(taskCollStatus == 1 || taskCollStatus == 15 || (opType == 8 && currentStatuskey.equals("dc.patch.download.Download_Failed")))
			{
				if(!currentStatuskey.equals("dc.db.config.status.suspended"))
				{
					hideDownloadButton="false";
				}
				if(taskCollStatus==15)
				{
					request.setAttribute("noDeployment", "true");
					noDataString = I18N.getMsg("dc.patch.util.some_patches_dload_fail");
				}
				else
				{
					isDrafted = true;
					request.setAttribute("inDraft", "true");
				}
			}
			request.getSession().setAttribute("hideDownloadButton", hideDownloadButton);
			oldhistoryId = patchConfigUtil.getOldHistoryId(taskId,historyId);
			// An older history whose patch status is downloaded or download-failed can offer its
			// old data. On the download tab it always does; on the system, patchx and patchdetails
			// tabs it does only when its deploy collection exists and has a status other than 1 or
			// 15.
			if(oldhistoryId != null)
			{
				Integer statusId = patchConfigUtil.getPatchStatus(oldhistoryId);
				if(statusId.intValue()==StatusConstants.PATCH_DLOADED || statusId.intValue() == StatusConstants.PATCH_DLOADING_FAILED)
				{
					if(tabSelection.equals("download"))
					{
						request.setAttribute("showOldDataClick", "true");
					}
					else if(tabSelection.equals("system") || tabSelection.equals("patchx") || tabSelection.equals("patchdetails"))
					{
						Long oldDeployColl = patchConfigUtil.getDeployCollIdFromHistoryId(oldhistoryId);
						if(oldDeployColl != null)
						{
							int collStatus = CollectionUtil.getCollectionStatus(oldDeployColl);
							if(collStatus != 1 && collStatus != 15)
							{
								request.setAttribute("showOldDataClick", "true");
							}
						}
					}
				}
			}
		}

		else
		{
			// Before the first run, the placeholder text quotes the next scheduled start time when
			// one exists.
			Long nextExecTime=ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForTask(taskId);
			if(nextExecTime!=null && nextExecTime!=-1)
			{
				String startTime = Utils.getTime(nextExecTime);
				request.setAttribute("taskScanStartTime", startTime);
				noDataString = I18N.getMsg("dc.patch.apd.data_available_after_scan_starts", new Object[]{startTime});
			}

		}
		// Scope lists for the scan, system and patchdetails tabs; a null list from the user
		// handler is replaced by an empty one, so the size attributes become 0.
		if(tabSelection.equals("scan") || tabSelection.equals("system") || tabSelection.equals("patchdetails")){
			List allDomainList = DCCoreUserHandler.getUserMappingDomainName(loginID);
			allDomainList = (allDomainList == null) ? new ArrayList() : allDomainList;
			request.setAttribute("domainList", allDomainList);
			request.setAttribute("domainListSize", allDomainList.size());

			List remoteOfficeList = DCCoreUserHandler.getUserMappingRO(loginID);
			remoteOfficeList = (remoteOfficeList == null) ? new ArrayList() : remoteOfficeList;
			request.setAttribute("remoteOfficeList", remoteOfficeList);
			request.setAttribute("remoteOfficeListSize", remoteOfficeList.size());

			List customGpList = DCCoreUserHandler.getUserMappingCG(loginID);
			customGpList = (customGpList == null) ? new ArrayList() : customGpList;
			request.setAttribute("customGpList", customGpList);
			request.setAttribute("customGpListSize", customGpList.size());
		}
		// The summary tab uses no view name; it gets the task details and a MULTIPLE_CONFIG form
		// from the mapping on the request instead.
		if(tabSelection.equals("summary")){
			DynaActionForm multipleConfigForm = SYMConfigUtil.getDynaActionForm(mapping, "MULTIPLE_CONFIG");
			request.setAttribute("MULTIPLE_CONFIG", multipleConfigForm);
			Hashtable taskDetails = patchConfigUtil.getTaskDetails(taskId);
			request.setAttribute("taskDetails", taskDetails);
			request.setAttribute("historyId", historyId);
		}
		else if(tabSelection.equals("scan"))
		{
			if(request.getParameter("scanStatusId")!=null)
			{
				request.setAttribute("scanStatusId", request.getParameter("scanStatusId"));
			}
			viewName="apdScanDetailsView";
			// showYetToScanRemark is false only when the scan collection status is 5; with no scan
			// collection, no flag is set.
			Long scanCollnID = patchConfigUtil.getScanCollIdFromTaskId(taskId);
			if(scanCollnID!=null)
			{
				int scanStatus = CollectionUtil.getCollectionStatus(scanCollnID);
				long scanModifiedTime= CollectionUtil.getModifiedTime(scanCollnID);
				request.setAttribute("scanModifiedTime", scanModifiedTime);
				if( scanStatus != 5){
                	request.setAttribute("showYetToScanRemark", "true");
                }
                else{
                	request.setAttribute("showYetToScanRemark", "false");
                }

			}
		}
		else if(tabSelection.equals("scanPatches"))
		{
			viewName="apdMissingPatchDetailsView";
			// With showOldData true and an older history present, the table shows the older
			// history's patches.
			if(showOldData.equals("true") && oldhistoryId != null)
			{
				historyId =  oldhistoryId;
			}
			request.setAttribute("patchTypeList", patchTypeList);
			request.setAttribute("historyId", historyId);
			request.setAttribute("scanPatches", "true");
			String severity = request.getParameter("severity");
			if(severity == null || severity.equals(""))
			{
				severity = "-1";
			}
			request.setAttribute("severity", severity);
		}
		else if(tabSelection.equals("download"))
		{
			viewName="downloadDetailsTable";
			if(request.getParameter("downloadStatusId")!=null)
			{
				request.setAttribute("downloadStatusId", request.getParameter("downloadStatusId"));
			}
			String showActionLink ="false";
			if(request.getParameter("showActionLink")!=null)
			{
				showActionLink = request.getParameter("showActionLink");
			}
			request.setAttribute("showActionLink", showActionLink);
			if(showOldData.equals("true") && oldhistoryId != null)
			{
				historyId =  oldhistoryId;
			}
			
			// Direct download switches to the apdDSDownloadDetails view and adds the branch
			// offices of this history's deploy targets.
			if(PatchUtil.getInstance().isDSDirectDownloadEnabled())
			{							
				viewName="apdDSDownloadDetails";
				List branchNameList = getDSDownloadBranchListForAPD(historyId);
				request.setAttribute("branchNameList", branchNameList);
			}
			request.setAttribute("patchTypeList", patchTypeList);
			request.setAttribute("historyId", historyId);
		}
		else if(tabSelection.equals("linuxDepDloadStatus"))
		{
			viewName="depDloadDetailsTable";
			request.setAttribute("historyId", historyId);
		}
		else if(tabSelection.equals("system"))
		{
			viewName="apdTaskSystemView";
			if(request.getParameter("deployStatusId")!=null)
			{
				request.setAttribute("deployStatusId", request.getParameter("deployStatusId"));
			}
			Hashtable taskDetails = patchConfigUtil.getTaskDetails(taskId);
			request.setAttribute("taskDetails", taskDetails);
			Long deployCollnID = patchConfigUtil.getDeployCollIdFromTaskId(taskId);
			if(deployCollnID!=null)
			{
				long deployModifiedTime= CollectionUtil.getModifiedTime(deployCollnID);
				request.setAttribute("deployModifiedTime", deployModifiedTime);
                int deployStatus = CollectionUtil.getCollectionStatus(deployCollnID);
                // showYetToDeployRemark is false only for deploy status 5, the same rule the scan
                // tab uses.
                if( deployStatus != 5){
                	request.setAttribute("showYetToDeployRemark", "true");
                }
                else{
                	request.setAttribute("showYetToDeployRemark", "false");
                }
			}
		}
		else if(tabSelection.equals("patchx"))
		{
			viewName="apdTaskPatchView";
			long installAfterTime = patchConfigUtil.getDeploymentCollCreatedTime(taskId);
			request.setAttribute("installAfterTime", installAfterTime);

		}
		else if(tabSelection.equals("patchdetails"))
		{
			viewName="apdTaskDetailedView";
			long installAfterTime = patchConfigUtil.getDeploymentCollCreatedTime(taskId);
			request.setAttribute("installAfterTime", installAfterTime);
		}
		else if(tabSelection.equals("filex"))
		{
			viewName="apdTaskFileView";
			// The file view also switches to its DS variant when direct download is on.
			if(PatchUtil.getInstance().isDSDirectDownloadEnabled())
			{							
				viewName="apdTaskDSFileView";
			}
			long installAfterTime = patchConfigUtil.getDeploymentCollCreatedTime(taskId);
			request.setAttribute("installAfterTime", installAfterTime);
		}

		if(!viewName.equals(""))
		{
			// Drafted tasks and tasks without missing patches use the draft variant of the view
			if((tabSelection.equals("system") || tabSelection.equals("patchx")) && (isNoMissingPatchesFound || isDrafted))
			{
				viewName = viewName+"ForDraft";
			}
			ModifyMCColumnTrimUtils.getInstance().globalViewTrim(viewName);
		}
		request.setAttribute("noDataString", noDataString);
		request.setAttribute("taskId", taskId);
		request.setAttribute("tabSelection", tabSelection);
		request.setAttribute("viewName", viewName);
		request.setAttribute("opType", request.getParameter("opType"));
		request.setAttribute("isDirectDownloadEnabled", PatchUtil.getInstance().isDSDirectDownloadEnabled());

	}
	catch(Exception exp){
		exp.printStackTrace();
	    return SYMClientUtil.handleException( new SyMException(1002, exp), request, mapping, "configFailure");
	}
	return mapping.findForward(tabSelection);
}
	
	/**
	 * Lists the branch offices of the resources targeted by one history's deploy collection, as
	 * Hashtables with REMOTE_OFF_ID and REMOTE_OFF_NAME. Users who do not manage all computers see
	 * only the branches of their custom-group resources or of their mapped remote offices. The
	 * list is empty when direct download is off or on any error.
	 */
	private List getDSDownloadBranchListForAPD(Long historyId) {
        List branchNameList = new ArrayList();
        try {
            if (PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
            	Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            	Boolean isAllManagedUser = DCCoreUserHandler.isUserManagingAllComputers(loginID);
                SelectQuery sq = new SelectQueryImpl(Table.getTable("APDDeployCollHistory"));
                // Join path: from the deploy collection history to its collection's resources,
                // then to each resource's branch membership, then to the branch office details.
                sq.addJoin(new Join("APDDeployCollHistory", "CollnToResources", new String[]{"DEPLOY_COLL_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
                sq.addJoin(new Join("CollnToResources", "BranchMemberResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                sq.addJoin(new Join("BranchMemberResourceRel", "BranchOfficeDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
                sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
                sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"));
                Criteria crit = new Criteria(Column.getColumn("APDDeployCollHistory", "TASK_HISTORY_ID"), historyId, QueryConstants.EQUAL);
                if(!isAllManagedUser) {
                	// A custom-group user is limited to its mapped resources by an IN criterion;
                	// any other restricted user is limited through the UserRemoteOfficeMapping
                	// rows for its login id.
                	if (DCCoreUserHandler.isUserMappedWithCustomGroup(loginID)) {
                		ArrayList resourceList = DCCoreUserHandler.getMappingResources(loginID);
                		Criteria resourceCrit = new Criteria(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"), resourceList.toArray(), QueryConstants.IN);
                		crit = crit.and(resourceCrit);
                	}
                	else {
                		sq.addJoin(new Join("BranchOfficeDetails", "UserRemoteOfficeMapping", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
                		crit = crit.and(new Criteria(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL));
                	}
                }
                sq.setCriteria(crit);

                DataObject dobj = SyMUtil.getPersistence().get(sq);
                if (!dobj.isEmpty()) {
                    Iterator iterator = dobj.getRows("BranchOfficeDetails");
                    while (iterator.hasNext()) {
                        Row row = (Row) iterator.next();
                        Hashtable branchOffHash = new Hashtable();
                        branchOffHash.put("REMOTE_OFF_ID", row.get("BRANCH_OFFICE_ID"));
                        branchOffHash.put("REMOTE_OFF_NAME", row.get("BRANCH_OFFICE_NAME"));
                        branchNameList.add(branchOffHash);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return branchNameList;
    }
    
    public ActionForward showDownloadDetails(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Opens the download details page for one history of a task. historyId and taskId must be
        // numeric, and selectedTab must be present because equals is called on it directly.
        try {
            logger.log(Level.INFO, "In showDownloadDetails method.., historyId :" + request.getParameter("historyId"));
            
            String viewName = "";
            Long historyId  = new Long(request.getParameter("historyId"));
            Long taskID  = new Long(request.getParameter("taskId"));
            request.setAttribute("selectedTreeElem", "apd");
            request.setAttribute("disablecustomerfilter", "true");
            request.getSession().setAttribute("currentRefreshTime", System.currentTimeMillis());           
            
            String dloadStatus = request.getParameter("dloadStatus");
            if(dloadStatus != null) {
                request.setAttribute("dloadStatus", dloadStatus);
            }
            
            if(historyId != null) {
                request.setAttribute("historyId", historyId);
            }

            if(request.getParameter("isDownLoadFailed") != null){
                request.setAttribute("isDownLoadFailed",request.getParameter("isDownLoadFailed"));
            }
            
            request.setAttribute("HELPURL", ProductUrlLoader.getInstance().getValue("dcUrl") + "/help/patch_management/patch_management_configurations.html" + "?" + ProductUrlLoader.getInstance().getValue("trackingcode") + "&did=" + ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING", 2) + "#Configure_Patch_Scan_Mode_and_Scan_Interval");

            DataObject taskDO = TaskUtil.getInstance().getTaskDetailsDO(taskID);
             
            if(taskDO.isEmpty()){
                logger.log(Level.WARNING, "No Such task data in DB...");
                return actionmapping.findForward("emptyPage");
            }

            Row taskRow = taskDO.getRow("TaskDetails");
            String tname = (String)taskRow.get("TASKNAME");
            int position = tname.lastIndexOf("__");
            String label = tname.substring(0, position);
            request.getSession().setAttribute("taskName", label);
            request.getSession().setAttribute("taskId", taskID);
            ModifyMCColumnTrimUtils.getInstance().globalViewTrim("downloadDetailsTable");
            logger.log(Level.INFO, "Leaving showDownloadDetails....");
            
            String hideDownloadButton = "true";
            // The download button is shown only for task collection status 1 or 15; the flag is
            // kept in the session.
            int taskCollStatus = this.patchConfigUtil.gettaskCollectionStatus(taskID);
            
            if(taskCollStatus == 1 || taskCollStatus == 15){
                hideDownloadButton = "false";
            }
            request.getSession().setAttribute("hideDownloadButton", hideDownloadButton);
            if (request.getParameter("selectedTab").equals("PatchMgmt")) {
                request.getSession().setAttribute("selectedTab", "PatchMgmt");
                request.setAttribute("applicablePatchesCount", PatchUtil.getInstance().getPatchReportDetails());
                return actionmapping.findForward("viewDownloadDetailsPage1");
            } else{
                request.getSession().setAttribute("selectedTab", "Admin");
                return actionmapping.findForward("viewDownloadDetailsPage");
            }
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while showing download details... ", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping, "configFailure");
        }
    }
    
    public ActionForward showPatchDeploymentDetails(ActionMapping actionmapping, ActionForm actionform, 
                                              HttpServletRequest request, 
                                              HttpServletResponse response) throws Exception {
        // Opens the per-computer patch page for a task; the presence of depStatusId switches it to
        // the failed-patches title and description. taskId, resourceId and selectedTab are
        // required.
        try {
            logger.log(Level.INFO, "In showPatchDeploymentDetails method.......");            
            String viewName = "";
            Long taskID  = new Long(request.getParameter("taskId"));
            String depStatusId = request.getParameter("depStatusId");
             
            String isFailedView = "false";
            String pageTitle = I18N.getMsg("dc.common.MISSING_PATCHES");
            String pageDesc = I18N.getMsg("dc.patch.xml.description13");
            
            if(depStatusId != null) {
                isFailedView = "true";
                pageTitle = I18N.getMsg("dc.patch.xml.Failed_Patches");
                pageDesc = I18N.getMsg("dc.patch.xml.description12");
            }
            
            request.setAttribute("isFailedView", isFailedView);
            request.setAttribute("pageTitle", pageTitle);
            request.setAttribute("pageDesc", pageDesc);
            
            request.getSession().setAttribute("taskId", taskID);
            request.setAttribute("selectedTreeElem", "apd");

            DataObject taskDO = TaskUtil.getInstance().getTaskDetailsDO(taskID);
             
            if (taskDO.isEmpty()) {
                logger.log(Level.WARNING, "No Such task data in DB...");
                return actionmapping.findForward("emptyPage");
            }
            
            Row taskRow = taskDO.getRow("TaskDetails");
            String tname = (String)taskRow.get("TASKNAME");
            int position = tname.lastIndexOf("__");
            String label = tname.substring(0, position);
            request.getSession().setAttribute("taskName", label);
            
            Long resourceId  = new Long(request.getParameter("resourceId"));
            String resName = SYMClientUtil.getNameOfResource(resourceId);
            request.setAttribute("resName", resName);
            
            PatchUtil patchutil = PatchUtil.getInstance();
            Long lastScanTime = patchutil.getLastSuccessfulScanTime(resourceId);
            
            // A last scan time of 0 or -1 shows NA; any other value is formatted with
            // Utils.getTime.
            if (lastScanTime != 0 && lastScanTime != -1) 
            {
                Utils ut = new Utils();
                request.setAttribute("reportGeneratedTime",Utils.getTime(lastScanTime));
            } else {
                request.setAttribute("reportGeneratedTime","NA");
            }
            
            Hashtable resourceDetails = patchutil.getOSDetails(resourceId);
            String remoteOffcieName = SoMUtil.getInstance().getRemoteOfficeName(resourceId);
            
            // Each optional detail is added to the OS details table only when its lookup is
            // non-null, so the page must treat every one of these keys as optional.
            if (remoteOffcieName != null) {
                resourceDetails.put("remoteOffcieName", remoteOffcieName);
            }
            
            String lastLoggedUserName = InvReportsUtil.getInstance().getUserName(resourceId);
            
            if (lastLoggedUserName != null) {
                resourceDetails.put("lastLoggedUserName", lastLoggedUserName);
            }
            
            String nameSpace = SoMUtil.getInstance().getNameSpaceForResourceID(resourceId);
            
            if (nameSpace != null) {
                resourceDetails.put("nameSpace",nameSpace);
            }
            
            String health = patchutil.getResourceHealthStatus(resourceId);
            
            if (health != null) {
                resourceDetails.put("health",health);
            }
            
            String resIP = SoMUtil.getInstance().getResourceIP(resourceId);
            
            if (resIP != null) {
                resourceDetails.put("resIP",resIP);
            }
            request.setAttribute("resourceDetails", resourceDetails);
            request.getSession().setAttribute("currentRefreshTime", System.currentTimeMillis());
            request.setAttribute("HELPURL", ProductUrlLoader.getInstance().getValue("dcUrl") + "/help/patch_management/patch_management_configurations.html" + "?" + ProductUrlLoader.getInstance().getValue("trackingcode") + "&did=" + ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING", 2) + "#Configure_Patch_Scan_Mode_and_Scan_Interval");
            logger.log(Level.INFO, "Leaving showDownloadDetails....");
            if (request.getParameter("selectedTab").equals("PatchMgmt")) {
                request.getSession().setAttribute("selectedTab", "PatchMgmt");
                request.setAttribute("applicablePatchesCount", PatchUtil.getInstance().getPatchReportDetails());
                return actionmapping.findForward("viewPatchDeploymentDetailsPage1");
            } else{
                request.getSession().setAttribute("selectedTab", "Admin");
                return actionmapping.findForward("viewPatchDeploymentDetailsPage");
            }
            
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while showing patch deployment details... ", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping, "configFailure");
        }
    }
    
    /**
     * Writes one APDTaskToUpdates row per ticked update type. Each id from
     * getSupportedUpdateTypeJson names a Boolean form property, and a true value saves that id;
     * ids 0 (SECURITY_UPDATE) and 2 (THIRD_PARTY_UPDATE) also save their severity choices.
     * JSONObject keys come back in no fixed order. Any exception stops the loop and is only
     * printed, leaving the remaining types unsaved.
     */
    private void populateTaskToUpdates(Long taskId, DynaActionForm multipleConfigForm)
    {
        try{
            
            JSONObject supportedUpdatesJson  =  getSupportedUpdateTypeJson();
            Iterator keys = supportedUpdatesJson.keys();
            
            while(keys.hasNext()){
                String updateIdStr = (String)keys.next();
                Integer updateId = Integer.parseInt(updateIdStr);
                String updateType = supportedUpdatesJson.getString(updateIdStr);
                Boolean updateValue = (Boolean) multipleConfigForm.get(updateType);
                if(updateValue != null && updateValue ){
                    patchConfigUtil.addToTaskToUpdates(taskId, updateId);
                    if(updateType.equalsIgnoreCase("SECURITY_UPDATE") ){
                        populateTaskToSeverities(taskId, multipleConfigForm, updateId);
                    }
                    else if(updateType.equalsIgnoreCase("THIRD_PARTY_UPDATE") ){
                        populateTaskToSeverities(taskId, multipleConfigForm, updateId);
                    }
                }
                
            }
            
        }catch(Exception ee){
            ee.printStackTrace();
        }
    }
    
    /**
     * Maps each update id, as a string key, to the name of its Boolean form property.
     * populateTaskToUpdates uses it to write ids, and initialiseFormWithUpdates uses it to turn
     * stored ids back into ticked boxes, so both directions stay in step only while this table
     * does.
     */
    private JSONObject getSupportedUpdateTypeJson(){
        
        JSONObject supportedUpdatesJson = new JSONObject();
        try{
             supportedUpdatesJson.put("0","SECURITY_UPDATE");
             supportedUpdatesJson.put("1","CRITICAL_UPDATE");
             supportedUpdatesJson.put("2","THIRD_PARTY_UPDATE");
             supportedUpdatesJson.put("3","UPDATES");
             supportedUpdatesJson.put("4","DEFINITION_UPDATES");
             supportedUpdatesJson.put("5","SERVICE_PACKS");
             supportedUpdatesJson.put("6","FEATURE_PACKS");
             supportedUpdatesJson.put("7","ROLLUPS");
             supportedUpdatesJson.put("8","TOOLS");
             supportedUpdatesJson.put("9","DRIVER");
             supportedUpdatesJson.put("10","OPTIONAL_UPDATES");
             supportedUpdatesJson.put("11","PREVIEW_ROLLUPS");
        }catch(Exception ee){
            ee.printStackTrace();
        }
        
        return supportedUpdatesJson;
    }
    
    /**
     * Saves the five severity choices for one update type. Update id 2 uses the THIRDPARTY_
     * property prefix and every other id uses SECURITY_. A null box is skipped, while false is
     * saved as false; for example, THIRDPARTY_LOW true saves (task, 2, 1, true).
     */
    private void populateTaskToSeverities(Long taskId, DynaActionForm multipleConfigForm, Integer updateId){
        try{
            String updateType = "SECURITY";
            if(updateId == 2){
                updateType = "THIRDPARTY";
            }
            
            // Severity ids: 4 critical, 3 important, 2 moderate, 1 low, 0 unrated
            Boolean severityStatus = (Boolean) multipleConfigForm.get(updateType+"_CRITICAL");
            Integer severityId = new Integer(4);
            if(severityStatus != null){
                patchConfigUtil.addToTaskToSeverities(taskId, updateId, severityId, severityStatus);
            }
            
            severityStatus = (Boolean) multipleConfigForm.get(updateType+"_IMPORTANT");
            severityId = new Integer(3);
            if(severityStatus != null){
                patchConfigUtil.addToTaskToSeverities(taskId, updateId, severityId, severityStatus);
            }
            
            severityStatus = (Boolean) multipleConfigForm.get(updateType+"_MODERATE");
            severityId = new Integer(2);
            if(severityStatus != null){
                patchConfigUtil.addToTaskToSeverities(taskId, updateId, severityId, severityStatus);
            }
            
            severityStatus = (Boolean) multipleConfigForm.get(updateType+"_LOW");
            severityId = new Integer(1);
            if(severityStatus != null){
                patchConfigUtil.addToTaskToSeverities(taskId, updateId, severityId, severityStatus);
            }
            severityStatus = (Boolean) multipleConfigForm.get(updateType+"_UNRATED");
            severityId = new Integer(0);
            if(severityStatus != null){
                patchConfigUtil.addToTaskToSeverities(taskId, updateId, severityId, severityStatus);
            }
            
        }catch(Exception ee){
            ee.printStackTrace();
        }
    }
    /**
     * Saves two application filters per task: kind 0 from includeMsAppType and
     * selectedMSApplications, and kind 1 from includeTPAppType and selectedTPApplications.
     * initialiseFormWithApplications reads them back using the same kinds 0 and 1.
     */
    private void populateTaskToApplications(Long taskId, DynaActionForm multipleConfigForm){
        try{
            Integer msAppTYpe = (Integer) multipleConfigForm.get("includeMsAppType");
            Integer tpAppTYpe = (Integer) multipleConfigForm.get("includeTPAppType");
            String msApplications = (String) multipleConfigForm.get("selectedMSApplications");
            String tpApplications = (String) multipleConfigForm.get("selectedTPApplications");
            patchConfigUtil.addToTaskApplications(taskId, new Integer(0), msAppTYpe, msApplications);
            patchConfigUtil.addToTaskApplications(taskId, new Integer(1), tpAppTYpe, tpApplications);            
            
        }catch(Exception ee){
            ee.printStackTrace();
        }      
    }
    
    /**
     * Keeps at most one APDTaskToDays row per task: it inserts the row when none exists, and
     * otherwise updates the first row found with the new days and date type.
     */
    private void populateTaskToDays(Long taskId, int days, int type) {
        try
        {
            Criteria crit = new Criteria(Column.getColumn("APDTaskToDays", "TASK_ID"), taskId, QueryConstants.EQUAL);
            DataObject dataObject = SyMUtil.getPersistence().get("APDTaskToDays", crit);
            if (dataObject.isEmpty()) 
            {
                Row r = new Row("APDTaskToDays");
                r.set("TASK_ID", taskId);
                r.set("DAYS", days);
                r.set("DATE_TYPE", type);
                dataObject.addRow(r);
                SyMUtil.getPersistence().add(dataObject);
            }
            else
            {
                Row r = (Row) dataObject.getRows("APDTaskToDays").next();
                r.set("DAYS", days);
                r.set("DATE_TYPE", type);
                dataObject.updateRow(r);
                SyMUtil.getPersistence().update(dataObject);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Deletes all APDTaskToUpdates rows of the task. addModifiedTaskDetails calls this and the
     * next three helpers before writing the rows again, and each helper only prints its errors.
     */
    private void deleteTaskToUpdate(Long taskId)
    {
        try{
            Column col = new Column("APDTaskToUpdates", "TASK_ID");
            Criteria criteria = new Criteria(col, taskId, QueryConstants.EQUAL);
            DataAccess.delete(criteria);            
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
        
    }
    /**
     * Deletes the severity rows that populateTaskToSeverities wrote for the task, for every update
     * type at once.
     */
    private void deleteTaskToSeverity(Long taskId)
    {
        try{
            Column col = new Column("APDTaskToSeverity", "TASK_ID");
            Criteria criteria = new Criteria(col, taskId, QueryConstants.EQUAL);
            DataAccess.delete(criteria);
            
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Deletes only the APDTaskToAppTypeFilter rows that match the task id.
     */
    private void deleteTaskToApplications(Long taskId)
    {
        try{
            Column col = new Column("APDTaskToAppTypeFilter", "TASK_ID");
            Criteria criteria = new Criteria(col, taskId, QueryConstants.EQUAL);
            DataAccess.delete(criteria);
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    } 
    
    /**
     * Deletes the approval-day row; populateTaskToDays writes it again only when both values are
     * set.
     */
    private void deleteTaskToDays(Long taskId)
    {
        try{
            Column col = new Column("APDTaskToDays", "TASK_ID");
            Criteria criteria = new Criteria(col, taskId, QueryConstants.EQUAL);
            DataAccess.delete(criteria);
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    } 
    
    /**
     * Ticks the form box of each update type stored for the task. The inner join with
     * UpdateDefinition keeps only stored ids that have a definition row, and security and
     * third-party types also load their severity choices. An id missing from
     * getSupportedUpdateTypeJson makes getString throw, which stops the loop and is only printed.
     */
    private DynaActionForm initialiseFormWithUpdates(Long taskId, DynaActionForm multipleConfigForm)
    {
        try
        {
            DataObject updatesDo = null;
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("APDTaskToUpdates"));
            Join join = new Join("APDTaskToUpdates", "UpdateDefinition", new String[] {"UPDATE_ID"}, new String[] {"UPDATEID"}, Join.INNER_JOIN);
            Column taskColumns = Column.getColumn("APDTaskToUpdates", "*");
            selectQuery.addSelectColumn(taskColumns);
            Column criteriaColumn = Column.getColumn("APDTaskToUpdates", "TASK_ID");
            Criteria criteria = new Criteria(criteriaColumn, taskId, QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);            
            updatesDo = SyMUtil.getPersistence().get(selectQuery);
            if (!updatesDo.isEmpty()) {
                JSONObject supportedUpdatedJson = getSupportedUpdateTypeJson();
                Iterator it = updatesDo.getRows("APDTaskToUpdates");
                Boolean isSelected = Boolean.TRUE;
                while (it.hasNext()) {
                    Row resRow = (Row) it.next();
                    int updateId = (Integer) resRow.get("UPDATE_ID");
                    String updateType = supportedUpdatedJson.getString(updateId +"");
                    multipleConfigForm.set(updateType, isSelected);
                    if(updateType.equalsIgnoreCase("SECURITY_UPDATE") ||
                       updateType.equalsIgnoreCase("THIRD_PARTY_UPDATE") )
                    {
                        initialiseFormWithSeverities(taskId, updateId, multipleConfigForm);
                    }
                }
            }
        }catch(Exception ee){
            ee.printStackTrace();
        }
        
        return multipleConfigForm;
    }
    
    /**
     * Loads the approval-day values, using -1 days and date type 0 when the task has no row.
     */
    private DynaActionForm initialiseFormWithApprovalDate(Long taskId, DynaActionForm multipleConfigForm)
    {
        try
        {
            Criteria crit = new Criteria(Column.getColumn("APDTaskToDays", "TASK_ID"), taskId, QueryConstants.EQUAL);
            DataObject dataObject = SyMUtil.getPersistence().get("APDTaskToDays", crit);
            if (dataObject.isEmpty()) 
            {
                multipleConfigForm.set("PATCHES_APPROVED_BEFORE", -1);
                multipleConfigForm.set("DATE_TYPE", 0);
                
            }
            else{
                Row r = (Row) dataObject.getRows("APDTaskToDays").next();
                Integer days = (Integer)r.get("DAYS");
                Integer type = (Integer)r.get("DATE_TYPE");
                multipleConfigForm.set("PATCHES_APPROVED_BEFORE", days);
                multipleConfigForm.set("DATE_TYPE", type);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return multipleConfigForm;
    }
    
    /**
     * Sets the five severity boxes of one update type from the stored rows; updateId 2 maps to the
     * THIRDPARTY_ prefix and other ids to SECURITY_. Severity ids outside 0 to 4 are ignored, and
     * a box with no row keeps its current value.
     */
    private DynaActionForm initialiseFormWithSeverities(Long taskId, Integer updateId, DynaActionForm multipleConfigForm){
        try{
            Criteria crit = new Criteria(Column.getColumn("APDTaskToSeverity", "TASK_ID"), taskId, QueryConstants.EQUAL);
            Criteria updateCrit = new Criteria(Column.getColumn("APDTaskToSeverity", "UPDATE_ID"), updateId, QueryConstants.EQUAL);
            DataObject severityDO = SyMUtil.getPersistence().get("APDTaskToSeverity", crit.and(updateCrit));
            if(!severityDO.isEmpty()){ 
                String updateType = "SECURITY"; 
                if(updateId == 2){
                    updateType = "THIRDPARTY";
                }
                
                Iterator it = severityDO.getRows("APDTaskToSeverity");
                while(it.hasNext()){
                    Row severityRow = (Row)it.next();
                    Integer severityId = (Integer)severityRow.get("SEVERITY_ID");
                    Boolean status = (Boolean) severityRow.get("STATUS");
                    if(severityId == 4){
                        multipleConfigForm.set(updateType+"_CRITICAL", status);
                    }
                    else if(severityId == 3){
                        multipleConfigForm.set(updateType+"_IMPORTANT", status);
                    }
                    if(severityId == 2){
                        multipleConfigForm.set(updateType+"_MODERATE", status);
                    }
                    if(severityId == 1){
                        multipleConfigForm.set(updateType+"_LOW", status);
                    }
                    if(severityId == 0){
                        multipleConfigForm.set(updateType+"_UNRATED", status);
                    }
                }
            }
                        
        }catch(Exception ee){
                ee.printStackTrace();
        }
        return multipleConfigForm;
    }

    /**
     * Loads the application filters of kind 0 and kind 1. A stored FILTER_TYPE of 0 sets only the
     * type. Any other value also rebuilds comma-separated product id and name lists from
     * APDTaskToApplications, skipping products with no name; for example, products 12 and 40 named
     * A and B give 12,40 and A,B.
     */
    private DynaActionForm initialiseFormWithApplications(Long taskId, DynaActionForm multipleConfigForm) {
        try {
            DataObject applicationDO = patchConfigUtil.getAPDApplicationDO(taskId, 0);
            if (!applicationDO.isEmpty()) {
                Row appTypeRow = applicationDO.getFirstRow("APDTaskToAppTypeFilter");
                Integer msAppType = (Integer) appTypeRow.get("FILTER_TYPE");
                multipleConfigForm.set("includeMsAppType", msAppType);
                if (msAppType != 0) {
                    String selectedMSApplications = "";
                    String selectedMSAppNames = "";
                    Iterator it = applicationDO.getRows("APDTaskToApplications");
                    while (it.hasNext()) {

                        Row r = (Row) it.next();
                        Integer proID = (Integer) r.get("PRODUCT_ID");
                        String proName = EPMPatchUtil.getInstance().getProductName(proID);
                        if ((proName != null) && (!proName.equalsIgnoreCase(""))) {
                            if (selectedMSApplications.equalsIgnoreCase("")) {
                                selectedMSApplications = proID + "";
                                selectedMSAppNames = proName;
                            } else {
                                selectedMSApplications = selectedMSApplications + "," + (proID + "");
                                selectedMSAppNames = selectedMSAppNames + "," + proName;
                            }
                        }
                    }
                    multipleConfigForm.set("selectedMSApplications", selectedMSApplications);
                    multipleConfigForm.set("selectedMSAppNames", selectedMSAppNames);
                }
            }
            applicationDO = patchConfigUtil.getAPDApplicationDO(taskId, 1);
            if (!applicationDO.isEmpty()) {
                Row appTypeRow = applicationDO.getFirstRow("APDTaskToAppTypeFilter");
                Integer tpAppType = (Integer) appTypeRow.get("FILTER_TYPE");
                multipleConfigForm.set("includeTPAppType", tpAppType);
                if (tpAppType != 0) {
                    String selectedTPApplications = "";
                    String selectedTPAppNames = "";
                    Iterator it = applicationDO.getRows("APDTaskToApplications");
                    while (it.hasNext()) {
                        Row r = (Row) it.next();
                        Integer proID = (Integer) r.get("PRODUCT_ID");
                        String proName = EPMPatchUtil.getInstance().getProductName(proID);
                        if ((proName != null) && (!proName.equalsIgnoreCase(""))) {
                            if (selectedTPApplications.equalsIgnoreCase("")) {
                                selectedTPApplications = proID + "";
                                selectedTPAppNames = proName;
                            } else {
                                selectedTPApplications = selectedTPApplications + "," + (proID + "");
                                selectedTPAppNames = selectedTPAppNames + "," + proName;
                            }
                        }
                    }
                    multipleConfigForm.set("selectedTPApplications", selectedTPApplications);
                    multipleConfigForm.set("selectedTPAppNames", selectedTPAppNames);
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return multipleConfigForm;
    }
    
    /**
     * Starts deployment of the task's current deploy collection when its status is 1 or 15, waits
     * for targets and status to settle, records the result, and after a successful start sets up
     * the periodic alert scheduler. The event log entry and the redirect happen whether or not a
     * deployment was started.
     */
    public ActionForward deployConfig(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            logger.log(Level.INFO, "In deployConfig method.., taskID :" + request.getParameter("taskID"));
            PatchConfigUtil patchConfig = new PatchConfigUtil();
            TaskUtil taskUtil = TaskUtil.getInstance();
            Long taskID = new Long(request.getParameter("taskID"));
            // The deploy collection comes from the task's most recent history.
            Long historyId = patchConfig.getRecentHistoryId(taskID);
            Long collectionID = patchConfig.getDeployCollIdFromHistoryId(historyId);
            Integer platFormID=1;
            if (request.getParameter("platFormID") != null) {
                platFormID = new Integer(request.getParameter("platFormID"));
            }

            CollectionUtil.getCollection(collectionID);
            int status = CollectionUtil.getCollectionStatus(collectionID);
            if ((status == 1) || (status == 15)) {

                //Inititates the deployment
                Properties props = new Properties();
                props.put("collectionId", collectionID);
                props.put("isPatchConfig", Boolean.TRUE);
                
                props.put("userName", ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
                // The collection and target versions are updated before the request is handed to
                // ConfigRequestHandler with request type 5 and the collection properties.
                ConfigHandler.getInstance().updateCollectionVersion(collectionID, false);
                ConfigHandler.getInstance().updateTargetVersion(collectionID, false, false);
                ConfigRequestHandler crh = new ConfigRequestHandler();
                props = crh.handleRequest(5, props);

                //Calls API for checking whether all target update completed
                Boolean iscollRunning = TargetHandler.isTargetsUpdateInProgress(collectionID);
                // These loops keep re-reading on the request thread, first until target update is
                // no longer in progress and then for as long as the status reads 13.
                while (iscollRunning) {
                    iscollRunning = TargetHandler.isTargetsUpdateInProgress(collectionID);
                }

                // wait while the collection status stays 13
                status = CollectionUtil.getCollectionStatus(collectionID);
                while (status == 13) {
                    status = CollectionUtil.getCollectionStatus(collectionID);
                }

                String lastresult = "Deployment Initiated"; //No i18n
                int lastresultId = 239;
                String remarks = "dc.patch.apd.deploy_initiated_for_all";
                Integer errorCode = null;
                // A settled status of 15 records Download Failed (237); any other status records
                // Deployment Initiated (239).
                if (status == 15) {
                    lastresult = "Download Failed"; //No i18n
                    lastresultId = 237;
                    remarks = "dc.patch.apd.not_all_patches_dloaded";
                    errorCode = new Integer(5202); //No i18n
                }
                Properties execProp = new Properties();
                execProp.put("LAST_RESULT", lastresult); //No i18n
                execProp.put("LAST_RESULT_ID", lastresultId); //No i18n
                execProp.put("REMARKS", remarks); //No i18n
                patchConfigUtil.addOrUpdateTaskExecutionDetails(taskID, execProp);

                //Configure the notification for patch availability
                if (lastresultId == 239) {
                    Long customerID = taskUtil.getCustomerIDFromTaskID(taskID);
                    Long userId = TaskUtil.getInstance().getUserIDFromTaskID(taskID);
                    String userName = patchConfigUtil.getUserNameForUserId(userId);
                    if (userName == null) {
                        userName = "DC-SYSTEM-USER"; //No i18n
                    }
                    
                    //configure the notification settings
                    String alertEmail = alertUtil.getAlertEmailAddress("apd-task-alert", taskID);
                    int periodicTime = alertUtil.getAlertDurTime(taskID, "apd-task-alert");
                    if ((alertEmail != null) && (!alertEmail.isEmpty()) && (periodicTime != 0)) {

                        //need to configure the schedule
                        SchedulerUtil.getInstance().addNotificationScheduler("apd-task-alert", taskID, periodicTime, 0, alertEmail, customerID, userId, userName);
                        logger.log(Level.INFO, "Alert scheduler has been created for task id " + taskID + " to execute every " + periodicTime + " hours.");
                    }
                }
            }
            String owner = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            Long customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
            request.getLocale();
            
            String tname = TaskUtil.getInstance().getTaskNamefromTaskID(taskID);
            // Unlike the other handlers here, a stored name without "__" is used whole instead of
            // causing a failure.
            int position = tname.lastIndexOf("__");
            String taskName = tname;
            if (position != -1) {
                taskName = tname.substring(0, position);
            }
            Long remoteUserID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            String i18n = "dc.patch.apd.APD_SUCCESS"; //No I18N
            // The event arguments join the collection id and the label with @@@, for example
            // 501@@@MyTask17.
            Object remarksArgs = collectionID + "@@@" + taskName;
            dcEventLogUtil.addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO, owner, null, i18n, remarksArgs, false, customerId);
            String selectedTab = "Admin";
            
            if ("PatchMgmt".equals(request.getParameter("selectedTab"))) {
                selectedTab = "PatchMgmt";
            }
            QuickLoadUtil.redirectURL("/patchSettings.do?actionToCall=viewTaskStatus&taskId=" + taskID + "&selectedTab=" + selectedTab + "&platFormID=" + platFormID, request, response);
            return null;
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while deploying the configuration for apd task ", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping, "configFailure");
        }
    }

    /**
     * Removes the selected patches from a task history and its deploy collection, then recomputes
     * the history's download status and the task's execution details. Errors are only printed, and
     * the handler writes no response and returns null.
     */
    public ActionForward deletePatchForTask(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            String selectedPatchList = request.getParameter("selectedPatchList");
            String taskId = request.getParameter("taskId");
            String historyId = request.getParameter("historyId");
            actionLogger.log(Level.INFO, "Deleting patches ::" + selectedPatchList + " for task ::" + taskId + " and historyId ::" + historyId);
            logger.log(Level.INFO, "Deleting patches ::" + selectedPatchList + " for task ::" + taskId + " and historyId ::" + historyId);
            Long hisId = new Long(historyId);
            Long collectionID = patchConfigUtil.getDeployCollIdFromHistoryId(hisId);
            // selectedPatchList is comma-separated; for example, 11,12 gives [11, 12] both as a
            // list and as the Long[] passed to removePatchesForHistory.
            ArrayList patchIds = Utils.convertAsLongList(selectedPatchList, ",");
            int size = patchIds.size();

            Long[] patchArray = new Long[size];
            for (int i = 0; i < size; i++) {
                patchArray[i] = ((Long) patchIds.get(i));
            }
            // Once the failed patches are gone, a collection at status 15 whose remaining patches
            // report as downloaded is moved to status 1.
            if (collectionID != null) {
                patchConfigUtil.removeDownloadFailedPatchesFromColln(collectionID, patchIds);
                boolean dloadStatus = PatchUtil.getInstance().getPatchDownloadStatusForColln(collectionID);
                int status = CollectionUtil.getCollectionStatus(collectionID);
                if (dloadStatus && (status == 15)) {
                    CollectionUtil.updateCollectionStatus(collectionID, 1);
                }
            }
            patchConfigUtil.removePatchesForHistory(hisId, patchArray);
            JSONObject patchJson = patchConfigUtil.getDloadPatchCountJsonForHistory(hisId);

            // Counts are read by numeric keys: success adds keys 221 and 222, and failure adds
            // keys 223 and 224. Example: 222=3, 221=2, 223=1 and 224=0 give success 5, failure 1
            // and total 6.
            int success = patchJson.getInt("222"); //No I18N
            int failure = patchJson.getInt("223");  //No I18N
            int available = patchJson.getInt("221");
            int yet_to_dload = patchJson.getInt("224"); //No I18N
            failure += yet_to_dload;
            success += available;
            int patchesWithFailedFiles = patchConfigUtil.getDloadFailedFileCountForHistory(hisId); // Get the DLoadFailed File Count

            int total = success + failure;
            Properties execProp = new Properties();
            String lastResult = ""; //No I18N
            Integer lastResultId = null;
            DataObject taskDO = TaskUtil.getInstance().getTaskDetailsDO(new Long(taskId));
            Row taskRow = taskDO.getRow("TaskDetails");
            Integer opType = (Integer) taskRow.get("TYPE");
            // With patches left, the history becomes Downloading Failed only when there are
            // failures and some patch has failed files, and Patches Downloaded otherwise. With no
            // patches left, it becomes No Missing Patches Found and the deploy collection is
            // deleted.
            if (total > 0) {
                if ((failure != 0) && (patchesWithFailedFiles != 0)) {
                    patchConfigUtil.updateHistoryPatchStatus(hisId, "Downloading Failed", StatusConstants.PATCH_DLOADING_FAILED);
                } else {

                    patchConfigUtil.updateHistoryPatchStatus(hisId, "Patches Downloaded", StatusConstants.PATCH_DLOADED);
                }
            } else {
                patchConfigUtil.updateHistoryPatchStatus(hisId, "No Missing Patches Found", StatusConstants.PATCH_DLOAD_NO_MISSING_PATCH);

                if (collectionID != null) {
                    CollectionUtil.deleteCollection(collectionID);
                }
            }

            execProp = patchConfigUtil.getcurrentExecuDetails(hisId, opType, execProp, Boolean.TRUE);
            logger.log(Level.INFO, "updating TaskExecutionDetails table with execProp  :: " + execProp); //No I18N
            patchConfigUtil.addOrUpdateTaskExecutionDetails(new Long(taskId), execProp);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces the task's notification settings. The existing alert is always deleted, and a new
     * one is added only when enablemail is true, together with the stored email addresses. For
     * task collection status 2 or 3 the alert scheduler is created right away; otherwise no
     * scheduler is created here.
     */
    public ActionForward modifyTaskNotificationSetting(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            actionLogger.log(Level.INFO, "Getting start the modify notification settings for taskID :" + request.getParameter("taskID"));
            TaskUtil taskUtil = new TaskUtil();
            Long taskID = new Long(request.getParameter("taskID"));
            String enablemail = request.getParameter("enablemail");
            //remove the existing settings
            alertUtil.deleteAlert("apd-task-alert", taskID);
            logger.log(Level.INFO, "Removed the notification settings for taskId " + taskID + " during modify the notification settings.");
            if ((enablemail != null) && (enablemail.equals("true"))) {
                String email = request.getParameter("email");
                // emailduration must be numeric when mail is enabled; otherwise parseInt throws
                // and the request ends in configFailure.
                int emailDuration = Integer.parseInt(request.getParameter("emailduration"));
                SyMUtil.addOrUpdateEmailAddr("APDTask", true, email);
                taskUtil.addOrUpdateTaskEmailAddr(taskID, email);
                alertUtil.addOrUpdateAlertSettings(taskID, "apd-task-alert", emailDuration, 0, email);
                logger.log(Level.INFO, "Update the notification settings for taskId " + taskID + " during modify the notification settings.");
                int taskCollStatus = patchConfigUtil.gettaskCollectionStatus(taskID);
                if ((taskCollStatus == 2) || (taskCollStatus == 3)) {
                    Long customerID = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
                    Long userID = TaskUtil.getInstance().getUserIDFromTaskID(taskID);
                    String userName = patchConfigUtil.getUserNameForUserId(userID);
                    if (userName == null) {
                        userName = "DC-SYSTEM-USER"; //No i18n
                    }
                    SchedulerUtil.getInstance().addNotificationScheduler("apd-task-alert", taskID, emailDuration, 0, email, customerID, userID, userName);
                    logger.log(Level.INFO, "Alert scheduler has been created for task id " + taskID + " to execute every " + emailDuration + ".");
                }
            }
            actionLogger.log(Level.INFO, "Successfully modififed the notification settings for taskID :" + request.getParameter("taskID"));
            return null;
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while modify the task notification setting details... ", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping, "configFailure");
        }
    }

    /**
     * Fills the template, deploy window, reboot and deployment-run fields of the form from the
     * task's rows, using defaults where a row is absent, and puts the template list and the
     * current user id on the request. Errors are printed, and the form is returned with whatever
     * was set before the failure.
     */
    private DynaActionForm updateDeploymentSettingsInForm(DynaActionForm multipleConfigForm, HttpServletRequest request, Long taskID, Long customerId, Integer platFormID) {
        try {
            DeploymentTemplateHandler tempHandler = new DeploymentTemplateHandler();
            DataObject taskToTemplateDO = DeploymentTemplateHandler.getTaskToTemplateDO(taskID);
            if (!taskToTemplateDO.isEmpty()) {
                Row taskToTemplateRow = taskToTemplateDO.getRow("APDTaskToDeployTemplate");
                Long templateid = (Long) taskToTemplateRow.get("TEMPLATE_ID");
                multipleConfigForm.set("TEMPLATE_ID", templateid);
                String tempName = tempHandler.getTemplateName(templateid);
                multipleConfigForm.set("TEMPLATE_NAME", tempName);
                Long userId = tempHandler.getTemplateUser(templateid);
                multipleConfigForm.set("USER_ID", userId);
            }
            List templatesList = DeploymentTemplateHandler.getInstance().getTemplatesList(customerId);
            Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            request.setAttribute("currentUserId", userID);
            if (templatesList != null) {
                request.setAttribute("templatesList", templatesList);
            }

            //Fetch the data inorder to initialise the form
            //the configuration window data for the task
            DataObject apdWindowDo = patchConfigUtil.getAPDWindowDO(taskID);
            // With no window row, the form shows the full day, 00:00:00 to 23:59:59.
            String windowStartTime = "00:00:00";
            String windowStopTime = "23:59:59";
            if (apdWindowDo.size("APDTaskToDeployWindow") > 0) {
                Row windowRow = apdWindowDo.getRow("APDTaskToDeployWindow");
                windowStartTime = (String) windowRow.get("WINDOW_START_TIME");
                windowStopTime = (String) windowRow.get("WINDOW_END_TIME");
            }
            multipleConfigForm.set("WINDOW_START_TIME", windowStartTime);
            multipleConfigForm.set("WINDOW_STOP_TIME", windowStopTime);

            DataObject dcrebootdo = getDO(taskID, "REBOOT_POLICY_ID", "TASK_ID", "DCRebootPolicy", "DCRebootPolicyToTask");
            Row r = dcrebootdo.getRow("DCRebootPolicy");
            // Reboot defaults when no policy is linked: reboot 0, timeout 5, exclude server 0 and
            // the localised default message.
            if (r != null) {
                multipleConfigForm.set("REBOOT_REQUIRED", r.get("REBOOT"));
                multipleConfigForm.set("EXCLUDE_SERVER", r.get("EXCLUDE_SERVER"));
                int tempTime = ((Integer) r.get("REBOOTTIME")).intValue();
                multipleConfigForm.set("REBOOT_TIME", new Integer(tempTime));
                multipleConfigForm.set("REBOOT_MESSAGE", r.get("MESSAGE"));
            } else {
                Integer rebootValue = new Integer(0);
                Integer rebootTimeOut = new Integer(5);
                Integer excludeServer = new Integer(0);

                String rebootMessage = I18N.getMsg("dc.admin.template.Desktop_Central_has_installed_the", new Object[0]);
                multipleConfigForm.set("REBOOT_REQUIRED", rebootValue);
                multipleConfigForm.set("EXCLUDE_SERVER", excludeServer);
                multipleConfigForm.set("REBOOT_TIME", rebootTimeOut);
                multipleConfigForm.set("REBOOT_MESSAGE", rebootMessage);
            }

            //deployment run settings......
            DataObject deploydo = getDO(taskID, "DEPLOYMENT_SETTINGS_ID", "TASK_ID", "DeploymentSettings", "DeploySettingsToTask");
            Row r1 = deploydo.getRow("DeploymentSettings");
            if (r1 != null) {
                multipleConfigForm.set("EXECUTION_OPTION", r1.get("INSTALL_OPTION"));
                multipleConfigForm.set("SHOW_PROGRESS", r1.get("DEPLOYMENT_PROGRESS"));
                multipleConfigForm.set("CONTINUE_DEPLOYMENT", r1.get("CONTINUE_DEPLOYMENT"));
                multipleConfigForm.set("SKIP_COLLECTION", r1.get("SKIP_COLLECTION"));
                long datetime1 = ((Long) r1.get("SKIP_TILL_TIME")).longValue();

                // SKIP_TILL_TIME is stored in seconds. A value other than -1 is turned back into
                // milliseconds, formatted as yyyy-MM-dd HH:mm:ss and split on the space into
                // SKIP_SCHEDULE_DATE and SKIP_SCHEDULE_TIME, and SKIP_COLL_TIME becomes 1; this
                // matches how addTaskDetails parses the two fields.
                if (datetime1 != -1) {
                    datetime1 = datetime1 * 1000;
                    String date_time = DateTime.longdateToString(datetime1, "yyyy-MM-dd HH:mm:ss");
                    String result[] = date_time.split(" ");
                    multipleConfigForm.set("SKIP_COLL_TIME", "1");
                    multipleConfigForm.set("SKIP_SCHEDULE_DATE", result[0]);
                    multipleConfigForm.set("SKIP_SCHEDULE_TIME", result[1]);
                }
            } else {
                // Run-setting defaults when no row is linked: execution option 2, progress 0,
                // continue deployment 0 and no skip.
                Integer installOpt = new Integer(2);
                Integer showProgress = new Integer(0);
                Integer skipCollection=new Integer(0);
                multipleConfigForm.set("EXECUTION_OPTION", installOpt);
                multipleConfigForm.set("SHOW_PROGRESS", showProgress);
                multipleConfigForm.set("CONTINUE_DEPLOYMENT", showProgress);
                multipleConfigForm.set("SKIP_COLLECTION",skipCollection);
                multipleConfigForm.set("SKIP_COLL_TIME", "0");
            }

        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return multipleConfigForm;
    }

    /**
     * Fill the MultipleConfigForm with the retry settings related to the task.
     *
     * @param multipleConfigForm The MultipleConfigForm which is used to store the form data
     * @param taskID The task ID for which the retry is settings will be updated.
     * @param platFormID The platform type of the current wizard.
     */
    private DynaActionForm updateRetrySettingsInForm(DynaActionForm multipleConfigForm, Long taskID, Integer platFormID) {
        try {
            DataObject retryDO = getDO(taskID, "RETRY_SETTINGS_ID", "TASK_ID", "APDRetrySettings", "TaskToAPDRetrySettings");
            Row r2 = retryDO.getRow("APDRetrySettings");
            // Only ENABLE_RETRY is stored, so its value also drives both sub-retry enable flags.
            if (r2 != null) {
                multipleConfigForm.set("ENABLE_RETRY", r2.get("ENABLE_RETRY"));
                multipleConfigForm.set("NO_OF_RETRIES", r2.get("NO_OF_RETRIES"));
                multipleConfigForm.set("REFRESH_MIN_RETRY", r2.get("REFRESH_MIN_RETRY"));
                multipleConfigForm.set("LOGON_STARTUP_MIN_RETRY", r2.get("LOGON_STARTUP_MIN_RETRY"));
                multipleConfigForm.set("ENABLE_REFRESH_MIN_RETRY", r2.get("ENABLE_RETRY"));
                multipleConfigForm.set("ENABLE_LOGON_STARTUP_MIN_RETRY", r2.get("ENABLE_RETRY"));
            } else {
                Boolean enableRetry = true;
                // retry is disabled by default for platform type 2
                if (platFormID.intValue() == 2) {
                    enableRetry = false;
                }
                // These defaults match showPatchSettings: 2 retries, 1 refresh retry and 1
                // logon/startup retry.
                Integer noOfRetries = new Integer(2);
                Integer minRefreshRetry = new Integer(1);
                Integer minLogonStartupRetry = new Integer(1);
                multipleConfigForm.set("ENABLE_RETRY", enableRetry);
                multipleConfigForm.set("NO_OF_RETRIES", noOfRetries);
                multipleConfigForm.set("REFRESH_MIN_RETRY", minRefreshRetry);
                multipleConfigForm.set("LOGON_STARTUP_MIN_RETRY", minLogonStartupRetry);
                multipleConfigForm.set("ENABLE_REFRESH_MIN_RETRY", enableRetry);
                multipleConfigForm.set("ENABLE_LOGON_STARTUP_MIN_RETRY", enableRetry);
            }
        } catch (Exception ee) {
            ee.printStackTrace();//No I18N
        }
        return multipleConfigForm;
    }

    /**
     * Used for refreshing the Deploy and Scan target.
     *
     * @param actionmapping The ActionMapping used to select this instance
     * @param actionform The optional ActionForm bean for this request (if any)
     * @param request The HTTP request we are processing
     * @param response The HTTP response we are creating
     * @return Method returns null. No forwarding is needed.
     */
    public ActionForward refreshAPDTargets(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {
        try {
            Long deployCollId = null, scanCollId = null;
            Long taskId = new Long(request.getParameter("taskId"));
            logger.log(Level.WARNING, "Going to re-populate the targets for tadk ID = {0}", taskId);
            deployCollId = new PatchConfigUtil().getDeployCollIdFromTaskId(taskId);
            scanCollId = new PatchConfigUtil().getScanCollIdFromTaskId(taskId);

            // Deploy targets are refreshed before scan targets; a missing collection is skipped,
            // and errors are only logged.
            if (deployCollId != null) {
                TargetHandler.getInstance().refreshTargets(deployCollId);
            }
            if (scanCollId != null) {
                TargetHandler.getInstance().refreshTargets(scanCollId);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while refreshing APD targets... ", ex);
        }
        return null;
    }

    /**
     * Check whether the Targets Update is in progress or not.
     *
     * @param actionmapping The ActionMapping used to select this instance
     * @param actionform The optional ActionForm bean for this request (if any)
     * @param request The HTTP request we are processing
     * @param response The HTTP response we are creating
     * @return Method returns null. No forwarding is needed.
     */
    public ActionForward isAPDTargetRefreshInProgress(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Defaults to 1. It becomes 0 only when the deploy collection is not refreshing and a scan
        // collection exists and is not refreshing, so a task with neither collection still answers
        // 1. Nothing is written if an exception occurs.
        String responseMessage = "1";
        try {
            logger.log(Level.WARNING, "Exception occoured in isAPDTargetRefreshInProgress");
            Long deployCollId = null, scanCollId = null;
            boolean isRefreshInProgress = false;
            Long taskId = new Long(request.getParameter("taskId"));

            deployCollId = new PatchConfigUtil().getDeployCollIdFromTaskId(taskId);
            scanCollId = new PatchConfigUtil().getScanCollIdFromTaskId(taskId);

            if (deployCollId != null) {
                isRefreshInProgress = TargetHandler.isTargetsUpdateInProgress(deployCollId);
            }
            if (isRefreshInProgress) {
                //If the method returns true, then return a simple string containing 1. Becuase, not matter if target update is in progress in scan or 
                //deploy collection, we have to give a hint to the JSP to keep on polling the refresh status...
            } else {
                if (scanCollId != null) {
                    if (TargetHandler.isTargetsUpdateInProgress(scanCollId)) {
                        //If the method returns true, then return a simple string containing 1. Becuase, not matter if target update is in progress in scan or 
                        //deploy collection, we have to give a hint to the JSP to keep on polling the refresh status...
                    } else {
                        responseMessage = "0";
                    }
                }
            }
            PrintWriter output = response.getWriter();
            output.println(responseMessage);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occoured in isAPDTargetRefreshInProgress", ex);
        }
        return null;
    }
    
    /**
     * This method is used to retrieve the value of the parameter from the request. If null, then
     * it sends the default value which is passed as a parameter.
     * 
     * @param request The HTTP request containing the values submitted by the user
     * @param parameterName The name of the parameter whose value is to be retrieved.
     * @param defaultValue The default value of the parameter.
     * @return String - value of the parameter 
     */
    private String getParameter(HttpServletRequest request, String parameterName, String defaultValue) {
        // Only a missing parameter gets the default; an empty string is returned as it is.
        String value = request.getParameter(parameterName);

        return (value == null) ? defaultValue : value;
    }

}
