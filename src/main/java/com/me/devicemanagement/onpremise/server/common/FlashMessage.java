package com.me.devicemanagement.onpremise.server.common;

import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.server.util.UpdatesParamUtil;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * The updates file the product's update site publishes (address "updatescheckurl" of
 * conf/product.conf; none set, none fetched): fetched into conf/updates/updates.json when
 * newer than the copy, then read; tells whether this installation counts as a large network
 * (each threshold of its LargeNetwork object reached) and hands the product its OtherProps.
 */
public class FlashMessage
{
    private static final Logger LOGGER = Logger.getLogger(FlashMessage.class.getName());
    protected UpdatesAnalyzer updatesAnalyzer = new UpdatesAnalyzer();
    /**
     * This stays empty until a file is read, so getOtherProps gives null and the large-network
     * check gives false.
     */
    protected JSONObject updatesJSON = new JSONObject();

    public static File getUpdatesFile()
    {
        return new File(SyMUtil.getInstallationDir(), "conf" + File.separator + "updates" + File.separator + "updates.json");
    }

    public void downloadAndInitialise()
    {
        File file = getUpdatesFile();
        String url = SyMUtil.getProductProperty("updatescheckurl");
        // With no address set, nothing is fetched, but an existing copy is still read.
        if (url != null && !url.trim().isEmpty()) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url.trim()).openConnection();
                // 30 s to connect and 60 s to read, so a silent site cannot hold the caller
                // indefinitely.
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(60000);
                if (file.isFile()) {
                    // The copy's time is sent as If-Modified-Since; a 304 reply writes nothing and
                    // keeps the copy.
                    conn.setIfModifiedSince(file.lastModified());
                }
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    file.getParentFile().mkdirs();
                    try (InputStream in = conn.getInputStream()) {
                        // Writing the copy sets its modified time to now, which becomes the next
                        // If-Modified-Since.
                        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    UpdatesParamUtil.updateUpdParams(FlashMessageConstants.UPDATES_LAST_MODIFIED, String.valueOf(System.currentTimeMillis()));
                }
            } catch (Exception e) {
                // A failed fetch still lets the older copy be read below.
                LOGGER.log(Level.WARNING, "Updates file not fetched", e);
            }
        }
        if (file.isFile()) {
            try (Reader reader = new FileReader(file)) {
                updatesJSON = (JSONObject) new JSONParser().parse(reader);
            } catch (Exception e) {
                // An unreadable file leaves the previously read content in place, which is an
                // empty object on first use.
                LOGGER.log(Level.WARNING, "Updates file not readable", e);
            }
        }
        // This is written on every call as "true" or "false"; it is false when the file has no
        // LargeNetwork object.
        UpdatesParamUtil.updateUpdParams("isLargeNetwork", String.valueOf(updatesJSON.containsKey(FlashMessageConstants.LARGE_NETWORK) && isLargeNetworkCustomer()));
    }

    /** The product's part of the updates file; null when there is none. */
    public JSONObject getOtherProps()
    {
        return (JSONObject) updatesJSON.get(FlashMessageConstants.OTHERPROPS);
    }

    /** Keys of the LargeNetwork object to compare, each with the condition key of its server value. */
    public Map fetchLargeNwKeyMap()
    {
        // The map is empty here, so isLargeNetworkCustomer returns false for this class.
        return new HashMap<String, String>();
    }

    /** Whether every threshold of the LargeNetwork object is reached by the server's value. */
    public boolean isLargeNetworkCustomer()
    {
        JSONObject thresholds = (JSONObject) updatesJSON.get(FlashMessageConstants.LARGE_NETWORK);
        Map<String, String> keys = fetchLargeNwKeyMap();
        if (thresholds == null || keys.isEmpty()) {
            return false;
        }
        for (Map.Entry<String, String> key : keys.entrySet()) {
            Object limit = thresholds.get(key.getKey());
            Object value = updatesAnalyzer.fetchServerValueFor(key.getValue());
            // Every listed threshold must be present and met, with value ≥ limit: a limit of "500"
            // is met by 500 and not by 499. A server value that is not a Number fails.
            if (limit == null || !(value instanceof Number) || ((Number) value).longValue() < Long.parseLong(String.valueOf(limit).trim())) {
                return false;
            }
        }
        return true;
    }
}
