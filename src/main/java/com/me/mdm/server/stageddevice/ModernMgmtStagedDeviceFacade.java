/*
 * Stages devices for modern management from a request whose msg_body.devices array lists each
 * device. Each device has a customer_id, identifiers in device_unique_props and details in
 * device_additional_details. A device is matched by customer plus its first present identifier,
 * then inserted or updated; deletion matches the same way. One object exists per platform type,
 * and it writes that type into every row.
 */
package com.me.mdm.server.stageddevice;

import com.adventnet.ds.query.Criteria;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Devices waiting to be enrolled for modern management (computers the desktop agent manages):
 * ModernMgmtStagedDevice rows, one per device, keyed by serial number, UDID or UUID.
 */
public class ModernMgmtStagedDeviceFacade {

    /**
     * Holds one shared facade per platform type; getInstance creates it on first use under the
     * class lock.
     */
    private static final Map<Integer, ModernMgmtStagedDeviceFacade> INSTANCES = new HashMap<>();
    private final int platformType;

    private ModernMgmtStagedDeviceFacade(int platformType) {
        this.platformType = platformType;
    }

    public static synchronized ModernMgmtStagedDeviceFacade getInstance(Integer platformType) {
        return INSTANCES.computeIfAbsent(platformType, ModernMgmtStagedDeviceFacade::new);
    }

    /** Stages each device of msg_body.devices; {"Status": "DevicesAddedSuccessfully", "count": n}. */
    public JSONObject addOrUpdateDeviceStagedForModernMgmt(JSONObject request) throws Exception {
        JSONArray devices = request.getJSONObject("msg_body").getJSONArray("devices");
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            JSONObject ids = device.optJSONObject("device_unique_props") == null ? new JSONObject() : device.getJSONObject("device_unique_props");
            JSONObject extra = device.optJSONObject("device_additional_details") == null ? new JSONObject() : device.getJSONObject("device_additional_details");
            // customer_id is required; getLong throws when it is missing, and the exception leaves
            // the method.
            Criteria key = MDMUtil.eq("ModernMgmtStagedDevice", "CUSTOMER_ID", device.getLong("customer_id"));
            // Matching precedence is serial_number, then udid, then uuid. The loop stops at the
            // first one present, so only that identifier goes into the key.
            String[] idKeys = {"serial_number", "udid", "uuid"};
            for (String idKey : idKeys) {
                if (ids.has(idKey)) {
                    key = key.and(MDMUtil.eq("ModernMgmtStagedDevice", idKey.toUpperCase(), ids.getString(idKey)));
                    break;
                }
            }
            HashMap<String, Object> values = new HashMap<>();
            values.put("CUSTOMER_ID", device.getLong("customer_id"));
            values.put("PLATFORM_TYPE", platformType);
            // optString without a default gives an empty string for a missing name or domain,
            // while MODEL and OS_VERSION get null.
            values.put("DEVICE_NAME", device.optString("device_name"));
            values.put("IS_DOMAIN_JOINED", device.optBoolean("is_domain_joined"));
            values.put("DOMAIN_NAME", device.optString("domain_or_workgroup_name"));
            // Unlike the key, every identifier present is stored. Example: a device with udid and
            // uuid is matched by udid, but both columns are written.
            for (String idKey : idKeys) {
                if (ids.has(idKey)) {
                    values.put(idKey.toUpperCase(), ids.getString(idKey));
                }
            }
            values.put("MODEL", extra.optString("device_model", null));
            values.put("OS_VERSION", extra.optString("os_version", null));
            // ADDED_TIME is set again on every update, not only on the first insert.
            values.put("ADDED_TIME", System.currentTimeMillis());
            MDMUtil.addOrUpdateRow("ModernMgmtStagedDevice", key, values);
        }
        // count is the number of devices in the request, not the number of rows changed.
        return new JSONObject().put("Status", "DevicesAddedSuccessfully").put("count", devices.length());
    }

    /** Removes each device of msg_body.devices from the staged devices; {"Status": "true", "count": n}. */
    public JSONObject deleteDeviceStagedForModernMgmt(JSONObject request) throws Exception {
        JSONArray devices = request.getJSONObject("msg_body").getJSONArray("devices");
        int removed = 0;
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            JSONObject ids = device.optJSONObject("device_unique_props") == null ? new JSONObject() : device.getJSONObject("device_unique_props");
            for (String idKey : new String[]{"serial_number", "udid", "uuid"}) {
                if (ids.has(idKey)) {
                    // removed adds up what each delete returns; devices with none of the three
                    // identifiers are skipped and add nothing.
                    removed += MDMUtil.getPersistence().delete(MDMUtil.eq("ModernMgmtStagedDevice", "CUSTOMER_ID", device.getLong("customer_id"))
                            .and(MDMUtil.eq("ModernMgmtStagedDevice", idKey.toUpperCase(), ids.getString(idKey))));
                    break;
                }
            }
        }
        return new JSONObject().put("Status", "true").put("count", removed);
    }
}
