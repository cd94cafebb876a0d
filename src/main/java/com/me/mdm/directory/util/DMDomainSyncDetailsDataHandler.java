package com.me.mdm.directory.util;

/** TODO */
public class DMDomainSyncDetailsDataHandler {

    private static DMDomainSyncDetailsDataHandler instance;

    public static synchronized DMDomainSyncDetailsDataHandler getInstance() {
        if (instance == null) {
            instance = new DMDomainSyncDetailsDataHandler();
        }
        return instance;
    }
}
