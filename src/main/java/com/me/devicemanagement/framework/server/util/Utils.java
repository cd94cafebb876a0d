/*
 * Formats epoch-millisecond times for the console, using the user's date and time patterns from
 * DMUserHandler and the user's time zone, and parses the MM/dd/yyyy dates the console sends. Most
 * display methods delegate to the private format helper, which turns a null, zero or negative time
 * into "--". getStartAndEndDates truncates a Calendar to midnight and moves it by calendar fields
 * to get inclusive millisecond ranges. There is no state beyond constants, and each call builds
 * its own SimpleDateFormat, so no formatter is shared between threads.
 */
package com.me.devicemanagement.framework.server.util;

import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes times for the console in the logged-in user's date and time format and time zone,
 * reads dates the console sends, and gives the start and end of named periods (today, this
 * week, last month, ...).
 */
public class Utils
{
    private static final Logger LOGGER = Logger.getLogger(Utils.class.getName());
    private static final String INPUT_DATE_FORMAT = "MM/dd/yyyy";

    public Utils()
    {
    }

    /**
     * Falls back to the server's default zone when the auth API returns null or throws for any
     * reason, so formatting still works outside a user context.
     */
    private static TimeZone getUserTimeZone()
    {
        try {
            final TimeZone zone = ApiFactoryProvider.getAuthUtilAccessAPI().getUserTimeZone();
            return zone == null ? TimeZone.getDefault() : zone;
        }
        catch (final Exception ex) {
            return TimeZone.getDefault();
        }
    }

    private static String format(final Long time, final String pattern)
    {
        // Zero counts as "no time", so the epoch itself is shown as "--", not as a 1970 date.
        if (time == null || time.longValue() <= 0) {
            return "--";
        }
        final SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(getUserTimeZone());
        return format.format(new Date(time));
    }

    /**
     * Date and time in the user's formats; "--" for no time.
     */
    public static String getEventTime(final Long time)
    {
        return format(time, DMUserHandler.getUserDateFormat() + " " + DMUserHandler.getUserTimeFormat());
    }

    public static String getEventTime(final Date time)
    {
        // A null Date gives "--", and a Date at or before the epoch also gives "--" through
        // format.
        return time == null ? "--" : getEventTime(time.getTime());
    }

    /**
     * Date and time in the user's formats; "--" for no time.
     */
    public static String getTime(final Long time)
    {
        return getEventTime(time);
    }

    public static String getEventDate(final Long time)
    {
        return format(time, DMUserHandler.getUserDateFormat());
    }

    public static String getDate(final Long time)
    {
        return getEventDate(time);
    }

    /**
     * Date in the user's format, in the given time zone.
     */
    public static String getDate(final Long time, final TimeZone timeZone)
    {
        // Repeats the "--" rule because this overload builds its own formatter rather than calling
        // format. A null zone means the user's zone.
        if (time == null || time.longValue() <= 0) {
            return "--";
        }
        final SimpleDateFormat format = new SimpleDateFormat(DMUserHandler.getUserDateFormat());
        format.setTimeZone(timeZone == null ? getUserTimeZone() : timeZone);
        return format.format(new Date(time));
    }

    public static String getDate(final Long time, final String pattern)
    {
        return format(time, pattern);
    }

    public static String longdateToString(final long time, final String pattern)
    {
        return format(time, pattern);
    }

    public static String getTime(final long time, final String pattern)
    {
        return format(time, pattern);
    }

    public static String getTime(final Long time, final String pattern, final Locale locale, final TimeZone timeZone)
    {
        // Unlike the other overloads, this one has no "--" rule: the time must not be null, and
        // zero or negative values are formatted as real instants.
        final SimpleDateFormat format = locale == null ? new SimpleDateFormat(pattern) : new SimpleDateFormat(pattern, locale);
        format.setTimeZone(timeZone == null ? getUserTimeZone() : timeZone);
        return format.format(new Date(time));
    }

    /**
     * Time of a date the console sends (MM/dd/yyyy, the user's time zone); null when unreadable.
     */
    public static Long getTime(final String date)
    {
        // Null and empty input return null without logging, while unreadable text is logged below.
        if (date == null || date.isEmpty()) {
            return null;
        }
        try {
            final SimpleDateFormat format = new SimpleDateFormat(INPUT_DATE_FORMAT);
            format.setTimeZone(getUserTimeZone());
            // The result is midnight at the start of that day in the user's zone. SimpleDateFormat
            // is lenient by default, so out-of-range fields roll over: "02/30/2024" parses as
            // March 1, 2024.
            return format.parse(date).getTime();
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read the date " + date, ex);
            return null;
        }
    }

