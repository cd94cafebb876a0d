package com.adventnet.sym.server.mdm.api;

import com.me.devicemanagement.framework.server.util.DBUtil;

/**
 * Serves the inventory values a device reported, for the inventory views.
 */
public class MdmInvDataProcessor {

    private static MdmInvDataProcessor instance;

    public static synchronized MdmInvDataProcessor getInstance() {
        if (instance == null) {
            instance = new MdmInvDataProcessor();
        }
        return instance;
    }

    /** The battery level in percent as reported, or -1 when none was reported. */
    public Object getBatteryStatus(Long resourceID) {
        try {
            Object level = DBUtil.getValueFromDB("MdDeviceInfo", "RESOURCE_ID", resourceID, "BATTERY_LEVEL");
            // A reported value is returned as read. -1 stands for both "nothing reported" and a
            // failed read, so callers cannot tell these apart.
            return level == null ? -1 : level;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in getBatteryStatus", ex);
            return -1;
        }
    }
}
