/*
 * Reads websettings.conf once into a cache, fills in defaults for missing keys and hands out
 * copies. Writes merge the new values into the file and clear the cache, so the next read reloads
 * it. The class-level lock on reading, storing and refreshing keeps the cache and the file in
 * step. The subset and gateway lookups read through getWebServerSettings, so they see the same
 * defaults.
 */
package com.adventnet.sym.start.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The web server settings of the server, kept in conf/websettings.conf under server home (the
 * distribution servers' ones in conf/dswebsettings.conf): ports, the server's name, the
 * repositories, and whether the web socket gateway is used. Missing ports default to the
 * webserver.port of conf/server.properties.
 */
public class WebServerUtil
{
    private static Logger logger = Logger.getLogger(WebServerUtil.class.getName());
    /**
     * Null means not loaded yet; getWebServerSettings sets it, and storing or refreshing clears
     * it.
     */
    private static Properties cache = null;

    private static File confFile(String name)
    {
        return new File(System.getProperty("server.home", "."), "conf" + File.separator + name);
    }

    private static Properties load(String name)
    {
        // A missing file gives empty properties; a read error is logged, not thrown.
        Properties props = new Properties();
        File file = confFile(name);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Cannot read " + file, ex);
            }
        }
        return props;
    }

    private static void store(String name, Properties props) throws Exception
    {
        try (OutputStream out = new FileOutputStream(confFile(name))) {
            props.store(out, null);
        }
    }

    public static synchronized Properties getWebServerSettings()
    {
        if (cache == null) {
            Properties props = load("websettings.conf");
            String home = System.getProperty("server.home", ".");
            // Example: with webserver.port=9000 in server.properties and no ports in
            // websettings.conf, all four ports become 9000; without either setting, they become
            // 8020.
            String port = load("server.properties").getProperty("webserver.port", "8020");
            // putIfAbsent keeps the values present in the file; only missing keys get defaults.
            props.putIfAbsent("http.port", port);
            props.putIfAbsent("https.port", port);
            props.putIfAbsent("ws.port", port);
            props.putIfAbsent("wss.port", port);
            props.putIfAbsent("server.fqdn", "localhost");
            props.putIfAbsent("store.loc", home + File.separator + "Store");
            props.putIfAbsent("swrepository.loc", home + File.separator + "SWRepository");
            props.putIfAbsent("configrepository.loc", home + File.separator + "ConfigRepository");
            cache = props;
        }
        // A copy is returned so that changes made by callers never reach the cache.
        Properties copy = new Properties();
        copy.putAll(cache);
        return copy;
    }

    public static Properties getWebServerSettings(boolean convertWebSettingsPropsBasedOnArch)
    {
        // The flag is ignored; the result is the same as the no-argument form.
        return getWebServerSettings();
    }

    public static Properties getWSSettingsProps()
    {
        Properties all = getWebServerSettings();
        Properties props = new Properties();
        for (String key : new String[]{"ws.port", "wss.port", "server.fqdn"}) {
            // All three keys have defaults, so getProperty never returns null here and setProperty
            // does not throw.
            props.setProperty(key, all.getProperty(key));
        }
        return props;
    }

    public static boolean isWebSocketGatewayEnabled()
    {
        // Only the value true, in any case, enables the gateway; a missing key or any other text
        // disables it.
        return Boolean.parseBoolean(getWebServerSettings().getProperty("websocket.gateway.enabled", "false"));
    }

    public static synchronized void storeProperWebServerSettings(Properties webServerProps) throws Exception
    {
        // File keys absent from webServerProps are kept; given keys replace the stored ones.
        Properties props = load("websettings.conf");
        props.putAll(webServerProps);
        store("websettings.conf", props);
        // Cleared after the write so the next read picks up the stored values with defaults.
        cache = null;
    }

    public static boolean hasWriteAccess(String path)
    {
        // False for null, and for a path that does not exist or is not writable.
        return path != null && Files.isWritable(Paths.get(path));
    }

    /** Reads the settings again; 0 when done. */
    public static synchronized int refreshWebServerSettings()
    {
        cache = null;
        getWebServerSettings();
        return 0;
    }
}
