package com.me.mdm.directory.util;

/** TODO */
public class DirectoryMetricsDataHandler {

    private static DirectoryMetricsDataHandler instance;

    public static synchronized DirectoryMetricsDataHandler getInstance() {
        if (instance == null) {
            instance = new DirectoryMetricsDataHandler();
        }
        return instance;
    }
}
