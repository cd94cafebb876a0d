package com.adventnet.sym.server.admin.task;

/**
 * Interface for monthly global tasks.
 */

public interface GlobalMonthlyTask {

    /**
     *  Has the impl of each module monthly global task
     *
     */
    public void executeTask();

}
