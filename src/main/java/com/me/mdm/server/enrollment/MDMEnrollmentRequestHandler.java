/*
 * Handles enrollment requests: moving a request, and the device enrolled from it, to another user;
 * checking whether a user name can be enrolled for; and checking an uploaded stream for a UTF-8
 * byte order mark or for valid UTF-8. Each stream check reads the stream and closes it, so a
 * caller that needs both checks, or the content afterwards, must supply a fresh stream every time.
 * modifyEnrollUserDetails writes DeviceEnrollmentRequest, ManagedUserToDevice and Resource through
 * MDMUtil, while validateUserName only reads.
 */
package com.me.mdm.server.enrollment;

import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.core.ManagedUserHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.domain.DMDomainDataHandler;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Enrollment requests (DeviceEnrollmentRequest: ENROLLMENT_REQUEST_ID, MANAGED_USER_ID, ...):
 * changing whom a request is for, checking user names, and checking uploaded CSV files.
 */
public class MDMEnrollmentRequestHandler {

    private static MDMEnrollmentRequestHandler instance;

    public static synchronized MDMEnrollmentRequestHandler getInstance() {
        if (instance == null) {
            instance = new MDMEnrollmentRequestHandler();
        }
        return instance;
    }

    /** True when the stream starts with the UTF-8 byte order mark. */
    public boolean isBOMPresent(InputStream in) throws Exception {
        // Try-with-resources closes the caller's stream when the check ends.
        try (InputStream stream = in) {
            byte[] head = stream.readNBytes(3);
            // readNBytes returns fewer than three bytes for a short stream, and the length test
            // turns that into false. Masking with 0xFF makes each signed byte 0 to 255; for
            // example, byte -17 becomes 239, which is 0xEF.
            return head.length == 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF;
        }
    }

    /** True when the whole stream is valid UTF-8. */
    public boolean isUTFencoding(InputStream in) throws Exception {
        try (InputStream stream = in) {
            // With REPORT, malformed or unmappable input makes decode throw
            // CharacterCodingException instead of inserting replacement characters. The whole
            // stream is held in memory, and an empty stream decodes without error, so it returns
            // true.
            StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(stream.readAllBytes()));
            return true;
        } catch (CharacterCodingException ex) {
            return false;
        }
    }

    /**
     * Gives the request (ENROLLMENT_REQUEST_ID) the user named (NAME, DOMAIN_NETBIOS_NAME,
     * EMAIL_ADDRESS, PHONE_NUMBER, CUSTOMER_ID), added when new, and renames the enrolled
     * device to DEVICE_NAME when given.
     */
    public void modifyEnrollUserDetails(JSONObject json) throws Exception {
        Long requestID = json.getLong("ENROLLMENT_REQUEST_ID");
        Properties user = new Properties();
        for (String key : new String[]{"NAME", "DOMAIN_NETBIOS_NAME", "EMAIL_ADDRESS", "PHONE_NUMBER", "CUSTOMER_ID"}) {
            if (json.has(key)) {
                user.put(key, json.get(key));
            }
        }
        // When the request names no CUSTOMER_ID, the customer of the user the request currently
        // has is used.
        if (!user.containsKey("CUSTOMER_ID")) {
            user.put("CUSTOMER_ID", ManagedUserHandler.getInstance().getManagedUserDetailsForRequest(requestID).get("CUSTOMER_ID"));
        }
        // The returned ID, whether of a new user or an existing one, becomes the request's
        // MANAGED_USER_ID.
        Long userID = ManagedUserHandler.getInstance().addOrUpdateManagedUser(user);
        HashMap<String, Object> values = new HashMap<>();
        values.put("MANAGED_USER_ID", userID);
        MDMUtil.addOrUpdateRow("DeviceEnrollmentRequest", MDMUtil.eq("DeviceEnrollmentRequest", "ENROLLMENT_REQUEST_ID", requestID), values);
        Long deviceID = ManagedDeviceHandler.getInstance().getManagedDeviceIDFromEnrollRequestID(requestID);
        if (deviceID != null) {
            // The device's existing user links are deleted first, so the device is left mapped
            // only to the new user.
            MDMUtil.getPersistence().delete(MDMUtil.eq("ManagedUserToDevice", "MANAGED_DEVICE_ID", deviceID));
            HashMap<String, Object> rel = new HashMap<>();
            rel.put("MANAGED_USER_ID", userID);
            rel.put("MANAGED_DEVICE_ID", deviceID);
            MDMUtil.addOrUpdateRow("ManagedUserToDevice", MDMUtil.eq("ManagedUserToDevice", "MANAGED_DEVICE_ID", deviceID), rel);
            // A rename happens only when the request already has an enrolled device and
            // DEVICE_NAME is present.
            if (json.has("DEVICE_NAME")) {
                HashMap<String, Object> name = new HashMap<>();
                name.put("NAME", json.getString("DEVICE_NAME"));
                MDMUtil.addOrUpdateRow("Resource", MDMUtil.eq("Resource", "RESOURCE_ID", deviceID), name);
            }
        }
    }

    /**
     * Whether the user name (NAME, DOMAIN_NETBIOS_NAME, customerID) can be enrolled for:
     * {isValid, isExistingUser, EMAIL_ADDRESS of the existing user}.
     */
    public JSONObject validateUserName(JSONObject json) throws Exception {
        // NAME takes priority, then UserName. When neither is present, optString gives an empty
        // string.
        String name = json.optString("NAME", json.optString("UserName"));
        // When neither domain key is present, the domain defaults to MDM.
        String domain = json.optString("DOMAIN_NETBIOS_NAME", json.optString("DomainName", "MDM"));
        Long customerID = json.getLong("customerID");
        JSONObject result = new JSONObject();
        // The MDM domain is accepted in any letter case. Any other domain must have domain
        // properties stored for this customer.
        boolean validDomain = "MDM".equalsIgnoreCase(domain) || !DMDomainDataHandler.getInstance().getDomainProps(domain, customerID).isEmpty();
        // A blank name makes the result invalid even with a valid domain; for example, NAME "  "
        // trims to empty and gives false.
        result.put("isValid", validDomain && name != null && !name.trim().isEmpty());
        java.util.List users = ManagedUserHandler.getInstance().getManagedUserListFromDB(domain,
                MDMUtil.eq("Resource", "NAME", name).and(MDMUtil.eq("Resource", "CUSTOMER_ID", customerID)));
        result.put("isExistingUser", !users.isEmpty());
        // Only the first matching user's address is returned, and a null address becomes an empty
        // string.
        if (!users.isEmpty()) {
            Object email = ((HashMap) users.get(0)).get("EMAIL_ADDRESS");
            result.put("EMAIL_ADDRESS", email == null ? "" : email);
        }
        return result;
    }
}
