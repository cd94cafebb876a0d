/*
 * Queries and updates managed mobile devices through the ManagedDevice table and its joins to
 * Resource (aliased DeviceResource), EnrollmentRequestToDevice and MdDeviceInfo. Most single-value
 * readers catch any exception, log it and return a neutral value (0, null or false). The customer
 * count, device list and id-list methods let exceptions reach the caller. The OS checks share
 * versionOf, which reduces a dotted version string to a major.minor float for comparison with
 * thresholds. Deprovisioning writes the status change first and only then calls the registered
 * listeners, in registration order, on the caller's thread.
 */
package com.adventnet.sym.server.mdm.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.inv.InventoryUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Reads and changes the managed mobile devices (ManagedDevice rows, one per enrolled device,
 * MANAGED_STATUS 2 while managed): counts, names, OS version checks and deprovisioning.
 */
public class ManagedDeviceHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMEnrollment");
    /**
     * The status that managed() filters on; getManagedDeviceCount(),
     * getManagedDeviceCountForCustomer and getDeviceResourceIDs with its callers see only devices
     * in this state.
     */
    public static final int MANAGED = 2;
    /**
     * Status written by deprovisionDevice; devices in it drop out of every query narrowed by
     * managed().
     */
    public static final int DEPROVISIONED = 11;
    private static ManagedDeviceHandler instance;
    /**
     * Called in registration order by deprovisionDevice; no removal method exists, so a listener
     * stays registered for the life of the singleton.
     */
    private final List<ManagedDeviceListener> listeners = new ArrayList<>();

    public static synchronized ManagedDeviceHandler getInstance() {
        if (instance == null) {
            instance = new ManagedDeviceHandler();
        }
        return instance;
    }

    private static Criteria managed() {
        return new Criteria(Column.getColumn("ManagedDevice", "MANAGED_STATUS"), MANAGED, QueryConstants.EQUAL);
    }

    public void addManagedDeviceListener(ManagedDeviceListener listener) {
        listeners.add(listener);
    }

    public int getManagedDeviceCount() {
        try {
            // A database failure is logged and reported as 0, so callers cannot tell a failure
            // from having no managed devices.
            return DBUtil.getRecordCount("ManagedDevice", "RESOURCE_ID", managed());
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot count managed devices", ex);
            return 0;
        }
    }

    /** Devices matching the criteria (the licence check's), whatever their status. */
    public int getManagedDeviceCount(Criteria criteria) {
        try {
            // The criteria are used as given, without the managed-status filter the no-argument
            // overload adds.
            return DBUtil.getRecordCount("ManagedDevice", "RESOURCE_ID", criteria);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in getManagedDeviceCount", ex);
            return 0;
        }
    }

    public int getManagedDeviceCountForCustomer(Long customerID) throws Exception {
        // CUSTOMER_ID is read from the aliased Resource row, so this relies on the inner join in
        // deviceQuery; a device without a Resource row is not counted.
        SelectQuery query = deviceQuery(managed().and(new Criteria(Column.getColumn("DeviceResource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL)));
        return DBUtil.getRecordCount(query, "ManagedDevice", "RESOURCE_ID");
    }

    /** The devices with their Resource row, named DeviceResource as the callers' criteria name it, and enrollment request. */
    private SelectQuery deviceQuery(Criteria criteria) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedDevice"));
        // Resource is joined under the alias DeviceResource, so criteria and getRow lookups must
        // use that alias rather than Resource.
        query.addJoin(new Join(Table.getTable("ManagedDevice"), new Table("Resource", "DeviceResource"), new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        // A left join keeps devices that have no enrollment request; for them no request row is
        // present.
        query.addJoin(new Join("ManagedDevice", "EnrollmentRequestToDevice", new String[]{"RESOURCE_ID"}, new String[]{"MANAGED_DEVICE_ID"}, Join.LEFT_JOIN));
        query.addSelectColumn(Column.getColumn("ManagedDevice", "*"));
        query.addSelectColumn(Column.getColumn("DeviceResource", "*"));
        query.addSelectColumn(Column.getColumn("EnrollmentRequestToDevice", "*"));
        query.setCriteria(criteria);
        return query;
    }

    /** One map per device matching the criteria: RESOURCE_ID, NAME, PLATFORM_TYPE, MANAGED_STATUS, CUSTOMER_ID, ENROLLMENT_REQUEST_ID. */
    public List<Map> getManagedDeviceList(Criteria criteria) throws Exception {
        List<Map> devices = new ArrayList<>();
        // All joined rows come back in one DataObject, and each device's Resource and request rows
        // are then matched in memory without a query per device.
        DataObject dobj = MDMUtil.getPersistence().get(deviceQuery(criteria));
        Iterator rows = dobj.getRows("ManagedDevice");
        while (rows.hasNext()) {
            Row device = (Row) rows.next();
            Object id = device.get("RESOURCE_ID");
            Row resource = dobj.getRow("DeviceResource", new Criteria(Column.getColumn("DeviceResource", "RESOURCE_ID"), id, QueryConstants.EQUAL));
            Row request = dobj.getRow("EnrollmentRequestToDevice", new Criteria(Column.getColumn("EnrollmentRequestToDevice", "MANAGED_DEVICE_ID"), id, QueryConstants.EQUAL));
            Map<String, Object> map = new HashMap<>();
            map.put("RESOURCE_ID", id);
            map.put("PLATFORM_TYPE", device.get("PLATFORM_TYPE"));
            map.put("MANAGED_STATUS", device.get("MANAGED_STATUS"));
            // NAME and CUSTOMER_ID are left out of the map, not mapped to null, when no Resource
            // row matched; ENROLLMENT_REQUEST_ID is handled the same way below.
            if (resource != null) {
                map.put("NAME", resource.get("NAME"));
                map.put("CUSTOMER_ID", resource.get("CUSTOMER_ID"));
            }
            if (request != null) {
                map.put("ENROLLMENT_REQUEST_ID", request.get("ENROLLMENT_REQUEST_ID"));
            }
            devices.add(map);
        }
        return devices;
    }

    public List getDeviceResourceIDs(Criteria criteria) throws Exception {
        // A null criteria returns every managed device id; otherwise a device must be managed and
        // match the criteria.
        return DBUtil.getDistinctLongColumnValue("ManagedDevice", "RESOURCE_ID", criteria == null ? managed() : managed().and(criteria));
    }

    public List getAndroidManagedDeviceResourceIDs() throws Exception {
        // PLATFORM_TYPE 2 is used here for Android, 1 below for iOS and 3 in
        // isWindows81OrAboveDevice for Windows.
        return getDeviceResourceIDs(new Criteria(Column.getColumn("ManagedDevice", "PLATFORM_TYPE"), 2, QueryConstants.EQUAL));
    }

    /** Managed iOS devices on which the native agent app is installed. */
    public List getNavtiveAppInstallediOSDevices() throws Exception {
        List devices = new ArrayList();
        for (Object id : getDeviceResourceIDs(new Criteria(Column.getColumn("ManagedDevice", "PLATFORM_TYPE"), 1, QueryConstants.EQUAL))) {
            // Makes one native-agent check per managed iOS device, so the cost grows with the
            // device count; the cast expects Long elements from getDistinctLongColumnValue.
            if (com.adventnet.sym.server.mdm.iosnativeapp.IosNativeAppHandler.getInstance().isIOSNativeAgentInstalled((Long) id)) {
                devices.add(id);
            }
        }
        return devices;
    }

    public String getDeviceName(Long resourceID) {
        try {
            // Returns null both for a device without a name and after a logged database error.
            return (String) DBUtil.getValueFromDB("Resource", "RESOURCE_ID", resourceID, "NAME");
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in getDeviceName", ex);
            return null;
        }
    }

    public Integer getManagedDeviceStatus(Long resourceID) {
        try {
            // Returns null both for an unknown device and after a logged database error.
            return (Integer) DBUtil.getValueFromDB("ManagedDevice", "RESOURCE_ID", resourceID, "MANAGED_STATUS");
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in getManagedDeviceStatus", ex);
            return null;
        }
    }

    public Long getManagedDeviceIDFromEnrollRequestID(Long enrollRequestID) throws Exception {
        return (Long) DBUtil.getValueFromDB("EnrollmentRequestToDevice", "ENROLLMENT_REQUEST_ID", enrollRequestID, "MANAGED_DEVICE_ID");
    }

    public boolean isAgentVersionNotNull(Long resourceID) {
        try {
            // An exception gives false, the same answer as a null AGENT_VERSION.
            return DBUtil.getValueFromDB("ManagedDevice", "RESOURCE_ID", resourceID, "AGENT_VERSION") != null;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in isAgentVersionNotNull", ex);
            return false;
        }
    }

    /** Major.minor of an OS version string ("10.3.1" gives 10.3); -1 when unreadable. */
    static float versionOf(String osVersion) {
        if (osVersion == null) {
            return -1f;
        }
        // Traces: "10.3.1" becomes "10.3", giving 10.3; "12" gives 12.0; "9.3beta" has everything
        // from the first non-digit cut from its minor part, giving 9.3.
        String[] parts = osVersion.trim().split("\\.");
        try {
            return Float.parseFloat(parts[0] + (parts.length > 1 ? "." + parts[1].replaceAll("\\D.*", "") : ""));
        } catch (NumberFormatException ex) {
            return -1f;
        }
    }

    private String osVersion(Long resourceID) throws Exception {
        return (String) DBUtil.getValueFromDB("MdDeviceInfo", "RESOURCE_ID", resourceID, "OS_VERSION");
    }

    /** True when the device's OS version is at least the given one. */
    public boolean isOsVersionGreaterThanForResource(Long resourceID, float version) {
        try {
            // The comparison is inclusive, so a 9.3 device passes a 9.3 check; a missing or
            // unreadable version (-1) never passes.
            return versionOf(osVersion(resourceID)) >= version;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in isOsVersionGreaterThanForResource", ex);
            return false;
        }
    }

    /** Windows 10 build 17134 (version 1803) or later. */
    public boolean isWin10Redstone4OrAboveOSVersion(String osVersion) {
        // versionOf screens out anything below major 10 before the build is inspected;
        // "10.0.17134" gets past this step.
        if (osVersion == null || versionOf(osVersion) < 10f) {
            return false;
        }
        String[] parts = osVersion.split("\\.");
        try {
            // The third part is the build: "10.0.17134.1" gives 17134 and true, "10.0.16299" gives
            // false, and a string with fewer than three parts, such as "10.0", counts as new
            // enough.
            return parts.length < 3 || Integer.parseInt(parts[2].replaceAll("\\D.*", "")) >= 17134;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    public boolean isSupervisedAnd9_3Above(Long resourceID) {
        try {
            // && short-circuits, so the OS version is looked up only for supervised devices.
            return InventoryUtil.getInstance().isSupervisedDevice(resourceID) && isOsVersionGreaterThanForResource(resourceID, 9.3f);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in isSupervisedAnd9_3Above", ex);
            return false;
        }
    }

    /** A Windows device on 8.1 (NT 6.3) or later. */
    public boolean isWindows81OrAboveDevice(Long resourceID) {
        try {
            Object platform = DBUtil.getValueFromDB("ManagedDevice", "RESOURCE_ID", resourceID, "PLATFORM_TYPE");
            float version = versionOf(osVersion(resourceID));
            // PLATFORM_TYPE must be 3, and both 8.1+ and NT 6.3 up to just below 7 count:
            // "6.3.9600" gives 6.3 and true, "6.1" and "7.0" give false.
            return Integer.valueOf(3).equals(platform) && (version >= 8.1f || (version >= 6.3f && version < 7f));
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in isWindows81OrAboveDevice", ex);
            return false;
        }
    }

    /** Marks the device deprovisioned with the wipe type and reason given, then tells the listeners. */
    public void deprovisionDevice(JSONObject deprovision) throws Exception {
        // getLong throws if managedDeviceId is missing, before anything is written.
        Long deviceID = deprovision.getLong("managedDeviceId");
        UpdateQuery query = new UpdateQueryImpl("ManagedDevice");
        query.setCriteria(new Criteria(Column.getColumn("ManagedDevice", "RESOURCE_ID"), deviceID, QueryConstants.EQUAL));
        query.setUpdateColumn("MANAGED_STATUS", DEPROVISIONED);
        query.setUpdateColumn("UNREGISTERED_TIME", System.currentTimeMillis());
        // A missing wipeReason becomes 0, giving the key suffix _0.
        query.setUpdateColumn("REMARKS", "mdm.deprovision.wipe_reason_" + deprovision.optInt("wipeReason"));
        // Listeners run only after this update returns; an exception here stops before any
        // notification, and an exception from one listener skips the ones after it.
        MDMUtil.getPersistence().update(query);
        LOGGER.log(Level.INFO, "Device {0} deprovisioned: {1}", new Object[]{deviceID, deprovision});
        for (ManagedDeviceListener listener : listeners) {
            listener.deviceDeprovisioned(deprovision);
        }
    }
}
