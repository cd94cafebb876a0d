/*
 * A scheduler job that discovers and updates domains through ResourceDataUpdateHandler, with at
 * most one registered run per resource type. It takes the resource type from the task properties,
 * or falls back to 111. It checks the shared task list in NWDiscoveryTaskExecutor and, if nothing
 * is registered, adds itself, runs discovery, and removes its entry in a finally block.
 * NWDiscoveryTaskExecutor.executeTaskNow submits this class to the scheduler by its class name.
 */
package com.adventnet.sym.server.discovery;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.resource.ResourceDataUpdateHandler;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Logger;

public class NWDiscoveryTask implements SchedulerExecutionInterface {

	public static final String TASK_NAME ="NWDiscoveryTask";

	private Logger logger = Logger.getLogger("ADLogger");
	private String sourceClass = "NWDiscoveryTask";
	/**
	 * This is an instance field, so a reused instance keeps the last resource type whenever the
	 * next properties do not carry RESOURCE_TYPE.
	 */
	private Integer resourceType = null;
	
	@Override
	public void executeTask(Properties taskProps) {		
		String sourceMethod = "executeTask";
		Long startTime = new Long(System.currentTimeMillis());
		SyMLogger.info(logger, sourceClass, sourceMethod, TASK_NAME +"  is invoked at "+startTime);		
		Object userObj =taskProps;
		SyMLogger.info(logger, sourceClass, sourceMethod, "User Object from "+TASK_NAME +": "+userObj );
		if(userObj != null && !taskProps.isEmpty() && taskProps.get("RESOURCE_TYPE") != null){
			// The cast requires an Integer; any other value type throws ClassCastException here,
			// before the task is registered in the list.
			resourceType = (Integer)((Properties)userObj).get("RESOURCE_TYPE");
      }
		  SyMLogger.info(logger, sourceClass, sourceMethod, "TaskInfo - attributes value at NWDiscoveryTask "+taskProps);
		  if(resourceType == null){
			// This is the same default that executeTaskNow applies, and the two must match so that
			// both sides check the same list entry.
			resourceType = new Integer(111);  
				
		}       
		
		// If an entry already exists for this type, the run returns without registering itself or
		// calling discovery.
		Object task=NWDiscoveryTaskExecutor.getTaskFromList(resourceType);
		if(task != null){
			SyMLogger.warning(logger, sourceClass, sourceMethod, TASK_NAME +" is already running. Details: "+task);
			return;
		}
		NWDiscoveryTaskExecutor.addToTaskList(resourceType, this);
		try {
			SyMLogger.info(logger, sourceClass, sourceMethod,"Executing "+TASK_NAME );						
			ResourceDataUpdateHandler.discoverAndUpdateDomains(taskProps);
		}catch(Exception ex){
			SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while executing "+TASK_NAME +".", ex);
		}finally{
			Long endTime = new Long(System.currentTimeMillis());
			SyMLogger.info(logger, sourceClass, sourceMethod, TASK_NAME +" is completed at "+endTime);
			// Removing the entry in finally means a failed discovery does not leave the type
			// marked as running, which would make every later run return early.
			NWDiscoveryTaskExecutor.removeFromTaskList(resourceType);
		}			
		SyMLogger.info(logger, sourceClass, sourceMethod,"Completed execution of "+TASK_NAME+".");
	}

	public void stopTask() throws Exception {
		String sourceMethod = "stopTask";
		SyMLogger.info(logger, sourceClass, sourceMethod,"Invoked stopTask() of  "+TASK_NAME+".");			
	}

	@Override
	public String toString(){			
		// This string appears wherever the registered task object is logged, such as the "already
		// running" warning and the list add and remove messages.
		String taskDetails = TASK_NAME +": "+resourceType;; 			
		return taskDetails;
    }
	
	
}
