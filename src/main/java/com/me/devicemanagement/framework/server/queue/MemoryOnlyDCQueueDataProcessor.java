package com.me.devicemanagement.framework.server.queue;

/**
 * A processor whose queue keeps its items in memory only: they hold live objects and are neither
 * written to the queue's tables nor kept over a restart.
 */
public abstract class MemoryOnlyDCQueueDataProcessor extends DCQueueDataProcessor {
}
