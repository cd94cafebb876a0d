package com.me.devicemanagement.framework.server.scheduler;

import java.util.Properties;

/**
 * One run waiting for the scheduler: the task class, when it is due, the pool it runs in and the
 * properties handed to the task.
 */
public class TaskInfo {

    /**
     * Set only by the constructor. props is kept as passed, so later changes by the caller show
     * through.
     */
    final String className;
    final String taskName;
    final String poolName;
    final long dueTime;
    final Properties props;

    TaskInfo(String className, String taskName, String poolName, long dueTime, Properties props) {
        this.className = className;
        this.taskName = taskName;
        this.poolName = poolName;
        this.dueTime = dueTime;
        this.props = props;
    }
}
