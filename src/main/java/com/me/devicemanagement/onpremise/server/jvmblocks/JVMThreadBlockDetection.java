/*
 * Runs as a daemon thread. Each round it sleeps, reports deadlocks with the locks involved, then
 * reports threads still stuck in the same BLOCKED episode as in the round before. The only state
 * carried between rounds is a map from thread id to the {blocked count, cumulative blocked time}
 * pair seen last.
 */
package com.me.devicemanagement.onpremise.server.jvmblocks;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Watches the server's threads: every so often ("jvm.block.check.interval" of the general
 * properties, in seconds, default 300) logs deadlocked threads and threads blocked for longer
 * than the interval, with their stacks.
 */
public class JVMThreadBlockDetection extends Thread
{
    private static final Logger LOGGER = Logger.getLogger("JVMThreadBlockLogger");
    private final long intervalMillis;

    public JVMThreadBlockDetection(Properties generalProperties)
    {
        super("JVMThreadBlockDetection");
        setDaemon(true);
        String interval = generalProperties == null ? null : generalProperties.getProperty("jvm.block.check.interval");
        // A value such as " 60 " is trimmed to 60000 ms; a non-numeric value makes Long.parseLong
        // throw, so construction fails.
        intervalMillis = 1000L * (interval == null ? 300 : Long.parseLong(interval.trim()));
    }

    @Override
    public void run()
    {
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        // Without contention monitoring getBlockedTime returns -1, which the check below skips, so
        // then only deadlocks get logged.
        if (threads.isThreadContentionMonitoringSupported()) {
            threads.setThreadContentionMonitoringEnabled(true);
        }
        Map<Long, long[]> previousBlocked = new HashMap<Long, long[]>();
        while (!isInterrupted()) {
            try {
                Thread.sleep(intervalMillis);
            } catch (InterruptedException e) {
                // An interrupt during the sleep ends the thread; the loop condition catches one
                // that arrives while a round is running.
                return;
            }
            long[] deadlocked = threads.findDeadlockedThreads();
            if (deadlocked != null) {
                for (ThreadInfo info : threads.getThreadInfo(deadlocked, true, true)) {
                    LOGGER.log(Level.SEVERE, "Deadlocked thread: {0}", info);
                }
            }
            Map<Long, long[]> currentBlocked = new HashMap<Long, long[]>();
            for (ThreadInfo info : threads.dumpAllThreads(false, false)) {
                if (info.getThreadState() == Thread.State.BLOCKED) {
                    long[] prev = previousBlocked.get(info.getThreadId());
                    // The same blocked count means the thread has not left and re-entered a block
                    // since the last round. The logged time is the difference of cumulative times,
                    // e.g. {4, 2000} then {4, 302000} gives 300000 ms.
                    if (prev != null && prev[0] == info.getBlockedCount() && info.getBlockedTime() >= 0) {
                        LOGGER.log(Level.WARNING, "Thread blocked for {0} ms: {1}", new Object[] {info.getBlockedTime() - prev[1], info});
                    }
                    currentBlocked.put(info.getThreadId(), new long[] {info.getBlockedCount(), info.getBlockedTime()});
                }
            }
            previousBlocked = currentBlocked;
        }
    }
}
