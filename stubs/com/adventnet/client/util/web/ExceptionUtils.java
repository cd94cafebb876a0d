// Stand-in for the platform client framework's exception helper (com.adventnet.client.util.web).
package com.adventnet.client.util.web;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Turns exceptions into text for logs. */
public class ExceptionUtils {

    private ExceptionUtils() {
    }

    public static String getStackTrace(Throwable throwable) {
        StringWriter out = new StringWriter();
        throwable.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
