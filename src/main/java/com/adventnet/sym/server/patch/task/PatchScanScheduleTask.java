/*
 * Runs one automatic patch scan for a scheduled task. It loads the task's details and properties
 * from the scheduler class ID and logs that the run started. If the vulnerability database is not
 * marked as updated, it records an execution result and stops. Otherwise it may start an
 * asynchronous database update, checks the scan collections in the task's history, and may send a
 * deploy alert mail and then remove that task's schedule. It then creates and deploys a new scan
 * collection that carries the task's filters, writes history rows, and creates a run-once child
 * scheduler for PatchDeployScheduleTask; the child's ID is stored in ChildTaskDetails against the
 * parent task. Any exception inside executeTask is logged and swallowed.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.filter.FilterUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.me.devicemanagement.framework.server.alerts.DCEMailAlertsHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Implements the scheduler callback. Each run is driven by the properties passed to executeTask,
 * and the event log utility is the only instance field that executeTask assigns.
 */
public class PatchScanScheduleTask implements SchedulerExecutionInterface
{

    private Logger logger = Logger.getLogger("PatchManagementLogger");

    private Logger apdlogger = Logger.getLogger("AutomaticPatchDeploymentLogger");

    private Logger actionLogger = Logger.getLogger("PatchActionLogger"); //actionlogs

    /**
     * Assigned at the start of every executeTask run, not in the constructor.
     */
    private DCEventLogUtil eventUtil = null;

    /**
     * Static, so one monitor is shared by all instances. Built with new, so it is a distinct
     * object and not a cached boxed Integer that unrelated code could also lock on.
     */
    private static final Integer DEPLOY_COLLECTION_LOCK = new Integer(1);

    public PatchScanScheduleTask()
    {

    }

