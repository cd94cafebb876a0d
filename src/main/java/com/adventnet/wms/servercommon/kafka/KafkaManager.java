package com.adventnet.wms.servercommon.kafka;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.servercommon.constants.KafkaConstants.ProducerType;

import java.util.HashMap;
import java.util.Properties;

/**
 * Static entry point holding at most one async and one sync producer pool, keyed by ProducerType.
 */
public class KafkaManager 
{
	private static boolean asyncInitialized = false;
	private static boolean syncInitialized = false;
	private static HashMap<ProducerType,KafkaProducer> producerQueueMap = new HashMap<ProducerType,KafkaProducer>();

	/**
	 * initialize WMSKafkaQueue
	 * @param producerCount 
	 * @throws WMSKafkaQueueException
	 */
	public static boolean initializeProducer(int producerCount) throws WMSKafkaQueueException
	{
		// Async pool only; a sync count of 0 leaves the sync pool as it is.
		return initializeProducer(producerCount,null,0,null);
	}

	/**
	 * initialize WMSKafkaQueue
	 * @param asyncProducerCount 
	 * @param syncProducerCount 
	 * @throws WMSKafkaQueueException
	 */
	public static boolean initializeProducer(int asyncProducerCount, int syncProducerCount)
	{
		return initializeProducer(asyncProducerCount,null,syncProducerCount,null);
	}

	/**
	 * initialize WMSKafkaQueue
	 * @param asyncProducerCount 
	 * @param syncProducerCount 
	 * @throws WMSKafkaQueueException 
	 */
	public static boolean initializeProducer(int asyncProducerCount, Properties asyncProducerProps, int syncProducerCount, Properties syncProducerProps) throws WMSKafkaQueueException
	{
		try
		{
        	// Both configuration files are read again on every call, even when both pools already
        	// exist.
        	WMSKafkaProperties.loadConfigurations();
			// Each pool is created only once. A later call with a positive count for an existing
			// pool is ignored, so its size and properties cannot be changed here. A count of 0
			// skips that pool.
			if(!asyncInitialized && asyncProducerCount > 0)
			{
				KafkaProducer producer = new KafkaProducerImpl(asyncProducerCount,ProducerType.ASYNC,asyncProducerProps);
				producerQueueMap.put(ProducerType.ASYNC,producer);
				asyncInitialized = true;
			}
			if(!syncInitialized && syncProducerCount > 0)
			{
				KafkaProducer producer = new KafkaProducerImpl(syncProducerCount,ProducerType.SYNC,syncProducerProps);
				producerQueueMap.put(ProducerType.SYNC,producer);
				syncInitialized= true;
			}
			// True if either pool exists, including one created by an earlier call. False only
			// when both counts were 0 and no pool existed yet.
			if(asyncInitialized || syncInitialized)
			{
				return true;
			}
		}catch(WMSKafkaQueueException e)
		{
			throw e;
		}
		return false;
	}
	
	/**
	 * initialize WMSKafkaQueue
	 * @param syncProducerCount 
	 * @throws WMSKafkaQueueException 
	 */
	public static boolean initializeSyncProducer( int syncProducerCount, Properties syncProducerProps)
	{
		return initializeProducer(0,null,syncProducerCount, syncProducerProps);
	}

	/**
	 * initialize WMSKafkaQueue
	 * @param asyncProducerCount 
	 * @throws WMSKafkaQueueException 
	 */
	public static boolean initializeAsyncProducer(int asyncProducerCount, Properties asyncProducerConfig)
	{
		return initializeProducer(asyncProducerCount,asyncProducerConfig,0,null);
	}

	/**
	 * Add Message as Json String to Queue in Async mode
	 * @param topic
	 * @param event
	 * @throws WMSKafkaQueueException
	 */
	public static void pushMessage(String topic, WmsEvent event) throws WMSKafkaQueueException
	{
		pushMessage(ProducerType.ASYNC,topic,event);
	}

	/**
	 * Add Message as Json String to Queue in Async mode
	 * @param topic
	 * @param partitionkey
	 * @param event
	 * @throws WMSKafkaQueueException
	 */
	public static void pushMessage(String topic,String partitionkey, WmsEvent event) throws WMSKafkaQueueException
	{
		pushMessage(ProducerType.ASYNC,topic,partitionkey,event);
	}

	/**
	 * Add Message as Json String to Queue
	 * @param producerType
	 * @param topic
	 * @param event
	 * @throws WMSKafkaQueueException
	 */
	public static void pushMessage(ProducerType producerType, String topic, WmsEvent event) throws WMSKafkaQueueException
	{
		// The event is serialized with HttpDataWraper.getString and sent without a partition key.
		pushMessage(producerType,topic,HttpDataWraper.getString(event));
	}

	/**
	 * Add Message as Json String to Queue
	 * @param producerType
	 * @param topic
	 * @param partitionkey
	 * @param event
	 * @throws WMSKafkaQueueException
	 */
	public static void pushMessage(ProducerType producerType, String topic,String partitionkey, WmsEvent event) throws WMSKafkaQueueException
	{
		pushMessage(producerType,topic,partitionkey, HttpDataWraper.getString(event));
	}

	/**
	 * Add Message to push to Kafka
	 * @param topic
	 * @param msg
	 * @throws WMSKafkaQueueException
	 */
	public static void pushMessage(String topic, String msg) throws WMSKafkaQueueException
	{
		// A null key makes the producer send an unkeyed message.
		pushMessage(ProducerType.ASYNC,topic,null,msg);
	}
	
	/**
	 * Add Message to push to Kafka
	 * @param type
	 * @param topic
	 * @param msg
	 * @throws WMSKafkaQueueException
	 */
	public static void pushMessage(ProducerType type, String topic, String msg) throws WMSKafkaQueueException
	{
		pushMessage(type,topic,null,msg);
	}

	/**
	 * Add Message to push to Kafka
	 * @param producerType
	 * @param topic
	 * @param partitionkey
	 * @param msg
	 * @throws WMSKafkaQueueException
	 */
	public static void pushMessage(ProducerType producerType, String topic,String partitionkey, String msg) throws WMSKafkaQueueException
	{
		// This only checks that some pool exists. A type whose pool was never created gets null
		// from the map, and the next line then throws NullPointerException.
		if(!syncInitialized && !asyncInitialized)
		{
			throw new WMSKafkaQueueException("WMSKafkaQueue not initialized ");
		}
		KafkaProducer producer = producerQueueMap.get(producerType);
		producer.addToQueue(topic,partitionkey,msg);
	}
}
