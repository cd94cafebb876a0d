/*
 * Runs SysStatusHandler.checkSysStatus on a repeating timer and logs the start and end of each run
 * at debug level. The public schedule() reads start delay and interval in seconds from the SyM
 * parameters "sys-status-startdelay" and "sys-status-interval". It falls back to 120 and 300
 * seconds when a parameter is absent or not an integer, then calls the private schedule. That
 * method cancels any earlier Timer and starts a new one whose anonymous task calls run().
 * suspend() cancels the current Timer.
 */
package com.me.dconpremise.server.status;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.server.status.SysStatusHandler;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

public class SysStatusScheduler extends TimerTask {

    private String sourceClass = "SysStatusScheduler";

    private Logger logger = null;
    /**
     * Created once in the constructor and reused by every run.
     */
    private SysStatusHandler statusHandler = null;
    /**
     * Becomes true after the first schedule and stays true after suspend.
     */
    private boolean alreadyScheduled = false;

    private Timer scheduler = null;

    public SysStatusScheduler() {
        this.statusHandler = new SysStatusHandler();
        this.logger = Logger.getLogger(this.getClass().getName());
    }

    // Method to be invoked when the Task is scheduled.
    @Override
    public void run() {

        final String sourceMethod = "run";
        SyMLogger.debug(this.logger, this.sourceClass, sourceMethod, "System Status Update Scheduler has been started.");
        try {
            // The catch keeps a failing check from ending the Timer thread, so the next interval
            // still runs.
            this.statusHandler.checkSysStatus();
        }
        catch (final Exception ex) {
            SyMLogger.error(this.logger, this.sourceClass, sourceMethod, "Caught exception while invoking System Status Update Scheduler.", ex);
        }
        SyMLogger.debug(this.logger, this.sourceClass, sourceMethod, "System Status Update Scheduler has been completed.");

    }

    // private method to schedule the task.
    private void schedule(final int startDelay, final int interval) {
        final String sourceMethod = "schedule";

        if (this.alreadyScheduled) {
            SyMLogger.warning(this.logger, this.sourceClass, sourceMethod, "Task is already scheduled. This will terminate the old schedule and initiate a new one");
            this.scheduler.cancel();
        }
        // Converts seconds to milliseconds as int: the default of 120 s gives 120000 ms. A zero or
        // negative interval makes scheduleAtFixedRate throw.
        final int startDelayMS = startDelay * 1000;
        final int intervalMS = interval * 1000;
        this.scheduler = new Timer();
        SyMLogger.debug(this.logger, this.sourceClass, sourceMethod, "Scheduling the task with the start delay: {0}  and interval: {1}", new Object[] { new Integer(startDelayMS), new Integer(intervalMS) });
        this.scheduler.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                SysStatusScheduler.this.run();
            }
        }, startDelayMS, intervalMS);
        this.alreadyScheduled = true;
    }

    // public method to schedule the task acceptable by the clients
    public void schedule() {

        final String sourceMethod = "schedule";
        // Each default holds when its parameter is missing or fails to parse. For example, "abc"
        // for the delay logs an error and keeps 120, while a valid "60" for the interval is still
        // applied.
        int startDelay = 120; // default startdelay in seconds
        int interval = 300; // default interval in seconds
        final String delayStr = SyMUtil.getSyMParameter("sys-status-startdelay");
        if (delayStr != null) {
            try {
                startDelay = Integer.parseInt(delayStr);
            }
            catch (final Exception ex) {
                SyMLogger.error(this.logger, this.sourceClass, sourceMethod, "Caught exception while parse the parameter value: status-update-startdelay ", ex);
            }
        }
        final String intervalStr = SyMUtil.getSyMParameter("sys-status-interval");
        if (intervalStr != null) {
            try {
                interval = Integer.parseInt(intervalStr);
            }
            catch (final Exception ex) {
                SyMLogger.error(this.logger, this.sourceClass, sourceMethod, "Caught exception while parse the parameter value: status-update-interval ", ex);
            }
        }
        this.schedule(startDelay, interval);
    }

    /**
     * Cancels the Timer if one was made. The flag stays true, so a later schedule() first cancels
     * this already-cancelled Timer.
     */
    public void suspend() {
        final String sourceMethod = "suspend";
        SyMLogger.debug(this.logger, this.sourceClass, sourceMethod, "Terminating the System Status Update Scheduler...");
        if (this.scheduler != null) {
            this.scheduler.cancel();
        }
    }
}
