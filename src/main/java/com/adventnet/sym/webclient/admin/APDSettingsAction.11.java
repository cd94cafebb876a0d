package com.adventnet.sym.webclient.admin;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchDBHandler;
import com.adventnet.sym.server.patch.util.PatchDBUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.patch.util.QuickUpdatesUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.DCUserAuditUtil;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.start.util.DateTime;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;
import com.me.devicemanagement.framework.webclient.formbean.FormBeanIfc;
import java.util.List;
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

public class APDSettingsAction extends DispatchAction {
	
    private static Logger logger = Logger.getLogger("AutomaticPatchDeploymentLogger");
    private static Logger actionLogger = Logger.getLogger("PatchActionLogger");
    AlertsUtil alertUtil = new AlertsUtil();
    DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance(); 
    PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
    
    public ActionForward migrateApdTask(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws  Exception {
        DynaActionForm multipleConfigForm = null ;
        try{
            logger.log(Level.INFO,"In migrateTask method.., taskID :"+request.getParameter("taskID"));
            Long taskID = new Long(request.getParameter("taskID"));
            request.setAttribute("selectedTreeElem", "apd");
            request.setAttribute("state", "Deploy");
            request.setAttribute("ismigrateTask",true);
            Long taskTechId = DCUserAuditUtil.getInstance().getOwnerLoginIDForTask(taskID);
            DataObject taskDO;
            taskDO = TaskUtil.getInstance().getTaskDetailsDO(taskID); 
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
            if(type == 16)
            {
				multipleConfigForm.set("DEFINITION_UPDATES",Boolean.TRUE);
            }
            multipleConfigForm = initialiseFormWithUpdates(taskID,multipleConfigForm);
            multipleConfigForm = initialiseFormWithApprovalDate(taskID,multipleConfigForm);
            multipleConfigForm = initialiseFormWithApplications(taskID,multipleConfigForm);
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
						platFormID = (Integer)multipleConfigForm.get("PLATFORM_ID");
						if(platFormID==1){
						currentConfig = "AUTO_PATCH_DEPLOY";
				}else if(platFormID==2){
				currentConfig = "AUTO_MAC_PATCH_DEPLOY";
				}else if(platFormID==3){
					currentConfig = "AUTO_LINUX_PATCH_DEPLOY";
					}
						DynaActionForm[] singleConfigForm = new DynaActionForm[1];
						singleConfigForm[0] = (DynaActionForm)SYMConfigUtil.getDynaActionForm(mapping,currentConfig);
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
			
			dcEventLogUtil.addEvent(123, owner, null, i18n, remarksArgs, false,customerId);
            patchConfigUtil.deleteAPDTask(taskID);
            String msg = I18N.getMsg("desktopcentral.patch.apd.migrated_successfully",new Object[] { taskName});	
			request.getSession().setAttribute("msg", msg);
			QuickLoadUtil.redirectURL("/autopatchSettings.do?actionToCall=showMigrateTasks&selectedTab="+request.getParameter("selectedTab"),request,response);   
            
        }catch (Exception exp) 
        {
        	logger.log(Level.WARNING,"Exception while modifying automatic Patch deployment details... ",exp);    	  	
        	
        } 
        return null;
    }
   
}
