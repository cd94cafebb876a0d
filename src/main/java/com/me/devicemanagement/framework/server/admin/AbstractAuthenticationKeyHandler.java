package com.me.devicemanagement.framework.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.security.SecureRandom;
import java.util.Properties;

/**
 * The API keys of technicians (APIKeyDetails: APIKEY, LOGIN_ID, SERVICE_TYPE): creates them and
 * checks the keys that API requests carry.
 */
public abstract class AbstractAuthenticationKeyHandler {

    private static AbstractAuthenticationKeyHandler handler;

    /**
     * The handler is created once. While no handler is set, the anonymous subclass with no
     * overrides is used. The method is synchronized so that concurrent first callers get the same
     * instance.
     */
    public static synchronized AbstractAuthenticationKeyHandler getInstance() {
        if (handler == null) {
            handler = new AbstractAuthenticationKeyHandler() {
            };
        }
        return handler;
    }

    /** A new random key: 32 upper-case hexadecimal characters in groups of eight. */
    public String generateTechAPIKey() {
        // 16 random bytes give 32 hex digits. A dash before bytes 4, 8 and 12 makes four groups of
        // eight, 35 characters in all. "%02X" turns every byte, negative ones too, into exactly
        // two digits, so -1 gives "FF".
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(i > 0 && i % 4 == 0 ? "-" : "").append(String.format("%02X", bytes[i]));
        }
        return sb.toString();
    }

    /** Stores the key ("apiKey") as the login's ("loginID") key for the service ("SERVICE_TYPE"). */
    public void addOrUpdateAPIKey(Properties apiProps) throws Exception {
        // loginID and SERVICE_TYPE must be numeric text. A missing or non-numeric value throws
        // NumberFormatException.
        Long loginId = Long.valueOf(apiProps.getProperty("loginID"));
        Integer service = Integer.valueOf(apiProps.getProperty("SERVICE_TYPE"));
        Criteria crit = new Criteria(Column.getColumn("APIKeyDetails", "LOGIN_ID"), loginId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("APIKeyDetails", "SERVICE_TYPE"), service, QueryConstants.EQUAL));
        // There is one key per login and service, so an existing row only has its APIKEY replaced.
        DataObject dobj = DataAccess.get("APIKeyDetails", crit);
        Row row = dobj.getRow("APIKeyDetails");
        if (row == null) {
            row = new Row("APIKeyDetails");
            row.set("LOGIN_ID", loginId);
            row.set("SERVICE_TYPE", service);
            row.set("APIKEY", apiProps.getProperty("apiKey"));
            dobj.addRow(row);
            DataAccess.add(dobj);
        } else {
            row.set("APIKEY", apiProps.getProperty("apiKey"));
            dobj.updateRow(row);
            DataAccess.update(dobj);
        }
    }

    /** The key's APIKeyDetails rows for the service, or null when the key is not valid for it. */
    public DataObject authenticateAPIKey(String apiKey, int serviceType) {
        try {
            // A missing or empty key never matches and is rejected without a query.
            if (apiKey == null || apiKey.isEmpty()) {
                return null;
            }
            Criteria crit = new Criteria(Column.getColumn("APIKeyDetails", "APIKEY"), apiKey, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("APIKeyDetails", "SERVICE_TYPE"), serviceType, QueryConstants.EQUAL));
            DataObject dobj = DataAccess.get("APIKeyDetails", crit);
            // Null means either no match or a failed query, and callers cannot tell the two apart.
            return dobj.isEmpty() ? null : dobj;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("AbstractAuthenticationKeyHandler").log(java.util.logging.Level.SEVERE, "authenticateAPIKey failed", ex);
            return null;
        }
    }
}
