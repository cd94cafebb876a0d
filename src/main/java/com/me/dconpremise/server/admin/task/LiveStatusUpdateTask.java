/*
 * Runs as a scheduled task that refreshes resource live status. Each run creates a new
 * LiveStatusUpdator and calls updateResourceStatus, with log lines before and after.
 */
package com.me.dconpremise.server.admin.task;

import com.adventnet.sym.server.admin.LiveStatusUpdator;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LiveStatusUpdateTask implements SchedulerExecutionInterface{
    private Logger logger = Logger.getLogger("LiveStatusLogger");
    
    @Override
    public void executeTask(Properties taskProps) {
        logger.log(Level.INFO,"Going to execute Live status updator task...");
        LiveStatusUpdator updatorObj = new LiveStatusUpdator();
        // If this throws, the completion line is not logged and the exception reaches the
        // scheduler.
        updatorObj.updateResourceStatus();
        logger.log(Level.INFO,"Live status updator task completed successfully...");
    }
    
}
