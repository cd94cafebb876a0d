/*
 * Answers whether a customer has a Google integration row of a given service type, found by
 * customer and SERVICE_TYPE together.
 */
package com.me.mdm.server.apps.android.afw;

import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A customer's Google service integrations (GoogleForWorkSettings: CUSTOMER_ID, SERVICE_TYPE,
 * DOMAIN_NAME, ADMIN_ACCOUNT, ESA_CREDENTIAL).
 */
public class GoogleForWorkSettings {

    /**
     * Values stored in SERVICE_TYPE; the Chrome sync checks for SERVICE_TYPE_CHROME_MGMT.
     */
    public static final int SERVICE_TYPE_AFW = 1;
    public static final int SERVICE_TYPE_CHROME_MGMT = 2;

    public static boolean isGoogleForWorkSettingsConfigured(Long customerID, int serviceType) {
        try {
            return MDMUtil.getFirstValue("GoogleForWorkSettings", MDMUtil.eq("GoogleForWorkSettings", "CUSTOMER_ID", customerID)
                    .and(MDMUtil.eq("GoogleForWorkSettings", "SERVICE_TYPE", serviceType)), "CUSTOMER_ID") != null;
        } catch (Exception ex) {
            // A failed read is logged and reported as not configured, so callers see no exception.
            Logger.getLogger("MDMLogger").log(Level.WARNING, "Cannot read the Google settings", ex);
            return false;
        }
    }
}
