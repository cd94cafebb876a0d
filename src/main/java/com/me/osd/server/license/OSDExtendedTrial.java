package com.me.osd.server.license;

import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.license.OSDLicenseAPI;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The extended trial of OS deployment: a trial period kept as SyM parameters
 * (OSD_EXTENDED_TRIAL_STATUS "active"/"ended", OSD_EXTENDED_TRIAL_EXPIRY in milliseconds).
 * After a licence is applied it is ended when the licence itself covers deployments, and it
 * ends when its period is over. Nothing here starts or lengthens a trial.
 */
public class OSDExtendedTrial {

    private static Logger logger = Logger.getLogger("OSDLogger");
    private static OSDExtendedTrial osdExtendedTrial = null;

    private static final String TRIAL_STATUS = "OSD_EXTENDED_TRIAL_STATUS";
    private static final String TRIAL_EXPIRY = "OSD_EXTENDED_TRIAL_EXPIRY";

    /**
     * Created once, on first use, under the class lock.
     */
    public static synchronized OSDExtendedTrial getInstance() {
        if (osdExtendedTrial == null) {
            osdExtendedTrial = new OSDExtendedTrial();
        }
        return osdExtendedTrial;
    }

    private boolean isTrialActive() {
        // Any status other than "active" (case ignored), including a missing one, makes both
        // checks do nothing.
        return "active".equalsIgnoreCase(SyMUtil.getSyMParameter(TRIAL_STATUS));
    }

    private void endTrial(String reason) {
        // Only the status changes. The recorded expiry stays in place.
        SyMUtil.updateSyMParameter(TRIAL_STATUS, "ended");
        logger.log(Level.INFO, "OSD extended trial ended: {0}", reason);
    }

    /** Ends an extended trial when the applied licence grants deployments of its own. */
    public void checkAppliedLicenseCount() {
        if (!isTrialActive()) {
            return;
        }
        OSDLicenseAPI api = LicenseProvider.getInstance().getOSDLicenseAPI();
        // Server count (type 1) plus workstation count (other types). Without a licence API, both
        // are taken as zero.
        int licensed = api == null ? 0 : api.getLicensedMachineCount(1) + api.getLicensedMachineCount(2);
        // Even one licensed machine ends the trial.
        if (licensed > 0) {
            endTrial("the applied licence covers " + licensed + " machines");
        }
    }

    /** Ends an extended trial whose period is over, or that has no recorded end. */
    public void updateExtendedTrialLicense() {
        if (!isTrialActive()) {
            return;
        }
        String expiry = SyMUtil.getSyMParameter(TRIAL_EXPIRY);
        long expiresAt;
        try {
            // A missing or unparsable expiry becomes 0. That is always in the past, so the trial
            // ends.
            expiresAt = expiry == null ? 0L : Long.parseLong(expiry.trim());
        } catch (NumberFormatException ex) {
            expiresAt = 0L;
        }
        // The expiry instant itself already counts as over.
        if (expiresAt <= System.currentTimeMillis()) {
            endTrial("trial period over");
        }
    }
}
