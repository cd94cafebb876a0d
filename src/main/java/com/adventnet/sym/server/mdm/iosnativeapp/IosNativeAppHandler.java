/*
 * Checks by bundle identifier whether the native iOS agent app is recorded as installed on a
 * device.
 */
package com.adventnet.sym.server.mdm.iosnativeapp;

import com.adventnet.sym.server.mdm.apps.AppsUtil;

/**
 * The native iOS agent app on managed devices.
 */
public class IosNativeAppHandler {

    public static final String IOS_NATIVE_AGENT_IDENTIFIER = "com.manageengine.mdm.iosagent";
    private static IosNativeAppHandler instance;

    public static synchronized IosNativeAppHandler getInstance() {
        if (instance == null) {
            instance = new IosNativeAppHandler();
        }
        return instance;
    }

    public boolean isIOSNativeAgentInstalled(Long resourceID) {
        try {
            // Any status other than NOT_INSTALLED counts as installed, and a failed lookup counts
            // as not installed.
            return AppsUtil.getInstance().getInstalledAppStatusFromIdentifier(resourceID, IOS_NATIVE_AGENT_IDENTIFIER) != AppsUtil.NOT_INSTALLED;
        } catch (Exception ex) {
            return false;
        }
    }
}
