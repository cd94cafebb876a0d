/*
 * Loads the name and customer from Resource, the platform, agent type and UDID from ManagedDevice,
 * and the OS version from MdDeviceInfo, for one device id.
 */
package com.adventnet.sym.server.mdm;

import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One managed mobile device as the command and inventory code sees it: its id, name, customer,
 * platform (1 iOS, 2 Android, 3 Windows, 4 Chrome), agent type and device identity.
 */
public class DeviceDetails {

    public long resourceId;
    public String name;
    public Long customerId;
    /**
     * Stays -1 when the device has no ManagedDevice row or the column is null. agentType works the
     * same way.
     */
    public int platform = -1;
    public int agentType = -1;
    public String udid;
    public String osVersion;

    public DeviceDetails(long resourceId) {
        this.resourceId = resourceId;
        // Any failure is logged and the object is still built. Fields not yet read keep their
        // defaults: null, or -1 for the ints.
        try {
            Row resource = DBUtil.getRowFromDB("Resource", "RESOURCE_ID", resourceId);
            if (resource != null) {
                name = (String) resource.get("NAME");
                customerId = (Long) resource.get("CUSTOMER_ID");
            }
            Row device = DBUtil.getRowFromDB("ManagedDevice", "RESOURCE_ID", resourceId);
            if (device != null) {
                platform = device.get("PLATFORM_TYPE") == null ? -1 : (Integer) device.get("PLATFORM_TYPE");
                agentType = device.get("AGENT_TYPE") == null ? -1 : (Integer) device.get("AGENT_TYPE");
                udid = (String) device.get("UDID");
            }
            osVersion = (String) DBUtil.getValueFromDB("MdDeviceInfo", "RESOURCE_ID", resourceId, "OS_VERSION");
        } catch (Exception ex) {
            Logger.getLogger("MDMLogger").log(Level.WARNING, "Cannot read device " + resourceId, ex);
        }
    }

    public DeviceDetails(Long resourceId) {
        // A null id throws NullPointerException on unboxing.
        this(resourceId.longValue());
    }
}
