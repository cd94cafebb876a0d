/*
 * Reads device locations and location errors, one device at a time. getRecentDeviceLocationDetails
 * returns null when nothing is found or on error. getLocationErrorMap returns an empty map in both
 * cases. LocationErrorFactors reads ERROR_REMARKS from the error map without a null check, so it
 * relies on that empty map. toMap turns one row into a column-to-value map.
 */
package com.me.mdm.server.settings.location;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.Range;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.HashMap;

/**
 * The locations devices reported (DeviceLocationDetails: LATITUDE, LONGITUDE, ACCURACY,
 * LOCATED_TIME) and why a device could not report one (DeviceLocationErrorCode).
 */
public class MDMGeoLocationHandler {

    private static MDMGeoLocationHandler instance;

    public static synchronized MDMGeoLocationHandler getInstance() {
        if (instance == null) {
            instance = new MDMGeoLocationHandler();
        }
        return instance;
    }

    /**
     * Columns with null values are left out and a null row gives an empty map, so a missing column
     * and a null column look the same to callers.
     */
    private static HashMap toMap(Row row) {
        HashMap map = new HashMap();
        if (row != null) {
            for (String column : row.getColumns()) {
                if (row.get(column) != null) {
                    map.put(column, row.get(column));
                }
            }
        }
        return map;
    }

    /** The latest location the device reported; null when it never reported one. */
    public HashMap getRecentDeviceLocationDetails(Long resourceID) {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("DeviceLocationDetails"));
            query.addSelectColumn(Column.getColumn("DeviceLocationDetails", "*"));
            query.setCriteria(MDMUtil.eq("DeviceLocationDetails", "RESOURCE_ID", resourceID));
            // Sorted by LOCATED_TIME, newest first, and limited to one row, so only the latest
            // report is read.
            query.addSortColumn(new SortColumn(Column.getColumn("DeviceLocationDetails", "LOCATED_TIME"), false));
            query.setRange(new Range(0, 1));
            DataObject dobj = MDMUtil.getPersistence().get(query);
            return dobj.isEmpty() ? null : toMap(dobj.getFirstRow("DeviceLocationDetails"));
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in getRecentDeviceLocationDetails", ex);
            return null;
        }
    }

    /** The device's last location error (ERROR_CODE, ERROR_REMARKS, ADDED_TIME); empty when none. */
    public HashMap getLocationErrorMap(Long resourceID) {
        try {
            DataObject dobj = MDMUtil.getPersistence().get("DeviceLocationErrorCode", MDMUtil.eq("DeviceLocationErrorCode", "RESOURCE_ID", resourceID));
            // No sort is applied; when several rows match, the first row of the result is used.
            return toMap(dobj.isEmpty() ? null : dobj.getFirstRow("DeviceLocationErrorCode"));
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in getLocationErrorMap", ex);
            // An error also gives an empty map, never null.
            return new HashMap();
        }
    }
}
