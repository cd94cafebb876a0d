/*
 * Wraps a MaintenanceAPI as a Callable for an executor: the call skips the task when the stop lock
 * file already exists and otherwise runs only processTask. It returns an empty string in both
 * cases.
 */
package com.me.dconpremise.standalone.maintenance;

import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is a common class to invoke the process of maintenance tasks.
 */
class MaintenanceTask implements Callable<String> {

	public static Logger logger = Logger.getLogger(MaintenanceTask.class.getName());
	private MaintenanceAPI processCall = null;

	MaintenanceTask(MaintenanceAPI obj) {
		processCall = obj;
	}

	@Override
	public String call() throws Exception {
		if(MaintenanceWindow.isStopLockFilePresent()){
			logger.log(Level.SEVERE, "exiting tasks as lock file present.");
			return "";
		}
			
		logger.info("Calling processTask");
		processCall.processTask();
		return "";
	}
}
