/*
 * Maps template types to platforms, finds which template an enrollment request came from, and
 * hands out the token devices enroll with. Each customer, technician and template type has one
 * token. getTemplateToken reads that token and, when none exists, creates a random one and stores
 * it, so later calls get the same value. The macOS details method uses the customer's type-12
 * token, creating one if needed, to build the enrollment path. It adds login credentials only when
 * a matching EnrollmentTemplateAuth row exists. The only shared state is the static random source.
 */
package com.me.mdm.core.enrollment;

import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.security.SecureRandom;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Enrollment templates: one per customer, technician and template type (EnrollmentTemplate:
 * TEMPLATE_ID, CUSTOMER_ID, ADDED_USER, TEMPLATE_TYPE, TEMPLATE_TOKEN), the token devices of
 * that template enroll with.
 */
public class EnrollmentTemplateHandler {

    /**
     * A single SecureRandom is shared by every token created in this class.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /** 1 iOS / macOS (1x), 2 Android (2x), 3 Windows (3x), 4 Chrome (4x); -1 for the multi-platform template. */
    public int getPlatformForTemplate(int templateType) {
        // Integer division gives the tens digit: 12 gives 1, 31 gives 3, 40 gives 4. Any negative
        // type gives -1.
        return templateType < 0 ? -1 : templateType / 10;
    }

    public int getPlatformForTemplate(Integer templateType) {
        // Unboxing means a null argument throws NullPointerException.
        return getPlatformForTemplate(templateType.intValue());
    }

    /** The template type an enrollment request was made with; -1 when it was not made from a template. */
    public int getEnrollmentTemplateTypeForErid(Long enrollmentRequestID) {
        try {
            // Two lookups: request ID to template ID, then template ID to type. A missing link row
            // skips the second lookup.
            Object templateID = DBUtil.getValueFromDB("EnrollmentTemplateToRequest", "ENROLLMENT_REQUEST_ID", enrollmentRequestID, "TEMPLATE_ID");
            Object type = templateID == null ? null : DBUtil.getValueFromDB("EnrollmentTemplate", "TEMPLATE_ID", templateID, "TEMPLATE_TYPE");
            return type == null ? -1 : (Integer) type;
        } catch (Exception ex) {
            // Any failure is logged and returned as -1, so callers cannot tell a database error
            // from a request that was not made from a template.
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in getEnrollmentTemplateTypeForErid", ex);
            return -1;
        }
    }

    static String getTemplateToken(int templateType, Long userID, Long customerID) throws Exception {
        // The key uses all three columns, so each technician gets a separate token for each type
        // and customer.
        com.adventnet.ds.query.Criteria key = MDMUtil.eq("EnrollmentTemplate", "CUSTOMER_ID", customerID)
                .and(MDMUtil.eq("EnrollmentTemplate", "TEMPLATE_TYPE", templateType)).and(MDMUtil.eq("EnrollmentTemplate", "ADDED_USER", userID));
        Object token = MDMUtil.getFirstValue("EnrollmentTemplate", key, "TEMPLATE_TOKEN");
        if (token == null) {
            // Sixteen random bytes become 32 lowercase hex characters.
            byte[] bytes = new byte[16];
            RANDOM.nextBytes(bytes);
            token = java.util.HexFormat.of().formatHex(bytes);
            HashMap<String, Object> values = new HashMap<>();
            values.put("CUSTOMER_ID", customerID);
            values.put("TEMPLATE_TYPE", templateType);
            values.put("ADDED_USER", userID);
            values.put("TEMPLATE_TOKEN", token);
            // The new row carries the same customer, type and user as the key, so the next call
            // with these arguments reads this token.
            MDMUtil.addOrUpdateRow("EnrollmentTemplate", key, values);
        }
        return (String) token;
    }

    /** The macOS (type 12) template of the customer: MDM_URL (path on the server), USERNAME, PASSWORD. */
    public static JSONObject getModenMacMgmtEnrollmentTemplateDetailsForCustomer(Long customerID) throws Exception {
        // This key has no ADDED_USER, so any technician's type-12 template of the customer is
        // found.
        com.adventnet.ds.query.Criteria key = MDMUtil.eq("EnrollmentTemplate", "CUSTOMER_ID", customerID).and(MDMUtil.eq("EnrollmentTemplate", "TEMPLATE_TYPE", 12));
        com.adventnet.persistence.DataObject dobj = MDMUtil.getPersistence().get("EnrollmentTemplate", key);
        // A token is created only when the customer has no type-12 row. It is owned by the user ID
        // the framework's auth access returns. If several rows exist, the first row's token is
        // used.
        String token = dobj.isEmpty() ? getTemplateToken(12, com.me.devicemanagement.framework.server.factory.ApiFactoryProvider.getAuthUtilAccessAPI().getUserID(), customerID)
                : (String) dobj.getFirstRow("EnrollmentTemplate").get("TEMPLATE_TOKEN");
        JSONObject json = new JSONObject().put("MDM_URL", "/mdm/enroll/macos?templateToken=" + token);
        // Without an auth row for the token, the JSON holds only MDM_URL.
        Row auth = DBUtil.getRowFromDB("EnrollmentTemplateAuth", "TEMPLATE_TOKEN", token);
        if (auth != null) {
            json.put("USERNAME", auth.get("USERNAME"));
            json.put("PASSWORD", auth.get("PASSWORD"));
        }
        return json;
    }
}
