/*
 * Answers questions about this server for the framework. Each port comes from getPort, which tries
 * server.properties, then the DCServerInfo row, then a fixed default. getServerURL combines
 * getServerName with the HTTPS port. getCreatorConnection opens HTTPS connections, going through
 * an HTTP proxy with Basic authentication when asked. Nothing is cached, so settings are read
 * again on each call.
 */
package com.me.devicemanagement.onpremise.server.general;

import com.adventnet.persistence.PersistenceInitializer;
import com.me.devicemanagement.framework.server.general.UtilAccessAPI;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Base64;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.net.ssl.HttpsURLConnection;

/**
 * On-premise answers about this server: its home, name (server.name, else the host name),
 * ports (webserver.port and webserver.https.port of server.properties, else the server
 * information row) and URLs, and HTTPS connections through the configured proxy.
 */
public class UtilAccessImpl implements UtilAccessAPI
{
    private static final Logger LOGGER = Logger.getLogger(UtilAccessImpl.class.getName());

    @Override
    public String getServerHome()
    {
        return SyMUtil.getInstallationDir();
    }

    @Override
    public String getServerBinUrl()
    {
        // The result is a file-system path built with the platform separator.
        return getServerHome() + File.separator + "bin";
    }

    @Override
    public String getServerName()
    {
        final String name = PersistenceInitializer.getConfigurationValue("server.name");
        // An empty server.name counts as unset and falls through to the host name.
        if (name != null && !name.isEmpty()) {
            return name;
        }
        try {
            return InetAddress.getLocalHost().getHostName();
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot tell the host name", ex);
            // When the host name cannot be resolved, "localhost" is used.
            return "localhost";
        }
    }

    private static int getPort(final String setting, final String serverInfoColumn, final int defaultPort)
    {
        final String port = PersistenceInitializer.getConfigurationValue(setting);
        // A blank setting counts as unset. A non-numeric one throws NumberFormatException to the
        // caller.
        if (port != null && !port.trim().isEmpty()) {
            return Integer.parseInt(port.trim());
        }
        final Object value = SyMUtil.getDCServerInfo().get(serverInfoColumn);
        // With neither a setting nor a column value, the HTTP port is 8020 and the HTTPS port is
        // 8383.
        return value == null ? defaultPort : Integer.parseInt(value.toString());
    }

    @Override
    public int getHttpServerPort()
    {
        return getPort("webserver.port", "SERVER_PORT", 8020);
    }

    @Override
    public int getWebServerPort()
    {
        // The web server port is the same as the HTTP port.
        return getHttpServerPort();
    }

    @Override
    public int getSSLPort()
    {
        return getPort("webserver.https.port", "HTTPS_PORT", 8383);
    }

    @Override
    public String getServerURL()
    {
        return "https://" + getServerName() + ":" + getSSLPort();
    }

    @Override
    public String getStaticClientURL()
    {
        return getServerURL();
    }

    @Override
    public HttpsURLConnection getCreatorConnection(final URL url, final String requestMethod, final boolean doInput, final boolean doOutput, final int timeout, final String isProxyEnabled, final Properties proxyProps) throws Exception
    {
        HttpsURLConnection conn;
        // The proxy is used only when the flag is the text "true" and proxyHost is set. A
        // proxyPort that is not numeric then throws NumberFormatException.
        if ("true".equalsIgnoreCase(isProxyEnabled) && proxyProps != null && proxyProps.get("proxyHost") != null) {
            final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(String.valueOf(proxyProps.get("proxyHost")), Integer.parseInt(String.valueOf(proxyProps.get("proxyPort")))));
            conn = (HttpsURLConnection) url.openConnection(proxy);
            final Object user = proxyProps.get("proxyUser");
            if (user != null && !user.toString().isEmpty()) {
                final String auth = user + ":" + proxyProps.get("proxyPass");
                // Basic scheme: user and password are joined by a colon, encoded as UTF-8, then
                // Base64.
                conn.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes("UTF-8")));
            }
        }
        else {
            // A URL that is not https fails this cast with ClassCastException.
            conn = (HttpsURLConnection) url.openConnection();
        }
        // A null request method defaults to GET.
        conn.setRequestMethod(requestMethod == null ? "GET" : requestMethod);
        conn.setDoInput(doInput);
        conn.setDoOutput(doOutput);
        // One timeout in milliseconds serves both connect and read; 0 means no limit.
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        return conn;
    }
}
