package com.adventnet.wms.servercommon.kafka;

/**
 * Failure of the Kafka queue: configuration not loaded, producer not available or a send that failed.
 */
public class WMSKafkaQueueException extends RuntimeException
{
    /**
     * Unchecked, so callers of the queue are not forced to catch it.
     */
    public WMSKafkaQueueException()
    {
        super();
    }

    public WMSKafkaQueueException(String message)
    {
        super(message);
    }
}
