package com.me.dconpremise.server.util;

import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.onpremise.server.util.AvTestEligibilityHandler;
import com.me.devicemanagement.onpremise.server.util.CommonUpdatesUtil;
import com.me.devicemanagement.onpremise.winaccess.WmiAccessProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Decides whether the server is eligible for AV detection testing:
 * 1. Tools Professional or Tools Standard products are always eligible.
 * 2. Otherwise the license type must be "R", the number of managed computers must be below the configured limit
 *    and the OS must not be a server OS.
 */
public class DCAvTestEligibilityHandler implements AvTestEligibilityHandler {

    private Logger logger = Logger.getLogger(DCAvTestEligibilityHandler.class.getName());

    @Override
    public boolean isEligibleForAvTest() {
        try {
            logger.info("Testing for eligibility for AV Detection");
            // Configured threshold overrides the default of 100; a non-numeric value throws and
            // makes the server ineligible.
            String noOfComps = CommonUpdatesUtil.getInstance().getValue("AvTestNoOfComputers");
            int noOfComputersForEligibility;
            if (noOfComps != null) { //Configured limit
                noOfComputersForEligibility = Integer.parseInt(noOfComps);
            } else { //Default value
                noOfComputersForEligibility = 100;
            }

            String licenseType = LicenseProvider.getInstance().getLicenseType();
            String productType = LicenseProvider.getInstance().getProductType();
            String noOfComp = LicenseProvider.getInstance().getNoOfComutersManaged();

            Long numberOfComp = 0l;
            // "unlimited" or a missing count is treated as 0 computers, which always passes the
            // count check.
            if (noOfComp != null && !noOfComp.equalsIgnoreCase("unlimited")) {
                numberOfComp = Long.valueOf(noOfComp);
            }

            String osName = (String) WmiAccessProvider.getInstance().getOSDetails().get("OS_NAME");

            // Tools products return true before the license, count and OS checks are applied.
            if (productType.equalsIgnoreCase("Tools_Professional") || productType.equalsIgnoreCase("Tools_Standard")) {
                return true;
            } else if (licenseType.equalsIgnoreCase("R")) {
                // Strictly below the limit: with the default of 100, 99 managed computers pass and
                // 100 do not. Any OS name containing "server" fails.
                if (numberOfComp < noOfComputersForEligibility && !osName.toLowerCase().contains("server")) { //Apply number of computers and OS check
                    return true;
                }
            }
        } catch (Exception e) {
            // Any exception, such as a null product type or OS name, is logged and results in
            // ineligibility.
            logger.log(Level.INFO, "Exception while checking eligibility for av test", e);
            return false;
        }
        return false;
    }
}
