/*
 * Singleton helper that builds the default scheduler properties for the retry agent install task.
 * It also tears that schedule down along with its stored configuration.
 */
package com.adventnet.sym.server.admin.task;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RetryAgentInstallTaskUtil {
    
    private static RetryAgentInstallTaskUtil retryAgentInstallTaskUtil=null;
    private static Logger logger =Logger.getLogger("AgentInstallerLogger");
    
    private RetryAgentInstallTaskUtil(){
        
    }
    
    public static RetryAgentInstallTaskUtil getInstance(){
        // Creates the instance lazily on the first call and returns the same one afterwards.
        retryAgentInstallTaskUtil= (retryAgentInstallTaskUtil== null)?new RetryAgentInstallTaskUtil():retryAgentInstallTaskUtil;
        return retryAgentInstallTaskUtil;   
    }
    
    
    /**
     * Returns a new raw map on each call. The map describes an Hourly schedule repeating every 2
     * hours that runs RetryAgentInstallTask with operation type 17, all taken from
     * RetryAgentInstallTaskConstants.
     */
    public HashMap constructDefaultTaskProps(){

        String period = RetryAgentInstallTaskConstants.DEFAULT_PERIOD;
        String unit= RetryAgentInstallTaskConstants.DEFAULT_PERIOD_UNIT;
        
        HashMap schedulerProps = new HashMap();
        schedulerProps.put("workflowName", RetryAgentInstallTaskConstants.TASK_NAME);
        schedulerProps.put("schedulerName", RetryAgentInstallTaskConstants.SCHEDULE_NAME);
        schedulerProps.put("taskName", RetryAgentInstallTaskConstants.TASK_NAME);
        schedulerProps.put("className", RetryAgentInstallTaskConstants.TASK_CLASS);                       
        schedulerProps.put("schType", "Hourly");        
        schedulerProps.put("timePeriod", period);
        schedulerProps.put("unitOfTime", unit);        
        schedulerProps.put("operationType", "17");
        return schedulerProps;
    }
    
    public void deleteRetryAgentTask(){
        try {
            ApiFactoryProvider.getSchedulerAPI().removeScheduler(RetryAgentInstallTaskConstants.SCHEDULE_NAME);
            // A null criteria deletes every RetryAgentConfig row. This runs only if removing the
            // scheduler did not throw, and any failure of either step is logged at SEVERE.
            DataAccess.delete("RetryAgentConfig", (Criteria) null);
        }        
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while deleting RetryAgent Task");
        }
      
    }
    
    
}
