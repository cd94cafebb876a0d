package com.me.devicemanagement.framework.server.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Converts times between milliseconds and text in a given pattern, and gives time ranges
 * counted in days back from now.
 */
public class DateTimeUtil
{
    private static final Logger LOGGER = Logger.getLogger(DateTimeUtil.class.getName());
    private static final long DAY_IN_MILLIS = 24L * 60 * 60 * 1000;
    private static final String DEFAULT_PATTERN = "MMM d, yyyy hh:mm a";

    public DateTimeUtil()
    {
    }

    public static String longdateToString(final long time)
    {
        return longdateToString(time, DEFAULT_PATTERN);
    }

    public static String longdateToString(final long time, final String pattern)
    {
        // A new SimpleDateFormat on each call, because one is not safe to share between threads;
        // the JVM's default time zone and locale apply.
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    /**
     * Time in milliseconds of a date written in the pattern; -1 when it does not parse.
     */
    public static long dateInLong(final String date, final String pattern)
    {
        try {
            return new SimpleDateFormat(pattern).parse(date).getTime();
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read the date " + date + " as " + pattern, ex);
            // A null date or pattern also ends here.
            return -1L;
        }
    }

    /**
     * The date written in the pattern; null when it does not parse.
     */
    public java.util.Date getDateFromString(final String date, final String pattern)
    {
        try {
            return new SimpleDateFormat(pattern).parse(date);
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read the date " + date + " as " + pattern, ex);
            return null;
        }
    }

    /**
     * Time of a date written year, month, day with the given separator; -1 when it does not parse.
     */
    public static long convertDateToLong(final String date, final String separator)
    {
        final long time = dateInLong(date, "yyyy" + separator + "MM" + separator + "dd");
        // When the first pattern fails, the trimmed text is tried as yyyy-MM-dd; a separator of
        // "/" first tries yyyy/MM/dd. A null date gives -1.
        return time >= 0 || date == null ? time : dateInLong(date.trim(), "yyyy-MM-dd");
    }

    /**
     * fromDate: the given number of days ago (the start of that day when asked), toDate: now.
     */
    public static HashMap<String, Long> getDateRangeFromNoOfDaysPast(final int days, final boolean fromStartOfDay)
    {
        final long now = System.currentTimeMillis();
        // days is widened to long before multiplying, so large counts do not overflow; 7 days is
        // 604800000 ms. The count is in fixed 24-hour days, not calendar days.
        final long from = fromStartOfDay ? SyMUtil.getImmediateTimeOlderThanGivenDays(days) : now - days * DAY_IN_MILLIS;
        final HashMap<String, Long> range = new HashMap<String, Long>();
        range.put("fromDate", from);
        range.put("toDate", now);
        return range;
    }

    /**
     * The range between two counts of days back: fromDate is startDays ago, toDate endDays ago.
     */
    public static HashMap<String, Long> getDateRangeInTimeStampBetweenNoOfDays(final int startDays, final int endDays)
    {
        final long now = System.currentTimeMillis();
        final HashMap<String, Long> range = new HashMap<String, Long>();
        // fromDate is earlier than toDate only when startDays is greater than endDays, as with
        // (30, 7).
        range.put("fromDate", now - startDays * DAY_IN_MILLIS);
        range.put("toDate", now - endDays * DAY_IN_MILLIS);
        return range;
    }
}
