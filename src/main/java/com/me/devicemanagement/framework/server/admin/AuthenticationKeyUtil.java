package com.me.devicemanagement.framework.server.admin;

import com.adventnet.persistence.DataObject;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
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

    /**
     * The token's APIKeyDetails rows for the service, or null when it is not valid. APIKEY holds
     * the key in Base64: the user's details give the key decoded, and the integrations that read
     * APIKEY give it as stored; either form is the key.
     */
    public DataObject authenticateAPIKey(String authToken, String serviceType) {
        try {
            AbstractAuthenticationKeyHandler handler = AbstractAuthenticationKeyHandler.getInstance();
            // The Base64 form of the token is tried first, then the token as given. A null token
            // skips the first lookup, and the second lookup then returns null.
            DataObject keyDO = authToken == null ? null
                    : handler.authenticateAPIKey(Base64.getEncoder().encodeToString(authToken.getBytes(StandardCharsets.UTF_8)), Integer.parseInt(serviceType));
            // serviceType must be numeric text. Otherwise the NumberFormatException is caught and
            // the token counts as invalid.
            return keyDO != null ? keyDO : handler.authenticateAPIKey(authToken, Integer.parseInt(serviceType));
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot check the authentication token", ex);
            return null;
        }
    }
}
