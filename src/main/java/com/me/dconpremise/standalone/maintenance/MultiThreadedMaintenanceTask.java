package com.me.dconpremise.standalone.maintenance;

/**
 * Base of the maintenance tasks that may run in parallel with the others in the maintenance
 * window (for example file clean-up); they need no checks of their own, so only processTask is
 * left to the task.
 */
public abstract class MultiThreadedMaintenanceTask implements MaintenanceAPI {

    /**
     * MaintenanceWindow calls neither check for these tasks, so the defaults spare subclasses from
     * writing them.
     */
    @Override
    public Boolean preChecks() {
        return true;
    }

    @Override
    public abstract void processTask();

    @Override
    public void postChecks() {
    }

    @Override
    public void interruptHandling() {
    }
}
