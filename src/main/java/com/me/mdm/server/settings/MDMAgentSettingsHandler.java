package com.me.mdm.server.settings;

import com.adventnet.sym.server.mdm.util.MDMUtil;

/**
 * A customer's agent settings per platform (MDMAgentSettings: CUSTOMER_ID, PLATFORM_TYPE,
 * NOTIFICATION_SERVICE_TYPE 1 push service, 2 agent polling).
 */
public class MDMAgentSettingsHandler {

    public static final int PUSH_NOTIFICATION_SERVICE = 1;
    private static MDMAgentSettingsHandler instance;

    public static synchronized MDMAgentSettingsHandler getInstance() {
        if (instance == null) {
            instance = new MDMAgentSettingsHandler();
        }
        return instance;
    }

    /**
     * Platform and customer pick one MDMAgentSettings row.
     */
    public int getNotificaitonServiceType(int platformType, Long customerID) {
        try {
            Object type = MDMUtil.getFirstValue("MDMAgentSettings", MDMUtil.eq("MDMAgentSettings", "CUSTOMER_ID", customerID)
                    .and(MDMUtil.eq("MDMAgentSettings", "PLATFORM_TYPE", platformType)), "NOTIFICATION_SERVICE_TYPE");
            // A missing row means push service (1).
            return type == null ? PUSH_NOTIFICATION_SERVICE : (Integer) type;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in getNotificaitonServiceType", ex);
            // A failed read also gives push service, so callers always get a type.
            return PUSH_NOTIFICATION_SERVICE;
        }
    }
}
