package com.me.devicemanagement.onpremise.server.queue;

import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import org.json.JSONObject;

/**
 * Usage tracking of the queues: items whose adding took longer than a second (the last 50:
 * queue, time taken, when), and how many items each Redis-backed queue took, kept in the
 * tracking parameter REDISQ_ADDITION_COUNT across restarts. The queues report each addition.
 */
public class QueueDataMETracking
{
    private static final long SLOW_ADD_MILLIS = 1000L;
    private static final int KEPT = 50;
    private static final String COUNT_PARAM = "REDISQ_ADDITION_COUNT";
    private static final LinkedList<JSONObject> SLOW_ADDS = new LinkedList<JSONObject>();
    private static final Map<String, AtomicLong> ADDITIONS = new ConcurrentHashMap<String, AtomicLong>();
    private static QueueDataMETracking instance;

    public static synchronized QueueDataMETracking getInstance()
    {
        if (instance == null) {
            instance = new QueueDataMETracking();
        }
        return instance;
    }

    /** Notes one addition to a queue and how long it took. */
    public static void queueDataAdded(String queueName, long millisTaken)
    {
        // Every addition is counted, fast or slow. AtomicLong lets queues count without taking a
        // lock.
        ADDITIONS.computeIfAbsent(queueName, name -> new AtomicLong()).incrementAndGet();
        // Strictly over a second; an addition of exactly 1000 ms is not noted.
        if (millisTaken > SLOW_ADD_MILLIS) {
            JSONObject slow = new JSONObject();
            slow.put("queueName", queueName);
            slow.put("timeTaken", millisTaken);
            slow.put("time", System.currentTimeMillis());
            synchronized (SLOW_ADDS) {
                SLOW_ADDS.add(slow);
                // Drops the oldest entry so that at most 50 are kept.
                if (SLOW_ADDS.size() > KEPT) {
                    SLOW_ADDS.removeFirst();
                }
            }
        }
    }

    /** The slow additions noted, oldest first. */
    public static List getQueueDataDetails()
    {
        synchronized (SLOW_ADDS) {
            // Returns a copy taken under the lock, so callers can iterate while additions go on.
            return new LinkedList<JSONObject>(SLOW_ADDS);
        }
    }

    /** Adds the additions counted since the last call to the stored totals. */
    public static synchronized void updateDB()
    {
        JSONObject totals = getRedisQueueDetailsJSON();
        for (Map.Entry<String, AtomicLong> entry : ADDITIONS.entrySet()) {
            // getAndSet(0) takes this period's count, and additions made after it fall into the
            // next call. For example, stored 10 plus 3 counted stores 13.
            totals.put(entry.getKey(), totals.optLong(entry.getKey(), 0L) + entry.getValue().getAndSet(0L));
        }
        METrackerUtil.addOrUpdateMETrackParams(COUNT_PARAM, totals.toString());
    }

    /** Stored additions per queue. */
    public static JSONObject getRedisQueueDetailsJSON()
    {
        String stored = METrackerUtil.getMETrackParams(COUNT_PARAM).getProperty(COUNT_PARAM);
        // A stored value that is not JSON throws here.
        return stored == null ? new JSONObject() : new JSONObject(stored);
    }
}
