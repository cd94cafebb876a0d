/*
 * Reads consents together with their group names through one query helper that inner-joins Consent
 * to ConsentGroupTable and turns each Consent row into a JSON object. getConsent filters by ID and
 * keeps the first result, getConsentDetails filters by group names with IN, and isCommonConsent
 * builds on getConsent to test the consent's name.
 */
package com.me.devicemanagement.framework.server.consents;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The consents the product asks of its users (Consent: CONSENT_ID, CONSENT_NAME, CONSENT_DESCRIPTION,
 * CONSENT_GROUP_ID) by group (ConsentGroupTable: CONSENT_GROUP_ID, CONSENT_GROUP_NAME).
 */
public class ConsentsUtil {

    private static final Logger LOGGER = Logger.getLogger(ConsentsUtil.class.getName());
    /** Consents that are switched on and off (enabled/disabled) rather than approved or denied. */
    private static final List<String> COMMON_CONSENTS = Arrays.asList("UploadDBLog", "CollectUsage", "ShareSWDetails");

    /** The consent as JSON (its columns and CONSENT_GROUP_NAME), or null when there is none. */
    public static JSONObject getConsent(Long consentID) {
        JSONArray list = query(new Criteria(Column.getColumn("Consent", "CONSENT_ID"), consentID, QueryConstants.EQUAL));
        // A consent without a matching group is dropped by the inner join and, like a query
        // failure, gives null here.
        return list.length() == 0 ? null : list.getJSONObject(0);
    }

    /** The consents of the named groups, as JSON objects. */
    public static JSONArray getConsentDetails(String... groupNames) {
        return query(new Criteria(Column.getColumn("ConsentGroupTable", "CONSENT_GROUP_NAME"), groupNames, QueryConstants.IN));
    }

    public static boolean isCommonConsent(Long consentID) {
        JSONObject consent = getConsent(consentID);
        // optString gives an empty string when the name is absent, which matches no entry; the
        // match is exact and case-sensitive.
        return consent != null && COMMON_CONSENTS.contains(consent.optString("CONSENT_NAME"));
    }

    private static JSONArray query(Criteria criteria) {
        JSONArray list = new JSONArray();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Consent"));
            // Inner join: only consents whose CONSENT_GROUP_ID exists in ConsentGroupTable are
            // returned.
            query.addJoin(new Join("Consent", "ConsentGroupTable", new String[]{"CONSENT_GROUP_ID"}, new String[]{"CONSENT_GROUP_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn(null, "*"));
            query.setCriteria(criteria);
            DataObject dobj = DataAccess.get(query);
            for (Iterator it = dobj.getRows("Consent"); it.hasNext(); ) {
                Row row = (Row) it.next();
                JSONObject json = new JSONObject();
                // Every column of the Consent row becomes a key, so the JSON carries CONSENT_ID,
                // CONSENT_NAME and the rest under their column names.
                for (String col : row.getColumns()) {
                    json.put(col, row.get(col));
                }
                // The group row is looked up inside the DataObject already fetched, not with a new
                // database query.
                Row group = dobj.getRow("ConsentGroupTable",
                        new Criteria(Column.getColumn("ConsentGroupTable", "CONSENT_GROUP_ID"), row.get("CONSENT_GROUP_ID"), QueryConstants.EQUAL));
                if (group != null) {
                    json.put("CONSENT_GROUP_NAME", group.get("CONSENT_GROUP_NAME"));
                }
                list.put(json);
            }
        } catch (Exception ex) {
            // Rows converted before a failure stay in the list, so the result may be partial
            // rather than empty.
            LOGGER.log(Level.SEVERE, "Cannot read the consents", ex);
        }
        return list;
    }
}
