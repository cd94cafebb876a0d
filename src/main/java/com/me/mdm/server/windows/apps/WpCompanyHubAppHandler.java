package com.me.mdm.server.windows.apps;

import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.DBUtil;

/**
 * The company hub app (the agent) on Windows phones and tablets.
 */
public class WpCompanyHubAppHandler {

    /** The first agent version that reports the device's location. */
    public static final String LOCATION_SUPPORTED_AGENT_VERSION = "9.2.1";
    private static WpCompanyHubAppHandler instance;

    public static synchronized WpCompanyHubAppHandler getInstance() {
        if (instance == null) {
            instance = new WpCompanyHubAppHandler();
        }
        return instance;
    }

    /** True for devices of other platforms, and for Windows devices whose agent is new enough. */
    public boolean hasLocationSupportCompatibleAgent(Long resourceID) {
        try {
            Row device = DBUtil.getRowFromDB("ManagedDevice", "RESOURCE_ID", resourceID);
            // Only platform type 3 is version-checked. Unknown devices and all other platforms
            // pass.
            if (device == null || !Integer.valueOf(3).equals(device.get("PLATFORM_TYPE"))) {
                return true;
            }
            String version = (String) device.get("AGENT_VERSION");
            // A missing agent version counts as too old.
            return version != null && compare(version, LOCATION_SUPPORTED_AGENT_VERSION) >= 0;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in hasLocationSupportCompatibleAgent", ex);
            // On failure the agent counts as too old.
            return false;
        }
    }

    /**
     * Compares part by part as numbers, with missing parts read as 0. "9.2" equals "9.2.0", and
     * "9.10" is newer than "9.2.1". Each non-digit becomes 0, so "1a" reads as 10. An empty part,
     * as in "9..1", throws NumberFormatException.
     */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }
}
