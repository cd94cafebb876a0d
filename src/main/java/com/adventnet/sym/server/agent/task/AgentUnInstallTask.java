/*
 * Runs one scheduled agent uninstall for a single resource, following the same flow as
 * AgentInstallTask but calling unInstallAgent. It takes listener, resourceId, taskId and userName
 * from the properties, returns early if the listener says the task was stopped, and otherwise
 * uninstalls through an InstallServiceProvider built for the resource and user. The finally block
 * notifies any listener on every path, and stopTask reuses the stored properties for the same
 * notification.
 */
package com.adventnet.sym.server.agent.task;

import com.adventnet.sym.server.agent.AgentTaskListener;
import com.adventnet.sym.server.agent.InstallServiceProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Logger;

public class AgentUnInstallTask implements SchedulerExecutionInterface {

    InstallServiceProvider serviceProvider ;
    private Logger logger = Logger
        .getLogger("AgentInstallerLogger");

    private AgentTaskListener listener = null;
    private Properties taskProps = null;

    @Override
    public void executeTask(Properties taskProps) {
        // Kept in a field so that both the finally block and stopTask pass the listener the very
        // object this run received.
        this.taskProps = taskProps;
          Long resourceId = null;
          Long taskId = null;
        logger.log(java.util.logging.Level.INFO,
            " ************* Executing the AgentUnInstall Task **************** ");
        try {
            listener = (AgentTaskListener) taskProps.get("listener");
            resourceId = (Long) taskProps.get("resourceId");
            taskId = (Long) taskProps.get("taskId");
            String userName = (String) taskProps.get("userName");
            // Returning here still runs finally, so a stopped task is reported to the listener as
            // completed.
            if (listener != null && listener.getTaskStopped()) {
                  logger.log(java.util.logging.Level.INFO,
                     "Agent Uninstallation is stopped for resource id: "+resourceId+" with taskId: "+taskId);
                  return;
            }
            if (resourceId != null) {
                // A fresh provider is created on each run; the field holds only the most recent
                // one.
                serviceProvider = new InstallServiceProvider(resourceId,userName);
                serviceProvider.unInstallAgent();
                  logger.log(java.util.logging.Level.INFO,
                     " ************* Completed the AgentUnInstall Task **************** ");
            } else {
                // A null resource id is not treated as an error and triggers no uninstall.
                logger.log(java.util.logging.Level.INFO, "The resourceID for agentUninstall is null ");
            }

        } catch (Exception exp) {
              // Errors, including bad casts of the properties above, are logged here and
              // swallowed.
              logger.log(java.util.logging.Level.WARNING,
                 "Exception occured while execting the AgentUnInstall Task ", exp);
        } finally {
            if (listener != null) {
                listener.taskCompleted(this.taskProps);
            }
        }

    }

    /**
     * It signals completion but does not halt unInstallAgent; with no earlier executeTask the
     * listener is null and nothing happens.
     */
    public void stopTask() throws Exception {
        if (listener != null) {
            listener.taskCompleted(taskProps);
        }
    }
}
