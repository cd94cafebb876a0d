package com.adventnet.sym.start.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date helpers of the product on top of the framework's: today and times as text in a pattern.
 */
public class DateTime extends com.me.devicemanagement.framework.start.util.DateTime
{
    /** Today's date in the pattern. */
    public static String dateString(String pattern)
    {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** The time (milliseconds) in the pattern; "--" for no time. */
    public static String longdateToString(Long time, String pattern)
    {
        return time == null || time <= 0 ? "--" : new SimpleDateFormat(pattern).format(new Date(time));
    }
}
