/*
 * Runs as a scheduled task that sets the agent and distribution-server warning flags to "true".
 * AgentMstAccessUtil reads these flags before it shows the matching warning messages. Any
 * exception is logged and not rethrown.
 */
package com.me.dconpremise.server.authentication.task;

import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentMstAccessWarningTask implements SchedulerExecutionInterface {
	Logger logger = Logger.getLogger(AgentMstAccessWarningTask.class.getName());
	
	@Override
	public void executeTask(Properties props) {
		try {	
			SyMUtil.updateServerParameter("agent_mst_access_warning", "true");
			SyMUtil.updateServerParameter("ds_mst_access_warning", "true");
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured in AgentMstAccessBlockTask", e);
		}
	}
}
