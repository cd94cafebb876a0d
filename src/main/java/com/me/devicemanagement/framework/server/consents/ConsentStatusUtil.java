/*
 * Reads, saves and deletes the answer recorded for a consent, with one ConsentStatus row per
 * CONSENT_ID picked by the shared criteria helper. Saving is an upsert: it fetches the row,
 * creates one when absent, overwrites status, user, customer, details and time, then adds or
 * updates it. Reads never throw and answer 0 on failure as well as on absence.
 */
package com.me.devicemanagement.framework.server.consents;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * The answers given to consents (ConsentStatus: CONSENT_ID, STATUS, USER_ID, CUSTOMER_ID,
 * EVENT_DETAILS, UPDATED_TIME). Status 1 approved, 2 denied, 3 enabled, 4 disabled, 0 not answered.
 * Saving and deleting answer 1000 on success and 1001 on failure.
 */
public class ConsentStatusUtil {

    private static final Logger LOGGER = Logger.getLogger(ConsentStatusUtil.class.getName());
    public static final int SUCCESS = 1000;
    public static final int FAILURE = 1001;

    public static int getConsentStatus(Long consentID) {
        try {
            Row row = DataAccess.get("ConsentStatus", criteria(consentID)).getRow("ConsentStatus");
            // A missing row, a null STATUS and a read failure below all give 0, so callers cannot
            // tell them apart.
            return row == null || row.get("STATUS") == null ? 0 : ((Number) row.get("STATUS")).intValue();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot read the status of consent " + consentID, ex);
            return 0;
        }
    }

    public static int saveConsentStatus(Long userID, int status, Long consentID, JSONObject eventDetails, Long customerID) throws DataAccessException {
        try {
            DataObject dobj = DataAccess.get("ConsentStatus", criteria(consentID));
            Row row = dobj.getRow("ConsentStatus");
            boolean isNew = row == null;
            if (isNew) {
                row = new Row("ConsentStatus");
                // The row is keyed by consent alone, so a later save by another user or customer
                // overwrites the earlier answer.
                row.set("CONSENT_ID", consentID);
            }
            row.set("STATUS", status);
            row.set("USER_ID", userID);
            row.set("CUSTOMER_ID", customerID);
            row.set("EVENT_DETAILS", eventDetails == null ? null : eventDetails.toString());
            // Milliseconds since the epoch at the time of saving.
            row.set("UPDATED_TIME", System.currentTimeMillis());
            if (isNew) {
                dobj.addRow(row);
                DataAccess.add(dobj);
            } else {
                dobj.updateRow(row);
                DataAccess.update(dobj);
            }
            return SUCCESS;
        } catch (DataAccessException ex) {
            // A DataAccessException is passed to the caller, while any other exception becomes
            // 1001 after logging.
            throw ex;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot save the status of consent " + consentID, ex);
            return FAILURE;
        }
    }

    public static int deleteConsentStatusDetails(Long consentID) {
        try {
            DataAccess.delete(criteria(consentID));
            return SUCCESS;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot delete the status of consent " + consentID, ex);
            return FAILURE;
        }
    }

    private static Criteria criteria(Long consentID) {
        // The criteria names ConsentStatus.CONSENT_ID, which fixes the table the delete acts on.
        return new Criteria(Column.getColumn("ConsentStatus", "CONSENT_ID"), consentID, QueryConstants.EQUAL);
    }
}
