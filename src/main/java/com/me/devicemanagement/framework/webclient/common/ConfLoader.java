package com.me.devicemanagement.framework.webclient.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads a properties file of the server's conf folder (server.home/conf/NAME); a missing file
 * gives empty properties. Shared by the web client's URL and property loaders.
 */
final class ConfLoader {

    private static final Logger LOGGER = Logger.getLogger(ConfLoader.class.getName());

    private ConfLoader() {
    }

    static Properties load(String fileName) {
        Properties props = new Properties();
        File file = new File(System.getProperty("server.home", "."), "conf" + File.separator + fileName);
        // isFile, so a folder with this name counts as missing.
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (Exception e) {
                // The failure is logged and whatever was loaded is returned; callers never get
                // null.
                LOGGER.log(Level.WARNING, "Cannot read " + file, e);
            }
        } else {
            LOGGER.log(Level.FINE, "No {0}; using no values", file);
        }
        return props;
    }
}
