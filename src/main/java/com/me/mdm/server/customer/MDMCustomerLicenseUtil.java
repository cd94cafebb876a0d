package com.me.mdm.server.customer;

/** TODO */
public class MDMCustomerLicenseUtil {

    private static MDMCustomerLicenseUtil instance;

    public static synchronized MDMCustomerLicenseUtil getInstance() {
        if (instance == null) {
            instance = new MDMCustomerLicenseUtil();
        }
        return instance;
    }
}
