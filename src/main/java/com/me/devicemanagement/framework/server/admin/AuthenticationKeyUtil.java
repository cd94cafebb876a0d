package com.me.devicemanagement.framework.server.admin;

import com.adventnet.persistence.DataObject;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Checks authentication tokens against the stored API keys of a service given by its number.
 */
public class AuthenticationKeyUtil {

    private static final Logger LOGGER = Logger.getLogger(AuthenticationKeyUtil.class.getName());
    private static AuthenticationKeyUtil util;

    public static synchronized AuthenticationKeyUtil getInstance() {
        if (util == null) {
            util = new AuthenticationKeyUtil();
        }
        return util;
    }

    /** The token's APIKeyDetails rows for the service, or null when it is not valid. */
    public DataObject authenticateAPIKey(String authToken, String serviceType) {
        try {
            return AbstractAuthenticationKeyHandler.getInstance().authenticateAPIKey(authToken, Integer.parseInt(serviceType));
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot check the authentication token", ex);
            return null;
        }
    }
}
