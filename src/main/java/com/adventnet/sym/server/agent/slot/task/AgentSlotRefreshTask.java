/*
 * Scheduled task that asks the AgentSlotProvider singleton to refresh its slot allotment and then
 * log it. The work sits between start and end banners stamped with the current time.
 * AgentSlotAllocationHandler runs it asynchronously, naming this class by its fully qualified
 * string. Exceptions are logged and swallowed, and the finally block writes the exit banner
 * whether or not the work failed.
 */
package com.adventnet.sym.server.agent.slot.task;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.agent.slot.AgentSlotProvider;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Logger;

/**
 * The RefreshTask is the task which refreshes the agent slots and logs the current slot allotment.
 */
public class AgentSlotRefreshTask implements SchedulerExecutionInterface
{
	/**
	 * Set in the constructor, which also logs each instance creation.
	 */
	private Logger logger = null;
	private static String sourceClass = "AgentSlotRefreshTask";
	public static final String TASK_NAME = "AgentSlotRefreshTask";
	
	public AgentSlotRefreshTask()
	{
		String sourceMethod = "AgentSlotAllocationMonitor";
		logger = Logger.getLogger("AgentSlotLogger");
		SyMLogger.info(logger, sourceClass, sourceMethod, "Creating instance...");
	}
	
	/**
	 * taskProps is not read. The refresh runs before the logging so that the logged allotment
	 * reflects it; if the refresh throws, the logging step is skipped.
	 */
	public void executeTask (Properties taskProps)
	{
		String sourceMethod = "executeTask";
		// Captured at entry for the start banner; the exit banner reads a fresh time, so the two
		// bracket the run.
		Long currTime = new Long(System.currentTimeMillis());
		
		SyMLogger.info(logger, sourceClass, sourceMethod, "\n\n-------------------------------------------------------------------------");
		SyMLogger.info(logger, sourceClass, sourceMethod, "\nEntering into executeTask() at "+SyMUtil.getDate(currTime.longValue()));
		SyMLogger.info(logger, sourceClass, sourceMethod, "\n-------------------------------------------------------------------------\n");
		try
		{
			// Refresh the slots alloted
			AgentSlotProvider.getInstance().refreshTheSlots();
			
			// Logging the current slot allotment
			AgentSlotProvider.getInstance().logCurrentSlotAllotment();
			
			SyMLogger.info(logger, sourceClass, sourceMethod, "Exiting from executeTask()");
		}
		catch(Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while refreshing the agent slots periodically", ex);
		}
		finally
		{
			SyMLogger.info(logger, sourceClass, sourceMethod, "\n\n-------------------------------------------------------------------------");
			SyMLogger.info(logger, sourceClass, sourceMethod, "\nExiting from executeTask() at "+SyMUtil.getDate(System.currentTimeMillis()));
			SyMLogger.info(logger, sourceClass, sourceMethod, "\n-------------------------------------------------------------------------\n");
		}
	}
	
	/**
	 * Returns the TASK_NAME of this task.
	 */
	public String toString()
	{
		return TASK_NAME;
	}
}
