package com.adventnet.sym.server.mdm.core;

import org.json.JSONObject;

/**
 * Told when a managed device is deprovisioned; registered with {@link ManagedDeviceHandler}.
 */
public interface ManagedDeviceListener {

    /** deviceEvent holds managedDeviceId, wipeType and wipeReason. */
    default void deviceDeprovisioned(JSONObject deviceEvent) {
    }
}
