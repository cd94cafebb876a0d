package com.adventnet.sym.server.mdm.util;

/**
 * String checks used across the mobile-device code.
 */
public class MDMStringUtils {

    /** True for null, an empty or blank string. */
    public static boolean isEmpty(String value) {
        // Blank strings count as empty, but "--" does not, unlike MDMUtil.isStringValid.
        return value == null || value.trim().isEmpty();
    }
}
