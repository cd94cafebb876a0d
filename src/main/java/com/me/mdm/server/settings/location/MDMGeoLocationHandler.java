package com.me.mdm.server.settings.location;

/** TODO */
public class MDMGeoLocationHandler {

    private static MDMGeoLocationHandler instance;

    public static synchronized MDMGeoLocationHandler getInstance() {
        if (instance == null) {
            instance = new MDMGeoLocationHandler();
        }
        return instance;
    }
}
