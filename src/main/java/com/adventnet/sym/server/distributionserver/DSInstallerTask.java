/*
 * Runs the install side of a scheduled distribution server job. It reads the listener, branch id,
 * task id and user name that DSInstallManager placed in the task properties, calls
 * DSMsiInstaller.installDS, and passes the result to DSInstallManager.processInstallationResult as
 * an install. Whatever happens, the finally block calls the listener's taskCompleted, which arms
 * the time-out check.
 */
package com.adventnet.sym.server.distributionserver;

import com.me.devicemanagement.framework.server.scheduler.DCTaskListener;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <P>
 * The Actual task which performs the installation activity of the
 * Distribution Server.
 * </P>
 *
 */
public class DSInstallerTask implements SchedulerExecutionInterface
{
   
    /**
     * Kept as a field so stopTask can reach the listener that executeTask stored.
     */
    private DCTaskListener listener = null;
    private Logger logger = Logger.getLogger("AgentInstallerLogger");
    
    @Override
    public void executeTask(Properties taskProps)
    {
        Long taskId = null;
        Long branchId = null;
        logger.log(Level.INFO, " ************* Executing the DSInstallService Task **************** ");
        
        try{
                
                listener = (DCTaskListener)taskProps.get("listener");
                branchId = (Long)taskProps.get("branchId");
                taskId = (Long)taskProps.get("taskId");
                String userName = (String)taskProps.get("userName");
                // Returning here still runs the finally block, so the time-out check is armed even
                // for a stopped task.
                if(listener!=null && listener.getTaskStopped())
                {
                        logger.log(Level.INFO, "DS Installation is stopped for branch id: "+branchId+" with taskId: "+taskId);
                        return;
                }
                if(branchId != null)
                {
                
                        Hashtable installResult = new DSMsiInstaller().installDS(branchId,userName);
                        // The task properties serve as branchProps; they carry branchId and, for
                        // retries, RESOURCE_ID.
                        DSInstallManager.processInstallationResult(installResult, true, taskProps);
                        logger.log(Level.INFO, " ************* Completed the DSInstallService Task **************** ");
                }
                else{
                    // Only logged; the finally block still signals completion.
                    logger.log(Level.INFO,"The branch id for DS Install is null ");                    
                }
           
        }
        catch(Exception exp)
        {
            logger.log(Level.WARNING, "Exception occured while execting the AgentInstall Task ", exp);
        }finally{
                if(listener != null){
                        listener.taskCompleted();
                }
        }
    }
    
  
	/**
	 * If executeTask has already run, this calls taskCompleted a second time and schedules another
	 * timer task; before that, the listener is null and nothing happens.
	 */
	public void stopTask() throws Exception {
		//only notifies the listener that the task is completed
		if(listener != null){
			 listener.taskCompleted();
		}
	}
}
