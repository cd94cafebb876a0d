/*
 * Emails a failure alert for an automatic patch deployment task when downloads, failed-file
 * downloads or deployments have failed since LAST_ALERT_TIME. The collection lookups and count
 * queries run outside any try, so their exceptions reach the caller; only the mail building is
 * guarded. It returns an empty table early when the collection has status 75 or 5 or its active
 * period has ended. Otherwise it always returns LAST_ALERT_TIME, advanced to now when a failure
 * was found and unchanged when none was.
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

public class APDFailureAlertHandler extends DCAlertHandler

{
    private static Logger apdlogger=Logger.getLogger("AutomaticPatchDeploymentLogger");
    private static Logger actionLogger=Logger.getLogger("PatchActionLogger");
    
    @Override
    public Hashtable handleAlert(Properties getAlertParams) throws Exception
    {
        PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
        
        // TASK_ID and LAST_ALERT_TIME are parsed before any guard, so a missing or non-numeric
        // value throws NumberFormatException out of handleAlert.
        Long parentTaskId = Long.parseLong ((String)getAlertParams.get("TASK_ID"));
        Hashtable hTable=new Hashtable();
        
        int operationType=0;

        long collectionId=patchConfigUtil.getCollectionIdFromTask(parentTaskId);
        int collectionStatus=com.adventnet.sym.server.config.CollectionUtil.getCollectionStatus(collectionId);                    
        Long reportedTime = Long.parseLong((String)getAlertParams.get("LAST_ALERT_TIME")); 
        
        DataObject collnActivePeriod = com.adventnet.sym.server.config.CollectionUtil.getCollnActivePeriod(collectionId);
        long expiryTime=0;
        // An empty active-period result leaves expiryTime at 0, which the test below counts as
        // expired, so the method returns early. END_TIME is compared in seconds, and -1 is exempt.
        if(!collnActivePeriod.isEmpty()){
            expiryTime = (Long) collnActivePeriod.getRow("CollnActivePeriod").get("END_TIME");
        }
        if((collectionStatus == 75 || collectionStatus == 5) || (expiryTime != -1 && expiryTime <= System.currentTimeMillis()/1000l))
        {
            return hTable;
        }
                    
        JSONObject downloadJSON = patchConfigUtil.getDloadPatchCountJsonForTaskAlert(parentTaskId,reportedTime,0);
        
        JSONObject downloadFailedFileJSON = patchConfigUtil.getDloadFailedFileCountJsonForTaskAlert(parentTaskId,reportedTime);
        // Both download results are read under the key "223". If that key is absent, getInt
        // throws, and because this step is outside the try the exception leaves the method.
        int downloadFailed = downloadJSON.getInt("223");
    
        // The last argument here is 0, where the daily handler passes 1 to the same call.
        JSONObject statusToResJson = new PatchConfigUtil().getAPDSystemCountJsonForTaskAlert(parentTaskId,reportedTime,0);
        int deploymentFailed = statusToResJson.getInt("RETRY_INPROGRESS_COUNT".toLowerCase());
        
        // The previous alert time is kept separately so the mail can carry both the start of the
        // window and the new reported time.
        Long lastMailTriggeredTime=reportedTime;
        boolean downloadDataPresent = downloadJSON.getBoolean("isDownloadHappen");
        boolean downloadFileDataPresent = downloadFailedFileJSON.getBoolean("isDownloadHappen");
        boolean deploymentDataPresent = statusToResJson.getBoolean("isDeploymentHappen");
        int fileDloadFailed = downloadFailedFileJSON.getInt("223");
        
        // Each source counts only when its activity flag is true and its count is positive.
        // Example: downloadFailed 2 with isDownloadHappen false and the other counts 0 sends
        // nothing and keeps the old time.
        if((downloadDataPresent && downloadFailed > 0) || (deploymentDataPresent && deploymentFailed > 0) || (downloadFileDataPresent && fileDloadFailed > 0)){
            // The time moves to now before the operation type is checked, so a run that sends no
            // mail still consumes this window.
            reportedTime = System.currentTimeMillis();
            apdlogger.log(Level.INFO, "**********************Executing APDFailureAlertHandler **************************");
            actionLogger.log(Level.INFO, "**********************Executing APDFailureAlertHandler **************************");
            try {
                TaskUtil taskUtil = TaskUtil.getInstance();
                operationType = (Integer) getAlertParams.get("operationType");
                DataObject parentDO = taskUtil.getTaskDetailsDO(parentTaskId);
                String parenttaskStatus = (String) parentDO.getFirstRow("TaskDetails").get("STATUS");
                // Any other operation type only logs, while the advanced reportedTime is still
                // returned.
                if (operationType == 105) {
                    JSONObject jsonObjMail = new JSONObject();
                    jsonObjMail.put("APD_TASK_ID", parentTaskId);
                    
                    // Fields are added only for positive counts, so the mail marks only the kinds
                    // that failed. These tests ignore the activity flags, so a positive count can
                    // still be included when another source triggered the alert.
                    if(downloadFailed > 0)
                    {
                        jsonObjMail.put("isDownloadFailed",true);
                        jsonObjMail.put("downloadFailed",downloadFailed);
                    }
                    if(deploymentFailed > 0)
                    {
                        jsonObjMail.put("deploymentFailed",deploymentFailed);
                        jsonObjMail.put("isDeploymentFailed",true);
                    }
                    if(fileDloadFailed > 0){
                        jsonObjMail.put("isFileDownloadFailed",true);
                        jsonObjMail.put("fileDownloadFailed",fileDloadFailed);
                    }
                    String email =  patchConfigUtil.getAlertEmailAddress(parentTaskId);
                    // Without a non-empty address, the payload is built but no mail is sent.
                    if(email!=null && !email.isEmpty() && (downloadFailed > 0 || deploymentFailed > 0 || fileDloadFailed > 0))
                    {
                        jsonObjMail.put("TaskID", parentTaskId);
                        jsonObjMail.put("LAST_REPORTED_TIME", reportedTime);
                        jsonObjMail.put("LAST_MAIL_TRIGGERED_TIME", lastMailTriggeredTime);
                        jsonObjMail.put("Email",email);
                        jsonObjMail.put("AlertType","APDTask");
                        DCEMailAlertsHandler.getInstance().sendEMailAlerts("apd-alert","APDTask",jsonObjMail);
                    }
                                        
                } else {
                    apdlogger.log(Level.INFO, "Mail not sending, since may be APD Task is " + parentTaskId + " marked as a Suspend state or no deployment");
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            apdlogger.log(Level.INFO, "**********************Finished Executing APDAlertHandler **************************");
        }
        else
        {
            apdlogger.log(Level.INFO, "Mail is not sending because there is no failure in task after last alert");
        }                   
        hTable.put("LAST_ALERT_TIME", String.valueOf(reportedTime));
        return hTable;
    }

    
}
