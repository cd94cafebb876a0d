package com.me.dconpremise.server.task;

import com.me.dconpremise.server.util.MaintenanceUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Global (daily) task of the on-premise release: removes the Java heap dumps (*.hprof) that the
 * server leaves in its bin and logs folders. When a maintenance window is scheduled, its file
 * clean-up does this instead.
 */
public class DCOnPremiseGlobalTask implements SchedulerExecutionInterface {

    private static final Logger LOGGER = Logger.getLogger(DCOnPremiseGlobalTask.class.getName());

    @Override
    public void executeTask(Properties props) {
        // Skipped only when the schedule exists and is enabled. A disabled window leaves the
        // clean-up to this task.
        if (MaintenanceUtil.isMaintenanceScheduled() && MaintenanceUtil.maintenanceScheduleState()) {
            LOGGER.log(Level.INFO, "Heap dumps are left to the maintenance window");
            return;
        }
        cleanupHprofFiles();
    }

    public void cleanupHprofFiles() {
        String home = System.getProperty("server.home", ".");
        for (String folder : new String[]{"bin", "logs"}) {
            // Only the top level of bin and logs under server.home is searched; server.home
            // defaults to the working folder.
            File[] dumps = new File(home, folder).listFiles((dir, name) -> name.endsWith(".hprof"));
            for (File dump : dumps == null ? new File[0] : dumps) {
                // The size is read before the delete, since a removed file's length is 0.
                long size = dump.length();
                if (dump.delete()) {
                    LOGGER.log(Level.INFO, "Heap dump {0} ({1} bytes) removed", new Object[]{dump.getPath(), size});
                } else {
                    LOGGER.log(Level.WARNING, "Cannot remove heap dump {0}", dump.getPath());
                }
            }
        }
    }
}
