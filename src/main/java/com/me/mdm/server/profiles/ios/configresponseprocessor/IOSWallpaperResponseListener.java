/*
 * Takes the device's response to an iOS wallpaper profile. Both success and failure handlers are
 * empty, so neither outcome triggers any action.
 */
package com.me.mdm.server.profiles.ios.configresponseprocessor;

import com.me.mdm.server.profiles.MDMProfileResponseListener;

import java.util.logging.Logger;

import org.json.JSONObject;

public class IOSWallpaperResponseListener implements MDMProfileResponseListener {

    private static final Logger LOGGER = Logger.getLogger("MDMConfigLogger");     
    @Override
    public void successHandler(JSONObject hMAP) {
    }
    @Override
    public void failureHandler(JSONObject hMAP) {
    }
    
    
}
