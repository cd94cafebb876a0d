package com.adventnet.sym.webclient.admin;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchConstants;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.start.util.DateTime;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import com.me.devicemanagement.framework.webclient.formbean.FormBeanIfc;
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

public class APDSettingsAction extends DispatchAction {
	private static Logger logger = Logger.getLogger("AutomaticPatchDeploymentLogger"); //No I18N
	private static Logger actionLogger = Logger.getLogger("PatchActionLogger"); //No I18N
	AlertsUtil alertUtil = new AlertsUtil();

	DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
	PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
	String taskMsg = ""; //No I18N

	public ActionForward addTaskDetails(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {
		try {
			logger.log(Level.INFO, "Entering addTaskDetails method ...."); //No I18N
			DynaActionForm multipleConfigForm = (DynaActionForm) request.getSession().getAttribute("MULTIPLE_CONFIG");			
			Long customerId = null;
			Long createdUser = null;
			// When an existing task is being replaced, its id comes from the session, and its
			// creator is looked up so the new task keeps the original owner.
			Long taskID = (Long) request.getSession().getAttribute("oldTaskId");
			if(taskID!= null){
				createdUser = patchConfigUtil.getUserIdForTask(taskID); 
			}
			// The customer id is resolved from the request only once and then kept in the session
			// form, so later steps and the TaskToCustomerRel row use the same value.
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
			// A blank description is stored as "--" both in the task row and back in the form.
			if (description.trim().equals("")) //No I18N
			{
				description = "--"; //No I18N
			}
			String taskName = (String) multipleConfigForm.get("LABEL"); //No I18N
			String selectedTab = "Admin";
			// The tab to return to defaults to Admin; PatchMgmt must match exactly, and
			// Integration matches in any case.
			if ("PatchMgmt".equals(request.getParameter("selectedTab"))) {
				selectedTab = "PatchMgmt";
			} else if (request.getParameter("selectedTab") != null && "Integration".equalsIgnoreCase(request.getParameter("selectedTab"))) {
				selectedTab = "Integration";
			}
			Integer platFormID =(Integer)multipleConfigForm.get("PLATFORM_ID");
			// Platform ids 1, 2 and 3 select the Windows, Mac and Linux configuration names; any
			// other id leaves currentConfig empty, and the form lookup below gets an empty name.
			if(platFormID.intValue()==1){
				currentConfig = "AUTO_PATCH_DEPLOY";
			}else if(platFormID.intValue()== 2){
				currentConfig = "AUTO_MAC_PATCH_DEPLOY";
			}else if(platFormID.intValue()== 3){
				currentConfig = "AUTO_LINUX_PATCH_DEPLOY";
			}

			// A fresh single-entry form is set up for the chosen configuration, and its count is
			// reset to 0 before the configuration properties are built from the form.
			DynaActionForm[] singleConfigForm = new DynaActionForm[1];

			singleConfigForm[0] = (DynaActionForm) SYMConfigUtil.getDynaActionForm(actionmapping, currentConfig);
			FormBeanIfc formClass = (FormBeanIfc) singleConfigForm[0];
			singleConfigForm[0] = (DynaActionForm) formClass.initializeBean();
			multipleConfigForm.set(currentConfig + "_COUNT", new Integer(0)); //No I18N
			multipleConfigForm.set(currentConfig, singleConfigForm);

			String owner = request.getUserPrincipal().getName();
			//Add the newly created task in database
			//DataObject construction
			Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);

			multipleConfigForm.set("DESCRIPTION", description);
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
			// TASK_ID is read back from the row only after the add above has stored it, so this
			// line must stay after the persistence call.
			Long taskId = (Long) taskDetailsRow.get("TASK_ID"); //No I18N

			populateTaskToUpdates(taskId, multipleConfigForm);	
			populateTaskToApplications(taskId, multipleConfigForm);
			Integer days= (Integer) multipleConfigForm.get("PATCHES_APPROVED_BEFORE");
			Integer dateType = (Integer) multipleConfigForm.get("DATE_TYPE");
			// Approval-age rows are written only when both the day count and the date type are
			// present.
			if(days != null && dateType != null)
			{
				populateTaskToDays(taskId, days, dateType);
			}
			multipleConfigForm.set("CURRENT_CONFIG", currentConfig);
			multipleConfigForm.set("CONFIG_TYPE", "Computer"); //No I18N

			multipleConfigForm.set("IS_CONFIG_COLLECTION", false);
			multipleConfigForm.set("ENABLE_RETRY", true);
			SYMConfigUtil.setActionMapping(actionmapping);
			SYMConfigUtil.setActionMapping(actionmapping);
			int configID = SYMConfigUtil.getConfigID(currentConfig);
			boolean isRWapplicable = ConfigUtil.getRWApplicableStatus(configID);
			multipleConfigForm.set("IS_REPWINDOW_ENABLED", isRWapplicable); //No I18N
			
			Properties configProps = ConfigurationUtil.getInstance().constructConfigProps(request, multipleConfigForm, false);
			configProps.setProperty("CONFIG_TYPE", (String) multipleConfigForm.get("CONFIG_TYPE"));
			ConfigRequestHandler crh = new ConfigRequestHandler();
			
			Long failureNotifyTaskId = null;
			Long reportNotifyTaskId = null;
			if (failedNotifyEnable) {
				userName = patchConfigUtil.getUserNameForUserId(userID);
				// Schedulers need a user name, so a missing name falls back to the system user
				// name.
				if(userName == null){
					userName = "DC-SYSTEM-USER";
				}
				Long customerID = TaskUtil.getInstance().getCustomerIDFromTaskID(taskId);
				failureNotifyTaskId = SchedulerUtil.getInstance().addNotificationScheduler("apd-alert", taskId, emailDuration, 1, email,customerID,userID,userName); //failureScheduler
				logger.log(Level.INFO, "[Notification] addTaskDetails : notification settings has been added with emailDuration "+emailDuration+" for parent Task "+taskId);
			}

			if (reportNotifyEnable) {
				userName = patchConfigUtil.getUserNameForUserId(userID);
				if(userName == null){
					userName = "DC-SYSTEM-USER";
				}
				Long customerID = TaskUtil.getInstance().getCustomerIDFromTaskID(taskId);
				// The report scheduler is passed REPORT_TIME, and the failure scheduler is passed
				// EMAIL_DURATION.
				reportNotifyTaskId = SchedulerUtil.getInstance().addNotificationScheduler("apd-daily-alert", taskId, emailEnabledDays, 1, email,customerID,userID,userName); //ReportScheduler
				logger.log(Level.INFO, "[Notification] addTaskDetails : notification settings has been added with emailDuration "+emailDuration+" for parent Task "+taskId);
			} // notifications related

			// Attachment and report settings are stored only when at least one notification is on,
			// and they get the scheduler ids created above, null for the one that is off.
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
			
			populateAPDTasks(taskId,platFormID);
			DataObject tasktouserDO = SyMUtil.getPersistence().constructDataObject();
			Row userRow = new Row("TaskToUserRel");  //No I18N
			userRow.set("TASK_ID",taskId);    //No I18N
			// A creator id of null or 0 counts as absent, and the current user becomes the owner;
			// LAST_MODIFIED_BY is always the current user.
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
			// -1 means no skip-until time.
			Long skipTillTime = -1L;
			
			if(skipCollection.intValue()==1){
				String skipCollTime = (String)multipleConfigForm.get("SKIP_COLL_TIME");
				// A time is stored only when skipping is on and SKIP_COLL_TIME is "1".
				if(skipCollTime != null && skipCollTime.equals("1"))
				{
					String datetime = (String) multipleConfigForm.get("SKIP_SCHEDULE_DATE") + " " + (String) multipleConfigForm.get("SKIP_SCHEDULE_TIME");
					long dattim = DateTime.dateInLong(datetime, "yyyy-MM-dd HH:mm:ss"); //No I18N
					// The parsed value is in milliseconds and is stored in seconds, e.g.
					// 1700000000000 becomes 1700000000.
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
			// The generated settings id is read from the row after the add, then linked to the
			// task.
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
			dcrebootPolicy.set("REBOOTTIME",new Integer(rebootTimeOut.intValue())); //No I18N
			dcrebootPolicy.set("MESSAGE",rebootMessage); //No I18N
			dcrebootDO.addRow(dcrebootPolicy);
			//Adding the DataObject to DB
			dcrebootDO = SyMUtil.getPersistence().add(dcrebootDO);
			// As with deployment settings, the reboot policy id exists only after the add and is
			// then linked to the task.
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
			collProps = (Properties) crh.handleRequest(1, configProps);
			Long collectionId = (Long) collProps.get("collectionId"); //No I18N
			// Insert into Collection Rel table
			DataObject tasktoCollectionDO = SyMUtil.getPersistence().constructDataObject();
			Row tasktoCollectionRow = new Row("TaskToCollection"); //No I8N
			tasktoCollectionRow.set("TASK_ID", taskId); //No I18N
			tasktoCollectionRow.set("COLLECTION_ID", collectionId);
			tasktoCollectionDO.addRow(tasktoCollectionRow);
			SyMUtil.getPersistence().add(tasktoCollectionDO);
			
			Long templateId = (Long) multipleConfigForm.get("TEMPLATE_ID");
			// A template id of -1 means no template, so no collection-to-template row is written.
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
			
			// A second configuration request is sent with the same properties: type 5 when
			// actionToPerform is 2, otherwise type 1 again.
			Integer actionToPerform = (Integer) configProps.get("actionToPerform");
			if(actionToPerform.intValue() == 2)
			{
				collProps = (Properties)crh.handleRequest(5, configProps);
			}
			else
			{
				collProps = (Properties) crh.handleRequest(1, configProps);//add another one configuration
			}

			// This runs with the collection id from the first request, not from the second.
			patchConfigUtil.populateCollectionToPatch(collectionId,taskId,customerId,userID);
			
			// Only after the new task and all its relations are stored is the old task's alert
			// setting, its alert schedule and the task itself removed, so the old task is gone
			// only once the new one exists.
			Object isOldTaskStr = request.getSession().getAttribute("isOldTask");
			if (isOldTaskStr != null)
			{	
				boolean isOldTask = (Boolean) isOldTaskStr;
			
				if (isOldTask)
				{
					alertUtil.removeAlertSettings(taskID,"apd-task-alert");
					// The alert schedule is found through the scheduler class keyed by the old
					// TASK_ID; if either lookup returns null, the schedule removal is skipped and
					// the old task is still deleted.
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
			// The edit state is cleared from the session so a later request does not reuse this
			// form or treat a new task as a migration.
			request.getSession().removeAttribute("isOldTask");
			request.getSession().removeAttribute("MULTIPLE_CONFIG");
			
			//closing the "APD not configured" message for the current user
			Long userID1 = ((Long) ApiFactoryProvider.getAuthUtilAccessAPI().getUserID());
			// Failure to close the "APD not configured" message is only printed, so it never
			// undoes or fails the task that was already saved.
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
			// A non-null isOldTask flag, even one set to false, logs the task as migrated rather
			// than added.
			if (isOldTaskStr != null)
			{
				 taskMsg = I18N.getMsg("desktopcentral.patch.apd.migrated_successfully",new Object[]{taskName});
				 String i18n = "desktopcentral.webclient.admin.APDTask_migrated";
				 Object remarksArgs=taskName;
				 dcEventLogUtil.addEvent(123, owner, null, i18n, remarksArgs, false, customerId);
			}
			else
			{
				taskMsg = I18N.getMsg("desktopcentral.admin.customGroup.created_successfuly",new Object[]{taskName});
				String i18n = "desktopcentral.webclient.admin.APDTask_added";
				Object remarksArgs=taskName;
				dcEventLogUtil.addEvent(123, owner, null, i18n, remarksArgs, false, customerId);
			}
			logger.log(Level.INFO, "Leaving addTaskDetails method ...."); //No I18N
			actionLogger.log(Level.INFO, "Added apd Task with " + " task id ::"+taskId+" and name ::"+ taskName
					+ " and with operationType as::"+operationType+ " from ip :: "+request.getRemoteHost() + " by :: "+ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
			// The response is already redirected, so null is returned to stop Struts from
			// forwarding again.
			QuickLoadUtil.redirectURL("/autopatchSettings.do?actionToCall=showAPDTaskList&selectedTab=" + selectedTab, request, response);
			return null;
		} catch (Exception exp) {
			logger.log(Level.WARNING, "Exception while adding automatic Patch deployment details... ", exp); //No I18N 
			return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping, "configFailure");
		}
	}
	
	/**
	 * Stores which platform an automatic deployment task belongs to; errors are printed and not
	 * rethrown, so the caller goes on without this row.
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
	 * Writes a plain-text reply for a task-name check: the localized message when
	 * isTaskNameAvailable returns true, otherwise "Success_1".
	 */
	public ActionForward validateTaskName(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		try
		{
		String taskName = request.getParameter("taskName");
		String taskId = request.getParameter("taskId");
		// taskId must be numeric; a missing or non-numeric value throws, is printed below, and
		// nothing is written.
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
}
