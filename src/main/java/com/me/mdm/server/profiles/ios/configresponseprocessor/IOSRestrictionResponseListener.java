/*
 * Handles the device's response to an iOS restriction profile. On success, it queues a restriction
 * command for the resource named in the response and then sends that resource a notification.
 * Failures are ignored.
 */
package com.me.mdm.server.profiles.ios.configresponseprocessor;

import com.adventnet.sym.server.mdm.DeviceDetails;
import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.me.mdm.server.notification.NotificationHandler;
import com.me.mdm.server.profiles.MDMProfileResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class IOSRestrictionResponseListener implements MDMProfileResponseListener {
    private static final Logger LOGGER = Logger.getLogger("MDMConfigLogger");     
    @Override
    public void successHandler(JSONObject profileData) {
        try {
            // optLong returns 0 when "resourceId" is absent or not numeric, so a malformed
            // response still proceeds with id 0.
            Long restrictionId = profileData.optLong("resourceId");
            DeviceDetails deviceDetails = new DeviceDetails(restrictionId);
            DeviceCommandRepository.getInstance().addRestrictionCommandToDevice(deviceDetails);
            List<Long> resourceList = new ArrayList<Long>();
            resourceList.add(restrictionId);
            LOGGER.log(Level.FINE, "Going to send the notification for Restriction configuration");
            // The notification goes out only after the command has been queued, so the device
            // finds it waiting when it checks in.
            NotificationHandler.getInstance().SendNotification(resourceList, 1);
        } catch (Exception ex) {
            // Any exception is logged and swallowed, so a failing queue or notification never
            // reaches the caller.
            LOGGER.log(Level.SEVERE, "Exception in success handler in restriction listener", ex);
        }
    }
    @Override
    public void failureHandler(JSONObject hMAP) {
    }
}
