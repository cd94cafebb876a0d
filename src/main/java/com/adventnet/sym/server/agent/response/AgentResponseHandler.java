/*
 * Wraps an AgentResponse in a queue item stamped with the current time and posts it to the
 * "agent-response" queue, where a processor such as AgentResponseProcessor consumes it; callers
 * reach it through the shared instance.
 */
package com.adventnet.sym.server.agent.response;

import com.me.devicemanagement.framework.server.queue.DCQueue;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;

public class AgentResponseHandler {

	private static AgentResponseHandler handler = null;

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static AgentResponseHandler getInstance() {
		if (handler == null) {
			handler = new AgentResponseHandler();
		}
		return handler;
	}

	public void addToResponseQueue(AgentResponse response) {
		try {
			DCQueue queue = null;
			queue = DCQueueHandler.getQueue("agent-response");
			// If no queue is registered under that name the response is dropped; any exception is
			// printed, not thrown.
			if (queue != null) {
				DCQueueData queueData = new DCQueueData();
				queueData.postTime = System.currentTimeMillis();
				queueData.queueData = response;
				queue.addToQueue(queueData);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

}
