/*
 * Runs a wake-on-LAN job from the scheduler in one of two modes. When the properties name a
 * scheduler class whose task details exist, it reads the task's WakeOnConfiguration settings and
 * builds the target resource list. It can resolve host names into WakeOnResource.IP_ADDRESS and
 * marks every target READY_TO_BROADCAST in WakeOnTaskResourceRel through populateWakeOnLANStatus.
 * It then hands the resources, settings and task details to WakeOnLanTaskIni to run asynchronously
 * on "wolPool". Otherwise, when isExecuteNow is "true", it resets the requested WakeOnNowResource
 * rows, sends through RemoteWakeOnLan on the calling thread, and afterwards marks rows still at 8
 * or 9 as WAKE_UP_FAILED. The static isExecuteNowInProgress flag is raised for the execute-now run
 * and cleared after the send returns or by stopTask.
 */
package com.adventnet.sym.server.tools.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.tools.RemoteWakeOnLan;
import com.adventnet.sym.server.tools.ToolsCommonUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.webclient.tools.ToolsWebClientUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class WakeOnLanTask implements SchedulerExecutionInterface {

    private Logger logger = Logger.getLogger("WakeonLanLogger");
    /**
     * Static, so it is shared by every instance; only the execute-now branch sets it true, and it
     * is cleared after RemoteWakeOnLan returns or when stopTask is called.
     */
    public static boolean isExecuteNowInProgress = false;
    /**
     * Values written to the WOL_STATUS column: each target starts at 8, and in the execute-now
     * branch rows still at 8 or 9 after the send are turned into 10.
     */
    public static final int READY_TO_BROADCAST=8;
    public static final int BROADCAST_IN_PROGRESS=9;
    public static final int WAKE_UP_FAILED=10;

    /**
     * The scheduled branch is chosen first, so a valid schedulerClassID wins even when
     * isExecuteNow is "true"; an unknown or missing one falls through to the execute-now check.
     */
    @Override
    public void executeTask(Properties taskProps) {

        String isExcteNow = "false";
        Long loginId = null;
        Long customerID = null;
        Long taskID=null;

        // These casts run before the try block, so loginId or customerID stored as anything but
        // Long throws out of executeTask instead of being logged.
        if (taskProps.get("isExecuteNow") != null) {
            isExcteNow = (String) taskProps.get("isExecuteNow");
        }
        if (taskProps.get("loginId") != null) {
            loginId = (Long) taskProps.get("loginId");
        }
        if (taskProps.get("customerID") != null) {
            customerID = (Long) taskProps.get("customerID");
        }

        logger.log(Level.INFO, "UserObject : {0}",taskProps);
        try {

            Long schedulerClassID=null;

            DataObject taskDetailsDO = null;
            if(taskProps.get("schedulerClassID") != null) {
                // The class ID arrives as a String; a non-numeric value throws
                // NumberFormatException into the outer catch while taskID is still null, so no
                // task status is changed.
                schedulerClassID = Long.valueOf((String)taskProps.get("schedulerClassID"));
            }
            if(schedulerClassID != null){
                taskDetailsDO = new TaskUtil().getSchTaskDetailsDO(schedulerClassID);
            }
            if(taskDetailsDO!=null && taskDetailsDO.getRow("TaskDetails")!=null){
                logger.log(Level.INFO,"**********************Executing Scheduled wake on lan Task **************************");
                Row wolTaskRow = taskDetailsDO.getFirstRow("TaskDetails");
                taskID=(Long)wolTaskRow.get("TASK_ID");
                String taskName=(String)wolTaskRow.get("TASKNAME");
                int operationType = (Integer)wolTaskRow.get("TYPE");
                String taskOwner = (String) wolTaskRow.get("OWNER");
                // The task's own customer replaces the customerID passed in the properties, with a
                // second lookup at the fallback below if this returns null.
                customerID=TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
                logger.log(Level.INFO,"Executing task with task id : {0}",taskID);
                logger.log(Level.INFO,"Executing task with task Name : {0}",taskName);
                // The owner's login ID is used to compute the targets of newer tasks, so targets
                // follow what the task owner can reach.
                Long techID = DCCoreUserHandler.getLoginIdForUser(taskOwner);
                Persistence pers = (Persistence) BeanUtil.lookup("Persistence");
                Criteria cr = new Criteria(Column.getColumn("WakeOnTaskResourceRel", "TASK_ID"), taskID, QueryConstants.EQUAL);
                if (operationType == 301) {
                    cr = cr.and(new Criteria(Column.getColumn("WakeOnTaskResourceRel", "WOL_STATUS"), 1, QueryConstants.EQUAL));
                }

                Criteria c = new Criteria(Column.getColumn("WakeOnConfiguration", "TASK_ID"), taskID, QueryConstants.EQUAL);
                DataObject settingsDO = pers.get("WakeOnConfiguration", c);
                Row settingRow = settingsDO.getRow("WakeOnConfiguration");

                // Unboxing these Integer columns throws NullPointerException on a null value,
                // which lands in the outer catch and marks the task finished.
                int waitTime = (Integer) settingRow.get("TIME_INTERVAL");
                int noThreads = (Integer) settingRow.get("THREAD_COUNT");
                int castType = (Integer) settingRow.get("CAST_TYPE");
                int port = (Integer) settingRow.get("PORT");
                int resolveIP = (Integer) settingRow.get("RESOLVE_IP");
                boolean multicastOnly=false;
                Hashtable resolvedIPs=null;
                if(castType==2){
                    multicastOnly=true;
                }
                DataObject dataObj = pers.get("WakeOnTaskResourceRel", cr);
                int resourceListSize = dataObj.size("WakeOnTaskResourceRel");
                Long[] resList = null;
                if(resourceListSize > 0){
                    resList = new Long[resourceListSize];
                }
                int count=0;
                
                if(customerID == null){
                	customerID = ToolsCommonUtil.getInstance().getCustomerIDForTaskID(taskID);
                }
                JSONObject clients = new JSONObject();
                List targetList = new ArrayList();
                Integer windowsPlatform = 1;
                // Older tasks take resource IDs directly from the stored WOL resources for the
                // operation type; newer tasks compute targets from the task definition for the
                // owner and customer.
                Boolean isOldTargetBasedTask = ToolsWebClientUtil.identifyOldTargetBasedTask(taskID);
                
                if(isOldTargetBasedTask){
                    targetList = ToolsWebClientUtil.getWOLResourceIDsForTaskID(taskID,operationType);
                    logger.log (Level.INFO," Wake On LAN Old Task Resource IDs - {0}", targetList);
                }
                else{
                    // If either ID is null, targetList stays empty, which leads to the
                    // no-computers path further down.
                    if(taskID != null && customerID != null){
                    	try {
                    		targetList = ToolsCommonUtil.getInstance().getTargetListForTask(taskID, techID, customerID, windowsPlatform);
                            logger.log (Level.INFO,"Wake On LAN New Task targetList values for the task - {0}", targetList);
                            
                            // Remove resources of this task that are no longer in its target list
                            List<Long> resourceIDList = targetList;
                            Criteria criteria = new Criteria(Column.getColumn("WakeOnTaskResourceRel", "TASK_ID"), taskID, QueryConstants.EQUAL);
                            // The NOT_IN criterion removes this task's rows for resources that are
                            // no longer targets, so stale status rows from an earlier target set
                            // do not remain.
                            criteria = criteria.and(new Criteria(Column.getColumn("WakeOnTaskResourceRel", "RESOURCE_ID"), resourceIDList.toArray(), QueryConstants.NOT_IN));
                            DataAccess.delete("WakeOnTaskResourceRel", criteria);
                    	}catch(Exception ex) {
                    		// If the target lookup succeeded and only the delete failed, the
                    		// computed targetList is kept and used; if the lookup failed, the list
                    		// stays empty.
                    		logger.log(Level.WARNING,"Exception in fetching Target Data for the TaskID : "+ taskID + " - ", ex);
                    	}
                    }
                }
                // resList is resized to the target count, so the size taken from cr is overwritten
                // whenever there are targets. With an empty targetList, resList is cleared so the
                // task is closed as having no computers.
                if(targetList.size() > 0 ){
                	resList = new Long[targetList.size()];
                } else {
                	resList = null;
                }

                if(!targetList.isEmpty()){
                	// Each element must be a Long; resList has exactly targetList.size() slots, so
                	// count never runs past its end.
                	Iterator iterator = targetList.iterator();
                    while(iterator.hasNext()){
                        Long resourceID = (Long)iterator.next();
                        resList[count] = resourceID;
                        count++ ;
                    }
                }else{
                    logger.log(Level.WARNING,"clients for task id : {0} are empty. returning null",taskID);
                }

                // Name resolution runs only when RESOLVE_IP is 2 and there are targets; each
                // Resource NAME is looked up by DNS and its address is written to the matching
                // WakeOnResource row.
                if(resolveIP==2 && resList!=null){
                  logger.log(Level.INFO, "Going to resolve ips...........");
                    // All WakeOnResource rows are loaded, with no criteria, so each resolved
                    // address can be matched in memory; the single pers.update below writes back
                    // every changed row.
                    DataObject addressResource = pers.get("WakeOnResource", (Criteria)null);
                    Criteria resListCr = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resList, QueryConstants.IN);
                    DataObject systemNamesDO = pers.get("Resource", resListCr);
                    Iterator t = systemNamesDO.getRows("Resource");
                    while (t.hasNext()) {
                        Row res = (Row) t.next();
                        String sysName = (String) res.get("NAME");
                        Long tempResID = (Long) res.get("RESOURCE_ID");
                        String hostAddress = "--";
                        // The row is changed only after a successful lookup, so "--" is never
                        // stored; on a failed lookup the previously stored address is kept and the
                        // loop goes on.
                        try {
                            InetAddress machine = InetAddress.getByName(sysName);
                            hostAddress = machine.getHostAddress();
                            Criteria cri = new Criteria(Column.getColumn("WakeOnResource", "RESOURCE_ID"), tempResID, QueryConstants.EQUAL);
                            Row addresssRow = addressResource.getRow("WakeOnResource", cri);
                            if (addresssRow == null) {
                                logger.log(Level.WARNING, "No WakeOnResource row for {0}", sysName);
                                continue;
                            }
                            addresssRow.set("IP_ADDRESS", hostAddress);
                            addressResource.updateRow(addresssRow);
                        } catch (DataAccessException | UnknownHostException e) {
                            logger.log(Level.WARNING, "Resolving ip failed for {0}", sysName);
                        }

                    }
                    pers.update(addressResource);
                    logger.log(Level.INFO, "IPs resolved.................");
                }

                logger.log(Level.INFO,"Settings - waitTime :{0} noThreads :{1} port :{2}",new Object[]{waitTime,noThreads,port});

                // Every target gets a status row: a new one is inserted from this template, or an
                // existing one has only its status, time and USED_OR_NOT reset.
                for (int index = 0; index < targetList.size(); index++) {
                    Row row = new Row("WakeOnTaskResourceRel");
                    Long resourceId = (Long) targetList.get(index);
                    row.set("TASK_ID", taskID);
                    row.set("RESOURCE_ID", resourceId);
                    row.set("WOL_STATUS", READY_TO_BROADCAST);
                    row.set("STATUS_UPDATE_TIME", System.currentTimeMillis());
                    row.set("USED_OR_NOT", 0);
                    populateWakeOnLANStatus(row);
                }
                // Minutes become milliseconds in int arithmetic before widening to long; for
                // example, 5 gives 300000. The result stays exact up to 35791 minutes.
                long time = waitTime * 60 * 1000;
                // The broadcaster reads these keys; tableName tells it which status table to
                // update for this run.
                HashMap settingMap = new HashMap();
                settingMap.put("tableName", "WakeOnTaskResourceRel");
                settingMap.put("port", port);
                settingMap.put("waitingTime", time);
                settingMap.put("WakeUpType","ScheduleWakeUp");
                settingMap.put("customerID",customerID);


                // A null resList means there are no targets; it is set only when targetList is
                // non-empty.
                if (resList != null) {
                    SelectQuery query = new SelectQueryImpl(Table.getTable("WakeOnResource"));
                    // The inner join keeps only resources that have a BranchMemberResourceRel row
                    // and adds their BRANCH_OFFICE_ID, so resources with no branch membership are
                    // not sent to the broadcaster.
                    query.addJoin(new Join("WakeOnResource","BranchMemberResourceRel", new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
                    Criteria resourceCrt = new Criteria(new Column("WakeOnResource","RESOURCE_ID"),resList,QueryConstants.IN);
                    query.setCriteria(resourceCrt);
                    Column col1 = new Column("WakeOnResource","*");
                    Column col2 = new Column("BranchMemberResourceRel", "RESOURCE_ID");
                    Column col3 = new Column("BranchMemberResourceRel", "BRANCH_OFFICE_ID");
                    ArrayList selColList=new ArrayList();
                    selColList.add(col1);
                    selColList.add(col2);
                    selColList.add(col3);
                    query.addSelectColumns(selColList);
                    DataObject wolResourceDo = pers.get(query);
                    Properties userProps  = new Properties ();
                    userProps.put("wolResourceDo", wolResourceDo);
                    userProps.put("resList", resList);
                    userProps.put("settingMap", settingMap);
                    userProps.put("taskDetailsDO", taskDetailsDO);
                    userProps.put("taskId",taskID);
                    HashMap taskInfoMap = new HashMap();
                    taskInfoMap.put("taskName",taskName);
                    taskInfoMap.put("schedulerTime",System.currentTimeMillis());
                    taskInfoMap.put("poolName","wolPool");
                    // The task is marked RUNNING before the handoff because the broadcast runs
                    // asynchronously and this method returns before it finishes.
                    ToolsCommonUtil.getInstance().updateTaskStatus(taskID, "RUNNING");
                    ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.tools.WakeOnLanTaskIni", taskInfoMap, userProps);

                } else {
                    logger.log(Level.INFO, "No Computers added for wakeup in this task");
                    // With no targets nothing is broadcast; only COMPLETIONTIME is stamped on the
                    // task row and saved.
                    Row taskTime = taskDetailsDO.getFirstRow("TaskDetails");
                    taskTime.set("COMPLETIONTIME",System.currentTimeMillis());
                    taskDetailsDO.updateRow(taskTime);
                    pers.update(taskDetailsDO);
                }
            }
            else if (isExcteNow.equals("true")) {
                logger.log(Level.INFO,"****************** EXECUTING WAKE UP NOW *******************");
                isExecuteNowInProgress = true;

                Persistence pers = (Persistence) BeanUtil.lookup("Persistence");

                // The caller must supply resourceIds as a Long[]; the same IDs select both the
                // address rows and the WakeOnNowResource status rows.
                Long[] resourceIds = (Long[])taskProps.get("resourceIds");
                SelectQuery query = new SelectQueryImpl(Table.getTable("WakeOnResource"));
                query.addJoin(new Join("WakeOnResource","BranchMemberResourceRel", new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
                Criteria resourceCrt = new Criteria(new Column("WakeOnResource","RESOURCE_ID"),resourceIds,QueryConstants.IN);
                query.setCriteria(resourceCrt);
                Column col1 = new Column("WakeOnResource","*");
                Column col2 = new Column("BranchMemberResourceRel", "RESOURCE_ID");
                Column col3 = new Column("BranchMemberResourceRel", "BRANCH_OFFICE_ID");
                ArrayList selColList=new ArrayList();
                selColList.add(col1);
                selColList.add(col2);
                selColList.add(col3);
                query.addSelectColumns(selColList);
                DataObject addressResource = pers.get(query);

                Criteria cr = new Criteria(new Column("WakeOnNowResource","RESOURCE_ID"),resourceIds,QueryConstants.IN);
                DataObject dataObj = pers.get("WakeOnNowResource", cr);

                // The requested resources are reset to ready, unused and current time before
                // sending, so the failure sweep below sees only this run's outcome.
                dataObj.set("WakeOnNowResource", "WOL_STATUS", READY_TO_BROADCAST);
                dataObj.set("WakeOnNowResource", "USED_OR_NOT", 0);
                dataObj.set("WakeOnNowResource", "STATUS_UPDATE_TIME", System.currentTimeMillis());
                dataObj = pers.update(dataObj);

                // Settings are per customer and login; when no row matches, the defaults of 5
                // minutes and port 7 are used.
                Criteria customerCriteria = new Criteria(new Column("WakeUpNowSettings","CUSTOMER_ID"),customerID,QueryConstants.EQUAL);
                Criteria loginCriteria = new Criteria(new Column("WakeUpNowSettings","LOGIN_ID"),loginId,QueryConstants.EQUAL);
                Criteria criteria = customerCriteria.and(loginCriteria);
                DataObject configDO = SyMUtil.getPersistence().get("WakeUpNowSettings", criteria);

                long time = 3*60*1000L;
                int waitTime = 5;
                int noThreads = 3;
                int castType = 2;
                int port = 7;
                int resolveIP = 2;
                boolean multicastOnly=false;
                // Only TIME_INTERVAL and PORT come from stored settings; the thread count, cast
                // type and resolve option keep their fixed values here.
                if (!configDO.isEmpty()){
                    Row settingRow = configDO.getFirstRow("WakeUpNowSettings");
                    waitTime = (Integer) settingRow.get("TIME_INTERVAL");
                    port = (Integer) settingRow.get("PORT");
                }

                if (castType==2){
                    multicastOnly=true;
                }
                time = waitTime * 60 * 1000;
                HashMap settingMap = new HashMap();
                settingMap.put("tableName", "WakeOnNowResource");
                settingMap.put("port", port);
                settingMap.put("waitingTime", time);
                settingMap.put("WakeUpType","WakeUpNow");
                settingMap.put("customerID",customerID);


                // The send runs synchronously on this thread, so the sweep below runs only after
                // it returns; with a null loginId nothing is sent and every reset row is then
                // marked failed.
                if(loginId!=null){
                    RemoteWakeOnLan remoteWol = new RemoteWakeOnLan(loginId);
                    remoteWol.initiateWOL(addressResource, resourceIds, settingMap);
                }else{
                    logger.log(Level.INFO,"Login Id not Valid and null..");
                }
                isExecuteNowInProgress = false;

                // Mark resources still waiting or in progress as failed
                Criteria inProgressCrit1 = new Criteria(new Column("WakeOnNowResource","WOL_STATUS"),new Integer(READY_TO_BROADCAST),QueryConstants.EQUAL);
                Criteria inProgressCrit2 = new Criteria(new Column("WakeOnNowResource","WOL_STATUS"),new Integer(BROADCAST_IN_PROGRESS),QueryConstants.EQUAL);
                Criteria inProgressCrit = inProgressCrit1.or(inProgressCrit2);
                
                // ANDing with cr limits the sweep to the resources of this request, so status rows
                // from other requests are left alone.
                Criteria clearCrit = inProgressCrit.and(cr);
                DataObject clearDO = pers.get("WakeOnNowResource",clearCrit);

                if(clearDO != null && !clearDO.isEmpty()){
                    clearDO.set("WakeOnNowResource","WOL_STATUS",WAKE_UP_FAILED);
                    clearDO.set("WakeOnNowResource","USED_OR_NOT",0);
                    clearDO.set("WakeOnNowResource","STATUS_UPDATE_TIME", System.currentTimeMillis());
                    pers.update(clearDO);
                }

            } else {
                logger.log(Level.INFO,"Task not found..................");
            }
        } catch (Exception e) {
        	// Only the scheduled branch sets taskID, so only a scheduled run is marked finished on
        	// failure; an execute-now failure is just logged.
        	if(taskID != null) {
        		ToolsCommonUtil.getInstance().updateTaskToFinished(taskID);
        	}
            logger.log(Level.WARNING,"Exception occured while executing Scheduled wake on lan Task !!!",e);
        }
    }

    /**
     * Only clears the execute-now flag; the method does nothing else.
     */
    public void stopTask() throws Exception {
        isExecuteNowInProgress = false;
    }

    /**
     * Looks up the status row by resource and task ID. If there is none, it inserts the given row
     * as is. Otherwise it resets status, time and USED_OR_NOT on the stored row and keeps its
     * other columns.
     */
    public void populateWakeOnLANStatus(Row row) throws DataAccessException {
        Criteria resIDCri = new Criteria(Column.getColumn("WakeOnTaskResourceRel", "RESOURCE_ID"), (Long) row.get("RESOURCE_ID"), QueryConstants.EQUAL);
        Criteria taskIDCri = new Criteria(Column.getColumn("WakeOnTaskResourceRel", "TASK_ID"), (Long) row.get("TASK_ID"), QueryConstants.EQUAL);
        Criteria cri = resIDCri.and(taskIDCri);
        DataObject dobj = SyMUtil.getPersistence().get("WakeOnTaskResourceRel", cri);
        logger.log (Level.FINE,"DataObject retrieved : {0}",dobj);
        if (dobj.isEmpty()) {
            dobj.addRow(row);
            synchronized (dobj) {
                SyMUtil.getPersistence().add(dobj);
            }
            logger.log(Level.INFO,"Row added to DB : {0}",row);
        } else {
            Row dbRow = dobj.getRow("WakeOnTaskResourceRel");
            dbRow.set("WOL_STATUS", READY_TO_BROADCAST);
            dbRow.set("STATUS_UPDATE_TIME", System.currentTimeMillis());
            dbRow.set("USED_OR_NOT",0);
            dobj.updateRow(dbRow);
            synchronized (dobj) {
                SyMUtil.getPersistence().update(dobj);
            }
            logger.log (Level.FINE,"Updated DB with row : {0}",dbRow);
        }
    }
}
