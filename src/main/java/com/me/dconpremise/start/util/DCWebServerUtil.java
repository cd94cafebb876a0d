package com.me.dconpremise.start.util;

import com.me.devicemanagement.onpremise.start.util.WebServerUtil;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Web server settings of the on-premise server (conf/websettings.conf, kept by WebServerUtil) and
 * the state of the embedded web server's connectors, which the web server registers as
 * Catalina:type=Connector,port=N management beans.
 */
public class DCWebServerUtil {

    private static Logger logger = Logger.getLogger(DCWebServerUtil.class.getName());

    public static Properties getWebServerSettings() throws Exception {
        return WebServerUtil.getWebServerSettings();
    }

    public static Properties getWebServerSettings(Boolean convertWebSettingsPropsBasedOnArch) throws Exception {
        // A null flag counts as false.
        return WebServerUtil.getWebServerSettings(convertWebSettingsPropsBasedOnArch != null && convertWebSettingsPropsBasedOnArch);
    }

    public static void updateDsWebSettings(Properties wsProps) {
        if (wsProps == null) {
            logger.log(Level.WARNING, "No web server settings to hand to the distribution servers");
            return;
        }
        WebServerUtil.updateDsWebSettings(wsProps);
    }

    public static boolean isWebSocketGatewayEnabled() {
        return WebServerUtil.isWebSocketGatewayEnabled();
    }

    public static Properties getWSSettingsProps() throws Exception {
        return WebServerUtil.getWSSettingsProps();
    }

    public static void storeProperWebServerSettings(Properties webServerProps) throws Exception {
        storeProperWebServerSettings(webServerProps, Boolean.TRUE);
    }

    /**
     * Stores the settings over the present ones; with regenerate, the front web server's
     * configuration files are made again from them.
     */
    public static void storeProperWebServerSettings(Properties webServerProps, Boolean regenerate) throws Exception {
        WebServerUtil.storeProperWebServerSettings(webServerProps);
        // A null regenerate counts as false. The one-argument overload always passes TRUE.
        if (regenerate != null && regenerate) {
            WebServerUtil.refreshWebServerSettings();
        }
    }

    public static boolean hasWriteAccess(String sharePath) {
        return WebServerUtil.hasWriteAccess(sharePath);
    }

    /** Reads the settings again; 0 when done, -1 when it failed. */
    public static int refreshWebServerSettings() {
        try {
            WebServerUtil.refreshWebServerSettings();
            return 0;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot refresh the web server settings", ex);
            // Any exception gives -1 after it is logged; callers get no exception.
            return -1;
        }
    }

    public static Properties getRepositoriesAccessStatus() {
        return WebServerUtil.getRepositoriesAccessStatus();
    }

    /** The canonical path of the server's home folder (server.home). */
    public static String getServerHomeCanonicalPath() throws Exception {
        return new File(System.getProperty("server.home", ".")).getCanonicalPath();
    }

    /**
     * Returns the first match the set yields when several connectors match, and null when none
     * does. A null port throws, which both callers catch.
     */
    private static ObjectName connectorBean(String port) throws Exception {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        // The trailing wildcard, as in *:type=Connector,port=8080,*, also matches names carrying
        // further keys. The exact name is tried only when that finds nothing.
        Set<ObjectName> names = server.queryNames(new ObjectName("*:type=Connector,port=" + port.trim() + ",*"), null);
        if (names.isEmpty()) {
            names = server.queryNames(new ObjectName("*:type=Connector,port=" + port.trim()), null);
        }
        return names.isEmpty() ? null : names.iterator().next();
    }

    /** Class name of the protocol handler of the web server's connector on the port; null when there is none. */
    public static String getConnectorProtocolByPort(String port) {
        try {
            ObjectName bean = connectorBean(port);
            return bean == null ? null : String.valueOf(ManagementFactory.getPlatformMBeanServer().getAttribute(bean, "protocolHandlerClassName"));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read the connector of port " + port, ex);
            return null;
        }
    }

    /** True when the web server's connector on the port is started and accepts connections here. */
    public static boolean isPortStarted(String port) {
        try {
            ObjectName bean = connectorBean(port);
            // Both conditions are required: the bean's stateName must be STARTED, and a local
            // connection must succeed.
            if (bean != null && !"STARTED".equals(String.valueOf(ManagementFactory.getPlatformMBeanServer().getAttribute(bean, "stateName")))) {
                return false;
            }
            // Without a connector bean the port counts as not started, even if another process
            // listens on it.
            if (bean == null) {
                return false;
            }
            try (Socket socket = new Socket()) {
                // Connects on the loopback address with a 2000 ms timeout, so a connector bound
                // only to another address fails here. A non-numeric port throws
                // NumberFormatException and yields false.
                socket.connect(new InetSocketAddress("127.0.0.1", Integer.parseInt(port.trim())), 2000);
                return true;
            }
        } catch (Exception ex) {
            // Every failure, including a refused or timed-out connection, yields false.
            logger.log(Level.FINE, "Port " + port + " not started", ex);
            return false;
        }
    }
}
