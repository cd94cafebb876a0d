/*
 * Reads a customer's location tracking settings from the LocationSettings row found by
 * CUSTOMER_ID. Per device, it also checks the device's customer and the exclusion table. Every
 * public reader catches its own errors and falls back to a default: tracking off, no map key, or
 * all devices included. isLocationTrackingEnabledforDevice builds on isLocationTrackingEnabled,
 * which builds on getLocationTrackingStatus.
 */
package com.me.mdm.server.settings.location;

import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;

/**
 * A customer's location tracking settings (LocationSettings: TRACKING_STATUS 1 on / 2 off,
 * IS_ALL_DEVICES, GOOGLE_MAP_API_KEY) and the devices left out of tracking
 * (LocationDeviceExclusion).
 */
public class LocationSettingsDataHandler {

    public static final int TRACKING_ENABLED = 1;
    public static final int TRACKING_DISABLED = 2;
    private static LocationSettingsDataHandler instance;

    public static synchronized LocationSettingsDataHandler getInstance() {
        if (instance == null) {
            instance = new LocationSettingsDataHandler();
        }
        return instance;
    }

    /**
     * All customer-level readers share this one lookup, and each treats a null row as no saved
     * settings.
     */
    private Row settings(Long customerID) throws Exception {
        return DBUtil.getRowFromDB("LocationSettings", "CUSTOMER_ID", customerID);
    }

    public String getGoogleMapAPIKey(Long customerID) {
        try {
            Row row = settings(customerID);
            return row == null ? null : (String) row.get("GOOGLE_MAP_API_KEY");
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in getGoogleMapAPIKey", ex);
            return null;
        }
    }

    public int getLocationTrackingStatus(Long customerID) {
        try {
            Row row = settings(customerID);
            // A missing row or an empty TRACKING_STATUS counts as off, so a customer who never
            // saved settings is not tracked.
            return row == null || row.get("TRACKING_STATUS") == null ? TRACKING_DISABLED : (Integer) row.get("TRACKING_STATUS");
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in getLocationTrackingStatus", ex);
            return TRACKING_DISABLED;
        }
    }

    public boolean isLocationTrackingEnabled(Long customerID) {
        try {
            // Only status 1 is on; any other stored value, including 2, reads as off.
            return getLocationTrackingStatus(customerID) == TRACKING_ENABLED;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in isLocationTrackingEnabled", ex);
            return false;
        }
    }

    /** True when tracking applies to all devices rather than to chosen ones. */
    public boolean isResourceIncluded(Long customerID) {
        try {
            Row row = settings(customerID);
            // Only an explicit FALSE in IS_ALL_DEVICES gives false. A missing row, a null value or
            // an error gives true.
            return row == null || !Boolean.FALSE.equals(row.get("IS_ALL_DEVICES"));
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in isResourceIncluded", ex);
            return true;
        }
    }

    /** Tracking is on for the customer and the device is not left out. */
    public boolean isLocationTrackingEnabledforDevice(Long resourceID) {
        try {
            // The customer comes from the device's Resource row; when that lookup gives null, the
            // device is not tracked.
            Long customerID = (Long) DBUtil.getValueFromDB("Resource", "RESOURCE_ID", resourceID, "CUSTOMER_ID");
            // Example: a customer with status 1 still gets false if a LocationDeviceExclusion row
            // exists for the device. Status 2 gives false without checking exclusions.
            return customerID != null && isLocationTrackingEnabled(customerID)
                    && DBUtil.getValueFromDB("LocationDeviceExclusion", "RESOURCE_ID", resourceID, "RESOURCE_ID") == null;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in isLocationTrackingEnabledforDevice", ex);
            return false;
        }
    }
}
