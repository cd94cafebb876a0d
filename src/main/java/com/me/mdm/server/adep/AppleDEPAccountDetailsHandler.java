package com.me.mdm.server.adep;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The Apple Device Enrollment Program account behind a DEP token (DEPAccountDetails: TOKEN_ID,
 * CUSTOMER_ID, SERVER_NAME, SERVER_UUID, ORG_NAME, ORG_EMAIL, ORG_PHONE, ORG_ADDRESS), fetched
 * from the DEP service through {@link DEPServiceClient}.
 */
public class AppleDEPAccountDetailsHandler {

    private static AppleDEPAccountDetailsHandler instance;

    public static synchronized AppleDEPAccountDetailsHandler getInstance() {
        if (instance == null) {
            instance = new AppleDEPAccountDetailsHandler();
        }
        return instance;
    }

    /**
     * Without DEP_TOKEN_ID the criteria matches every account of the customer. CUSTOMER_ID is
     * required because getLong throws without it.
     */
    static Criteria token(JSONObject tokenJSON) {
        Criteria criteria = MDMUtil.eq("DEPAccountDetails", "CUSTOMER_ID", tokenJSON.getLong("CUSTOMER_ID"));
        return tokenJSON.has("DEP_TOKEN_ID") ? criteria.and(MDMUtil.eq("DEPAccountDetails", "TOKEN_ID", tokenJSON.getLong("DEP_TOKEN_ID"))) : criteria;
    }

    /** The stored account (column names as keys); empty when it was never fetched. */
    public JSONObject getAccountJSON(JSONObject tokenJSON) throws Exception {
        com.adventnet.persistence.DataObject dobj = MDMUtil.getPersistence().get("DEPAccountDetails", token(tokenJSON));
        JSONObject json = new JSONObject();
        if (!dobj.isEmpty()) {
            // Only the first match is read, which matters when no token ID narrows the criteria.
            Row row = dobj.getFirstRow("DEPAccountDetails");
            for (String column : row.getColumns()) {
                if (row.get(column) != null) {
                    json.put(column, row.get(column));
                }
            }
        }
        return json;
    }

    /** Fetches the account from the DEP service and stores it; IOException when the service cannot be reached. */
    public void manageAccountDetails(JSONObject tokenJSON) throws IOException, Exception {
        // Without DEP_TOKEN_ID the ID is -1. Both the session lookup and the stored TOKEN_ID use
        // -1, while the row match in token() uses the customer alone.
        Long tokenID = tokenJSON.optLong("DEP_TOKEN_ID", -1L);
        // This throws before anything is written, so a failed fetch leaves the stored account
        // unchanged.
        JSONObject account = DEPServiceClient.get(tokenID, "/account");
        HashMap<String, Object> values = new HashMap<>();
        values.put("TOKEN_ID", tokenID);
        values.put("CUSTOMER_ID", tokenJSON.getLong("CUSTOMER_ID"));
        // optString gives "" for any field the service leaves out, so every column is written, as
        // empty text when the field is absent.
        values.put("SERVER_NAME", account.optString("server_name"));
        values.put("SERVER_UUID", account.optString("server_uuid"));
        values.put("ORG_NAME", account.optString("org_name"));
        values.put("ORG_EMAIL", account.optString("org_email"));
        values.put("ORG_PHONE", account.optString("org_phone"));
        values.put("ORG_ADDRESS", account.optString("org_address"));
        MDMUtil.addOrUpdateRow("DEPAccountDetails", token(tokenJSON), values);
    }
}
