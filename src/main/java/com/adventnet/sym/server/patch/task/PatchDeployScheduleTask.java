/*
 * Scheduler callback that runs when a scheduled patch child task fires. It finds the task row
 * through the "schedulerClassID" property, sends operation types 8, 9, 10, 16 and 5 to
 * PatchTaskExecutor, and for all other types records missing patches into the download history,
 * marks the child completed and optionally emails an alert. For every type except 5 it then
 * updates the parent task's status and execution details, removes the child's schedule and prunes
 * older deployment collections. If any step throws, the catch block reloads the task and records a
 * failure result on the parent before removing the child schedule.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.devicemanagement.framework.server.alerts.DCEMailAlertsHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;

import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PatchDeployScheduleTask implements SchedulerExecutionInterface
{
    private Logger logger = Logger.getLogger("PatchManagementLogger");
    private Logger apdlogger =  Logger.getLogger("AutomaticPatchDeploymentLogger");
    private Logger reportlogger = Logger.getLogger("PatchReportsLogger");
    private Logger actionLogger = Logger.getLogger("PatchActionLogger");
    @Override
    public void executeTask(Properties taskProps)
    {
    	logger.log(Level.INFO, "**********************Executing PatchDeployScheduleTask **************************");
    	apdlogger.log(Level.INFO, "**********************Executing PatchDeployScheduleTask **************************");
        String resourceName = null;
        Persistence persistence = null;
        // Passed as "isScheduled" to PatchTaskExecutor so it can tell a scheduler run from a
        // manual one.
        Boolean isScheduledMode = Boolean.TRUE;
        TaskUtil taskUtil = null;
        int operationType = 0;
        PatchUtil patchutil = null;
        PatchTaskExecutor taskExecutor = null;
		Properties properties = null;
		Long taskid = 0l;
		String userName = null;
		Long customerID = null;
		Long userID = null;
		PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
		
		try {
			persistence = SyMUtil.getPersistence();
			taskUtil = TaskUtil.getInstance();
			patchutil = PatchUtil.getInstance();
			properties = new Properties();
			// The property is read as a String; if it is absent, Long.valueOf throws and the
			// failure path below meets the same exception, which its inner catch swallows.
			Long schedulerClassID = Long.valueOf((String)taskProps.get("schedulerClassID")).longValue();
			DataObject taskDetailsDO = taskUtil.getSchTaskDetailsDO(schedulerClassID);
			if(taskDetailsDO.getRow("TaskDetails")!=null){
				Row taskDetailsRow = taskDetailsDO.getFirstRow("TaskDetails");
				Long taskID = (Long) taskDetailsRow.get("TASK_ID");
				operationType = ((Integer) taskDetailsRow.get("TYPE")).intValue();
				logger.log(Level.INFO, "operation type " + operationType);
				customerID = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
				Properties taskprop = taskUtil.getTaskProperties(taskID);
				userName  = (String)taskprop.get("OWNER");
				// DC-SYSTEM-USER is used only when the task has no OWNER. For types other than 5
				// the name is replaced below anyway.
				if(userName==null){
					userName="DC-SYSTEM-USER";
				}
				// Non-5 types are child tasks, so the acting user comes from the parent task's
				// user ID rather than from the child's OWNER.
				if(operationType != 5) {
					Long parentTask = patchConfigUtil.getParentTaskID(taskID);
					userID = TaskUtil.getInstance().getUserIDFromTaskID(parentTask);
					properties.put("userId", userID);
					userName = patchConfigUtil.getUserNameForUserId(userID);
				}
				
				if(operationType == 8 || operationType == 9 || operationType == 10 || operationType == 16 || operationType == 5){		
					TaskUtil.getInstance().getTaskNamefromTaskID(taskID);
					properties.put("isScheduled", isScheduledMode);
					properties.put("taskId", taskID);
					properties.put("operationType", operationType);
					properties.put("userName", userName);
					properties.put("scheduleName",(String) taskDetailsDO.getFirstRow("TaskDetails").get("TASKNAME"));
					apdlogger.log(Level.INFO, "PatchTaskExecutor is called from patchdeployschedule task with props ::"+properties);
	
					//action logger
					actionLogger.log(Level.INFO, "Scheduler is started for Operation type : "+operationType+" for task id ::"+taskID);
					taskExecutor = new PatchTaskExecutor(properties);
					taskExecutor.executeNow();
					apdlogger.log(Level.INFO, "Out of PatchTaskExecutor");
					
				}else{
					PatchUtil patchUtil = PatchUtil.getInstance();
					Long parentTaskId = patchConfigUtil.getParentTaskID(taskID);
					Long historyId = patchConfigUtil.getHistoryIdFromChildTask(taskID);
					// Gets the parent task's missing patches for this customer and appends them to
					// the history row linked to this child task.
					ArrayList missingPatchArrayList = (ArrayList)patchutil.getMissingPatchList(202, parentTaskId, customerID);
					patchConfigUtil.addTOPatchDownloadHistory( historyId,missingPatchArrayList);
						Properties prop = new Properties();
					prop.put("COMPLETIONTIME", System.currentTimeMillis());
					prop.put("STATUS", "COMPLETED");
					// Only the child task is marked COMPLETED here; the parent is updated
					// separately in the block below.
					taskUtil.updateTaskDetails(taskID, prop);
					Properties mailProps=patchUtil.getMailContentProperties(taskID, operationType);
					logger.log(Level.INFO, "going to send mail with mail properties : "+mailProps);
					  
					String email = AlertsUtil.getInstance().getAlertEmailAddress("apd-task-alert", parentTaskId);
					// The alert is sent only when an address is configured for "apd-task-alert" on
					// the parent task. The payload carries both parent and child IDs so the mail
					// can refer to either one.
					if(email != null && !email.isEmpty()){
						JSONObject jsonObj = new JSONObject();
						jsonObj.put("TaskID", parentTaskId);
						String module = "APDTask";
						jsonObj.put("AlertType", "APDTask");
						jsonObj.put("mailProps", mailProps);
						jsonObj.put("OperationType", operationType);
						jsonObj.put("ChildTaskID", taskID);
						jsonObj.put("Email", email);
						DCEMailAlertsHandler.getInstance().sendEMailAlerts("apd-task-alert", module, jsonObj );
						logger.log(Level.INFO, "Successfully sent the notification mail with mail properties : "+mailProps);
						apdlogger.log(Level.INFO, "Successfully sent the notification mail with mail properties : "+mailProps);
					} 
				}
				// Type 5 skips all parent bookkeeping, including schedule removal, so its schedule
				// stays in place after the run.
				if(operationType != 5) {
					apdlogger.log(Level.INFO, "updating taskdetails table with completion time and status ");
					Long parentTaskId = patchConfigUtil.getParentTaskID(taskID);
					
					//updating task details table with completion time and status;
					Properties parentProp = new Properties();
					parentProp.put("COMPLETIONTIME", System.currentTimeMillis());
					// The parent goes back to SCHEDULED after every child run, whether or not more
					// runs are pending.
					parentProp.put("STATUS", "SCHEDULED");
					taskUtil.updateTaskDetails(parentTaskId, parentProp);
					
					Properties execProp = new Properties();
					//updating task execution details with the result of this run
					if(operationType == 4 || operationType == 15){
						String repeatFrequency = patchConfigUtil.getrepeatFreqForTaskId(parentTaskId);
						if(repeatFrequency!= null && !repeatFrequency.equals("Once")){
							execProp.put("LAST_RESULT", "Scheduled");
							execProp.put("LAST_RESULT_ID", 234);
						}else{
							execProp.put("LAST_RESULT", "Completed");
							execProp.put("LAST_RESULT_ID", 240);
						}
						execProp.put("REMARKS", "dc.patch.apd.scanning_completed");
					}else {	
						//auto patch deployment
						Long historyID = patchConfigUtil.getRecentHistoryId(parentTaskId);
						if(historyID !=null){
							execProp = patchConfigUtil.getcurrentExecuDetails(historyID, operationType, execProp, Boolean.FALSE);
						}
					}
					Long nextExecTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForTask(parentTaskId);
					// A null or -1 time means the scheduler has no further run for the parent, so
					// NEXT_RUN_TIME is left out.
					if (nextExecTime != null && nextExecTime != -1) {
						execProp.put("NEXT_RUN_TIME", nextExecTime);
					}
					apdlogger.log(Level.INFO, "updating TaskExecutionDetails table with execProp  :: "+execProp);
					patchConfigUtil.addOrUpdateTaskExecutionDetails(parentTaskId, execProp);
					
					//get the latest collection and remove all the previous apd collection
					Long HistoryId = patchConfigUtil.getHistoryIdFromTaskId(parentTaskId);
					Long newCollId = patchConfigUtil.getDeployCollIdFromHistoryId(HistoryId);
					actionLogger.log(Level.INFO, "leatest collection Id "+newCollId+" HistoryId ::"+HistoryId);
					//remove the schedule of the childtask 
					SchedulerInfo.getInstance().removeScheduleForTask(taskID);
					apdlogger.log(Level.INFO,"Deleted childtask id :: "+taskID);
					actionLogger.log(Level.INFO, "removed child task id ::"+taskID+" for apd task ::"+parentTaskId);
					
					//deleting collections of apd except latest
					apdlogger.log(Level.INFO, "Calling removeoldAPDColls");
					patchConfigUtil.removeoldAPDColls(parentTaskId, newCollId);
				
				}
			}else{
				taskUtil.updateTaskDetails(taskid, properties);
			}
		}catch (Exception e){
			properties.put("REMARKS", "FAILED"+e.getMessage());
        	logger.log(Level.INFO, "Exception occured while executing ScheduledTask !!!"+e);
			apdlogger.log(Level.INFO, "Exception occured while executing executing PatchDeployScheduleTask !!!"+e);
			try{

				// The task row is looked up again because the IDs read inside the try block are
				// out of scope here. This path assumes a child task, since it always resolves a
				// parent ID.
				Long schedulerClassID = Long.valueOf((String)taskProps.get("schedulerClassID")).longValue();
				DataObject taskDetailsDO = taskUtil.getSchTaskDetailsDO(schedulerClassID);
				if(taskDetailsDO.getRow("TaskDetails")!=null){
					Row taskDetailsRow = taskDetailsDO.getFirstRow("TaskDetails");
					Long taskID = (Long) taskDetailsRow.get("TASK_ID");
					operationType = ((Integer) taskDetailsRow.get("TYPE")).intValue();
					
					//updating the error to the parent task's execution details
					Long parentTaskId = patchConfigUtil.getParentTaskID(taskID);
					Properties parentProp = new Properties();
					parentProp.put("COMPLETIONTIME", System.currentTimeMillis());
					parentProp.put("STATUS", "SCHEDULED");
					taskUtil.updateTaskDetails(parentTaskId, parentProp);
					
					Properties execProp = new Properties();
					Long nextExecTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForTask(parentTaskId);
					// The parent is marked FAILURE whether or not another run is pending; only a
					// pending run sets NEXT_RUN_TIME.
					if (nextExecTime != null && nextExecTime != -1) {
						execProp.put("NEXT_RUN_TIME", nextExecTime);
						execProp.put("LAST_RESULT", "FAILURE");
						execProp.put("LAST_RESULT_ID", 233);
					}else{
						execProp.put("LAST_RESULT", "FAILURE");
						execProp.put("LAST_RESULT_ID", 233);
					}
					execProp.put("RESULT", "dc.patch.apd.error_while_creating_deploy_config");
					patchConfigUtil.addOrUpdateTaskExecutionDetails(parentTaskId, execProp);
					
					//remove the child schedule
					SchedulerInfo.getInstance().removeScheduleForTask(taskID);
					apdlogger.log(Level.INFO,"Deleted childtask id :: "+taskID);
				}
			}catch(Exception ee){
				// Errors while recording the failure are only printed, so executeTask never throws
				// to the scheduler and the closing log lines always run.
				ee.printStackTrace();
			}
			e.printStackTrace();
        }
		logger.log(Level.INFO, "**********************Finished Executing PatchDeployScheduleTask **************************");
		apdlogger.log(Level.INFO, "**********************Finished Executing PatchDeployScheduleTask **************************");
    }

}
