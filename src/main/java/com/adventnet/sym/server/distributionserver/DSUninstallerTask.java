/*
 * Runs a scheduled uninstall of a branch's distribution server. It reads the listener, branch id,
 * task id and user name from the task properties and returns early if the listener reports the
 * task stopped. Otherwise it runs the uninstall and passes the result to DSInstallManager.
 */
package com.adventnet.sym.server.distributionserver;

import com.me.devicemanagement.framework.server.scheduler.DCTaskListener;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DSUninstallerTask implements SchedulerExecutionInterface
{
    /**
     * Set on each executeTask run; until then, stopTask finds it null and does nothing.
     */
    private DCTaskListener listener     = null; 
    private Logger         logger       = Logger.getLogger("AgentInstallerLogger");
    
    public void executeTask(Properties taskProps) 
    {
        Long branchId = null;
        Long taskId = null;
        logger.log(Level.INFO, " ************* Executing the DSUninstallerTask Task **************** ");
        try
        {
            listener        = (DCTaskListener)taskProps.get("listener");
            branchId = (Long)taskProps.get("branchId");
            taskId          = (Long)taskProps.get("taskId");
            String userName = (String)taskProps.get("userName");
            // The stop check happens only once, before the uninstall starts; a stop requested
            // later does not interrupt the native call.
            if(listener != null && listener.getTaskStopped())
            {
                logger.log(Level.INFO, "DS UnInstallation is stopped for branch id: " + branchId + " with taskId: " + taskId);
                return;
            }
            if (branchId != null) 
            {
                Hashtable installResult = new DSMsiInstaller().unInstallDS(branchId, userName);               
                // The result table and the original task properties are passed on together for
                // processing.
                DSInstallManager.processInstallationResult(installResult, true, taskProps);
                logger.log(Level.INFO, " ************* Completed the DSUninstallerTask Task **************** ");
            } 
            else
            {
                logger.log(Level.INFO, "The branch id for DS UnInstall is null ");
            }
        }
        catch (Exception exp)
        {
            logger.log(Level.WARNING, "Exception occured while execting the DSUninstaller Task ", exp);
        }
        finally
        {
            // Runs on every exit, including the early stopped return and exceptions, so the
            // listener is always told the task completed once a listener was found.
            if (listener != null)
            {
                listener.taskCompleted();
            }
        }
    }
    public void stopTask() throws Exception 
    { 
        if(listener != null)
        {
            listener.taskCompleted();
        }
    }
}
