/*
 * Performs background agent MSI regeneration, choosing the work from the integer operationType in
 * the task properties. After a configurable delay, 6000 modifies MSI properties overall and 6001
 * regenerates agents for one customer. 6002 updates the LAN agent (non-MSP only) and every branch
 * office, and 6006 updates only the listed BranchIds. Any other value skips the switch but still
 * gets the delay and the follow-up call to handleMSTGenerationFailedMessage. Any exception ends
 * the run, is printed to standard error, and skips that follow-up.
 */
package com.adventnet.sym.server.agent.task;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.agent.AgentUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AsynAgentMSICreationTask implements SchedulerExecutionInterface {

	private static Logger logger = Logger.getLogger(AsynAgentMSICreationTask.class.getName());
	private static Logger mstCreationLogger = Logger.getLogger("MSTCreationLogger"); 
	@Override
	public void executeTask(Properties taskProps) {
		logger.log(Level.INFO,"**********************Executing AsynAgentMSICreationTask **************************"); 
		AgentUtil agentUtil = null;
		int operationType=0;
		try {
			agentUtil = new AgentUtil();
			Long customerId = null;
			// If operationType is missing, unboxing throws NullPointerException before any work
			// starts, and the catch swallows it.
			operationType = (Integer) taskProps.get("operationType");	
			// The configured delay must be a Long and is slept in milliseconds on this thread
			// before any branch runs.
			Thread.sleep((Long)WANHandler.getInstance().getAgentMSTParameter("THREAD_DELAY"));
			switch(operationType){
			case 6000:
				mstCreationLogger.log(Level.INFO," %%%%%%%%%%%% While AsynAgentMSICreationTask  AGENT_MSI_CREATION calling for Regenerate Agents, OVERALL  %%%%%%%%%%%% ");
				agentUtil.modifyMSIProperties();
				break;

			case 6001:
				customerId = (Long)taskProps.get("customerId");
				// Unboxing a missing isModifyDSAgentMSIs throws, abandoning the task before
				// regeneration and before the failed-message handling.
				boolean isModifyDSAgentMSIs = (boolean)taskProps.get("isModifyDSAgentMSIs");
				mstCreationLogger.log(Level.INFO," %%%%%%%%%%%% While AsynAgentMSICreationTask  AGENT_RECREATION  calling for Regenerate Agents, CUSTOMER  %%%%%%%%%%%% ");
				agentUtil.regenerateAgentsForCustomer(isModifyDSAgentMSIs,customerId);

				break;

			case 6002:

				mstCreationLogger.log(Level.INFO," Modifying MSI property for all branch offices ");
				// In MSP mode the LAN agent step is skipped, but branch offices are still
				// modified.
				if(!CustomerInfoUtil.getInstance().isMSP()){
					agentUtil.ModifyLanAgent();
				}
				WANHandler.getInstance().modifyMSIPropertyForBranchOffice();
			
				break;

			case 6006:

				mstCreationLogger.log(Level.INFO," Modifying MSI property for specified branch offices ");
				// Only the offices named in this array are modified, unlike the overall
				// branch-office call in the 6002 case.
				String[] id = (String[])taskProps.get("BranchIds");
				WANHandler.getInstance().modifyMSIPropertyForBranchOffice(id);

				break;

			}
			
			// Runs after every matched or unmatched operationType, but only when nothing above
			// threw.
			WANHandler.getInstance().handleMSTGenerationFailedMessage();
			logger.log(Level.FINEST, "Finished task execution for operationType: "+operationType +
					"customerId: "+taskProps.get("customerId"));

		} catch (Exception e) {
			// The stack trace goes to standard error rather than either logger.
			e.printStackTrace();
		}
		logger.log(Level.INFO,"**********************Finished Executing AsynAgentMSICreationTask **************************"); 
	}
}
