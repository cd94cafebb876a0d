/*
 * Scheduled task that cleans the user logon history, and then refreshes the logon frequency, of
 * each customer read from the database whose user logon tracking is enabled. Start and end times
 * are logged as epoch milliseconds.
 */
package com.adventnet.sym.server.userlogon;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Logger;

public class ULHCleanTask implements SchedulerExecutionInterface {

    public static final String TASK_NAME = "ULHClean";
    private Logger logger = Logger.getLogger(ULHCleanTask.class.getName());
    private String sourceClass = "ULHCleanTask";

    public void executeTask(Properties taskProps) {
        String sourceMethod = "executeTask";
        Long startTime = new Long(System.currentTimeMillis());
        SyMLogger.info(logger, sourceClass, sourceMethod, "ULHClean Task is invoked at " + startTime);
        try {
            // A single try covers the whole loop, so an exception for one customer skips the
            // customers after it. The completion lines are still logged.
            Long[] customerID = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
            for (int i = 0; i < customerID.length; i++) {
                if (UserLogonUtil.getInstance().isUserLogonEnabled(customerID[i])) {
                    UserLogonUtil.getInstance().cleanUserLogonHistory(customerID[i]);
                    UserLogonUtil.getInstance().refreshLogonFrequency(customerID[i]);
                }
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while executing ULHClean task.", ex);
        }
        Long endTime = new Long(System.currentTimeMillis());
        SyMLogger.info(logger, sourceClass, sourceMethod, "ULHClean Task is completed at " + endTime);
        SyMLogger.info(logger, sourceClass, sourceMethod, "Completed execution of " + TASK_NAME + " Task.");
    }

    /**
     * Returns the same class label that is passed to every SyMLogger call.
     */
    public String toString() {
        return sourceClass;
    }
}
