package com.me.devicemanagement.onpremise.server.queue;

/**
 * Reads the data of queue items held in Redis-backed queues, the same way as file-backed ones.
 */
public class RedisQueueHelper extends DefaultQueueHelper
{
}
