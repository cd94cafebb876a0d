package com.adventnet.sym.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchDBHandler;
import com.adventnet.sym.server.patch.util.PatchDBUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.patch.util.QuickUpdatesUtil;
import com.adventnet.sym.server.util.DCUserAuditUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.dc.server.license.DCLicenseImpl;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;
import java.util.Iterator;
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

public class APDSettingsAction extends DispatchAction{
	
	private static Logger logger=Logger.getLogger("AutomaticPatchDeploymentLogger");
	
	PatchConfigUtil patchConfigUtil = new PatchConfigUtil();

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
	

	public void populateTaskToDays(Long taskId,int days,int type){
		try
		{
			Criteria crit = new Criteria(Column.getColumn("APDTaskToDays","TASK_ID"),taskId,0);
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
					} else if(updateType.equalsIgnoreCase("THIRD_PARTY_UPDATE")) {
						populateTaskToSeverities(taskId, multipleConfigForm, updateId);
					}
				}
			}
		}catch(Exception ee)
		{
			ee.printStackTrace();
		}
	}
	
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
	
	public ActionForward modifyPatchSettings(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception{		
		
		request.setAttribute("selectedTreeElem", "apd");
		
		try{
			logger.log(Level.INFO,"In modifyPatchSettings method.., taskID :"+request.getParameter("taskID"));
			request.getSession().setAttribute("action", "modify");
			request.getSession().removeAttribute("schedulerDetailsMsg");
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
			
			Long taskID = new Long(request.getParameter("taskID"));
			DataObject taskDO = TaskUtil.getInstance().getTaskDetailsDO(taskID);			
			if(taskDO.isEmpty()){
				logger.log(Level.WARNING, "No Such task data in DB...");
				return actionmapping.findForward("emptyPage");
			}			
			Long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");
			Integer platFormID = patchConfigUtil.getTaskPlatForm(taskID);
			
			//Storing taskID in session.
			request.getSession().setAttribute("taskID", taskID);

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
			multipleConfigForm.set("TASK_ID",taskID);
			multipleConfigForm.set("LABEL",label);
			//Mail Server Configuration not done
			String mailServerNotConfigured = "true";
			boolean ismailServerConfigured = ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();
			if(ismailServerConfigured){
				mailServerNotConfigured = "false";
			}
			request.setAttribute("MAIL_SERVER_NOT_CONFIGURED", Boolean.valueOf(mailServerNotConfigured));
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
			
			multipleConfigForm = updateDeploymentSettingsInForm(multipleConfigForm, request, taskID, customerId, platFormID);
			request = initialiseFormWithExpirySettings(taskID, request);	
			multipleConfigForm = initialiseFormWithUpdates(taskID, multipleConfigForm);
			multipleConfigForm = this.initialiseFormWithApprovalDate(taskID, multipleConfigForm);	
			multipleConfigForm=initialiseFormWithApplications(taskID,multipleConfigForm);
			multipleConfigForm=updateAlertSettingsInForm(taskID,multipleConfigForm);
			

			Boolean isOsUpdatesEnabled = Boolean.FALSE;    
			Boolean isTPUpdatesEnabled = Boolean.FALSE;   
			PatchDBUtil patchDBUtil = new PatchDBUtil();
			List<Integer> selectedUpdateIds = patchDBUtil.getSelectedUpdateIds(platFormID);
			patchDBUtil.setSelectedUpdatesDisplaySettings(selectedUpdateIds, multipleConfigForm);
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
	
	
}
