package com.me.dconpremise.standalone.maintenance;

import com.me.dconpremise.server.util.MaintenanceUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.start.util.CheckServerStatus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The maintenance window process, run by the server in a JVM of its own after it shut itself
 * down for maintenance: it waits for the server to stop, runs the active maintenance tasks (the
 * multi-threaded ones side by side with the others) for at most three hours, records the time
 * the maintenance took and starts the server again. A user stops a running maintenance by
 * creating the stop lock file; while a task holds the start-up lock, the server is not started.
 */
public class MaintenanceWindow {

    private static Logger logger = Logger.getLogger(MaintenanceWindow.class.getName());

    public static final String STOPLOCKFILE = System.getProperty("server.home", ".") + File.separator + "bin" + File.separator + "maintenance_stop.lock";
    private static final String STARTUPSTOPLOCKFILE = System.getProperty("server.home", ".") + File.separator + "bin" + File.separator + "server_startup_stop.lock";
    private static final long MAX_HOURS = 3;

    public static boolean isStopLockFilePresent() {
        return new File(STOPLOCKFILE).exists();
    }

    /** Creates (true) or removes (false) the lock that keeps the server from being started. */
    public static void createServerStartupStopLock(boolean create) {
        File lock = new File(STARTUPSTOPLOCKFILE);
        try {
            if (create) {
                lock.getParentFile().mkdirs();
                lock.createNewFile();
            } else {
                lock.delete();
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Cannot " + (create ? "create " : "remove ") + lock, ex);
        }
    }

    public static void main(String[] args) throws Exception {
        long start = System.currentTimeMillis();
        // Polls every five seconds for at most ten minutes. After that the maintenance starts even
        // if the server still reports itself running.
        while (CheckServerStatus.getInstance().isServerRunning() && System.currentTimeMillis() - start < TimeUnit.MINUTES.toMillis(10)) {
            Thread.sleep(5000);
        }
        logger.info("Server stopped; maintenance starts");
        HashMap<Integer, Properties> tasks = MaintenanceUtil.activeMaintenanceTaskProperties();
        ExecutorService parallel = Executors.newCachedThreadPool();
        List<Future<String>> running = new ArrayList<Future<String>>();
        // Tasks are fetched by the keys 1 to size in that order, so the map's keys are taken to
        // run consecutively from 1.
        for (int i = 1; i <= tasks.size(); i++) {
            Properties task = tasks.get(i);
            try {
                MaintenanceAPI api = (MaintenanceAPI) Class.forName(task.getProperty("classPath")).getDeclaredConstructor().newInstance();
                // Parallel tasks are submitted without the stop-lock, deadline or preChecks
                // conditions and get no postChecks call. Only the timed wait below bounds them.
                if (api instanceof MultiThreadedMaintenanceTask) {
                    running.add(parallel.submit(new MaintenanceTask(api)));
                } else if (!isStopLockFilePresent() && System.currentTimeMillis() < start + TimeUnit.HOURS.toMillis(MAX_HOURS) && api.preChecks()) {
                    new MaintenanceTask(api).call();
                    api.postChecks();
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Maintenance task " + task.getProperty("name") + " failed", ex);
            }
        }
        long deadline = start + TimeUnit.HOURS.toMillis(MAX_HOURS);
        for (Future<String> f : running) {
            try {
                // All parallel tasks share the deadline of three hours from start. A task still
                // running when its wait times out is cancelled with an interrupt.
                f.get(Math.max(deadline - System.currentTimeMillis(), 1), TimeUnit.MILLISECONDS);
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Parallel maintenance task did not finish", ex);
                f.cancel(true);
            }
        }
        parallel.shutdownNow();
        // The start-up lock is removed before startServer, so a lock a task created does not
        // outlast this window.
        createServerStartupStopLock(false);
        long end = System.currentTimeMillis();
        SyMUtil.updateServerParameter("LastMaintenanceTime", new SimpleDateFormat("yy-MM-dd HH:mm:ss").format(new Date(start)));
        // The duration runs from start, so it includes the wait for the server to stop. For
        // example, 5,400,000 ms is recorded, and tracked as 90 minutes.
        SyMUtil.updateServerParameter("LastMaintenanceDuration", String.valueOf(end - start));
        MaintenanceUtil.addMeTrackingDataToJson("LastDurationInMinutes", String.valueOf(TimeUnit.MILLISECONDS.toMinutes(end - start)), null);
        logger.info("Maintenance done; starting the server");
        MaintenanceUtil.startServer();
        // Ends the JVM even when a cancelled task's thread ignores its interrupt.
        System.exit(0);
    }
}
