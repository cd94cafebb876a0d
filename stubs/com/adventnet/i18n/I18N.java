// Stand-in for the platform's message lookup (com.adventnet.i18n.I18N).
package com.adventnet.i18n;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks messages up by key in the resource bundles under {@code <server.home>/conf/i18n/}, for the
 * locale set on the current request thread or else the server's locale, and fills {@code {0}}-style
 * arguments. A key with no entry answers the key itself.
 */
public final class I18N {

    private static final String BUNDLE = "ApplicationResources";
    private static final ThreadLocal<Locale> REQUEST_LOCALE = new ThreadLocal<>();
    private static ClassLoader bundleLoader;

    private I18N() {
    }

    public static String getMsg(String key, Object... args) throws Exception {
        if (key == null) {
            return null;
        }
        String text;
        try {
            text = getResourceBundleFromCache(BUNDLE, getLocale()).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
        return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
    }

    /** The message for the key as the bundle file holds it. */
    public static String getMsgFromPropFile(String key) throws Exception {
        return getMsg(key);
    }

    /** The named bundle of {@code conf/i18n/} for the locale; bundles are read once and cached. */
    public static ResourceBundle getResourceBundleFromCache(String bundleName, Locale locale) {
        return ResourceBundle.getBundle(bundleName, locale, getBundleLoader());
    }

    /** Sets the locale of the messages for the current request thread. */
    public static void setRequestLocale(Locale locale) {
        REQUEST_LOCALE.set(locale);
    }

    public static void resetRequestLocale() {
        REQUEST_LOCALE.remove();
    }

    private static Locale getLocale() {
        Locale locale = REQUEST_LOCALE.get();
        return locale != null ? locale : Locale.getDefault();
    }

    private static synchronized ClassLoader getBundleLoader() {
        if (bundleLoader == null) {
            File dir = new File(System.getProperty("server.home", ".."), "conf" + File.separator + "i18n");
            try {
                bundleLoader = new URLClassLoader(new URL[] {dir.toURI().toURL()}, null);
            } catch (MalformedURLException e) {
                throw new IllegalStateException(e);
            }
        }
        return bundleLoader;
    }
}
