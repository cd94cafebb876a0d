package com.me.devicemanagement.onpremise.start.util;

import com.me.devicemanagement.onpremise.start.StartupUtil;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The front web server's settings (conf/websettings.conf: ports, store locations, agent
 * authentication switches; missing ports default to webserver.port of conf/server.properties, as
 * in the product's WebServerUtil), the web-socket settings (conf/wssettings.conf), and the front server
 * itself: its configuration files are generated from the templates under
 * &lt;server&gt;/conf/*.template by putting each setting in place of %setting%.
 */
public class WebServerUtil
{
    private static final Logger LOGGER = Logger.getLogger(WebServerUtil.class.getName());
    /**
     * Guarded by the class lock; null makes the next reading go to disk.
     */
    private static Properties cachedSettings;

    private static String confFile(String name)
    {
        return System.getProperty("server.home") + File.separator + "conf" + File.separator + name;
    }

    public static Properties getWebServerSettings()
    {
        return getWebServerSettings(true);
    }

    /** The web server settings, from the last reading when useCache is true. */
    public static synchronized Properties getWebServerSettings(boolean useCache)
    {
        if (!useCache || cachedSettings == null) {
            Properties props = StartupUtil.getProperties(confFile("websettings.conf"));
            String home = System.getProperty("server.home", ".");
            // Read before the defaults are applied, so a bad webserver.port throws here.
            String port = String.valueOf(InstallUtil.getWebServerPort());
            // Unset ports share the install port: webserver.port=8020 gives http, https, ws and
            // wss all 8020. A key present with an empty value is kept.
            for (String key : new String[] {"http.port", "https.port", "ws.port", "wss.port"}) {
                props.putIfAbsent(key, port);
            }
            props.putIfAbsent("server.fqdn", "localhost");
            props.putIfAbsent("store.loc", home + File.separator + "Store");
            props.putIfAbsent("swrepository.loc", home + File.separator + "SWRepository");
            props.putIfAbsent("configrepository.loc", home + File.separator + "ConfigRepository");
            cachedSettings = props;
        }
        // Callers get a copy, so changing it leaves the cache alone.
        Properties copy = new Properties();
        copy.putAll(cachedSettings);
        return copy;
    }

    /** Stores the given settings over the present ones, keeping the others. */
    public static synchronized void storeProperWebServerSettings(Properties props) throws Exception
    {
        // Merges onto the file, not the cache, so defaults added while reading are written only
        // when passed in.
        Properties settings = StartupUtil.getProperties(confFile("websettings.conf"));
        settings.putAll(props);
        StartupUtil.storeProperties(settings, confFile("websettings.conf"), "web server settings");
        // Drops the cache so the next reading sees the stored values.
        cachedSettings = null;
    }

    /** Reads the settings again and regenerates the running front server's configuration. */
    public static void refreshWebServerSettings() throws Exception
    {
        getWebServerSettings(false);
        generateWebServerConfFiles(NginxServerUtils.isNginxServerRunning() ? "nginx" : "apache");
    }

    /** Stores the given settings over the distribution servers' ones (conf/dswebsettings.conf). */
    public static synchronized void updateDsWebSettings(Properties props)
    {
        try {
            Properties settings = StartupUtil.getProperties(confFile("dswebsettings.conf"));
            settings.putAll(props);
            StartupUtil.storeProperties(settings, confFile("dswebsettings.conf"), "distribution server web settings");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot store distribution server web settings", e);
        }
    }

    /** Whether the software and configuration repositories can be written to. */
    public static Properties getRepositoriesAccessStatus()
    {
        Properties settings = getWebServerSettings();
        Properties props = new Properties();
        props.setProperty("swrepository", String.valueOf(hasWriteAccess(settings.getProperty("swrepository.loc"))));
        props.setProperty("configrepository", String.valueOf(hasWriteAccess(settings.getProperty("configrepository.loc"))));
        return props;
    }

    public static Properties getWSSettingsProps()
    {
        return StartupUtil.getProperties(confFile("wssettings.conf"));
    }

    /**
     * Replaces the whole file, unlike the web server settings, which are merged.
     */
    public static void storeWSSettingsProps(Properties props) throws Exception
    {
        StartupUtil.storeProperties(props, confFile("wssettings.conf"), "web socket settings");
    }

