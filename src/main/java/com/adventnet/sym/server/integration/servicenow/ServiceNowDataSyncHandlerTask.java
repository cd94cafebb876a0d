/*
 * A scheduled task that runs a ServiceNow sync in a fixed order: it pulls data from ServiceNow,
 * reloads the login data, then syncs user data, and finally logs the elapsed time. The props
 * argument is not read.
 */
package com.adventnet.sym.server.integration.servicenow;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.integration.servicenow.util.ServiceNowUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Logger;

public class ServiceNowDataSyncHandlerTask implements SchedulerExecutionInterface{
	String sourceClass = "ServiceNowDataSyncHandlerTask";
	Logger logger = Logger.getLogger("ServiceNowSyncLogger");
	
	/**
	 * There is no try block, so an exception from any step skips the later steps and the closing
	 * log lines.
	 */
	public void executeTask(Properties props){
		String sourceMethod = "executeTask";
	    SyMLogger.info(logger, sourceClass,sourceMethod,"ServiceNow data sync started");
		
	    Long currentTime = System.currentTimeMillis();
		
		//Sync the data from servicenow
	    ServiceNowDataSyncHandler.getInstance().syncDataFromServiceNow();
	    
	  //Load URL and credential
	    ServiceNowUtil.getInstance().loadLoginData();
	  //Sync user Data
	    ServiceNowDataSyncHandler.getInstance().syncUserData();
		
		// Elapsed milliseconds are divided by 1000 in long arithmetic, which truncates: 2500 ms is
		// reported as 2 Seconds.
		SyMLogger.info(logger, sourceClass, sourceMethod, "Total time taken for completing servicenow data sync was "+(System.currentTimeMillis() - currentTime)/1000+" Seconds");
		SyMLogger.info(logger, sourceClass,sourceMethod,"ServiceNow data sync completed"); 
	}

}
