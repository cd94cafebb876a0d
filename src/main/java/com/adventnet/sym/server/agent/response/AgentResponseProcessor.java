/*
 * Consumes items from an in-memory queue, casts each payload to AgentResponse and writes its
 * toString line at INFO level to the "AgentResponseLogger" logger.
 */
package com.adventnet.sym.server.agent.response;

import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.MemoryOnlyDCQueueDataProcessor;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentResponseProcessor extends MemoryOnlyDCQueueDataProcessor {
	
	Logger agentResponseLogger = Logger.getLogger("AgentResponseLogger");
	
	public void processData(DCQueueData qData) {
		
		AgentResponse response = null;
		try {
			// A payload of another type throws ClassCastException here, which is caught and
			// printed; a null payload is skipped.
			response = (AgentResponse)qData.queueData;
			if(response != null)
			{
				agentResponseLogger.log(Level.INFO,response.toString());
			}
		}catch (Exception exp) {
			exp.printStackTrace();
		}

	}

	
}
