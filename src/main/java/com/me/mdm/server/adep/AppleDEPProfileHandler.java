/*
 * Looks up the enrollment profile row for a customer, narrowed to one DEP token when a token is
 * given, and returns its non-null columns as JSON.
 */
package com.me.mdm.server.adep;

import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.IOException;

import org.json.JSONObject;

/**
 * The enrollment profile assigned to the devices of a DEP token (DEPEnrollmentProfile:
 * TOKEN_ID, CUSTOMER_ID, PROFILE_UUID, PROFILE_NAME, IS_SUPERVISED, IS_MANDATORY, ...).
 */
public class AppleDEPProfileHandler {

    private final Long tokenID;
    private final Long customerID;

    /**
     * Each getInstance call builds a new handler for the given token and customer.
     */
    private AppleDEPProfileHandler(Long tokenID, Long customerID) {
        this.tokenID = tokenID;
        this.customerID = customerID;
    }

    public static AppleDEPProfileHandler getInstance(Long tokenID, Long customerID) {
        return new AppleDEPProfileHandler(tokenID, customerID);
    }

    /** The stored profile, or empty when none was made for the token. */
    public JSONObject getDEPProfileDetails() throws SyMException, IOException, Exception {
        // The customer filter always applies.
        com.adventnet.ds.query.Criteria criteria = MDMUtil.eq("DEPEnrollmentProfile", "CUSTOMER_ID", customerID);
        // Without a token the query matches every profile of the customer, and only the first row
        // returned is used.
        if (tokenID != null) {
            criteria = criteria.and(MDMUtil.eq("DEPEnrollmentProfile", "TOKEN_ID", tokenID));
        }
        com.adventnet.persistence.DataObject dobj = MDMUtil.getPersistence().get("DEPEnrollmentProfile", criteria);
        JSONObject json = new JSONObject();
        if (!dobj.isEmpty()) {
            Row row = dobj.getFirstRow("DEPEnrollmentProfile");
            for (String column : row.getColumns()) {
                // Null columns are left out, so callers can test for a field with has.
                if (row.get(column) != null) {
                    json.put(column, row.get(column));
                }
            }
        }
        return json;
    }
}
