package com.me.devicemanagement.framework.server.scheduler;

/**
 * Schedule look-ups by name for framework code that holds its own instance.
 */
public class SchedulerUtil extends SchedulerInfo {

    /**
     * Asks the shared SchedulerImpl; this instance adds nothing else.
     */
    public Long getSchedulerClassID(String scheduleName) {
        return SchedulerImpl.getInstance().getSchedulerClassID(scheduleName);
    }
}
