package com.me.mdm.server.util;

/** TODO */
public class MDMFeatureParamsHandler {

    private static MDMFeatureParamsHandler instance;

    public static synchronized MDMFeatureParamsHandler getInstance() {
        if (instance == null) {
            instance = new MDMFeatureParamsHandler();
        }
        return instance;
    }
}
