package com.adventnet.sym.webclient.admin;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchDBHandler;
import com.adventnet.sym.server.patch.util.PatchDBUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.patch.util.QuickUpdatesUtil;
import com.adventnet.sym.server.util.DCUserAuditUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.adventnet.sym.webclient.tools.ToolsUtil;
import com.me.dc.server.license.DCLicenseImpl;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;

/**
 * Struts dispatch action for the automatic patch deployment settings page; the method to run is
 * picked from a request parameter, and each handler returns the forward to render.
 */
public class APDSettingsAction extends DispatchAction {

	  private static Logger logger = Logger.getLogger("AutomaticPatchDeploymentLogger");
	  /**
	   * One instance per action object; Struts reuses action objects across requests, so this
	   * helper is shared by concurrent requests.
	   */
	  PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
  	// Prepares the automatic patch deployment settings page: fills the request and the form
  	// with defaults, and copies an existing task's settings when cloning.
  	public ActionForward showPatchSettings(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
  		// Keeps "apd" highlighted in the admin tree for every forward, including the error
  		// forward.
  		request.setAttribute("selectedTreeElem", "apd");
  	    try {
  	      logger.log(Level.INFO, "Entering showPatchSettings method ....");
  	      // Reset per visit so a create or clone never carries over message or old-task state from
  	      // an earlier session page.
  	      request.getSession().setAttribute("action", "add");
  	      request.getSession().removeAttribute("schedulerDetailsMsg");
  	      request.getSession().removeAttribute("isOldTask");
  	      boolean isSOMConfigured = SoMUtil.getInstance().isSoMDefined();
  	      request.setAttribute("SOM_DEFINED", isSOMConfigured);
  	      String helpURL = ProductUrlLoader.getInstance().getValue("dcUrl") + "/help/patch_management/patch_management_configurations.html" + "?"
  	      + ProductUrlLoader.getInstance().getValue("trackingcode") + "&did=" + ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING", 2) + "#Configure_Patch_Scan_Mode_and_Scan_Interval";
  	      request.setAttribute("HELPURL", helpURL);
  	      request.setAttribute("isCreateConfig", "true");
  	      request.setAttribute("isAPD", "true");
  	      
  	      Long defaultUserID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
  	      request.setAttribute("default_userId", defaultUserID);

  	      List roList = null;
  	      Long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");
  	      Long userID = SYMConfigUtil.getUserID(request);
  	      String apdView = this.patchConfigUtil.getAPDViewforUser(userID);
  	      request.setAttribute("userView", apdView);
  	      // Platform defaults to 1 (Windows); 2 is Mac and 3 is Linux. The same mapping picks the
  	      // title, config name and forward below. A non-numeric platFormID throws
  	      // NumberFormatException, which ends up in the generic handler.
  	      Integer platFormID = Integer.valueOf(1);
  	      String platForm = request.getParameter("platFormID");
  	      boolean isProf = new DCLicenseImpl().isProfessionalEdition();
  	      request.setAttribute("isProf", Boolean.valueOf(isProf));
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

          JSONObject targetData = new JSONObject();
  	      request.setAttribute("targetData", targetData);
  	      boolean isRollupEnabled = PatchUtil.getInstance().isRollupEnabled();
  	      request.setAttribute("isRollupEnabled", Boolean.valueOf(isRollupEnabled));

  	      // The form comes from the MULTIPLE_CONFIG bean and is saved back to the session under
  	      // that name near the end.
  	      DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm(mapping, "MULTIPLE_CONFIG");
  	      String configName = "";
  	      String configType = "Computer";
  	      dynaForm.set("PLATFORM_ID", platFormID);

  	      String title = I18N.getMsg("dc.admin.patch.apd.automate_windows_task", new Object[0]);
  	      if (platFormID.intValue() == 2) {
  	    	  title = I18N.getMsg("dc.admin.patch.apd.automate_mac_task", new Object[0]);
  	      } else if (platFormID.intValue() == 3) {
  	    	  title = I18N.getMsg("dc.admin.patch.apd.automate_linux_task", new Object[0]);
  	      }
  	      ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("PatchMgmt", "Apd_Creation_Page");
  	      // 18 is the default deployment process. When cloning, it is replaced by the TYPE of the
  	      // source task.
  	      Integer operationType = Integer.valueOf(18);
  	      request.setAttribute("LABEL", title);
  	      request.setAttribute("parameterName", "");
  	      Boolean isOsUpdatesEnabled = Boolean.valueOf(false);
  	      Boolean isTPUpdatesEnabled = Boolean.valueOf(false);
  	      dynaForm.set("DEFINITION_UPDATES", Boolean.valueOf(false));
  	      PatchDBUtil patchDBUtil = new PatchDBUtil();
  	      List<Integer> selectedUpdateIds = patchDBUtil.getSelectedUpdateIds(platFormID);
  	      patchDBUtil.setSelectedUpdatesDisplaySettings(selectedUpdateIds, dynaForm);
  	      String scheduleTime = QuickUpdatesUtil.getQuickSchedulerTime();
  	      // When no quick scheduler time is stored, "60" is used as the input to the hours/minutes
  	      // conversion.
  	      scheduleTime = QuickUpdatesUtil.getSchedulerHrsMinsCalc(scheduleTime == null ? "60" : scheduleTime);
  	      request.setAttribute("QUICK_SCHEDULER_TIME", scheduleTime);
  	      // OS update choices are only offered when the matching platform's OS-update setting is
  	      // on. Otherwise isOsUpdatesEnabled stays false and no OS application JSON is set.
  	      if (((platFormID.intValue() == 1) && (PatchDBHandler.getPatchDBSettings("ENABLE_WIN_OS_UPDATES"))) || ((platFormID.intValue() == 2) && (PatchDBHandler.getPatchDBSettings("ENABLE_MAC_OS_UPDATES"))) || ((platFormID.intValue() == 3) && (PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_OS_UPDATES")))) {
  	    	  isOsUpdatesEnabled = patchDBUtil.applicationDetails(selectedUpdateIds, true);
  	    	  dynaForm.set("SECURITY_UPDATE", Boolean.valueOf(false));
  	    	  dynaForm.set("CRITICAL_UPDATE", Boolean.valueOf(false));
  	    	  dynaForm.set("UPDATES", Boolean.valueOf(false));
  	    	  JSONObject osApplicationDetails = this.patchConfigUtil.getApplicationBrowserJSON(platFormID, 0);
  	    	  request.setAttribute("osApplicationDetails", osApplicationDetails);
  	      }
  	      // The same gating applies to third-party updates, using the platform's TP setting and
  	      // application browser type 1.
  	      if (((platFormID.intValue() == 1) && (PatchDBHandler.getPatchDBSettings("ENABLE_WIN_TP_UPDATES"))) || ((platFormID.intValue() == 2) && (PatchDBHandler.getPatchDBSettings("ENABLE_MAC_TP_UPDATES"))) || ((platFormID.intValue() == 3) && (PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_TP_UPDATES")))) {
  	    	  dynaForm.set("THIRD_PARTY_UPDATE", Boolean.valueOf(false));
  	    	  isTPUpdatesEnabled = patchDBUtil.applicationDetails(selectedUpdateIds, false);
  	    	  JSONObject tpApplicationDetails = this.patchConfigUtil.getApplicationBrowserJSON(platFormID, 1);
  	    	  request.setAttribute("tpApplicationDetails", tpApplicationDetails);
  	      }
  	      dynaForm.set("PATCHES_APPROVED_BEFORE", Integer.valueOf(0));
  	      dynaForm.set("DATE_TYPE", Integer.valueOf(0));
  	      request.setAttribute("isOsUpdatesEnabled", isOsUpdatesEnabled);
  	      request.setAttribute("isTPUpdatesEnabled", isTPUpdatesEnabled);

  	      dynaForm.set("APD_PATCH_PROCESS", operationType);

  	      // For a platform value other than 1 to 3 the config name stays empty and the title stays
  	      // the Windows one.
  	      if (platFormID.intValue() == 1) {
  	    	  configName = "AUTO_PATCH_DEPLOY";
  	      }
  	      else if (platFormID.intValue() == 2) {
  	    	  configName = "AUTO_MAC_PATCH_DEPLOY";
  	      }
  	      else if (platFormID.intValue() == 3) {
  	    	  configName = "AUTO_LINUX_PATCH_DEPLOY";
  	      }

  	      // Takes a value from a sequence so the default task name differs on each visit, e.g.
  	      // MyTask57.
  	      long suffixLong = ToolsUtil.getNextSequenceValue();
  	      dynaForm.set("LABEL", "MyTask" + suffixLong);
  	      PatchUtil patchUtil = PatchUtil.getInstance();
  	      dynaForm.set("CONFIG_TYPE", configType);
  	      dynaForm.set("CURRENT_CONFIG", configName);

  	      boolean isAdminUserOrTechAllMC = SYMClientUtil.isUserInRole(request, "All_Managed_Computer");
  	      request.setAttribute("isAdminUserOrTechAllMC", Boolean.valueOf(isAdminUserOrTechAllMC));

  	      boolean isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
  	      if (isTechMapWithCG) {
  	    	  dynaForm.set("isTechMappedWithCG", Boolean.valueOf(true));
  	      }

  	      // A non-null list marks the technician as mapped to remote offices, even when the list
  	      // is empty.
  	      roList = DCCoreUserHandler.getUserMappingRO(loginID);
  	      if (roList != null) {
  	    	  dynaForm.set("isTechMappedWithRO", Boolean.valueOf(true));
  	      }
  	      request.setAttribute("configType", configType);

  	      ConfigurationUtil configurationUtil = ConfigurationUtil.getInstance();
  	      configurationUtil.setRBCASettingsForTechnician(request);

  	      // Loads the targets of the chosen config into the bean, so it needs CONFIG_TYPE and
  	      // CURRENT_CONFIG set first.
  	      SYMConfigUtil.updateTargetsInBean(mapping, dynaForm, request, configName, configType);
  	      dynaForm.set("IS_SINGLE_CONFIG", Boolean.valueOf(true));
  	      dynaForm.set("IS_SINGLE_CONFIG", Boolean.valueOf(true));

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

  	      // Kept as a string and then parsed, so the attribute is Boolean true only when no mail
  	      // server is configured.
  	      String mailServerNotConfigured = "true";
  	      boolean ismailServerConfigured = ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();
  	      if (ismailServerConfigured) {
  	    	  mailServerNotConfigured = "false";
  	      }
  	      request.setAttribute("MAIL_SERVER_NOT_CONFIGURED", Boolean.valueOf(mailServerNotConfigured));
  	      Long customerId = com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil.getCustomerID(request);
  	      boolean isPatchApprovalEnabled = patchUtil.isgeneralPatchSettingsEnabled(customerId, "PATCH_APPROVAL");
  	      if (isPatchApprovalEnabled) {
  	    	  request.setAttribute("patchApproval", "true");
  	      } else {
  	    	  request.setAttribute("patchApproval", "false");
  	      }
  	      List templatesList = DeploymentTemplateHandler.getInstance().getTemplatesList(customerId);
  	      // userID is reassigned here: earlier it was the value used to look up the APD view, now
  	      // it is the currently logged-in user.
  	      userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
  	      request.setAttribute("currentUserId", userID);
  	      if (templatesList != null) {
  	    	  request.setAttribute("templatesList", templatesList);
  	    	  // -1 means no template is chosen. It is set only when templates exist, so the
  	    	  // dropdown starts with nothing selected.
  	    	  dynaForm.set("TEMPLATE_ID", Long.valueOf(-1));
  	      }

  	      // Cloning needs both clone=true and a taskID; without a taskID the page is a plain
  	      // create page with the defaults set above. A taskID that is not a number makes parseLong
  	      // throw, which ends up in the generic handler as error 1002.
  	      if (("true".equals(request.getParameter("clone"))) && (request.getParameter("taskID") != null)) {
  	    	  Long taskId = Long.valueOf(Long.parseLong(request.getParameter("taskID").toString()));
  	    	  // The initialise calls overwrite the defaults set earlier, so they must stay after
  	    	  // them; moving them up would let the defaults win over the cloned task's values.
  	    	  request = initialiseFormWithExpirySettings(taskId, request);
  	    	  dynaForm = initialiseFormWithUpdates(taskId, dynaForm);
  	    	  dynaForm = initialiseFormWithApprovalDate(taskId, dynaForm);
  	    	  dynaForm = initialiseFormWithApplications(taskId, dynaForm);
  	    	  dynaForm = updateAlertSettingsInForm(taskId, dynaForm);
  	    	  DataObject taskDO = TaskUtil.getInstance().getTaskDetailsDO(taskId);

  	    	  // Only a full clone copies the source task's targets. The target values are then
  	    	  // built for the task owner's login, so a technician sees the owner's scope, not only
  	    	  // their own.
  	    	  if ("All".equals(request.getParameter("cloneType"))) {
				  long collectionId = patchConfigUtil.getCollectionIdFromTask(taskId);
  	    		  request.setAttribute("targetData", TargetGenerationUtil.getTargetData(Long.valueOf(collectionId), "FilterToCollection", "COLLECTION_ID", loginID));
  	    		  request.setAttribute("targetTypes", TargetGenerationUtil.getTargetTypesList(loginID, "Computer", platFormID));
  	    		  Long taskTechId = DCUserAuditUtil.getInstance().getOwnerLoginIDForTask(taskId);
  	    		  request.setAttribute("targetValues", TargetGenerationUtil.uiDataForTargetDefinition(loginID, "Computer", taskTechId, platFormID));
  	    		  request.setAttribute("domainsMappedWithMultipleDS", TargetGenerationUtil.getDomainsMappedWithMultipleRO());
  	    	  }
  	    	  // When the task row is missing, the clone keeps the default label and type and skips
  	    	  // the deployment settings; the settings already copied above still apply.
  	    	  if (!taskDO.isEmpty()) {
  	    		  Row taskRow = taskDO.getRow("TaskDetails");
  	    		  Integer type = (Integer)taskRow.get("TYPE");
  	    		  dynaForm.set("APD_PATCH_PROCESS", type);

  	    		  String tname = (String)taskRow.get("TASKNAME");
  	    		  // The clone gets "_Copy" appended to its name, e.g. "Weekly" becomes
  	    		  // "Weekly_Copy", instead of the generated "MyTask<n>" label.
  	    		  dynaForm.set("LABEL", tname + "_Copy");

  	    		  String description = (String)taskRow.get("DESCRIPTION");
  	    		  dynaForm.set("DESCRIPTION", description);
  	    		  dynaForm = updateDeploymentSettingsInForm(dynaForm, request, taskId, customerId, platFormID);
  	    	  }
  	      }
  	      // The notice shows until the patch DB settings page is marked visited; a missing value
  	      // counts as not visited.
  	      dynaForm.set("SHOW_PATCH_DB_ENHANCEMENT_MSG", Boolean.valueOf(!"true".equalsIgnoreCase(patchUtil.getPatchDBParameter("IS_PATCH_DB_SETTINGS_PAGE_VISITED"))));
  	      // The form is stored only after every default and cloned value is in place, because the
  	      // JSP reads this session copy.
  	      request.getSession().setAttribute("MULTIPLE_CONFIG", dynaForm);

          boolean testGroupsAvailable = new PatchConfigUtil().isTestGroupCreated();
          request.setAttribute("testGroupsAvailable", Boolean.valueOf(testGroupsAvailable));
          logger.log(Level.INFO, "Leaving showPatchSettings method ....");

  	      // The forward depends on the calling tab and the platform: PatchMgmt goes to the "...2"
  	      // pages, Integration to one shared page, and anything else to the admin "...1" pages.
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

}
