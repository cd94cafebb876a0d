package com.me.devicemanagement.framework.server.api;

import redis.clients.jedis.Jedis;

/**
 * Hands out connections to the Redis server that backs the server's queues.
 */
public interface RedisQueueAPI
{
    /**
     * Jedis is Closeable, so a caller can release each connection with try-with-resources.
     */
    Jedis getJedis();
}
