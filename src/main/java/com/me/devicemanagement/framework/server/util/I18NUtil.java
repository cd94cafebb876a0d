package com.me.devicemanagement.framework.server.util;

import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Turns i18n keys and remarks into text. A remark is kept as "key@@@arg1@@@arg2..."
 * (REMARKS and REMARKS_ARGS in the tables); its text is the key's message with the
 * arguments filled in, in the current user's, a given user's, or the English locale.
 */
public class I18NUtil
{
    private static final Logger LOGGER = Logger.getLogger(I18NUtil.class.getName());
    private static final String BUNDLE = "ApplicationResources";
    private static final String SEPARATOR = "@@@";

    private static Object[] toArgs(final String args)
    {
        // The -1 limit keeps trailing empty arguments: "a@@@" gives "a" and "". Null or empty text
        // gives no arguments.
        return args == null || args.isEmpty() ? new Object[0] : (Object[]) args.split(SEPARATOR, -1);
    }

    private static String getMessage(final String key, final Object[] args, final Locale locale)
    {
        if (key == null) {
            return null;
        }
        try {
            if (locale == null) {
                // A null locale leaves the choice of locale to I18N.getMsg.
                return I18N.getMsg(key, args);
            }
            final String text = I18N.getResourceBundleFromCache(BUNDLE, locale).getString(key);
            // Without arguments the text is returned as stored, so MessageFormat quoting, such as
            // doubled apostrophes, applies only when arguments are given.
            return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
        }
        catch (final Exception ex) {
            LOGGER.log(Level.FINE, "No message for " + key + " in " + locale, ex);
            // A missing key or bundle gives back the key itself, so callers show the key instead
            // of nothing.
            return key;
        }
    }

    /**
     * Splits a remark into its key and its arguments (null when it has none).
     */
    public static String[] parseI18NString(final String remark)
    {
        if (remark == null) {
            // A null remark gives a null key, which transforms to null.
            return new String[]{null, null};
        }
        final int at = remark.indexOf(SEPARATOR);
        // Splits at the first separator only: "k@@@a@@@b" gives "k" and "a@@@b", which toArgs then
        // splits further.
        return at < 0 ? new String[]{remark, null} : new String[]{remark.substring(0, at), remark.substring(at + SEPARATOR.length())};
    }

    public static String transformRemarks(final String key, final String args)
    {
        return getMessage(key, toArgs(args), null);
    }

    public static String transformRemarks(final String key, final String args, final boolean inEnglish)
    {
        return inEnglish ? transformRemarksInEnglish(key, args) : transformRemarks(key, args);
    }

    public static String transformRemarksInEnglish(final String key, final String args)
    {
        return getMessage(key, toArgs(args), Locale.ENGLISH);
    }

    /**
     * Text of a whole remark, key and arguments together.
     */
    public static String transformArgumentRemarks(final String remark)
    {
        final String[] parts = parseI18NString(remark);
        return transformRemarks(parts[0], parts[1]);
    }

    public static String getString(final String key)
    {
        return getMessage(key, null, null);
    }

    public static String getString(final String key, final Locale locale, final Long userID)
    {
        return getString(key, null, locale, userID);
    }

    /**
     * Message in the given locale, else in the given user's, else in the current one.
     */
    public static String getString(final String key, final Object[] args, final Locale locale, final Long userID)
    {
        Locale use = locale;
        if (use == null && userID != null) {
            use = getUserLocaleFromDB(userID);
        }
        return getMessage(key, args, use);
    }

    public static String getMsg(final Long loginID, final String key)
    {
        return getMessage(key, null, getUserLocaleFromDB(loginID));
    }

    public static String getMsg(final Long loginID, final String key, final String args)
    {
        return getMessage(key, toArgs(args), getUserLocaleFromDB(loginID));
    }

    public static Locale getUserLocaleFromDB(final Long loginID)
    {
        try {
            return DMUserHandler.getUserLocaleFromDB(loginID);
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read the locale of " + loginID, ex);
            // Any failure falls back to the server's locale.
            return getDefaultLocale();
        }
    }

    public static Locale getUserLocaleFromSession()
    {
        final Locale locale = ApiFactoryProvider.getAuthUtilAccessAPI().getUserLocale();
        return locale == null ? getDefaultLocale() : locale;
    }

    /**
     * The server's locale: the SyM parameter DEFAULT_LOCALE (as en_US), else the JVM's.
     */
    public static Locale getDefaultLocale()
    {
        final String locale = SyMUtil.getSyMParameter("DEFAULT_LOCALE");
        if (locale == null || locale.isEmpty()) {
            return Locale.getDefault();
        }
        final String[] parts = locale.split("_");
        // "en_US" gives Locale("en", "US") and "en" gives Locale("en"); any part after the second
        // is dropped.
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /**
     * The locale to answer a request in: the user's chosen one when given, else the browser's
     * when the console offers it, else the server's.
     */
    public static Locale getLocale(final Locale requestLocale, final Locale userLocale)
    {
        if (userLocale != null) {
            return userLocale;
        }
        // The browser's locale is used only when its text, such as "fr_FR", is a key of the
        // console's locale properties.
        if (requestLocale != null && SyMUtil.getLocalesProperties().containsKey(requestLocale.toString())) {
            return requestLocale;
        }
        return getDefaultLocale();
    }
}
