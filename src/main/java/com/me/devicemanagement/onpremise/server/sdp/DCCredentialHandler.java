package com.me.devicemanagement.onpremise.server.sdp;

import com.me.devicemanagement.onpremise.server.mesolutions.util.SolutionUtil;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The credential this server uses towards the integrated help desk: its authentication key
 * from the HelpDesk server settings, read again whenever the integration users change.
 */
public class DCCredentialHandler
{
    private static final Logger LOGGER = Logger.getLogger(DCCredentialHandler.class.getName());
    /**
     * Volatile so that a key reloaded by init is seen by readers on other threads without locking.
     */
    private static volatile String authKey;

    public static void init()
    {
        try {
            SolutionUtil util = SolutionUtil.getInstance();
            // With no SolutionUtil or no HelpDesk settings, the key becomes null.
            Properties settings = util == null ? null : util.getServerSettings("HelpDesk");
            authKey = settings == null ? null : (String) settings.get("AUTHENDICATION_KEY");
            // Only whether a key is present is logged, never the key itself.
            LOGGER.log(Level.INFO, "Help desk credential {0}", authKey == null ? "not set" : "loaded");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot load the help desk credential", e);
        }
    }

    /** The help desk authentication key as stored (encoded); null when none. */
    public static String getAuthKey()
    {
        return authKey;
    }
}
