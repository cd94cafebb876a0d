package com.me.devicemanagement.onpremise.start.util;

import com.me.devicemanagement.onpremise.start.StartupUtil;

/**
 * Tells whether and when this server was moved from another machine: the start records the time
 * (migration.time, in milliseconds) in the migration settings once the move is done.
 */
public class MigratedServerUtil
{
    /** The time of the move, or 0 when the server was never moved. */
    public static long getServerMigrationTime()
    {
        // Not cached: the file is read on every call.
        String time = StartupUtil.getProperties(ServerMigrationUtil.getMigrateConfFile()).getProperty("migration.time");
        try {
            // A missing value and an unparsable one both give 0, the same as "never moved".
            return time == null ? 0L : Long.parseLong(time.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
