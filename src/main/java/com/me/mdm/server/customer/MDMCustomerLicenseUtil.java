/*
 * Stores how many devices a customer may manage, as an MDMCustomerLicense row matched by
 * CUSTOMER_ID.
 */
package com.me.mdm.server.customer;

import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.HashMap;

/**
 * The number of mobile devices each customer of a service provider may manage
 * (MDMCustomerLicense: CUSTOMER_ID, NO_OF_DEVICES_ALLOCATED).
 */
public class MDMCustomerLicenseUtil {

    private static MDMCustomerLicenseUtil instance;

    public static synchronized MDMCustomerLicenseUtil getInstance() {
        if (instance == null) {
            instance = new MDMCustomerLicenseUtil();
        }
        return instance;
    }

    /**
     * Passes a criteria on CUSTOMER_ID and both column values to MDMUtil.addOrUpdateRow.
     * CUSTOMER_ID is also among the values so that a newly added row carries it.
     */
    public void addorUpdateDeviceAllocation(Long customerID, int numberOfDevices) throws Exception {
        HashMap<String, Object> values = new HashMap<>();
        values.put("CUSTOMER_ID", customerID);
        values.put("NO_OF_DEVICES_ALLOCATED", numberOfDevices);
        MDMUtil.addOrUpdateRow("MDMCustomerLicense", MDMUtil.eq("MDMCustomerLicense", "CUSTOMER_ID", customerID), values);
    }
}
