/*
 * Maps a string key to a topic of a category: getUniqueInt reduces the key's byte hash to an index
 * below the topic count, and getTopic returns the topic name at that index. Also converts a
 * ProducerType to its producer.type text.
 */
package com.adventnet.wms.servercommon.kafka;

import com.adventnet.wms.servercommon.constants.KafkaConstants.ProducerType;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class WMSKafkaQUtil 
{
	/**
	 * Equal keys give equal results, since the buffer hash depends only on its bytes. Trace: hash
	 * 4721 has digit sum 14; with count 5, 14 >= 5 gives 14%5 = 4. A sum already below count is
	 * kept as it is. A hash of 0, or one Math.abs leaves negative, gives 0. count must be
	 * positive, since a zero count divides by zero.
	 */
	public static int getUniqueInt(String uniqueKey,int a_partitioncount)
    {
        int uniquePart = 0;
        byte[] uniqueArr = uniqueKey.getBytes();
        ByteBuffer buff = ByteBuffer.wrap(uniqueArr);
        int hashInt = Math.abs(buff.hashCode());
        if(hashInt > 0)
        {
            // sum the decimal digits of the hash and fold the sum into the partition range
            StringBuffer sb = new StringBuffer(hashInt+"");
            do{
                    for(int index =0; index < sb.length(); index++)
                {
                    try
                    {
                        uniquePart += Integer.parseInt(""+sb.charAt(index));
                    }
                    catch(Exception ex)
                    {
                    }
                }
                if(uniquePart >= a_partitioncount)
                {
                    uniquePart = uniquePart%a_partitioncount;
                    if(uniquePart > a_partitioncount)
                    {
                        sb = new StringBuffer(""+uniquePart);
                    }
                }
            }while(uniquePart > a_partitioncount);
        }
        return uniquePart;
    }

	public static String getTopic(String category, String uniqueKey)
	{
		ArrayList topicsList = WMSKafkaProperties.getCategoryTopicsList(category);
		// category must be configured, since getCategoryTopicsList returns null otherwise; the
		// index is always below the list size.
		int uniqueIndex = getUniqueInt(uniqueKey,topicsList.size());
		// Drops the "|partition" suffix to leave the topic name.
		String[] topicWithPartition = ((String)topicsList.get(uniqueIndex)).split("\\|");
		String topic = topicWithPartition[0];
		return topic;
	}

	public static String getProducerTypeStr(ProducerType type)
	{
		String typeStr = null;
		if(type == ProducerType.ASYNC)
		{
			typeStr = "async";
		}
		else if(type == ProducerType.SYNC)
		{
			typeStr = "sync";
		}
		// Null for any other type, which leaves producer.type as configured.
		return typeStr;
	}

}
