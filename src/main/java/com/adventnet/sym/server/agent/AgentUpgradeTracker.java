/*
 * Scheduled task that reads a resourceId from its task properties and, if the upgrade manager
 * still reports an upgrade in progress for that resource, records a connectivity-issue upgrade
 * status for it.
 */
package com.adventnet.sym.server.agent;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentUpgradeTracker implements SchedulerExecutionInterface {

    private Logger somLogger = Logger.getLogger("SoMLogger");

    @Override
    public void executeTask(Properties taskProps) {
        somLogger.log(Level.INFO, "Inside executeTask of Agent upgrade tracker..");
        // parseLong throws when the property is missing or not numeric, which ends the task before
        // any status check.
        Long resourceId = Long.parseLong(taskProps.getProperty("resourceId"));
       Logger.getLogger(AgentUpgradeTracker.class.getName()).log(Level.SEVERE, null,"AgentUpgradeTracker");
        if (AgentUpgradeManager.getInstance().isUpgradeInProgress(resourceId)) {
            AgentUpgradeManager.getInstance().updateAgentUpgradeStatusFromServer(resourceId, "dc.db.som.status.upgrade_connectivity_issue");
        }
    }

}
