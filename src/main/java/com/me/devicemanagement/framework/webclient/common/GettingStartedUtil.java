package com.me.devicemanagement.framework.webclient.common;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Tells whether the logged-in user has closed a getting-started panel; the choice is kept as a
 * user parameter named by the panel's key.
 */
public class GettingStartedUtil {

    private static final Logger LOGGER = Logger.getLogger(GettingStartedUtil.class.getName());

    public static boolean isGettingStartedClosed(HttpServletRequest request, String key) {
        try {
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            String value = SyMUtil.getUserParameter(userID, key);
            return value != null && !"false".equalsIgnoreCase(value);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read getting-started state " + key, e);
            return false;
        }
    }
}
