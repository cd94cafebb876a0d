/*
 * Scheduler job chosen by the "scheduleName" property. "MaintenanceEmailWorkSchedule" sends the
 * maintenance reminder mail. "MaintenanceWorkSchedule" creates each active maintenance task by
 * reflection from its "classPath" and, if any passes its pre-checks, shuts the server down to
 * start maintenance. Any other name does nothing.
 */
package com.me.dconpremise.server.task;

import com.me.dconpremise.server.util.MaintenanceUtil;
import com.me.dconpremise.standalone.maintenance.MaintenanceAPI;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MaintenanceWindowTask implements SchedulerExecutionInterface {

    private Logger logger = Logger.getLogger(MaintenanceWindowTask.class.getName());

    @Override
    public void executeTask(Properties props) {
        try {
            // A missing scheduleName makes getProperty return null, and the equalsIgnoreCase call
            // then throws; the catch logs it.
            if (props.getProperty("scheduleName").equalsIgnoreCase("MaintenanceEmailWorkSchedule")) {
                logger.info("Email task has been invoked");
                MaintenanceUtil.sendMaintenanceEmail("desktopcentral.admin.mw.mail.reminder");
            } else if (props.getProperty("scheduleName").equalsIgnoreCase("MaintenanceWorkSchedule")) {

                Boolean doMaintenance = false;
                HashMap<Integer, Properties> taskProps = MaintenanceUtil.activeMaintenanceTaskProperties();

                // Looks up tasks by the keys 1 through size, so the map is expected to use
                // consecutive numbers starting at 1.
                for (int taskNumber = 1; taskNumber <= taskProps.size(); taskNumber++) {
                    Properties currentProfileProps = taskProps.get(taskNumber);
                    Class classDefinition = Class.forName(currentProfileProps.getProperty("classPath"));
                    // Each class needs an accessible no-argument constructor and must implement
                    // MaintenanceAPI, or an exception ends the run.
                    MaintenanceAPI obj = (MaintenanceAPI) classDefinition.newInstance();
                    // The first task that passes stops the loop. If task 1 fails and task 2
                    // passes, task 3 is never created.
                    if (obj.preChecks()) {
                        doMaintenance = true;
                        logger.info("Pre checks are satisfied, Starting thread");
                        break;
                    } else {
                        logger.info("Exiting as pre checks are not satisfied.");
                    }
                }
                if (doMaintenance) {
                    logger.info("Scheduled Server Maintenance Initiated.");
                    MaintenanceUtil.shutDownServerStartMaintenanceTask();
                } else {
                    logger.info("Pre checks failed for all tasks");
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Unable to start maintenance task", e);
        }
    }

}
