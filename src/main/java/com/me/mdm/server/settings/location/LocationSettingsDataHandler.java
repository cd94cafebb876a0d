package com.me.mdm.server.settings.location;

/** TODO */
public class LocationSettingsDataHandler {

    private static LocationSettingsDataHandler instance;

    public static synchronized LocationSettingsDataHandler getInstance() {
        if (instance == null) {
            instance = new LocationSettingsDataHandler();
        }
        return instance;
    }
}
