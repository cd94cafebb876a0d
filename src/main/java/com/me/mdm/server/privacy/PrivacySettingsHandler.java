package com.me.mdm.server.privacy;

import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.me.mdm.server.notification.NotificationHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A customer's privacy settings for managed devices (what the server may collect, such as
 * installed apps, location, phone number), kept as JSON in MDMPrivacySettings and sent to the
 * devices when changed.
 */
public class PrivacySettingsHandler {

    public JSONObject getPrivacyDetails(Long customerID) throws Exception {
        Object settings = MDMUtil.getFirstValue("MDMPrivacySettings", MDMUtil.eq("MDMPrivacySettings", "CUSTOMER_ID", customerID), "SETTINGS");
        // With nothing saved the result holds only customer_id. Otherwise it is the stored JSON as
        // saved.
        return settings == null ? new JSONObject().put("customer_id", customerID) : new JSONObject((String) settings);
    }

    /** Saves the settings (customer_id inside) and has the customer's devices sync them. */
    public void savePrivacySettingsDetails(JSONObject settings) throws Exception {
        // A missing customer_id throws JSONException before anything is saved. The whole object is
        // stored as text, customer_id included. UPDATED_TIME is in milliseconds since the epoch.
        Long customerID = settings.getLong("customer_id");
        HashMap<String, Object> values = new HashMap<>();
        values.put("CUSTOMER_ID", customerID);
        values.put("SETTINGS", settings.toString());
        values.put("UPDATED_TIME", System.currentTimeMillis());
        MDMUtil.addOrUpdateRow("MDMPrivacySettings", MDMUtil.eq("MDMPrivacySettings", "CUSTOMER_ID", customerID), values);
        // Platforms 1 and 2 match NotificationHandler's types 1 (Apple) and 2 (Android). Only
        // devices with MANAGED_STATUS 2 of this customer are included.
        for (int platform = 1; platform <= 2; platform++) {
            List devices = new java.util.ArrayList();
            for (Map device : ManagedDeviceHandler.getInstance().getManagedDeviceList(MDMUtil.eq("ManagedDevice", "PLATFORM_TYPE", platform)
                    .and(MDMUtil.eq("DeviceResource", "CUSTOMER_ID", customerID)).and(MDMUtil.eq("ManagedDevice", "MANAGED_STATUS", 2)))) {
                devices.add(device.get("RESOURCE_ID"));
            }
            // The command's platform argument is swapped against the loop: platform 1 passes 2 and
            // platform 2 passes 1. The command is added before the notification so that the woken
            // device finds it.
            DeviceCommandRepository.getInstance().addSyncPrivacySettingsCommand(devices, platform == 2 ? 1 : 2);
            NotificationHandler.getInstance().SendNotification(devices, platform);
        }
    }
}
