/*
 * Adds up device allocations over every MDMCustomerLicense row. It can raise each customer's
 * figure to its managed-device count and can leave one customer out, and the three public methods
 * pick those options.
 */
package com.me.mdm.server.license;

import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The mobile-device licence of a service provider: the devices allocated to its customers
 * (MDMCustomerLicense); a customer that manages more than it was allocated counts with what it manages.
 */
public class MDMLicenseImplMSP {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");

    private int sum(Long excludedCustomer, boolean orManaged) {
        int total = 0;
        try {
            Iterator rows = MDMUtil.getPersistence().get("MDMCustomerLicense", (com.adventnet.ds.query.Criteria) null).getRows("MDMCustomerLicense");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                Long customerID = (Long) row.get("CUSTOMER_ID");
                // With a null excludedCustomer no row matches, so every customer is counted.
                if (customerID.equals(excludedCustomer)) {
                    continue;
                }
                int allocated = row.get("NO_OF_DEVICES_ALLOCATED") == null ? 0 : (Integer) row.get("NO_OF_DEVICES_ALLOCATED");
                // A null allocation counts as 0. With orManaged, a customer allocated 10 but
                // managing 12 adds 12, while one allocated 10 and managing 4 adds 10.
                total += orManaged ? Math.max(allocated, ManagedDeviceHandler.getInstance().getManagedDeviceCountForCustomer(customerID)) : allocated;
            }
        } catch (Exception ex) {
            // On failure the total gathered so far is returned, which may be 0.
            LOGGER.log(Level.SEVERE, "Cannot add up the device allocations", ex);
        }
        return total;
    }

    public int getTotalDeviceAllocated() {
        return sum(null, false);
    }

    public int getTotalDeviceAllocatedOrManaged() {
        return sum(null, true);
    }

    public int getTotalDevicesAllocatedExcludingCustomer(Long customerID) {
        return sum(customerID, true);
    }
}
