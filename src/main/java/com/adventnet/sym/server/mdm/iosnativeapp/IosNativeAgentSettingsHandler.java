package com.adventnet.sym.server.mdm.iosnativeapp;

import com.me.devicemanagement.framework.server.util.DBUtil;

/**
 * The customer's setting for pushing the native iOS agent to enrolled devices (IOSNativeAgentSettings).
 */
public class IosNativeAgentSettingsHandler {

    private static IosNativeAgentSettingsHandler instance;

    public static synchronized IosNativeAgentSettingsHandler getInstance() {
        if (instance == null) {
            instance = new IosNativeAgentSettingsHandler();
        }
        return instance;
    }

    /** Enabled unless the customer turned it off. */
    public boolean isIOSNativeAgentEnable(Long customerID) {
        try {
            Object enabled = DBUtil.getValueFromDB("IOSNativeAgentSettings", "CUSTOMER_ID", customerID, "IS_NATIVE_APP_ENABLE");
            // A missing row or a null value counts as enabled. Any other non-null value except
            // Boolean TRUE turns it off. A failed lookup also reads as enabled.
            return enabled == null || Boolean.TRUE.equals(enabled);
        } catch (Exception ex) {
            return true;
        }
    }
}
