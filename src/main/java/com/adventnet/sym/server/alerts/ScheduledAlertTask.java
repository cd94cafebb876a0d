package com.adventnet.sym.server.alerts;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.devicemanagement.framework.server.alerts.DCAlertHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs a scheduled alert: finds the alert plugin class by the schedule's ALERT_NAME input, passes
 * it the schedule's stored inputs and writes back whatever inputs the plugin returns.
 */
public class ScheduledAlertTask implements SchedulerExecutionInterface {

	private Logger logger = Logger.getLogger("emailalerts");
	/**
	 * Instance state shared across calls; executeTask replaces it on every run, so concurrent runs
	 * on one instance would overwrite each other's params.
	 */
	public Properties getAlertParams=null;
	public Hashtable updatedAlertParams=null;
	TaskUtil taskUtil = TaskUtil.getInstance();
	
	 
	/** The executeTask() is called by scheduler thread every time, when a particular task is to be executed 
	 * as per the schedule / schedule id .
	 * 
	 * Here we implement executeTask() to invoke the alert plugin class configured for the scheduled alert
	 * and store the inputs it returns.
	 *
	 */
	
	@Override
	public void executeTask(Properties taskProps)    {    	
		logger.log(Level.INFO,"**********************Executing ScheduledAlertTask **************************" );
		int operationType=0;
		AlertsUtil alertUtil=null;
		try {
				alertUtil= new AlertsUtil();
				// The scheduler passes the id as a String; a missing or non-numeric value throws
				// here and the whole run is skipped by the catch below.
				Long schedulerClassID=Long.valueOf((String)taskProps.get("schedulerClassID")).longValue();			
				String alertName=ApiFactoryProvider.getSchedulerAPI().getScheduleSpecificInputValue(schedulerClassID, "ALERT_NAME");	//unique identifer for each alert
				String pluginClass=alertUtil.getAlertPluginClass(alertName);
				// The plugin class must have a public no-arg constructor and implement
				// DCAlertHandler, otherwise instantiation or the cast fails and nothing is
				// handled.
				DCAlertHandler alertHandler= (DCAlertHandler)Class.forName(pluginClass).newInstance();
				DataObject taskDetailsDO=taskUtil.getSchTaskDetailsDO(schedulerClassID);
				// Without a TaskDetails row the plugin is created but never called, and no inputs
				// are updated.
				if(taskDetailsDO.getRow("TaskDetails")!=null)
				{
					Row taskDetailsRow=taskDetailsDO.getFirstRow("TaskDetails");
					operationType=(Integer)taskDetailsRow.get("TYPE");
					getAlertParams=getAlertParams(schedulerClassID);
					// These two keys are added to the same Properties the scheduler returned, so
					// the plugin sees them alongside the stored inputs.
					getAlertParams.put("schedulerClassID",schedulerClassID);
					getAlertParams.put("operationType",new Integer(operationType));		//injecting the task ,alert operationtype
					logger.log(Level.INFO,"Plugin Class "+pluginClass+ " is invoked for Opearation  "+alertName+" and Default Input Task Params  is "+getAlertParams+".");
					Hashtable hTable=alertHandler.handleAlert(getAlertParams);			//The interface handleAlert() is implemented for the Alert utility processor plugin
					// The plugin's returned table is written back as the schedule's inputs for the
					// next run; a null return makes updateAlertParams throw, which is caught
					// below.
					updateAlertParams(schedulerClassID,hTable);		//updating the input params to the DB
					}
								
			} 
		catch (Exception ee) {
			// Any failure ends the run without rethrowing, so the scheduler always sees a normal
			// completion.
			ee.printStackTrace();
		}
		
	logger.log(Level.INFO,"**********************Finished Executing ScheduledAlertTask **************************" );
	
	}
	

	/**
	 * get the inputs for the scheduled task
	 * @param schedulerClassID
	 * @throws Exception
	 */
	
	public Properties getAlertParams(Long schedulerClassID) throws Exception {
		
		
		getAlertParams = ApiFactoryProvider.getSchedulerAPI().getScheduleSpecificInputs(schedulerClassID);
		return getAlertParams;
	}

	/**
	 * update the inputs for the scheduled task
	 * @param schedulerClassID
	 * @throws Exception
	 */
	
	public void updateAlertParams(Long schedulerClassID, Hashtable hashTable) throws Exception {
		
		// Each returned key is added or overwritten one at a time; keys and values must be Strings
		// or the cast throws partway, leaving earlier keys already saved.
		Enumeration enumer=hashTable.keys();
		while(enumer.hasMoreElements()){
			String keyVal=(String)enumer.nextElement();
			String val=(String)hashTable.get(keyVal);
			
				ApiFactoryProvider.getSchedulerAPI().addOrUpdateScheduleSpecificInput(schedulerClassID,keyVal,val);
			
		}
		
}
}
