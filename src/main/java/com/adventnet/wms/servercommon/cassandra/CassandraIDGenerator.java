package com.adventnet.wms.servercommon.cassandra;

import me.prettyprint.cassandra.utils.TimeUUIDUtils;

/**
 * Clocks and time-based ids for Cassandra writes: strictly increasing microsecond timestamps,
 * and time UUIDs.
 */
public class CassandraIDGenerator
{
    private static long last = 0;

    /** Microseconds since the epoch, larger than any value returned before. */
    public static synchronized long getTimeStamp()
    {
        // Example: two calls in the same millisecond 1000 give 1000000 and then 1000001. When the
        // clock stands still or goes back, last + 1 keeps values unique and increasing in this
        // JVM.
        long now = System.currentTimeMillis() * 1000;
        last = now > last ? now : last + 1;
        return last;
    }

    public static String getTimeUUID()
    {
        return TimeUUIDUtils.getUniqueTimeUUIDinMillis().toString();
    }
}
