// Stand-in for the licence installer (com.adventnet.tools.prevalent.Validation); licence checks always refuse here.
package com.adventnet.tools.prevalent;

/**
 * Installs a validated licence file. No licence validates in this build, so none is installed.
 */
public class Validation {

    private static final Validation INSTANCE = new Validation();

    public static Validation getInstance() {
        return INSTANCE;
    }

    public void copyLicenseFile(String home, String licenseFile) {
        LUtil.refuse("Licence " + licenseFile + " not installed: it was not validated");
        throw new IllegalStateException(LUtil.getErrorMessage());
    }
}
