/*
 * Keeps the table of which devices each technician may manage, per customer.
 * addOrUpdateModernMgmtScope first deletes old rows for each technician and customer pair. It then
 * collects all new rows into one data object and adds them in a single write at the end.
 * removeModernMgmtDevice only deletes. getInstance hands out one shared, lazily created object.
 */
package com.me.mdm.server.role;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.List;
import java.util.Map;

/**
 * Which technicians may manage which modern-management devices (computers also managed as
 * mobile devices): RBDAModernMgmtScope rows of LOGIN_ID, CUSTOMER_ID, RESOURCE_ID.
 */
public class RBDAUtil {

    private static RBDAUtil instance;

    public static synchronized RBDAUtil getInstance() {
        if (instance == null) {
            instance = new RBDAUtil();
        }
        return instance;
    }

    /** technician - customer - devices; with replace, the technician's earlier devices of that customer are dropped first. */
    public void addOrUpdateModernMgmtScope(Map<Long, Map<Long, List<Long>>> scope, Boolean replace) throws Exception {
        DataObject dobj = MDMUtil.getPersistence().constructDataObject();
        for (Map.Entry<Long, Map<Long, List<Long>>> technician : scope.entrySet()) {
            for (Map.Entry<Long, List<Long>> customer : technician.getValue().entrySet()) {
                // Each technician and customer pair is handled separately, so the technician's
                // rows for other customers are left alone.
                Criteria criteria = MDMUtil.eq("RBDAModernMgmtScope", "LOGIN_ID", technician.getKey()).and(MDMUtil.eq("RBDAModernMgmtScope", "CUSTOMER_ID", customer.getKey()));
                // A null replace counts as false. With replace true and an empty device list, the
                // pair's scope is emptied and nothing is added.
                if (Boolean.TRUE.equals(replace)) {
                    MDMUtil.getPersistence().delete(criteria);
                } else if (!customer.getValue().isEmpty()) {
                    // Without replace, only the rows for the listed devices are deleted, so the
                    // add below does not meet rows already there. The technician's other devices
                    // stay.
                    MDMUtil.getPersistence().delete(criteria.and(MDMUtil.eq("RBDAModernMgmtScope", "RESOURCE_ID", customer.getValue().toArray())));
                }
                for (Long device : customer.getValue()) {
                    Row row = new Row("RBDAModernMgmtScope");
                    row.set("LOGIN_ID", technician.getKey());
                    row.set("CUSTOMER_ID", customer.getKey());
                    row.set("RESOURCE_ID", device);
                    dobj.addRow(row);
                }
            }
        }
        MDMUtil.getPersistence().add(dobj);
    }

    /** technician - devices no longer in the technician's scope. */
    public void removeModernMgmtDevice(Map<Long, List<Long>> devices) throws Exception {
        for (Map.Entry<Long, List<Long>> entry : devices.entrySet()) {
            // An empty list is skipped, so that technician keeps all of their devices.
            if (!entry.getValue().isEmpty()) {
                MDMUtil.getPersistence().delete(MDMUtil.eq("RBDAModernMgmtScope", "LOGIN_ID", entry.getKey())
                        .and(MDMUtil.eq("RBDAModernMgmtScope", "RESOURCE_ID", entry.getValue().toArray())));
            }
        }
    }
}
