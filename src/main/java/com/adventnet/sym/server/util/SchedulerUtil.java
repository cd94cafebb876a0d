/*
 * Helper singleton built on SchedulerInfo that reports when a named schedule runs next, turns week
 * numbers into localized text, and registers periodic alert notification schedules.
 * addNotificationScheduler resolves the email address and picks task and schedule names based on
 * the alert kind. It then passes a property map to the scheduler API's createScheduler. The
 * returned task ID is used to look up a schedule class ID, under which per-schedule inputs are
 * stored (the alert parameter, LAST_ALERT_TIME and ALERT_NAME).
 */
package com.adventnet.sym.server.util;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import com.me.devicemanagement.framework.server.util.Utils;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SchedulerUtil extends SchedulerInfo{

private Logger logger = Logger.getLogger(SchedulerUtil.class.getName());  
/**
 * Shared instance, created on the first getInstance call and reused afterwards.
 */
private static SchedulerUtil schedule = null;
// Worker pool type
public static final String DOWNLOAD_POOL 		= "downloadPool";
public static final String SYNC_POOL 			= "syncPool";
public static final String CHAT_POOL 			= "chatPool";
public static final String MDM_POOL 			= "mdmPool";
public static final String NIO_POOL 			= "nioPool";
public static final String MAC_DOWNLOAD_POOL 	= "macDownloadPool";
public static final String WOL_POOL 			= "wolPool";
public static final String EVENT_VIEWER_POOL 	= "eventViewerPool";
public static final String REMOTE_SHARES_POOL 	= "remoteSharesPool";
public static final String LARGE_DWN_POOL 	    = "largedwnPool";
public static final String REDHAT_DOWNLOAD_POOL 	    = "redhatDownloadPool";
public static final String UPLOAD_POOL = "uploadPool";

// Scheduler Type
public static final int RESUME = 3;
public static final int SUSPEND = 4;
/**
 * Formats the next execution time in executionTime.
 */
Utils util = new Utils();
public static SchedulerUtil getInstance(){
	if(schedule == null){
		schedule = new SchedulerUtil();
	}
	return schedule;
}


    /**
     * Fills display properties for a schedule from its next execution time, in three cases. If it
     * is null, executionTime, nextScheduledTime and scheduleStartTime are all "--". If it is -1,
     * nextScheduledTime is "--" and scheduleStartTime is the Long -1, with no executionTime key.
     * Otherwise the time is formatted and the raw millis are kept. Because scheduleStartTime is
     * stored with put as a Long in the last two cases, getProperty returns null for it, so callers
     * must read it with get.
     */
    public Properties executionTime(String scheduleName) throws DataAccessException {

        Properties prop = new Properties();

        Long nextExecTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule(scheduleName);
        if (nextExecTime == null) {
            prop.setProperty("executionTime", "--");
            prop.setProperty("nextScheduledTime", "--");
            prop.put("scheduleStartTime", "--");

        } else if (nextExecTime == -1) {
            prop.setProperty("nextScheduledTime", "--");
            prop.put("scheduleStartTime", new Long(-1));
        } else {
            prop.setProperty("nextScheduledTime", util.getEventTime(nextExecTime));
            prop.put("scheduleStartTime", nextExecTime);
        }
        // taskID is added only when the scheduler API returns one, so callers must allow for it to
        // be absent.
        Long taskID = ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(scheduleName);
        if (taskID != null) {
            prop.setProperty("taskID", taskID.toString());
        }
        return prop;
    }
 /**
  * Maps comma-separated week numbers to localized ordinal text joined by ", ". For example,
  * "1,3,5" gives the FIRST, THIRD and last labels. A number outside 1 to 5 adds empty text but
  * keeps the separator, so "1,7" ends with ", ".
  */
 public String getWeeksString(String monthWeeks){
	  String weeksString = "";
	  try{
		String[] weeks = monthWeeks.split(",");
		int weeksLength = weeks.length;
		for(int i=0;i<weeksLength;i++){
			int week = Integer.parseInt(weeks[i]);
			String weekText = "";
			if(week==1){
				weekText = I18N.getMsg("dc.common.FIRST");
			}
			else if(week==2){
				weekText = I18N.getMsg("dc.common.SECOND");
			}
			else if(week==3){
				weekText = I18N.getMsg("dc.common.THIRD");
			}
			else if(week==4){
				weekText = I18N.getMsg("dc.common.FOURTH");
			}
			else if(week==5){
				weekText = I18N.getMsg("dc.conf.schdule.last");
			}
			if(i==0){
				weeksString = weekText;
			}
			else{
				weeksString = weeksString+", "+weekText;
			}
		}
	  }
	  catch(Exception ee){
		  ee.printStackTrace();
	  }

	  return weeksString;
  }
 /**
  * Delegates to the SyMUtil singleton with the same arguments.
  */
 public static String getParamvaluefromReq(String[] reqParameters,String requestedParam){
	    return SyMUtil.getInstance().getParamvaluefromReq(reqParameters, requestedParam);
	}
 /**
  * Creates a repeating alert-mail schedule and returns its task ID. It returns null when
  * periodicTime is 0, when no email address can be resolved, or when the scheduler API creates
  * nothing.
  */
 public Long addNotificationScheduler(String alertName, Long paramID, int periodicTime, int days, String emailAddr, Long customerID, Long userId, String userName ) {
	 	logger.log(Level.INFO, "**************** Starting addNotificationScheduler  *****************");
	    logger.log(Level.INFO, "Parameter of the notification scheduler :: alert name: " + alertName + ", paramID: "+ paramID +", periodicTime: "+ periodicTime +", enabled days: "+ days +", emailAddr: "+ emailAddr);
	    HashMap schedulerProps;
		Long notifyTaskId = null;
        Long currentTimeMillis = System.currentTimeMillis();
        AlertsUtil alertUtil = new AlertsUtil(); 
        try{
	        if(periodicTime != 0)
	        {
	        	String emailAddress = emailAddr;
	        	// An empty or null argument falls back to the address stored for this alert and
	        	// parameter.
	        	if(emailAddr==null || emailAddr.isEmpty() || emailAddr.equals("")){
	        	  	emailAddress = alertUtil.getAlertEmailAddress(alertName, paramID);
	        	}
	        	if (emailAddress != null && !emailAddress.isEmpty() && !emailAddress.equals("")) {
	        	
	            //time to be added in the form of hours unless a configured period overrides it
	            String units = "hours";   
	            String tempTimePeriod = "";
	            String workflowName = "ScheduledAlertTask";
	            String alertTaskName = workflowName +"_forAlert";
	            String scheduleName = workflowName +"_forAlertScheduler";
	            String alertParamName = alertUtil.getAlertParamNameforParamID(alertName);
	            // For config alerts, paramID is a collection ID and the name is cut at its last
	            // "__". For example, "Patch__12" gives "Patch_ConfigAlert" and
	            // "Patch_ConfigAlertScheduler".
	            if(alertName.equals("config-alert")){
                    Long collectionID = paramID;
                    String configCollectionName = ConfigUtil.getCollectionName(collectionID);
                    String tempConfigCollectionName = configCollectionName;
                    int position = configCollectionName.lastIndexOf("__");
                    if(position != -1){
                        tempConfigCollectionName = configCollectionName.substring(0,position);
                    }
                    alertTaskName = tempConfigCollectionName+"_ConfigAlert";
                    scheduleName = tempConfigCollectionName+"_ConfigAlertScheduler";
                    tempTimePeriod = SyMUtil.getSyMParameter("CONFIG_ALERT_TIME");
                }
	            else if(alertName.equals("apd-alert")){
	            	String taskName = TaskUtil.getInstance().getTaskNamefromTaskID(paramID);
	            	String tempTaskName = taskName;
	            	alertTaskName = tempTaskName+"_APDFailureAlert";
	                scheduleName = tempTaskName+"_FailureAlertScheduler";
	            }
	            else if(alertName.equals("apd-daily-alert")){
	            	String taskName = TaskUtil.getInstance().getTaskNamefromTaskID(paramID);
	            	String tempTaskName = taskName;
	            	alertTaskName = tempTaskName+"_APDDailyAlert";
	                scheduleName = tempTaskName+"_DailyAlertScheduler";
	            }
	            else if(alertName.equals("apd-task-alert")){
	            	String taskName = TaskUtil.getInstance().getTaskNamefromTaskID(paramID);
	            	String tempTaskName = taskName;
	            	int position = taskName.lastIndexOf("__");
                    if(position != -1){
                            tempTaskName = taskName.substring(0,position);
                    }
                    alertTaskName = tempTaskName+"_APDAlert";
                    scheduleName = tempTaskName+"_AlertScheduler";
	                tempTimePeriod = SyMUtil.getSyMParameter("APD_ALERT_TIME");
	            }	 
	            
	            logger.log(Level.INFO, "notification scheduler is :: "+ scheduleName);
	            logger.log(Level.INFO, "notification task name is :: "+ alertTaskName);
	            // A configured CONFIG_ALERT_TIME or APD_ALERT_TIME switches the unit to minutes
	            // and replaces periodicTime. A non-numeric value throws into the catch block, and
	            // null is returned.
	            if(tempTimePeriod != null && !tempTimePeriod.equalsIgnoreCase("")) {
	                units = "minutes";
	                periodicTime = Integer.parseInt(tempTimePeriod);
	            }
	            schedulerProps = new HashMap();
	            schedulerProps.put("workEngineId", "DesktopCentral");
	            schedulerProps.put("operationType", String.valueOf(105));
	            schedulerProps.put("workflowName", workflowName);
	            schedulerProps.put("schedulerName", scheduleName);
                schedulerProps.put("taskName", alertTaskName);
                schedulerProps.put("className", "com.adventnet.sym.server.alerts.ScheduledAlertTask");
                schedulerProps.put("description",
                                "Alert Scheduler has been created for param Id "+paramID+" periodic time is "+periodicTime+".");
	            schedulerProps.put("schType", "Hourly");
	            schedulerProps.put("timePeriod", String.valueOf(periodicTime));
	            schedulerProps.put("unitOfTime", units);
	            schedulerProps.put("email",emailAddress);
	            schedulerProps.put("customerID",customerID);
	            schedulerProps.put("owner",userName);
	            schedulerProps.put("userID",userId);
	            // The end date applies only to config alerts with a positive day count. getDate
	            // returns the day of the month, and setDate rolls past month ends. For example,
	            // day 30 plus 5 days in a 31-day month lands on the 4th of the next month.
	            if(alertName.equals("config-alert") && days >0 ){
	                    Date date = new Date(currentTimeMillis);
	                 int curHr = date.getDate();
	                 date.setDate(curHr + days);
	                 Timestamp endDate = new Timestamp(date.getTime());
	                 schedulerProps.put("endDate", endDate);
	            }
	            Timestamp startDate = new Timestamp(currentTimeMillis);
	            notifyTaskId = ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
	            logger.log(Level.INFO, "config notification scheduler will be started on "+ startDate +" and mail will be send every "+ periodicTime+" hrs, and stopped after " + days +" days");
	            // Inputs are stored only when a task was created, keyed by the schedule class ID
	            // looked up from that task.
	            if (notifyTaskId != null) {
	            	Long scheduleClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(notifyTaskId);
		            // The parameter is stored under the name returned by
		            // getAlertParamNameforParamID for this alert, as its string form.
		            ApiFactoryProvider.getSchedulerAPI().addOrUpdateScheduleSpecificInput(scheduleClassID, alertParamName, paramID.toString());
		            // Config and APD task alerts reset LAST_ALERT_TIME to now. Other kinds keep
		            // any existing value and seed "0" only when none exists, so re-adding them
		            // does not move the last alert time.
		            if( "config-alert".equals(alertName) || "apd-task-alert".equals(alertName) ){
		            	ApiFactoryProvider.getSchedulerAPI().addOrUpdateScheduleSpecificInput(scheduleClassID, "LAST_ALERT_TIME", currentTimeMillis.toString());	
		            }else{
		            	String lastAlertTime = ApiFactory.getSchedulerAPI().getScheduleSpecificInputValue(scheduleClassID, "LAST_ALERT_TIME");
		            	if(lastAlertTime == null){
		            		ApiFactoryProvider.getSchedulerAPI().addOrUpdateScheduleSpecificInput(scheduleClassID, "LAST_ALERT_TIME", "0");
		            	}
		            }
		            ApiFactoryProvider.getSchedulerAPI().addOrUpdateScheduleSpecificInput(scheduleClassID, "ALERT_NAME", alertName);	
		            logger.log(Level.INFO, "Scheduler Input params has been added successfully ::  LAST_ALERT_TIME is " + currentTimeMillis );
		            if("config-alert".equals(alertName)){
		            	// Config alerts also link the new task to their collection through
		            	// PatchConfigUtil.
		            	new PatchConfigUtil().addorUpdateScheduleTaskToCollection(notifyTaskId, paramID);
		            }
	            }
	        	}
	        }
        }
        catch(Exception exp) {
        	// Failures are logged, not thrown. If one happens after createScheduler succeeded, the
        	// created task ID is still returned even though some inputs may not have been stored.
        	logger.log(Level.WARNING, "Exception while adding the notification scheduler for ::  "+alertName+" paramID "+paramID, exp);
        }
        logger.log(Level.INFO, "**************** Ending addNotificationScheduler  *****************");
       
        return notifyTaskId;
    }

}
