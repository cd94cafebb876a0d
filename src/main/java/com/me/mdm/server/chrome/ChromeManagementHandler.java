/*
 * Pulls the Chrome OS device list of a customer's Google domain and upserts each device into the
 * enrollment table. It first requires both a Chrome management integration and a configured
 * service address, answering with a Failure status otherwise, then reads the domain from the
 * Google settings row, fetches the JSON over HTTP and stores serial number, device id and model
 * per device.
 */
package com.me.mdm.server.chrome;

import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.mdm.server.apps.android.afw.GoogleForWorkSettings;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Chrome OS devices of the customer's Google domain: fetched from the directory service whose
 * address the SyM parameter GSUITE_CHROME_DEVICES_URL names, and stored as devices waiting for
 * enrollment (ChromeDeviceForEnrollment: CUSTOMER_ID, SERIAL_NUMBER, DEVICE_ID, MODEL).
 */
public class ChromeManagementHandler {

    /** {"Status": "Success", "count": n}, or {"Status": "Failure", "Remarks"} without a Chrome integration or service. */
    public static JSONObject syncChromeDevices(Long customerID) throws Exception {
        JSONObject result = new JSONObject();
        String url = MDMUtil.getSyMParameter("GSUITE_CHROME_DEVICES_URL");
        if (!GoogleForWorkSettings.isGoogleForWorkSettingsConfigured(customerID, GoogleForWorkSettings.SERVICE_TYPE_CHROME_MGMT)
                || url == null || url.trim().isEmpty()) {
            result.put("Status", "Failure");
            result.put("Remarks", "mdm.chrome.not_integrated");
            return result;
        }
        // The settings row is fetched by customer alone, not by service type, and its DOMAIN_NAME
        // is sent as the customer parameter.
        Row settings = DBUtil.getRowFromDB("GoogleForWorkSettings", "CUSTOMER_ID", customerID);
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "?customer=" + settings.get("DOMAIN_NAME")).openConnection();
        String body;
        // The response is read whole as UTF-8 and the stream is closed by try-with-resources;
        // connection or HTTP errors are thrown to the caller.
        try (InputStream in = connection.getInputStream()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        org.json.JSONArray devices = new org.json.JSONObject(body).optJSONArray("chromeosdevices");
        // A response without a chromeosdevices array gives count 0 and still ends with Success.
        int count = devices == null ? 0 : devices.length();
        for (int i = 0; i < count; i++) {
            org.json.JSONObject device = devices.getJSONObject(i);
            HashMap<String, Object> values = new HashMap<>();
            values.put("CUSTOMER_ID", customerID);
            values.put("SERIAL_NUMBER", device.optString("serialNumber"));
            values.put("DEVICE_ID", device.optString("deviceId"));
            values.put("MODEL", device.optString("model"));
            // Keyed by customer and deviceId, so syncing again updates known devices instead of
            // adding duplicates; missing fields are stored as empty strings.
            MDMUtil.addOrUpdateRow("ChromeDeviceForEnrollment", MDMUtil.eq("ChromeDeviceForEnrollment", "CUSTOMER_ID", customerID)
                    .and(MDMUtil.eq("ChromeDeviceForEnrollment", "DEVICE_ID", device.optString("deviceId"))), values);
        }
        result.put("Status", "Success");
        // count is the number of devices in the response, not the number of new rows.
        result.put("count", count);
        return result;
    }
}
