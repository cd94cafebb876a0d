/*
 * Scheduled task that moves the HP warranty scan cycle forward by one step on each run. It first
 * copies the customer and technician from the scheduler task details into static fields of
 * InvHPWarrantyScanUtil. If a previous job is pending, it checks whether the job has finished and,
 * if so, processes the results. When the HP_WARRANTY_MACHINES_LEFT_IN_DB parameter reads "true",
 * it then schedules the next posting task five minutes ahead. With no pending job, it schedules
 * the posting task two minutes ahead. Any exception removes the HP_JOB_ID parameter and is logged,
 * not rethrown.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Logger;

public class InvHPWarrantyResultProcessingScheduler implements SchedulerExecutionInterface
{
    private Logger logger;
    private String sourceClass;
    
    public InvHPWarrantyResultProcessingScheduler() {
        this.logger = Logger.getLogger("InventoryLog");
        this.sourceClass = "InvHPWarrantyResultProcessingScheduler";
    }
    
    @Override
    public void executeTask(final Properties taskProps) {
        final String sourceMethod = "executeTask";
        SyMLogger.info(this.logger, this.sourceClass, sourceMethod, "********************Inventory Warranty Scan Result Processing Scheduled Task Starts********************");
        final TaskUtil taskUtil = TaskUtil.getInstance();
        // Seconds since the epoch, used only in the log line below.
        final Long startTime = new Long(System.currentTimeMillis() / 1000L);
        SyMLogger.info(this.logger, this.sourceClass, sourceMethod, "executeTask() invoked at " + startTime);
        try {
            // taskProps must hold schedulerClassID as a numeric string. A missing or non-numeric
            // value throws NumberFormatException, which leads to the catch block below.
            final Long schedulerClassID = Long.valueOf((String)taskProps.get("schedulerClassID"));
            final DataObject taskDetailsDO = taskUtil.getSchTaskDetailsDO(schedulerClassID);
            // These static fields are shared across runs. If the task details have no customer or
            // user row, the values from an earlier run stay in place.
            if (taskDetailsDO.containsTable("TaskToCustomerRel")) {
                final Row taskToCustRelRow = taskDetailsDO.getRow("TaskToCustomerRel");
                if (taskToCustRelRow != null) {
                    InvHPWarrantyScanUtil.getInstance();
                    InvHPWarrantyScanUtil.customerID = (Long)taskToCustRelRow.get("CUSTOMER_ID");
                }
            }
            if (taskDetailsDO.containsTable("TaskToUserRel")) {
                final Row row = taskDetailsDO.getRow("TaskToUserRel");
                if (row != null) {
                    InvHPWarrantyScanUtil.getInstance();
                    // The task's user ID is converted to a login ID before it is stored as the
                    // technician.
                    InvHPWarrantyScanUtil.technicianID = DCCoreUserHandler.getLoginIDForUserID((Long)row.get("USER_ID"));
                }
            }
            // The same proxy settings are passed to the status check and to result processing.
            final Properties proxyProps = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration();
            if (InvHPWarrantyScanUtil.getInstance().isPreviousJobPending()) {
                SyMLogger.info(this.logger, this.sourceClass, sourceMethod, "Previous job is pending to check status. So going to check status of that one.");
                if (InvHPWarrantyScanUtil.getInstance().getStatusOfPreviousJob(proxyProps)) {
                    SyMLogger.info(this.logger, this.sourceClass, sourceMethod, "Previous job is completed. so going to get the results and process the status of it.");
                    final boolean jobProcessed = InvHPWarrantyScanUtil.getInstance().processCompletedJob(proxyProps);
                    // If processing reports failure, or the parameter is anything other than
                    // "true", including absent, no follow-up posting is scheduled by this run.
                    if (jobProcessed) {
                        final String stillMachinesLeftinDB = InvDBUtil.getInstance().getInvParameter("HP_WARRANTY_MACHINES_LEFT_IN_DB");
                        if ("true".equalsIgnoreCase(stillMachinesLeftinDB)) {
                            SyMLogger.info(this.logger, this.sourceClass, sourceMethod, "Completed processing of previous jobs results. going to initiate next set since the number of computers are still pending in database for processing..");
                            final Calendar calendar = Calendar.getInstance();
                            calendar.setTime(new Date(System.currentTimeMillis()));
                            // The extra five minutes are added with set, and lenient Calendar
                            // rolls them into the hour, so 10:58 gives 11:03.
                            calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 5);
                            InvHPWarrantyScanUtil.getInstance().scheduleHPWarrantyPostTask(calendar);
                        }
                    }
                }
                else {
                    // Nothing is scheduled in this case, so the pending job is checked again on
                    // the next run of this task.
                    SyMLogger.info(this.logger, this.sourceClass, sourceMethod, "Previous submitted job is not completed. so will try in next scheduled run.");
                }
            }
            else {
                SyMLogger.info(this.logger, this.sourceClass, sourceMethod, "Since there is no job pending to process. scheduling the job posting scheduler.");
                final Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(System.currentTimeMillis()));
                // Same rollover as above: a time of 10:59 becomes 11:01.
                calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 2);
                InvHPWarrantyScanUtil.getInstance().scheduleHPWarrantyPostTask(calendar);
            }
            SyMLogger.info(this.logger, this.sourceClass, sourceMethod, "********************Inventory Warranty Scan Result Processing Scheduled Task Ends********************");
            SyMLogger.info(this.logger, this.sourceClass, sourceMethod, "Inventory Warranty Scan Result Processing Task Scheduled.");
        }
        catch (final Exception ex) {
            // The stored HP_JOB_ID is removed on every failure, including a bad schedulerClassID.
            // The closing log line below still runs.
            InvDBUtil.getInstance().deleteInvParameter("HP_JOB_ID");
            SyMLogger.error(this.logger, this.sourceClass, sourceMethod, "Caught exception  while executing task: InvHPWarrantyResultProcessingScheduler", ex);
        }
        SyMLogger.info(this.logger, this.sourceClass, sourceMethod, "Completed execution of task InvHPWarrantyResultProcessingScheduler.");
    }
}
