// Stand-in for the platform's cross-site-scripting detector (com.adventnet.iam.xss.XSSUtil).
package com.adventnet.iam.xss;

import java.util.regex.Pattern;

/**
 * Tells whether a request value carries script: script or other active tags, event handler
 * attributes, script URLs and style expressions.
 */
public class XSSUtil {

    private static final Pattern XSS = Pattern.compile(
            "<\\s*/?\\s*(script|iframe|frame|object|embed|applet|meta|link|style|base|form|svg|math)\\b"
            + "|<[^>]*\\son[a-z]+\\s*="
            + "|(javascript|vbscript|livescript)\\s*:"
            + "|data\\s*:\\s*text/html"
            + "|expression\\s*\\(",
            Pattern.CASE_INSENSITIVE);

    public static boolean detectXSS(String value) {
        return value != null && XSS.matcher(value).find();
    }
}
