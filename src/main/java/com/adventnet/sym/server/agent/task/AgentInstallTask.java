/*
 * Runs one scheduled agent install for a single resource. It reads listener, resourceId, taskId
 * and userName from the task properties, skips the work if the listener reports the task stopped,
 * and otherwise builds an InstallServiceProvider for that resource and user and calls
 * installAgent. Whatever the outcome (skipped, null resource, success or exception), the finally
 * block reports completion to the listener when one was supplied. The properties are kept in a
 * field so that stopTask can hand the same object back to the listener.
 */
package com.adventnet.sym.server.agent.task;

import com.adventnet.sym.server.agent.AgentTaskListener;
import com.adventnet.sym.server.agent.InstallServiceProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Logger;

public class AgentInstallTask implements SchedulerExecutionInterface {

   InstallServiceProvider installProvider = null;
    private Logger logger = Logger
        .getLogger("AgentInstallerLogger");
        
    private AgentTaskListener listener = null;
    private Properties taskProps = null;

    @Override
    public void executeTask(Properties taskProps) {
        // Stored so that stopTask can report completion with the same properties that started this
        // run.
        this.taskProps = taskProps;
        Long taskId = null;
        Long resourceId = null;
        logger.log(java.util.logging.Level.INFO,
            " ************* Executing the AgentInstall Task **************** ");
        try {
            // A value of the wrong type makes one of these casts throw ClassCastException, which
            // the catch below logs; if the listener cast itself fails, the field keeps whatever an
            // earlier run on this instance left there.
            listener = (AgentTaskListener) taskProps.get("listener");
            resourceId = (Long) taskProps.get("resourceId");
            taskId = (Long) taskProps.get("taskId");
            String userName = (String) taskProps.get("userName");
            // The early return still passes through finally, so the listener is told the task
            // completed even though nothing was installed.
            if (listener != null && listener.getTaskStopped()) {
                  logger.log(java.util.logging.Level.INFO,
                     "Agent Installation is stopped for resource id: "+resourceId+" with taskId: "+taskId);
                  return;
            }
            if (resourceId != null) {
                installProvider = new InstallServiceProvider(resourceId,userName);
                installProvider.installAgent();
                  logger.log(java.util.logging.Level.INFO,
                     " ************* Completed the AgentInstall Task **************** ");
            } else {
                // A missing resource is only logged; the listener is still notified in finally.
                logger.log(java.util.logging.Level.INFO, "The resourceID for agentInstall is null ");
            }
        } catch (Exception exp) {
              // The exception is logged and not rethrown, so the caller sees a normal return.
              logger.log(java.util.logging.Level.WARNING,
                 "Exception occured while execting the AgentInstall Task ", exp);
        } finally {
            if (listener != null) {
                listener.taskCompleted(taskProps);
            }
        }

    }

    /**
     * Only reports completion and does not interrupt a running installAgent call; it does nothing
     * until executeTask has read a listener.
     */
    public void stopTask() throws Exception {
        if (listener != null) {
            listener.taskCompleted(taskProps);
        }
    }

}
