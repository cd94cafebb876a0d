/*
 * Recomputes the collection status on a repeating timer, with a start and end banner logged around
 * each run. The public schedule() reads the start delay and interval in seconds from the
 * CollectionStatusHandler singleton and passes them to the private schedule. That method makes a
 * new Timer whose anonymous task calls back into run(), and suspend() cancels that Timer. In this
 * code the instance itself is not given to a Timer; wrapping it lets each reschedule use a new
 * Timer, because a Java TimerTask can be scheduled only once.
 */
package com.me.dconpremise.server.status;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.status.CollectionStatusHandler;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StatusUpdateTask extends TimerTask {

    private Logger logger = null;
    /**
     * Set to true after the first schedule and not reset here, not even by suspend. Scheduling
     * again after suspend therefore cancels the already-cancelled Timer, which has no further
     * effect.
     */
    private boolean alreadyScheduled = false;
    private Timer scheduler = null;
    
    private static final String CLASSNAME = "StatusUpdateTask";

    public StatusUpdateTask() {
        this.logger = Logger.getLogger("CollectionStatusLogger");
    }

    // Method to be invoked when the Task is scheduled.
    @Override
    public void run() {

        final String methodName = "run";
        SyMLogger.info(this.logger, CLASSNAME, methodName, "\n\n\n");
        String logmsg = "\n============================================";
        logmsg += "\nStarting Collection Status Update Task.....";
        logmsg += "\n============================================\n";
        SyMLogger.info(this.logger, CLASSNAME, methodName, logmsg);
        
        try {
			// Catching every exception means the end banner is still logged and the Timer thread
			// stays alive. An exception that escaped a TimerTask would end the Timer and all later
			// runs.
			CollectionStatusHandler.getInstance().computeLatestCollectionStatus();
		} catch (final Exception ex) {
			this.logger.log(Level.WARNING, "Caught exception while invoking Status Update Task.", ex);
		}
        
        logmsg = "\n============================================";
        logmsg += "\nEnd of Collection Status Update Task.....";
        logmsg += "\n============================================";
        SyMLogger.info(this.logger, CLASSNAME, methodName, logmsg);

    }

    // private method to schedule the task.
    private void schedule(final int startDelay, final int interval) {
        final String methodName = "schedule";
        
        if(this.alreadyScheduled) {
            SyMLogger.info(this.logger, CLASSNAME, methodName, "Task is already scheduled. This will terminate the old schedule and initiate a new one");
            // The old Timer is cancelled before a new one is made, so only one periodic schedule
            // runs at a time.
            this.scheduler.cancel();
        }
        // Seconds become milliseconds in int arithmetic: 300 s gives 300000 ms. Values above about
        // 2147483 s overflow. scheduleAtFixedRate rejects a negative delay or an interval of zero
        // or less.
        final int startDelayMS = startDelay * 1000;
        final int intervalMS = interval * 1000;
        this.scheduler = new Timer();
        SyMLogger.info(this.logger, CLASSNAME, methodName, "Scheduling the collections status update task with "
                                                           +"the start delay: "+ startDelayMS
                                                           +" ms and interval: "+ intervalMS +" ms.");
        // With fixed-rate timing, runs that start late are fired in quick succession to catch up
        // with the original timetable.
        this.scheduler.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                StatusUpdateTask.this.run();
            }
        }, startDelayMS, intervalMS);        
        this.alreadyScheduled = true;
    }
    
    // public method to schedule the task acceptable by the clients
    public void schedule() {
        final int startDelay = CollectionStatusHandler.getInstance().getCollnStatusUpdateStartDelay();
        final int interval = CollectionStatusHandler.getInstance().getCollnStatusUpdateInterval();
        this.schedule(startDelay, interval);
    }
    
    public void suspend() {
        final String methodName = "suspend";
        
        SyMLogger.info(this.logger, CLASSNAME, methodName, "Terminating the Status Update Task...");
        if(this.scheduler != null) {
            this.scheduler.cancel();
        }        
    }

}
