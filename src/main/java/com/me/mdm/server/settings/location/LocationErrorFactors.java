package com.me.mdm.server.settings.location;

import com.me.mdm.server.windows.apps.WpCompanyHubAppHandler;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Works out why a device's location cannot be shown, for the inventory page: tracking off for
 * the customer or the device, the agent too old, or an error the device reported.
 */
public class LocationErrorFactors {

    private final Long resourceID;
    private final Long customerID;

    public LocationErrorFactors(Long resourceID, Long customerID) {
        this.resourceID = resourceID;
        this.customerID = customerID;
    }

    /** {showError, errorKey} where errorKey is the i18n key of the first reason found. */
    public JSONObject getDeviceGeoTrackingErrorRenderingProperties() {
        try {
            LocationSettingsDataHandler settings = LocationSettingsDataHandler.getInstance();
            // Checks run in order and the first that fails gives the key. A device-reported error
            // is looked at only when all earlier checks pass.
            String errorKey = null;
            if (!settings.isLocationTrackingEnabled(customerID)) {
                errorKey = "mdm.geo.tracking_disabled";
            } else if (!settings.isLocationTrackingEnabledforDevice(resourceID)) {
                errorKey = "mdm.geo.device_excluded";
            } else if (!WpCompanyHubAppHandler.getInstance().hasLocationSupportCompatibleAgent(resourceID)) {
                errorKey = "mdm.geo.agent_upgrade_required";
            } else {
                HashMap error = MDMGeoLocationHandler.getInstance().getLocationErrorMap(resourceID);
                if (error.get("ERROR_REMARKS") != null) {
                    // The stored remark is used as the i18n key as it stands.
                    errorKey = (String) error.get("ERROR_REMARKS");
                }
            }
            // When nothing is found, errorKey is "" rather than absent.
            return new JSONObject().put("showError", errorKey != null).put("errorKey", errorKey == null ? "" : errorKey);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in getDeviceGeoTrackingErrorRenderingProperties", ex);
            // On failure the object is empty: neither showError nor errorKey is present.
            return new JSONObject();
        }
    }
}
