/*
 * Records event-log entries and links each one to a task and to the item it concerns (service
 * pack, collection, resource, patch, remote session, customer), all through the persistence layer.
 * The add-or-update methods take an event ID. One specific ID per item type makes a new EventLog
 * row plus link rows. Any other ID looks up the existing link row by task and item through
 * getEventLogID, then rewrites that EventLog row; updateEvent, or addEventToResource on a missing
 * link, makes a new one instead. Two query builders and getLastScanComputerStatus read these links
 * back to count outcomes per task. Most methods catch every exception and return null, false or an
 * empty result instead of throwing.
 */
package com.adventnet.sym.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;

import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Calls such as getEventLogRow, addEventLogEntry, addEvent, addCustomerEventLog and
 * getEventTimeDurationRow have no definition in this class, so they resolve to the framework class
 * it extends.
 */
public class DCEventLogUtil extends com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil
{
	private static Logger logger = Logger.getLogger(DCEventLogUtil.class.getName());
	/**
	 * Shared instance handed out by getInstance; it stays null until the first call.
	 */
	private static DCEventLogUtil event = null;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static DCEventLogUtil getInstance()
	{
		if(event == null)
		{
			event = new DCEventLogUtil();
		}
		return event;
	}
	
	//This overloaded addEventforRDS passing CustomerId as input parameter.
	public Long addEventforRDS(int eventID, String userName, HashMap resMap, String remarks, Object remarksArgs, boolean updateTime,Long customerID) 
	{
		String sourceMethod="DCEventLogUtil::addEventforRDS";
		logger.log(Level.INFO, sourceMethod+" --> Method starts here, eventID : "+eventID+" userName : "+userName+" resHashMap : "+resMap+" remarks : "+remarks+" updateTime : "+updateTime+" customerID : "+customerID);
		long current_date = System.currentTimeMillis();
		Long resourceID=null;
		String computerName=null;
		String viewerIP = null;
		String domainName=null;
		String reasonMessage=null;
		String promptStatus=null;
		// Every key in resMap is optional. A missing or null entry leaves its local as null, and a
		// null local later skips the related child row.
		if(resMap != null)
		{
			if(resMap.get("resourceID")!= null)
			{
				resourceID=(Long)resMap.get("resourceID");
			}
			if(resMap.get("viewerIP")!= null)
			{
				viewerIP=(String)resMap.get("viewerIP");
			}
			if(resMap.get("computerName")!= null)
			{
				computerName=(String)resMap.get("computerName");
			}
			if(resMap.get("domainName")!= null)
			{
				domainName=(String)resMap.get("domainName");
			}
			if(resMap.get("reasonMessage")!= null)
			{
				reasonMessage=(String)resMap.get("reasonMessage");
			}
			// Only the exact string "1" maps to "Enabled". Any other non-null value, such as "0"
			// or "true", maps to "Disabled". An absent key leaves promptStatus null.
			if(resMap.get("promptStatus")!= null)
			{
				promptStatus=(String)resMap.get("promptStatus");
				if(promptStatus.equals("1")){
					promptStatus="Enabled";
				}else{
					promptStatus="Disabled";
				}
			}
				
		}
		try 
		{
			DataObject dataObject = SyMUtil.getPersistence().constructDataObject();
			logger.log(Level.FINEST, sourceMethod+" --> dataObject before : ",dataObject);
			Row eventLogRow = this.getEventLogRow(eventID, userName, remarks, remarksArgs);
			dataObject.addRow(eventLogRow);
			// Child rows are keyed by the ID held in the new EventLog row at this point. The
			// returned ID is read again from the DataObject that persistence.add hands back.
			Object eventLogId = eventLogRow.get("EVENT_LOG_ID");
			// With updateTime set, the new duration row reuses the start time and viewer IP of an
			// earlier matching event. It ends at the current time, so it covers the span from the
			// earlier event until now.
			if(updateTime)
			{
				Long startTime = null;
				DataObject dO = null;
				SelectQuery query = new SelectQueryImpl(Table.getTable("EventLog"));
				query.addJoin(new Join("EventLog", "EventTimeDuration", new String[]{"EVENT_LOG_ID"}, new String[]{"EVENT_LOG_ID"}, Join.LEFT_JOIN));
				query.addJoin(new Join("EventLog", "ResourceEventLogRel", new String[]{"EVENT_LOG_ID"}, new String[]{"EVENT_LOG_ID"}, Join.LEFT_JOIN));
				query.addJoin(new Join("EventLog", "CustomerEventLog", new String[]{"EVENT_LOG_ID"}, new String[]{"EVENT_LOG_ID"}, Join.LEFT_JOIN));
				query.addJoin(new Join("EventLog", "EventCode", new String[]{"EVENT_ID"}, new String[]{"EVENT_ID"}, Join.LEFT_JOIN));
				
				Criteria resourceCri = new Criteria(Column.getColumn("ResourceEventLogRel", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
				Criteria ModuleCri = new Criteria(Column.getColumn("EventCode", "EVENT_MODULE"), "Remote Control", QueryConstants.EQUAL);
				Criteria customerCri = new Criteria(Column.getColumn("CustomerEventLog", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
				Criteria remarksCri = new Criteria(Column.getColumn("EventLog", "EVENT_REMARKS"), "dc.tools.rds.VIEWR_CONN_SUCCESS" , QueryConstants.EQUAL);
				// A match needs the same resource and customer, the "Remote Control" module, and
				// the exact remarks key for a successful viewer connection.
				Criteria commonCri= resourceCri.and(ModuleCri.and(customerCri.and(remarksCri)));

				query.addSelectColumn(Column.getColumn(null, "*"));
				// Sorting by EVENT_LOG_ID descending puts the newest matching event first for the
				// getRow call below.
				query.addSortColumn(new SortColumn("EventLog", "EVENT_LOG_ID", false));
				query.setCriteria(commonCri);
				dO=SyMUtil.getPersistence().get(query);
				logger.log(Level.FINEST, sourceMethod+" --> dataObject  : ",dO);
				Row eventTDRow = dO.getRow("EventTimeDuration");
				startTime = (Long)eventTDRow.get("EVENT_START_TIME");
				// The viewer IP stored on the earlier event replaces any viewerIP passed in
				// resMap.
				viewerIP = (String)eventTDRow.get("VIEWER_IP");
				eventTDRow = getEventTimeDurationRow(eventLogId, startTime, current_date, viewerIP,promptStatus);
				dataObject.addRow(eventTDRow);
			}
			else
			{
				// Without updateTime, start and end are both the current time, so the duration row
				// has zero length.
				Row eventTDRow = getEventTimeDurationRow(eventLogId, current_date, current_date,viewerIP,promptStatus);
				dataObject.addRow(eventTDRow);
			}
			// Each optional child row is added only when its input is non-null. With an empty
			// resMap and a null customerID, only the EventLog and duration rows are stored.
			if(resourceID != null)
			{
				Row eventResRelRow = this.getResourceEventLogRelRow(eventLogId, resourceID, computerName, domainName);
				dataObject.addRow(eventResRelRow);
			}
			if(reasonMessage != null)
			{
				Row eventRDSRow = ApiFactory.getEventLoggerAPI().getRDSConnectionReasonRow(eventLogId, reasonMessage);
				dataObject.addRow(eventRDSRow);	
			}
			if(customerID != null)
			{
				Row custEventLogRow = this.getCustomerEventLogRow(eventLogId, customerID);
				dataObject.addRow(custEventLogRow);
			}
			final Persistence persistence =  SyMUtil.getPersistence();
			logger.log(Level.FINEST, sourceMethod+" --> dataObject after : ",dataObject);
			// All rows collected above go to the database in this one add call.
			dataObject = persistence.add(dataObject);
			eventLogRow=dataObject.getRow("EventLog");
			return(Long)eventLogRow.get("EVENT_LOG_ID");
		}
		catch (Exception e) 
		{
			// The exception is logged as text only, without the stack trace.
			logger.log(Level.WARNING, sourceMethod+" --> Caught expection while addeventforRDS log entry : "+e);
			return null;
		}
	}
	//This overloaded method passes taskid & eventlogid as input parameters.
	public void addTaskToEventLog(Long taskID, Long eventLogID) 
	{
		try
		{
			final Persistence persistence =  SyMUtil.getPersistence();
			DataObject dataObject = persistence.constructDataObject();
			if(taskID != null && eventLogID != null)
			{
				Row eventLogRow = new Row("TaskToEventLog");
				eventLogRow.set("TASK_ID", taskID);
				eventLogRow.set("EVENT_LOG_ID", eventLogID);
				dataObject.addRow(eventLogRow);
				dataObject = persistence.add(dataObject);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/* This method will insert a new entry to the EventLog row and 
	   TaskToLog Row.
	 */
	public void addTaskToEventLog(Long taskID, int eventID, String remarks, Object remarksArgs)
	{
		try
		{
		String userName = null;
		if(taskID != null)
		{
			Properties prop = TaskUtil.getInstance().getTaskProperties(taskID);
			userName = (String)prop.get("userName");
		}
		final Persistence persistence =  SyMUtil.getPersistence();
		DataObject dataObject = persistence.constructDataObject();
		if(taskID != null && remarks != null)
		{
			// The EventLog entry is stored by this call first. The link row below then refers to
			// its returned ID.
			Long eventLogID = addEventLogEntry(eventID, userName, remarks, remarksArgs);
			Row eventLogRow = new Row("TaskToEventLog");
			eventLogRow.set("TASK_ID", taskID);
			eventLogRow.set("EVENT_LOG_ID", eventLogID);
			dataObject.addRow(eventLogRow);
			dataObject = persistence.add(dataObject);
		}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Event ID 130 starts a new entry and links it to the service pack, the task and the customer.
	 * Any other ID looks up the entry already linked to this task and service pack and rewrites it
	 * through the five-argument updateEvent.
	 */
	public void addEventToServicePack(Long taskID, Integer servicePackID, int eventID, String remarks,Object remarksArgs,Long customerId)
	{
		String sourceMethod="DCEventLogUtil::addEventToServicePack";
		logger.log(Level.INFO, sourceMethod+" --> Method starts here, taskID"+taskID+"eventID : "+eventID+" servicePackID : "+servicePackID+" remarks : "+remarks);
		String userName = null;
		if(taskID != null)
		{
			Properties prop = TaskUtil.getInstance().getTaskProperties(taskID);
			userName = (String)prop.get("OWNER");
		}
		Long eventLogID = null;
		if (eventID == 130)
		{
			eventLogID = addEventLogEntry(eventID, userName, remarks, remarksArgs);
			addEventToServicePack(taskID,servicePackID, eventLogID);
			addTaskToEventLog(taskID, eventLogID);
			addCustomerEventLog(eventLogID,customerId);
		}
		else
		{
			// If no link row exists, eventLogID stays null. updateEvent then falls back to
			// creating a new entry when the EventLog lookup comes back empty.
			eventLogID = getEventLogID(taskID, servicePackID, "ServicePackToEventLog", "SERVICEPACK_ID");	
			updateEvent(taskID, eventLogID, eventID, remarks, remarksArgs); 
		}
	}

	/**
	 * Inserts one ServicePackToEventLog row. It returns true only after the add completes, and
	 * false when any argument is null or the insert throws.
	 */
	public boolean addEventToServicePack(Long taskID, Integer servicePackID, Long eventLogID)
	{
		try
		{
			if(eventLogID == null || servicePackID == null || taskID == null)
			{
				return false;
			}
			final Persistence persistence = SyMUtil.getPersistence();
			DataObject dataObject = persistence.constructDataObject();

			Row eventLogRow = new Row("ServicePackToEventLog");
			eventLogRow.set("EVENT_LOG_ID", eventLogID);
			eventLogRow.set("SERVICEPACK_ID", servicePackID);
			eventLogRow.set("TASK_ID", taskID);
			dataObject.addRow(eventLogRow);
			persistence.add(dataObject);
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Looks up a link table by task and item. tableName names a table with TASK_ID and
	 * EVENT_LOG_ID columns, and columnName names its item column. For example,
	 * ("ResourceToEventLog", "RESOURCE_ID") with task 5 and resource 9 returns the EVENT_LOG_ID of
	 * the first row with TASK_ID 5 and RESOURCE_ID 9. It returns null when there is no match, when
	 * either ID is null, or when the query throws.
	 */
	private Long getEventLogID(Long taskID, Object resourceID, String tableName, String columnName)
	{
		Long eventLogID = null;
		Criteria criteria = null;
		try
		{
			if(taskID == null || resourceID == null)
			{
				return eventLogID;
			}
			final Persistence persistence = SyMUtil.getPersistence();
			Criteria taskCriteria = new Criteria(Column.getColumn(tableName , "TASK_ID"), taskID , QueryConstants.EQUAL);
			Criteria resourceCriteria = new Criteria(Column.getColumn(tableName , columnName), resourceID , QueryConstants.EQUAL);
			criteria = taskCriteria.and(resourceCriteria);
			
			DataObject dataObject = persistence.get(tableName, criteria);
			if(!dataObject.isEmpty())
			{
				Row eventLogRow = dataObject.getRow(tableName);
				eventLogID = (Long)eventLogRow.get("EVENT_LOG_ID");
			}
		}	
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return eventLogID;
	}

	/**
	 * If the EventLog row exists, this sets its event ID and timestamp to now. The remarks and
	 * their arguments change only when remarks is non-null, so a null remarks keeps the old text.
	 * If the row is absent, a new entry is created and linked to the task. The result is the new
	 * ID or the one passed in; after an exception it is whatever eventLogID held at that moment.
	 */
	public Long updateEvent(Long taskID, Long eventLogID, int this_event, String remarks,Object remarksArgs)
	{ 
		try
		{
			String userName = null;
			if(taskID != null)
			{
				Properties prop = TaskUtil.getInstance().getTaskProperties(taskID);
				userName = (String)prop.get("OWNER");
			}
			long curTime = new Date().getTime();
			final Persistence persistence = SyMUtil.getPersistence();
			Criteria criteria = new Criteria(Column.getColumn("EventLog" , "EVENT_LOG_ID"), eventLogID,
					QueryConstants.EQUAL);
			DataObject dataObject = persistence.get("EventLog", criteria);
			if(dataObject.isEmpty())
			{
				eventLogID = addEventLogEntry(this_event, userName, remarks,remarksArgs);	
				addTaskToEventLog(taskID, eventLogID);
			}
			else 
			{
				Row eventLogRow = dataObject.getRow("EventLog");
				eventLogRow.set("EVENT_ID",new Integer(this_event));
				eventLogRow.set("EVENT_TIMESTAMP",new Long(curTime));
				if(remarks != null)
				{
					eventLogRow.set("EVENT_REMARKS",remarks);
					eventLogRow.set("EVENT_REMARKS_ARGS",remarksArgs);
				}
				dataObject.updateRow(eventLogRow);
				persistence.update(dataObject);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return eventLogID;
	}


	/**
	 * The customer is resolved from the collection before branching. Event ID 104 creates a new
	 * entry and links it to the collection and the task. Any other ID updates the linked entry
	 * through the nine-argument updateEvent, always passing false for the time flag.
	 */
	public void addEventToCollection(Long taskID, Long collectionID, int this_event, String userName,HashMap resMap,String remarks,Object remarksArgs, boolean resulttime)
	{ 
		Long eventLogID = null;
		Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForCollnID(collectionID);
		if (this_event == 104)
		{
			eventLogID = addEvent(this_event, userName, resMap, remarks,remarksArgs,resulttime,customerId);
			addEventToCollection(taskID, collectionID, eventLogID);
			addTaskToEventLog(taskID, eventLogID);
		}
		else
		{
			eventLogID = this.getEventLogID(taskID, collectionID, "CollectionToEventLog", "COLLECTION_ID");	
			updateEvent(taskID, eventLogID, this_event, userName, resMap, remarks,remarksArgs,false,customerId); 
		}
	}

	public boolean addEventToCollection(Long taskID, Long collectionID, Long eventLogID)
	{
		try
		{
			if(eventLogID == null || collectionID == null || taskID == null)
			{
				return false;
			}
			final Persistence persistence = SyMUtil.getPersistence();
			DataObject dataObject = persistence.constructDataObject();
			Row eventLogRow = new Row("CollectionToEventLog");
			eventLogRow.set("TASK_ID",taskID);
			eventLogRow.set("EVENT_LOG_ID", eventLogID);
			eventLogRow.set("COLLECTION_ID",collectionID);
			dataObject.addRow(eventLogRow);
			persistence.add(dataObject);
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;			
	}

	/**
	 * Unlike the five-argument overload, this overwrites the event ID, timestamp, user name and
	 * remarks unconditionally, so a null remarks clears the stored text. resHash, remarksArgs,
	 * resulttime and customerId are used only when no EventLog row matches and a new one is made
	 * through addEvent.
	 */
	public Long updateEvent(Long taskID, Long eventLogID, int this_event, String userName,HashMap resHash,String remarks,Object remarksArgs,boolean resulttime ,Long customerId)
	{
		try
		{
			long curTime = new Date().getTime();
			final Persistence persistence =  SyMUtil.getPersistence();
			Criteria criteria = new Criteria(Column.getColumn("EventLog" , "EVENT_LOG_ID"), eventLogID, QueryConstants.EQUAL);
			DataObject dataObject = persistence.get("EventLog", criteria);
			if(dataObject.isEmpty())
			{
				eventLogID = addEvent(this_event, userName, resHash, remarks,remarksArgs,resulttime,customerId);
				addTaskToEventLog(taskID, eventLogID);
			}
			else
			{
				Row eventLogRow = dataObject.getRow("EventLog");
				eventLogRow.set("EVENT_ID",new Integer(this_event));
				eventLogRow.set("EVENT_TIMESTAMP",new Long(curTime));
				eventLogRow.set("LOGON_USER_NAME",userName);
				eventLogRow.set("EVENT_REMARKS",remarks);
				dataObject.updateRow(eventLogRow);
				persistence.update(dataObject);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return eventLogID;
	}

	/**
	 * Event ID 112 always creates a new entry. Any other ID reuses the entry linked to this task
	 * and resource, or creates and links one when none exists. Only the non-112 path then records
	 * that entry as the resource's latest event. A customer link is added on both paths.
	 */
	public void addEventToResource(Long taskID, Long resourceID, int this_event, String remarks,Object remarksArgs,Long customerId)
	{ 
		Long eventLogID = null;
		String userName = null;
		if(taskID != null)
		{
			Properties prop = TaskUtil.getInstance().getTaskProperties(taskID);
			userName = (String)prop.get("OWNER");
		}
		if(this_event == 112)
		{
			eventLogID = addEventLogEntry(this_event, userName, remarks,remarksArgs);
			addEventToResource(taskID,resourceID,eventLogID);
			addTaskToEventLog(taskID, eventLogID);
		}
		else
		{
			eventLogID = getEventLogID(taskID, resourceID, "ResourceToEventLog", "RESOURCE_ID");
			if(eventLogID == null)
			{
				eventLogID = addEventLogEntry(this_event, userName, remarks,remarksArgs);
				addEventToResource(taskID,resourceID,eventLogID);
				addTaskToEventLog(taskID, eventLogID);
			}
			else
			{
				updateEvent(taskID, eventLogID, this_event, remarks,remarksArgs);
			}
			// This runs after both the update and the create case, so LastEventToResource always
			// points at the entry just written for this resource.
			updateLastScanResult(resourceID,eventLogID);
		}
		addCustomerEventLog(eventLogID,customerId);
	}


	/**
	 * Inserts one ResourceToEventLog row. It returns false when any argument is null or the insert
	 * throws.
	 */
	public boolean addEventToResource(Long taskID, Long resourceID, Long eventLogID)
	{
		try
		{	
			if(eventLogID == null || resourceID == null || taskID == null)
			{
				return false;
			}
			final Persistence persistence = SyMUtil.getPersistence();
			DataObject dataObject = persistence.constructDataObject();

			Row eventLogRow = new Row("ResourceToEventLog");
			eventLogRow.set("EVENT_LOG_ID", eventLogID);
			eventLogRow.set("RESOURCE_ID", resourceID);
			eventLogRow.set("TASK_ID", taskID);
			dataObject.addRow(eventLogRow);
			persistence.add(dataObject);
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Deletes every LastEventToResource row for the resource, then inserts one pointing at
	 * eventLogID. The delete and the insert are separate calls.
	 */
	public void updateLastScanResult(Long resourceID, Long eventLogID)
	{
		try
        {
			final Persistence persistence =  SyMUtil.getPersistence();
			Criteria criteria = new Criteria(Column.getColumn("LastEventToResource" , "RESOURCE_ID"), resourceID, 
					QueryConstants.EQUAL);
			DataObject dataObject = persistence.get("LastEventToResource", criteria);
			if(dataObject.isEmpty() == false)
			{
				DataAccess.delete("LastEventToResource",criteria);
			}
			dataObject = persistence.constructDataObject();
			Row eventLogRow = new Row("LastEventToResource");
			eventLogRow.set("RESOURCE_ID",resourceID);
			eventLogRow.set("EVENT_LOG_ID",eventLogID);
			dataObject.addRow(eventLogRow);
			dataObject = persistence.add(dataObject);
        }
        catch(Exception e)
		{
        	e.printStackTrace();
		}
	}

	//patch download starts
	public void addEventToPatch(Long taskID, Long patchID, int this_event, String remarks,Object remarksArgs,Long customerId)
	{ 
		Long eventLogID = null;
		String userName = null;
		if(taskID != null)
		{
			Properties prop = TaskUtil.getInstance().getTaskProperties(taskID);
			userName = (String)prop.get("OWNER");
		}
		if(this_event == 108)
		{
			eventLogID = addEventLogEntry(this_event, userName, remarks,remarksArgs);
			addEventToPatch(taskID,patchID,eventLogID);
			addTaskToEventLog(taskID, eventLogID);
			addCustomerEventLog(eventLogID,customerId);
		}
		else
		{
			eventLogID = getEventLogID(taskID, patchID, "PatchToEventLog", "PATCH_ID");
			updateEvent(taskID, eventLogID, this_event, remarks,remarksArgs);
		}
	}


	/**
	 * Inserts one PatchToEventLog row. It returns false when any argument is null or the insert
	 * throws.
	 */
	public boolean addEventToPatch(Long taskID, Long patchID, Long eventLogID)
	{
		try
		{	
			if(eventLogID == null || patchID == null || taskID == null)
			{
				return false;
			}
			final Persistence persistence = SyMUtil.getPersistence();
			DataObject dataObject = persistence.constructDataObject();

			Row eventLogRow = new Row("PatchToEventLog");
			eventLogRow.set("EVENT_LOG_ID", eventLogID);
			eventLogRow.set("PATCH_ID", patchID);
			eventLogRow.set("TASK_ID", taskID);
			dataObject.addRow(eventLogRow);
			persistence.add(dataObject);
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Builds the query but does not run it. The inner join drops EventLog rows with no matching
	 * EventCode, and the criteria may refer to columns of either table.
	 */
	public SelectQuery getEventLogSQ(Criteria criteria) 
	{             
		SelectQuery selectQuery=null;
		selectQuery = new SelectQueryImpl(Table.getTable("EventLog"));  
		Join eventLogToEventCode= new Join("EventLog","EventCode",new String [] {"EVENT_ID"},new String []{"EVENT_ID"}, Join.INNER_JOIN);    
		selectQuery.addJoin(eventLogToEventCode);     
		selectQuery.addSelectColumn(Column.getColumn("EventLog","EVENT_LOG_ID"));
		selectQuery.addSelectColumn(Column.getColumn("EventLog","EVENT_ID"));
		selectQuery.addSelectColumn(Column.getColumn("EventCode","EVENT_TYPE")); 
		selectQuery.addSelectColumn(Column.getColumn("EventLog","EVENT_TIMESTAMP")); 
		selectQuery.addSelectColumn(Column.getColumn("EventCode","EVENT_MODULE"));
		selectQuery.addSelectColumn(Column.getColumn("EventLog","EVENT_REMARKS"));
		selectQuery.setCriteria(criteria);
		return selectQuery;
	}


	/**
	 * Counts resources for the task in three queries through getResourceAuditSQ: those whose
	 * latest event has ID 109, those with ID 110, and all of them. For example, three resources at
	 * 109, one at 110 and one at another ID give counts of 3, 1 and 5.
	 */
	public Properties getLastScanComputerStatus(Long taskID)
	{
		Properties properties = new Properties();
		Criteria taskCriteria = null;
		Criteria statusCriteria = null;
		Criteria criteria = null;
		SelectQuery selectQuery = null;
		Persistence persistence = null;
		DataObject dataObject = null;

		try
		{
			persistence = SyMUtil.getPersistence();
			taskCriteria = new Criteria(Column.getColumn("ResourceToEventLog" , "TASK_ID"), taskID, QueryConstants.EQUAL);
			// The success filter uses EventLog.EVENT_ID and the failure filter uses
			// EventCode.EVENT_ID. The inner join makes these two columns equal on every row
			// returned.
			statusCriteria = new Criteria(Column.getColumn("EventLog" , "EVENT_ID"), 109, QueryConstants.EQUAL);
			criteria = taskCriteria.and(statusCriteria);

			selectQuery = this.getResourceAuditSQ(criteria);
			dataObject = persistence.get(selectQuery);
			int successCount = dataObject.size("ResourceToEventLog");
			statusCriteria = new Criteria(Column.getColumn("EventCode" , "EVENT_ID"), 110, QueryConstants.EQUAL);
			criteria = taskCriteria.and(statusCriteria);

			selectQuery = this.getResourceAuditSQ(criteria);
			dataObject = persistence.get(selectQuery);
			int failureCount = dataObject.size("ResourceToEventLog");
			
			selectQuery = this.getResourceAuditSQ(taskCriteria);
			dataObject = persistence.get(selectQuery);
			int totalCount = dataObject.size("ResourceToEventLog");
			
			// A size of -1 from the DataObject is turned into 0 for the success and failure
			// counts. The total count is stored as returned.
			if(successCount == -1)
			{
				successCount = 0;
			}
			if(failureCount == -1)
			{
				failureCount = 0;
			}
			// The three puts come after all the queries, so an exception leaves the returned
			// Properties empty rather than partly filled.
			properties.put("LAST_SCAN_SUCCESS_COUNT" , new Integer(successCount));
			properties.put("LAST_SCAN_FAILURE_COUNT" , new Integer(failureCount));
			properties.put("LAST_SCAN_TOTAL_COUNT",new Integer(totalCount));
		}
		catch(Exception excep)
		{
			excep.printStackTrace();
		}
		return properties;
	}

	/**
	 * All four joins are inner joins. A ResourceToEventLog row appears only when its event is a
	 * resource's current LastEventToResource entry, that resource has a Resource row, and the
	 * event ID exists in EventCode.
	 */
	public SelectQuery getResourceAuditSQ(Criteria crit)
	{
		SelectQuery selectQuery=null;
		selectQuery = new SelectQueryImpl(Table.getTable("ResourceToEventLog"));  

		Join resourceToEventLogJoin= new Join("ResourceToEventLog","EventLog",new String [] {"EVENT_LOG_ID"},new String []{"EVENT_LOG_ID"}, Join.INNER_JOIN); 
		Join lasteventJoin= new Join("EventLog","LastEventToResource",new String [] {"EVENT_LOG_ID"},new String []{"EVENT_LOG_ID"}, Join.INNER_JOIN);    
		Join resourceJoin= new Join("LastEventToResource","Resource",new String [] {"RESOURCE_ID"},new String []{"RESOURCE_ID"}, Join.INNER_JOIN);    
		Join eventLogToEventCodeJoin= new Join("EventLog","EventCode",new String [] {"EVENT_ID"},new String []{"EVENT_ID"}, Join.INNER_JOIN);    

		selectQuery.addJoin(resourceToEventLogJoin);     	
		selectQuery.addJoin(lasteventJoin);     	
		selectQuery.addJoin(resourceJoin);     	
		selectQuery.addJoin(eventLogToEventCodeJoin);     	

		Column resourceIDColumn=Column.getColumn("ResourceToEventLog","RESOURCE_ID");
		Column eventLogIDColumn=Column.getColumn("ResourceToEventLog","EVENT_LOG_ID");
		Column taskIDColumn=Column.getColumn("ResourceToEventLog","TASK_ID");

		// Resource.NAME is reached through LastEventToResource rather than directly from
		// ResourceToEventLog.
		Column nameColumn=Column.getColumn("Resource","NAME");

		Column timeStampColumn=Column.getColumn("EventLog","EVENT_TIMESTAMP");

		Column eventIDColumn=Column.getColumn("EventCode","EVENT_ID");
		Column typeColumn=Column.getColumn("EventCode","EVENT_TYPE");
		Column moduleColumn=Column.getColumn("EventCode","EVENT_MODULE");

		Column remarksColumn=Column.getColumn("EventLog","EVENT_REMARKS");

		selectQuery.addSelectColumn(resourceIDColumn);
		selectQuery.addSelectColumn(eventLogIDColumn);
		selectQuery.addSelectColumn(taskIDColumn);
		selectQuery.addSelectColumn(nameColumn);
		selectQuery.addSelectColumn(timeStampColumn);
		selectQuery.addSelectColumn(eventIDColumn);
		selectQuery.addSelectColumn(typeColumn);
		selectQuery.addSelectColumn(moduleColumn);
		selectQuery.addSelectColumn(remarksColumn);
		selectQuery.setCriteria(crit);
		return selectQuery;

	}

	/**
	 * Follows the same create-or-update split on event ID 104 as the eight-argument overload, but
	 * carries no remarks arguments. It calls the addEvent and updateEvent variants that take none.
	 */
	public void addEventToCollection(Long taskID, Long collectionID, int this_event, String userName,HashMap resMap,String remarks,boolean updatetime)
	{ 
		Long eventLogID = null;
		Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForCollnID(collectionID);
		if (this_event == 104)
		{
			eventLogID = addEvent(this_event, userName, resMap, remarks,updatetime,customerId);
			addEventToCollection(taskID, collectionID, eventLogID);
			addTaskToEventLog(taskID, eventLogID);
		}
		else
		{
			eventLogID = this.getEventLogID(taskID, collectionID, "CollectionToEventLog", "COLLECTION_ID");	
			updateEvent(taskID, eventLogID, this_event, userName, resMap, remarks,false,customerId); 
		}
	}

	/**
	 * Behaves like the nine-argument updateEvent without remarksArgs. An existing row gets its
	 * event ID, timestamp, user name and remarks overwritten. A missing row is replaced by a new
	 * entry linked to the task.
	 */
	public Long updateEvent(Long taskID, Long eventLogID, int this_event, String userName,HashMap resHash,String remarks,boolean updatetime,Long customerId)
	{
		try
		{
			long curTime = new Date().getTime();
			final Persistence persistence =  SyMUtil.getPersistence();
			Criteria criteria = new Criteria(Column.getColumn("EventLog" , "EVENT_LOG_ID"), eventLogID, QueryConstants.EQUAL);
			DataObject dataObject = persistence.get("EventLog", criteria);
			if(dataObject.isEmpty())
			{
				eventLogID = addEvent(this_event, userName, resHash, remarks,updatetime,customerId);
				addTaskToEventLog(taskID, eventLogID);
			}
			else
			{
				Row eventLogRow = dataObject.getRow("EventLog");
				eventLogRow.set("EVENT_ID",new Integer(this_event));
				eventLogRow.set("EVENT_TIMESTAMP",new Long(curTime));
				eventLogRow.set("LOGON_USER_NAME",userName);
				eventLogRow.set("EVENT_REMARKS",remarks);
				dataObject.updateRow(eventLogRow);
				persistence.update(dataObject);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return eventLogID;
	}

}
