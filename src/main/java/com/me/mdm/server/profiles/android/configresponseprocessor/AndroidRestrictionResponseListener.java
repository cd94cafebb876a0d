/*
 * On success, reads the resource ID from the payload, queues a restriction command for that
 * device, then sends it a notification. Failures are ignored.
 */
package com.me.mdm.server.profiles.android.configresponseprocessor;

import com.adventnet.sym.server.mdm.DeviceDetails;
import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.me.mdm.server.notification.NotificationHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AndroidRestrictionResponseListener implements com.me.mdm.server.profiles.MDMProfileResponseListener {

    private static final Logger LOGGER = Logger.getLogger("MDMConfigLogger");

    public void successHandler(JSONObject jsonObject) {
        try {
            // optLong returns 0 when the key is absent, so a payload with no ID proceeds with
            // resource 0.
            Long resourceId = jsonObject.optLong("resourceId");
            DeviceDetails deviceDetails = new DeviceDetails(resourceId);
            DeviceCommandRepository.getInstance().addRestrictionCommandToDevice(deviceDetails);
            // The notification call takes a list, so the single ID is wrapped in a one-element
            // list.
            List<Long> resourceList = new ArrayList<>();
            resourceList.add(resourceId);
            LOGGER.log(Level.FINE,"Going to send notification for android restriction listener");
            NotificationHandler.getInstance().SendNotification(resourceList,2);
        } catch (Exception ex) {
            // Any exception from the queueing or notification step is logged and swallowed here,
            // not passed to the caller.
            LOGGER.log(Level.SEVERE,"Exception while handling android restriction response listener",ex);
        }
    }

    public void failureHandler(JSONObject jsonObject) {

    }
}
