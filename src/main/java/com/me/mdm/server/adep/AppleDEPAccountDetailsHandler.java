package com.me.mdm.server.adep;

/** TODO */
public class AppleDEPAccountDetailsHandler {

    private static AppleDEPAccountDetailsHandler instance;

    public static synchronized AppleDEPAccountDetailsHandler getInstance() {
        if (instance == null) {
            instance = new AppleDEPAccountDetailsHandler();
        }
        return instance;
    }
}
