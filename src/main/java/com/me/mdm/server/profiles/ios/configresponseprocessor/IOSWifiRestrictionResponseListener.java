/*
 * Reacts to a successful profile install on an iOS device. It checks whether the device's recent
 * profiles include a restrictions policy that forces Wi-Fi whitelisting. If so, it queues a new
 * restriction command for that device and sends the device a notification. Any failure is logged
 * and never leaves successHandler.
 */
package com.me.mdm.server.profiles.ios.configresponseprocessor;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.server.mdm.DeviceDetails;
import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.adventnet.sym.server.mdm.config.ProfileAssociateDataHandler;
import com.me.mdm.server.notification.NotificationHandler;
import com.me.mdm.server.profiles.MDMProfileResponseListener;

import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * When a Wi-Fi profile changes on an iOS device whose restrictions allow only listed Wi-Fi
 * networks, sends the restrictions again so the list matches the device's profiles.
 */
public class IOSWifiRestrictionResponseListener implements MDMProfileResponseListener {

    private static final Logger LOGGER = Logger.getLogger("MDMConfigLogger");

    @Override
    public void successHandler(JSONObject profileData) {
        try {
            // optLong gives 0 when resourceId is absent or is not a number.
            Long resourceID = profileData.optLong("resourceId");
            // Both conditions must hold: the policy flag is TRUE, and the policy is among this
            // resource's recent profiles.
            Criteria whitelisting = new Criteria(new Column("RestrictionsPolicy", "FORCE_WIFI_WHITELISTING"), Boolean.TRUE, QueryConstants.EQUAL)
                    .and(new Criteria(new Column("RecentProfileForResource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
            if (new ProfileAssociateDataHandler().isRestrictionAppliedForAnyResource("RestrictionsPolicy", whitelisting)) {
                DeviceCommandRepository.getInstance().addRestrictionCommandToDevice(new DeviceDetails(resourceID));
                NotificationHandler.getInstance().SendNotification(Collections.singletonList(resourceID), 1);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception in the Wi-Fi restriction listener", ex);
        }
    }

    @Override
    public void failureHandler(JSONObject profileData) {
    }
}
