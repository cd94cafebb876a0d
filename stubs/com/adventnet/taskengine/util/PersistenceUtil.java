// Stand-in for the platform task engine's pool registry (com.adventnet.taskengine.util.PersistenceUtil).
package com.adventnet.taskengine.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The task engine's named thread pools, made on first use with one core thread and an unbounded
 * queue; their owners resize them.
 */
public class PersistenceUtil {

    private static final Map<String, ThreadPoolExecutor> POOLS = new ConcurrentHashMap<>();

    public static ExecutorService getExecutor(String poolName) {
        return POOLS.computeIfAbsent(poolName, name -> {
            AtomicInteger count = new AtomicInteger();
            return new ThreadPoolExecutor(1, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), task -> {
                Thread thread = new Thread(task, name + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            });
        });
    }
}