    /**
     * Server time in the server's time zone, date and time.
     */
    public static String getServerTimeInString(final long time)
    {
        // No zone is set, so the JVM default zone applies even though the patterns are the user's.
        return new SimpleDateFormat(DMUserHandler.getUserDateFormat() + " " + DMUserHandler.getUserTimeFormat()).format(new Date(time));
    }

    /**
     * Rewrites a date given in a pattern in the user's date format.
     */
    public static String getDateInUserFormat(final String date, final String pattern)
    {
        try {
            // Parsing and formatting both use the default zone, so the calendar day is kept. On
            // failure the input is returned unchanged.
            return new SimpleDateFormat(DMUserHandler.getUserDateFormat()).format(new SimpleDateFormat(pattern).parse(date));
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read the date " + date, ex);
            return date;
        }
    }

    public static ArrayList<Long> convertAsLongList(final String values, final String separator)
    {
        final ArrayList<Long> list = new ArrayList<Long>();
        if (values != null) {
            // split takes a regular expression, so separators such as "|" or "." must be escaped.
            // Blank entries are skipped: "1, 2,,3" with "," gives [1, 2, 3]. Any non-numeric entry
            // throws NumberFormatException.
            for (final String value : values.split(separator)) {
                if (!value.trim().isEmpty()) {
                    list.add(Long.valueOf(value.trim()));
                }
            }
        }
        return list;
    }

    public static Hashtable getStartAndEndDates(final String period)
    {
        return getStartAndEndDates(period, Boolean.TRUE);
    }

    /**
     * startDate and endDate (milliseconds) of a named period: today, yesterday, this_week,
     * last_week, this_month, last_month, current_quarter, last_quarter; in the user's time
     * zone when asked, else the server's. Null for another name.
     */
    public static Hashtable getStartAndEndDates(final String period, final Boolean inUserTimeZone)
    {
        // A null flag is treated as false, which selects the server zone.
        final Calendar start = Calendar.getInstance(inUserTimeZone != null && inUserTimeZone ? getUserTimeZone() : TimeZone.getDefault());
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // The clone is taken at today's midnight. Cases that move start copy it into end again,
        // because the clone does not follow later changes.
        final Calendar end = (Calendar) start.clone();
        // Matching is case-insensitive. A null period becomes "" and falls to the default case,
        // which returns null.
        switch (period == null ? "" : period.toLowerCase()) {
            case "today":
                end.add(Calendar.DAY_OF_MONTH, 1);
                break;
            case "yesterday":
                // end stays at today's midnight, so the range covers only yesterday.
                start.add(Calendar.DAY_OF_MONTH, -1);
                break;
            case "this_week":
                // The week start comes from the calendar's locale. Setting DAY_OF_WEEK keeps the
                // current week, so start moves back to that week's first day.
                start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
                end.setTimeInMillis(start.getTimeInMillis());
                end.add(Calendar.WEEK_OF_YEAR, 1);
                break;
            case "last_week":
                start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
                end.setTimeInMillis(start.getTimeInMillis());
                // end becomes this week's start and start moves one week earlier.
                start.add(Calendar.WEEK_OF_YEAR, -1);
                break;
            case "this_month":
                // The day is set to 1 before months are changed, so a date such as the 31st cannot
                // roll into the next month.
                start.set(Calendar.DAY_OF_MONTH, 1);
                end.setTimeInMillis(start.getTimeInMillis());
                end.add(Calendar.MONTH, 1);
                break;
            case "last_month":
                start.set(Calendar.DAY_OF_MONTH, 1);
                end.setTimeInMillis(start.getTimeInMillis());
                start.add(Calendar.MONTH, -1);
                break;
            case "current_quarter":
                start.set(Calendar.DAY_OF_MONTH, 1);
                // Months are zero-based, so integer division finds the quarter's first month:
                // August (7) / 3 * 3 = 6, which is July.
                start.set(Calendar.MONTH, start.get(Calendar.MONTH) / 3 * 3);
                end.setTimeInMillis(start.getTimeInMillis());
                end.add(Calendar.MONTH, 3);
                break;
            case "last_quarter":
                start.set(Calendar.DAY_OF_MONTH, 1);
                start.set(Calendar.MONTH, start.get(Calendar.MONTH) / 3 * 3);
                end.setTimeInMillis(start.getTimeInMillis());
                // Adding -3 months crosses years: in January, the last quarter starts in October
                // of the previous year.
                start.add(Calendar.MONTH, -3);
                break;
            default:
                return null;
        }
        final Hashtable dates = new Hashtable();
        dates.put("startDate", start.getTimeInMillis());
        // One millisecond is subtracted so the end is inclusive: "today" runs from 00:00:00.000 to
        // 23:59:59.999.
        dates.put("endDate", end.getTimeInMillis() - 1);
        return dates;
    }
}
