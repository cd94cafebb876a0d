/*
 * On a customer update, moves that customer's two billing schedules, the invoice updater and the
 * bill cycle, to the customer's current timezone. The updater schedule is handled first, and its
 * old timezone and offset difference are reused for the bill cycle. If the updater had to be run
 * at once, the bill cycle is left untouched. An unchanged timezone ID returns early, and errors
 * are printed rather than rethrown.
 */
package com.adventnet.sym.server.admin.billing;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.customer.CustomerEvent;
import com.me.devicemanagement.framework.server.customer.CustomerListener;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;

import java.util.HashMap;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BillingCustomerListenerImpl implements CustomerListener {
    
    private static Logger logger = Logger.getLogger(BillingCustomerListenerImpl.class.getName());

    /**
     * Adding or deleting customers makes no billing schedule change here.
     */
    @Override
    public void customerAdded(CustomerEvent customerEvent) {
    }

    @Override
    public void customerDeleted(CustomerEvent customerEvent) {
    }

    @Override
    public void customerUpdated(CustomerEvent customerEvent) {
        Long customerId = customerEvent.customerID;
        String updaterScheduleName = BillingConstants.INVOICE_SCHEDULING_UPDATER_SCHEDULER_NAME + "_" + customerId;
        String billCycleScheduleName = BillingConstants.INVOICE_SCHEDULING_SCHEDULER_NAME + "_" + customerId;
        TimeZone newTimezone = CustomerInfoUtil.getInstance().getCustomerTimeZone(customerId);
        try {
            TimeZone oldTimezone = null;
            // The values -1 and null mean "not yet computed"; the bill-cycle block throws if they
            // are still unset when it needs them.
            int offSetDiff = -1;
            Long currentTimeOldTimezone = null;
            boolean updaterScheduleExecuted = false;
            Long updaterScheduleNextExeTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule(updaterScheduleName);
            // A null or -1 next execution time is treated as no pending run, so that schedule is
            // skipped.
            if (updaterScheduleNextExeTime != null && updaterScheduleNextExeTime != -1) {
                logger.log(Level.INFO, "BillingCustomerListenerImpl - customerUpdated - updaterScheduleId...");
                oldTimezone = ApiFactoryProvider.getSchedulerAPI().getTimezone(updaterScheduleName);
                // Returning here also skips the bill-cycle block, whose timezone is then never
                // checked.
                if (oldTimezone.getID().equals(newTimezone.getID())) {
                    logger.log(Level.INFO, "BillingCustomerListenerImpl - customerUpdated - updaterScheduleId - return... oldTimeZone : "+oldTimezone);
                    return;
                }
                offSetDiff = newTimezone.getRawOffset() - oldTimezone.getRawOffset();
                // With DayBoundary.ACTUAL and zero days, getMillisAfterNdays sets no calendar
                // fields, so this is simply the current instant; the timezone does not change it.
                currentTimeOldTimezone = new BillingDateTimeUtils().getMillisAfterNdays(System.currentTimeMillis(), 0, DayBoundary.ACTUAL, oldTimezone);
                // Only a move to a zone further east is tested. If the schedule keeps its local
                // time, its run moves offSetDiff earlier. Example: UTC to UTC+5:30 gives
                // offSetDiff 19,800,000 ms, so a run 7,200,000 ms away would land before now; the
                // updater task therefore runs asynchronously and its schedule's task is removed.
                if (offSetDiff > 0 && (updaterScheduleNextExeTime - currentTimeOldTimezone) < offSetDiff) {
                    logger.log(Level.INFO, "BillingCustomerListenerImpl - customerUpdated - updaterScheduleId - async task");
                    HashMap taskInfoMap = new HashMap();
                    taskInfoMap.put("taskName", BillingConstants.INVOICE_SCHEDULING_UPDATER_TASK_NAME + "_" + customerId);
                    taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                    Properties asyncProps = new Properties();
                    asyncProps.setProperty("scheduleName", BillingConstants.INVOICE_SCHEDULING_UPDATER_SCHEDULER_NAME + "_" + customerId);
                    asyncProps.setProperty("schedulerClassID", new ServicePlanManagementHandler().getInvoiceScheduleUpdaterClassId(customerId).toString());
                    ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(BillingConstants.INVOICE_SCHEDULING_UPDATER_CLASS_NAME, taskInfoMap, asyncProps);
                    SchedulerInfo.getInstance().removeScheduleForTask(ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(BillingConstants.INVOICE_SCHEDULING_UPDATER_SCHEDULER_NAME + "_" + customerId));
                    // Marks that the updater ran, which makes the bill-cycle block below skip any
                    // change.
                    updaterScheduleExecuted = true;
                } else {
                    logger.log(Level.INFO, "BillingCustomerListenerImpl - customerUpdated - updaterScheduleId - update Only");
                    ApiFactoryProvider.getSchedulerAPI().updateTimezone(updaterScheduleName, newTimezone);
                }
            }
            Long billCycleScheduleNextExeTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule(billCycleScheduleName);
            if (billCycleScheduleNextExeTime != null && billCycleScheduleNextExeTime != -1) {
                logger.log(Level.INFO, "BillingCustomerListenerImpl - customerUpdated - billCycleScheduleId...");
                // Reached when the updater had no pending run; the old timezone and offset are
                // then taken from the bill-cycle schedule itself, with the same early return on an
                // unchanged ID.
                if (oldTimezone == null) {
                    logger.log(Level.INFO, "BillingCustomerListenerImpl - customerUpdated - billCycleScheduleId - update variables....");
                    oldTimezone = ApiFactoryProvider.getSchedulerAPI().getTimezone(billCycleScheduleName);
                    if (oldTimezone.getID().equals(newTimezone.getID())) {
                        logger.log(Level.INFO, "BillingCustomerListenerImpl - customerUpdated - billCycleScheduleId - return... oldTimeZone : "+oldTimezone);
                        return;
                    }
                    offSetDiff = newTimezone.getRawOffset() - oldTimezone.getRawOffset();
                    currentTimeOldTimezone = new BillingDateTimeUtils().getMillisAfterNdays(System.currentTimeMillis(), 0, DayBoundary.ACTUAL, oldTimezone);
                }
                if (!updaterScheduleExecuted) {
                    if (currentTimeOldTimezone != null && offSetDiff != -1) {
                        // Uses the same eastward test as the updater, but here the invoice task
                        // runs asynchronously and the schedule is re-zoned rather than removed.
                        if (offSetDiff > 0 && (billCycleScheduleNextExeTime - currentTimeOldTimezone) < offSetDiff) {
                            logger.log(Level.INFO, "BillingCustomerListenerImpl - customerUpdated - billCycleScheduleId - async task...");
                            HashMap taskInfoMap = new HashMap();
                            taskInfoMap.put("taskName", BillingConstants.INVOICE_SCHEDULING_TASK_NAME + "_" + customerId);
                            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                            Properties asyncProps = new Properties();
                            asyncProps.setProperty("scheduleName", BillingConstants.INVOICE_SCHEDULING_SCHEDULER_NAME + "_" + customerId);
                            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(BillingConstants.INVOICE_SCHEDULING_CLASS_NAME, taskInfoMap, asyncProps);
                            ApiFactoryProvider.getSchedulerAPI().updateTimezone(billCycleScheduleName, newTimezone);
                        } else {
                            logger.log(Level.INFO, "BillingCustomerListenerImpl - customerUpdated - billCycleScheduleId - update only...");
                            ApiFactoryProvider.getSchedulerAPI().updateTimezone(billCycleScheduleName, newTimezone);
                            Long currentTimeNewTimeZone = new BillingDateTimeUtils().getMillisAfterNdays(System.currentTimeMillis(), 0, DayBoundary.ACTUAL, newTimezone);
                            // After re-zoning, a next run within the absolute offset difference of
                            // now is only logged; nothing skips or changes that run.
                            if ((ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule(billCycleScheduleName) - currentTimeNewTimeZone) <= Math.abs(offSetDiff)) {
                                logger.log(Level.INFO, "BillingCustomerListenerImpl - customerUpdated - Need to skip next cycle But, will run");
                            }
                        }
                    } else {
                        // Thrown when the old time or offset was never computed; the catch below
                        // only prints it.
                        throw new Exception();
                    }
                }
            }
        } catch (Exception exc) {
            // Prints to standard error, not to the class logger.
            exc.printStackTrace();
        }
    }

    @Override
    public void firstCustomerAdded(CustomerEvent customerEvent) {
    }
}
