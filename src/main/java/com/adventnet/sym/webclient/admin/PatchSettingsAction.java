/*
 * Handles the patch-database settings screen through two dispatch methods that hand off through
 * the session. showUpdateDBPage loads the vulnerability-DB update schedule, the notification
 * e-mail, the stored per-OS update selections and edition and licence flags into the request and
 * form, then forwards to a view. setPatchSettings saves the submitted schedule and update
 * selections, starts follow-up work when the selections changed, puts a result message in the
 * session and redirects back to showUpdateDBPage. That page reads the message once and then
 * removes it. getUpdatesJson turns the submitted form into the settings JSON that setPatchSettings
 * compares with the stored settings.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseListenerImpl;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchDBHandler;
import com.adventnet.sym.server.patch.util.PatchDBUtil;
import com.adventnet.sym.server.patch.util.PatchSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.server.license.DCLicenseImpl;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;

import java.net.URLDecoder;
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
import org.json.JSONObject;

/**
 * DispatchAction calls the public method named by the request parameter set on the Struts mapping;
 * the redirect in setPatchSettings uses actionToCall=showUpdateDBPage to come back here.
 */
public class PatchSettingsAction extends DispatchAction {
	
	private static Logger logger = Logger.getLogger(PatchSettingsAction.class.getName());
	PatchUtil patchUtil = PatchUtil.getInstance();

