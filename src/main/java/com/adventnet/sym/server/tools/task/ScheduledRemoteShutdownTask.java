/*
 * Runs one remote power operation (shutdown, or the hibernate and standby codes 4 and 5 named
 * below) against the target computers of a task, either on demand or from the scheduler.
 * executeTask gets the task ID, owner and name in one of two ways: straight from the properties,
 * or from the scheduler's task details found through schedulerClassID. getShutdownTaskDetails then
 * loads the stored operation settings and the target resource IDs into a Hashtable.
 * initiateRemoteShutdown clears stale per-resource rows and sends the operation to each computer
 * over NIO or WMI commands. It records each outcome through populateShutdownStatus and then marks
 * the task finished, after which executeTask writes a success or failure event.
 */
package com.adventnet.sym.server.tools.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.tools.RemoteShutdownUtil;
import com.adventnet.sym.server.tools.ToolsCommonUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.RemoteResourceUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.tools.ToolsWebClientUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ScheduledRemoteShutdownTask implements SchedulerExecutionInterface {
    
    private Logger logger = Logger.getLogger("RemoteShutdownLogger");

    @Override
    public void executeTask(Properties taskProps) {

        logger.log(Level.INFO, "*************SCHEDULED REMOTE SHUTDOWN TASK STARTED****************");

        // Declared outside the try so the catch block can still put userName and remarksArgs in
        // the failure event; if the failure comes before they are set they stay null.
        String taskName = null;
        Integer operation = null;
        Object remarksArgs = null;
        String userName = null;
        try{
            Long taskID = null;

            // A TASK_ID property marks the on-demand path and must hold a Long; a value of another
            // type throws ClassCastException, which the outer catch handles.
            if(taskProps.get("TASK_ID") != null){//for on-demand shutdown task
                    taskID = (Long)taskProps.get("TASK_ID");
                    userName = (String)taskProps.get("OWNER");
                    taskName = (String)taskProps.get("TASKNAME");
            }
            else{// for scheduled shutdown
                TaskUtil taskUtil = TaskUtil.getInstance();                
                // The scheduler passes this ID as a String; a null or non-numeric value makes
                // Long.valueOf throw, which ends in the failure event.
                Long schedulerClassID = Long.valueOf((String)taskProps.get("schedulerClassID"));
                DataObject taskDetailsDO = taskUtil.getSchTaskDetailsDO(schedulerClassID);
                logger.log(Level.FINE, "task details DO :"+taskDetailsDO);
                
                // If the details DataObject or its TaskDetails row is missing, taskID stays null
                // and the warning branch below runs.
                if(taskDetailsDO != null){
                    Row taskDetailsRow = taskDetailsDO.getRow("TaskDetails");
                    if(taskDetailsRow != null){
                        taskID = (Long)taskDetailsRow.get("TASK_ID");
                        userName = (String)taskDetailsRow.get("OWNER");
                        taskName = (String)taskDetailsRow.get("TASKNAME");
                    }
                } 
            }

            if(taskID != null){
                Hashtable shutdownHash = getShutdownTaskDetails(taskID, userName);

                // Null means no RemoteShutdownTaskDetails row exists for the task; then no event
                // is written and the task is not marked finished.
                if(shutdownHash != null){
                    operation = (Integer)shutdownHash.get("OPERATION");
                    String operationName = RemoteShutdownUtil.getInstance().getOperationInStr(operation);
                    // The operation's display name and the task name are joined by "@@@" to form
                    // the remark arguments for both the success and the failure event.
                    remarksArgs = operationName+"@@@"+taskName;

                    // CLIENTS is present only when at least one target was found; without it the
                    // task is marked finished and no machine is contacted.
                    if(shutdownHash.containsKey("CLIENTS")){


                        initiateRemoteShutdown(shutdownHash);
                    }
                    else{
                        ToolsCommonUtil.getInstance().updateTaskToFinished(taskID);
                    }
                    // Written once per run whatever the per-computer outcome; individual failures
                    // are recorded only in RmtShtdwnTaskToResourceRel.
                    DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_SHUTDOWN_RUNTIME_OPERATION, userName, null, "dc.rs.rsAction.operExecSuccess", remarksArgs, true); 
                }
            }
            else{
                logger.log(Level.WARNING, "Seheduled Remote Shutdown Task has been failed to execute since the task details do is empty or null");
            }
            
        }
        catch(Exception ex){
            logger.log(Level.WARNING, "Caught exception while executing sheduled shutdown task.", ex);
            try{
                // Nested try so that a failure to write the event log cannot escape executeTask.
                DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_SHUTDOWN_OPERATION_FAILED, userName, null, "dc.rs.rsAction.operExecFailed", remarksArgs, true); 
            }
            catch(Exception exp){
                logger.log(Level.WARNING, "Exception while adding Event log details : {0}", exp);
            }
        }

        logger.log(Level.INFO, "*************SCHEDULED REMOTE SHUTDOWN TASK COMPLETED****************");
    }





    /**
     * Expects a hash built by getShutdownTaskDetails that includes CLIENTS. A failure for one
     * computer is stored as status 3 and the loop goes on, but a failing delete propagates to
     * executeTask.
     */
    private void initiateRemoteShutdown(Hashtable shutdownHash) throws Exception{


        List clients = (List)shutdownHash.get("CLIENTS");
        Integer operation = (Integer)shutdownHash.get("OPERATION");
        Integer mode = (Integer)shutdownHash.get("MODE");
        Integer timeOut = (Integer)shutdownHash.get("TIMEOUT");
        String message = (String)shutdownHash.get("MESSAGE");
        String messageTitle =(String)shutdownHash.get("MESSAGE_TITLE");
        Long taskID = (Long)shutdownHash.get("TASK_ID");
        DataObject requestDO = (DataObject) shutdownHash.get("REQUEST_DO");

        // Unchecked view of the same list; getShutdownTaskDetails fills it with Long resource IDs.
        List<Long> resourceIDList = clients;
        // Deletes rows for this task whose resource is no longer a target, so the status table
        // shows only current targets; rows for resources still targeted are updated in place
        // later.
        Criteria criteria = new Criteria(Column.getColumn("RmtShtdwnTaskToResourceRel", "TASK_ID"), taskID, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("RmtShtdwnTaskToResourceRel", "RESOURCE_ID"), resourceIDList.toArray(), QueryConstants.NOT_IN));
        DataAccess.delete("RmtShtdwnTaskToResourceRel", criteria);

        logger.log(Level.INFO, "Going to Initiate the shutdown");

        for(int index=0;index<clients.size();index++){

            // Built in memory only; populateShutdownStatus either inserts it or copies its values
            // onto the stored row.
            Row row = new Row("RmtShtdwnTaskToResourceRel");
            Long resourceId = (Long)clients.get(index);

            row.set("TASK_ID", taskID);
            row.set("RESOURCE_ID", resourceId);
            
            
            // A fresh hash for each client, so a COMMAND_INDEX left by the previous client's
            // two-call sequence is never carried over.
            Hashtable shutdownDetailHash = new Hashtable();
            shutdownDetailHash.put("OPERATION", operation);
            shutdownDetailHash.put("MODE", mode);
            shutdownDetailHash.put("TIMEOUT", timeOut);
            shutdownDetailHash.put("MESSAGE", message);
            shutdownDetailHash.put("MESSAGE_TITLE", messageTitle);
            
            // Every branch below overwrites this before it is read.
            boolean executed = true;
            
            try{
           
                // The NIO path sends the stored task-details DataObject (REQUEST_DO), so the WMI
                // command parameters built above are not used there.
                if(AgentRequestHandler.getInstance().isNIOEnabled()){
                    executed = RemoteResourceUtil.getInstance().executeApplicationNIO(resourceId, "REMOTE_SHUTDOWN", requestDO);
                }

                else{

                    // hibernate (4) and standby (5) need two WMI calls
                    if(operation == 4 || operation == 5){

                       logger.log(Level.INFO, "Operation is hibernate or standby.  Operation Code : {0}",operation);

                       // COMMAND_INDEX tells getWMICommand which of the two commands to build for
                       // this operation.
                       shutdownDetailHash.put("COMMAND_INDEX", new Integer(1));

                       String command = RemoteShutdownUtil.getInstance().getWMICommand(shutdownDetailHash);

                       logger.log(Level.INFO, "Going for 1st WMI call");

                       executed = RemoteResourceUtil.getInstance().executeCommand(resourceId, "REMOTE_SHUTDOWN", command);

                       logger.log(Level.INFO, "1st WMI call has been executed with return value : {0}",executed);

                       // The second call runs only after the first succeeds; if the first fails,
                       // executed stays false and the row gets status 3.
                       if(executed){
                           shutdownDetailHash.put("COMMAND_INDEX", new Integer(2));

                           command = RemoteShutdownUtil.getInstance().getWMICommand(shutdownDetailHash);

                           logger.log(Level.INFO, "Going for 2nd WMI call");

                           executed = RemoteResourceUtil.getInstance().executeCommand(resourceId, "REMOTE_SHUTDOWN", command);

                           logger.log(Level.INFO, "2nd WMI call has been executed with return value : {0}",executed);
                        }
                    }                    
                    else{
                       String command = RemoteShutdownUtil.getInstance().getWMICommand(shutdownDetailHash);
                       executed = RemoteResourceUtil.getInstance().executeCommand(resourceId, "REMOTE_SHUTDOWN", command);
                    }
                }

                // Status 2 goes with the "initiated" remark and status 3 with the "failed" remark.
                if(executed){
                    row.set("STATUS", new Integer(2));
                    row.set("REMARKS", "Operation initiated successfully");
                }
                else{
                    row.set("STATUS", new Integer(3));
                    row.set("REMARKS", "Failed to initiate operation.");
                }
            }
            catch(Exception ex){

                    logger.log(Level.INFO, "Exception occured while Executing WMI for client "+resourceId+".\nException : "+ex.getMessage());
                    // The exception text becomes the remark; when it contains the given phrase, a
                    // localized message is put in front. A null message leaves the remark null.
                    String exMsg = ex.getMessage();
                    String strResponse = ex.getMessage();
                    
                    if(exMsg != null && exMsg.contains("storage control block address is invalid")){
                        strResponse = I18N.getMsg("dc.rs.scheduleTask.rs_not_support_windows2000")+exMsg;
                    }

                row.set("STATUS", new Integer(3));
                row.set("REMARKS", strResponse);

            }

            // Set on every path. The current time is never -1, so populateShutdownStatus always
            // overwrites ACTION_INITIATED_ON when it updates an existing row.
            row.set("LAST_OPERATION", operation);
            row.set("STATUS_UPDATE_TIME", System.currentTimeMillis());
            row.set("ACTION_INITIATED_ON", System.currentTimeMillis());
            // A failure to persist one computer's status is logged and the loop moves on to the
            // next client.
            try{
            populateShutdownStatus(row);
            }
            catch(Exception ex){
                logger.log(Level.WARNING, "Error in populating shutdown status for computer : " + resourceId + " Exception occured is : \n", ex);
            }
        }

        // Runs after every client is processed, whether or not any of them succeeded.
        ToolsCommonUtil.getInstance().updateTaskToFinished(taskID);

    }
    
    
    
    
    /**
     * Inserts or updates the single RmtShtdwnTaskToResourceRel row keyed by RESOURCE_ID and
     * TASK_ID. When updating, a LAST_OPERATION of 0 or an ACTION_INITIATED_ON of -1 leaves the
     * stored value unchanged. DataAccessException goes to the caller.
     */
    public void populateShutdownStatus(Row row) throws DataAccessException{

        Column resIDCol= Column.getColumn("RmtShtdwnTaskToResourceRel","RESOURCE_ID");
        Column taskIDCol= Column.getColumn("RmtShtdwnTaskToResourceRel","TASK_ID");
        Criteria resIDCri = new Criteria(resIDCol, (Long)row.get("RESOURCE_ID"), QueryConstants.EQUAL);
        Criteria taskIDCri = new Criteria(taskIDCol, (Long)row.get("TASK_ID"), QueryConstants.EQUAL);
        Criteria cri = resIDCri.and(taskIDCri);
        DataObject dobj = SyMUtil.getPersistence().get("RmtShtdwnTaskToResourceRel", cri);
        logger.log(Level.FINE, "DataObject retrieved : " + dobj);
        // No stored row exists, so the given row is inserted as is, with all of its columns.
        if(dobj.isEmpty()) {
            dobj.addRow(row);
            synchronized (dobj) {
                SyMUtil.getPersistence().add(dobj);
            }
            logger.log(Level.INFO, "Row added to DB : " + row);
        } else {
            // Only the status, time, remarks and the two conditional columns are copied onto the
            // existing row; its key columns stay as they are.
            Row dbRow = dobj.getRow("RmtShtdwnTaskToResourceRel");
            Integer lastOperation = (Integer)row.get("LAST_OPERATION");
            // A LAST_OPERATION of 0 means "keep the stored operation".
            if(lastOperation != 0){
                dbRow.set("LAST_OPERATION", row.get("LAST_OPERATION"));
            }
            dbRow.set("STATUS", (Integer)row.get("STATUS"));
            dbRow.set("STATUS_UPDATE_TIME",(Long)row.get("STATUS_UPDATE_TIME"));
            Long lastInitOn = (Long)row.get("ACTION_INITIATED_ON");
            // An ACTION_INITIATED_ON of -1 means "keep the stored initiation time".
            if(lastInitOn != -1){
                dbRow.set("ACTION_INITIATED_ON", (Long)row.get("ACTION_INITIATED_ON"));
            }
            dbRow.set("REMARKS", (String)row.get("REMARKS"));

            dobj.updateRow(dbRow);
            synchronized (dobj) {
                SyMUtil.getPersistence().update(dobj);
            }
            logger.log(Level.FINE, "Updated DB with row : " + dbRow);
        }
    } 
    
    
    
    
    
    /**
     * Returns null when the task has no RemoteShutdownTaskDetails row. Otherwise it returns the
     * operation settings, the whole details DataObject under REQUEST_DO for the NIO path, and
     * CLIENTS only when targets were found.
     */
    private Hashtable getShutdownTaskDetails(Long taskID, String taskOwner) throws DataAccessException{

        Hashtable shutdownHash = new Hashtable();


        Criteria criteria = new Criteria(Column.getColumn("RemoteShutdownTaskDetails", "TASK_ID"), taskID, QueryConstants.EQUAL);
        DataObject taskdetailDO = SyMUtil.getPersistence().get("RemoteShutdownTaskDetails", criteria);
        logger.log(Level.FINE, "shutdown taskdetailDO : {0}", taskdetailDO);

        // The owner's login ID limits the target lookup done below through getTargetListForTask.
        Long techID = DCCoreUserHandler.getLoginIdForUser(taskOwner);

        if(taskdetailDO.containsTable("RemoteShutdownTaskDetails")){

        Row taskdetailRow = taskdetailDO.getFirstRow("RemoteShutdownTaskDetails");
        // The values are unboxed to int here and boxed again to Integer when put into the hash.
        int operation = (Integer)taskdetailRow.get("OPERATION");
        int mode = (Integer)taskdetailRow.get("SHUTDOWN_MODE");
        int timeOut = (Integer)taskdetailRow.get("SHUTDOWN_TIMEOUT");
        String message = (String)taskdetailRow.get("SHUTDOWN_MESSAGE");
        Boolean skipEnabled = (Boolean)taskdetailRow.get("SKIP_ENABLED");
        Boolean postPonseEnabled = (Boolean)taskdetailRow.get("POSTPONE_ENABLED");
        String messageTitle = (String)taskdetailRow.get("SHUTDOWN_MESSAGE_TITLE");
        Integer taskPlatform = (Integer)taskdetailRow.get("TASK_OS_PLATFORM");

        shutdownHash.put("TASK_ID", taskID);
        shutdownHash.put("OPERATION", operation);
        shutdownHash.put("MODE", mode);
        shutdownHash.put("TIMEOUT", timeOut);
        shutdownHash.put("MESSAGE", message);
        shutdownHash.put("SKIP_ENABLED", skipEnabled);
        shutdownHash.put("POSTPONE_ENABLED", postPonseEnabled);
        shutdownHash.put("MESSAGE_TITLE", messageTitle);
        shutdownHash.put("REQUEST_DO", taskdetailDO);

        // The customer ID is needed only by the newer target lookup, which is skipped when it is
        // null.
        Long customerID = ToolsCommonUtil.getInstance().getCustomerIDForTaskID(taskID);
        List targetList = new ArrayList();
        Integer taskPlarformID = RemoteShutdownUtil.getInstance().identifyTaskPlatformType(taskID);
        
        Boolean isOldTargetBasedTask = ToolsWebClientUtil.identifyOldTargetBasedTask(taskID);
        
         // Old target-based tasks with platform type 0 use the older resource lookup; every other
         // task uses the target list filtered by owner, customer and platform.
         if(isOldTargetBasedTask && taskPlarformID == 0){
             targetList = ToolsWebClientUtil.getShutdownResourceIDsForTaskID(taskID);
             
             logger.log(Level.INFO, " Old Task Resource IDs - {0}", targetList);
             
        } else if( taskID != null && customerID != null ) {

            try{
                targetList = ToolsCommonUtil.getInstance().getTargetListForTask(taskID, techID, customerID, taskPlatform);
                logger.log(Level.INFO, " New Task targetList values for the task - {0}", targetList);
            } catch ( Exception ex ) {
                // A lookup failure is only logged, so targetList stays empty and CLIENTS is not
                // set.
                logger.log(Level.WARNING, "Exception in fetching Target Data for the TaskID : " + taskID + " - " , ex);
            }
        }

        if(!targetList.isEmpty()){

            List clientsList = new ArrayList();
            // Copies the targets into a new list, casting each one to Long; an entry of another
            // type throws ClassCastException up to executeTask.
            for(Iterator iterator = targetList.iterator(); iterator.hasNext();){
                Long resourceID = (Long)iterator.next();
                        clientsList.add(resourceID);
            }
            shutdownHash.put("CLIENTS", clientsList);
        }
        else{
            // The hash is still returned, without CLIENTS, so executeTask marks the task finished
            // without contacting any machine.
            logger.log(Level.WARNING, "clients for task id : {0} are empty. returning null", taskID);
        }
        return shutdownHash;
        }
        else{
        logger.log(Level.WARNING, "task details for task id : {0} is empty. returning null", taskID);
        return null;
        }
    }
}
