/*
 * Keeps one assist account row per customer in AssistAuthTokenDetails. Saves are upserts keyed by
 * CUSTOMER_ID, reads turn the row into a JSON object of its non-null columns, and a reset deletes
 * the row.
 */
package com.me.mdm.onpremise.remotesession;

import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The remote-assist account a customer logged in with (AssistAuthTokenDetails: CUSTOMER_ID,
 * EMAIL_ADDRESS, AUTH_TOKEN, ADDED_BY, CUSTOMER_COUNTRY_CODE).
 */
public class AssistAuthTokenHandler {

    public void addOrUpdateAssistAuthTokenDetails(JSONObject details) throws Exception {
        HashMap<String, Object> values = new HashMap<>();
        // Only these five keys are copied, and only when present in the input; any other keys in
        // details are ignored.
        for (String key : new String[]{"CUSTOMER_ID", "EMAIL_ADDRESS", "AUTH_TOKEN", "ADDED_BY", "CUSTOMER_COUNTRY_CODE"}) {
            if (details.has(key)) {
                values.put(key, details.get(key));
            }
        }
        // ADDED_TIME is reset on every save, not only on the first.
        values.put("ADDED_TIME", System.currentTimeMillis());
        // getLong throws when CUSTOMER_ID is absent or not numeric, and this happens before
        // anything is written.
        MDMUtil.addOrUpdateRow("AssistAuthTokenDetails", MDMUtil.eq("AssistAuthTokenDetails", "CUSTOMER_ID", details.getLong("CUSTOMER_ID")), values);
    }

    /** The customer's account, or an empty object when none is integrated. */
    public JSONObject getAssistAccountDetails(Long customerID) throws Exception {
        Row row = DBUtil.getRowFromDB("AssistAuthTokenDetails", "CUSTOMER_ID", customerID);
        JSONObject json = new JSONObject();
        if (row != null) {
            for (String column : row.getColumns()) {
                // Null columns are left out, so has("AUTH_TOKEN") is false both for an absent row
                // and for a row without a token.
                if (row.get(column) != null) {
                    json.put(column, row.get(column));
                }
            }
        }
        return json;
    }

    /** Logs the customer out of the assist account. */
    public void resetAssistIntegDetails(Long customerID) throws Exception {
        MDMUtil.getPersistence().delete(MDMUtil.eq("AssistAuthTokenDetails", "CUSTOMER_ID", customerID));
    }
}
