package com.me.devicemanagement.framework.server.queue;

/**
 * Handles the items of one queue, one at a time, in the order they were added.
 */
public abstract class DCQueueDataProcessor {

    public abstract void processData(DCQueueData qData);
}
