/*
 * Starts a remote shutdown in the background through the scheduler API. For an on-demand request
 * it builds a task name for the user, makes sure a TaskDetails row with that name exists, and
 * picks the on-demand task class. Otherwise it uses the fixed task name and the scheduled task
 * class. The caller's table, copied into Properties, goes along with a task-info map holding the
 * name and the current time. A null table does nothing, and any exception comes back as
 * SyMException with code 1001.
 */
package com.adventnet.sym.server.tools;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RemoteShutdownTaskExecutor {
    private static Logger logger = Logger.getLogger("RemoteShutdownLogger");
    
    /**
     * Private, because the class is only used through its static method.
     */
    private RemoteShutdownTaskExecutor() {
    	logger.log(Level.INFO,"RemoteShutdownTaskEcecutor constructor called");
    }
    
    public static void executeTaskNow(Hashtable hashClients) throws SyMException {
    	try {
    		Hashtable hashtableObject = hashClients;
    		if(hashClients != null){
    			logger.log(Level.FINE,"Hashtable of clients is not null. Values are : {0}",hashtableObject);
    			HashMap taskInfoMap = new HashMap();
    			// Unboxing cast: if ONDEMAND is missing, this throws, and the exception ends up
    			// wrapped in SyMException.
    			boolean isOnDemand = (Boolean) hashtableObject.get("ONDEMAND");
    			String className;
    			String taskName;
    			if(isOnDemand){
    				// Appending "" turns a missing value into "null", which parseBoolean reads as
    				// false, so the user is treated as a non-admin.
    				boolean isAdminUser = Boolean.parseBoolean(hashtableObject.get("IS_ADMIN_USER")+"");
    				String loginID = hashtableObject.get("LOGIN_ID")+"";
    				// Example: an admin gets "DCRemoteShutdown"; a non-admin with LOGIN_ID 42 gets
    				// "DCRemoteShutdown_42"; a missing LOGIN_ID gives "DCRemoteShutdown_null".
    				taskName = isAdminUser ? "DCRemoteShutdown" : "DCRemoteShutdown_"+loginID;
    				
    				// Writes into the caller's own table, so TASK_NAME is visible to the caller
    				// and is copied into the props below.
    				hashtableObject.put("TASK_NAME", taskName);
    				Persistence persistence = SyMUtil.getPersistence();
    				Row taskRow = new Row("TaskDetails");
    				//put the task name in Row Object
    				taskRow.set("TASKNAME", taskName);
    				// Looks the task up by name; the row is added only when none exists, so
    				// repeated runs for the same user reuse one row.
    				DataObject taskDetailsDO = persistence.get("TaskDetails", taskRow);
    				if(taskDetailsDO.getRow("TaskDetails")==null){
    					DataObject taskInputDO=persistence.constructDataObject();																	//No I18N
    					Row teskDesRow = new Row("TaskDetails");
    					teskDesRow.set("TYPE",Integer.valueOf(102));
    					teskDesRow.set("CREATIONTIME",System.currentTimeMillis());
    					teskDesRow.set("STARTTIME",System.currentTimeMillis());
    					teskDesRow.set("STATUS","SUSPENDED");
    					teskDesRow.set("TASKNAME",taskName);
    					teskDesRow.set("DESCRIPTION","remoteShutdown user task");
    					taskInputDO.addRow(teskDesRow);
    					persistence.add(taskInputDO);
    				}
    				taskInfoMap.put("taskName",taskName);
    				className = "com.adventnet.sym.server.tools.task.RemoteShutdownTask";
    			}else{
    				taskInfoMap.put("taskName","DCRemoteShutdown");
    				className = "com.adventnet.sym.server.tools.task.ScheduledRemoteShutdownTask";
    			}
    			taskInfoMap.put("schedulerTime",System.currentTimeMillis());
    			logger.log(Level.INFO,"Task Info which is passed to Scheduler.executeAsynchronously(): "+taskInfoMap);
    			java.util.Properties props = new java.util.Properties();
    			// Every entry of the table, including TASK_NAME, is passed to the scheduled task
    			// as a property.
    			props.putAll(hashtableObject);
    			ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(className,taskInfoMap, props);
    		} 
    	} catch (Exception ex) {
    			throw new SyMException(1001,ex);
    	}
    }
}
