package com.me.devicemanagement.framework.server.task;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tasks that run after each run of the server's global (daily) task, in the order they were added.
 */
public class GlobalTaskHandler {

    private static final Logger LOGGER = Logger.getLogger(GlobalTaskHandler.class.getName());
    private static GlobalTaskHandler handler;
    /**
     * Copy-on-write lets tasks be added while a run is iterating. A run sees the list as it was
     * when it began.
     */
    private final List<SchedulerExecutionInterface> listeners = new CopyOnWriteArrayList<>();

    public static synchronized GlobalTaskHandler getInstance() {
        if (handler == null) {
            handler = new GlobalTaskHandler();
        }
        return handler;
    }

    public void addGlobalTaskListener(SchedulerExecutionInterface listener) {
        // Adding the same task twice makes it run twice.
        listeners.add(listener);
    }

    /** Runs every added task; one that fails does not stop the others. */
    public void invokeGlobalTaskListeners() {
        for (SchedulerExecutionInterface listener : listeners) {
            try {
                // Each task gets its own empty Properties, so one cannot pass values to the next.
                listener.executeTask(new Properties());
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Global task " + listener.getClass().getName() + " failed", ex);
            }
        }
    }
}
