package com.me.mdm.onpremise.server.integration.sdp;

/** TODO */
public class MDMSDPIntegrationUtil {

    private static MDMSDPIntegrationUtil instance;

    public static synchronized MDMSDPIntegrationUtil getInstance() {
        if (instance == null) {
            instance = new MDMSDPIntegrationUtil();
        }
        return instance;
    }
}
