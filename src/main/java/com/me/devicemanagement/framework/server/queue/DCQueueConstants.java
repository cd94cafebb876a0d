package com.me.devicemanagement.framework.server.queue;

/**
 * Queue names and data types of the framework; the product's own constants extend these.
 */
public interface DCQueueConstants {
}
