package com.adventnet.sym.webclient.admin;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchDBHandler;
import com.adventnet.sym.server.patch.util.PatchDBUtil;
import com.adventnet.sym.server.patch.util.PatchSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.patch.util.QuickUpdatesUtil;
import com.adventnet.sym.server.util.DCUserAuditUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.adventnet.sym.webclient.tools.ToolsUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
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

public class AutoPatchSettingsAction extends DispatchAction{
	
	private static Logger logger = Logger.getLogger("AutomaticPatchDeploymentLogger");

	PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
	
	public ActionForward showPatchSettings(ActionMapping actionmapping,
			ActionForm actionform, HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		request.setAttribute("selectedTreeElem", "apd");
		try{
			String createOldTask = PatchUtil.getInstance().getPatchDBParameter("CREATE_OLD_TASK");
			if(createOldTask == null || createOldTask.equalsIgnoreCase("false") ){
				QuickLoadUtil.redirectURL("/autopatchSettings.do?actionToCall=showPatchSettings" + "&platFormID=" + request.getParameter("platFormID") + "&selectedTab=" + request.getParameter("selectedTab") , request, response);
				return null;				
			}
			
			logger.log(Level.INFO,"Entering showPatchSettings method ....");
			
			request.getSession().setAttribute("action", "add");
			
			request.setAttribute("SOM_DEFINED", SoMUtil.getInstance().isSoMDefined());
			request.setAttribute("Direct_Download", PatchUtil.getInstance().isDSDirectDownloadEnabled()); // NO OUTPUTENCODING
			
			request.setAttribute("HELPURL", new StringBuilder().append(ProductUrlLoader.getInstance().getValue("dcUrl")).append("/help/patch_management/patch_management_configurations.html").append("?").append(ProductUrlLoader.getInstance().getValue("trackingcode")).append("&did=").append(ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING")).append("#Configure_Patch_Scan_Mode_and_Scan_Interval").toString()); // NO OUTPUTENCODING
			
			request.setAttribute("isCreateConfig", "true");
			
			Long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");
			
			Long default_userId = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
			request.setAttribute("default_userId", default_userId);
			Boolean isEnterprise = true;
			Integer platFormID = 1;
			String licenseVersion = DCLicenseHandler.getInstance().getLicenseVersion();
			String licenseType = DCLicenseHandler.getInstance().getLicenseType();
			String productType = DCLicenseHandler.getInstance().getProductType();
			String platForm = request.getParameter("platFormID");
			request.setAttribute("isDirectDownloadEnabled", PatchUtil.getInstance().isDSDirectDownloadEnabled());
			if((licenseVersion != null) && (
					!(productType.equalsIgnoreCase("Enterprise") || productType.equalsIgnoreCase("UEM") || productType.equalsIgnoreCase("Patch") || licenseType.equalsIgnoreCase("T"))
					|| licenseType.equalsIgnoreCase("F"))){
				isEnterprise = false;
			} else {
				isEnterprise = true;
			}
			request.setAttribute("isEnterprise", isEnterprise);
			if(isEnterprise){
				String avApp = patchConfigUtil.supportedAVList();
				request.setAttribute("avApp", avApp); // NO OUTPUTENCODING
			}
			if(platForm != null && !platForm.equals("")){
				platFormID = Integer.parseInt(platForm);
			}
			request.setAttribute("platFormID", platFormID);
			request.setAttribute("targetTypes", TargetGenerationUtil.getTargetTypesList(loginID, "Computer", platFormID));
			request.setAttribute("targetValues", TargetGenerationUtil.uiDataForTargetDefinition(loginID, "Computer", platFormID));
			request.setAttribute("targetData", new JSONObject()); 
			request.setAttribute("isRollupEnabled", PatchUtil.getInstance().isRollupEnabled());
					
			
			DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm(actionmapping,"MULTIPLE_CONFIG");
			String configName = "AUTO_PATCH_INSTALL";
			String configType = "Computer";
			
			Boolean enableRetry = true;
			dynaForm.set("PLATFORM_ID",platFormID);
			
			String title = I18N.getMsg("dc.admin.patch.schTask.Sch_Windows_Task",new Object[]{});
			if(platFormID == 2){
				configName = "AUTO_MAC_PATCH_INSTALL";
				title = I18N.getMsg("dc.admin.patch.schTask.Sch_Mac_Task",new Object[]{});
			}else if(platFormID == 3){
				configName = "AUTO_LINUX_PATCH_INSTALL";
				title = I18N.getMsg("dc.admin.patch.schTask.Sch_Linux_Task",new Object[]{});
			}
			ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("PatchMgmt", "Apd_Creation_Page");
			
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
			List<Integer> selectedUpdateIds = patchDBUtil.getSelectedUpdateIds(platFormID);
			patchDBUtil.setSelectedUpdatesDisplaySettings(selectedUpdateIds, dynaForm);
			String scheduleTime = QuickUpdatesUtil.getQuickSchedulerTime();
			scheduleTime = QuickUpdatesUtil.getSchedulerHrsMinsCalc(scheduleTime == null ?"60":scheduleTime);
			request.setAttribute("QUICK_SCHEDULER_TIME", scheduleTime);
			
			//OS Updates selected by default..
			if( (platFormID == 1 && PatchDBHandler.getPatchDBSettings("ENABLE_WIN_OS_UPDATES")) || 
					(platFormID == 2 && PatchDBHandler.getPatchDBSettings("ENABLE_MAC_OS_UPDATES")) ||
					(platFormID == 3 && PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_OS_UPDATES"))){
				isOsUpdatesEnabled = patchDBUtil.applicationDetails(selectedUpdateIds,true);
				dynaForm.set("SECURITY_UPDATE", Boolean.TRUE);
				dynaForm.set("CRITICAL_UPDATE", Boolean.TRUE);
				dynaForm.set("UPDATES", Boolean.TRUE);
			}
			
			if( (platFormID == 1 && PatchDBHandler.getPatchDBSettings("ENABLE_WIN_TP_UPDATES")) || 
					(platFormID == 2 && PatchDBHandler.getPatchDBSettings("ENABLE_MAC_TP_UPDATES")) ||
					(platFormID == 3 && PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_TP_UPDATES"))){
				isTPUpdatesEnabled = patchDBUtil.applicationDetails(selectedUpdateIds,false);
				dynaForm.set("THIRD_PARTY_UPDATE", Boolean.TRUE);
			}

			request.setAttribute("isOsUpdatesEnabled", isOsUpdatesEnabled);
			request.setAttribute("isTPUpdatesEnabled", isTPUpdatesEnabled);
			if(platFormID == 2){
				request.setAttribute("macOSUpdatesEnabled", isOsUpdatesEnabled);
				request.setAttribute("macTPUpdatesEnabled", isTPUpdatesEnabled);
			} else if(platFormID == 3){
				request.setAttribute("linuxOSUpdatesEnabled", isOsUpdatesEnabled);
				request.setAttribute("linuxTPUpdatesEnabled", isTPUpdatesEnabled);
			}
			}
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
			
			ApiFactoryProvider.getSchedulerAPI().setScheduledValuesInJson(null, request, true, false, true);
			
			dynaForm.set("EMAIL", "");
			dynaForm.set("EMAIL_DURATION", 0);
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
				if("All".equals(request.getParameter("cloneType"))){
					request.setAttribute("targetData", TargetGenerationUtil.getTargetData(taskId, "FilterToTask", "TASK_ID", loginID));
					request.setAttribute("targetTypes", TargetGenerationUtil.getTargetTypesList(loginID, "Computer", platFormID));
					Long taskTechId = DCUserAuditUtil.getInstance().getOwnerLoginIDForTask(taskId);
					request.setAttribute("targetValues", TargetGenerationUtil.uiDataForTargetDefinition(loginID, "Computer", taskTechId,platFormID));
					request.setAttribute("domainsMappedWithMultipleDS", TargetGenerationUtil.getDomainsMappedWithMultipleRO());
				}
				if(!taskDO.isEmpty()){
					Row taskRow = taskDO.getRow("TaskDetails");
					Integer type = (Integer)taskRow.get("TYPE");
					dynaForm.set("PATCH_PROCESS",type);
		        	String tname = (String)taskRow.get("TASKNAME");
		        	ApiFactoryProvider.getSchedulerAPI().setScheduledValuesInJson(tname, request, true, false, false);
					dynaForm = updateDeploymentSettingsInForm(dynaForm,request,taskId,customerId,platFormID);
				}
			}
			
			request.getSession().setAttribute("MULTIPLE_CONFIG", dynaForm);
			boolean testGroupsAvailable = new PatchConfigUtil().isTestGroupCreated();
			request.setAttribute("testGroupsAvailable" , testGroupsAvailable);
			logger.log(Level.INFO,"Leaving showPatchSettings method ....");
			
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
		public ActionForward deletePatchDB(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
			  try {
			   DBSyncHandler.getInstance().updateDBVersionForModules();
			   PatchUtil.getInstance().deleteAllTablesInModule("EnterprisePatchManager");
			  
			  } catch (Exception ex) {
				  logger.log(Level.SEVERE, "Patch Management : Exception while updating enable diff notification param : ", ex);
			  }
			  return mapping.findForward(null);
		  }
}
