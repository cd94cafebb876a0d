package com.me.devicemanagement.onpremise.server.mesolutions.notification;

import com.me.devicemanagement.onpremise.server.mesolutions.util.SolutionUtil;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

/**
 * Talking to the integrated help desk: the base addresses of the service desk (HelpDesk server
 * settings) and of the asset application (AssetExplorer), and connections to them.
 */
public class SDPNotificationUtil
{
    private static String baseURL(String appName) throws Exception
    {
        SolutionUtil util = SolutionUtil.getInstance();
        Properties settings = util == null ? null : util.getServerSettings(appName);
        if (settings == null || settings.get("SERVER") == null) {
            throw new Exception(appName + " server settings are not configured");
        }
        return String.valueOf(settings.get("PROTOCOL")).toLowerCase() + "://" + settings.get("SERVER") + ":" + settings.get("PORT");
    }

    public static String getServiceDeskBaseURL() throws Exception
    {
        return baseURL("HelpDesk");
    }

    public static String getAssetExplorerBaseURL() throws Exception
    {
        return baseURL("AssetExplorer");
    }

    /** A connection to the help desk sending and taking the content type; POST when it carries data. */
    public URLConnection createSDPURLConnection(URL url, String contentType, boolean doInput, boolean doOutput, boolean isItForDataPost) throws IOException
    {
        // The cast holds only for http and https addresses; other schemes throw
        // ClassCastException.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoInput(doInput);
        conn.setDoOutput(doOutput);
        conn.setUseCaches(false);
        // Waits up to 30 s to connect and 2 min for the answer; caching is off.
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(120000);
        // Without data the method stays the default GET.
        if (isItForDataPost) {
            conn.setRequestMethod("POST");
        }
        if (contentType != null) {
            conn.setRequestProperty("Content-Type", contentType);
        }
        return conn;
    }
}
