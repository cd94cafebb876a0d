package com.me.devicemanagement.framework.server.queue;

import java.util.Map;

/**
 * One item of a queue: its data, its type (which the processor branches on; -1, the processors'
 * plain data, unless the poster sets one), when it was posted,
 * and the rows that describe it in the queue's tables while it waits.
 */
public class DCQueueData {

    /**
     * QINFO_ID of the item's table row; null for items kept in Redis or in memory.
     */
    public Long queueDataId;
    public int queueDataType = -1;
    public Object queueData;
    /**
     * File under the queue's folder; named when the item is first written.
     */
    public String fileName;
    /**
     * 0 until posted; addToQueue stamps the current time.
     */
    public long postTime;
    public Long customerID;
    public Long remoteOfficeID;
    public boolean priority;
    public boolean isCompressed;
    public boolean overwriteFile;
    public Map<String, Object> queueExtnTableData;
    public Map<String, Object> priorityQRefTableData;

    @Override
    public String toString() {
        return "DCQueueData[id=" + queueDataId + ", type=" + queueDataType + ", file=" + fileName + ", postTime=" + postTime
                + ", customerID=" + customerID + ", remoteOfficeID=" + remoteOfficeID + ", priority=" + priority + "]";
    }
}
