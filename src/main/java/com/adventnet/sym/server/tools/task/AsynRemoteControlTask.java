/*
 * Scheduled task that reads an integer operation type from its properties and runs the matching
 * remote-control maintenance. Only type 6201 does work: it first clears timed-out connections and
 * then timed-out agent contacts through RDSUtil. Every other type is only logged.
 */
package com.adventnet.sym.server.tools.task;

import com.adventnet.sym.server.tools.RDSUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Asynchronous remote control task, dispatched by operation type.
 */
public class AsynRemoteControlTask implements SchedulerExecutionInterface{

	private static Logger logger = Logger.getLogger(AsynRemoteControlTask.class.getName());

	@Override
	public void executeTask(Properties taskProps) {
		logger.log(Level.INFO,"**********************Executing AsynRemoteControlTask **************************");
		int operationType = 0;

		try {
			// A missing key or a value that is not an Integer throws here, and the catch below
			// absorbs it, so nothing is dispatched.
			operationType = ((Integer) taskProps.get("operationType")).intValue();

			switch (operationType) {
			// clear timed out connections
			case 6201:
				RDSUtil.getInstance().clearTimedOutConn();
				RDSUtil.getInstance().clearTimedOutAgentContact();
				break;
			default:
				logger.log(Level.INFO,"AsynRemoteControlTask execution not done !!");
				break;
			}
			logger.log(Level.FINEST,"Finished task execution for operationType: "+operationType+"customerId: "+taskProps.get("customerId"));

		} catch(Exception e) {
			// Exceptions are printed rather than rethrown, so the scheduler always sees a normal
			// return.
			e.printStackTrace();
		}
		logger.log(Level.INFO,"**********************Finished Executing AsynRemoteControlTask **************************");
	}

}//EOC
