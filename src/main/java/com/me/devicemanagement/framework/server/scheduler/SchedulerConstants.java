package com.me.devicemanagement.framework.server.scheduler;

/**
 * States a schedule can be set to through the scheduler API's setSchedulerState.
 */
public class SchedulerConstants {

    /**
     * The enable flag of setSchedulerState, as Boolean objects.
     */
    public static final Boolean ENABLE = Boolean.TRUE;
    public static final Boolean DISABLE = Boolean.FALSE;
}
