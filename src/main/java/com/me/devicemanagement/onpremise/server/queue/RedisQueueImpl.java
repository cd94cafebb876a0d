package com.me.devicemanagement.onpremise.server.queue;

import com.adventnet.persistence.PersistenceInitializer;
import com.me.devicemanagement.framework.server.api.RedisQueueAPI;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * On-premise Redis connections: from a pool to the server conf/server.properties names
 * (redis.host, redis.port); the caller closes the connection to give it back.
 */
public class RedisQueueImpl implements RedisQueueAPI
{
    private static JedisPool pool = null;

    @Override
    public synchronized Jedis getJedis()
    {
        // The pool is made on the first call from the settings of that moment. Later changes to
        // the host or port are not picked up by this pool.
        if (pool == null) {
            pool = new JedisPool(PersistenceInitializer.getConfigurationValue("redis.host", "localhost"),
                Integer.parseInt(PersistenceInitializer.getConfigurationValue("redis.port", "6379")));
        }
        return pool.getResource();
    }
}
