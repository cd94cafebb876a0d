/*
 * Stores and reads one Knox licence row and one distribution setting per customer, each matched by
 * CUSTOMER_ID. The two add-or-update methods take request JSON, copy only the named keys through
 * values() and upsert the row; the distribution call also replaces the customer's whole group
 * list. The readers go through readRow(), which turns a database failure into a logged warning and
 * an empty result. shouldAlertForKnoxLicenseExpiry grades the stored expiry against the current
 * clock, and the class is reached through the lazily created getInstance() object, which holds no
 * per-call state.
 */
package com.me.mdm.server.android.knox.enroll;

import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The customer's Samsung Knox licence key (KnoxLicenseDetail: LICENSE_DATA, MAX_COUNT,
 * EXPIRY_DATE, EMAIL_TO_NOTIFY) and how it is given to devices (KnoxLicenseDistribution:
 * KNOXSETTINGS_OPTION, KNOXSETTINGS_TOGROUPONLY, OVERWRITE_EXISTING_CONTAINER; the groups in
 * KnoxLicenseDSToGroupRel).
 */
public class KnoxLicenseHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMKnoxLogger");
    /**
     * One day in milliseconds (86,400,000), the unit the stored expiry and
     * System.currentTimeMillis() share.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static KnoxLicenseHandler instance;

    /**
     * Lazily creates the single handler; the class lock keeps two first callers from building two.
     */
    public static synchronized KnoxLicenseHandler getInstance() {
        if (instance == null) {
            instance = new KnoxLicenseHandler();
        }
        return instance;
    }

    /**
     * Copies just the listed keys into a column map, so extra request keys never reach the table;
     * a key missing from the JSON is put with a null value.
     */
    private static HashMap<String, Object> values(JSONObject json, String... keys) {
        HashMap<String, Object> values = new HashMap<>();
        for (String key : keys) {
            values.put(key, json.get(key));
        }
        return values;
    }

    public void addOrUpdateKnoxLicenseData(JSONObject licence) throws Exception {
        // CUSTOMER_ID must be present and numeric; otherwise the cast or unboxing throws before
        // anything is written.
        Long customerID = ((Number) licence.get("CUSTOMER_ID")).longValue();
        // Upserts by customer, so each customer keeps at most the one licence row this call
        // touches.
        MDMUtil.addOrUpdateRow("KnoxLicenseDetail", MDMUtil.eq("KnoxLicenseDetail", "CUSTOMER_ID", customerID),
                values(licence, "CUSTOMER_ID", "LICENSE_DATA", "MAX_COUNT", "EXPIRY_DATE", "EMAIL_TO_NOTIFY"));
    }

    /**
     * The licence with the expiry date in the user's date format and the device count as the number
     * the licence form holds; empty without one.
     */
    public HashMap<String, String> getKnoxCustomerLicense(Long customerID) {
        HashMap<String, String> map = new HashMap<>();
        Row row = readRow("KnoxLicenseDetail", customerID);
        if (row != null) {
            map.put("LICENSE_DATA", String.valueOf(row.get("LICENSE_DATA")));
            ((HashMap) map).put("MAX_COUNT", row.get("MAX_COUNT"));
            map.put("EMAIL_TO_NOTIFY", String.valueOf(row.get("EMAIL_TO_NOTIFY")));
            // EXPIRY_DATE is read as epoch milliseconds and printed with the pattern of the user's
            // date format setting.
            map.put("EXPIRY_DATE", new SimpleDateFormat(DMUserHandler.getUserDateFormat()).format(new Date(((Number) row.get("EXPIRY_DATE")).longValue())));
        }
        return map;
    }

    /**
     * Turns any read failure into a logged warning and null, which callers treat the same as no
     * row.
     */
    private static Row readRow(String table, Long customerID) {
        try {
            return DBUtil.getRowFromDB(table, "CUSTOMER_ID", customerID);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read " + table, ex);
            return null;
        }
    }

    /** 0 no licence, 1 valid, 2 expires within 30 days, 3 expired. */
    public int shouldAlertForKnoxLicenseExpiry(Long customerID) {
        try {
            Object expiry = DBUtil.getValueFromDB("KnoxLicenseDetail", "CUSTOMER_ID", customerID, "EXPIRY_DATE");
            if (expiry == null) {
                return 0;
            }
            // Milliseconds left until expiry; an expiry ten days ahead gives 10 × DAY, which is at
            // most 30 × DAY and so returns 2.
            long left = ((Number) expiry).longValue() - System.currentTimeMillis();
            return left <= 0 ? 3 : left <= 30 * DAY ? 2 : 1;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read the Knox licence", ex);
            // A failed read is reported as no licence rather than thrown.
            return 0;
        }
    }

    public void addOrUpdateKnoxLicenseDS(JSONObject setting) throws Exception {
        Long customerID = ((Number) setting.get("CUSTOMER_ID")).longValue();
        MDMUtil.addOrUpdateRow("KnoxLicenseDistribution", MDMUtil.eq("KnoxLicenseDistribution", "CUSTOMER_ID", customerID),
                values(setting, "CUSTOMER_ID", "KNOXSETTINGS_OPTION", "KNOXSETTINGS_TOGROUPONLY", "OVERWRITE_EXISTING_CONTAINER"));
        // Group links are replaced, not merged: every old link of the customer is deleted before
        // the new ones are added.
        MDMUtil.getPersistence().delete(MDMUtil.eq("KnoxLicenseDSToGroupRel", "CUSTOMER_ID", customerID));
        JSONArray groups = (JSONArray) setting.get("KnoxLicenseDSToGroupRel");
        com.adventnet.persistence.DataObject dobj = MDMUtil.getPersistence().constructDataObject();
        // A missing group array counts as empty, so the call then leaves the customer with no
        // groups.
        for (Object group : groups == null ? new JSONArray() : groups) {
            Row row = new Row("KnoxLicenseDSToGroupRel");
            row.set("CUSTOMER_ID", customerID);
            // Going through String.valueOf accepts both numbers and numeric strings; a non-numeric
            // entry throws NumberFormatException.
            row.set("GROUP_ID", Long.valueOf(String.valueOf(group)));
            dobj.addRow(row);
        }
        MDMUtil.getPersistence().add(dobj);
    }

    /** dsOption, dsToGroup, overwriteExistingContainer, dsGroupID (comma list), dsGroupName (comma list); empty without a setting. */
    public HashMap getKnoxCustomerDS(Long customerID) {
        HashMap map = new HashMap();
        Row row = readRow("KnoxLicenseDistribution", customerID);
        if (row == null) {
            return map;
        }
        // A failure from here on still returns whatever keys were already put, such as the three
        // options without the group lists.
        try {
        map.put("dsOption", row.get("KNOXSETTINGS_OPTION"));
        map.put("dsToGroup", row.get("KNOXSETTINGS_TOGROUPONLY"));
        map.put("overwriteExistingContainer", row.get("OVERWRITE_EXISTING_CONTAINER"));
        List groups = DBUtil.getDistinctColumnValue("KnoxLicenseDSToGroupRel", "GROUP_ID", MDMUtil.eq("KnoxLicenseDSToGroupRel", "CUSTOMER_ID", customerID));
        StringBuilder ids = new StringBuilder();
        StringBuilder names = new StringBuilder();
        for (Iterator it = groups.iterator(); it.hasNext(); ) {
            Object id = it.next();
            // The comma is added only when another id follows, so ids 5 and 9 give "5,9" with no
            // trailing separator.
            ids.append(id).append(it.hasNext() ? "," : "");
            // Names are looked up one by one in Resource in the same order as the ids, so both
            // lists line up by position.
            names.append(DBUtil.getValueFromDB("Resource", "RESOURCE_ID", id, "NAME")).append(it.hasNext() ? "," : "");
        }
        map.put("dsGroupID", ids.toString());
        map.put("dsGroupName", names.toString());
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read the Knox distribution groups", ex);
        }
        return map;
    }
}
