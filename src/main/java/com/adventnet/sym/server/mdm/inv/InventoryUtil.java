/*
 * Reads a device's MdDeviceInfo row, either as a supervised flag or copied column by column into a
 * caller's map. Both methods log failures and return a default instead of throwing.
 */
package com.adventnet.sym.server.mdm.inv;

import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.HashMap;

/**
 * Reads the inventory a mobile device reported (its MdDeviceInfo row).
 */
public class InventoryUtil {

    private static InventoryUtil instance;

    public static synchronized InventoryUtil getInstance() {
        if (instance == null) {
            instance = new InventoryUtil();
        }
        return instance;
    }

    public boolean isSupervisedDevice(Long resourceID) {
        try {
            // Only a stored Boolean.TRUE counts; a missing row, a null value or a failure gives
            // false.
            return Boolean.TRUE.equals(DBUtil.getValueFromDB("MdDeviceInfo", "RESOURCE_ID", resourceID, "IS_SUPERVISED"));
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in isSupervisedDevice", ex);
            return false;
        }
    }

    /** Adds each reported inventory value of the device to the map, by column name. */
    public HashMap getDeviceInfo(Long resourceID, HashMap map) {
        try {
            Row row = DBUtil.getRowFromDB("MdDeviceInfo", "RESOURCE_ID", resourceID);
            if (row != null) {
                // Fills the caller's own map, overwriting keys already present. Null columns leave
                // existing entries alone.
                for (String column : row.getColumns()) {
                    if (row.get(column) != null) {
                        map.put(column, row.get(column));
                    }
                }
            }
            return map;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in getDeviceInfo", ex);
            // On failure the map comes back filled as far as the copy got.
            return map;
        }
    }
}
