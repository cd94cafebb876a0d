/*
 * Reads and writes two boolean start-up flags in the user settings file under server.home, or
 * under the current directory when that property is unset. Each setter first ensures the directory
 * exists, then passes a single-entry Properties holding only its own key to
 * FileAccessUtil.storeProperties. isStartServerOnBootup reads the file back.
 */
package com.me.ems.onpremise.server.util;

import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Start-up settings of the server kept in conf/User-Conf/user_settings.conf: whether the console
 * opens in the default browser once the server is up (launch.webclient.onstartup) and whether the
 * server starts with the machine (start.server.on.bootup).
 */
public class ServerSettingsUtil {

    private static Logger logger = Logger.getLogger(ServerSettingsUtil.class.getName());

    private static String userSettingsConfPath() {
        return System.getProperty("server.home", ".") + File.separator + "conf" + File.separator + "User-Conf" + File.separator + "user_settings.conf";
    }

    private static void store(String key, boolean value) throws Exception {
        File conf = new File(userSettingsConfPath());
        // Creates conf/User-Conf when missing so the write has a directory to go into.
        conf.getParentFile().mkdirs();
        Properties props = new Properties();
        props.setProperty(key, String.valueOf(value));
        FileAccessUtil.storeProperties(props, conf.getPath(), true);
    }

    public static void clientSettings(boolean launchDefaultBrowser) throws Exception {
        store("launch.webclient.onstartup", launchDefaultBrowser);
        logger.log(Level.INFO, "Launch console on start-up set to {0}", launchDefaultBrowser);
    }

    public static boolean isStartServerOnBootup() {
        try {
            // An absent key defaults to true; any value other than a case-insensitive "true" reads
            // as false.
            return Boolean.parseBoolean(FileAccessUtil.readProperties(userSettingsConfPath()).getProperty("start.server.on.bootup", "true"));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read " + userSettingsConfPath(), ex);
            // An unreadable file counts as starting on boot-up, the same as an absent key.
            return true;
        }
    }

    public static void setServerStartOnBootup(boolean startOnBootup) throws Exception {
        store("start.server.on.bootup", startOnBootup);
        logger.log(Level.INFO, "Start server on boot-up set to {0}", startOnBootup);
    }
}
