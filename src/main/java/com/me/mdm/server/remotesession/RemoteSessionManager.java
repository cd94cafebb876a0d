package com.me.mdm.server.remotesession;

import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.HashMap;

/**
 * The remote view sessions of devices (MDMRemoteSession: RESOURCE_ID, STATUS 1 initiated,
 * 2 in progress, 3 ended; UPDATED_TIME).
 */
public class RemoteSessionManager {

    /**
     * There is one row per device. An existing row for resourceID is updated in place, otherwise
     * one is added. UPDATED_TIME is set on every call.
     */
    public void handleRemoteSessionStatusUpdate(Long resourceID, int status) throws Exception {
        HashMap<String, Object> values = new HashMap<>();
        values.put("RESOURCE_ID", resourceID);
        values.put("STATUS", status);
        values.put("UPDATED_TIME", System.currentTimeMillis());
        MDMUtil.addOrUpdateRow("MDMRemoteSession", MDMUtil.eq("MDMRemoteSession", "RESOURCE_ID", resourceID), values);
    }
}
