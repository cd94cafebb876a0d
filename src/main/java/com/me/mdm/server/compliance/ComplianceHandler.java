package com.me.mdm.server.compliance;

/** TODO */
public class ComplianceHandler {

    private static ComplianceHandler instance;

    public static synchronized ComplianceHandler getInstance() {
        if (instance == null) {
            instance = new ComplianceHandler();
        }
        return instance;
    }
}
