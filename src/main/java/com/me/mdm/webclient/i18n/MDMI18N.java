package com.me.mdm.webclient.i18n;

import com.adventnet.i18n.I18N;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Message texts of the mobile-device module. A key may carry its arguments after "@@@",
 * separated by "@@@" too (key@@@arg1@@@arg2).
 */
public class MDMI18N {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");

    /** The text of the key, or the key itself when it has none. */
    public static String getI18Nmsg(String key) {
        try {
            return I18N.getMsg(key);
        } catch (Exception ex) {
            // A missing text is only logged at FINE, and the bare key is returned.
            LOGGER.log(Level.FINE, "No text for " + key, ex);
            return key;
        }
    }

    /** The text of key@@@args...; HTML-escaped unless plain text is asked for. */
    public static String getMsg(String keyWithArgs, boolean isPlainText) {
        // Example: "a@@@x@@@y" gives key "a" and args x, y. Trailing empty parts are dropped by
        // split, so "a@@@" has no args.
        String[] parts = keyWithArgs.split("@@@");
        Object[] args = new Object[parts.length - 1];
        System.arraycopy(parts, 1, args, 0, args.length);
        String text;
        try {
            text = I18N.getMsg(parts[0], args);
        } catch (Exception ex) {
            // On failure the bare key is shown without its arguments.
            text = parts[0];
        }
        // The fallback key is escaped too.
        return isPlainText ? text : StringEscapeUtils.escapeHtml(text);
    }
}
