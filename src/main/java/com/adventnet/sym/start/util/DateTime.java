package com.adventnet.sym.start.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date helpers of the product on top of the framework's: today and times as text in a pattern.
 */
public class DateTime extends com.me.devicemanagement.framework.start.util.DateTime
{
    /** The date text in the pattern as milliseconds; IllegalArgumentException when it does not match. */
    public static long dateInLong(String date, String pattern)
    {
        try {
            // A new SimpleDateFormat is made on each call because one instance is not thread-safe.
            // Parsing uses the default time zone and accepts extra text after a match.
            return new SimpleDateFormat(pattern).parse(date).getTime();
        } catch (java.text.ParseException ex) {
            throw new IllegalArgumentException("Date " + date + " does not match " + pattern, ex);
        }
    }

    /** Today's date in the pattern. */
    public static String dateString(String pattern)
    {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** The time (milliseconds) in the pattern; "--" for no time. */
    public static String longdateToString(Long time, String pattern)
    {
        // A zero or negative time also gives "--".
        return time == null || time <= 0 ? "--" : new SimpleDateFormat(pattern).format(new Date(time));
    }
}
