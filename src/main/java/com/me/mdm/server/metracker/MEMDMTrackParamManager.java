/*
 * Keeps per-customer, per-module usage counters in MDMTrackParams through a lazily created single
 * instance. Its increment reads the stored value, adds one and writes the row back.
 */
package com.me.mdm.server.metracker;

import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Counts how often console features of the mobile-device module are used, per customer and
 * module (MDMTrackParams: CUSTOMER_ID, MODULE, PARAM_NAME, PARAM_VALUE).
 */
public class MEMDMTrackParamManager {

    private static MEMDMTrackParamManager instance;

    public static synchronized MEMDMTrackParamManager getInstance() {
        if (instance == null) {
            instance = new MEMDMTrackParamManager();
        }
        return instance;
    }

    /**
     * Synchronized on the single instance so that two increments in this process cannot both read
     * the same old value.
     */
    public synchronized void incrementTrackValue(Long customerID, String module, String paramName) {
        try {
            com.adventnet.ds.query.Criteria criteria = MDMUtil.eq("MDMTrackParams", "CUSTOMER_ID", customerID)
                    .and(MDMUtil.eq("MDMTrackParams", "MODULE", module)).and(MDMUtil.eq("MDMTrackParams", "PARAM_NAME", paramName));
            Object value = MDMUtil.getFirstValue("MDMTrackParams", criteria, "PARAM_VALUE");
            HashMap<String, Object> values = new HashMap<>();
            values.put("CUSTOMER_ID", customerID);
            values.put("MODULE", module);
            values.put("PARAM_NAME", paramName);
            // Counters are stored as text: a missing row gives "1" and a stored "4" becomes "5". A
            // non-numeric value throws, the catch logs it, and the row is left unchanged.
            values.put("PARAM_VALUE", String.valueOf(value == null ? 1 : Long.parseLong(String.valueOf(value)) + 1));
            MDMUtil.addOrUpdateRow("MDMTrackParams", criteria, values);
        } catch (Exception ex) {
            Logger.getLogger("MDMLogger").log(Level.WARNING, "Cannot count " + paramName, ex);
        }
    }
}
