package com.me.mdm.webclient.directory;

/** TODO */
public class ADSyncDataHandler {

    private static ADSyncDataHandler instance;

    public static synchronized ADSyncDataHandler getInstance() {
        if (instance == null) {
            instance = new ADSyncDataHandler();
        }
        return instance;
    }
}
