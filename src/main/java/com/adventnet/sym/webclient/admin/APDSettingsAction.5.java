package com.adventnet.sym.webclient.admin;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.alerts.AlertsUtil;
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
import com.me.dc.server.license.DCLicenseImpl;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;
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
 * Struts dispatch action that rebuilds the MULTIPLE_CONFIG form from a stored automatic patch
 * deployment task, choosing the page by platform (1, 2 or 3) and by the selectedTab parameter.
 */
public class APDSettingsAction extends DispatchAction
{
    /**
     * Shared by every instance of this action, while the two util fields below are created once
     * per action instance.
     */
    private static Logger logger = Logger.getLogger("AutomaticPatchDeploymentLogger");  
	AlertsUtil alertUtil = new AlertsUtil();
	PatchConfigUtil patchConfigUtil = new PatchConfigUtil();

	/**
	 * Reopens the automatic patch deployment settings of an existing task and fills the form with them.
	 */
	public ActionForward modifyOldPatchSettings(ActionMapping actionmapping,ActionForm actionform,HttpServletRequest request, HttpServletResponse response)throws Exception
	    {
			request.setAttribute("selectedTreeElem","apd");
			// The session flag is set before any check, so it stays set even when the request is
			// redirected or fails.
			request.getSession().setAttribute("isOldTask", true);
			try{
				// When the MODIFY_OLD_TASK parameter is "true" (any case), the old task is not
				// edited here but handed to the newer modifyPatchSettings flow, and nothing below
				// runs.
				String modifyOldTask = PatchUtil.getInstance().getPatchDBParameter("MODIFY_OLD_TASK");
				if(modifyOldTask != null && modifyOldTask.equalsIgnoreCase("true")){
					// A missing or non-numeric taskID throws NumberFormatException here, which the
					// generic catch turns into a SyMException with code 1002 and the configFailure
					// forward.
					Long oldTaskID=Long.valueOf(request.getParameter("taskID"));
					QuickLoadUtil.redirectURL("/patchSettings.do?actionToCall=modifyPatchSettings&taskID=" + oldTaskID + "&selectedTab=" + request.getParameter("selectedTab"), request, response);
					return null;
				}
				logger.log(Level.INFO,"In modifyPatchSettings method.., taskID :"+request.getParameter("taskID"));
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
				// The platform decides the title, the config name, the OS and third-party update
				// checks and the forward; a value other than 1, 2 or 3 leaves configName empty and
				// falls back to the Windows title and pages. A null result would throw on unboxing
				// at the first comparison.
				Integer platFormID = this.patchConfigUtil.getTaskPlatForm(taskID);
				request.getSession().setAttribute("taskID", taskID);
				//get techid(createdBy) of this task
				
				Long taskTechId = DCUserAuditUtil.getInstance().getOwnerLoginIDForTask(taskID);
				
				request.setAttribute("targetData", TargetGenerationUtil.getTargetData(taskID, "FilterToTask", "TASK_ID", loginID));
				request.setAttribute("targetTypes", TargetGenerationUtil.getTargetTypesList(loginID, "Computer", platFormID));
				request.setAttribute("targetValues", TargetGenerationUtil.uiDataForTargetDefinition(loginID, "Computer", taskTechId, platFormID));
				request.setAttribute("domainsMappedWithMultipleDS", TargetGenerationUtil.getDomainsMappedWithMultipleRO());
				DynaActionForm multipleConfigForm = SYMConfigUtil.getDynaActionForm(actionmapping, "MULTIPLE_CONFIG");
				final String configType = "Computer";
				multipleConfigForm.set("CONFIG_TYPE",configType);
				multipleConfigForm.set("IS_SINGLE_CONFIG",Boolean.TRUE);
				
				  DataObject taskDO=TaskUtil.getInstance().getTaskDetailsDO(taskID);
				  // An empty task DataObject means no row for this ID; the user gets the emptyPage
				  // forward instead of an error.
				  if(taskDO.isEmpty()){
					  logger.log(Level.WARNING,"No Such task data in DB...");
				     return actionmapping.findForward("emptyPage");
				  }else{
		    		
		    		Row taskRow=taskDO.getRow("TaskDetails");
			   		String tname=(String)taskRow.get("TASKNAME");
			   		// Unboxing throws NullPointerException if TYPE is null, which is reported as a
			   		// generic configuration failure.
			   		int type=(Integer)taskRow.get("TYPE");
				  String scheduleDetailsMsg = I18N.getMsg("dc.admin.patch.apd.scheduler_msg",new Object[]{patchConfigUtil.schedulerDetailsForOldAPD(taskID, type)});
				  
				  request.getSession().setAttribute("schedulerDetailsMsg",scheduleDetailsMsg);
				  request.getSession().setAttribute("oldTaskId",taskID);
				  // The label is the task name cut at its last "__", so "Weekly__42" shows
				  // "Weekly"; a name without "__" is used whole.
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
					// The form field is fixed at 18 here, while PATCH_PROCESS below carries the
					// task's own stored type.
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
				  
				  // The returned filters are not used by this method.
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
					// Only a null list means no mapping; an empty list still marks the technician
					// as mapped with RO.
					if(ROList!=null){
						multipleConfigForm.set("isTechMappedWithRO",Boolean.TRUE);
					}
					Long customerId = MSPWebClientUtil.getCustomerID(request);
					multipleConfigForm.set("PATCH_PROCESS", type);

					  // Expiry settings must be loaded before the page is rendered; isCreateConfig
					  // is then set to "true", replacing the "false" set earlier.
					  request = this.initialiseFormWithExpirySettings(taskID, request);	
					  request.setAttribute("isCreateConfig", "true");	 //supposed to say its from create or add config mode.	
					  // Type 8 tasks offer deployment templates with TEMPLATE_ID -1 preselected;
					  // every other type loads the task's stored deployment settings instead.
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
					  // These three loaders all take the form returned by the previous step, so
					  // the order matters if one of them replaces the form.
					  multipleConfigForm = this.initialiseFormWithUpdates(taskID, multipleConfigForm);
					  multipleConfigForm = this.initialiseFormWithApprovalDate(taskID,multipleConfigForm);
					  multipleConfigForm = this.initialiseFormWithApplications(taskID, multipleConfigForm);		
					  
					  //send email notification enablements..
					  String alertEmailAddr = alertUtil.getAlertEmailAddress("apd-task-alert", taskID);
					  int emailduration=alertUtil.getAlertDurTime(taskID, "apd-alert");
					  // The raw duration is sent to the request before any defaulting, so a stored
					  // 0 appears as 0 on the page while REPORT_TIME gets the default.
					  request.setAttribute("emailduration", emailduration);
					  if(alertEmailAddr!=null && !alertEmailAddr.isEmpty())
					  {
						  // A stored duration of 0 becomes 3 for REPORT_TIME; email options are
						  // filled in only when an alert address exists, otherwise the form keeps
						  // its defaults.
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
					  PatchDBUtil patchDBUtil = new PatchDBUtil();
					  List<Integer> selectedUpdateIds = patchDBUtil.getSelectedUpdateIds(platFormID);
					  patchDBUtil.setSelectedUpdatesDisplaySettings(selectedUpdateIds, multipleConfigForm);
					  String scheduleTime = QuickUpdatesUtil.getQuickSchedulerTime();
					  // Without a stored quick scheduler time, "60" is passed for conversion into
					  // hours and minutes.
					  scheduleTime = QuickUpdatesUtil.getSchedulerHrsMinsCalc(scheduleTime == null ? "60" :scheduleTime);//Decide which time should be given as default		
					  request.setAttribute("QUICK_SCHEDULER_TIME", scheduleTime);
					  // OS updates are looked up only when the platform's OS update setting is
					  // enabled; otherwise the flag stays FALSE and no application browser data is
					  // set.
					  if( (platFormID == 1 && PatchDBHandler.getPatchDBSettings("ENABLE_WIN_OS_UPDATES") ) || ( platFormID == 2  && PatchDBHandler.getPatchDBSettings("ENABLE_MAC_OS_UPDATES")) || ( platFormID == 3  && PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_OS_UPDATES") )  ){
						  isOsUpdatesEnabled = patchDBUtil.applicationDetails(selectedUpdateIds, true);
						  JSONObject osApplicationDetails =this.patchConfigUtil. getApplicationBrowserJSON(platFormID, 0);
						  request.setAttribute("osApplicationDetails", osApplicationDetails);
					  }							
					  // The same rule applies to third-party updates, which use browser type 1
					  // against 0 for OS updates.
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
					  multipleConfigForm.set("EXECUTION_OPTION", 3);
					  // Reboot, progress and collection options are always reset to fixed defaults
					  // here and not read from the task.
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
					  // CONTINUE_DEPLOYMENT shares the same 0 value as SHOW_PROGRESS.
					  multipleConfigForm.set("CONTINUE_DEPLOYMENT", showProgress);
					  multipleConfigForm.set("SKIP_COLLECTION", skipCollection);
					  multipleConfigForm.set("SKIP_COLL_TIME", "0");
					  // The form is kept in the session so that later requests in the same
					  // settings flow can reach it.
					  request.getSession().setAttribute("MULTIPLE_CONFIG", multipleConfigForm);
					  request.setAttribute("disablecustomerfilter", "true");
					  boolean isPatchApprovalEnabled = PatchUtil.getInstance().isgeneralPatchSettingsEnabled(customerId, "PATCH_APPROVAL");
					  if(isPatchApprovalEnabled){
						  request.setAttribute("patchApproval", "true");
					  }
					  else{
						  request.setAttribute("patchApproval", "false");
					  }
					  
					  // The tab check is case-sensitive; any value other than PatchMgmt or
					  // Integration, including none, leads to the Admin pages.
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
						  // Integration data is read from cache slot 2 and shown on a single page
						  // that is the same for every platform.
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
	
	
	
	}
