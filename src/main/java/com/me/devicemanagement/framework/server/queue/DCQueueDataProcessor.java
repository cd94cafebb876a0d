package com.me.devicemanagement.framework.server.queue;

import java.util.logging.Logger;

/**
 * Handles the items of one queue, one at a time, in the order they were added.
 */
public abstract class DCQueueDataProcessor {

    protected Logger logger = Logger.getLogger(DCQueueDataProcessor.class.getName());

    /**
     * If this throws, the queue logs the error and drops the item.
     */
    public abstract void processData(DCQueueData qData);
}
