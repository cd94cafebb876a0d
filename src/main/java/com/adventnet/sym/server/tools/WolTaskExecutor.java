/*
 * Wakes managed computers over the LAN, either at once or on a one-time schedule tied to a
 * configuration collection. executeTaskNow makes sure a TaskDetails row with its
 * WakeOnConfiguration row exists for a per-login task name, then passes the client map to the
 * scheduler asynchronously. scheduleWOLConfigTask and scheduleWindowWOLConfigTask first remove any
 * schedule already linked to the collection. They then register the target resources as WOL
 * computers through getWOLConfigXMLData and addWOLComputers, pick a run time, and call
 * scheduleWOLTask to create the schedule and its rows. Finally they link the new task to the
 * collection (read back by gettaskID) and store a timezone offset as schedule input, so each
 * reschedule replaces the earlier one.
 */
package com.adventnet.sym.server.tools;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.filter.TargetsUpdateUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WolTaskExecutor 
{
	private static Logger logger = Logger.getLogger("WakeonLanLogger");
	private static Logger configActionLog = Logger.getLogger("ConfigActionLogger");
	
	/**
	 * Only this private constructor exists and every member is static, so the class is never
	 * instantiated and the constructor only logs.
	 */
	private WolTaskExecutor() 
	{
		logger.log(Level.INFO,"WolTaskExecutor constructor called");
	}
	
	/**
	* This method is used to wake up the given computers immediately.
	* @param hashClients HashMap
	* @throws SyMException
	*/
	public static void executeTaskNow(HashMap hashClients) throws SyMException 
	{
		// Any failure, including persistence errors, is rethrown as SyMException code 1001; a null
		// map does nothing.
		try 
		{
			if (hashClients != null) 
			{
				logger.log(Level.FINE,"Hashtable of clients is not null. Values are : "+hashClients);
				
				// Concatenating with "" turns a missing key into the string "null", which
				// parseBoolean reads as false, so a missing flag counts as non-admin.
				boolean isAdminUser = Boolean.parseBoolean(hashClients.get("isAdminUser")+"");
				String loginID = hashClients.get("loginId")+"";
				Persistence persistence = SyMUtil.getPersistence();
				
				// loginID can never be null after the concatenation, so the "null" string check is
				// what catches a missing key; e.g. a non-admin with loginId 42 gets
				// "WAKE_UP_NOW_42", while admins and callers without a login share "WAKE_UP_NOW".
				String taskName = (!isAdminUser && loginID != null && !loginID.equalsIgnoreCase("null")) ? "WAKE_UP_NOW_"+ loginID : "WAKE_UP_NOW";				
				
				Row taskRow = new Row("TaskDetails");
				taskRow.set("TASKNAME",taskName);

				// The task row is looked up by name, so it is created only on the first call for
				// that name and later calls reuse the stored row and its configuration unchanged.
				DataObject taskDetailsDO = persistence.get("TaskDetails",taskRow);		
				
				if (taskDetailsDO.getRow("TaskDetails") == null) 
				{
					DataObject taskInputDO = persistence.constructDataObject();

					Row teskDesRow = new Row("TaskDetails");
					teskDesRow.set("TYPE", new Integer(101));
					teskDesRow.set("CREATIONTIME", System.currentTimeMillis());
					teskDesRow.set("STARTTIME", System.currentTimeMillis());
					teskDesRow.set("STATUS", "SUSPENDED");
					teskDesRow.set("TASKNAME", taskName);
					teskDesRow.set("DESCRIPTION", "Wake user task");

					taskInputDO.addRow(teskDesRow);
	
					Row wolConfigRow = new Row("WakeOnConfiguration");
					// The configuration row takes TASK_ID from the TaskDetails row in the same
					// DataObject, and both rows are written together by the single persistence.add
					// below.
					wolConfigRow.set("TASK_ID",  teskDesRow.get("TASK_ID"));
					wolConfigRow.set("THREAD_COUNT", new Integer(3));  
					wolConfigRow.set("PING_REQUEST_BEFORE", new Integer(1));
					wolConfigRow.set("TIME_INTERVAL", new Integer(5));
					wolConfigRow.set("CAST_TYPE", new Integer(2));
					wolConfigRow.set("PORT", new Integer(7));
					wolConfigRow.set("RESOLVE_IP", new Integer(2));
					// Immediate tasks store ENABE_SCHEDULE as false, whereas scheduleWOLTask
					// stores true for scheduled ones.
					wolConfigRow.set("ENABE_SCHEDULE", Boolean.FALSE);
					wolConfigRow.set("WAKE_ON_TYPE", new Integer(1));
						
					taskInputDO.addRow(wolConfigRow);
					persistence.add(taskInputDO);
					}

				// The scheduler gets only the task name and the current time here; the client
				// details travel separately in the Properties built next.
				HashMap taskInfoMap = new HashMap();
				taskInfoMap.put("taskName", taskName);
				taskInfoMap.put("schedulerTime", System.currentTimeMillis());
				
				Properties prop=new Properties();
				// Properties is a Hashtable, so a null key or value in hashClients makes putAll
				// throw, which surfaces as SyMException 1001.
				prop.putAll(hashClients);
				logger.log(Level.INFO,"DataObject which is passed to Scheduler.executeAsynchronously(): "+taskInfoMap);
				// The wake-up runs asynchronously, so this method returns before any computer is
				// contacted.
				ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.tools.task.WakeOnLanTask", taskInfoMap,prop);

			}
		} 
		catch (Exception ex) 
		{
			throw new SyMException(1001, ex);
		}
	}
	
	/**
	 * Schedules the WOL task for the given collection based on its deployment template.
	 * @param collectionId
	 * @param customerID
	 * @param userName
	 * @throws Exception
	 */
	public static void scheduleWOLConfigTask(Long collectionId ,Long customerID,String userName) throws Exception
	{
		// Control passes through nested checks: a non-empty target list, an active-period row,
		// ENABLE_WOL equal to 1, a nonzero run time, resources left after APD filtering, an
		// allowed collection status and an unexpired period; when a check fails the method ends
		// without scheduling, while exceptions propagate to the caller.
		List resourceIdList = CollectionUtil.getTargetResourceIds(collectionId);
		
	   boolean isAPDCollection = new PatchConfigUtil().isAPDCollection(collectionId);
		
		int resListSize = resourceIdList.size();
		if (resourceIdList.size() != 0) 
		{
			String collectionName = ConfigUtil.getCollectionName(collectionId);
			// The Long array is needed by getComputersOffSetValues; an element that is not a Long
			// throws ClassCastException here.
			Long [] resIdList = new Long[resListSize];
			for(int i =0; i < resListSize; i++){
				resIdList[i] = (Long)resourceIdList.get(i);
			}
			// This name is passed to scheduleWOLTask as its collectionName, which appends a
			// millisecond timestamp, e.g. "Patch_12" becomes "Patch_12_<millis>".
			String wolTaskName = collectionName+"_"+ collectionId;
			// The old schedule is removed before any other check, so if a later check stops the
			// method, the collection is left with no WOL schedule at all.
			if(gettaskID(collectionId) != null){
				Long taskId = gettaskID(collectionId);
				SchedulerInfo.getInstance().removeScheduleForTask(taskId);
			}
			
			DataObject scheduleExecutionDO = CollectionUtil.getCollnActivePeriod(collectionId); // get the deployment window details
			// An empty active period skips the whole scheduling branch without logging anything.
			if(!scheduleExecutionDO.isEmpty()){
			DeploymentTemplateHandler.getInstance();
			Long tempId = DeploymentTemplateHandler.getDeployTemplateMapped(collectionId);
			Hashtable templateDetails = DeploymentTemplateHandler.getInstance().getTemplateDetailsHash(tempId);
			configActionLog.log(Level.INFO,"Configuration Details :: collectionId : "+collectionId+" , Deployment template Details "+templateDetails);
			// A template without ENABLE_WOL yields null here and a NullPointerException on the
			// next line.
			Integer wolCheck = (Integer)templateDetails.get("ENABLE_WOL");
			int scodCheck = wolCheck.intValue();
			
			if(scodCheck == 1) // check the whether the WOL configuration is enabled
			{
				logger.log(Level.INFO,"WOL schedule going to create for Collection ID : "+collectionId);
				String templateStartTime ="";
				String templateEndTime ="";
				String templateDays="" ;
				String templateWeeks = "";
				Row scheduleExeRow = scheduleExecutionDO.getRow("CollnActivePeriod");
				// START_TIME is in seconds and converted to milliseconds, e.g. 1700000000 becomes
				// 1700000000000; -1 leaves datetime at 0.
				Long shedTime = (Long)scheduleExeRow.get("START_TIME");
				long datetime = new Long(0);
				if(shedTime.longValue() != -1)
				{
					datetime = shedTime*1000;
				}
				// Resources are registered as WOL computers before a run time is known, so
				// registration happens even when nothing ends up scheduled.
				String xmlData = getWOLConfigXMLData((ArrayList) resourceIdList);
				addWOLComputers(customerID,xmlData); // register the resources as WOL computers
				// minValue 0 means no run time was found, and offSetValue 1 is the starting value
				// that is later stored as "--".
				long minValue = 0L;
				long offSetValue=1L;
				DeploymentTemplateHandler templateHandler = new DeploymentTemplateHandler();
				ArrayList depWindowList = templateHandler.getDepWindowProps(tempId);
				boolean hasFullWindow = false;
				for(int i=0;i<depWindowList.size();i++)
				{
					Hashtable depWindowHash = (Hashtable)depWindowList.get(i);
					templateStartTime = (String)depWindowHash.get("WINDOW_START_TIME");
					templateEndTime = (String)depWindowHash.get("WINDOW_END_TIME");
					templateDays = (String)depWindowHash.get("WINDOW_DAY_OF_WEEK");
					templateWeeks = (String)depWindowHash.get("WINDOW_WEEK_OF_MONTH");
					
					// Only a template window covering the whole day, all seven days and all five
					// weeks, with no start time, takes this path; the first matching window wins
					// because of the break.
					if(shedTime.longValue() == -1 && templateStartTime.equals("00:00:00") && templateEndTime.equals("23:59:59") && templateDays.equals("1,2,3,4,5,6,7") && templateWeeks.equals("1,2,3,4,5"))
					{
						logger.log(Level.INFO, "Install after and Deployment window disabled for collectionId : "+collectionId+", collectionName : "+collectionName+" , SO we configured WOL after 2min of current server time");
						Date date = new Date();
						minValue = date.getTime();                            
						// 60*1000*2 is 120000 ms, so the schedule is placed two minutes after the
						// current server time.
						long secondsInMinute=60*1000*2;
						minValue=minValue+secondsInMinute;
						hasFullWindow = true;
						break;
					}
				}
				
				if(!hasFullWindow){
					WakeOnLanDataUpdator.getInstance();
					// Distinct offsets come back as strings and are parsed below; a non-numeric
					// entry throws NumberFormatException, which propagates.
					ArrayList uniqueUpsetList = WakeOnLanDataUpdator.getComputersOffSetValues(resIdList);
					Long [] timezoneDetails = new Long[uniqueUpsetList.size()];
					int [] offsetDetails = new int[uniqueUpsetList.size()];
					int temp = 0;
					for(int i=0;i<uniqueUpsetList.size();i++)
					{
						int offsetTime = Integer.parseInt((String)uniqueUpsetList.get(i));
						WakeOnLanDataUpdator.getInstance();
						// Each offset gets its own next run time within the template window; a
						// result of 0 means no time could be found and that offset is skipped.
						long scheduledDateTime = WakeOnLanDataUpdator.getNextScheduledTimeForOffset(tempId, datetime, offsetTime, collectionId);

						if(scheduledDateTime != 0)
						{
							timezoneDetails[temp] = scheduledDateTime;
							offsetDetails[temp] = offsetTime;
							temp = temp+1;
						}
						else
						{
							logger.log(Level.INFO, "Problem while calcualting the next schedule time,  offsetTime => "+offsetTime);
						}
					}
					// The array is sized to the full offset list, so slots after temp stay null
					// when some offsets gave 0; only the first temp slots are read.
					if(temp != 0)
					{					
						// The earliest time wins and keeps its offset, with ties going to the
						// earlier entry; e.g. times 5000 and 3000 with offsets 330 and -300 give
						// minValue 3000 and offSetValue -300.
						minValue = timezoneDetails[0];
						offSetValue = offsetDetails[0];
					for(int i=1;i<temp;i++)
					{
						if(timezoneDetails[i] < minValue)
						{
							minValue = timezoneDetails[i];
							offSetValue = offsetDetails[i];
						}
					   	}
					  }
              }
				// If no time was found, nothing is scheduled and nothing is logged, although the
				// resources were already registered.
				if(minValue != 0){
				String date_time = DateTimeUtil.longdateToString(minValue, "MM/dd/yyyy HH:mm:ss");
				String offSetMin = WakeOnLanDataUpdator.getServerOffsetTime();
				logger.log(Level.INFO, "Going to schedule WOL at : "+date_time+" , Server Offset time  :  "+offSetMin+" , Scheduling Offset Time : "+String.valueOf(offSetValue));
				// The fixed pattern has a single space, so the split always yields the date part
				// and the time part in that order.
				String[] result = date_time.split(" ");
				String scheduledDate=result[0];
				String scheduledTime=result[1];
				Long userId = SYMConfigUtil.getUserIDForCollection(collectionId);
				// For APD collections, a resource is kept only if it has scan data and missing
				// patches; i-- makes up for the shift after remove, and remove(Object) drops the
				// first equal Long.
				if(isAPDCollection){
					for(int i=0;i<resourceIdList.size();i++){
						long resourceId = ((Long)resourceIdList.get(i)).longValue();
						boolean isScanDataPresent = PatchUtil.getInstance().isScanDataPresent(resourceId);
						boolean isPatchesMissing = new PatchConfigUtil().isMissingPatchesAvailable(resourceId);
						if(!isScanDataPresent || !isPatchesMissing){
							resourceIdList.remove(new Long(resourceId));
							i--;
						}
					}
				}				
				if(resourceIdList.size() != 0){
					// Collections with status 75 or 5 get no schedule.
					int collStatus = CollectionUtil.getCollectionStatus(collectionId);
					DataObject collnActivePeriod = CollectionUtil.getCollnActivePeriod(collectionId);
					long expiryTime = 0;
					if(!collnActivePeriod.isEmpty()){
						// END_TIME is in seconds like START_TIME and is compared with the current
						// time in seconds; -1 means no expiry, and an empty period leaves 0, which
						// fails the check.
						expiryTime = (Long)collnActivePeriod.getRow("CollnActivePeriod").get("END_TIME");
					}
					if(collStatus != 75 && collStatus != 5){
						if(expiryTime == -1 || expiryTime > System.currentTimeMillis()/1000){
						Long taskId = scheduleWOLTask(collectionId, wolTaskName,(ArrayList)resourceIdList, userName, scheduledDate, scheduledTime,customerID,userId); // Add Schedule and inserting the resource details in the table
						Properties props = new Properties();
						props.put("COLLECTION_ID", collectionId);
						props.put("TASK_ID", taskId);
						WakeOnLanDataUpdator.getInstance();
						// This collection-to-task link is what gettaskID reads, so the next
						// reschedule can find and remove this task.
						WakeOnLanDataUpdator.addOrUpdateWOLConfigRel(props);
						String offsetStr = "--";
						// An offSetValue still at its starting value 1, as in the full-window
						// case, is stored as "--".
						if(offSetValue != 1)
						{
							offsetStr = String.valueOf(offSetValue);
						}
						Long scheduleClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(taskId);
						if(scheduleClassID != null){
							// The offset is saved as schedule-specific input under
							// RemoteWakeOnLan.timezoneOffset; it is skipped when the scheduler has
							// no class ID for the task.
							ApiFactoryProvider.getSchedulerAPI().addOrUpdateScheduleSpecificInput(scheduleClassID, RemoteWakeOnLan.timezoneOffset, offsetStr);
						}
					}
				  }
				}
			   }
			 }
			else{
				// Reached only when the template's ENABLE_WOL is not 1.
				logger.log(Level.INFO,"WOL disabled for collection id : "+collectionId+" , collection name : "+collectionName+", configured deployment window : "+tempId);
			}
		}
		}
	}
    /**
	 * Builds a "computerName,domainName;" list for the given resources.
	 * @param resList
	 * @return
	 * @throws SyMException
	 */
	private static String getWOLConfigXMLData(ArrayList resList) throws SyMException{
		// The result is plain delimited text, not XML, e.g. "PC1,DOM;PC2,DOM;"; an empty list or
		// no matching rows returns "".
		String xmlData = "";
	try
	{
		
		int resCount = resList.size();
		if(resCount > 0){
			SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
			// The inner join drops resources that have no ManagedComputer row.
			query.addJoin(new Join("Resource", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resList.toArray(), QueryConstants.IN);
			query.setCriteria(criteria);
			query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
			query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
			query.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));
			query.addSelectColumn(Column.getColumn("ManagedComputer", "FULL_NAME"));

			DataObject resourceDO = SyMUtil.getPersistence().get(query);
			
			if (!resourceDO.isEmpty()) 
			{
				Iterator resIt = resourceDO.getRows("Resource");
				while (resIt.hasNext()) 
				{
					Row resRow = (Row) resIt.next();
					
					Row mcRow = new Row("ManagedComputer");
					mcRow.set("RESOURCE_ID",resRow.get("RESOURCE_ID"));
					// The matching ManagedComputer row is found in the same DataObject by
					// RESOURCE_ID, and the inner join guarantees that it exists.
					mcRow = resourceDO.getRow("ManagedComputer",mcRow);
					String computerName = (String) mcRow.get("FULL_NAME");
					String domainName = (String) resRow.get("DOMAIN_NETBIOS_NAME");
							
					// A null computer or domain name is appended as the text "null".
					xmlData = xmlData + computerName + ',' + domainName + ';';
				}
			}
		}
		return xmlData;	
	}
	catch (Exception ex) {
		// Query failures are rethrown as SyMException code 1002.
		throw new SyMException(1002, ex.getMessage(),ex.fillInStackTrace());
		}
	} 
	
	/**
	 * Gets the TargetResourceIDs for Add Computers/ Add Users/ Add Domains
	 *
	 * @param customerID
	 * @param filterDOList
	 * @param targetType
	 * @return List
	 * @throws SyMException
	 */
	private static List getTargetResourceIDsForFilters(Long customerID,
			List filterDOList, int targetType) throws SyMException
	{
		// A null filter list returns null, while an empty one returns an empty list, so callers
		// must handle both.
		if (filterDOList == null)
		{
			return null;
		}
		List targetResourceIds = new ArrayList();
		try {
			int fSize = filterDOList.size();
			for (int s = 0; s < fSize; s++)
			{
				DataObject filterDO = (DataObject) filterDOList.get(s);
	
				List targetList = TargetsUpdateUtil.getTargetResourceIdList(
						filterDO, targetType, customerID);
				// IDs from all filters are concatenated, so a resource matched by several filters
				// appears several times.
				targetResourceIds.addAll(targetList);
			}
			return targetResourceIds;
		} catch (Exception ex)
		{
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}
	}
	
	/**
	 * This method is used to construct the list of resources which are not in the given live resource list.
	 * @param liveResourceList ArrayList Contains the live resource list
	 * @param resIdList Long[] Contains the totalList of resource list id's
	 * @return ArrayList of down resources, or null if there are none
	 */
	private static ArrayList getExistingDownList(ArrayList liveResourceList,Long [] resIdList)
	{
		// The list stays null when nothing is down or the live list is null, so callers get null
		// rather than an empty list.
		ArrayList<Long> downList = null;
		try{
		if(liveResourceList != null){
			for(Long resId : resIdList)
			{
				// contains compares by Long.equals, so IDs match by value.
				if(!liveResourceList.contains(resId)){
					if(downList == null){
						downList =  new ArrayList<Long> ();
					}
					downList.add(resId);
				}
			}
		}
		logger.log(Level.INFO,"Live resource list for given resource list is constructed successfully");
		}
		catch(Exception ex){
			// Exceptions, such as a null resIdList, are only logged, and whatever was collected so
			// far is returned.
			logger.log(Level.INFO,"Exception while getting Live list from given List::"+ex);
		}
		logger.log(Level.INFO,"Exited from getLiveResourceList()");
		return downList;
	}
	
	/**
	 * This method is used to add all resources as WOL computers.
	 * @param customerID Long customerID
	 * @param computerDomainList String contains all resources to be added and get the valid resource id's
	 * @throws Exception throws all exceptions to caller method
	 */
	private static void addWOLComputers(Long customerID, String computerDomainList)throws Exception
	{
		String addType = "Computer";
		// Only entries whose RESOURCE_ID resolved to a non-null value are kept for the update
		// below.
		ArrayList listOfComputersToAdd = (ArrayList)RemoteShutdownUtil.getInstance().getComputersToBeAdded(addType, computerDomainList, customerID);
		Iterator iterator = listOfComputersToAdd.iterator();
		ArrayList selectedResourceIdList = new ArrayList();
		while (iterator.hasNext()) {
			Hashtable resDetailHash = (Hashtable)iterator.next();
			Long resourceID = (Long) resDetailHash.get("RESOURCE_ID");
			if (resourceID != null) {
				selectedResourceIdList.add(resourceID);
			}				
		} 
		if(computerDomainList != null){
			String[] computerAndDomain = computerDomainList.split(";");
			int noComputers=computerAndDomain.length;
			Hashtable computerDomHash = new Hashtable();
			// updateWolResource receives the resolved IDs together with an empty Hashtable.
			WakeOnLanDataUpdator.updateWolResource(computerDomHash, selectedResourceIdList, customerID);
		} 		 
	}
	
	/**
	 * This method is used to schedule the wol task for the particular collection.
	 * @param collectionId Long 
	 * @param collectionName String
	 * @param resourceList ArrayList conatins all Resource id's which are used to wake up the sleeping computers
	 * @param userName String
	 * @param scheduledDate String
	 * @param scheduledTime String
	 * @return Long taskid
	 * @throws Exception throws all exceptions which are generating while performing the operations.
	 */
	public static Long scheduleWOLTask(Long collectionId, String collectionName, ArrayList resourceList, String userName, String scheduledDate, String scheduledTime,Long customerID,Long userId) throws Exception
	{
	   // These fixed settings are parsed into the WakeOnConfiguration row below: 3 threads,
	   // interval 5 and port 7.
	   String threadCount="3";
	   String timeInterval="5";
	   String castType="multicast";
	   String port ="7";
	   String resolveIP="resolveIP";
	   String hiddenName="";
	   String operationType = String.valueOf(301);

	   Long time = new Long(System.currentTimeMillis());
	   // The millisecond timestamp makes task names differ between calls made at different
	   // milliseconds.
	   String taskName = collectionName + "_" +time;
	   
	   String workEngineId="PatchManagement";
	   
       String workflowName = "DCWakeOnLan";   
	   
	   	   HashMap schedulerProps=new HashMap();
		   schedulerProps.put("workEngineId", workEngineId);
		   schedulerProps.put("operationType", operationType);
		   schedulerProps.put("workflowName", workflowName);
		   schedulerProps.put("schedulerName", taskName);
		   schedulerProps.put("taskName", taskName);
		   schedulerProps.put("className", "com.adventnet.sym.server.tools.task.WakeOnLanTask");
		   schedulerProps.put("description", "Wake On Lan for a configuration");
		   schedulerProps.put("customerID", customerID);
		   schedulerProps.put("userID", userId);
		   schedulerProps.put("owner", userName);
		   // This is a one-time schedule; callers supply date and time in the MM/dd/yyyy and
		   // HH:mm:ss forms.
		   schedulerProps.put("schType", "Once");
		   schedulerProps.put("time", scheduledTime);
		   schedulerProps.put("date", scheduledDate);
		   
		   Long taskId=ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
		
		   // When no task ID comes back, the TaskDetails row with this name is deleted and a bare
		   // Exception is thrown, so nothing below is written.
		   if (taskId == null) 
	   {
		   Criteria crt = new Criteria(Column.getColumn("TaskDetails", "TASKNAME"), taskName, QueryConstants.EQUAL);
		   DataAccess.delete("TaskDetails",crt);
		   throw new Exception();
		}
		
		Persistence persistence = SyMUtil.getPersistence();
		
		DataObject wakeOnTaskResourceRelDO = persistence.constructDataObject();
		
		// This first row is replaced inside the loop and is never added.
		Row r = new Row("WakeOnTaskResourceRel");
		
		for (int i = 0; i < resourceList.size(); i++) 
		{
			// One relation row is added per resource, so duplicate IDs in resourceList produce
			// duplicate rows.
			r = new Row("WakeOnTaskResourceRel");
			r.set("TASK_ID", taskId);
			r.set("RESOURCE_ID", (Long)resourceList.get(i));
			wakeOnTaskResourceRelDO.addRow(r);
		}
		
		r = new Row("WakeOnConfiguration");
		r.set("TASK_ID", taskId);
		r.set("ENABE_SCHEDULE", new Boolean(true));
		r.set("THREAD_COUNT", Integer.decode(threadCount));
		r.set("TIME_INTERVAL", Integer.decode(timeInterval));
		r.set("PORT", Integer.valueOf(Integer.parseInt(port)));
		r.set("WAKE_ON_TYPE", Integer.valueOf(2));

		r.set("CAST_TYPE", new Integer(2));
		// resolveIP is set to "resolveIP" above, so this branch stores 2.
		if(resolveIP != null && resolveIP.equals("resolveIP"))
		{
			r.set("RESOLVE_IP",  new Integer(2));
		} 
		else 
		{
				r.set("RESOLVE_IP", new Integer(1));
		}
			r.set("PING_REQUEST_BEFORE",  new Integer(1));
		
		wakeOnTaskResourceRelDO.addRow(r);
		
		// All relation rows and the configuration row are written in one add call.
		persistence.add(wakeOnTaskResourceRelDO);
		
		return taskId;
	}
	
	/**
		 * This method is used to return taskID
		 * @param collId Long
		 * @return Long TaskID
		 */
		public static Long gettaskID(Long collId)
		{
			// Returns null when the collection has no linked task or when the lookup fails, in
			// which case the stack trace is printed.
			Long taskID = null;
			try
			{
				Criteria crit = new Criteria(Column.getColumn("CollnToWOLTaskRel", "COLLECTION_ID"),
						                                                              collId,
									                                                   QueryConstants.EQUAL);
				DataObject collDO = DataAccess.get("CollnToWOLTaskRel", crit);
				 // getRow with the criteria returns the first matching row, so only one linked
				 // task is reported.
				 Row collRow = collDO.getRow("CollnToWOLTaskRel", crit);
				 if (collRow != null)
				 {
					taskID = (Long)collRow.get("TASK_ID");
					}
			}
			catch(Exception excep){excep.printStackTrace();}
			return taskID;
		}
		
		/**
		 * Schedule WOL task for window based configuration
		 * 
		 * @param collectionId
		 * 
		 */
		public static void scheduleWindowWOLConfigTask(Long collectionId) throws Exception {
			// As in scheduleWOLConfigTask, the existing schedule is removed first, even if the
			// checks below end the method early.
			if(gettaskID(collectionId) != null){
				Long taskId = gettaskID(collectionId);				     
				SchedulerInfo.getInstance().removeScheduleForTask(taskId);  
			}
			int collStatus = CollectionUtil.getCollectionStatus(collectionId);
			if(collStatus != 75 && collStatus != 5){
				List resourceIdList = CollectionUtil.getTargetResourceIds(collectionId);
				if (resourceIdList.size() > 0) {
					
					// Filter patch agent resources
					List finalResourcesList = new ArrayList();
					boolean isScanDataPresent = false;
					boolean isPatchesMissing = false;
					for (int i=0; i<resourceIdList.size(); i++) {
						long resourceId = ((Long) resourceIdList.get(i)).longValue();
						isScanDataPresent = PatchUtil.getInstance().isScanDataPresent(
								resourceId);
						isPatchesMissing = new PatchConfigUtil().isMissingPatchesAvailable(resourceId);
						// Unlike the APD filter in scheduleWOLConfigTask, a resource with no scan
						// data is kept here, as is one with missing patches.
						if (!isScanDataPresent || isPatchesMissing) {
							finalResourcesList.add(new Long(resourceId));
						}
					}
				
					// When no resource qualifies, the method returns after the old schedule has
					// already been removed.
					if (finalResourcesList.isEmpty()) {
						return;
					}

					String collectionName = ConfigUtil
							.getCollectionName(collectionId);
					String wolTaskName = collectionName + "_" + collectionId;
					Long userId = SYMConfigUtil
							.getUserIDForCollection(collectionId);
					String userName = new PatchConfigUtil()
							.getUserNameForUserId(userId);

					// Add schedule for 2 hours after current server time.
					Date scheduleDate = new Date();
					// 7200000 ms is two hours, matching the comment above.
					long dateLong = scheduleDate.getTime() + 7200000L;
					String date_time = DateTimeUtil.longdateToString(dateLong, "MM/dd/yyyy HH:mm:ss");
					String[] result = date_time.split(" ");
					String scheduledDate = result[0];
					String scheduledTime = result[1];
					long customerID = CustomerInfoUtil.getInstance()
							.getCustomerIDForCollnID(collectionId);
					String xmlData = getWOLConfigXMLData((ArrayList) finalResourcesList);
					// Only the filtered resources are registered and scheduled.
					addWOLComputers(customerID, xmlData);
					Long taskId = scheduleWOLTask(collectionId, wolTaskName,
							(ArrayList) finalResourcesList, userName, scheduledDate,
							scheduledTime, customerID, userId);
					Properties props = new Properties();
					props.put("COLLECTION_ID", collectionId);
					props.put("TASK_ID", taskId);
					WakeOnLanDataUpdator.getInstance();
					WakeOnLanDataUpdator.addOrUpdateWOLConfigRel(props);
					Long schedulerClassId = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(taskId);
					if(schedulerClassId != null){
						// No per-offset time is computed on this path, so the offset input is
						// always "--".
						ApiFactoryProvider.getSchedulerAPI().addOrUpdateScheduleSpecificInput(schedulerClassId, RemoteWakeOnLan.timezoneOffset, "--");
					}
				}
			}
		}
	
}
