package com.me.devicemanagement.framework.webclient.settings;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Server settings shared by the console's settings pages. Products extend it with their own
 * settings.
 */
public class SettingsUtil {

    /**
     * Protected and static so the products' subclasses log under this logger.
     */
    protected static Logger logger = Logger.getLogger(SettingsUtil.class.getName());

    /** Whether the server's address as seen from outside (NAT) is set. */
    public static boolean isNATConfigured() {
        try {
            Properties nat = ApiFactoryProvider.getServerSettingsAPI().getNATConfigurationProperties();
            // Only a NAT_ADDRESS entry counts. Other NAT properties without it read as not
            // configured.
            return nat != null && !nat.isEmpty() && nat.get("NAT_ADDRESS") != null;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Cannot read the NAT settings", e);
            // A settings read that fails is treated as no NAT, so the pages never see an
            // exception.
            return false;
        }
    }
}
