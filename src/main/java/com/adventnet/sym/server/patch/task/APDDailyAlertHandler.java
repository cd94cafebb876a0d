/*
 * Sends a daily summary mail for the automatic patch deployment task named by APD_TASK_ID. When
 * the task's collection has status 75 or 5, or its active period has ended, it does nothing and
 * returns an empty table. Otherwise it asks PatchConfigUtil for system counts since
 * LAST_ALERT_TIME and mails them when deployment activity is reported. The returned
 * LAST_ALERT_TIME becomes now when there was activity and keeps the incoming value when there was
 * none; the table stays empty if an exception is thrown.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.devicemanagement.framework.server.alerts.DCAlertHandler;
import com.me.devicemanagement.framework.server.alerts.DCEMailAlertsHandler;

import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class APDDailyAlertHandler extends DCAlertHandler
{
    /**
     * The action log only receives the start banner.
     */
    private static Logger apdlogger=Logger.getLogger("AutomaticPatchDeploymentLogger");
    private static Logger actionLogger=Logger.getLogger("PatchActionLogger");
    
    @Override
    public Hashtable handleAlert(Properties getAlertParams) throws Exception
    {
        apdlogger.log(Level.INFO, "**********************Executing APDDailyAlertHandler **************************");
        actionLogger.log(Level.INFO, "**********************Executing APDDailyAlertHandler **************************");
        JSONObject statusToResJson = null;
        Hashtable hTable = new Hashtable();
        PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
        try
        {
            TaskUtil taskUtil = TaskUtil.getInstance();
            int operationType = (Integer) getAlertParams.get("operationType");
            Long parentTaskId = Long.parseLong((String) getAlertParams.get("APD_TASK_ID"));
            long collectionId = patchConfigUtil.getCollectionIdFromTask(parentTaskId);
            int collectionStatus = com.adventnet.sym.server.config.CollectionUtil.getCollectionStatus(collectionId);
            Long reportedTime = null; 
            apdlogger.log(Level.INFO," Alert handler runing for task Id :  "+parentTaskId);
            DataObject parentDO = taskUtil.getTaskDetailsDO(parentTaskId);
            // END_TIME comes from the first CollnActivePeriod row. An empty result leaves
            // expiryTime at 0, which the test below treats as already expired, so no mail goes
            // out.
            DataObject collnActivePeriod = com.adventnet.sym.server.config.CollectionUtil.getCollnActivePeriod(collectionId);
            long expiryTime=0;
            if(!collnActivePeriod.isEmpty()){
                expiryTime = (Long) collnActivePeriod.getRow("CollnActivePeriod").get("END_TIME");
            }
            // END_TIME is compared in seconds against currentTimeMillis divided by 1000, and -1 is
            // the only value exempt from the expiry test. Example: END_TIME 1000 with now at 1500
            // seconds takes this empty branch, and the method returns the empty table.
            if((collectionStatus == 75 || collectionStatus == 5) || (expiryTime != -1 && expiryTime <= System.currentTimeMillis()/1000l)){
            }
            else{
            // LAST_ALERT_TIME is parsed only after the skip test, so skipped runs do not need it.
            reportedTime = Long.parseLong((String)getAlertParams.get("LAST_ALERT_TIME"));

            statusToResJson = patchConfigUtil.getAPDSystemCountJsonForTaskAlert(parentTaskId,reportedTime,1);
            long success = statusToResJson.getInt("SUCCESS_COUNT".toLowerCase());
            // The value mailed as depFailed is taken from the retry_inprogress_count entry.
            long failed = statusToResJson.getInt("RETRY_INPROGRESS_COUNT".toLowerCase());
            long in_progress= statusToResJson.getInt("INPROGRESS_COUNT".toLowerCase());
            long total = statusToResJson.getInt("TOTAL_TARGET_COUNT".toLowerCase());
            // Example: total 10, success 6, failed 1 and in progress 2 give a yet-to-deploy count
            // of 1.
            long yettoapply = total - (success + failed + in_progress);
            
            JSONObject jsonObjMail = new JSONObject();
            jsonObjMail.put("APD_TASK_ID", parentTaskId);
            
            // The address comes from PatchConfigUtil by task ID, whereas the progress alert
            // handler uses AlertsUtil with an alert name.
            String email =  patchConfigUtil.getAlertEmailAddress(parentTaskId);

            boolean deploymentDataPresent = false;
            // getBoolean throws when isDeploymentHappen is missing. The exception is caught below
            // and the table is returned empty.
            deploymentDataPresent = statusToResJson.getBoolean("isDeploymentHappen");
            if(deploymentDataPresent)
            {
                reportedTime = System.currentTimeMillis();
                // Mail needs a non-empty address and at least one target. If either is missing,
                // reportedTime has already moved to now, so this period is still marked as
                // reported.
                if(email!=null && !email.isEmpty() && total > 0)
                {
                    
                   if(deploymentDataPresent && total > 0)
                   {
                   jsonObjMail.put("deptotal", total);
                   jsonObjMail.put("depSuccess", success);
                   jsonObjMail.put("depFailed",failed);
                   jsonObjMail.put("depProgress",in_progress);
                   jsonObjMail.put("yetToDep",yettoapply);
                   }

                    jsonObjMail.put("TaskID", parentTaskId);
                    jsonObjMail.put("LAST_REPORTED_TIME", reportedTime);
                    jsonObjMail.put("Email",email);
                    jsonObjMail.put("AlertType","APDTask");
                    DCEMailAlertsHandler.getInstance().sendEMailAlerts("apd-daily-alert","APDTask",jsonObjMail);
                    apdlogger.log(Level.INFO, "Mail will be sent for this task");
                    
                }
            }
            else
            {
                apdlogger.log(Level.INFO, "Mail is not sending because nothing is happen in task after last alert");
            }
            // reportedTime is never null here, because it was parsed before the counts were read.
            hTable.put("LAST_ALERT_TIME", reportedTime.toString());
            }
        }
        catch (Exception e)
        {
            // The exception is printed, and an empty table is returned unless LAST_ALERT_TIME had
            // already been put.
            e.printStackTrace();
        }
        apdlogger.log(Level.INFO, "**********************Finished Executing APDDailyAlertHandler **************************");
        return hTable;
    }
}
