/*
 * On a successful restriction response from a Windows device, queues a restriction command for
 * that device and then sends it a notification; the failure handler does nothing, and any
 * exception is logged rather than passed back to the caller.
 */
package com.me.mdm.server.profiles.windows.configresponseprocessor;

import com.adventnet.sym.server.mdm.DeviceDetails;
import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.me.mdm.server.notification.NotificationHandler;
import com.me.mdm.server.profiles.MDMProfileResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Listens for Windows Restriction configuration feedback from device.
 */
public class WindowsRestrictionResponseListener implements MDMProfileResponseListener {

    private static final Logger LOGGER = Logger.getLogger("MDMConfigLogger");

    public WindowsRestrictionResponseListener() {}

    @Override
    public void successHandler(JSONObject params) {
        try {
            // optLong gives 0 when the key is absent, and that 0 is then used unchanged as the
            // device's resource id.
            Long resourceId = params.optLong("resourceId");
            DeviceDetails deviceDetails = new DeviceDetails(resourceId);
            DeviceCommandRepository.getInstance().addRestrictionCommandToDevice(deviceDetails);
            // The notification call takes a list, so the single device is wrapped in one.
            List<Long> resourceList = new ArrayList();
            resourceList.add(resourceId);
            LOGGER.log(Level.FINE, "Going to send notification for windows restriction listener");
            NotificationHandler.getInstance().SendNotification(resourceList, 3);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while handling windows restriction response listener", ex);
        }
    }

    @Override
    public void failureHandler(JSONObject params) {
    }

}
