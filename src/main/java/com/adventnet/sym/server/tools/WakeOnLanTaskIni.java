/*
 * Scheduler task that runs one wake-on-LAN job from the properties it is given. It hands the
 * resource data, resource list and settings to RemoteWakeOnLan. It then moves the
 * WakeOnTaskResourceRel rows still at status 8 or 9 to status 10 and stamps the completion time in
 * TaskDetails. Any exception is logged and ends the run, so a failure in the wake step leaves
 * those statuses and the completion time unchanged.
 */
package com.adventnet.sym.server.tools;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WakeOnLanTaskIni implements SchedulerExecutionInterface {
	private Logger logger = Logger.getLogger("WakeonLanLogger");
	/**
	 * Set from the taskId property on each run and passed to RemoteWakeOnLan.
	 */
	Long taskId = null;

	@Override
	public void executeTask(Properties taskProps) {
		try {
			Persistence pers = (Persistence) BeanUtil.lookup("Persistence");
			DataObject wolResourceDo = (DataObject) taskProps.get("wolResourceDo");
			Long[] resList = (Long[]) taskProps.get("resList");			
			HashMap settingMap = (HashMap) taskProps.get("settingMap");
			DataObject taskDetailsDO = (DataObject) taskProps.get("taskDetailsDO");
			taskId = (Long) taskProps.get("taskId");
			
			RemoteWakeOnLan remoteWol = new RemoteWakeOnLan(taskId);
			remoteWol.initiateWOL(wolResourceDo, resList, settingMap);

			Criteria inProgressCrit1 = new Criteria(new Column("WakeOnTaskResourceRel",
					"WOL_STATUS"), Integer.valueOf(8), QueryConstants.EQUAL);
			Criteria inProgressCrit2 = new Criteria(new Column("WakeOnTaskResourceRel",
					"WOL_STATUS"), Integer.valueOf(9), QueryConstants.EQUAL);
			Criteria inProgressCrit = inProgressCrit1.or(inProgressCrit2);
			// No TASK_ID filter is applied, so matching rows are picked by status and resource
			// alone.
			Criteria clearCrit = inProgressCrit.and(new Criteria(new Column(
					"WakeOnTaskResourceRel", "RESOURCE_ID"), resList,
					QueryConstants.IN));
			DataObject clearDO = pers.get("WakeOnTaskResourceRel", clearCrit);
			if (clearDO != null && !clearDO.isEmpty()) {
				// USED_OR_NOT is cleared and the status time stamped along with the status change.
				clearDO.set("WakeOnTaskResourceRel", "WOL_STATUS", 10);
				clearDO.set("WakeOnTaskResourceRel", "USED_OR_NOT", 0);
				clearDO.set("WakeOnTaskResourceRel", "STATUS_UPDATE_TIME",System.currentTimeMillis());
				pers.update(clearDO);
			}
			Row taskTime = taskDetailsDO.getFirstRow("TaskDetails");
			taskTime.set("COMPLETIONTIME", Long.valueOf(System.currentTimeMillis()));
			taskDetailsDO.updateRow(taskTime);
			pers.update(taskDetailsDO);
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Caught exception in WakeOnLanTaskIni : ",
					ex);
		}
	}
}
