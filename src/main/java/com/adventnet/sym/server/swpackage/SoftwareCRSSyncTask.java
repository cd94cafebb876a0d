/*
 * Scheduled task that downloads CRS metadata into temp_data and synchronizes the software-details
 * module through DBSyncHandler. If the crawler parameter isSWCleanupReq is "true", crawler data is
 * reset first and the parameter is set back to "false". A status listener, taken from taskProps or
 * made new, is registered for the run and removed at the end, while a static flag marks the sync
 * as running. The outer finally block may start ScriptRepoCRSSyncTask asynchronously when that
 * repository's cleanup was requested and it is not already running.
 */
package com.adventnet.sym.server.swpackage;

import com.adventnet.sym.server.config.ScriptRepoCRSSyncTask;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.inventory.InvSWUtils;
import com.adventnet.sym.server.inventory.InvUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SoftwareCRSSyncTask implements SchedulerExecutionInterface {

	public static final String TASK_NAME = "SoftwareCRSSync";
	Logger out = Logger.getLogger("CRSLogger");
	/**
	 * Static, so every instance shares it. It is set before the sync, cleared by the inner finally
	 * block and by stopTask, and read through isUpdateRunning.
	 */
	private static boolean isUpdating = false;
	private String baseFolder = "temp_data";

	public static boolean isUpdateRunning() {
		return isUpdating;
	}

	public void executeTask(Properties taskProps) {
		String sourceMethod = "executeTask";
		try {
			String isSWCleanupReq = DBSyncHandler.getCrawlerParam("isSWCleanupReq");
			// Exact, case-sensitive match on "true"; any other value, or none, skips the reset.
			if (isSWCleanupReq != null && isSWCleanupReq.equals(Boolean.TRUE.toString())) {
				DBSyncHandler.getInstance().resetCrawlerData();
				DBSyncHandler.updateCrawlerParam("isSWCleanupReq", Boolean.FALSE.toString());
			}
			isUpdating = true;
			Long loginId = null;
			Long startTime = System.currentTimeMillis();
			out.log(Level.INFO, "SoftwareCRSSyncTask Task is invoked at {0}", startTime);
			PackageCRSStatusListenerImp msgListner = null;
			DBSyncHandler syncHandler = DBSyncHandler.getInstance();
			syncHandler.initSynchHnd("SWDBUpdate");
			// The temp folder is cleared before the download, after a successful download and
			// again at the end of the run.
			syncHandler.deleteTempFolder(this.baseFolder);
			// Both keys are optional; without them a new listener is made and no login ID is set.
			if (taskProps.get("msgListner") != null) {
				msgListner = (PackageCRSStatusListenerImp) taskProps.get("msgListner");
			}
			if (taskProps.get("loginId") != null) {
				loginId = (Long) taskProps.get("loginId");
			}
			if (msgListner == null) {
				msgListner = new PackageCRSStatusListenerImp();
			}

			try {
				syncHandler.addListner(msgListner);
				msgListner.setModuleName("details");
				if (loginId != null) {
					msgListner.setLoginId(loginId);
				}
				// Only status 0 goes on to synchronization; any other value logs a warning and
				// skips it.
				int downloadStatus = syncHandler.downloadCRSFile(this.baseFolder);
				if (downloadStatus == 0) {
					int executionStatus = syncHandler.synchorinizeModule("software-details", this.baseFolder);
					// Both 0 and 1 count as success. Any other status logs a warning, and the temp
					// folder is still deleted.
					if ((executionStatus == 0) || (executionStatus == 1)) {
						// When auto-assign is enabled, queues an asynchronous inventory operation
						// with operationType 1908.
						if(InvSWUtils.getInstance().isAutoAssignEnabled()) {
							InvUtil invUtil = new InvUtil();
							Properties props = new Properties();
							props.put("operationType", 1908);
							invUtil.executeAsAsynTask(props);
						}
						if (msgListner != null) {
							msgListner.setModuleName("packag es");
						}
					} else {
						out.log(Level.WARNING, "Failed to update software details...");
					}
					syncHandler.deleteTempFolder(this.baseFolder);
				} else {
					out.log(Level.WARNING, "Failed to download crs-meta-data.xml");
				}
			} catch (Exception ex) {
				out.log(Level.WARNING, "Caught exception while executing SoftwareCRSSyncTask task.", ex);
			} finally {
				// Clears the running flag even when the download or sync throws.
				isUpdating = false;
			}
			Long endTime = System.currentTimeMillis();
			out.log(Level.INFO, "SoftwareCRSSyncTask Task is completed at " +endTime);
			// Completion and listener removal run after the inner try, so they happen even when
			// the sync failed. They are skipped only when an exception escapes to the outer catch.
			msgListner.completed();
			syncHandler.removeListner(msgListner);
			syncHandler.deleteTempFolder(this.baseFolder);
		} catch (Exception e) {
			out.log(Level.WARNING,"Exception while initiating software sync ", e);
		}finally {
			// Start the script repository sync when its cleanup was requested and it is not already running
			String isSRCleanupReq = DBSyncHandler.getCrawlerParam("isSRCleanupReq");
			if(isSRCleanupReq != null && isSRCleanupReq.equals(Boolean.TRUE.toString())) {
				new ScriptRepoCRSSyncTask();
				// This local name hides the static field, and it holds the script repository
				// task's running state.
				boolean isUpdating = ScriptRepoCRSSyncTask.isUpdateRunning();
				if(!isUpdating) {
					HashMap taskInfoMap = new HashMap();
					taskInfoMap.put("taskName","ScriptRepoCRSSyncTemplate");
					taskInfoMap.put("schedulerTime",System.currentTimeMillis());
					taskInfoMap.put("poolName","syncPool"); 
					Properties userProps = new Properties();
					// Runs in syncPool with empty user properties.
					ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.config.ScriptRepoCRSSyncTask", taskInfoMap, userProps);
				}
			}
		}
	}

	/**
	 * Stores the current time in epoch milliseconds, as a string, under PACK_LAST_UPDATE_TIME.
	 */
	private void updateTaskTime() {
		long updateTime = System.currentTimeMillis();
		String strTime = Long.toString(updateTime);
		DBSyncHandler.updateCrawlerParam("PACK_LAST_UPDATE_TIME", strTime);
	}

	/**
	 * Only clears the shared flag; it does not interrupt a download or sync already in progress.
	 */
	public void stopTask() {
		isUpdating = false;
	}

	public String toString() {
		return "SoftwareCRSSyncTask";
	}
}
