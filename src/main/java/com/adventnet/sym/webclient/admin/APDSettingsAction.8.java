package com.adventnet.sym.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.tools.WakeOnLanDataUpdator;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.start.util.DateTime;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;
import com.me.devicemanagement.framework.webclient.formbean.FormBeanIfc;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;

/**
 * Struts DispatchAction for automatic patch deployment tasks. The instance fields are shared by
 * every request this action serves, so taskMsg written by one request is visible to others.
 */
public class APDSettingsAction extends DispatchAction {

	private static Logger logger = Logger.getLogger("AutomaticPatchDeploymentLogger");
	private static Logger actionLogger = Logger.getLogger("PatchActionLogger");
	DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
	PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
	String taskMsg = "";

	/**
	 * Rewrites an existing automatic patch deployment task from the MULTIPLE_CONFIG form held in
	 * the session. It returns null after redirecting to the task list. Any exception rolls back
	 * the user transaction and forwards to "configFailure" with error code 1002.
	 */
	public ActionForward addModifiedTaskDetails(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {
		try{
			logger.log(Level.INFO, "Entering addModifiedTaskDetails method ....");
			boolean formodify = true;
			TaskUtil taskUtil = new TaskUtil();
			DynaActionForm multipleConfigForm = (DynaActionForm) request.getSession().getAttribute("MULTIPLE_CONFIG");
			String alabel = (String) multipleConfigForm.get("LABEL");
			String adesc = (String) multipleConfigForm.get("DESCRIPTION");

			Integer platFormID = (Integer) multipleConfigForm.get("PLATFORM_ID");
			Integer opeType = (Integer) multipleConfigForm.get("APD_PATCH_PROCESS"); // ACTION type has to be get here
			String configName = "";
			// Only platform IDs 1, 2 and 3 map to a config name. Any other value leaves configName
			// empty, and the form lookups below run with an empty name.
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
			// The single config form is rebuilt from a fresh bean with its count reset to 0. This
			// happens before constructConfigProps reads the form further down.
			DynaActionForm singleConfigForm[] = new DynaActionForm[1];
			singleConfigForm = new DynaActionForm[1];
			singleConfigForm[0] = SYMConfigUtil.getDynaActionForm(actionmapping, configName);
			FormBeanIfc formClass = (FormBeanIfc) singleConfigForm[0];
			singleConfigForm[0] = formClass.initializeBean();
			multipleConfigForm.set(configName + "_COUNT", 0);
			multipleConfigForm.set(configName, singleConfigForm);

			Long task = new Long(System.currentTimeMillis());
			String taskName = (String) multipleConfigForm.get("LABEL");
			// The timestamp assigned above is discarded. The session "taskID" is the task used for
			// collection lookup, email address, report settings and filters, while TASK_ID from
			// the form is used for most table updates.
			task = (Long) request.getSession().getAttribute("taskID");
			Long taskId = (Long)multipleConfigForm.get("TASK_ID");
			Long customerId = MSPWebClientUtil.getCustomerID(request);
			String owner = request.getUserPrincipal().getName();
			Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
			dcEventLogUtil.addEvent(123,owner,null, "desktopcentral.webclient.admin.APDTask_modified",taskName,false,customerId); //No I18N
			Long collectionId = this.patchConfigUtil.getCollectionIdFromTask(task);

			// The old wake-on-LAN schedule for this collection is removed first, so modifying the
			// task leaves exactly one wake-on-LAN entry for it.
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
			// This time is overwritten again when TaskDetails is updated, and the later value is
			// what is passed to the config request as "time".
			Long time = System.currentTimeMillis();
			Criteria crit  = new Criteria(Column.getColumn("TaskDetails","TASK_ID"),taskId,0); // No I18N
			DataObject dataObject = SyMUtil.getPersistence().get("TaskDetails", crit); //No I18N
			// If no TaskDetails row matches TASK_ID, the name, type, email and description changes
			// are silently skipped.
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
			// The failure notification schedule is always removed before it is re-created, so
			// turning the option off stops the old schedule and turning it on never leaves two
			// schedules running.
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
				// userID is replaced here by the task's stored user. When failure notify is
				// enabled, the report scheduler and LAST_MODIFIED_BY below therefore use the task
				// owner, not the logged-in user.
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
			 // The notify data is fetched again instead of reusing dobj. The report schedule is
			 // removed unconditionally, the same way as the failure schedule above.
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
				// The report notification is scheduled against the session task, while the failure
				// notification is scheduled against the form TASK_ID.
				reportNotifyTaskId =  SchedulerUtil.getInstance().addNotificationScheduler("apd-daily-alert", task, emailEnabledDays, 1, email, customerID, userID, userName);
			}
			// Report settings are stored only if at least one kind of notification is on.
			// Otherwise the task's AlertSettingsForAPD row is deleted.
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
				crit  = new Criteria(Column.getColumn("AlertSettingsForAPD","TASK_ID"),task,0); // No I18N
				DataAccess.delete(crit);
			}

			// A null TASK_ID deletes every TaskDetails row with this name and then aborts through
			// the catch block. By this point TASK_ID has already been used in the queries above.
			if (taskId == null) {
				Criteria crt  = new Criteria(Column.getColumn("TaskDetails","TASKNAME"), taskname, 0); // No I18N
				DataAccess.delete(crt);
				throw new Exception();
			}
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

			crit  = new Criteria(Column.getColumn("TaskToUserRel","TASK_ID"),taskId,0); // No I18N
			DataObject tasktouserDO = SyMUtil.getPersistence().get("TaskToUserRel", crit); // NO I18N
			if(!tasktouserDO.isEmpty())
			{
				Row userRow = tasktouserDO.getRow("TaskToUserRel");
				userRow.set("LAST_MODIFIED_BY", userID);
				tasktouserDO.updateRow(userRow);
			}
			// The update call runs even when no row was changed above.
			SyMUtil.getPersistence().update(tasktouserDO);
			crit  = new Criteria(Column.getColumn("TaskToCustomerRel","TASK_ID"),taskId,0); // No I18N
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
			// A template ID of -1 means no template. An existing collection-to-template link is
			// then left as it is and is not removed.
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
			// Any scheduled wake-on-LAN task for the collection is unscheduled again, this time
			// through its schedule task ID.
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
			// getDO is expected to return a DCRebootPolicy row for the task. If it does not,
			// getRow yields no row and the next line fails, which is handled by the catch block.
			Row r = dcreboot.getRow("DCRebootPolicy");
			Long rebootID = (Long)r.get("REBOOT_POLICY_ID");

			crit  = new Criteria(Column.getColumn("DCRebootPolicy","REBOOT_POLICY_ID"),rebootID,0); // No I18N
			DataObject dcrebootDO = SyMUtil.getPersistence().get("DCRebootPolicy", crit);
			Row dcrebootPolicy = dcrebootDO.getRow("DCRebootPolicy");

			dcrebootPolicy.set("REBOOT",rebootValue);
			dcrebootPolicy.set("EXCLUDE_SERVER",excludeServer);
			// rebootTimeOut is unboxed here, so a null REBOOT_TIME throws.
			dcrebootPolicy.set("REBOOTTIME",new Integer(rebootTimeOut));
			dcrebootPolicy.set("MESSAGE",rebootMessage);
			dcrebootDO.updateRow(dcrebootPolicy);
			SyMUtil.getPersistence().update(dcrebootDO);
			
			Integer installOpt=(Integer) multipleConfigForm.get("EXECUTION_OPTION");
			Integer deployProgress=(Integer) multipleConfigForm.get("SHOW_PROGRESS");
			Integer contDeploy=(Integer) multipleConfigForm.get("CONTINUE_DEPLOYMENT");
			Integer skipCollection=(Integer) multipleConfigForm.get("SKIP_COLLECTION");
			Long skipTillTime = -1L;
			// Skip-till time is stored in seconds. For example, 1700000000000 ms becomes
			// 1700000000. It stays -1 unless skipping is on and SKIP_COLL_TIME is "1".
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

			crit = new Criteria(Column.getColumn("DeploymentSettings", "DEPLOYMENT_SETTINGS_ID"), deploymentID, 0); // NO I18N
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
			// from the form. Severity is cleared but never repopulated here.
			deleteTaskToUpdate(taskId);
			deleteTaskToSeverity(taskId);

			deleteTaskToApplications(taskId);
			deleteTaskToDays(taskId);
			
			populateTaskToUpdates(taskId, multipleConfigForm);
			populateTaskToApplications(taskId, multipleConfigForm);
			
			Integer days = (Integer)multipleConfigForm.get("PATCHES_APPROVED_BEFORE");
			Integer dateType = (Integer)multipleConfigForm.get("DATE_TYPE");
			// Day-based approval is written only when both the day count and the date type are
			// present.
			if(days!=null && dateType!=null){
				populateTaskToDays(taskId, days,dateType);
			}

			// The session task ID is replaced with the form TASK_ID for later requests.
			request.getSession().setAttribute("taskID",taskId);

			Properties collProps = null;
			// actionToPerform 2 selects request type 4, which persists and deploys the collection.
			// Anything else selects type 3. A null value throws on unboxing.
			if(actionToPerform==2){
				collProps = crh.handleRequest(4,modifyconfigProps); 
				logger.log(Level.INFO, "Finished handle request for PERSIST_AND_DEPLOY_MODIFIED_COLLECTION with collectionID :"+collectionId);
			}
			else{
				collProps = crh.handleRequest(3, modifyconfigProps); 
			}
			//Update CollectionToPatch table also
			Criteria deletePatchDataCrit =  new Criteria(Column.getColumn("CollectionToPatch","COLLECTION_ID"),collectionId,0); //No I18N
			// The collection's patch list is deleted and rebuilt after the config is persisted, so
			// it reflects the updated filters.
			SyMUtil.getPersistence().delete(deletePatchDataCrit);
			patchConfigUtil.populateCollectionToPatch(collectionId,taskId,customerId,userID);
			request.getSession().removeAttribute("MULTIPLE_CONFIG");
			logger.log(Level.INFO, "Leaving addModifiedTaskDetails method ....");
			actionLogger.log(Level.INFO,"Modified apd Task with  task id ::" +  taskId + " and name ::" + taskname + " and with operationType as ::"+operationType+" from ip :: "+request.getRemoteHost() + " by :: "+ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
			taskMsg=I18N.getMsg("desktopcentral.admin.customGroup.updated_successfully",new Object[] {taskName});
			String selectedTab = "Admin";
			// The redirect keeps the PatchMgmt tab only when it was explicitly requested.
			// Otherwise it returns to Admin.
			if(request.getParameter("selectedTab")!=null && "PatchMgmt".equals(request.getParameter("selectedTab"))){
				selectedTab = "PatchMgmt";
			}
			QuickLoadUtil.redirectURL("/autopatchSettings.do?actionToCall=showAPDTaskList&selectedTab="+selectedTab, request, response);
			return null;

		} catch (Exception exp) {
			// The rollback is attempted whether or not a transaction was started. Its own failure
			// is logged and does not hide the original exception.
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
	 * Removes every APDTaskToUpdates row for the task. Failures are printed and not rethrown, so
	 * the caller continues even if the delete failed.
	 */
	public void deleteTaskToUpdate(Long taskId){
		try {
				Column col = new Column("APDTaskToUpdates", "TASK_ID");
				Criteria criteria = new Criteria(col, taskId, 0);
				DataAccess.delete(criteria);
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Removes every APDTaskToSeverity row for the task. As with deleteTaskToUpdate, errors are
	 * swallowed and the caller carries on.
	 */
	public void deleteTaskToSeverity(Long taskId){
		try {
				Column col = new Column("APDTaskToSeverity", "TASK_ID");
				Criteria criteria = new Criteria(col, taskId, 0);
				DataAccess.delete(criteria);
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
