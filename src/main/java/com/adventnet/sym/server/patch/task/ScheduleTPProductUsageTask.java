/*
 * Scheduler task whose executeTask body is empty, so each scheduled run returns at once without
 * reading its properties or changing any state.
 */
package com.adventnet.sym.server.patch.task;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Logger;

public class ScheduleTPProductUsageTask  implements SchedulerExecutionInterface{
	private Logger logger = Logger.getLogger(ScheduleTPProductUsageTask.class.getName());

	@Override
	public void executeTask(Properties taskInfoProps) {
	}
}
