// Stand-in for the licence tool's error holder (com.adventnet.tools.prevalent.LUtil); licence checks always refuse here.
package com.adventnet.tools.prevalent;

/**
 * The reason the last licence check refused.
 */
public class LUtil {

    private static volatile String errorMessage;

    public static String getErrorMessage() {
        return errorMessage;
    }

    static void refuse(String reason) {
        errorMessage = reason;
    }
}
