package com.me.devicemanagement.onpremise.server.scheduler;

import com.adventnet.persistence.PersistenceInitializer;

/**
 * Sizes of the server's named thread pools: "threadpool.&lt;name&gt;.size" of the settings; 0 when
 * not set (the pool keeps its own size).
 */
public class SchedulerTuningUtil
{
    private static SchedulerTuningUtil instance;

    public static synchronized SchedulerTuningUtil getInstance()
    {
        if (instance == null) {
            instance = new SchedulerTuningUtil();
        }
        return instance;
    }

    public int getThreadPoolSize(String poolName)
    {
        String size = PersistenceInitializer.getConfigurationValue("threadpool." + poolName + ".size");
        try {
            // Surrounding spaces are allowed; text that is not a number counts as not set.
            return size == null ? 0 : Integer.parseInt(size.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
