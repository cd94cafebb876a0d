// Stand-in for the licence validator (com.adventnet.tools.prevalent.Wield); licence checks always refuse here.
package com.adventnet.tools.prevalent;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Validates a licence for the product. This build has no licence key, so no licence validates.
 */
public class Wield {

    private static final Logger LOGGER = Logger.getLogger(Wield.class.getName());
    private static final Wield INSTANCE = new Wield();

    public static Wield getInstance() {
        return INSTANCE;
    }

    /** Always false: the licence is refused. */
    public boolean doValidation(String home, String user, String licenseFile, boolean showDialog, boolean apply) {
        LUtil.refuse("Licence " + licenseFile + " refused: this build validates no licence");
        return false;
    }

    /** Re-checks the installed licence of the product; it is refused. */
    public void validateInvoke(String productName) {
        LUtil.refuse("Licence of " + productName + " refused: this build validates no licence");
        LOGGER.log(Level.WARNING, LUtil.getErrorMessage());
    }
}
