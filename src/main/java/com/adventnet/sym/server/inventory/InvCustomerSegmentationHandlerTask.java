/*
 * Turns the single admin-configured inventory scan schedule, the one named InvScanTaskScheduler,
 * into one schedule per customer. executeTask drives the run:
 * doCustomerSegmentationHandlingForScheduledScan reads the owner, customer and technician through
 * getScheduleDetailsHash and the timing through getSchedulerJSON. It then calls removeOldSchedule,
 * and next calls createScheduleFromJson once for each customer id in the database. The JSON keys
 * that getSchedulerJSON writes are the ones createScheduleFromJson reads back, so the two must
 * change together. The InvCustomerSegmentationHandler schedule is disabled only when all of this
 * finishes without an exception, so a failed run leaves it enabled for another attempt.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import com.me.devicemanagement.framework.server.task.DeviceMgmtTaskUtil;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;
import com.me.devicemanagement.framework.server.util.Utils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class InvCustomerSegmentationHandlerTask implements SchedulerExecutionInterface
{
	/**
	 * Keys of the map that getScheduleDetailsHash returns and
	 * doCustomerSegmentationHandlingForScheduledScan reads.
	 */
	public static final String CUSTOMER_ID = "customerID";
	public static final String SCHEDULE_ID = "scheduleID";
	public static final String TECHNICIAN_ID = "technicianID";
	public static final String OWNER = "owner";
	public static final String INV_CUSTOMER_SEGMENTATION_HANDLER = "InvCustomerSegmentationHandler";
	public static final String INV_SCAN_TASK_SCHEDULER = "InvScanTaskScheduler";
	public static final String INV_SCAN_TASK_CALLER_TEMPLATE = "InvScanTaskCallerTemplate";
	public static final String DESKTOP_CENTRAL = "DesktopCentral";
	public static final int ENABLE_SCHEDULE = 3;
    public static final int DISABLE_SCHEDULE = 4;
	private Logger logger = Logger.getLogger("InventoryLog");
	private Logger log = Logger.getLogger("InvSummaryLog");
	/**
	 * Class label passed to every SyMLogger call here.
	 */
	private String sourceClass = "InvScanTaskScheduler";
	
	@Override
	public void executeTask(Properties taskProps) {
		String sourceMethod = "executeTask";
		SyMLogger.info(logger, sourceClass, sourceMethod, "********************Inventory Customer Segmentation Handler ********************");
		try {
			doCustomerSegmentationHandlingForScheduledScan();
			SyMLogger.info(logger, sourceClass, sourceMethod, "Going to change the InvCustomerSegmentationHandler schedule's status");
			// Reached only when the segmentation returned normally; any exception skips this and
			// leaves the handler schedule enabled.
			ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE.booleanValue(), INV_CUSTOMER_SEGMENTATION_HANDLER);
			SyMLogger.info(logger, sourceClass, sourceMethod, "Changed the InvCustomerSegmentationHandler schedule's status");
		} catch (Exception e) {
			// The exception is logged and not rethrown, so the scheduler sees a normal return.
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured during the customer segmentation handling..",e);
		}
	}
	private void doCustomerSegmentationHandlingForScheduledScan() throws Exception{
		logger.log(Level.FINE,"Entering the doCustomerSegmentationHandlingForScheduledScan method");
		HashMap scheduleDetails = getScheduleDetailsHash(INV_SCAN_TASK_SCHEDULER);
		logger.log(Level.FINE,"Checking if there are any scans scheduled");
		// An empty map means no admin schedule was found; nothing is created, yet executeTask
		// still disables the handler afterwards.
		if(scheduleDetails.size() > 0)
		{
			logger.log(Level.FINE,"There is a schedule configured by the admin");
			JSONObject schedulerJson = getSchedulerJSON(INV_SCAN_TASK_SCHEDULER);
			logger.log(Level.FINE,"The created schedule scan json object "+schedulerJson.toString());
			String operationType = String.valueOf(97);
			String workflowName = INV_SCAN_TASK_CALLER_TEMPLATE;
			String workEngineId = DESKTOP_CENTRAL;
			Long adminCustID = (Long)scheduleDetails.get(CUSTOMER_ID);
			Long technicianID = (Long)scheduleDetails.get(TECHNICIAN_ID);
			String owner = (String)scheduleDetails.get(OWNER);
			String emailList = null;
			InvMailManager mailmanager = new InvMailManager();
			// The email list is looked up once with the admin's customer and technician, then
			// reused for every customer's new schedule.
			emailList = mailmanager.getEMailAddress("inventory-schedule", adminCustID , technicianID);
			logger.log(Level.FINE,"Going to remove the old schedule created by the admin for all customers");
			// Removal runs before any copy is created, so if some creations fail the original
			// schedule is already gone.
			removeOldSchedule(adminCustID,technicianID);
			logger.log(Level.FINE,"Going to remove the old schedule created by the admin for all customers");
			Long[] customerIDS = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
			logger.log(Level.FINE,"List of customers : "+customerIDS.toString());
			boolean creationFailed = false;
			for (Long customerID : customerIDS) {
				// For customer id 5 the new schedule is named "InvScanTaskScheduler_5".
				String scheduleName = INV_SCAN_TASK_SCHEDULER+"_"+customerID;
				logger.log(Level.FINE,"Configuring Schedule for customer: "+customerID);
				// Every copy keeps the admin's owner and technician and does not skip missed runs.
				// A null task id returned on failure is logged, and after all customers are tried
				// an exception is thrown so the handler is not disabled.
				Long createdTaskId = createScheduleFromJson(schedulerJson,operationType,"inventory_scheduled_scan",scheduleName,workEngineId,workflowName,"com.adventnet.sym.server.inventory.InvScanTaskScheduler",null,emailList,owner,customerID,technicianID,null,false);
				if (createdTaskId == null) {
					logger.log(Level.SEVERE,"Schedule creation failed for customer: "+customerID);
					creationFailed = true;
				}
			}
			if (creationFailed) {
				throw new Exception("Schedule creation failed for one or more customers");
			}
		}
		logger.log(Level.FINE,"Leaving the doCustomerSegmentationHandlingForScheduledScan method");
	}
	
	/**
	 * Follows the rows of one DataObject from the schedule name to its SCHEDULER_CLASS_ID, then to
	 * the TASK_ID, and from the task to the OWNER, CUSTOMER_ID and USER_ID columns. The result is
	 * either empty, when nothing is found for the name, or holds all three keys.
	 */
	public HashMap<String,Object> getScheduleDetailsHash(String scheduleName) throws DataAccessException, SQLException, QueryConstructionException
	{
		logger.log(Level.FINE,"Entering the getScheduleDetailsHash method");
		HashMap<String,Object> scheduleDetails = new HashMap<String,Object>();
		DataObject dobj = DeviceMgmtTaskUtil.getInstance().getSchTaskDetailsDO(scheduleName);
		if (!dobj.isEmpty())
		{
			// Each lookup takes the row matching the id found in the step before, so the order of
			// these steps cannot change.
			Row schedulerClassRow = dobj.getRow("SchedulerClasses",new Criteria(Column.getColumn("SchedulerClasses", "SCHEDULER_NAME"),scheduleName,QueryConstants.EQUAL));
			Long schedulerClassId = (Long)schedulerClassRow.get("SCHEDULER_CLASS_ID");
			Row scheduledTaskDetailsRow = dobj.getRow("ScheduledTaskDetails",new Criteria(Column.getColumn("ScheduledTaskDetails", "SCHEDULER_CLASS_ID"),schedulerClassId,QueryConstants.EQUAL));
			Long taskID = (Long)scheduledTaskDetailsRow.get("TASK_ID");
			Row taskDetailsRow = dobj.getRow("TaskDetails",new Criteria(Column.getColumn("TaskDetails", "TASK_ID"),taskID,QueryConstants.EQUAL));
			String owner = (String)taskDetailsRow.get("OWNER");
			Row taskToCustRow = dobj.getRow("TaskToCustomerRel",new Criteria(Column.getColumn("TaskToCustomerRel", "TASK_ID"),taskID,QueryConstants.EQUAL));
			Long customerID = (Long)taskToCustRow.get("CUSTOMER_ID");
			Row taskToUserRow = dobj.getRow("TaskToUserRel",new Criteria(Column.getColumn("TaskToUserRel", "TASK_ID"),taskID,QueryConstants.EQUAL));
			Long userID = (Long)taskToUserRow.get("USER_ID");
			scheduleDetails.put(CUSTOMER_ID, customerID);
			scheduleDetails.put(TECHNICIAN_ID, userID);
			scheduleDetails.put(OWNER, owner);
		}
		logger.log(Level.FINE,"Leaving the getScheduleDetailsHash method");
		return scheduleDetails;
	}
	
	/*
	 * The function creates and returns the schedule object based on the schedule information.
	 * */
	public JSONObject getSchedulerJSON(String scheduleName) throws Exception
	{
		// Builds the JSON that createScheduleFromJson expects. Every caller gets the four flag
		// keys; scheduleType and the time keys are added only when scheduled values exist.
		logger.log(Level.FINE,"Entering the getSchedulerJSON method");
		JSONObject schedulerObj = new JSONObject();
		String scheduleTypeExtraText = "";
		String startTimeText = "";
		String startTimeExtraText = "";
		// The disabled state read here is overwritten with true further down when the name is null
		// or the schedule has no values.
		boolean isScheduleDisabled = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled(scheduleName);
		boolean isOnceScheduleReq = false;
		boolean removeScheduleReq = true;
		boolean emailReqInSched = true;
		schedulerObj.put("isOnceScheduleReq", isOnceScheduleReq);
		schedulerObj.put("removeScheduleReq", removeScheduleReq);
		schedulerObj.put("schedulerDisabled", isScheduleDisabled);
		schedulerObj.put("emailReqInSched", emailReqInSched);
		SchedulerInfo scheduler = new SchedulerInfo();
		// Captured once, so the next-run comparison below is made against the time this method
		// started.
		Long datetime = new Long(System.currentTimeMillis());
		if (scheduleName != null)
		{
			HashMap schedule = ApiFactoryProvider.getSchedulerAPI().getScheduledValues(scheduleName);
			
			int schedLen = schedule.size();
			if (schedLen>0) 
			{ 
				String schType = (String) schedule.get("schedType");
				int hours = (Integer) schedule.get("exeHours");
				int minutes = (Integer) schedule.get("exeMinutes");
				int seconds = ((Integer) schedule.get("exeSeconds")).intValue();
				String updateTime = null;
				String hourStr = null;
				// Zero-pads to HH:mm; hours 7 and minutes 5 give "07:05".
				if (hours<10) hourStr = "0"+hours;
				else hourStr = hours+"";
				if (minutes<10) updateTime = hourStr + ":0" + minutes;
				else updateTime = hourStr + ":" + minutes;
				
				String dateOfExec = "";
				if (schType.equalsIgnoreCase("Once") || schType.equalsIgnoreCase("Daily")) {
					int day = (Integer) schedule.get("startDate");
					int month = (Integer) schedule.get("startMonth");
					int year = (Integer) schedule.get("startYear");
					// The stored month is zero-based, so it is padded when month+1 is below 10.
					// Month 8 gives "09/" and month 9 gives "10/"; with day 3 the result is
					// "09/03/" followed by the year. This MM/dd/yyyy form is what
					// createScheduleFromJson parses.
					if(month<9) dateOfExec = dateOfExec.concat("0"+(month+1)+"/");
					else dateOfExec = dateOfExec.concat(""+(month+1)+"/");
					
					if(day < 10) dateOfExec = dateOfExec.concat("0"+day+"/");
					else dateOfExec = dateOfExec.concat(""+day+"/");
					dateOfExec = dateOfExec.concat(""+year);
					if (schType.equalsIgnoreCase("Once"))
					{
						scheduleTypeExtraText = "Once";
						// The ", " between date and time is the separator that
						// createScheduleFromJson splits on.
						schedulerObj.put("onceTime", dateOfExec + ", " + updateTime);
					}
					else
					{
						schedulerObj.put("dailyTime", dateOfExec + ", " + updateTime);
						String intervalType = (String)schedule.get("dailyIntervalType");
						schedulerObj.put("dailyIntervalType",intervalType);
						// Only the display text depends on this check; the raw interval type is
						// stored as it is, and any value other than weekDays or alternativeDays is
						// shown as every day.
						if(intervalType.equals("weekDays"))
						{
							scheduleTypeExtraText = I18N.getMsg("dc.common.scheduler.on_week_days");
						}
						else if(intervalType.equals("alternativeDays"))
						{
							scheduleTypeExtraText = I18N.getMsg("dc.common.scheduler.alternative_days");
						}
						else
						{
							scheduleTypeExtraText = I18N.getMsg("dc.common.EVERYDAY");
						}
					}
				}
				else if (schType.equalsIgnoreCase("Weekly"))
				{
					schedulerObj.put("weeklyTime", updateTime);
					int[] days = new int[7];
					days = (int[]) schedule.get("daysOfWeek");
					String weekDays = "";
					// Joins the ints with commas and cuts the trailing comma, so {1,3,5} becomes
					// "1,3,5". The array must be non-empty: with no elements the charAt check
					// indexes -1 and throws.
					for( int j = 0; j < days.length; j++ ) {
						weekDays += days[j] + ",";
						weekDays = weekDays.trim();
					}
					if(weekDays.charAt(weekDays.length()-1) == ',')
						weekDays = weekDays.substring(0,weekDays.length()-1);
					schedulerObj.put("daysOfWeek",weekDays);
					scheduleTypeExtraText = scheduler.getWeekDaysString(weekDays);
				}
				else //Monthly
				{
					schedulerObj.put("monthlyTime", updateTime);
					int[] months = (int[]) schedule.get("months");
					String monthList = "";
					for( int j = 0; j < months.length; j++ ) {
						monthList += months[j] + ",";
						monthList = monthList.trim();
					}
					if(monthList.charAt(monthList.length()-1) == ',') {
						monthList = monthList.substring(0,monthList.length()-1);
					}
					schedulerObj.put("monthsList",monthList);
					scheduleTypeExtraText = scheduler.getMonthString(monthList);
					// Monthly day, date
					String monthlyPerform = (String)schedule.get("monthlyPerform");
					schedulerObj.put("monthlyPerform",monthlyPerform);
					startTimeExtraText = I18N.getMsg("dc.common.scheduler.during")+" :";
					// "WeekDay" stores a weekday and week numbers; any other value stores the
					// single "dates" integer as monthlyDay.
					if (monthlyPerform.equals("WeekDay")) {
						String monthlyWeekDay = (Integer) schedule.get("monthlyWeekDay")+"";		
						int[] monthlyWeek = (int[])schedule.get("monthlyWeekNum"); 
						String monthlyWeekNum = "";
						for( int k = 0; k < monthlyWeek.length; k++ ) {
							monthlyWeekNum += monthlyWeek[k] + ",";
							monthlyWeekNum = monthlyWeekNum.trim();
						}
						if(monthlyWeekNum.charAt(monthlyWeekNum.length()-1) == ',') {
							monthlyWeekNum = monthlyWeekNum.substring(0,monthlyWeekNum.length()-1);
						}
						schedulerObj.put("monthlyWeekDay",monthlyWeekDay);
						schedulerObj.put("monthlyWeekNum",monthlyWeekNum);
						startTimeExtraText = startTimeExtraText + " " + scheduler.getWeekNumString(monthlyWeekNum)+" "+scheduler.getDaysString(monthlyWeekDay)+" of selected Months";
					} else {
						String monthlyDate = (Integer) schedule.get("dates")+"";
						schedulerObj.put("monthlyDay",monthlyDate);
						Object extraText = startTimeExtraText + " " + scheduler.getDateString(monthlyDate);
						startTimeExtraText = I18N.getMsg("dc.common.java.selected_months",new Object []{extraText});
					}
				}
				schedulerObj.put("scheduleType",schType);
				schedulerObj.put("scheduleTypeExtraText",scheduleTypeExtraText);
				schedulerObj.put("startTimeExtraText",startTimeExtraText);
				
				
				// The start time text comes from the time key written for this type above.
				if(!schType.equals("")) {
					// Getting NextRun Time
					if (schType.equals("Once")) startTimeText = schedulerObj.getString("onceTime");
					else if (schType.equals("Daily")) startTimeText = schedulerObj.getString("dailyTime");
					else if (schType.equals("Weekly")) startTimeText = schedulerObj.getString("weeklyTime");
					else startTimeText = schedulerObj.getString("monthlyTime");

					Long nextRunTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule(scheduleName);
					// A null or -1 next run is shown as "--", and a next run earlier than the
					// start of this method is shown with the disabled text.
					if(nextRunTime==null || nextRunTime==-1)
						schedulerObj.put("nextRunTime", "--");
					else{
						if(nextRunTime<datetime)
							schedulerObj.put("nextRunTime", I18N.getMsg("dc.common.Disabled"));
						else
							schedulerObj.put("nextRunTime", Utils.getServerTimeInString(nextRunTime));
					}

					schedulerObj.put("startTimeText", startTimeText);

				}
			} 
			else {
				// With no scheduleType key written, createScheduleFromJson fails on
				// getString("scheduleType") and returns null, so the caller counts this as a
				// creation failure.
				schedulerObj.put("schedulerDisabled", Boolean.TRUE);
			}
		} 
		else {
			schedulerObj.put("schedulerDisabled", Boolean.TRUE);
		}
		logger.log(Level.FINE,"Leaving the getSchedulerJSON method");
		return schedulerObj;
	}
	
	/**
	 * Builds the scheduler properties from the schedule JSON and creates the schedule.
	 * Returns the created task id, or null if the creation failed.
	 */
	public Long createScheduleFromJson(JSONObject schedJson, String operationType, String taskName, 
			String scheduleName, String workEngineId, String workflowName, String className
			, String description , String email , String owner ,Long customerId , Long userId ,Long existingTaskId ,Boolean skipMissedSchedule)
	{
		// Stays null unless createScheduler returns, which is how callers detect a failure.
		Long taskId = null;
		
		try {
			HashMap schedulerProps = new HashMap();
			
			schedulerProps.put("workEngineId", workEngineId);
			schedulerProps.put("operationType", operationType);
			schedulerProps.put("workflowName",workflowName);
			schedulerProps.put("schedulerName", scheduleName);
			schedulerProps.put("taskName", taskName);
			schedulerProps.put("userID", userId);
			schedulerProps.put("className", className);
			// Put even when null, unlike the optional keys below, which are left out entirely when
			// null.
			schedulerProps.put("skip_missed_schedule", skipMissedSchedule);
			
			if (email != null)
	        {
				schedulerProps.put("email", email);
	        }
	        if (customerId != null)
	        {
	        	schedulerProps.put("customerID", customerId);
			}
	        if (description != null)
	        {
	        	schedulerProps.put("description", description);
			}
	        if (owner != null)
	        {
	        	schedulerProps.put("owner", owner);
			}
	        if (existingTaskId != null) {
	        	schedulerProps.put("existingTaskId", existingTaskId);
	        }
			// Throws when the key is missing; the catch below turns that into a null result. Type
			// matching here is case-sensitive, unlike in getSchedulerJSON, and a type other than
			// the four known ones sends only the common properties.
			String schType = schedJson.getString("scheduleType");
			schedulerProps.put("schType", schType);
			if (schType.equals("Once"))
			{
				String onceTime = schedJson.getString("onceTime");
				// "09/03/yyyy, 14:05" splits into the date "09/03/yyyy" and the time "14:05",
				// which is padded to "14:05:00".
				String[] dateTime = onceTime.split(", ");
				String time = dateTime[1]+":00";
				String date = dateTime[0];
				long scheduledtime = DateTimeUtil.dateInLong(date+" "+time,"MM/dd/yyyy HH:mm:ss");
                long currentTime = System.currentTimeMillis();
                // A one-time run already in the past is moved to one minute from now. The
                // reformatted string already carries seconds and uses a single space, hence the
                // different split.
                if (currentTime > scheduledtime) {
                    logger.log(Level.FINE,"Scheduled Time ::" + onceTime + " is less than current time.So adding 1 minute to current time");
                    currentTime = currentTime + (60 * 1000);//adding 1 minute
                    String currentTimeStr = DateTimeUtil.longdateToString(currentTime,"MM/dd/yyyy HH:mm:ss");
                    dateTime = currentTimeStr.split(" ");
                    time = dateTime[1];
                    date = dateTime[0];
                }
				schedulerProps.put("time", time);
				schedulerProps.put("date", date);
			}
			else if (schType.equals("Daily"))
			{
				// Unlike Once, a past daily start date is passed on unchanged.
				String dailyTime = schedJson.getString("dailyTime");
				String[] dateTime = dailyTime.split(", ");
				String time = dateTime[1]+":00";
				String date = dateTime[0];
				String dailyIntervalType = schedJson.getString("dailyIntervalType");

				schedulerProps.put("time", time);
				schedulerProps.put("date", date);
				schedulerProps.put("dailyIntervalType", dailyIntervalType);
			}
			else if (schType.equals("Weekly"))
			{
				String time = schedJson.getString("weeklyTime")+":00";
				String daysOfWeek = schedJson.getString("daysOfWeek");
				schedulerProps.put("time", time);
				schedulerProps.put("daysOfWeek", daysOfWeek);
			}
			else if (schType.equals("Monthly"))
			{
				String time = schedJson.getString("monthlyTime")+":00";
				String monthsList = schedJson.getString("monthsList");
				String monthlyPerform = schedJson.getString("monthlyPerform");
				String dayOfWeek = null;
				String dayOfMonth = null;
				String monthlyWeekNum = null;
				// A monthlyPerform other than "WeekDay" or "Day" sets neither day key.
				if(monthlyPerform.equals("WeekDay"))
				{
					 dayOfWeek = schedJson.getString("monthlyWeekDay");
					 schedulerProps.put("dayOfWeek", dayOfWeek);
					 monthlyWeekNum = schedJson.getString("monthlyWeekNum");
					 schedulerProps.put("numOfWeek", monthlyWeekNum);
				}
				else if(monthlyPerform.equals("Day"))
				{
					dayOfMonth = schedJson.getString("monthlyDay");
					schedulerProps.put("dayOfMonth", dayOfMonth);
				}
				
				schedulerProps.put("time", time);
				schedulerProps.put("months", monthsList);
				schedulerProps.put("monthlyPerform", monthlyPerform);
			}
					
			// Any exception while building or creating the schedule is only logged, and null is
			// returned.
			taskId = ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
		}catch(Exception ee) {
			// The error is logged with the schedule name, and null is still returned.
			logger.log(Level.SEVERE,"Exception while creating the schedule "+scheduleName,ee);
		}
		return taskId;
	}
		
	public void removeOldSchedule(Long customerID,Long technicianID)
	{
		// Looks up the task belonging to this technician and customer; when none is found, nothing
		// is removed.
		Long taskID = InventoryConfigurationUtil.getInstance().getTaskIDForTechnician(null,technicianID,customerID);
		if (taskID != null)
		{
			InventoryConfigurationUtil.getInstance().removeScheduleDetails(taskID,true);
		}
	}
	@Override
	public String toString() {
		return "InvCustomerSegmentationHandlerTask";
	}
}
