/*
 * Maintenance-task subclass whose processTask calls cleanupHprofFiles on a new
 * DCOnPremiseGlobalTask.
 */
package com.me.dconpremise.server.task;

import com.me.dconpremise.standalone.maintenance.MultiThreadedMaintenanceTask;

import java.util.logging.Logger;

public class FileCleanupTask extends MultiThreadedMaintenanceTask {

	public static Logger logger = Logger.getLogger(FileCleanupTask.class.getName());

	@Override
	public void processTask() {
		logger.info("File clean up will take place here .");
		DCOnPremiseGlobalTask cleanUpTask = new DCOnPremiseGlobalTask();
		cleanUpTask.cleanupHprofFiles();
	}
}
