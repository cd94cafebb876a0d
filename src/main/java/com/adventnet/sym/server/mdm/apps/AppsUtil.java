/*
 * Looks up the install status of a device's app from MdInstalledAppResourceRel by device id and
 * bundle identifier.
 */
package com.adventnet.sym.server.mdm.apps;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;

/**
 * Reads the apps installed on devices (MdInstalledAppResourceRel: device, bundle identifier,
 * install status).
 */
public class AppsUtil {

    /**
     * Returned when the device has no matching row, when the row's STATUS is null, and when the
     * lookup fails.
     */
    public static final int NOT_INSTALLED = 0;
    private static AppsUtil instance;

    public static synchronized AppsUtil getInstance() {
        if (instance == null) {
            instance = new AppsUtil();
        }
        return instance;
    }

    /** The install status of the app with this identifier on the device; NOT_INSTALLED when absent. */
    public Integer getInstalledAppStatusFromIdentifier(Long resourceID, String identifier) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("MdInstalledAppResourceRel", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("MdInstalledAppResourceRel", "IDENTIFIER"), identifier, QueryConstants.EQUAL));
            Row row = MDMUtil.getPersistence().get("MdInstalledAppResourceRel", criteria).getRow("MdInstalledAppResourceRel");
            // Only the first matching row is read.
            return row == null || row.get("STATUS") == null ? NOT_INSTALLED : (Integer) row.get("STATUS");
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in getInstalledAppStatusFromIdentifier", ex);
            return NOT_INSTALLED;
        }
    }
}