    /**
     * The run ends early in two cases: the TaskDetails row is missing, or the vulnerability
     * database is not updated. In every other case the run goes on to create a child scheduler,
     * even when no scan collection was created.
     */
    @Override
    public void executeTask(Properties taskProps)
    {

        logger.log(Level.INFO, "**********************Executing Patch Scan Scheduled Task *************************");
        apdlogger.log(Level.INFO, "**************Started Patch Scan Scheduled Scan**************");
        int operationType = 0;
        TaskUtil taskUtil = null;
        // This is the default event-log user. Events logged before the task owner is resolved
        // carry this name.
        String userName = "DC-SYSTEM-USER";
        
        // Captured once, so every execution record written in this run has the same LAST_RUN_TIME.
        long timeNow = System.currentTimeMillis();
        Long collectionID = null;
        Long customerId = null;
        String i18n = null;
        Long userId = null;
        Object remarksArgs = null;
        AlertsUtil alertUtil = null;
        PatchUtil patchUtil = null;
        try
        {

            taskUtil = TaskUtil.getInstance();
            eventUtil = DCEventLogUtil.getInstance();
            alertUtil = new AlertsUtil();
            patchUtil = PatchUtil.getInstance();
            // taskProps must hold schedulerClassID as a numeric String. A missing or non-numeric
            // value throws, and the catch at the end of the method ends the run.
            Long schedulerClassID = Long.valueOf((String) taskProps.get("schedulerClassID")).longValue();

            DataObject taskDetailsDO = taskUtil.getSchTaskDetailsDO(schedulerClassID); //fetches DO for taskdetails table for a scheduler ID
          
            Row taskDetailsRow = taskDetailsDO.getRow("TaskDetails");
            Long taskID = null;
             PatchConfigUtil configUtil = new PatchConfigUtil();
            // With no TaskDetails row the event is logged with a null customer ID, because the
            // customer relation has not been read yet. The end banner is not logged on this path.
            if (taskDetailsRow == null)
            {
                i18n = "desktopcentral.server.patch.task.task_not_available";

                eventUtil.addEvent(EventConstant.RESOURCE_SCAN_INFO, userName, null, i18n, remarksArgs, false, customerId); //log this error
                return;
            }

            taskID = (Long) taskDetailsRow.get("TASK_ID");
            Properties prop = taskUtil.getTaskProperties(taskID);
            // The customer relation is optional. Without it, customerId stays null for the events
            // and for the child scheduler.
            if (taskDetailsDO.containsTable("TaskToCustomerRel"))
            {
                Row taskCustRow = taskDetailsDO.getRow("TaskToCustomerRel");
                customerId = (Long) taskCustRow.get("CUSTOMER_ID");
                prop.put("customerId", customerId);
            }
            String name = (String) prop.get("TASKNAME");
            String taskName = name;
            // Only the text before the last "__" is kept. For example, "Weekly__17" becomes
            // "Weekly", and a name with no "__" is kept whole. A null TASKNAME throws here.
            int position = name.lastIndexOf("__");
            if (position != -1)
            {
               taskName = name.substring(0, position);
             }
             // From this point, events are logged under the task owner's name instead of the
             // system user.
             userId=taskUtil.getUserIDFromTaskID(taskID);		 
              userName=configUtil.getUserNameForUserId(userId);
             
            
            i18n = "desktopcentral.server.patch.task.scheduler_started";
            // The name and the task ID are joined with "@@@". For example, taskName "Weekly" and
            // task ID 42 give "Weekly@@@42".
            remarksArgs = taskName+"@@@"+taskID;

            eventUtil.addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO, userName, null, i18n, remarksArgs, false, customerId); //Add this event to event log
            actionLogger.log(Level.INFO, "Scheduler is started for APD Scan task  :: " + taskName+" with taskid :"+taskID);
            // Check for Database updation is over
            String updateDB = DBSyncHandler.getStaticCrawlerParam("db_update");          
            //Checks for repeat frequency of APD
            String repeatFrequency=configUtil.getrepeatFreqForTaskId(taskID);
            // Any db_update value other than the exact string "true", including null, blocks the
            // scan for this run.
            if ((updateDB == null) || !("true".equals(updateDB)))
            {
                i18n = "desktopcentral.server.patch.task.vulnerability_db_not_updated";
                // The name is read again through TaskUtil and cut at the last "__" in the same way
                // as taskName.
                String tName = TaskUtil.getInstance().getTaskNamefromTaskID(taskID);
                position = tName.lastIndexOf("__");
                if (position != -1)
                {
                    tName = tName.substring(0, position);
                }
                remarksArgs = tName;
                eventUtil.addEvent(EventConstant.RESOURCE_SCAN_INFO, userName, null, i18n, remarksArgs, false, customerId); //log this error
                logger.log(Level.INFO, "Vulnerability database is not updated. Can't initiate scanning at this time.");

               

                Properties execProp = new Properties();
                execProp.put("LAST_RUN_TIME", timeNow);
                // A task with any frequency other than "Once" records the result Scheduled. A
                // "Once" task, or one whose frequency is null, records Completed. Each result has
                // its own result ID.
                if(repeatFrequency!=null && !repeatFrequency.equals("Once"))
                {
                execProp.put("LAST_RESULT", "Scheduled");
                execProp.put("LAST_RESULT_ID", new Integer(234));
                }
                else
                {
                  execProp.put("LAST_RESULT", "Completed");
                  execProp.put("LAST_RESULT_ID", new Integer(240));
                }
                execProp.put("REMARKS", "dc.patch.util.vul_not_updated_no_apd");
                configUtil.addOrUpdateTaskExecutionDetails(taskID, execProp);   //Records the execution details of the task.
                logger.log(Level.INFO, "**********************Ends Patch Scan Scheduled Task **************************");
                apdlogger.log(Level.INFO, "Vulnerability database is not updated. Can't initiate scanning at this time.");
                apdlogger.log(Level.INFO, "Ends Patch Scan Scheduled Scan");
                return;
            }
           
            // TYPE must be present as an Integer. A missing value throws NullPointerException when
            // it is unboxed, and the outer catch handles it.
            operationType = (Integer) prop.get("TYPE");          
            // Triggers the database update task when no sync is in progress
           String syncstatus = DBSyncHandler.getStaticCrawlerParam("dbupdate_inprogress");
            // Only operation types 15 and 16 start the update, and only when the in-progress flag
            // is null or "false". The update runs in syncPool asynchronously, so this scan does
            // not wait for it.
            if ((syncstatus == null || syncstatus != null && syncstatus.equals("false")) && (operationType == 16 || operationType == 15)) {
                HashMap taskInfoMap = new HashMap();
                taskInfoMap.put("taskName", "UpdateDB");
                taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                taskInfoMap.put("poolName", "syncPool");
                Properties userProps = new Properties();                       
                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.task.UpdateDBTask", taskInfoMap, userProps);

            }           
            // This call runs before the history is read, so the loop below sees the history as it
            // stands after the call.
            configUtil.removeoldAPDColls(taskID,null);                                    
            // An empty result skips the whole status check.
            DataObject newapdCollHistoryDO=configUtil.getCollHistoryDo(taskID);            
            if(!newapdCollHistoryDO.isEmpty())
            {
                // For each recorded scan collection that has an ID, its status is looked up. A
                // status other than 5 is only logged, and no collection is changed here.
                Iterator it=newapdCollHistoryDO.getRows("APDScanCollHistory");                
                  while(it.hasNext())
                  {
                    Row resRow=(Row)it.next();                    
                    Long oldCollectionId=(Long)resRow.get("SCAN_COLL_ID");
                     if(oldCollectionId!=null)
                    {
                    int status=CollectionUtil.getCollectionStatus(oldCollectionId);     
                 
			if(status!=5)
                        {
                            Long loginId=DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
                            apdlogger.log(Level.INFO, "NOT Suspended Old Scan Collection Id"+oldCollectionId+" for task "+taskName);
                            actionLogger.log(Level.INFO, "NOT Suspended Old Scan Collection Id"+oldCollectionId+" for task "+taskName);
                            
                        }
                           
                       }
                  }
             
                  
                
            }        
             // The address comes from the apd-task-alert setting for this task. A null or empty
             // address skips the whole alert block.
             String alertEmail = alertUtil.getAlertEmailAddress("apd-task-alert", taskID);         
           // A null repeatFrequency counts as not recurring here. The frequency alert goes only to
           // recurring tasks.
           if(alertEmail!=null && !alertEmail.isEmpty() && repeatFrequency!=null && (!repeatFrequency.equals("Once")))
           {
              // The existing frequency alert for this TASK_ID is removed first, whether or not a
              // mail is sent below.
              alertUtil.removeFrequencyAlert("TASK_ID", taskID);
               Long recentHistoryId=configUtil.getHistoryIdFromTaskId(taskID);
              if(recentHistoryId!=null){                 
                 apdlogger.log(Level.INFO, "APD Alert has been starting during next schuduler initiate time for taskId ::: "+taskID);                    
                 
                 Long recentCollnId=configUtil.getDeployCollIdFromHistoryId(recentHistoryId);                 
                 int collStatus= configUtil.gettaskCollectionStatus(taskID);
                 // Mail is sent only when the latest history has a deploy collection and the
                 // task's collection status is neither 1 nor 15.
                 if(!(recentCollnId==null)&&(collStatus!=1)&&(collStatus!=15)){                  
                        // The deploy counts JSON gets the mail properties, operation type,
                        // address, task ID and alert type added to it before it is handed to the
                        // mail handler under module APDTask.
                        JSONObject jsonObj =alertUtil.getDeployCountForTaskAlert(taskID);
                                                                         
                        // The mail content is built from both the task ID and the operation type,
                        // so the same task can produce different content per type.
                        Properties mailProps=patchUtil.getMailContentProperties(taskID, operationType);                            
                        
                        jsonObj.put("mailProps",mailProps);
                        jsonObj.put("OperationType",operationType);               
                        jsonObj.put("Email",alertEmail);
                        jsonObj.put("TaskID",taskID);
                        jsonObj.put("AlertType", "DeployAlert"); 
                        String module = "APDTask";
                        
                        DCEMailAlertsHandler.getInstance().sendEMailAlerts("apd-task-alert", module, jsonObj);
                        apdlogger.log(Level.INFO, "APD Alert mail has been sent for taskID : "+taskID+" during next schuduler initiate time");
                        logger.log(Level.INFO, "Successfully sent mail with mail properties : "+mailProps);
                        apdlogger.log(Level.INFO, "Successfully sent mail with mail properties : "+mailProps);
                        
                        //After mail Alert remove task Schedule
                        Long schClassID =  ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDFromInput("TASK_ID", taskID.toString());           
                            
                            // The schedule mapped to this TASK_ID is looked up and its task is
                            // removed. A null scheduler class ID or task ID leaves the schedules
                            // as they are.
                            if(schClassID!=null)
                            {
                            Long alertTaskId=ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(schClassID);                                                        
                            if(alertTaskId!=null){
                            SchedulerInfo.getInstance().removeScheduleForTask(alertTaskId);                            
                            }   
            }              
                  
          }
                  }
                                          
             }            
             // IS_REPWINDOW_ENABLED is set to false in the task properties before those properties
             // are used to create the scan configuration.
             prop.put("IS_REPWINDOW_ENABLED", Boolean.FALSE);            
             // If the collection ID is null, the filters, deployment and history steps are
             // skipped, but the child deploy scheduler below is still created.
             collectionID = configUtil.createSchScanConfig(prop);
             Properties p1 = new Properties();            
             if(collectionID!=null){
                 apdlogger.log(Level.INFO, "Created New Scan CollectionId ::"+collectionID+" for task "+taskName);
                 actionLogger.log(Level.INFO, "Created New Scan CollectionId ::"+collectionID+" for task "+taskName);
                 // The new collection gets the same filters as the parent task. If the filter
                 // lookup fails, the run ends before the collection is deployed.
                 List filterDOList = getFilterListForTask(taskID);
                  // The owner ID is read again, and this value is passed to the child scheduler as
                  // userID.
                  userId = taskUtil.getUserIDFromTaskID(taskID);         
                configUtil.createSameFilterDetails(filterDOList, collectionID, taskID, null);
                 apdlogger.log(Level.INFO, "Completed defining collection");
                 
                // Because the lock is static, concurrent runs of this task class deploy their
                // collections one after another.
                synchronized (DEPLOY_COLLECTION_LOCK)
               {
                // The collection is deployed under the task owner's name.
                ConfigHandler.getInstance().deployCollection(collectionID, userName);
               }
                 apdlogger.log(Level.INFO, "Completed deploying collection");
              
                 // History rows are written only when a TaskHistory row comes back. Its ID links
                 // the updated task history, the scan collection history and the patch status
                 // records.
                 DataObject historyDO = configUtil.populateTaskHistory(taskID);
                if(!historyDO.isEmpty()){
                    Row historyRow=historyDO.getRow("TaskHistory");                    
                     Long historyId = (Long) historyRow.get("TASK_HISTORY_ID");                    
                     configUtil.addOrUpdateUpdatedTaskHistory(taskID, historyId);                        
                     configUtil.populateAPDScanCollHistory(collectionID,historyId);                     
                     configUtil.populatehistoryPatchStatus(historyId);                     
                     }
              
            }

            // This is the same TASK_ID as taskID above, read again from the same row.
            Long task_id = (Long) taskDetailsRow.get("TASK_ID");

            //Added Parameters for APD report
            patchUtil.updatePatchReportParameter("LAST_SCAN_SCHEDULED_TASK_ID", task_id.toString());
            // The start time is stored as epoch milliseconds in string form, next to the ID of the
            // latest scheduled scan task.
            patchUtil.updatePatchReportParameter("scheduled_scan_started_time", System.currentTimeMillis() + "");

            // Creating scheduler for deploying scan collection of APD
            String operationTypeStr = String.valueOf(operationType);
            String workflowName = "AutoPatchDeployTask";
            String workEngineId = "PatchManagement";            
            String email = TaskUtil.getInstance().getEmailId(task_id);
            // The child is scheduled APD_SCAN_TIME minutes from now, or 120 minutes when that
            // parameter is unset.
            Hashtable dateAndTimeHash = getDateAndTime();
            String time = (String) dateAndTimeHash.get("TIME");
            String date = (String) dateAndTimeHash.get("DATE");

            String childTaskName = taskName;
            // The time string is appended, so names differ between runs at different times. For
            // example, "Weekly" at 14:05:00 gives "AutoPatchDeployScheduler_Weekly14:05:00".
            String childScheduleName = "AutoPatchDeployScheduler_" + childTaskName + time;

            HashMap schedulerProps = new HashMap();
            schedulerProps.put("workEngineId", workEngineId);
            schedulerProps.put("operationType", operationTypeStr);
            schedulerProps.put("workflowName", workflowName);
            schedulerProps.put("schedulerName", childScheduleName);
            schedulerProps.put("taskName", childTaskName);
            schedulerProps.put("className", "com.adventnet.sym.server.patch.task.PatchDeployScheduleTask");
            schedulerProps.put("description", "scheduled to execute once");
            schedulerProps.put("customerID", customerId);
            schedulerProps.put("userID", userId);
            schedulerProps.put("email", email);
            schedulerProps.put("owner", userName);
            // A run-once child, so every scan run creates a new deploy schedule rather than
            // reusing one.
            schedulerProps.put("schType", "Once");
            schedulerProps.put("time", time);
            schedulerProps.put("date", date);

            Long childtaskId = ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
            // A non-null ID is linked to the parent. The parent's status becomes RUNNING and the
            // execution details record Scan Initiated. A null ID marks the parent FAILED.
            if (childtaskId != null)
            {
                addOrUpdateChildTaskDetails(task_id, childtaskId);
                apdlogger.log(Level.INFO, "Successfully added patch deploy schedule at time " + time + " on date " + date + " with operationType " + operationType + " and task_id " + childtaskId + " for task " +taskName+ " customerId: "+customerId);
                apdlogger.log(Level.INFO, "New Scheduler is Created");
                // The row read at the start of the run is changed and written back, so STATUS
                // reflects only the most recent run.
                taskDetailsRow.set("STATUS", "RUNNING");
                taskDetailsDO.updateRow(taskDetailsRow);                     
                SyMUtil.getPersistence().update(taskDetailsDO); //make changes to table taskdetails table

                Properties execProp = new Properties();
                execProp.put("LAST_RUN_TIME", timeNow);
                execProp.put("LAST_RESULT", "Scan Initiated");
                execProp.put("LAST_RESULT_ID", new Integer(235));
                execProp.put("REMARKS", "dc.patch.apd.scan_initialted_remarks");
                configUtil.addOrUpdateTaskExecutionDetails(task_id, execProp);   //Records the execution details of the task.
                i18n = "desktopcentral.server.patch.task.patchstatus.child_task_created";
                remarksArgs = task_id;
            } else
            {
                // The FAILED status and the FAILURE execution details are the only record of the
                // failure, since this method throws nothing.
                taskDetailsRow.set("STATUS", "FAILED");
                taskDetailsDO.updateRow(taskDetailsRow);                     
                SyMUtil.getPersistence().update(taskDetailsDO);                
                Properties execProp = new Properties();
                execProp.put("LAST_RESULT", "FAILURE");
                execProp.put("LAST_RUN_TIME", timeNow);
                execProp.put("LAST_RESULT_ID", new Integer(233));
                execProp.put("REMARKS", "dc.patch.apd.error_while_creating_child_task");
                configUtil.addOrUpdateTaskExecutionDetails(task_id, execProp);
                i18n = "desktopcentral.server.patch.task.child_task_creation_error";
                remarksArgs = task_id;
            }
           

        } catch (Exception ex)
        {
            // Any exception from any step ends the run here with a warning. This handler writes no
            // execution details.
            logger.log(Level.WARNING, "Caught exception  while executing task: Patch Scan Scheduled Task" + ex);
            apdlogger.log(Level.WARNING, "Caught exception  while executing task: Patch Scan Scheduled Task" + ex);
            ex.printStackTrace();
        }
        logger.log(Level.INFO, "**********************Ends Patch Scan Scheduled Task **************************");
        apdlogger.log(Level.INFO, "**********************Ends Patch Scan Scheduled Task **************************");

    }

    /**
     * Reads EMAIL from the first TaskDetails row for the task. Returns null when no row matches or
     * when the lookup throws.
     */
    private String getEmailId(Long taskID)
    {
        String email = null;
        try
        {
            Criteria criteria = new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskID, QueryConstants.EQUAL);
            DataObject dataObject = SyMUtil.getPersistence().get("TaskDetails", criteria);
            if (!dataObject.isEmpty())
            {
                Row row = dataObject.getFirstRow("TaskDetails");
                email = (String) row.get("EMAIL");
                logger.log(Level.FINE, "Email given for AutoPatchScanTask is " + email);
            } else
            {
                logger.log(Level.FINE, "Task Detail row is empty for the task AutoPatchScanTask");
            }
        } catch (Exception ex)
        {
            logger.log(Level.WARNING, "Caught exception  while getting email id specified for AutoPatchScanTask" + ex);
        }
        return email;
    }

    /**
     * Adds the offset to the current local time and formats the result as HH:mm:ss and MM/dd/yyyy.
     * For example, 10:55:07 plus 120 minutes gives "12:55:07". A sum past midnight also moves the
     * date forward, because Calendar.add rolls the larger fields. A non-numeric parameter throws
     * NumberFormatException to the caller.
     */
    private Hashtable getDateAndTime()
    {
        Calendar c = Calendar.getInstance();
        int scanscheduleTime = 120; //setting scanscheduleTime to 120 mins as default
        String scanTime = SyMUtil.getSyMParameter("APD_SCAN_TIME");
        if ((scanTime != null) && (!scanTime.equalsIgnoreCase("")))
        {
            scanscheduleTime = Integer.parseInt(scanTime);
        }
        c.add(Calendar.MINUTE, scanscheduleTime);
        String hh = getNumber(c.get(Calendar.HOUR_OF_DAY));
        String mm = getNumber(c.get(Calendar.MINUTE));
        String ss = getNumber(c.get(Calendar.SECOND));
        String time = hh + ":" + mm + ":" + ss;
        logger.log(Level.FINE, "Time for patch deploy task " + time);

        String dd = getNumber(c.get(Calendar.DAY_OF_MONTH));
        // Calendar months start at zero, so one is added before padding.
        String mn = getNumber(c.get(Calendar.MONTH) + 1);
        int yyyy = c.get(Calendar.YEAR);
        String date = mn + "/" + dd + "/" + yyyy;
        logger.log(Level.FINE, "Date for patch deploy task " + date);

        Hashtable dateHash = new Hashtable();
        dateHash.put("TIME", time);
        dateHash.put("DATE", date);

        return dateHash;
    }

    /**
     * Pads one-digit values with a leading zero: 7 becomes "07" and 12 stays "12". The Calendar
     * fields passed here are never negative.
     */
    private String getNumber(int num)
    {
        String number = "00";
        if (num < 10)
        {
            number = "0" + num;
        } else
        {
            number = String.valueOf(num);
        }
        return number;
    }
    /**
     * Every filter DataObject also carries its FilterToTask row. Any failure is thrown to the
     * caller, and the result is never null.
     */
    public static List getFilterListForTask(Long taskId) throws Exception
    {
        List filterList = new ArrayList();
        Column col = Column.getColumn("FilterToTask", "TASK_ID");
        Criteria criteria = new Criteria(col, taskId, QueryConstants.EQUAL);
        DataObject taskRelDO = SyMUtil.getPersistence().get("FilterToTask", criteria);

        // With no relation rows, the result is an empty list.
        if (!taskRelDO.isEmpty())
        {
            Iterator rows = taskRelDO.getRows("FilterToTask");
            while (rows.hasNext())
            {
                Row row = (Row) rows.next();
                Long filterId = (Long) row.get("FILTER_ID");

                // One persistence lookup per filter ID, in the order the relation rows are
                // returned.
                DataObject filterDO = FilterUtil.getFilter(filterId);
                filterDO.addRow(row);
                filterList.add(filterDO);
            }
        }

        return filterList;
    }
    // Add or update the childtask details when auto deploy is scheduled once.
    public void addOrUpdateChildTaskDetails(Long parentTaskId, Long childTaskId) {
        DataObject childTaskDO = null;
        try{
         // If no ChildTaskDetails row exists, a new one is inserted. Otherwise CHILD_TASK_ID is
         // overwritten in the row returned by getRow.
         childTaskDO = getChildTaskDO(parentTaskId);
         if(childTaskDO.isEmpty()){
            childTaskDO = SyMUtil.getPersistence().constructDataObject();
            Row childRow = new Row("ChildTaskDetails");
            childRow.set("PARENT_TASK_ID", parentTaskId);
            childRow.set("CHILD_TASK_ID", childTaskId);
            childTaskDO.addRow(childRow);
            SyMUtil.getPersistence().add(childTaskDO);
         }else{
             childTaskDO = getChildTaskDO(parentTaskId);
             Row childRow = childTaskDO.getRow("ChildTaskDetails");
             childRow.set("CHILD_TASK_ID", childTaskId);
             childTaskDO.updateRow(childRow);
             SyMUtil.getPersistence().update(childTaskDO);
         }
        }catch(Exception e){
           e.printStackTrace();
        }
    }

    /**
     * Returns every ChildTaskDetails row whose PARENT_TASK_ID matches, or an empty DataObject when
     * none match.
     */
    private static DataObject getChildTaskDO(Long taskID) throws Exception
    {
        Criteria crit = new Criteria(Column.getColumn("ChildTaskDetails", "PARENT_TASK_ID"), taskID, QueryConstants.EQUAL);
        DataObject getChildTaskDO = SyMUtil.getPersistence().get("ChildTaskDetails", crit);
        return getChildTaskDO;
    }

}
