package com.adventnet.sym.server.mdm.command;

import com.adventnet.sym.server.mdm.DeviceDetails;
import com.me.mdm.server.notification.NotificationHandler;

import java.util.Collections;
import java.util.List;

/**
 * Sends a device the commands that act on its inventory and its Knox container (create,
 * remove, lock, unlock, licence activation ...), and wakes it to fetch them.
 */
public class DeviceInvCommandHandler {

    private static DeviceInvCommandHandler instance;

    public static synchronized DeviceInvCommandHandler getInstance() {
        if (instance == null) {
            instance = new DeviceInvCommandHandler();
        }
        return instance;
    }

    /**
     * The command is queued before the wake-up so the device finds it when it connects. The
     * platform is passed as read and is -1 when the device row could not be read.
     */
    public void SendCommandToContainer(DeviceDetails device, String commandName) throws Exception {
        List<Long> devices = Collections.singletonList(device.resourceId);
        DeviceCommandRepository.getInstance().addCommand(devices, commandName);
        NotificationHandler.getInstance().SendNotification(devices, device.platform);
    }
}
