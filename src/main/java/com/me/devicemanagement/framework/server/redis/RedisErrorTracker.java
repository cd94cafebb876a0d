package com.me.devicemanagement.framework.server.redis;

import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONObject;

/**
 * Counts the failed connections to the Redis server by error message, for the usage statistics.
 */
public class RedisErrorTracker {

    private static final Map<String, Integer> ERRORS = new LinkedHashMap<>();

    /** Records one failed connection with its error. */
    public static synchronized void addRedisConnectionError(Throwable error) {
        // A null message is counted under "null". Insertion order keeps errors in the order they
        // first appeared.
        ERRORS.merge(String.valueOf(error.getMessage()), 1, Integer::sum);
    }

    /** The recorded errors with how often each happened. */
    public static synchronized JSONObject getRedisConnectionsErrors() {
        return new JSONObject(ERRORS);
    }
}
