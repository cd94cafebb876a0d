package com.adventnet.sym.server.mdm.util;

import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes the audit entries of the mobile-device module into the common event log, naming the
 * device the action was on when there is one.
 */
public class MDMEventLogHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");
    private static MDMEventLogHandler instance;

    public static synchronized MDMEventLogHandler getInstance() {
        if (instance == null) {
            instance = new MDMEventLogHandler();
        }
        return instance;
    }

    /** Adds one event; resourceID is the device acted on (null for module-wide actions). */
    public Long MDMEventLogEntry(int eventID, Long resourceID, String userName, String remarks, Object remarksArgs, Long customerID) {
        HashMap<String, Object> resMap = null;
        // The device map is built only when there is a device. Module-wide events pass null.
        if (resourceID != null) {
            resMap = new HashMap<>();
            resMap.put("resourceID", resourceID);
        }
        Long eventLogID = DCEventLogUtil.getInstance().addEvent(eventID, userName, resMap, remarks, remarksArgs, false, customerID);
        // A null id is only logged and is still returned, so callers must allow for null.
        if (eventLogID == null) {
            LOGGER.log(Level.WARNING, "Event {0} could not be logged: {1}", new Object[]{eventID, remarks});
        }
        return eventLogID;
    }
}
