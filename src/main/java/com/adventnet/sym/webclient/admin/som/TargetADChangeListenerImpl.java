/*
 * Reacts to a finished AD tree sync: for resource types 2 and 13 only, it schedules the user
 * updater task to run asynchronously on the pool named somPool. The customer ID, domain ID and
 * NetBIOS name are taken from the event, and any other resource type is ignored.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.ldap.ADTreeSyncEvent;
import com.adventnet.sym.server.ldap.ADTreeSyncListener;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TargetADChangeListenerImpl implements ADTreeSyncListener {
	
	private static Logger logger = SyMLogger.getADLogger();

	public void adSyncCompleted(ADTreeSyncEvent adTreeSyncEvent) {
		if( adTreeSyncEvent.resourceType ==2 || adTreeSyncEvent.resourceType ==13){
			logger.log(Level.INFO, "Inside the adSyncCompleted method for TargetADChangeListenerImpl");
			// The task is named by its class name string, so the scheduler loads it by that name.
			String className = "com.adventnet.sym.server.ldap.task.UserUpdaterTask";
			Properties props = new Properties();
			props.put("customerId", adTreeSyncEvent.customerId);
			props.put("domainIDs", adTreeSyncEvent.domainId);
			props.put("domainName", adTreeSyncEvent.domainNetbiosName);
			HashMap taskInfoMap = new HashMap();
			taskInfoMap.put("taskName", "UserUpdaterTask");
			// The schedule time is the current moment, so the task is queued to run right away.
			taskInfoMap.put("schedulerTime", System.currentTimeMillis());
			taskInfoMap.put("poolName", "somPool");
			logger.log(Level.INFO, "Going update the target user info in database");
			ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(className,taskInfoMap,props);
		}
	}
}
