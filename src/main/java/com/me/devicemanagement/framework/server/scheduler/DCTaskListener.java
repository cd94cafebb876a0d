package com.me.devicemanagement.framework.server.scheduler;

/**
 * Passed to an asynchronous task in its properties under "listener": the task tells it when it has
 * finished, and asks it whether the caller stopped the work meanwhile.
 */
public interface DCTaskListener {

    /**
     * Called by the task once its work has ended.
     */
    void taskCompleted();

    /**
     * True after setTaskStopped(true); the running task reads it to find that the caller stopped
     * the work.
     */
    boolean getTaskStopped();

    void setTaskStopped(boolean stopped);
}
