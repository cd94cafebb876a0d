package com.me.mdm.server.status;

/** TODO */
public class GroupCollectionStatusSummary {

    private static GroupCollectionStatusSummary instance;

    public static synchronized GroupCollectionStatusSummary getInstance() {
        if (instance == null) {
            instance = new GroupCollectionStatusSummary();
        }
        return instance;
    }
}
