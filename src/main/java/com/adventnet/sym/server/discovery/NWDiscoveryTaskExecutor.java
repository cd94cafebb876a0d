/*
 * Starts network discovery asynchronously and tracks running discovery tasks per resource type in
 * a Hashtable kept in the shared cache under "taskList". executeTaskNow refuses with error code
 * 1012 when a task for the type is registered. Otherwise it hands the task class name, an info map
 * and the properties to the scheduler API. NWDiscoveryTask then adds and removes its own entry.
 * Every list method is static synchronized on this class, reads the whole table from the cache,
 * and writes it back after each change.
 */
package com.adventnet.sym.server.discovery;

import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NWDiscoveryTaskExecutor {
	
	private static Logger logger = Logger.getLogger("ADLogger");

	/**
	 * The constructor is private, and every member shown is static.
	 */
	private NWDiscoveryTaskExecutor() {
		logger.log(Level.INFO,"NWDiscoveryTaskExecutor constructor called");
	}
 	
	public static void executeTaskNow(Hashtable attributes) throws SyMException{
		Integer resourceType = null;
		logger.log(Level.INFO, "NWDiscoveryTaskExecutor: excuteTaskNow() invoked with attributes: "+attributes);
		try{
			if(attributes != null){
				resourceType = (Integer)attributes.get("RESOURCE_TYPE");
			}else{
				// A null table is replaced with an empty one so that logging and putAll below
				// still work; the resource type then takes its default.
				attributes = new Hashtable<Object, Object>();
			}
			if(resourceType == null){
				logger.log(Level.WARNING, "NWDiscoveryTaskExecutor: excuteTaskNow() invoked with RESOURCE_TYPE as null. Setting to UNKNOWN");
				resourceType = new Integer(111);
			}
			Object task=getTaskFromList(resourceType);
			if(task != null){
				logger.log(Level.WARNING,NWDiscoveryTask.TASK_NAME +" is already running with given attributes: "+attributes);			
				throw new SyMException(1012, NWDiscoveryTask.TASK_NAME +" is already running" ,null);
			}
			HashMap taskInfoMap = new HashMap();
			taskInfoMap.put("taskName",NWDiscoveryTask.TASK_NAME );
			taskInfoMap.put("schedulerTime", System.currentTimeMillis());
			logger.log(Level.INFO, "Task Info which is passed to Scheduler.executeAsynchronously(): "+taskInfoMap+" and with userProps ::"+attributes);		
			Properties taskProps = new Properties();
			// Only the caller's entries are copied, so a defaulted 111 is not passed on;
			// NWDiscoveryTask applies the same default itself.
			taskProps.putAll(attributes); 		
			ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.discovery.NWDiscoveryTask" , taskInfoMap,taskProps );
		} catch (SyMException sEx) {
			// This is rethrown unchanged so that the 1012 "already running" error is not rewrapped
			// as 1001 by the catch below.
			throw sEx;
		} catch (Exception ex) {
			throw new SyMException(1001, ex);
		}	
	}
	
	public synchronized static void addToTaskList(Integer resourceType, Object update){
		logger.log(Level.INFO, "Adding to "+NWDiscoveryTask.TASK_NAME+" List: ResourceType: "+resourceType +"   TaskObject: "+update );
		// On first use there is no cached table, so a new one is created and stored by the
		// putCache call below.
		Hashtable taskList = (Hashtable) ApiFactoryProvider.getCacheAccessAPI().getCache("taskList", 2);
		if(taskList == null){
			taskList = new Hashtable();					
		}		
		taskList.put(resourceType, update);
		// The table is written back after every change, so the cache entry reflects the added
		// task.
		ApiFactoryProvider.getCacheAccessAPI().putCache("taskList", taskList, 2);						
	}
	
	public synchronized static Object removeFromTaskList(Integer resourceType){
		Hashtable taskList = (Hashtable) ApiFactoryProvider.getCacheAccessAPI().getCache("taskList", 2);
		Object update = null;
		if(taskList == null){	
			return update;//No task to remove		
		}
		// This returns the removed task object, or null when the type had no entry.
		update = taskList.remove(resourceType);
		ApiFactoryProvider.getCacheAccessAPI().putCache("taskList", taskList, 2);
		logger.log(Level.INFO, "Removing from "+NWDiscoveryTask.TASK_NAME+" List: ResourceType: "+resourceType +"   TaskObject: "+update ); 
		return update;	
	}

	public synchronized static Object getTaskFromList(Integer resourceType){
		Hashtable taskList = (Hashtable) ApiFactoryProvider.getCacheAccessAPI().getCache("taskList", 2);
		Object update = null;
		if(taskList == null){			
			return update;
		}				
		return taskList.get(resourceType);
	}
	
	/**
	 * This is true exactly when getTaskFromList finds an entry for the type.
	 */
	public synchronized static boolean isUpdateInProgress(Integer resourceType){
		boolean taskState = false;
		Object task=getTaskFromList(resourceType);
		if(task != null){
			taskState = true;
		}
		return taskState;		
	}
}
