/*
 * Provides millisecond and text conversions for billing periods in a caller-given timezone. It
 * parses MM/dd/yyyy start dates, shifts by days with optional snapping to a day's start or end,
 * computes a period's expected end, and formats bill and due dates. getBillAndDueDate combines the
 * other methods, and getExpectedEndDateMillis also consults the customer's invoice updater
 * schedule.
 */
package com.adventnet.sym.server.admin.billing;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BillingDateTimeUtils {
    
    private static Logger logger = Logger.getLogger(BillingDateTimeUtils.class.getName());

    /**
     * The parsed value is midnight of that day in the given timezone; a parse failure is logged
     * and 0, the epoch, is returned instead of throwing.
     */
    public Long getTimeFromDays(String billingStartDate, TimeZone timezone) throws Exception {
        long startDate = 0;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
            formatter.setTimeZone(timezone);
            startDate = formatter.parse(billingStartDate).getTime();
        } catch (Exception exception) {
            logger.log(Level.WARNING, "BillingDateTimeUtils - getTimeFromDays : ", exception);
        }
        return startDate;
    }

    /**
     * START snaps to 00:00:00.000 and END to 23:59:59.999 of the shifted day; any other boundary,
     * such as ACTUAL, keeps the time of day. n may be negative.
     */
    public Long getMillisAfterNdays(Long millis, int n, DayBoundary dayBoundary, TimeZone timezone) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(timezone);
        calendar.setTimeInMillis(millis);
        calendar.add(Calendar.DATE, n);
        if (dayBoundary == DayBoundary.START) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 00);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 00);
        } else if (dayBoundary == DayBoundary.END) {
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
        }
        return calendar.getTimeInMillis();
    }
    
    /**
     * Adds billingCycle months, steps back one day and pins the time to 23:59:59.999. Example: a
     * start on 1 January with billingCycle 3 reaches 1 April, steps back to 31 March and ends at
     * 23:59:59.999 there.
     */
    public Long getExpectedEndDateMillis(Long customerId, Long startDate, int billingCycle, TimeZone timezone) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(timezone);
        calendar.setTimeInMillis(startDate);
        calendar.add(Calendar.MONTH, billingCycle);
        calendar.add(Calendar.DATE, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        // For a start already in the past, an updater schedule run earlier than that end cuts the
        // period to one minute (60,000 ms) before the run.
        if (startDate < System.currentTimeMillis()) {
            String schedulerName = BillingConstants.INVOICE_SCHEDULING_UPDATER_SCHEDULER_NAME + "_" + customerId;
            Long schedulerClassId = new ServicePlanManagementHandler().getInvoiceScheduleUpdaterClassId(customerId);
            if (schedulerClassId != null) {
                Long futureSchedulerExecutionTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule(schedulerName);
                if (futureSchedulerExecutionTime < calendar.getTimeInMillis()) {
                    return futureSchedulerExecutionTime-(60*1000);
                }
            }
        }
        return calendar.getTimeInMillis();
    }
    
    public String[] getBillAndDueDate(Long customerId, Long startDate, Long endDate, Long billDate, int billingCycle, int dueDays, TimeZone timezone) {
        String[] billAndDueDate = new String[]{"", ""};
        Long dueDate;
        // An endDate of -1 means the period has no end yet: its expected end is computed and
        // element 0 becomes the start of the following day. Otherwise element 0 is the start of
        // billDate's day.
        if (endDate == -1L) {
            endDate = getExpectedEndDateMillis(customerId, startDate, billingCycle, timezone);
            dueDate = getMillisAfterNdays(endDate, 1, DayBoundary.START, timezone);
        } else {
            dueDate = getMillisAfterNdays(billDate, 0, DayBoundary.START, timezone);
        }
        billAndDueDate[0] = getDateFromMillisecond(dueDate, "MMM dd, yyyy", timezone);
        // Element 1 is the start of the day dueDays after endDate; for example, dueDays 15 and an
        // end on day D give 00:00 on day D+15.
        billAndDueDate[1] = getDateFromMillisecond(getMillisAfterNdays(endDate, dueDays, DayBoundary.START, timezone), "MMM dd, yyyy", timezone);
        return billAndDueDate;
    }

    /**
     * Returns null after logging if formatting fails, for example on an invalid pattern.
     */
    public String getDateFromMillisecond(Long billingStartDate, String format, TimeZone timezone) {
        String startDate = null;
        try {
            Date date = new java.util.Date(billingStartDate);
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            formatter.setTimeZone(timezone);
            startDate = formatter.format(date);
        } catch (Exception exception) {
            logger.log(Level.WARNING, "BillingDateTimeUtils - getDateFromMillisecond : ", exception);
        }
        return startDate;
    }
}
