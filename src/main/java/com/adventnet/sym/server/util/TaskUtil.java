/*
 * Extends the framework task utility with names for more operation type codes and a table of task
 * counts by operation type and by status. getTaskName keeps any name the superclass gives and only
 * falls back to its own code mapping when the superclass returns "--". getTaskCount reads each
 * count through the inherited getTaskDetails, combining pairs of operation types where they share
 * one key.
 */
package com.adventnet.sym.server.util;

import com.me.devicemanagement.framework.server.task.DeviceMgmtTaskUtil;

import java.util.Hashtable;
import java.util.logging.Logger;

public class TaskUtil extends DeviceMgmtTaskUtil {

	private static TaskUtil taskUtil = null;
	private Logger logger = Logger.getLogger(TaskUtil.class.getName());

	/**
	 * To get the single instance of the TaskUtil
	 */
	public static TaskUtil getInstance() {
		// Lazy creation without synchronization, so two threads calling at the same time can each
		// create an instance.
		if (taskUtil == null) {
			taskUtil = new TaskUtil();
		}
		return taskUtil;
	}

	/*
	 * To get the unique task type name
	 */
	@Override
	public String getTaskName(int operationType) {
		String taskName = super.getTaskName(operationType);
		// The local mapping is used only for codes the superclass does not know; several codes
		// share one name, for example both 1 and 4 give "ScanDevice", and an unknown code still
		// returns "--".
		if (taskName.equalsIgnoreCase("--")) {
			if (operationType == 1
					|| operationType == 4) {
				return "ScanDevice";
			} else if (operationType == 7) {
				return "ConfigDeploy";
			} else if (operationType == 3
					|| operationType == 6) {
				return "DownloadPatchAndDeploy";
			} else if (operationType == 800) {
				return "UnInstall";
			} else if (operationType == 5) {
				return "UpdateDB";
			} else if (operationType == 13) {
				return "ExternalSPDownload";
			} else if (operationType == 1200) {
				return "SPDownloadInstall";
			} else if (operationType == 11) {
				return "AgentInstall";
			} else if (operationType == 12) {
				return "AgentUninstall";
			} else if (operationType == 10
							|| operationType == 16) {
				return "Scan,Download and Deploy";
			} else if (operationType == 9) {
				return "Scan,Download and Define";
			} else if (operationType == 8) {
				return "Scan and Download";
			} else if (operationType == 99) {
				return "inventory_scan";
			} else if (operationType == 97) {
				return "inventory_scheduled_scan";
			} else if (operationType == 50) {
				return "ADUpdateTask";
			} else if (operationType == 2000) {
				return "SoftwareCRSSyncTemplate";
			} else if (operationType == 6500) {
				return "SoMAdSynchTask";
			} else if (operationType == 105) {
				return "AlertTask";
			} else if (operationType == 106) {
				return "TrackEvaluationTask";
			} else if (operationType == 17) {
				return "RetryAgentInstallTask";
			} 
			else if(operationType == 21){
				return "DSInstallTask";
			}
			else if(operationType == 22){
				return "DSUnInstallTask";
			}
			else {
				return "--";
			}
		}
		return taskName;
	}

	/**
	 * Hashtable rejects null values, so a null from getTaskDetails would throw when put, and the
	 * two-type sums would throw on intValue.
	 */
	public Hashtable getTaskCount() {
		Integer count;
		Hashtable taskCounts = new Hashtable();

		// SCAN combines types 4 and 15, and SCAN_DOWNLOAD_DEPLOY combines 10 and 16; every other
		// key maps to one type.
		count = (getTaskDetails(4, null)).intValue() + (getTaskDetails(15, null)).intValue();
		taskCounts.put("SCAN", count);

		count = getTaskDetails(8, null);
		taskCounts.put("SCAN_DOWNLOAD", count);

		count = (getTaskDetails(10, null)).intValue() + (getTaskDetails(16, null)).intValue();
		taskCounts.put("SCAN_DOWNLOAD_DEPLOY", count);

		count = getTaskDetails(6,
				null);
		taskCounts.put("DOWNLOAD_DEPLOY", count);

		count = getTaskDetails(3, null);
		taskCounts.put("DOWNLOAD", count);

		count = getTaskDetails(5, null);
		taskCounts.put("UPDATEDB", count);

		// Get clientdetails for completed tasks
		count = getTaskDetails(0, "COMPLETED");
		// Status counts pass operation type 0 together with a status string, unlike the per-type
		// counts above, which pass a null status.
		taskCounts.put("COMPLETED", count);

		// Get clientdetails for scheduled tasks
		count = getTaskDetails(0, "SCHEDULED");
		taskCounts.put("SCHEDULED", count);

		// Get clientdetails for running tasks
		count = getTaskDetails(0, "RUNNING");
		taskCounts.put("RUNNING", count);

		return taskCounts;
	}
}
