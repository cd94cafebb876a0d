package com.me.devicemanagement.framework.utils;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * The framework's named configurations, read once from conf/framework-configurations.json of
 * the server home (a JSON object of configuration name to its properties). Downloaded settings
 * may replace a configuration for the running server only.
 */
public class FrameworkConfigurations {

    private static final Logger LOGGER = Logger.getLogger(FrameworkConfigurations.class.getName());
    private static JSONObject configurations;

    private static synchronized JSONObject getConfigurations() {
        if (configurations == null) {
            File file = new File(System.getProperty("server.home", "."), "conf" + File.separator + "framework-configurations.json");
            // Set before reading, so a missing or unreadable file leaves an empty object that is
            // never read again; every lookup then gets its default.
            configurations = new JSONObject();
            if (file.isFile()) {
                try {
                    configurations = JsonUtils.loadJsonFile(file);
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Cannot read " + file, e);
                }
            }
        }
        return configurations;
    }

    /** The property of the named configuration, or defaultValue when either is absent. */
    public static Object getSpecificPropertyIfExists(String configurationName, String propertyName, Object defaultValue) {
        JSONObject configuration = getConfigurations().optJSONObject(configurationName);
        if (configuration == null || !configuration.has(propertyName)) {
            return defaultValue;
        }
        // A property stored as JSON null returns JSONObject.NULL, not defaultValue.
        return configuration.opt(propertyName);
    }

    /** Replaces the named configuration until the server restarts. */
    public static synchronized void temporarilySetFrameworkConfigurations(String configurationName, Object value) {
        try {
            // Replaces the whole configuration rather than merging, and nothing is written to the
            // file; a null value removes it.
            getConfigurations().put(configurationName, value);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot set configuration " + configurationName, e);
        }
    }
}
