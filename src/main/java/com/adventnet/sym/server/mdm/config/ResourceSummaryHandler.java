package com.adventnet.sym.server.mdm.config;

/** TODO */
public class ResourceSummaryHandler {

    private static ResourceSummaryHandler instance;

    public static synchronized ResourceSummaryHandler getInstance() {
        if (instance == null) {
            instance = new ResourceSummaryHandler();
        }
        return instance;
    }
}
