package com.me.devicemanagement.framework.server.scheduler;

import java.text.DateFormatSymbols;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Schedule helpers shared by the product's scheduler utilities: removing the schedule of a task and
 * turning the comma separated day, week and month lists of a schedule into readable text.
 */
public class SchedulerInfo {

    private static final Logger LOGGER = Logger.getLogger(SchedulerInfo.class.getName());
    private static SchedulerInfo info;

    /**
     * Created on first use; synchronized so concurrent first calls share one instance.
     */
    public static synchronized SchedulerInfo getInstance() {
        if (info == null) {
            info = new SchedulerInfo();
        }
        return info;
    }

    /** Removes the given task with the schedule that runs it; false when that failed. */
    public boolean removeScheduleForTask(Long taskID) {
        // Any exception from the scheduler is logged and turned into false, so callers must check
        // the result.
        try {
            SchedulerImpl.getInstance().removeScheduleForTask(taskID);
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot remove the schedule of task " + taskID, ex);
            return false;
        }
    }

    /** "1,3" (1 = Sunday) becomes "Sun,Tue". */
    public String getDaysString(String days) {
        // Index 0 of this array is unused and 1 is Sunday, so no offset is needed; names follow
        // the default locale.
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        return names(days, names, 0);
    }

    /** "1,3" (1 = Sunday) becomes "Sun, Tue". */
    public String getWeekDaysString(String days) {
        return getDaysString(days).replace(",", ", ");
    }

    /** "0,11" (0 = January) becomes "Jan, Dec". */
    public String getMonthString(String months) {
        return names(months, DateFormatSymbols.getInstance().getShortMonths(), 0).replace(",", ", ");
    }

    /** "1,5" becomes "First, Last". */
    public String getWeekNumString(String weeks) {
        // Weeks count from 1; "0" maps to the empty first entry.
        return names(weeks, new String[]{"", "First", "Second", "Third", "Fourth", "Last"}, 0).replace(",", ", ");
    }

    /** "1" becomes "1st", "22" becomes "22nd". */
    public String getDateString(String date) {
        int d = Integer.parseInt(date.trim());
        // 11, 12 and 13 take "th": 21 gives "21st", 12 gives "12th". Text that is not a number
        // throws NumberFormatException.
        String suffix = d % 10 == 1 && d != 11 ? "st" : d % 10 == 2 && d != 12 ? "nd" : d % 10 == 3 && d != 13 ? "rd" : "th";
        return d + suffix;
    }

    /** The display text of a repeat frequency (Once, Daily, Weekly, Monthly, Hourly). */
    public static String getI18nValforRepeatFreq(String repeatFrequency) {
        if (repeatFrequency == null) {
            return "--";
        }
        try {
            // "Daily" looks up "dc.common.scheduler.daily"; if the lookup throws, the value is
            // shown as given.
            return com.adventnet.i18n.I18N.getMsg("dc.common.scheduler." + repeatFrequency.toLowerCase());
        } catch (Exception ex) {
            return repeatFrequency;
        }
    }

    /**
     * Joins with "," and no space, which some callers widen. Null gives "", blank entries are
     * skipped and out-of-range numbers are kept as typed: "1,,9" as weekdays gives "Sun,9".
     * Non-numbers throw NumberFormatException.
     */
    private static String names(String list, String[] names, int offset) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (String s : list.split(",")) {
                if (!s.trim().isEmpty()) {
                    int i = Integer.parseInt(s.trim()) + offset;
                    sb.append(sb.length() == 0 ? "" : ",").append(i >= 0 && i < names.length ? names[i] : s.trim());
                }
            }
        }
        return sb.toString();
    }
}
