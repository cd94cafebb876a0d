/*
 * Handles the end of an agent distribution run. Once the distributor reports its task complete,
 * the code waits out the distributor's timeout. It then marks the remaining resources as failed,
 * clears them, cancels the timer and runs completion handling.
 */
package com.adventnet.sym.server.admin.task;

import com.adventnet.sym.server.agent.AgentDistributor;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AsynSoMTask implements SchedulerExecutionInterface {
    
    private static Logger somLogger = Logger.getLogger("SoMLogger");
    @Override
    public void executeTask(Properties taskProps) {
        int operationType = (Integer) taskProps.get("operationType");
        switch (operationType) {
            case 6005: {
                somLogger.log(Level.INFO, "Currently running AsynSoMTask with taskprops.." + taskProps);
                AgentDistributor agentDistributor = (AgentDistributor) taskProps.get("agentDistributor");
                String userName = (String) taskProps.get("userName");
                try{
                    // When the task is not complete, the method does nothing further.
                    if (agentDistributor.isTask_complete()) {
                        // Wait until the timeout after the actual timer start has elapsed
                        while (true) {
                            Thread.sleep(1000);
                            if (agentDistributor.getActualTimer() == -1) {
                                agentDistributor.setActualTimer(System.currentTimeMillis());
                            }
                            if (!(agentDistributor.getActualTimer() == -1 || System.currentTimeMillis() <= (agentDistributor.getActualTimer() + (agentDistributor.getTimeout())))) {
                                break;
                            }

                        }
                    agentDistributor.updateFailedStatus(userName);
                    agentDistributor.getResourceIds().clear();
                    agentDistributor.getTimer().cancel();
                    agentDistributor.handleActualTaskCompletion();
                    }
                }
                catch(Exception ex){
                   somLogger.log(Level.SEVERE, "exception in handling all tasks completion for username " + userName, ex);
                }
                break;
            }

            default: {
                somLogger.log(Level.SEVERE, "Unknown operation type..");
                break;
            }
        }
    }
    
}