    public static int getHttpPort()
    {
        String port = getWebServerSettings().getProperty("http.port");
        // A non-numeric http.port throws NumberFormatException.
        return port == null ? InstallUtil.getWebServerPort() : Integer.parseInt(port.trim());
    }

    public static boolean isWebSocketGatewayEnabled()
    {
        // Only "true", in any case, turns it on; a missing key means off.
        return Boolean.parseBoolean(getWebServerSettings().getProperty("websocket.gateway.enabled", "false").trim());
    }

    /** Writes each &lt;server&gt;/conf/X.template as X, with %setting% replaced by its value. */
    public static void generateWebServerConfFiles(String serverType) throws Exception
    {
        // For "nginx" this is <server.home>/nginx/conf.
        File confDir = new File(System.getProperty("server.home"), serverType + File.separator + "conf");
        File[] templates = confDir.listFiles((dir, name) -> name.endsWith(".template"));
        // listFiles gives null when the folder is missing or unreadable, and generation is skipped
        // without error. An empty folder writes nothing but still logs success.
        if (templates == null) {
            LOGGER.log(Level.INFO, "No {0} configuration templates in {1}", new Object[] {serverType, confDir});
            return;
        }
        // A fresh reading so settings stored just before take effect; it also refreshes the cache.
        Properties settings = getWebServerSettings(false);
        for (File template : templates) {
            String text = new String(Files.readAllBytes(template.toPath()), StandardCharsets.UTF_8);
            // "listen %http.port%;" with http.port=8020 becomes "listen 8020;". Placeholders with
            // no setting stay as written. Key order is not fixed, so a value that itself holds
            // %key% may or may not be replaced.
            for (String key : settings.stringPropertyNames()) {
                text = text.replace("%" + key + "%", settings.getProperty(key));
            }
            String name = template.getName();
            // nginx.conf.template becomes nginx.conf, which is overwritten on every run.
            Files.write(new File(confDir, name.substring(0, name.length() - ".template".length())).toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
        LOGGER.log(Level.INFO, "{0} configuration files generated", serverType);
    }

    /** Runs the Apache server's control program (bin/httpd under &lt;home&gt;/apache) with -k action. */
    public static String apacheHttpdInvoke(String serverHome, String action) throws Exception
    {
        File home = new File(serverHome);
        // Relative homes are taken from <server.home>/bin, so ".." means the server home.
        if (!home.isAbsolute()) {
            home = new File(new File(System.getProperty("server.home"), "bin"), serverHome);
        }
        // The canonical path resolves the "..".
        String httpd = new File(home, "apache" + File.separator + "bin" + File.separator + "httpd").getCanonicalPath();
        return executeCommand(new String[] {httpd, "-k", action});
    }

    /** Runs the command and returns what it printed. */
    public static String executeCommand(String[] command) throws Exception
    {
        // Error output is merged into standard output so one read drains both and the child cannot
        // block on a full error pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        try (InputStream in = process.getInputStream()) {
            // Reads until the process closes its output, then waits for it. The exit code is
            // logged, not returned.
            String output = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            LOGGER.log(Level.INFO, "Command {0} ended with {1}", new Object[] {command[0], process.waitFor()});
            return output;
        }
    }

    /** Whether files can be written in the folder: a file is made and removed to tell. */
    public static boolean hasWriteAccess(String location)
    {
        try {
            // A missing or unwritable folder makes createTempFile throw, giving false. A file that
            // can be made but not deleted also gives false.
            File probe = File.createTempFile("access", ".tmp", new File(location));
            return probe.delete();
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "No write access to " + location, e);
            return false;
        }
    }

    /**
     * Checks that the HTTP and HTTPS ports of the settings are free before the web server takes
     * them; a taken port is logged.
     */
    public static void validateTomcatConfForPortUsage()
    {
        // A fresh reading. The check never stops the start.
        Properties settings = getWebServerSettings(false);
        for (String key : new String[] {"http.port", "https.port"}) {
            String port = settings.getProperty(key);
            if (port == null) {
                continue;
            }
            // Binding is the test, and the socket closes at once. Any bind failure, whatever its
            // cause, is logged as the port being in use.
            try (ServerSocket socket = new ServerSocket(Integer.parseInt(port.trim()))) {
                socket.setReuseAddress(true);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Port {0} ({1}) is already in use", new Object[] {port, key});
            }
        }
    }
}
