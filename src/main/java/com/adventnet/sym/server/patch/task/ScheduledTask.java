/*
 * Scheduler entry point that turns a schedule trigger into an immediate task run. executeTask
 * reads taskID and schedulerClassID from the trigger properties and looks up the task owner and
 * the TaskDetails linked to the scheduler class. When that row exists, it builds properties with
 * the task ID, operation type and current device list and hands them to DCTaskExecutor.executeNow.
 * Otherwise it calls updateTaskDetails with an empty property set. Any exception is logged and
 * printed, not rethrown.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * ScheduledTask executes scheduled scan tasks
 *
 */
public class ScheduledTask implements SchedulerExecutionInterface {

	private Logger logger = Logger.getLogger("PatchManagementLogger");
	private DCEventLogUtil eventutil = null;

	public ScheduledTask() {
		eventutil = DCEventLogUtil.getInstance();
	}

	/**
	 * Runs the task linked to the scheduler class through DCTaskExecutor.
	 */
	@Override
	public void executeTask(Properties taskProps) {

		logger.log(Level.INFO, "**********************Executing ScheduledTask **************************");
		TaskUtil taskUtil = null;
		int operationType = 0;
		ArrayList deviceList = null;
		PatchUtil patchutil = null;
		DCTaskExecutor taskExecutor = null;
		Properties properties = null;
		Long taskid = 0L;
		String userName = null;

		try {
			taskUtil = TaskUtil.getInstance();
			eventutil = DCEventLogUtil.getInstance();
			patchutil = PatchUtil.getInstance();
			taskExecutor = new DCTaskExecutor();
			properties = new Properties();
			// parseLong throws on a missing or non-numeric taskID. That goes to the catch and
			// skips the run.
			taskid = Long.parseLong(taskProps.getProperty("taskID"));

			if (taskid != null) {
				Properties prop = taskUtil.getTaskProperties(taskid);
				userName = (String) prop.get("OWNER");
			}
			Long schedulerClassID = Long.valueOf(taskProps.getProperty("schedulerClassID")).longValue();
			DataObject taskDetailsDO = taskUtil.getSchTaskDetailsDO(schedulerClassID);
			if (taskDetailsDO.getRow("TaskDetails") != null) {
				Row taskDetailsRow = taskDetailsDO.getFirstRow("TaskDetails");
				// The executor gets the task ID read from TaskDetails, not the taskID from the
				// trigger properties.
				Long taskID = (Long) taskDetailsRow.get("TASK_ID");
				operationType = (Integer) taskDetailsRow.get("TYPE");
				// The device list is loaded before the operation-type check, so it is fetched even
				// for type 5, where it is not passed on.
				deviceList = patchutil.getDeviceList((Criteria) null);

				properties.put("isScheduled", true);
				properties.put("taskId", taskID);
				properties.put("operationType", operationType);
				// For operation type 5, neither devices nor COUNTER is set. For every other type,
				// COUNTER is set to the size of the device list.
				if (operationType != 5) {
					properties.put("devices", deviceList);
					properties.put("COUNTER", deviceList.size());
				}
				taskExecutor.executeNow(properties);
			} else {
				// properties is still empty here, since only the branch above fills it.
				taskUtil.updateTaskDetails(taskid, properties);
			}
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception occured while executing ScheduledTask !!!" + e);
			e.printStackTrace();
		} 
	}
}
