/*
 * Scheduled task that logs its start time and calls SystemToolsLogUtil to delete log files for all
 * customers. Any exception is printed to standard error and not rethrown.
 */
package com.adventnet.sym.server.tools.task;

import com.adventnet.sym.server.tools.SystemToolsLogUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ToolsLogCleanupTask implements SchedulerExecutionInterface{

	public static final String TASK_NAME="DCToolsLogCleanupTask";
	private Logger logger ; 
	public ToolsLogCleanupTask()
	{
		logger=Logger.getLogger(ToolsLogCleanupTask.class.getName());
	}
        @Override
	public void executeTask(Properties taskProps) {
		//Log the start time of log cleanup task for easy debugging 
		Long startTime = new Long(System.currentTimeMillis());
		logger.log(Level.INFO, "********** ToolsLog Cleanup Task is invoked at "+startTime+" **********");
    	try{
                    SystemToolsLogUtil.deleteLogFilesForAllCustomers();
                }catch(Exception e){
                		e.printStackTrace();
                    }
	}

	public String toString() {
		// Returns a different string from TASK_NAME, so the two are not interchangeable.
		return "ToolsLogCleanupTask";
	}

}
