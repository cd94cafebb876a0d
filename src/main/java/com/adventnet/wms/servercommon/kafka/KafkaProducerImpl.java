/*
 * Sends string messages to Kafka through a fixed pool of producer clients built from the loaded
 * Kafka properties and handed out in rotation. The three-argument constructor copies the global
 * properties, overlays caller properties and the producer.type value, then creates count clients.
 * addToQueue takes the next client and sends a keyed or unkeyed message.
 */
package com.adventnet.wms.servercommon.kafka;

import com.adventnet.wms.servercommon.constants.KafkaConstants.ProducerType;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

import kafka.javaapi.producer.Producer;
import kafka.producer.KeyedMessage;
import kafka.producer.ProducerConfig;

public class KafkaProducerImpl extends KafkaProducer
{
    private ArrayList<Producer> producersList;
    /**
     * Static, so one rotation position is shared by all instances; it is read and advanced only
     * under the class lock.
     */
    private static int producerselectcount = 0;
    /**
     * Pool size used to wrap the rotation; assigned after connect in the three-argument
     * constructor.
     */
    private int producer_max_count = 0;
	private ProducerConfig producerConfig;

    public KafkaProducerImpl(int count) 
    {
        producersList = new ArrayList<Producer>();
		Properties prop = WMSKafkaProperties.getKafkaProps();
		producerConfig = new ProducerConfig(prop);
		connect(count);
    }
    
    public KafkaProducerImpl(int count, ProducerType type, Properties producerProp) 
    {
        producersList = new ArrayList<Producer>();
		Properties prop = new Properties();
		// loadConfigurations must have run first, or getKafkaProps is null and putAll throws.
		prop.putAll(WMSKafkaProperties.getKafkaProps());
		if(producerProp != null)
		{
			// Properties is a Hashtable, so caller entries with the same key replace the file
			// defaults.
			Hashtable confProperties = prop;
			confProperties.putAll(producerProp);
		}
		if(type!= null && WMSKafkaQUtil.getProducerTypeStr(type) != null)
		{
			// Overrides any producer.type from the file, e.g. SYNC sets "sync".
			prop.setProperty("producer.type",WMSKafkaQUtil.getProducerTypeStr(type));
		}
		producerConfig = new ProducerConfig(prop);
		connect(count);
		producer_max_count = producersList.size();
    }

	public void connect(int count) throws WMSKafkaQueueException
    {
		for(int producerCount = 0; producerCount < count; producerCount++)
		{
			Producer producer = new Producer(producerConfig);
			producersList.add(producer);
		}
    }
	
    public void addToQueue(String topic, String msg) throws WMSKafkaQueueException
    {
		addToQueue(topic, null, msg);
    }

    public void addToQueue(String topic, String partitionkey, String msg) throws WMSKafkaQueueException
    {
		try
		{
			Producer producer = getProducer();
			KeyedMessage<String, String> keymsg;
			// A null or empty key sends an unkeyed message, leaving partition choice to the Kafka
			// client.
			if(partitionkey != null && !partitionkey.equals(""))
			{
				keymsg = new KeyedMessage<String,String>(topic,partitionkey,msg);
			}
			else
			{
				keymsg = new KeyedMessage<String,String>(topic,msg);
			}
			producer.send(keymsg);
		}catch(WMSKafkaQueueException ex)
		{
            ex.printStackTrace();
			throw ex;
		}
    }

	private Producer getProducer() throws WMSKafkaQueueException
	{
		Producer producer;
		synchronized(KafkaProducerImpl.class)
		{
			// Wraps at the pool size: with three producers the order is 0,1,2,0,1,... across all
			// callers.
			if(producerselectcount >= producer_max_count)
			{
				producerselectcount = 0;
			}
			producer = producersList.get(producerselectcount);
			producerselectcount++;
		}
		if(producer == null)
		{
			producer = producersList.get(0);
		}
		if(producer == null)
		{
			throw new WMSKafkaQueueException("Producer not initialized or not available");
		}
        return producer;
	}
}
