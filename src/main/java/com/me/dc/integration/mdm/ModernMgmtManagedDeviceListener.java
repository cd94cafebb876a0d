package com.me.dc.integration.mdm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.sym.server.mdm.core.ManagedDeviceListener;
import com.adventnet.sym.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Listener for MDM device events of modern management computers: when the MDM device that a
 * managed computer was mapped to is deprovisioned, the computer is marked as having no mapped
 * device (DEVICE_ID -1) in ComputerToDeviceMapping.
 */
public class ModernMgmtManagedDeviceListener implements ManagedDeviceListener {

    private Logger logger = Logger.getLogger("MDMModernMgmtLogger");

    @Override
    public void deviceDeprovisioned(JSONObject deviceEvent) {
        // A missing or non-numeric id comes back as -1, and the event is ignored.
        Long managedDeviceId = deviceEvent.optLong("managedDeviceId", -1L);
        if (managedDeviceId == -1L) {
            return;
        }
        try {
            UpdateQuery query = new UpdateQueryImpl("ComputerToDeviceMapping");
            // Clears every computer mapped to this device, not just one.
            query.setCriteria(new Criteria(Column.getColumn("ComputerToDeviceMapping", "DEVICE_ID"), managedDeviceId, Criteria.EQUAL));
            query.setUpdateColumn("DEVICE_ID", Long.valueOf(-1L));
            SyMUtil.getPersistence().update(query);
            logger.log(Level.INFO, "Computer mapping of deprovisioned device {0} removed", managedDeviceId);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in ModernMgmtManagedDeviceListener.deviceDeprovisioned", ex);
        }
    }
}
