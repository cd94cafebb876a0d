/*
 * Runs as a scheduled task: it creates a TaskDetails record for operation type 5 under the name
 * DC-SYSTEM-USER, then hands that record's generated task ID to a new DCTaskExecutor to run at
 * once.
 */
package com.adventnet.sym.server.admin.task;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;

public class ScheduledPPMDBUpdateTask implements SchedulerExecutionInterface {

    @Override
    public void executeTask(Properties taskProps) {
        updateDB(taskProps);
    }

    private void updateDB(Properties taskProps) {
        try{
            Properties properties = new Properties();
        properties.put("operationType", new Integer(5));
        properties.put("userName", "DC-SYSTEM-USER");
        // This must run before executeNow, because executeNow is given the TASK_ID read from the
        // TaskDetails row created here under the taskId key.
        DataObject taskDetailsDO = TaskUtil.getInstance().createTaskDetailsDO(properties);
        Row taskRow = taskDetailsDO.getRow("TaskDetails");
            Long taskID = (Long) taskRow.get("TASK_ID");
            properties.put("taskId", taskID);
            DCTaskExecutor taskScheduler = new DCTaskExecutor();
            taskScheduler.executeNow(properties);
            }catch(Exception e){
                // The exception is only printed, so a failure while creating or starting the task
                // never reaches the scheduler.
                e.printStackTrace();
            }
    }
    
}
