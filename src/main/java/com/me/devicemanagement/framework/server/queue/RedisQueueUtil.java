package com.me.devicemanagement.framework.server.queue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.json.JSONObject;
import org.json.simple.parser.JSONParser;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * Reads what the queues keep in Redis when Redis is enabled: for each queue the list of waiting
 * item files (and "PRIORITY_" list), and the hash "queueName_DATA" of each item's details. The Redis
 * server is the one conf/server.properties names (redis.host, redis.port).
 */
public class RedisQueueUtil {

    private static JedisPool pool;

    /**
     * The pool is built on first use. Host and port are read once and default to localhost and
     * 6379 when the file or keys are absent.
     */
    static synchronized Jedis getJedis() throws Exception {
        if (pool == null) {
            Properties p = new Properties();
            File f = new File(System.getProperty("server.home", "."), "conf" + File.separator + "server.properties");
            if (f.exists()) {
                try (InputStream in = new FileInputStream(f)) {
                    p.load(in);
                }
            }
            pool = new JedisPool(p.getProperty("redis.host", "localhost"), Integer.parseInt(p.getProperty("redis.port", "6379")));
        }
        try {
            return pool.getResource();
        } catch (RuntimeException ex) {
            com.me.devicemanagement.framework.server.redis.RedisErrorTracker.addRedisConnectionError(ex);
            throw ex;
        }
    }

    /**
     * The details of the waiting items of a queue that belong to the given resources (matched on the
     * RESOURCE_ID that the item's extension table data held).
     */
    public static ArrayList<org.json.simple.JSONObject> getRedisDataForMultipleRID(String queueName, String tableName, String extnTableName,
            List resourceIDs) throws Exception {
        ArrayList<org.json.simple.JSONObject> result = new ArrayList<>();
        try (Jedis jedis = getJedis()) {
            // Scans the queue's whole hash and parses every entry.
            for (String value : jedis.hgetAll(queueName + "_DATA").values()) {
                org.json.simple.JSONObject json = (org.json.simple.JSONObject) new JSONParser().parse(value);
                for (Object rid : resourceIDs) {
                    // Compared as text, because persist stored the extension values as strings, so
                    // Long 5 matches "5". A matching item is added once even if several ids match.
                    if (String.valueOf(rid).equals(String.valueOf(json.get("RESOURCE_ID")))) {
                        result.add(json);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /** Count of waiting items ("count") and the post time of the oldest ("firstTime", a Long). */
    public static Properties getRedisQueueDetails(String queueName) throws Exception {
        Properties props = new Properties();
        try (Jedis jedis = getJedis()) {
            Map<String, String> data = jedis.hgetAll(queueName + "_DATA");
            long first = 0;
            for (String value : data.values()) {
                // An entry without POST_TIME counts as 0.
                long t = new JSONObject(value).optLong("POST_TIME", 0);
                // Keeps the smallest time seen. For example, 300, 100, 200 gives 100.
                first = first == 0 || t < first ? t : first;
            }
            // An empty hash sets no keys at all, rather than count 0.
            if (!data.isEmpty()) {
                props.put("count", (long) data.size());
                props.put("firstTime", first);
            }
        }
        return props;
    }
}
