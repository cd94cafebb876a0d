/*
 * Declares one method that runs a TaskInfo asynchronously and may throw.
 */
package com.adventnet.sym.server.taskengine;

import com.me.devicemanagement.framework.server.scheduler.TaskInfo;

public interface ThreadAccessAPI {
    public void executeTaskAsynchronously(TaskInfo taskInfo) throws Exception;

}
