package com.me.devicemanagement.framework.server.general;

import java.net.URL;
import java.util.Properties;
import javax.net.ssl.HttpsURLConnection;

/**
 * Answers where this server runs and how it is reached: its home folder, name, ports and
 * URLs, and opens outgoing HTTPS connections through the configured proxy.
 */
public interface UtilAccessAPI
{
    String getServerHome();

    String getServerBinUrl();

    String getServerName();

    String getServerURL();

    String getStaticClientURL();

    int getHttpServerPort();

    int getWebServerPort();

    int getSSLPort();

    /**
     * isProxyEnabled is a String flag rather than a boolean. proxyProps carries the proxy settings
     * that go with it.
     */
    HttpsURLConnection getCreatorConnection(URL url, String requestMethod, boolean doInput, boolean doOutput, int timeout, String isProxyEnabled, Properties proxyProps) throws Exception;
}
