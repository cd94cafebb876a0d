/*
 * Decides whether usage tracking is on and runs the upload. postTrackingData creates each named
 * tracker class by reflection through its no-argument constructor, merges its properties into one
 * JSON object under the tracker's input name, writes that object to metrack_data.json, and then,
 * when the config file gives a TrackingURL, posts it as a URL-encoded form with one field per
 * input name. setTracking writes the on/off state to two places, the SyM parameter and
 * METrackEnabled in the config file. Within this class, only the SyM parameter is read back.
 */
package com.me.devicemanagement.onpremise.server.metrack;

import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.start.StartupUtil;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Runs the usage tracking: whether it is on (SyM parameter ME_TRACK_SETTINGS, on unless turned
 * off), and the upload, which asks each tracker class for its properties and posts each under
 * its input name to the address "TrackingURL" of conf/METracking/metrack_config.properties. The
 * last data gathered is kept in conf/METracking/metrack_data.json; with no address set, nothing
 * leaves the machine.
 */
public class METrackerHandler
{
    /**
     * The logger name "METrackLog" is the same one the other tracking classes use, so all tracking
     * messages share one log.
     */
    private static final Logger LOGGER = Logger.getLogger("METrackLog");

    private static String metrackDir()
    {
        return SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "METracking";
    }

    public static boolean getMETrackSettings()
    {
        String setting = SyMUtil.getSyMParameter("ME_TRACK_SETTINGS");
        // A missing parameter counts as on. Any value other than "true" (any case) counts as off,
        // so "yes" gives false.
        return setting == null || Boolean.parseBoolean(setting);
    }

    public static void enableTracking()
    {
        setTracking(true);
    }

    public static void disableTracking()
    {
        setTracking(false);
    }

    private static void setTracking(boolean enabled)
    {
        // The SyM parameter is written first and outside the try. If the properties file then
        // cannot be written, that failure is only logged, and the two stores can disagree
        // afterwards.
        SyMUtil.updateSyMParameter("ME_TRACK_SETTINGS", String.valueOf(enabled));
        String file = metrackDir() + File.separator + "metrack_config.properties";
        Properties props = StartupUtil.getProperties(file);
        props.setProperty("METrackEnabled", String.valueOf(enabled));
        try {
            StartupUtil.storeProperties(props, file, "usage tracking");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot write " + file, e);
        }
    }

    public Properties getInstallationDetails()
    {
        return new MEInstallationDetails().getInstallationDetails();
    }

    /** Gathers each tracker's properties (class name to input name) and uploads them. */
    public void postTrackingData(Map<String, String> trackers)
    {
        // Checked first, so when tracking is off no tracker is created and metrack_data.json keeps
        // whatever was written last.
        if (!getMETrackSettings()) {
            LOGGER.log(Level.INFO, "Usage tracking is off: nothing gathered");
            return;
        }
        JSONObject data = new JSONObject();
        for (Map.Entry<String, String> entry : trackers.entrySet()) {
            try {
                // The key must name a class with an accessible no-argument constructor whose
                // instances are MEDMTracker. Otherwise the exception is caught below and only this
                // tracker is skipped.
                MEDMTracker tracker = (MEDMTracker) Class.forName(entry.getKey()).getDeclaredConstructor().newInstance();
                // Trackers that map to the same input name share one object, and later ones
                // overwrite equal keys. For example, A gives {x=1} and B gives {x=2,y=3}, both
                // under "inv"; if A runs first the result is inv={x=2,y=3}. The map's iteration
                // order decides which tracker runs first.
                JSONObject input = data.optJSONObject(entry.getValue()) == null ? new JSONObject() : data.getJSONObject(entry.getValue());
                Properties props = tracker.getTrackerProperties();
                if (props != null) {
                    for (String key : props.stringPropertyNames()) {
                        input.put(key, props.getProperty(key));
                    }
                }
                data.put(entry.getValue(), input);
            } catch (Throwable e) {
                LOGGER.log(Level.WARNING, "Tracker " + entry.getKey() + " failed", e);
            }
        }
        try {
            new File(metrackDir()).mkdirs();
            // The file is written even when no address is set, and as "{}" when every tracker
            // failed.
            Files.write(new File(metrackDir(), "metrack_data.json").toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
            String url = StartupUtil.getProperties(metrackDir() + File.separator + "metrack_config.properties").getProperty("TrackingURL");
            if (url != null && !url.trim().isEmpty()) {
                post(url.trim(), data);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Usage tracking upload failed", e);
        }
    }

    /**
     * Each top-level key becomes a form field whose value is the JSON text of its object, both
     * URL-encoded in UTF-8. For example, {"inv":{"a":"1"}} becomes inv=%7B%22a%22%3A%221%22%7D.
     */
    private static void post(String url, JSONObject data) throws Exception
    {
        StringBuilder form = new StringBuilder();
        for (String input : data.keySet()) {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(input, "UTF-8")).append('=').append(URLEncoder.encode(data.get(input).toString(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setConnectTimeout(30000);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and waits for the answer. A non-2xx code is only
        // logged and is not raised as an error.
        LOGGER.log(Level.INFO, "Usage tracking posted: {0}", conn.getResponseCode());
    }
}
