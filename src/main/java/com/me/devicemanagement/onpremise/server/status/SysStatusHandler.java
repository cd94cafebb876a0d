package com.me.devicemanagement.onpremise.server.status;

import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import java.lang.management.ManagementFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Periodic check of the server's state (memory and threads, logged), and the times the support
 * page shows: when the server started and when it was last checked.
 */
public class SysStatusHandler
{
    private static final Logger LOGGER = Logger.getLogger(SysStatusHandler.class.getName());
    /**
     * Volatile so threads reading it see the latest check; 0 until the first check.
     */
    private static volatile long lastStatusCalTime;

    public void checkSysStatus()
    {
        Runtime runtime = Runtime.getRuntime();
        LOGGER.log(Level.INFO, "Server status: used memory {0} MB of {1} MB, {2} threads",
                new Object[] {(runtime.totalMemory() - runtime.freeMemory()) >> 20, runtime.maxMemory() >> 20, ManagementFactory.getThreadMXBean().getThreadCount()});
        lastStatusCalTime = System.currentTimeMillis();
    }

    public static long getLastStatusCalTime()
    {
        return lastStatusCalTime;
    }

    public static long getServerStartTime()
    {
        // Time the JVM started, in ms since the epoch.
        return ManagementFactory.getRuntimeMXBean().getStartTime();
    }

    public static String getServerName()
    {
        return SyMUtil.getServerName();
    }
}
