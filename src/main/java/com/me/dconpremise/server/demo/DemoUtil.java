package com.me.dconpremise.server.demo;

import com.adventnet.sym.server.demo.DemoHandler;

import java.lang.reflect.Method;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Demonstration mode of the on-premise server: on top of telling whether the server runs as a
 * demo, starts the demo task, which at DemoHandler's interval moves collections through their
 * states, trims old collections and completes agent installs.
 */
public class DemoUtil extends com.me.devicemanagement.onpremise.server.util.DemoUtil {

    private static Logger logger = Logger.getLogger(DemoUtil.class.getName());
    /**
     * Null until the task is started; startDemoTask uses it as the mark that the task already
     * runs.
     */
    private static ScheduledExecutorService demoExecutor = null;
    /**
     * These run in this order on every tick, and each is a no-argument method of DemoHandler.
     */
    private static final String[] DEMO_STEPS = {"refreshDemoProps", "moveCollectionsFromDeployedToInProgress",
        "moveCollectionsFromInProgressToExecuted", "deleteOldCollections", "updateAgentInstallationStatus"};

    /** DemoHandler's steps are package-private there, so they are reached by name. */
    private static Object callDemoHandler(String method) throws Exception {
        Method m = DemoHandler.class.getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(DemoHandler.getInstance());
    }

    /** Starts the demo task once, after DemoHandler's start delay. */
    public static synchronized void startDemoTask() {
        if (demoExecutor != null) {
            return;
        }
        try {
            // If either call fails, demoExecutor stays null, so a later call tries again.
            int delay = (Integer) callDemoHandler("getStartDelay");
            int interval = (Integer) callDemoHandler("getInterval");
            demoExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "DemoTask");
                // Daemon thread, so the demo task never keeps the JVM from exiting.
                t.setDaemon(true);
                return t;
            });
            demoExecutor.scheduleWithFixedDelay(() -> {
                for (String step : DEMO_STEPS) {
                    try {
                        callDemoHandler(step);
                    } catch (Exception ex) {
                        logger.log(Level.WARNING, "Demo step " + step + " failed", ex);
                    }
                }
            }, delay, Math.max(interval, 1), TimeUnit.SECONDS);
            logger.log(Level.INFO, "Demo task started: first run after {0} s, then every {1} s", new Object[]{delay, interval});
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Cannot start the demo task", ex);
        }
    }
}
