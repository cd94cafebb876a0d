/*
 * Sends a scheduled progress alert for an automatic patch deployment task and stops the alert
 * schedule once deployment is finished. It finds the alert's own task from the scheduler class ID,
 * then loads the parent deployment task named by the TASK_ID parameter. Work is done only for
 * operation type 105 on a parent whose status is not SUSPENDED. In that case it reads per-status
 * target counts, emails a summary when getInstallPatchStatus reports true since LAST_ALERT_TIME,
 * and removes the schedule when every target has either succeeded or failed. The returned table
 * carries the next LAST_ALERT_TIME and stays empty unless the mail branch runs.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.devicemanagement.framework.server.alerts.DCAlertHandler;
import com.me.devicemanagement.framework.server.alerts.DCEMailAlertsHandler;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;

import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class APDAlertHandler extends DCAlertHandler
{
    /**
     * The deployment log receives the detailed trace, while the action log only receives the start
     * banner.
     */
    private static Logger apdlogger=Logger.getLogger("AutomaticPatchDeploymentLogger");
    private static Logger actionLogger=Logger.getLogger("PatchActionLogger");

    private DCEventLogUtil eventutil = null;
    
    public APDAlertHandler()
    {
    	eventutil = DCEventLogUtil.getInstance();
    }
    
    /**
     * Expects schedulerClassID as a Long, operationType as an Integer, and TASK_ID and
     * LAST_ALERT_TIME as numeric strings. A wrong type or an unparsable string throws inside the
     * try, is printed, and the table goes back in whatever state it had reached.
     */
    @Override
    public Hashtable handleAlert(Properties getAlertParams) throws Exception
    {
        apdlogger.log(Level.INFO, "**********************Executing APDAlertHandler **************************");
        actionLogger.log(Level.INFO, "**********************Executing APDAlertHandler **************************");
        TaskUtil taskUtil = null; 
        int operationType=0;
        Properties properties=null;
        Long taskid = 0L;
        String userName = null;
        Long customerID = null;
        boolean isScheduleStop = false;
        JSONObject jObject=null;
        Hashtable hTable = null;
        PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
        try
        {
            taskUtil = TaskUtil.getInstance();
            eventutil = DCEventLogUtil.getInstance();
            AlertsUtil alertUtil = new AlertsUtil();
            properties=new Properties();
            jObject = new JSONObject();
            hTable = new Hashtable();
            Long schedulerClassID = (Long) getAlertParams.get("schedulerClassID");
            operationType = (Integer) getAlertParams.get("operationType");  
            // The schedule ID resolves to the alert's own task row, which is separate from the
            // parent deployment task read further down.
            DataObject taskDetailsDO = taskUtil.getSchTaskDetailsDO(schedulerClassID);
            if(taskDetailsDO.getRow("TaskDetails") != null){
            Long alertTaskID = (Long) taskDetailsDO.getFirstRow("TaskDetails").get("TASK_ID");
            customerID =  TaskUtil.getInstance().getCustomerIDFromTaskID(alertTaskID);
            Properties taskprop = taskUtil.getTaskProperties(alertTaskID);
            userName = (String)taskprop.get("OWNER");
            // When the task has no OWNER property, the fixed system user name is used instead.
            if(userName == null)
            {
            	userName = "DC-SYSTEM-USER";
            }
            Long parentTaskId = Long.parseLong((String)getAlertParams.get("TASK_ID"));
            Long reportedTime = null; 
            apdlogger.log(Level.INFO," Alert handler runing for task Id :  "+parentTaskId+" and alertTask ID is : "+ alertTaskID);
            DataObject parentDO = taskUtil.getTaskDetailsDO(parentTaskId);
            String parenttaskStatus = (String) parentDO.getFirstRow("TaskDetails").get("STATUS");
            if(operationType == 105 && !parenttaskStatus.equals("SUSPENDED"))
            {
                // The previous alert time is parsed only on this path, so other operation types do
                // not need LAST_ALERT_TIME to be present.
                reportedTime = Long.parseLong((String)getAlertParams.get("LAST_ALERT_TIME"));
                Long[] missingPatchList = patchConfigUtil.getMissingPatchesForTask(parentTaskId, -1);
                // The most recent history entry of the parent task leads to its deployment
                // collection, and the target resources of that collection are what
                // getInstallPatchStatus checks against the missing patches.
                Long historyId=patchConfigUtil.getRecentHistoryId(parentTaskId);
                Long deployCollId=patchConfigUtil.getDeployCollIdFromHistoryId(historyId);
                List resIds = com.adventnet.sym.server.config.CollectionUtil.getTargetResourceIds(deployCollId);
                boolean patchesAvailable = patchConfigUtil.getInstallPatchStatus(resIds, missingPatchList, reportedTime);
                JSONObject statusToResJson = patchConfigUtil.getDeployCountJsonForTask(parentTaskId);
                
                // Each key is the lowercase form of the name shown, so "SUCCESS_COUNT" is looked
                // up as "success_count". If a key is absent, getInt throws and the whole alert is
                // abandoned.
                long success = statusToResJson.getInt("SUCCESS_COUNT".toLowerCase());
                long failed = statusToResJson.getInt("FAILED_COUNT".toLowerCase());
                long not_done = statusToResJson.getInt("YET_TO_APPLY_COUNT".toLowerCase());
                long not_app = statusToResJson.getInt("NOT_APPLICABLE_COUNT".toLowerCase());
                long in_progress= statusToResJson.getInt("INPROGRESS_COUNT".toLowerCase());
                long retry_in_progress= statusToResJson.getInt("RETRY_INPROGRESS_COUNT".toLowerCase());
                long inprogress_failed= statusToResJson.getInt("INPROGRESS_FAILED_COUNT".toLowerCase());
                long in_progress_with_failures= statusToResJson.getInt("INPROGRESS_FAILED_COUNT".toLowerCase());
                long total = statusToResJson.getInt("TOTAL_TARGET_COUNT".toLowerCase());
                long collectionTime= patchConfigUtil.getDeploymentCollCreatedTime(parentTaskId);
                // if total num of computers equals to success plus failed,schedule stops.
                if(total==success + failed)
                {
                	// Example: with total 10, success 7 and failed 3 the schedule stops. With
                	// success 7, failed 2 and one target still in progress the sum is 9, so it
                	// keeps running. Targets in any other status keep the sum below total.
                	isScheduleStop=true;
                }
                if(patchesAvailable)
                {
                    // The time is reset to now so the next run measures from this mail rather than
                    // from the previous alert time.
                    reportedTime = System.currentTimeMillis();
                    JSONObject jsonObjMail = new JSONObject();
                    jsonObjMail.put("APD_TASK_ID", parentTaskId);
                    jsonObjMail.put("DEPLOY_START_TIME", collectionTime);
                    jsonObjMail.put("DEPLOY_SUCCESS", success);
                    jsonObjMail.put("DEPLOY_FAILED", failed);
                    jsonObjMail.put("DEPLOY_IN_PROGRESS", in_progress);
                    jsonObjMail.put("YET_TO_DEPLOY", not_done);
                    jsonObjMail.put("TOTAL", total);
                    jsonObjMail.put("RETRY_IN_PROGRESS", retry_in_progress);
                    jsonObjMail.put("IN_PROGRESS_WITH_FAILURES", in_progress_with_failures);
                    // The remarks join the counts in a fixed order: success, failed, in progress,
                    // yet to deploy, retry in progress, in progress with failures. Example:
                    // "7,2,1,0,0,0".
                    String deplyRemarks = success+","+failed+","+in_progress+","+not_done+","+retry_in_progress+","+in_progress_with_failures;
                    jsonObjMail.put("DEPLOY_REMARKS",deplyRemarks);
                    // If no address is configured for "apd-task-alert", no mail is sent, but
                    // LAST_ALERT_TIME still advances below because that step sits outside this
                    // check.
                    String email = alertUtil.getAlertEmailAddress("apd-task-alert",parentTaskId);
                    if(email!=null && !email.isEmpty())
                    {
                    
                        // TaskID and ChildTaskID both hold the parent task ID, and OperationType
                        // is the fixed value 10.
                        jsonObjMail.put("TaskID", parentTaskId);
                        jsonObjMail.put("AlertType", "DeployAlert");
                        jsonObjMail.put("ChildTaskID", parentTaskId);
                        jsonObjMail.put("OperationType", 10);
                        jsonObjMail.put("LAST_REPORTED_TIME", reportedTime);
                        jsonObjMail.put("Email",email);
                        DCEMailAlertsHandler.getInstance().sendEMailAlerts("apd-task-alert","APDTask",jsonObjMail);
                        apdlogger.log(Level.INFO, "Mail has been sent successfully with task is "+parentTaskId+", last reported time is "+reportedTime+",mail addr is "+email+" and deplyRemark is "+ deplyRemarks);
                    }
                    jObject.put("LAST_ALERT_TIME", reportedTime);
                    // The value is kept as a string, the same form in which this method parses
                    // LAST_ALERT_TIME from its own parameters.
                    hTable.put("LAST_ALERT_TIME", reportedTime.toString());
                }
                if(isScheduleStop)
                {
                    // The schedule is removed by the alert task's ID, not the parent's. This runs
                    // after the mail, so a final summary can still go out in the same run that
                    // stops the schedule.
                    SchedulerInfo.getInstance().removeScheduleForTask(alertTaskID);
                    apdlogger.log(Level.INFO, "APD alert scheduler has been removed Successfully removed for task Id : "+parentTaskId+" and deplyRemark is total : "+total+", success : "+success+", failed : "+failed);
                }
            }
            else
            {
                apdlogger.log(Level.INFO, "Mail not sending, since may be APD Task is "+parentTaskId+" marked as a Suspend state or no deployment diff with alertTask ID is : "+alertTaskID);
            }
            }
            else
            {
                // This is reached only when the schedule has no TaskDetails row. It calls
                // updateTaskDetails with taskid still 0 and the empty properties, sends no mail
                // and leaves the table empty.
                taskUtil.updateTaskDetails(taskid, properties);
            }
        }
        catch (Exception e)
        {
            // The exception is printed to standard error rather than to the logger. Execution
            // continues to the finish log and the return.
            e.printStackTrace();
        }
        apdlogger.log(Level.INFO, "**********************Finished Executing APDAlertHandler **************************");
        return hTable;
    }
}