	/**
	 * Always returns null, so Struts does no forward of its own; on the normal path the response
	 * is a redirect to showUpdateDBPage. Any exception, including a JSON parse failure, is printed
	 * and the method still returns null, without that redirect or a session message.
	 */
	public ActionForward setPatchSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){

		String forwardString = null;
		request.setAttribute("customersegmentation", "false");
		String alertMsg = "";
		String selectedTab = "Admin";
		try {
			// Only the exact value PatchMgmt changes the tab; any other or missing value keeps
			// Admin, and the choice is carried into the redirect URL.
			if("PatchMgmt".equals(request.getParameter("selectedTab"))){
				selectedTab = "PatchMgmt";
			}
		    String jsonString = "";
		    PatchDBHandler patchdbHandler = new PatchDBHandler();
		    // This owner is attached to the new schedule and to the async task; it is replaced by
		    // the login name before the event is logged.
		    String owner = DMUserHandler.getUserName(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID());
		    // When the SAS flag is set, the whole schedule block is skipped and only the
		    // update-selection settings below are processed.
		    if(!CustomerInfoUtil.isSAS){
		      if(request.getParameter("scheduleJsonObj") != null){
		          jsonString = request.getParameter("scheduleJsonObj");
		          // The parameter carries URL-encoded JSON. If it is absent the string stays
		          // empty, and new JSONObject("") throws, which sends control straight to the
		          // catch block.
		          jsonString = URLDecoder.decode(jsonString, "UTF-8");
		          logger.log(Level.INFO, "jsonString is : " + jsonString);
		      }
	
		      JSONObject schedulerJson = new JSONObject(jsonString);
	
		      DynaActionForm dynaForm = (DynaActionForm) form;
		      String operationType = null;
	
		      String workflowName = "AutoUpdateDBTask";
		      String schedulerName = "AutoUpdateDBScheduler";
		      String workEngineId = "PatchManagement";		
		      // optBoolean yields false when the key is missing, so a schedule JSON without
		      // schedulerDisabled goes to the enable branch.
		      Boolean disableSched = schedulerJson.optBoolean("schedulerDisabled");
	
		      if (disableSched) {
		        Properties disProp = new Properties();
		        disProp.setProperty("workEngineId", workEngineId);
		        disProp.setProperty("workflowName", workflowName);
		        disProp.setProperty("schedulerName", schedulerName);
	
		        // Disabling only changes the scheduler state by name; the stored schedule and
		        // e-mail are left as they are.
		        ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, schedulerName);
		        alertMsg = I18N.getMsg("dc.admin.patchsettings.message", new Object[0]);
		      } else {
		        Properties enableSchedulerProp = new Properties();
		        enableSchedulerProp.setProperty("workEngineId", workEngineId);
		        enableSchedulerProp.setProperty("workflowName", workflowName);
		        enableSchedulerProp.setProperty("schedulerName", schedulerName);
		        ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, schedulerName);
		        MessageProvider.getInstance().hideMessage("VUL_DB_NOT_SCHEDULE");
		        // The operation type is passed to createScheduleFromJson as the string "5".
		        Integer opType = 5;
		        operationType = opType.toString();
		        String email = (String)dynaForm.get("EMAIL");
		        // With a blank address the missing-email message is shown, and any address already
		        // stored for the workflow is saved again with the false flag; a typed address
		        // hides that message and is saved with the true flag. The resulting email, which
		        // may still be null, goes to the schedule.
		        if ((email == null) || (email.equals(""))) {
		          MessageProvider.getInstance().unhideMessage("NO_EMAIL_VUL_DB");
		          email = SyMUtil.getEMailAddress(workflowName);
		          if (email != null)
		          {
		            SyMUtil.addOrUpdateEmailAddr(workflowName, false, email);
		          }
		        } else {
		          MessageProvider.getInstance().hideMessage("NO_EMAIL_VUL_DB");
		          SyMUtil.addOrUpdateEmailAddr(workflowName, true, email);
		        }
	
		        // The schedule is rebuilt from the submitted JSON and tied to the patch deploy
		        // task class; the returned id is only logged.
		        Long taskId = ApiFactoryProvider.getSchedulerAPI().createScheduleFromJson(schedulerJson, operationType, "UpdateDB", schedulerName, workEngineId, workflowName, "com.adventnet.sym.server.patch.task.PatchDeployScheduleTask", null, email, owner, null, null, Boolean.valueOf(true));
	
		        logger.log(Level.INFO, "The TaskId passed for Scheduled : " + taskId);
		        alertMsg = I18N.getMsg("dc.admin.vuldbconfig.Vul_DB_update_scheduled", new Object[0]);
		      }
	
		    }
	
		    // The MSP check is separate from the SAS check above, so a deployment can skip either
		    // block or both.
		    boolean isMSP = CustomerInfoUtil.getInstance().isMSP();

		    if(!isMSP){
		      // The requested settings come only from the submitted form, with defaults for fields
		      // that are missing (see getUpdatesJson).
		      JSONObject updatesJson = getUpdatesJson((DynaActionForm) form);
		      boolean isProfEdition = new DCLicenseImpl().isProfessionalEdition();
		      if(isProfEdition){
		        // The helper changes updatesJson in place, so on the professional edition both the
		        // comparison and the save use the reduced object.
		        DCLicenseListenerImpl.removeDefUpdateIdFromJson(updatesJson);	            
		      }
	
		      JSONObject existingUpdatesJson = patchdbHandler.getPatchDataBaseSetting();
	
		      // When the stored and requested settings match, the diff is empty and none of the
		      // writes, scheduler changes or async work below run.
		      JSONObject diffJson = patchdbHandler.getChangedUpdatesJson(existingUpdatesJson, updatesJson);
	
		      if (diffJson.length() > 0) {
		          DataObject patchDBDO = patchdbHandler.addOrUpdatePatchDataBaseSettings(updatesJson);
		          // These calls run only when something changed, after the new settings are saved,
		          // and then copy them into the static variables.
		          PatchSummaryUtil.getInstance().updateDiffSettings("1","1");
		          patchdbHandler.updateStaticVariables(updatesJson);
	
		          patchdbHandler.checkAndCleanAffectedPatchStatus(null);
	
		          patchdbHandler.checkTPExcluded();

		          if(patchDBDO != null && !patchDBDO.isEmpty()){
	
		            patchdbHandler.generatePatchDataBaseSettings(patchDBDO);
		            // The quick-updates scheduler is adjusted only when the save returned a
		            // non-empty DataObject. If it is enabled, it is always disabled. If it is
		            // disabled, it is enabled only on a non-professional edition whose selected
		            // ids for 1 contain 4; otherwise it is left disabled.
		            boolean disableDBScheduler = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("QuickUpdatesScheduler");
		            Long scheduleTaskId = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassID("QuickUpdatesScheduler");
	
		            if(!isProfEdition && disableDBScheduler && new PatchDBUtil().getSelectedUpdateIds(1).contains(4)){
		              ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, scheduleTaskId);
	
		            }else if(!disableDBScheduler){
		              ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, scheduleTaskId);
		            }
		          }

		          // The diff goes to the async task with operation type "2" and the owner, so the
		          // follow-up work handles only the settings that changed.
		          Properties pro = new Properties();
		          pro.setProperty("OPERATION_TYPE", String.valueOf(2));
		          pro.put("owner", owner);
		          pro.put("diffJson", diffJson);
		          PatchUtil.getInstance().executeAsAsynTask(pro);
	
		          alertMsg = I18N.getMsg("dc.admin.vuldbconfig.Patch_DB_settings_updatd", new Object[0]);
		          MessageProvider.getInstance().hideMessage("PATCH_DB_SETTINGS");
		        } else {
		          // The same success message is used when nothing changed, so the user sees no
		          // difference between saving and a no-op.
		          alertMsg = I18N.getMsg("dc.admin.vuldbconfig.Patch_DB_settings_updatd", new Object[0]);
		        }
		      }
	
		      // In the branches shown, the message is still empty only when both blocks above were
		      // skipped (SAS and MSP), and then the schedule-failed text is shown.
		      if (alertMsg.equalsIgnoreCase("")) {
		        alertMsg = I18N.getMsg("dc.admin.vuldbconfig.Vul_DB_schedule_failed", new Object[0]);
		      }
		      // From here to the end the code runs on every pass that reaches it, whether or not
		      // any setting changed.
		      DCApiFactoryProvider.getDCUtilAccessAPI().removePatchDBSettingsNotSuppDomains();
		      owner = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
		      // showUpdateDBPage reads this session message after the redirect, shows it once and
		      // then removes it.
		      request.getSession().setAttribute("alertMsg", alertMsg);
		      String i18n = "dc.pm.vul_db_schedule";
		      Long customerID = MSPWebClientUtil.getCustomerID(request);
		      DCEventLogUtil.getInstance().addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO, owner , null, i18n, owner , true, customerID);
		      QuickLoadUtil.redirectURL("/autoPatch.do?actionToCall=showUpdateDBPage&selectedTab="+selectedTab, request, response);
		      // The redirect call only prepares the response, so this statement still runs after
		      // it.
		      MessageProvider.getInstance().hideMessage("PATCH_DB_OLD_SYNC_NOW");
	
		 } catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Fills the request and the DynaActionForm for the settings view. Any exception in the main
	 * block becomes a 1002 SyMException routed to the configFailure forward, and the page-visited
	 * flag is then not set.
	 */
	public ActionForward showUpdateDBPage(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception{
	    Properties prop = null;
	    try {
	      
	    	String repeat_frequency = "";
	      new PatchConfigUtil();
	      repeat_frequency = ApiFactoryProvider.getSchedulerAPI().getRepeatFrequency("AutoUpdateDBScheduler");
	      request.setAttribute("repeatFrequency", repeat_frequency);
	      request.setAttribute("LABEL", I18N.getMsg("dc.common.SCHEDULE_VULNERABILITY_UPDATE", new Object[0]));
	      // The help link is built from the product URL, the tracking code and the cached DID
	      // string.
	      request.setAttribute("HELPURL",  ProductUrlLoader.getInstance().getValue("dcUrl")+"/help/configuring_desktop_central/vulnerability_db_synchronization.html?"+ProductUrlLoader.getInstance().getValue("trackingcode")+"&did="+ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING", 2));
	      request.setAttribute("customersegmentation", "false");
	      request.setAttribute("selectedTreeElem", "updateDB");
	
	      // The disabled state is read first because it is one of the flags passed when the
	      // schedule values are put into the request.
	      boolean disableDBScheduler = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("AutoUpdateDBScheduler");
	      
	      String email = SyMUtil.getEMailAddress("AutoUpdateDBTask");
	      DynaActionForm dynaActionForm = (DynaActionForm) actionform;
	      // The form's EMAIL field is filled only when an address is stored; otherwise it keeps
	      // the value it already holds.
	      if(email != null){
	        dynaActionForm.set("EMAIL", email);
	      }
	      
	      ApiFactoryProvider.getSchedulerAPI().setScheduledValuesInJson("AutoUpdateDBScheduler", request, Boolean.valueOf(false), Boolean.valueOf(true), Boolean.valueOf(disableDBScheduler), Boolean.valueOf(true));

	      String alertMsg = (String) request.getSession().getAttribute("alertMsg");
	      // Any non-empty message is removed from the session. It is copied to the request only
	      // when QUIT_WIZARD is empty or missing, so in the wizard case it is dropped without
	      // being shown.
	      if ((alertMsg != null) && (!alertMsg.equals(""))) {
	        request.getSession().removeAttribute("alertMsg");
	        String quitWizard = request.getParameter("QUIT_WIZARD");
	        if((quitWizard == null) || (quitWizard.equals("")))
	        {
	        	request.setAttribute("alertMsg", alertMsg);
	        }
	      }

	      PatchDBHandler patchDBHandler = new PatchDBHandler();
	      JSONObject updatesJson = patchDBHandler.getPatchDataBaseSetting();
	      Iterator keys = updatesJson.keys();
	      String key;
	      Object value;
	      
	      // Each stored setting whose value is a Boolean or a String is copied to the form
	      // property with the same key. Values of other JSON types are skipped, so those form
	      // fields keep their current values.
	      while (keys.hasNext()) {
	        key = (String) keys.next();
	        value = null;
	        if (updatesJson.opt(key) instanceof Boolean) {
	          value = updatesJson.optBoolean(key);
	        } else if (updatesJson.opt(key) instanceof String) {
	          value = updatesJson.optString(key);
	        }
	        if (value != null) {
	          dynaActionForm.set(key, value);
	        }
	      }

	      // The supported update ids are listed separately under 1, 2 and 3, one each for the
	      // Windows, Mac and Linux attributes.
	      request.setAttribute("WINDOWS_UPDATE_IDS", patchDBHandler.getSupportedOSUpdateIds(1, true));
	      request.setAttribute("MAC_UPDATE_IDS", patchDBHandler.getSupportedOSUpdateIds(2, true));
	      request.setAttribute("LINUX_UPDATE_IDS", patchDBHandler.getSupportedOSUpdateIds(3, true));
	      
	      // The filled form is also kept in the session under autoPatchSettingsForm.
	      request.getSession().setAttribute("autoPatchSettingsForm", dynaActionForm);
	
		    // The flag is inverted: "true" means no mail server is configured.
		    String mailServerNotConfigured = "true";
		    if(ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured()){
		    	mailServerNotConfigured = "false";
		    }
		    request.setAttribute("MAIL_SERVER_NOT_CONFIGURED", mailServerNotConfigured);
	
		    boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
		    String isMacEnabled = "false";
		    String isLinuxEnabled = "false";
		    // For MSP the Mac and Linux flags stay "false"; otherwise they come from the agent
		    // settings cache for the request's customer.
		    if(!isMSP){
		      Long customerID = MSPWebClientUtil.getCustomerID(request);
		      AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
		      isMacEnabled = agentSettingsUtil.getMacSettingsfromCache(customerID);
		      isLinuxEnabled = agentSettingsUtil.getLinuxSettingsfromCache(customerID);
		    }
		    request.setAttribute("isMacEnabled", isMacEnabled);
		    request.setAttribute("isLinuxEnabled", isLinuxEnabled);

		    boolean isProf = new DCLicenseImpl().isProfessionalEdition();
		    request.setAttribute("isProf", isProf);
		    if(CustomerInfoUtil.isPMPProduct()){

		        String licenseType = LicenseProvider.getInstance().getLicenseType();
		        // Only licence type "T" counts as an evaluation. The promotion flag is set only
		        // when the stored IS_SCCM_INSTALLED parameter is exactly "true"; otherwise the
		        // attribute is not set.
		        boolean isEval = licenseType.equals("T");
		        if(isEval){

		            String sccmInstalled = PatchUtil.getInstance().getPatchDBParameter("IS_SCCM_INSTALLED");
		            if( (sccmInstalled != null) && (sccmInstalled.equals("true")) ){
		                request.setAttribute("showPCPPromotion", "true");
		            }
		        }
		    }
		    
		} catch (Exception e) {
	          logger.log(Level.WARNING, "Exception while loading personalise page", e);
	          return SYMClientUtil.handleException(new SyMException(1002, e), request, actionmapping, "configFailure");	      
		}
	    // This is reached only when the block above finished without an exception.
	    PatchUtil.getInstance().setPatchDBParam("IS_PATCH_DB_SETTINGS_PAGE_VISITED", "true");
	    // From the PatchMgmt tab the view is updatevulstatus1, unless the PMP flag sends it back
	    // to updatevulstatus with the Admin tab. Every other request goes to updatevulstatus with
	    // the Admin tab.
	    if("PatchMgmt".equals(request.getParameter("selectedTab"))){
	    	request.setAttribute("selectedTab", "PatchMgmt");
	    	request.setAttribute("applicablePatchesCount", PatchUtil.getInstance().getPatchReportDetails());
		    request.setAttribute("selectedMainTree", "settings");
		    String actionForward = "updatevulstatus1";
		    CustomerInfoUtil.getInstance();
			if(CustomerInfoUtil.isPMP){
				request.setAttribute("selectedTab", "Admin");
				actionForward = "updatevulstatus";
			}
	        return actionmapping.findForward(actionForward);
	    }else{
		    request.setAttribute("selectedTab", "Admin");
	    }
	    return actionmapping.findForward("updatevulstatus");
	}
	
	/**
	 * Builds a fixed set of twelve keys: six enable flags, three all-selected flags and three
	 * selected-id strings. A form value that is null becomes false, and "--" is kept wherever
	 * specific ids do not apply. For example, Windows OS updates on, all-selected off and ids
	 * "a,b" store "a,b". The same input with all-selected on stores "--".
	 */
	public static JSONObject getUpdatesJson(DynaActionForm dynaForm) throws Exception{
		
        JSONObject updatesJson = new JSONObject();

        boolean isWinOSUpdateEnabled= Boolean.FALSE;
        boolean isWinTPUpdateEnabled= Boolean.FALSE;
        boolean isMacOSUpdateEnabled= Boolean.FALSE;
        boolean isMacTPUpdateEnabled= Boolean.FALSE;
        boolean isLinuxOSUpdateEnabled= Boolean.FALSE;
        boolean isLinuxTPUpdateEnabled= Boolean.FALSE;
  
        boolean isWinOsAllSel = Boolean.FALSE;
        boolean isMacOsAllSel = Boolean.FALSE;
        boolean isLinuxOsAllSel = Boolean.FALSE;
        String selected_windows_update_ids = "--";
        String selected_mac_update_ids = "--";
        String selected_linux_update_ids = "--";

        if(dynaForm.get("ENABLE_WIN_OS_UPDATES") != null){
        	isWinOSUpdateEnabled = (Boolean)dynaForm.get("ENABLE_WIN_OS_UPDATES");
        }
        if(dynaForm.get("ENABLE_WIN_TP_UPDATES") != null){
        	isWinTPUpdateEnabled = (Boolean)dynaForm.get("ENABLE_WIN_TP_UPDATES");
        }
        if(dynaForm.get("ENABLE_MAC_OS_UPDATES") != null){
        	isMacOSUpdateEnabled = (Boolean)dynaForm.get("ENABLE_MAC_OS_UPDATES");
        }
        if(dynaForm.get("ENABLE_MAC_TP_UPDATES")!= null){
        	isMacTPUpdateEnabled = (Boolean)dynaForm.get("ENABLE_MAC_TP_UPDATES");
        }
        if(dynaForm.get("ENABLE_LINUX_OS_UPDATES") != null){
        	isLinuxOSUpdateEnabled = (Boolean)dynaForm.get("ENABLE_LINUX_OS_UPDATES");
        }
        if(dynaForm.get("ENABLE_LINUX_TP_UPDATES") != null){
        	isLinuxTPUpdateEnabled = (Boolean)dynaForm.get("ENABLE_LINUX_TP_UPDATES");
        }

        if(dynaForm.get("IS_WIN_OS_ALL_SEL") != null){
        	isWinOsAllSel = (Boolean)dynaForm.get("IS_WIN_OS_ALL_SEL");
        }
        if(dynaForm.get("IS_MAC_OS_ALL_SEL") != null){
        	isMacOsAllSel = (Boolean)dynaForm.get("IS_MAC_OS_ALL_SEL");
        }
        if(dynaForm.get("IS_LINUX_OS_ALL_SEL") != null){
        	isLinuxOsAllSel = (Boolean)dynaForm.get("IS_LINUX_OS_ALL_SEL");
        }

        // Specific ids are read only when that OS's updates are enabled and not all selected, so a
        // stale id list sent with all-selected on is ignored.
        if(!isWinOsAllSel && isWinOSUpdateEnabled && dynaForm.get("WINDOWS_OS_SELECTED_UPDATE_IDS") != null){
        	selected_windows_update_ids = (String)dynaForm.get("WINDOWS_OS_SELECTED_UPDATE_IDS");
        }
        if(!isMacOsAllSel && isMacOSUpdateEnabled && dynaForm.get("MAC_OS_SELECTED_UPDATE_IDS") != null ){
        	selected_mac_update_ids = (String)dynaForm.get("MAC_OS_SELECTED_UPDATE_IDS");
        }
        if(!isLinuxOsAllSel && isLinuxOSUpdateEnabled && dynaForm.get("LINUX_OS_SELECTED_UPDATE_IDS") != null ){
        	selected_linux_update_ids = (String)dynaForm.get("LINUX_OS_SELECTED_UPDATE_IDS");
        }
 
        updatesJson.put("ENABLE_WIN_OS_UPDATES", isWinOSUpdateEnabled);
        updatesJson.put("ENABLE_WIN_TP_UPDATES", isWinTPUpdateEnabled);
        updatesJson.put("ENABLE_MAC_OS_UPDATES", isMacOSUpdateEnabled);
        updatesJson.put("ENABLE_MAC_TP_UPDATES", isMacTPUpdateEnabled);
        updatesJson.put("ENABLE_LINUX_OS_UPDATES", isLinuxOSUpdateEnabled);
        updatesJson.put("ENABLE_LINUX_TP_UPDATES", isLinuxTPUpdateEnabled);

        updatesJson.put("IS_WIN_OS_ALL_SEL", isWinOsAllSel);
        updatesJson.put("IS_MAC_OS_ALL_SEL", isMacOsAllSel);
        updatesJson.put("IS_LINUX_OS_ALL_SEL", isLinuxOsAllSel);

        updatesJson.put("WINDOWS_OS_SELECTED_UPDATE_IDS", selected_windows_update_ids);
        updatesJson.put("MAC_OS_SELECTED_UPDATE_IDS", selected_mac_update_ids);
        updatesJson.put("LINUX_OS_SELECTED_UPDATE_IDS", selected_linux_update_ids);
        
        return updatesJson;
    }

}
