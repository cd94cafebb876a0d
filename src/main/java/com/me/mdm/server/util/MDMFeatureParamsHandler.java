package com.me.mdm.server.util;

import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Feature switches of the mobile-device module (MDMFeatureParams: FEATURE_NAME, FEATURE_VALUE).
 * A feature not listed is off.
 */
public class MDMFeatureParamsHandler {

    private static MDMFeatureParamsHandler instance;

    public static synchronized MDMFeatureParamsHandler getInstance() {
        if (instance == null) {
            instance = new MDMFeatureParamsHandler();
        }
        return instance;
    }

    public Boolean isFeatureEnabled(String featureName) {
        try {
            Object value = MDMUtil.getFirstValue("MDMFeatureParams", MDMUtil.eq("MDMFeatureParams", "FEATURE_NAME", featureName), "FEATURE_VALUE");
            // No row gives String.valueOf(null), which is "null", so false. Only "true", in any
            // letter case, turns a feature on. For example, "TRUE" is on and "1" is off.
            return Boolean.valueOf(String.valueOf(value));
        } catch (Exception ex) {
            Logger.getLogger("MDMLogger").log(Level.WARNING, "Cannot read feature " + featureName, ex);
            // A failed read counts as off.
            return Boolean.FALSE;
        }
    }
}
