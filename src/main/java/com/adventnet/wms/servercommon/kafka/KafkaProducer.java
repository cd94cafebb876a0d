/*
 * Contract for a sender that opens a number of connections and then queues messages to a topic,
 * optionally keyed.
 */
package com.adventnet.wms.servercommon.kafka;

public abstract class KafkaProducer
{
	public abstract void connect(int count) throws WMSKafkaQueueException;
	public abstract void addToQueue(String topic, String msg) throws WMSKafkaQueueException;
	public abstract void addToQueue(String topic, String partitionKey, String msg) throws WMSKafkaQueueException;
}
