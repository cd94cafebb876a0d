/*
 * Loads two property files from the conf directory under the server.home system property: producer
 * settings, and per category a list of "topic|partition" entries. loadConfigurations reads both
 * and, only when both load, fills a table of category to (topic to partition count text). The
 * getters then serve the raw producer properties, a category's topic list and a topic's partition
 * count. All state is static; each load replaces both property sets and overwrites the table entry
 * of each category it finds.
 */
package com.adventnet.wms.servercommon.kafka;

import com.adventnet.wms.common.CommonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class WMSKafkaProperties 
{
	private static String kafkapropFile = System.getProperty("server.home")+File.separator+"conf"+File.separator+"kafkaproducer.properties";
	private static String kafkatopicspropFile = System.getProperty("server.home")+File.separator+"conf"+File.separator+"kafkaproducertopics.properties";
	private static Properties kafkaProps = null;
	private static Properties kafkaTopicsProps = null;
	private static Hashtable<String,Hashtable> categoryTopicsPartitions = new Hashtable<String,Hashtable>();
    
	public static boolean loadConfigurations() throws WMSKafkaQueueException
	{
		// Both files are reread on every call; if either fails to load this throws.
		kafkaProps = getProperties(kafkapropFile);
		kafkaTopicsProps = getProperties(kafkatopicspropFile);
		if(kafkaProps != null && kafkaTopicsProps != null)
		{
			initializeTopicsAndPartitions();
			return true;
		}
		else
		{
			throw new WMSKafkaQueueException("Unable to load kafka conf file ");
		}
	}

	public static  Properties getProperties(String propsFile)
	{
		try
		{
			Properties props = new Properties();
			// Any read error is printed and yields null, which loadConfigurations turns into an
			// exception.
			props.load(new FileInputStream(propsFile));
			return props;
		}
		catch(Exception s)
		{
			s.printStackTrace();
		}
		return null;
	}

	private static void initializeTopicsAndPartitions()
	{
		try
		{
			Hashtable kafkaTopicsPartitions = kafkaTopicsProps;
			Enumeration e = kafkaTopicsPartitions.keys();
			while(e.hasMoreElements())
			{
				try
				{
					String category = "" +e.nextElement();
					ArrayList topicsPartitionsArr = CommonUtil.getList(""+kafkaTopicsPartitions.get(category));
					if(topicsPartitionsArr != null)
					{
					    Hashtable topicsPartition = new Hashtable();
						for(int topiccount=0; topiccount < topicsPartitionsArr.size();topiccount++)
						{
							try
							{
								// The pipe is escaped because split takes a regex; "chat|4" maps
								// chat to "4".
								String[] topicsPartitionStr = ((String)topicsPartitionsArr.get(topiccount)).split("\\|");
								String topic = topicsPartitionStr[0];
								String partition = topicsPartitionStr[1];
								// An entry without a "|" throws on index 1 and only that entry is
								// skipped.
								topicsPartition.put(topic,partition);
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
							}
						}
						categoryTopicsPartitions.put(category,topicsPartition);
					}
				}catch(Exception s)
				{
				}
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

   public static ArrayList getCategoryTopicsList(String category)
   {
	   // Entries keep their "|partition" suffix.
	   if(kafkaTopicsProps != null && kafkaTopicsProps.getProperty(category) != null)
	   {
		   return CommonUtil.getList(kafkaTopicsProps.getProperty(category));
	   }
	   return null;
   }

   public static int getTopicPartitionCount(String category, String topic)
   {
	   if(categoryTopicsPartitions != null)
	   {
		   Hashtable topicsPartition = categoryTopicsPartitions.get(category);
		   if(topicsPartition != null && topicsPartition.get(topic) != null)
		   {
			   return Integer.parseInt(""+topicsPartition.get(topic));
		   }
	   }
	   // -1 when the category or topic is not configured.
	   return -1;
   }

   public static Properties getKafkaProps()
   {
	   return kafkaProps;
   }
}
