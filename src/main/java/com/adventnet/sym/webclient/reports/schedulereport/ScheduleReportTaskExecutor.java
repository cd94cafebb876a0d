package com.adventnet.sym.webclient.reports.schedulereport;

import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs a scheduled report task at once, outside its schedule: the task class its schedules run
 * (ScheduleReportTask) is handed to the scheduler with the task's properties (TASK_ID, ONDEMAND).
 */
public class ScheduleReportTaskExecutor {

    private static Logger out = Logger.getLogger("ScheduleReportLogger");

    /**
     * There are no instances; only the static method is used.
     */
    private ScheduleReportTaskExecutor() {
    }

    public static void executeTaskNow(Properties taskProps) throws SyMException {
        try {
            HashMap taskInfoMap = new HashMap();
            // The task name holds the TASK_ID. Without one it reads "ScheduleReportTask_null".
            taskInfoMap.put("taskName", "ScheduleReportTask_" + taskProps.get("TASK_ID"));
            // The current time, so the task runs at once.
            taskInfoMap.put("schedulerTime", Long.valueOf(System.currentTimeMillis()));
            taskInfoMap.put("poolName", "scheduleReportPool");
            out.log(Level.INFO, "Schedule report task {0} handed to the scheduler", taskProps.get("TASK_ID"));
            // The class is given by name and must match ScheduleReportTask's full name. Moving or
            // renaming that class breaks this call without a compile error.
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.webclient.reports.schedulereport.ScheduleReportTask", taskInfoMap, taskProps);
        } catch (Exception e) {
            // Any failure reaches the caller as a SyMException.
            throw new SyMException(1001, e);
        }
    }
}
