// Stand-in for the licence upgrade tool (com.adventnet.tools.prevalent.WebLicenseUpgrade); licence checks always refuse here.
package com.adventnet.tools.prevalent;

/**
 * Loads a licence file into a product installation. This build validates no licence.
 */
public class WebLicenseUpgrade {

    private final String licenseFile;

    public WebLicenseUpgrade(String home, String licenseDir, String licenseFile) {
        this.licenseFile = licenseFile;
    }

    /** Always false: the licence is refused. */
    public boolean isValidLicense() {
        LUtil.refuse("Licence " + licenseFile + " refused: this build validates no licence");
        return false;
    }
}
