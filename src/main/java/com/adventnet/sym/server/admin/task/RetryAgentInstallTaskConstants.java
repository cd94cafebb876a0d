/*
 * Names, task class and default timing used to build the retry agent install schedule.
 */
package com.adventnet.sym.server.admin.task;

public class RetryAgentInstallTaskConstants {

    public static final  String TASK_NAME = "RetryAgentInstallTask";
    public static final  String SCHEDULE_NAME = "Retry_Agent_Install_Schedule";
    
    public static final String DEFAULT_DAYS = "2";
    /**
     * Together, period and unit give a repeat every 2 hours in constructDefaultTaskProps.
     */
    public static final String DEFAULT_PERIOD = "2";
    public static final String DEFAULT_PERIOD_UNIT = "hours";
    
    public static final String TASK_CLASS = "com.adventnet.sym.server.agent.task.RetryAgentInstallTask";
    

}
