package com.me.mdm.server.privacy;

import com.adventnet.ds.query.Criteria;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.HashMap;

/**
 * The customer's own texts for privacy messages shown on devices (MDMPrivacyCustomMessage:
 * CUSTOMER_ID, MESSAGE_NAME, MESSAGE).
 */
public class PrivacyCustomMessageHandler {

    /**
     * Reads and saves use this same criteria, so a save replaces the text getCustomMessage returns
     * for that customer and name.
     */
    private static Criteria key(String name, Long customerID) {
        return MDMUtil.eq("MDMPrivacyCustomMessage", "CUSTOMER_ID", customerID).and(MDMUtil.eq("MDMPrivacyCustomMessage", "MESSAGE_NAME", name));
    }

    /** The customer's text, or null when the default text applies. */
    public String getCustomMessage(String name, Long customerID) throws Exception {
        return (String) MDMUtil.getFirstValue("MDMPrivacyCustomMessage", key(name, customerID), "MESSAGE");
    }

    /**
     * Updates the customer's row for this name if there is one, and adds it otherwise.
     */
    public void addOrUpdateCustomMessage(String name, String message, Long customerID) throws Exception {
        HashMap<String, Object> values = new HashMap<>();
        values.put("CUSTOMER_ID", customerID);
        values.put("MESSAGE_NAME", name);
        values.put("MESSAGE", message);
        MDMUtil.addOrUpdateRow("MDMPrivacyCustomMessage", key(name, customerID), values);
    }
}
