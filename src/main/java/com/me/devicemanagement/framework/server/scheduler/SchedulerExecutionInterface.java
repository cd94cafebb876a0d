package com.me.devicemanagement.framework.server.scheduler;

import java.util.Properties;

/**
 * Implemented by every class the scheduler runs: the scheduler creates the class by name and hands
 * it the properties of the run (the schedule's inputs, or the properties given to an asynchronous run).
 */
public interface SchedulerExecutionInterface {

    /**
     * The class needs an accessible no-argument constructor. A new instance is made for each run,
     * and anything thrown is logged without a retry.
     */
    void executeTask(Properties taskProps);
}
