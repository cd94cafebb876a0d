package com.me.mdm.server.location.lostmode;

import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.DBUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * Devices put in lost mode (LostModeTrackInfo: RESOURCE_ID, TRACKING_STATUS 1 enabling,
 * 2 in lost mode, 3 disabling; PHONE_NUMBER, MESSAGE shown on the device).
 */
public class LostModeDataHandler {

    /**
     * Only status 2 counts as lost mode. Status 1 (enabling) and 3 (disabling) do not.
     */
    public static final int LOST_MODE_ENABLED = 2;

    private Row row(Long resourceID) throws Exception {
        return DBUtil.getRowFromDB("LostModeTrackInfo", "RESOURCE_ID", resourceID);
    }

    /**
     * False when the device has no row and also when the lookup fails; the failure is only logged.
     */
    public boolean isDeviceInLostMode(Long resourceID) {
        try {
            Row row = row(resourceID);
            return row != null && Integer.valueOf(LOST_MODE_ENABLED).equals(row.get("TRACKING_STATUS"));
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in isDeviceInLostMode", ex);
            return false;
        }
    }

    /** Puts the device's lost mode state, phone number and message on the request for the page. */
    public void setLostModeRequestData(Long resourceID, HttpServletRequest request) {
        try {
            Row row = row(resourceID);
            request.setAttribute("isDeviceInLostMode", row != null && Integer.valueOf(LOST_MODE_ENABLED).equals(row.get("TRACKING_STATUS")));
            // -1 when the device has no row. Otherwise the stored status, which may be 1, 2 or 3.
            request.setAttribute("lostModeStatus", row == null ? -1 : row.get("TRACKING_STATUS"));
            // Without a row the page gets no phone number or message attributes at all.
            if (row != null) {
                request.setAttribute("lostModePhoneNumber", row.get("PHONE_NUMBER"));
                request.setAttribute("lostModeMessage", row.get("MESSAGE"));
            }
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in setLostModeRequestData", ex);
        }
    }
}
