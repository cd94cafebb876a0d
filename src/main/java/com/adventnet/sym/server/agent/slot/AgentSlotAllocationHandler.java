/*
 * Scheduler entry point that sets up agent slot allocation. It obtains the AgentSlotProvider
 * singleton, then registers an AgentSlotSoMListenerImpl so domain add and delete events update
 * each domain's slot-settings last-modified metadata, and finally hands AgentSlotRefreshTask to
 * the scheduler to run asynchronously. Failures at any step are logged, not rethrown, so the
 * scheduler sees executeTask return normally.
 */
package com.adventnet.sym.server.agent.slot;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMListener;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * This is the handler class which initializes the AgentSlotProvider and it also
 * invokes the task AgentSlotRefreshTask.
 */
public class AgentSlotAllocationHandler implements SchedulerExecutionInterface 
{
	/**
	 * Shares the "AgentSlotLogger" logger with the listener and the refresh task, so all slot
	 * activity lands in one log.
	 */
	private Logger logger = Logger.getLogger("AgentSlotLogger");
	/**
	 * Together with each method's sourceMethod, this labels every SyMLogger line.
	 */
	private static String sourceClass = "AgentSlotAllocationHandler";
	
	/**
	 * taskProps is not read. The steps in the try run in order; if getting the provider throws, no
	 * listener is registered, no refresh is queued, and the error is only logged.
	 */
	public void executeTask (Properties taskProps)
	{
		String sourceMethod = "executeTask";
		SyMLogger.info(logger, sourceClass, sourceMethod, "\n\n-------------------------------------------------------------------------------------------------");
		SyMLogger.info(logger, sourceClass, sourceMethod, "\n------------------INITIALIZING THE AGENTSLOTPROVIDER(AgentSlotAllocationHandler)-------------------");
		SyMLogger.info(logger, sourceClass, sourceMethod, "\n---------------------------------------------------------------------------------------------------\n");
		
		try
		{
			SyMLogger.info(logger, sourceClass, sourceMethod, "starting of initialize()");
			SyMLogger.info(logger, sourceClass, sourceMethod, "AgentSlotProvider.getInstance() - going to invoke first time");
			AgentSlotProvider asProvider = AgentSlotProvider.getInstance();
			SyMLogger.info(logger, sourceClass, sourceMethod, "AgentSlotProvider.getInstance() - got the instance: "+asProvider);
			
			// Registering the AgentSlotSoMListenerImpl as the SoM listener in order to update the meta-data info i.e, last modified 
			// time of the agent slot settings for the domains.
			SoMListener listener = new AgentSlotSoMListenerImpl();
			// A new listener instance is created and added each time executeTask runs.
			SoMHandler.getInstance().addSoMListener(listener);
			
			// The refresh runs asynchronously, so executeTask returns and logs its end banner
			// without waiting for it.
			invokeRefreshAgentSlotTask();
			
			SyMLogger.info(logger, sourceClass, sourceMethod, "\n\n---------------------------------------------------------------------------------------");
			SyMLogger.info(logger, sourceClass, sourceMethod, "\n------------------END OF AGENTSLOTPROVIDER(AgentSlotAllocationHandler)-------------------");
			SyMLogger.info(logger, sourceClass, sourceMethod, "\n-----------------------------------------------------------------------------------------\n");
		}
		catch(Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while initializing from AgentSlotAllocationHandler...", ex);
		}
	}
	
	/**
	 * Invoking the task AgentSlotRefreshTask
	 */
	private void invokeRefreshAgentSlotTask()
	{
		String sourceMethod = "invokeRefreshSlotTask";
		SyMLogger.info(logger, sourceClass, sourceMethod, "Going to execute AgentSlotRefreshTask...");
		try
		{
			// The map carries the task name and the current time as scheduler time. The task class
			// is named by its fully qualified string, so moving or renaming AgentSlotRefreshTask
			// requires changing that string too. The empty Properties passes no task properties.
			HashMap taskInfoMap = new HashMap();
			taskInfoMap.put("taskName", "AgentSlotRefreshTask");
			taskInfoMap.put("schedulerTime", System.currentTimeMillis());
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Task Info which is passed to Scheduler.executeAsynchronously(): "+taskInfoMap);
			Properties prop = new Properties();
			ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.agent.slot.task.AgentSlotRefreshTask", 
					taskInfoMap, prop);
			SyMLogger.info(logger, sourceClass, sourceMethod, "AgentSlotRefreshTask is invoked in async mode");
		}
		catch(Exception ex)
		{
			// A scheduling failure is caught here, so executeTask still logs its end banner.
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while invoking AgentSlotRefreshTask.", ex);
		}
		
	}
	
}
