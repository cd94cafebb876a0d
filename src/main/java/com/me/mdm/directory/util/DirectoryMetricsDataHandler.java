/*
 * Keeps per-customer counters of directory sync events and adds increments to them on a background
 * worker thread. Callers submit an increment and return at once. The worker reads the current
 * value, adds the increment and writes the result back, handling one task at a time in submission
 * order. Failures are only logged, so a lost increment does not surface to the caller.
 */
package com.me.mdm.directory.util;

import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Counts directory sync events per customer (DirectoryMetrics: CUSTOMER_ID, METRIC_KEY,
 * METRIC_VALUE); increments are applied one at a time off the sync thread.
 */
public class DirectoryMetricsDataHandler {

    private static final Logger LOGGER = Logger.getLogger("DirectoryAsyncLogger");
    private static DirectoryMetricsDataHandler instance;
    /**
     * One worker thread, so the read-then-write steps of this instance never overlap; the daemon
     * flag keeps the thread from holding the JVM open.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "DirectoryMetrics");
        thread.setDaemon(true);
        return thread;
    });

    public static synchronized DirectoryMetricsDataHandler getInstance() {
        if (instance == null) {
            instance = new DirectoryMetricsDataHandler();
        }
        return instance;
    }

    public void enQueueIncrementTask(Long customerID, String metricKey, int increment) {
        // A zero increment would leave the value unchanged, so no task is queued.
        if (increment == 0) {
            return;
        }
        worker.submit(() -> {
            try {
                com.adventnet.ds.query.Criteria key = MDMUtil.eq("DirectoryMetrics", "CUSTOMER_ID", customerID).and(MDMUtil.eq("DirectoryMetrics", "METRIC_KEY", metricKey));
                Object current = MDMUtil.getFirstValue("DirectoryMetrics", key, "METRIC_VALUE");
                HashMap<String, Object> values = new HashMap<>();
                values.put("CUSTOMER_ID", customerID);
                values.put("METRIC_KEY", metricKey);
                // A missing row counts as 0, e.g. no row plus 3 stores 3, and a current 5 with an
                // increment of -2 stores 3.
                values.put("METRIC_VALUE", (current == null ? 0L : ((Number) current).longValue()) + increment);
                MDMUtil.addOrUpdateRow("DirectoryMetrics", key, values);
            } catch (Exception ex) {
                // The exception stays on the worker thread; the caller is never told.
                LOGGER.log(Level.WARNING, "Cannot count " + metricKey, ex);
            }
        });
    }
}
