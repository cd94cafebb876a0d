/*
 * Starts AD update runs and tracks them through a static map from domain name to status code,
 * which doubles as an in-progress guard. executeTaskNow rejects a call while the map is non-empty,
 * fills missing attributes with defaults, puts every domain in at 5005 and hands the attributes to
 * the scheduler to run ADUpdateTask asynchronously. ADUpdateTask then updates each domain's status
 * through these static methods and clears the map when it finishes. A single SyMTask row keyed by
 * TASK_NAME AD_UPDATE_TASK stores start time, completion time and status as a string; it is read
 * by getLastUpdatedTime and isADUpdatesIncomplete and written by updateADTaskDetails.
 */
package com.adventnet.sym.server.activedir.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ADUpdateTaskExecutor {

	private static Logger logger = Logger
	.getLogger(ADUpdateTaskExecutor.class.getName());

	private static final String AD_UPDATE_TASK_NAME = "AD_UPDATE_TASK";
	/**
	 * Shared by all callers in the JVM; it is non-empty exactly while a run is queued or
	 * executing, and every accessor is static synchronized on the class.
	 */
	private static Hashtable domainToTaskStatus = new Hashtable();

	/**
	 * Private so the class is used only through its static methods.
	 */
	private ADUpdateTaskExecutor()
	{
		logger.log(Level.INFO,"ADUpdateTaskExecutor constructor called");
	}

	public static void executeTaskNow(Hashtable attributes) throws SyMException
	{
		logger.log(Level.INFO,"ADUpdateTaskExecutor.executeTaskNow() invoked "
				+ "with hash: " + attributes);		

		// The status check and the later addToTaskList calls are separate synchronized calls on
		// the class.
		if(isUpdateInProgress()) {
			logger.log(Level.WARNING,"ADUpdate Task is already running.");
			throw new SyMException(1012, "ADUpdate Task is already running", null);
		}

		Integer resourceType = null;
		Integer updateType = null; 
		java.util.List domainNames = null; 
		String userName = null;

		try 
		{
			if(attributes != null) 
			{
				resourceType = (Integer)attributes.get("RESOURCE_TYPE");
				userName = (String)attributes.get("USER_NAME");
				updateType = (Integer)attributes.get("UPDATE_TYPE");
				domainNames = (java.util.List)attributes.get("DOMAIN_NAMES");
			}
			else {
				// With null input a new table is created so the defaults below and the scheduler
				// properties come from one map. A caller-supplied table is changed in place.
				attributes = new Hashtable();
			}

			if(resourceType == null) {
				logger.log(Level.WARNING,"ADUpdateTaskExecutor: excuteTaskNow() invoked with RESOURCE_TYPE as null. Setting to UNKNOWN");
				resourceType = new Integer(111);
				// Hashtable rejects null values, so only defaults are written back and never a
				// null read from the input.
				attributes.put("RESOURCE_TYPE", resourceType);
			}

			if(updateType == null) {
				logger.log(Level.WARNING,"ADUpdateTaskExecutor: excuteTaskNow() invoked with UPDATE_TYPE as null. Setting to COMPLETE_UPDATE");				
				updateType = new Integer(5000);
				attributes.put("UPDATE_TYPE", updateType);
			}

			if(domainNames == null) {
				logger.log(Level.WARNING,"ADUpdateTaskExecutor: excuteTaskNow() invoked with DOMAIN_NAMES as null. Taking all AD Domains");
				// If this returns an empty list, no domain is added, the guard stays clear, and
				// ADUpdateTask exits at its empty-list check.
				domainNames = SoMUtil.getInstance().getADManagedDomainNames();
				attributes.put("DOMAIN_NAMES", domainNames);
			}

			int domainsCnt = domainNames.size();
			for(int s=0; s<domainsCnt; s++) {
				String domainName = (String) domainNames.get(s);
				// Adding every domain before scheduling makes isUpdateInProgress true before the
				// asynchronous task starts.
				addToTaskList(domainName, new Integer(5005));
			}

			HashMap taskInfoMap = new HashMap();
			taskInfoMap.put("taskName", "ADUpdateTask");
			taskInfoMap.put("schedulerTime", System.currentTimeMillis());
			Properties asyncProps = new Properties();
			// The Properties keeps the Integer and List values as objects, which is why
			// ADUpdateTask reads them with get.
			asyncProps.putAll(attributes);
			// The task class is named by its fully qualified name as a string.
			ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.activedir.task.ADUpdateTask",taskInfoMap,asyncProps );
			logger.log(Level.INFO,"Task info which is passed to Scheduler.executeAsynchronously(): "+ taskInfoMap + " and with attributes :: "+asyncProps);
		}
		catch(SyMException ex) {
			// Clearing on failure releases the guard so a later call is not rejected.
			clearTaskList();
			throw ex;
		}
		catch(Exception ex) {
			clearTaskList();
			throw new SyMException( 1001 , ex );
		}
	}

	public static synchronized void addToTaskList(String domainName, Integer taskStatus) {
    	logger.log(Level.INFO,"Adding to ADUpdate TaskList: domain name: " + domainName + "   with status: " + taskStatus);
    	domainToTaskStatus.put(domainName, taskStatus);
    }
    
    public static synchronized void updateTaskStatus(String domainName, Integer taskStatus) {
    	logger.log(Level.INFO,"Update for TaskList: domain name: " + domainName + "   with status: " + taskStatus);
    	domainToTaskStatus.put(domainName, taskStatus);
    }
    
    /**
     * Returns the status that was stored, or null if the domain was absent.
     */
    public static synchronized Object removeFromTaskList(String domainName) {
    	Object removed = domainToTaskStatus.remove(domainName);
    	domainToTaskStatus.remove(domainName);
    	logger.log(Level.INFO,"Removing from ADUpdate TaskList: domain name: " + domainName +"   task status: " + removed);
		return removed;
    }
    
	public static synchronized Integer getTaskStatusFromTaskList(String domainName) {
		return (Integer) domainToTaskStatus.get(domainName);
    }
	
	/**
	 * Returns the live table, not a copy, so callers see and can change the shared state.
	 */
	public static synchronized Hashtable getTaskStatusFromTaskList() {
		return domainToTaskStatus;
    }
	
	/**
	 * Builds a new list from the keys, in Hashtable enumeration order rather than insertion order.
	 */
	public static synchronized List getDomainNamesFromTaskList() {
		List dNames = new ArrayList();
		Enumeration e = domainToTaskStatus.keys();
		
		while( e.hasMoreElements() ) {
			dNames.add(e.nextElement());
		}
		return dNames;
    }

    public static synchronized boolean isUpdateInProgress() {
		if(domainToTaskStatus.isEmpty()) {
			return false;
		}
		else {
			return true;
		}
    }

	public static synchronized void clearTaskList(){
		domainToTaskStatus.clear();
	}
	
	/**
	 * Returns null when the row is missing, when COMPLETION_TIME is unset, when it is zero or
	 * negative, or when the lookup throws.
	 */
	public static Long getLastUpdatedTime() {
		Long lastUpdatedTime = null;
		try {
			DataObject taskDO = getADUpdateSyMTaskDO();
			
			if(!taskDO.isEmpty()) {
				Row taskRow = taskDO.getRow("SyMTask");
				lastUpdatedTime = (Long) taskRow.get("COMPLETION_TIME");		
				
				if( (lastUpdatedTime != null) && (lastUpdatedTime <= 0) ) {
					lastUpdatedTime = null;
				}
			}
		}
		catch(Exception ex) {
			logger.log(Level.WARNING, "Caught exception while getting AD Last Updated Time.", ex);
		}
		return lastUpdatedTime;
	}

	public static boolean isADUpdatesIncomplete() {
		boolean isIncomplete = false;
		try {
			DataObject taskDO = getADUpdateSyMTaskDO();
			
			if(!taskDO.isEmpty()) {
				Row taskRow = taskDO.getRow("SyMTask");
				String statusStr = (String) taskRow.get("STATUS");
				// STATUS is stored as a string by updateADTaskDetails, so it is parsed here. A
				// non-numeric value throws, is logged, and yields false.
				if( Integer.parseInt(statusStr) == 5004 ){
					isIncomplete = true;
				}
			}
		}
		catch(Exception ex) {
			logger.log(Level.WARNING, "Caught exception while getting AD Last Updated Status.", ex);
		}
		return isIncomplete;
	}

	/**
	 * Inserts the row when none exists, with creation time and start time both set to startTime
	 * and REMARKS set to "--". Otherwise it updates only the non-null times and the status. For
	 * example, (start, null, 5004) then (start, end, 5002) leaves one row with both times and
	 * status "5002".
	 */
	public static void updateADTaskDetails(Long startTime, Long endTime, Integer status)
	{
		DataObject taskDO = getADUpdateSyMTaskDO();

		try
		{
			if(taskDO == null || taskDO.isEmpty()) {
				// Insertion dereferences startTime, so a first call needs a non-null start time; a
				// NullPointerException here is caught and logged.
				taskDO = SyMUtil.getPersistence().constructDataObject();

				Row taskRow = new Row("SyMTask");
				taskRow.set("TASK_NAME",AD_UPDATE_TASK_NAME);
				taskRow.set("CREATION_TIME", new Long(startTime.longValue()));
				taskRow.set("START_TIME", new Long(startTime.longValue()));
				taskRow.set("STATUS",status.toString());
				taskRow.set("REMARKS","--");
				if(endTime != null){
					taskRow.set("COMPLETION_TIME",new Long(endTime.longValue()));
				}
				taskDO.addRow(taskRow);
				SyMUtil.getPersistence().add(taskDO);
			}
			else {
				Row taskRow = taskDO.getRow("SyMTask");
				if(startTime != null) {
					taskRow.set("START_TIME", new Long(startTime.longValue()));
				}
				if(endTime != null){
					taskRow.set("COMPLETION_TIME",new Long(endTime.longValue()));
				}
				taskRow.set("STATUS",status.toString());
				taskDO.updateRow(taskRow);
				SyMUtil.getPersistence().update(taskDO);
			}
		}
		catch(Exception ex)
		{
			logger.log(Level.WARNING, "Caught exception while updating AD update details in SyMTask table.", ex);
		}
	}

	/**
	 * Returns null if the query throws; callers check for null or catch the resulting exception.
	 */
	private static DataObject getADUpdateSyMTaskDO() {

		DataObject taskDO = null;
		try{

			Criteria criteria = new Criteria(Column.getColumn("SyMTask","TASK_NAME"),
					AD_UPDATE_TASK_NAME,QueryConstants.EQUAL);
			taskDO = SyMUtil.getPersistence().get("SyMTask", criteria);

		}
		catch(Exception ex){
			logger.log(Level.WARNING, "Caught exception while getting AD update details from SyMTask table.", ex);
		}
		return taskDO;
	}
}
