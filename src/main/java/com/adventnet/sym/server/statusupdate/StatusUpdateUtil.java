/*
 * Wraps the shared clock and the "agent-status-data" queue behind a lazily created single
 * instance, so a caller can build a DCQueueData record from four values and add it to that named
 * queue in one call.
 */
package com.adventnet.sym.server.statusupdate;

import com.me.devicemanagement.framework.server.queue.DCQueue;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Logger;

public class StatusUpdateUtil {
	Logger statusupdatelogger = Logger.getLogger("StatusUpdateQueueLogger");
	String sourceClass = "StatusUpdateUtil";
	
	private static StatusUpdateUtil statusUpdateUtil = null;

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static StatusUpdateUtil getInstance() {
        if (statusUpdateUtil == null) {
        	statusUpdateUtil = new StatusUpdateUtil();
        }
        return statusUpdateUtil;
    }
	
	public long getCurrentTime(){
		return SyMUtil.getInstance().getCurrentTimeInMillis();
	}
	
	/**
	 * Adds agent status data to the "agent-status-data" queue.
	 * @param qFileName
	 * @param postTime
	 * @param qData
	 * @param qDataType
	 * @throws Exception
	 */
	public void addAgentStatusDataToQueue(String qFileName,long postTime,String qData,int qDataType) throws Exception{
		// The queue is looked up by name on each call. The four arguments are copied into the
		// record's public fields before the record is added.
		DCQueue queue = DCQueueHandler.getQueue("agent-status-data");
		
		DCQueueData queueData = new DCQueueData();
		
		queueData.fileName = qFileName;
		queueData.postTime = postTime;
		queueData.queueData = qData;
		queueData.queueDataType = qDataType;
		
		queue.addToQueue(queueData);
	}
}
