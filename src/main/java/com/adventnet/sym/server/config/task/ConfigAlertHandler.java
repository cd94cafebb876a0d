/*
 * Handles a periodic alert for one collection. Unless the collection status is 5, it finds the
 * scheduled task behind schedulerClassID and e-mails a "config-alert" when deployments happened
 * since LAST_ALERT_TIME. It removes the frequency alert once the schedule's end time has passed or
 * the status is 4, 8, 11 or 15. The returned table carries a new LAST_ALERT_TIME only when a mail
 * was sent.
 */
package com.adventnet.sym.server.config.task;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.devicemanagement.framework.server.alerts.DCAlertHandler;
import com.me.devicemanagement.framework.server.alerts.DCEMailAlertsHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ConfigAlertHandler extends DCAlertHandler {

	private static Logger logger = Logger.getLogger("ConfigLogger");
	private static String sourceClass = "ConfigEMailAlerts";
		
	@Override
	public Hashtable handleAlert(Properties getAlertParams) throws Exception 
	{
		
		String methodName = "handleAlert";
		logger.log(Level.INFO, "**********************Executing ConfigAlertHandler **************************");
		logger.log(Level.INFO, "ConfigAlertHandler :: getAlertParams : "+getAlertParams);
		TaskUtil taskUtil = null;
		int operationType = 0;
		String userName = null;
		Hashtable hTable = null;
		AlertsUtil alertUtil = new AlertsUtil();
		String alertName = "config-alert";
		// This is parsed outside the try block, so a missing or non-numeric COLLECTION_ID is
		// thrown to the caller instead of being logged.
		Long collectionID = Long.valueOf((String)getAlertParams.get("COLLECTION_ID"));
		try{
			int status=CollectionUtil.getCollectionStatus(collectionID);		
			// With status 5, hTable is never created and the method returns null.
			if(status != 5){	
				taskUtil = TaskUtil.getInstance();
				hTable = new Hashtable();
				Long schedulerClassID = (Long)getAlertParams.get("schedulerClassID");
				operationType = (Integer)getAlertParams.get("operationType");
		        Long alertTaskID = ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(schedulerClassID);
				// If no task is found for the scheduler class, an empty table is returned, with no
				// mail and no removal.
				if(alertTaskID != null){
					
		        	logger.log(Level.INFO, "ConfigAlertHandler inputs ::: operationType "+operationType+" and alertTaskID "+alertTaskID+" and collectionID  "+collectionID+" config Status "+status);
		        	Properties taskprop = taskUtil.getTaskProperties(alertTaskID);
		        	userName = (String)taskprop.get("OWNER");
		        	if(userName == null){
		        			userName = "DC-SYSTEM-USER";
		        	}
					
					// curTime is captured once and serves both as the next LAST_ALERT_TIME and for
					// the end-time comparison below.
					Long curTime =System.currentTimeMillis();
					Long reportedTime = Long.valueOf((String)getAlertParams.get("LAST_ALERT_TIME"));
					Long endTime = ApiFactoryProvider.getSchedulerAPI().getPeriodicEndTime(schedulerClassID);
					// A count of zero skips the mail and leaves LAST_ALERT_TIME unchanged. The
					// next run therefore counts again from the same reported time, so deployments
					// made between runs are not lost.
					int count = CollectionUtil.getLatestConfigCount(collectionID,reportedTime);
					if(count != 0){
						String emailAddr = alertUtil.getAlertEmailAddress(alertName, collectionID);
						JSONObject jsonObjMail = new JSONObject();
						jsonObjMail.put("collectionID",collectionID);
						jsonObjMail.put("reportedTime",reportedTime);		
						jsonObjMail.put("Email",emailAddr);
						DCEMailAlertsHandler.getInstance().sendEMailAlerts(alertName, "Config",jsonObjMail); //No I18n
						logger.log(Level.INFO, "Notification has been sent for  collectionID  "+collectionID+"  alertTaskID "+alertTaskID+" and config Status "+status+" and reportd time "+reportedTime);
						hTable.put("LAST_ALERT_TIME", curTime.toString());
					}
					else{
							logger.log(Level.INFO,"Notification is not sent for collectionID  "+collectionID + " as there is no deployment"); //No I18n
					}
					// Cancel this scheduler once the end time is reached or the collection is in a final status
					if(curTime >=endTime|| status == 4|| status == 8||status == 11
							|| status == 15){
					alertUtil.removeFrequencyAlert("COLLECTION_ID", collectionID);
					logger.log(Level.INFO,"Notification scheduler has been removed for collectionID  "+collectionID+"  alertTaskID "+alertTaskID+" and config Status "+status); //No I18n
					}
				}	
			}else{
					logger.log(Level.INFO,"Notification is not sent for collectionID  "+collectionID+" as config Status is suspended."); //No I18n
				}
		}
		catch(Exception ex){
			// Failures are only logged. The caller gets whatever hTable held at that point: null
			// if it was not yet created, otherwise possibly without LAST_ALERT_TIME.
			SyMLogger.error(logger, sourceClass, methodName, "Exception while getting the variables for collectionID  "+collectionID+" getAlertParams "+getAlertParams, ex);
		}
		logger.log(Level.INFO, "**********************Finished Executing ConfigAlertHandler **************************");
		return hTable;
	}
	
}
