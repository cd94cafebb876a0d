package com.me.devicemanagement.framework.start.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * Date helpers of the server: a date text as milliseconds, and the start and end of a named
 * period ("today", "yesterday", "this_week", "last_week", "this_month", "last_month").
 */
public class DateTime {

    /** The time the text gives in the pattern, in milliseconds of the server's time zone. */
    public static long dateInLong(String date, String pattern) throws Exception {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; it parses leniently
        // in the default time zone.
        return new SimpleDateFormat(pattern).parse(date).getTime();
    }

    /**
     * The period's first millisecond as "date1" and last as "date2" (Long values); null for an
     * unknown period name.
     */
    public static Hashtable determine_From_To_Times(String period) {
        // Midnight today, local time; each period ends one millisecond before its "to" midnight.
        Calendar from = Calendar.getInstance();
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        Calendar to = (Calendar) from.clone();
        if ("today".equals(period)) {
            to.add(Calendar.DATE, 1);
        } else if ("yesterday".equals(period)) {
            from.add(Calendar.DATE, -1);
        } else if ("this_week".equals(period) || "last_week".equals(period)) {
            // The first day of the week depends on the default locale.
            from.set(Calendar.DAY_OF_WEEK, from.getFirstDayOfWeek());
            if ("last_week".equals(period)) {
                from.add(Calendar.WEEK_OF_YEAR, -1);
            }
            to = (Calendar) from.clone();
            // With Monday first, a Wednesday gives the Monday before at 00:00 through the
            // following Sunday at 23:59:59.999.
            to.add(Calendar.WEEK_OF_YEAR, 1);
        } else if ("this_month".equals(period) || "last_month".equals(period)) {
            from.set(Calendar.DAY_OF_MONTH, 1);
            if ("last_month".equals(period)) {
                from.add(Calendar.MONTH, -1);
            }
            to = (Calendar) from.clone();
            to.add(Calendar.MONTH, 1);
        } else {
            return null;
        }
        Hashtable times = new Hashtable();
        times.put("date1", from.getTimeInMillis());
        times.put("date2", to.getTimeInMillis() - 1);
        return times;
    }
}
