/*
 * Runs after a distribution-server service request to mark resources that never answered as timed
 * out. From the scheduler's task details it takes the task id. It first removes other finished
 * WANServiceScheduler schedules. It then recovers the service id saved as the SoM parameter
 * "WanServiceId" plus TASK_ID (27 if absent) and deletes that parameter. Next it selects the
 * task's SoMTaskToResourceRel rows whose ManagedComputer INSTALLATION_STATUS still equals the
 * status derived from the service id. It deletes every relation row of the task and calls
 * updateOperationTimedOutState for each selected resource. Data-access errors and all other errors
 * are caught separately, logged at SEVERE, and stop the run.
 */
package com.adventnet.sym.server.agent.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.agent.WANAgentInstallerUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DSServiceTrackerTask implements SchedulerExecutionInterface {

	Logger cfgstatuslogger = Logger.getLogger("DSAgentStatusLogger");

	@Override
	public void executeTask(Properties taskProps) {
		try {
			// The property must be a numeric String; otherwise the cast or parse throws and the
			// generic catch logs it.
			Long schedulerClassID = Long.valueOf((String) taskProps.get("schedulerClassID"));
			TaskUtil taskUtil = TaskUtil.getInstance();
			DataObject taskDetailsDO = taskUtil.getSchTaskDetailsDO(schedulerClassID);
			// Without a TaskDetails table the method returns before any cleanup or timeout
			// handling.
			if (!taskDetailsDO.containsTable("TaskDetails")) {
				return;
			}
			// Cleanup runs before the row null check, so it happens even when the row turns out to
			// be null.
			cleanUpExecutedTasks(schedulerClassID);
			Row taskDetailsRow = taskDetailsDO.getRow("TaskDetails");
			int serviceId = 27;
			if (taskDetailsRow == null) {
				return;
			}
			Long taskId = (Long) taskDetailsRow.get("TASK_ID");
			String serviceParam = SoMUtil.getSoMParameter("WanServiceId" + taskDetailsRow.get("TASK_ID"));
			// Example: a stored "3002" gives serviceId 3002, while no parameter keeps 27; a
			// non-numeric value throws here, before the parameter is deleted.
			serviceId = (serviceParam == null) ? serviceId : Integer.parseInt(serviceParam);
			// Deleted once read, so a later run for the same task falls back to 27.
			SoMUtil.deleteSoMParameter("WanServiceId" + taskDetailsRow.get("TASK_ID"));
			cfgstatuslogger.log(Level.INFO, "Executing DSServiceTrackerTask of Task Name " + taskDetailsRow.get("TASKNAME") + " with Service Id " + serviceId + " and Task ID " + taskId);
			SelectQuery resQuery = new SelectQueryImpl(Table.getTable("SoMTaskToResourceRel"));
			resQuery.addSelectColumn(new Column("SoMTaskToResourceRel", "*"));
			resQuery.addJoin(new Join("SoMTaskToResourceRel", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			// Worked value: service 3002 selects status 28; every other service id, including the
			// default 27, selects 27.
			Integer installStatus = (serviceId == 3002) ? 28 : 27;
			Criteria serviceInProgressCri = new Criteria(Column.getColumn("ManagedComputer", "INSTALLATION_STATUS"), installStatus, QueryConstants.EQUAL);
			Criteria taskIDCri = new Criteria(Column.getColumn("SoMTaskToResourceRel", "TASK_ID"), taskId, QueryConstants.EQUAL);
			resQuery.setCriteria(serviceInProgressCri.and(taskIDCri));
			DataObject taskToResDO = SyMUtil.getPersistenceLite().get(resQuery);
			// Resource ids are captured before the delete below removes the relation rows they
			// came from.
			List<Long> resIDList = DBUtil.getColumnValuesAsList(taskToResDO.getRows("SoMTaskToResourceRel"), "RESOURCE_ID");
			// This deletes by task id alone, so relation rows whose computer status no longer
			// matched are removed too and are not picked up by a later run.
			DataAccess.delete(taskIDCri);
			if (!(resIDList.isEmpty())) {
				cfgstatuslogger.log(Level.INFO, "Since no response received from Distribution Server, Updating operation timed out state for Res Id List " + resIDList + " of service ID " + serviceId);
				int operType = WANAgentInstallerUtil.getInstance().getAgentOperationConstant(serviceId);
				// Only service 3003 marks the update as a source-agent retry.
				boolean isSourceAgentRetry = (serviceId == 3003) ? true : false;
				AgentUtil agentUtil = new AgentUtil();
				for (Long resID : resIDList) {
					// Resources are updated one at a time; an exception on one ends the loop for
					// the rest through the outer catch.
					agentUtil.updateOperationTimedOutState(resID, operType, isSourceAgentRetry, "DC-SYSTEM-USER");
				}
			} else {
				cfgstatuslogger.log(Level.INFO, "No res id obtained. service id {0}", serviceId);
			}
		} catch (DataAccessException ex) {
			cfgstatuslogger.log(Level.SEVERE, "Exception in Updating operation timed out", ex);
		} catch (Exception ex) {
			cfgstatuslogger.log(Level.SEVERE, "Exception in getting Resource ids from SoMTaskToResourceRel", ex);
		}
	}

	private void cleanUpExecutedTasks(Long schedulerClassID) {
		try {
			// Other schedules whose names match the WANServiceScheduler pattern are examined; the
			// second criterion excludes the one equal to this scheduler class id.
			Criteria crit = new Criteria(Column.getColumn("SchedulerClasses", "SCHEDULER_NAME"), "WANServiceScheduler*", QueryConstants.LIKE);
			crit = crit.and(new Criteria(Column.getColumn("SchedulerClasses", "SCHEDULER_NAME"), schedulerClassID, QueryConstants.NOT_EQUAL));
			List schedulerNames = ApiFactoryProvider.getSchedulerAPI().getSchedulesForCriteria(crit);
			for (Object schName : schedulerNames) {
				Long nextExecTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule((String) schName);
				// A next execution time of -1 is the only case whose task schedule is removed; a
				// null time is skipped.
				if (nextExecTime != null && nextExecTime == -1) {
					Long taskID = ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule((String) schName);
					SchedulerInfo.getInstance().removeScheduleForTask(taskID);
				}
			}
		} catch (Exception ex) {
			// Cleanup failures are logged and do not stop executeTask.
			cfgstatuslogger.log(Level.SEVERE, "Exception in Cleaning up executed tasks " + schedulerClassID, ex);
		}
	}
}
