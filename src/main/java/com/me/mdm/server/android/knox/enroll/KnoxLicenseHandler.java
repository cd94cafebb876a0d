package com.me.mdm.server.android.knox.enroll;

/** TODO */
public class KnoxLicenseHandler {

    private static KnoxLicenseHandler instance;

    public static synchronized KnoxLicenseHandler getInstance() {
        if (instance == null) {
            instance = new KnoxLicenseHandler();
        }
        return instance;
    }
}
