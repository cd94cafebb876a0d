package com.me.dconpremise.webclient.admin.fos;

import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.zoho.framework.utils.crypto.CryptoUtil;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * The failover server (FOS) trial as conf/fos_user.conf records it (encrypted values):
 * isFosTrialed (a trial was taken), FosTrialPeriod (its length in days) and FosTrialValidity
 * (the time in milliseconds when it ends). A trial is granted only by the licence that the
 * product's licence server issues; this installation reaches none, so no trial is ever started
 * here and the checks read only what is recorded.
 */
public class FosTrialLicense {

    private static Logger logger = Logger.getLogger(FosTrialLicense.class.getName());
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static Properties fosUserProps() {
        try {
            // The file is read again on every lookup, so changes are seen at once. An unreadable
            // file counts as empty.
            return FileAccessUtil.readProperties(System.getProperty("server.home") + File.separator + "conf" + File.separator + "fos_user.conf");
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read fos_user.conf", ex);
            return new Properties();
        }
    }

    private static String decrypted(String key) {
        // Null when the key is absent or its value cannot be decrypted.
        String value = fosUserProps().getProperty(key);
        if (value == null) {
            return null;
        }
        try {
            return CryptoUtil.decrypt(value);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read " + key + " of fos_user.conf", ex);
            return null;
        }
    }

    /** True when a FOS trial was taken on this server. */
    public static Boolean isFosTrialFlagEnabled() {
        // A missing or undecryptable flag parses as false.
        return Boolean.parseBoolean(decrypted("isFosTrialed"));
    }

    /** The end of the trial (milliseconds); 0 when none is recorded. */
    private static long trialEnd() {
        String validity = decrypted("FosTrialValidity");
        try {
            // A validity that is not a number counts as no trial.
            return validity == null ? 0L : Long.parseLong(validity.trim());
        } catch (NumberFormatException ex) {
            return 0L;
        }
    }

    /** Days left of the trial; 0 or less when it is over or none was taken. */
    public static long getFosTrialExpiryPeriod() {
        long left = trialEnd() - System.currentTimeMillis();
        // Part days round up. For example, 129,600,000 ms (1.5 days) left gives 2, and 1 ms left
        // gives 1. An end already passed gives 0.
        return left <= 0 ? 0L : (left + DAY - 1) / DAY;
    }

    /** The end of the trial (milliseconds) as text, or "--" when none is recorded. */
    public static String getFosTrialValidity() {
        long end = trialEnd();
        // A recorded end of 0 also shows as "--".
        return end == 0L ? "--" : String.valueOf(end);
    }

    /** True for a registered licence without FOS on a server that never took the trial. */
    public static boolean canOptTrial() {
        // The licence type is compared with "R" ignoring case. A trial already taken rules out
        // another.
        return "R".equalsIgnoreCase(DCLicenseHandler.getInstance().getLicenseType())
                && !DCLicenseHandler.getInstance().isFosEnabled() && !isFosTrialFlagEnabled();
    }

    /**
     * Asks for the FOS trial. The trial licence comes from the product's licence server, which
     * this installation does not reach: the request is refused and nothing is recorded.
     */
    public static boolean getFosTrial(HttpServletRequest request) {
        logger.log(Level.INFO, "FOS trial requested; no licence server grants it here, so it is refused");
        return false;
    }
}
