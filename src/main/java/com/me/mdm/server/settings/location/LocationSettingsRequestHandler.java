package com.me.mdm.server.settings.location;

/** TODO */
public class LocationSettingsRequestHandler {

    private static LocationSettingsRequestHandler instance;

    public static synchronized LocationSettingsRequestHandler getInstance() {
        if (instance == null) {
            instance = new LocationSettingsRequestHandler();
        }
        return instance;
    }
}
