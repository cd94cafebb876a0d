package com.me.mdm.webclient.remote;

import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.List;

/**
 * Which managed devices the remote view can reach: iOS devices from 11 on (screen sharing
 * through the native agent), Android devices whose agent supports remote control
 * (MdDeviceInfo.IS_REMOTE_CONTROL_CAPABLE).
 */
public class RemoteUtil {

    /**
     * Answers the number of managed devices; 0 when none is managed.
     */
    public int areDevicesEnrolled() {
        return ManagedDeviceHandler.getInstance().getManagedDeviceCount();
    }

    /** Managed iOS devices that can share their screen. */
    public int iOSEligibleDevices() throws Exception {
        int count = 0;
        List devices = ManagedDeviceHandler.getInstance().getDeviceResourceIDs(MDMUtil.eq("ManagedDevice", "PLATFORM_TYPE", 1));
        for (Object device : devices) {
            // One lookup per device, so the cost grows with the number of iOS devices.
            if (ManagedDeviceHandler.getInstance().isOsVersionGreaterThanForResource((Long) device, 11f)) {
                count++;
            }
        }
        return count;
    }

    /** Managed Android devices that cannot be controlled remotely. */
    public int remoteNonEligibleDevices() throws Exception {
        int count = 0;
        List devices = ManagedDeviceHandler.getInstance().getDeviceResourceIDs(MDMUtil.eq("ManagedDevice", "PLATFORM_TYPE", 2));
        for (Object device : devices) {
            // One query per Android device.
            Object capable = MDMUtil.getFirstValue("MdDeviceInfo", MDMUtil.eq("MdDeviceInfo", "RESOURCE_ID", device), "IS_REMOTE_CONTROL_CAPABLE");
            // A missing row, a null value or false all count as not eligible.
            if (!Boolean.TRUE.equals(capable)) {
                count++;
            }
        }
        return count;
    }
}
