/*
 * Reads the stored sync state of one DEP token into a JSON object; the token and the customer are
 * fixed when the handler is built.
 */
package com.me.mdm.server.adep;

import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.DBUtil;

import org.json.JSONObject;

/**
 * The device sync of a DEP token with the DEP service (DEPTokenDetails: TOKEN_ID, CUSTOMER_ID,
 * SERVER_NAME, LAST_SYNC_TIME, SYNC_STATUS, SYNC_ERROR).
 */
public class ADEPServerSyncHandler {

    private final Long tokenID;
    private final Long customerID;

    /**
     * The constructor is private, and getInstance makes a new handler on each call, so no state is
     * shared between tokens.
     */
    private ADEPServerSyncHandler(Long tokenID, Long customerID) {
        this.tokenID = tokenID;
        this.customerID = customerID;
    }

    public static ADEPServerSyncHandler getInstance(Long tokenID, Long customerID) {
        return new ADEPServerSyncHandler(tokenID, customerID);
    }

    /** {tokenID, depServerName, lastSyncTime, syncStatus, error} of the token's last sync. */
    public JSONObject getDEPServerSyncDetails() throws Exception {
        JSONObject json = new JSONObject();
        // A null token skips the lookup and yields an empty object.
        Row row = tokenID == null ? null : DBUtil.getRowFromDB("DEPTokenDetails", "TOKEN_ID", tokenID);
        // A null customer skips the ownership check; a row that belongs to another customer yields
        // an empty object, just as an absent row does.
        if (row != null && (customerID == null || customerID.equals(row.get("CUSTOMER_ID")))) {
            json.put("tokenID", String.valueOf(tokenID));
            json.put("depServerName", row.get("SERVER_NAME") == null ? "" : row.get("SERVER_NAME"));
            // Absent values get defaults: empty text for the name and the error, -1 for the time
            // and the status.
            json.put("lastSyncTime", row.get("LAST_SYNC_TIME") == null ? -1L : row.get("LAST_SYNC_TIME"));
            json.put("syncStatus", row.get("SYNC_STATUS") == null ? -1 : row.get("SYNC_STATUS"));
            json.put("error", row.get("SYNC_ERROR") == null ? "" : row.get("SYNC_ERROR"));
        }
        return json;
    }
}
