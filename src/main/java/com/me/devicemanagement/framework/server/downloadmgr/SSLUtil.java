package com.me.devicemanagement.framework.server.downloadmgr;

import HTTPClient.HTTPConnection;
import java.net.URL;
import java.util.Properties;

/**
 * Opens HTTP(S) connections of the HTTPClient library to a URL, through the given proxy settings
 * (proxyHost, proxyPort).
 */
public class SSLUtil {

    private static SSLUtil instance;

    public static synchronized SSLUtil getInstance() {
        if (instance == null) {
            instance = new SSLUtil();
        }
        return instance;
    }

    /**
     * No proxy is used unless proxyHost is set. Then proxyPort must be present and numeric, or the
     * exception propagates.
     */
    public HTTPConnection getConnection(String url, Properties proxyProps) throws Exception {
        HTTPConnection connection = new HTTPConnection(new URL(url));
        if (proxyProps != null && proxyProps.get("proxyHost") != null) {
            connection.setCurrentProxy(proxyProps.get("proxyHost").toString(), Integer.parseInt(proxyProps.get("proxyPort").toString()));
        }
        return connection;
    }
}
