package com.adventnet.sym.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.tools.WakeOnLanDataUpdator;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.start.util.DateTime;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import java.net.URLDecoder;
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
import org.json.JSONObject;

/**
 * Struts dispatch action that saves changes to an automatic patch deployment task. The shared
 * helpers held in the fields are created once per action instance and reused across requests.
 */
public class AutoPatchSettingsAction extends DispatchAction
{
  private static Logger logger = Logger.getLogger("AutomaticPatchDeploymentLogger");
  private static Logger actionLogger = Logger.getLogger("PatchActionLogger");
  PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
  DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
  AlertsUtil alertUtil = new AlertsUtil();




  /**
   * Replaces the task's schedule with a fresh one and rewrites its filters, template, deploy
   * window, reboot, deployment, retry and patch-selection settings, all in one user transaction.
   * It reads the edited form from the session attribute "MULTIPLE_CONFIG" and the task being
   * edited from "taskID". On success it points "taskID" at the newly created task and redirects.
   * On any exception it rolls back and forwards to "configFailure".
   */
  public ActionForward addModifiedTaskDetails(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response)
  {
    try
    {
      logger.log(Level.INFO, "Entering addModifiedTaskDetails method ....");
      boolean formodify = true;
      TaskUtil taskUtil = new TaskUtil();
      DynaActionForm multipleConfigForm = (DynaActionForm) request.getSession().getAttribute("MULTIPLE_CONFIG");
      Long timer = new Long(System.currentTimeMillis());
      String taskName = (String) multipleConfigForm.get("LABEL");
      Long task = (Long) request.getSession().getAttribute("taskID");

      Long customerId = MSPWebClientUtil.getCustomerID(request);

      // Everything from here up to the commit is one transaction. The throw for a null schedule
      // id, and every other exception, leads to the rollback in the catch block.
      SyMUtil.getUserTransaction().begin();
      String i18n = null;
      String owner = null;
      Object remarksArgs = null;
      owner = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();

      request.getLocale();
      SYMClientUtil.getCurrentlyLoggedInUserID(request);
      i18n = "desktopcentral.webclient.admin.APDTask_modified";
      remarksArgs = taskName;
      dcEventLogUtil.addEvent(123, owner, null, i18n, remarksArgs, false, customerId);

      Long childTaskId = patchConfigUtil.getChildTaskId(task);
      if(childTaskId != null){
        // The child task's schedule is removed before the new schedule is created, so the old and
        // new schedules do not both fire.
        SchedulerInfo.getInstance().removeScheduleForTask(childTaskId);
      }


      Integer opeType = (Integer) multipleConfigForm.get("PATCH_PROCESS");
      // Deploy collection cleanup runs only for process types other than 16, 10 and 9. Failures
      // here are printed and swallowed, so a leftover collection never aborts the modification.
      if((opeType.intValue() != 16) && (opeType.intValue() != 10)  && ((opeType.intValue() != 9))){
      try{
        Long collectionId = CollectionUtil.getDeployCollectionIdforTask(task);
        if (collectionId != null)
        {
          WakeOnLanDataUpdator.getInstance().deleteWOLTasks(collectionId);
     
          // customerId is overwritten with the collection's owner. The event at 83 has already
          // used the request's customer, and the schedule below reads the customer from the
          // request again.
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
      DataObject apdCollDO = patchConfigUtil.getRecentCollDO(task);
      // With no APD collection history, the task is simply marked as scheduled. With a deploy
      // history row, execProp stays empty, so only NEXT_RUN_TIME is written later.
      if (!apdCollDO.isEmpty()) {
        Row deployCollRow = apdCollDO.getRow("APDDeployCollHistory");
        if (deployCollRow == null) {

          // Only a scan is in flight. Its collection, scan history row and current TaskHistory row
          // are removed, so the task falls back to its previous run.
          Row scanCollRow = apdCollDO.getRow("APDScanCollHistory");
          Long scanCollId = (Long) scanCollRow.get("SCAN_COLL_ID");
          ConfigHandler.getInstance().deleteCollection(scanCollId);
          logger.log(Level.INFO, "Deleted Current Scan Collection Id " + scanCollId);
          Criteria crt = new Criteria(Column.getColumn("APDScanCollHistory", "SCAN_COLL_ID"), scanCollId, QueryConstants.EQUAL);
          DataAccess.delete(crt);

          Long currentHistoryId = (Long) scanCollRow.get("TASK_HISTORY_ID");
          // The previous history id is looked up before the current TaskHistory row is deleted.
          Long oldHistoryId = patchConfigUtil.getOldHistoryId(task, currentHistoryId);

          Criteria crt1 = new Criteria(Column.getColumn("TaskHistory", "TASK_HISTORY_ID"), currentHistoryId, QueryConstants.EQUAL);
          DataAccess.delete(crt1);
          logger.log(Level.INFO, "Deleted Current History " + currentHistoryId + " for taskId ::" + task);

          // When an earlier run exists, it becomes the current history again and its scan
          // collection is resumed as the system user.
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
      // The label gets a millisecond timestamp suffix so each modification creates a scheduler
      // with a distinct name, for example "Weekly" becomes "Weekly__1700000000000".
      taskname = (String) multipleConfigForm.get("LABEL") + "__" + timer;
      email = (String) multipleConfigForm.get("EMAIL");
      emailDuration = (Integer) multipleConfigForm.get("EMAIL_DURATION");
      String jsonString = "";
      if(request.getParameter("scheduleJsonObj") != null){
         jsonString  = (String)request.getParameter("scheduleJsonObj");
         jsonString = URLDecoder.decode(jsonString, "UTF-8");
         logger.log(Level.INFO,"jsonString is : " +jsonString );
      }
      // When "scheduleJsonObj" is absent, jsonString stays "". Parsing that throws a
      // JSONException, which lands in the rollback path.
      JSONObject schedulerJson= new JSONObject(jsonString);
      taskId = ApiFactoryProvider.getSchedulerAPI().createScheduleFromJson(schedulerJson, operationType, taskname, taskname, "PatchManagement", workflowName, "com.adventnet.sym.server.patch.task.PatchScanScheduleTask", description, email,
              ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), MSPWebClientUtil.getCustomerID(request), task);

      enableSchedulerProp = new Properties();
      enableSchedulerProp.setProperty("workEngineId", "PatchManagement");
      enableSchedulerProp.setProperty("workflowName", workflowName);
      enableSchedulerProp.setProperty("schedulerName", taskname);
      // The scheduler is enabled by its suffixed name, the same name passed to
      // createScheduleFromJson.
      ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE,taskname);

    
      // The alert is always deleted first and recreated only for a non-empty email. A blank email
      // therefore leaves the task with no alert.
      alertUtil.deleteAlert("apd-task-alert", task); //No I18N
      taskUtil.addOrUpdateTaskEmailAddr(task, email);

      if (((email != null) && (!email.isEmpty()))) {
        alertUtil.addOrUpdateAlertSettings(task, "apd-task-alert", new Integer(emailDuration), 0, email);		//No I18N
        logger.log(Level.INFO, "[Notification] addModifiedTaskDetails : Successfully modified the notification time to " + emailDuration + " for parent Task is  " + task);	//No I18N
        actionLogger.log(Level.INFO, "[Notification] addModifiedTaskDetails : Successfully  modified the notification time to " + emailDuration + " for parent Task is  " + task);	//No I18N
      }
      // A null id means the schedule was not created. The task row stored under the new name is
      // deleted, and the exception triggers the rollback.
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
      // -1 means no template was chosen. In that case any existing task-to-template mapping is
      // left as it is.
      if (templateId != -1L) {
        DeploymentTemplateHandler deploymentTempHandler = new DeploymentTemplateHandler();
        DataObject taskToTemplateDO = deploymentTempHandler.getTaskToTemplateDO(taskId);
        Row deployTemplateRow;
        // Inserts the mapping when the task has none yet. Otherwise the existing TEMPLATE_ID is
        // overwritten.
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
      // The DCRebootPolicy row is reached through DCRebootPolicyToTask and then re-fetched by its
      // id before it is updated.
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
      // -1 means no skip-until time. It stays -1 unless SKIP_COLLECTION is 1 and SKIP_COLL_TIME is
      // "1".
      Long skipTillTime =-1l;
      if(skipCollection==1)
      {
      	String skipCollTime=(String) multipleConfigForm.get("SKIP_COLL_TIME");
      	if(skipCollTime!=null){
      		if(skipCollTime.equals("1")){
      			String datetime = (String) multipleConfigForm.get("SKIP_SCHEDULE_DATE")+" "+ (String) multipleConfigForm.get("SKIP_SCHEDULE_TIME");
      			long dattim=DateTime.dateInLong(datetime,"yyyy-MM-dd HH:mm:ss");
      			// The stored value is in seconds. A parsed time of 1700000000000 ms is stored as
      			// 1700000000.
      			skipTillTime=dattim/1000;
      		}
      	}
      }
      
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
      // Updates the linked retry settings when present. Otherwise it creates them and links them
      // to the task.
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
      	  // The id is read after the add because the link row needs the id assigned on insert.
      	  Long retry_id = (Long) retrySettingsRow.get("RETRY_SETTINGS_ID");
      	  DataObject taskToRetryDO = SyMUtil.getPersistence().constructDataObject();
          Row taskToRetryRow = new Row("TaskToAPDRetrySettings");
          taskToRetryRow.set("RETRY_SETTINGS_ID", retry_id);
          taskToRetryRow.set("TASK_ID", taskId);
          taskToRetryDO.addRow(taskToRetryRow);
          SyMUtil.getPersistence().add(taskToRetryDO);
      }
      
      
      //Getting scheduling time for performing schedule updates
      Long nextScheduledTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule(taskName);
      Properties taskprop = new Properties();
      // A null or -1 result is shown as "--" and stored as -1.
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

      // Old patch-selection rows are cleared before the form's values are written, so the new
      // values replace the old ones rather than merging with them.
      deleteTaskToUpdate(taskId);
      deleteTaskToSeverity(taskId);
      deleteTaskToApplications(taskId);
      deleteTaskToDays(taskId);
      populateTaskToUpdates(taskId, multipleConfigForm);
      populateTaskToApplications(taskId, multipleConfigForm);


      Integer days = (Integer) multipleConfigForm.get("PATCHES_APPROVED_BEFORE");
      Integer dateType = (Integer) multipleConfigForm.get("DATE_TYPE");

      // The approval-age filter is saved only when both the day count and the date type are
      // present.
      if ((days != null) && (dateType != null)) {
        populateTaskToDays(taskId, days.intValue(), dateType.intValue());
      }


      SyMUtil.getUserTransaction().commit();
      // The session now refers to the new task id, and the consumed form is dropped.
      request.getSession().setAttribute("taskID", taskId);
      request.getSession().removeAttribute("MULTIPLE_CONFIG");

      logger.log(Level.INFO, "Leaving addModifiedTaskDetails method ....");
      actionLogger.log(Level.INFO, "Modified apd Task with  task id ::" + taskId + " and name ::" + taskname + " and with operationType as ::" + operationType + " from ip :: " + request.getRemoteHost() + " by :: " + ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());

      String selectedTab = "Admin";
      // The redirect goes to the PatchMgmt tab only for that exact value. Anything else goes to
      // Admin.
      if ((request.getParameter("selectedTab") != null) && (request.getParameter("selectedTab").equals("PatchMgmt"))){
    	  selectedTab = "PatchMgmt";
      }

      QuickLoadUtil.redirectURL("/patchSettings.do?actionToCall=showTaskList" + "&selectedTab=" + selectedTab, request, response);
      // The response has already been redirected, so no forward is returned.
      return null;
    } catch (Exception exp) {
      try
      {
        SyMUtil.getUserTransaction().rollback();
      } catch (Exception ex31) {
        logger.log(Level.WARNING, "Caught exception while rollback APD Task: ", ex31);
      }
      logger.log(Level.WARNING, "Exception while modifying automatic Patch deployment details... ", exp);
      // Any failure is wrapped with code 1002 and sent to the "configFailure" forward.
      return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping, "configFailure");
    }
  }

}
