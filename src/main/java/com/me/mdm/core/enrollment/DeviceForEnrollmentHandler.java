/*
 * Finds a waiting device by any identity it reports, then returns the user assigned to it or
 * writes the status it reports. Both methods first build the same OR criteria from the JSON, and
 * both stop early when no identity is present.
 */
package com.me.mdm.core.enrollment;

import com.adventnet.ds.query.Criteria;
import com.adventnet.sym.server.mdm.core.ManagedUserHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Devices waiting for admin enrollment (DeviceForEnrollment), looked up by their identities
 * (SerialNumber, IMEI, UDID, EASID).
 */
public class DeviceForEnrollmentHandler {

    /**
     * Each pair maps a JSON key to its DeviceForEnrollment column. addOrUpdateStatus also uses
     * these pairs to copy the reported identities.
     */
    private static final String[][] IDS = {{"SerialNumber", "SERIAL_NUMBER"}, {"IMEI", "IMEI"}, {"UDID", "UDID"}, {"EASID", "EASID"}};

    private static Criteria identity(JSONObject json) {
        Criteria criteria = null;
        for (String[] id : IDS) {
            String value = json.optString(id[0], null);
            // Skips absent and empty values, and the text "null" as well.
            if (value != null && !value.isEmpty() && !"null".equals(value)) {
                Criteria c = MDMUtil.eq("DeviceForEnrollment", id[1], value);
                // OR means a row matching any one identity counts. For example, serial S1 plus
                // IMEI I1 matches a row that holds either.
                criteria = criteria == null ? c : criteria.or(c);
            }
        }
        // Null when the JSON holds no usable identity, so callers must check before querying.
        return criteria;
    }

    /** The user assigned to the device: NAME, EMAIL_ADDRESS, DOMAIN_NETBIOS_NAME ...; empty when none. */
    public JSONObject getDeviceForEnrollmentAssociatedUserDetails(JSONObject json) throws Exception {
        Criteria criteria = identity(json);
        // Only the first matching row's MANAGED_USER_ID is used when several rows match.
        Object userID = criteria == null ? null : MDMUtil.getFirstValue("DeviceForEnrollment", criteria, "MANAGED_USER_ID");
        if (userID == null) {
            return new JSONObject();
        }
        // A user id with no Resource row yields an empty map, and so an empty JSON.
        HashMap user = (HashMap) ManagedUserHandler.getInstance().getManagedUserListFromDB(null, MDMUtil.eq("Resource", "RESOURCE_ID", userID))
                .stream().findFirst().orElse(new HashMap());
        return new JSONObject(user);
    }

    /** Records the enrollment status (STATUS, ERROR_CODE) the device reports. */
    public void addOrUpdateStatus(JSONObject json) throws Exception {
        Criteria criteria = identity(json);
        if (criteria == null) {
            return;
        }
        HashMap<String, Object> values = new HashMap<>();
        // optInt stores 0 when STATUS is missing or not a number.
        values.put("STATUS", json.optInt("STATUS"));
        if (json.has("ERROR_CODE")) {
            values.put("ERROR_CODE", json.get("ERROR_CODE"));
        }
        values.put("UPDATED_TIME", System.currentTimeMillis());
        // Copies every identity key present in the JSON, so the row carries the identities the
        // device reported.
        for (String[] id : IDS) {
            if (json.has(id[0])) {
                values.put(id[1], json.getString(id[0]));
            }
        }
        MDMUtil.addOrUpdateRow("DeviceForEnrollment", criteria, values);
    }
}
