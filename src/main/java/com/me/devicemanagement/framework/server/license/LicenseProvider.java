/*
 * A shared provider whose constructor reads and verifies the licence into one Properties, then
 * splits its Module.Key entries into a map from module name to Properties. Every getter answers
 * from those two fields. Product-dependent counts and checks go through implementations looked up
 * from ApiFactoryProvider by key, and each has its own fallback when none is found.
 * reGenerateLicenseHandler builds a fresh instance; code holding the old instance keeps the old
 * values.
 */
package com.me.devicemanagement.framework.server.license;

import com.adventnet.persistence.PersistenceInitializer;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

/**
 * Reads the server's licence and answers what it allows. The licence file is named by the
 * settings (license.file in server.home/conf/server.properties). A licence is used only when its
 * signature verifies against the product's public key, which this project does not hold; so the
 * server is unlicensed: free edition type, no module, and every count zero, and no limit check passes.
 */
public class LicenseProvider
{
    private static final Logger LOGGER = Logger.getLogger(LicenseProvider.class.getName());
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Replaced as a whole by reGenerateLicenseHandler. Both accessors synchronize on the class.
     */
    private static LicenseProvider licenseProvider = null;
    /** The product's licence-signing public key (X.509, Base64); not shipped with this project. */
    private static final String PUBLIC_KEY = null;

    /**
     * null means no verified licence, and every getter then returns its default.
     */
    private Properties license = null;
    /**
     * Empty when there is no licence; only setmoduleProMap replaces it.
     */
    private HashMap<String, Properties> moduleProMap = new HashMap<String, Properties>();

    public LicenseProvider()
    {
        this.license = readLicense();
        // This must follow readLicense, because the module map is built from this.license.
        setmoduleProMap();
    }

    public static synchronized LicenseProvider getInstance()
    {
        if (licenseProvider == null) {
            licenseProvider = new LicenseProvider();
        }
        return licenseProvider;
    }

    /**
     * Reads the licence again, after it was replaced.
     */
    public static synchronized LicenseProvider reGenerateLicenseHandler()
    {
        // Instances handed out earlier are not updated, so callers have to call getInstance again.
        licenseProvider = new LicenseProvider();
        return licenseProvider;
    }

    private static Properties readLicense()
    {
        // The file name from the configuration is resolved against server.home, or against the
        // working directory when that property is unset.
        final String home = System.getProperty("server.home", ".");
        final String licenseFile = PersistenceInitializer.getConfigurationValue("license.file");
        // Nothing is read unless both a licence file and a key are present.
        if (licenseFile == null || PUBLIC_KEY == null) {
            LOGGER.log(Level.WARNING, "No licence is configured: the server runs unlicensed");
            return null;
        }
        try {
            final byte[] content = Files.readAllBytes(new File(home, licenseFile).toPath());
            final Properties props = new Properties();
            // The properties are parsed from the same bytes that are verified below, so the values
            // used are the ones that were signed.
            props.load(new java.io.ByteArrayInputStream(content));
            final String signature = props.getProperty("Signature");
            if (signature == null) {
                LOGGER.log(Level.WARNING, "The licence carries no signature: the server runs unlicensed");
                return null;
            }
            final ByteArrayOutputStream signed = new ByteArrayOutputStream();
            // The signed text is the file without its Signature= lines, with each remaining line
            // ended by a single \n, so CRLF and LF files verify the same. For example,
            // "A=1\r\nSignature=xyz\r\nB=2" is checked as "A=1\nB=2\n".
            for (final String line : new String(content, StandardCharsets.UTF_8).split("\r?\n")) {
                if (!line.startsWith("Signature=")) {
                    signed.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                }
            }
            // The MIME decoder accepts a key wrapped over several lines. The signature uses the
            // strict decoder and must be one Base64 run after trimming.
            final byte[] keyBytes = Base64.getMimeDecoder().decode(PUBLIC_KEY);
            final PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            final Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(key);
            verifier.update(signed.toByteArray());
            if (!verifier.verify(Base64.getDecoder().decode(signature.trim()))) {
                LOGGER.log(Level.WARNING, "The licence signature does not verify: the server runs unlicensed");
                return null;
            }
            return props;
        }
        catch (final Exception ex) {
            // Any failure, from a missing file to a malformed key or signature, leaves the server
            // unlicensed instead of propagating to the constructor.
            LOGGER.log(Level.WARNING, "Cannot read the licence: the server runs unlicensed", ex);
            return null;
        }
    }

    private String getLicenseValue(final String key)
    {
        // Reading through this method keeps every getter working when there is no licence.
        return this.license == null ? null : this.license.getProperty(key);
    }

    private boolean isModulePresent(final String module)
    {
        return this.moduleProMap.containsKey(module);
    }

    private static int toInt(final String value)
    {
        // Missing or non-numeric text counts as 0: " 25 " gives 25 and "ten" gives 0.
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        }
        catch (final NumberFormatException ex) {
            return 0;
        }
    }

    /**
     * R registered, T trial, F free edition (also when there is no valid licence).
     */
    public String getLicenseType()
    {
        final String type = getLicenseValue("LicenseType");
        // The "F" default makes FreeEditionHandler.isFreeEdition true on an unlicensed server.
        return type == null ? "F" : type;
    }

    public String getProductType()
    {
        final String type = getLicenseValue("ProductType");
        return type == null ? "Free" : type;
    }

    public String getProductCategoryString()
    {
        final String category = getLicenseValue("ProductCategory");
        // This falls back through getProductType, so an unlicensed server reports "Free".
        return category == null ? getProductType() : category;
    }

    /** The licence's edition; "Free" when there is no valid licence, as the product type. */
    public String getLicenseVersion()
    {
        final String version = getLicenseValue("LicenseVersion");
        return version == null ? "Free" : version;
    }

    public String getProductName()
    {
        return getLicenseValue("ProductName");
    }

    public String getCompanyName()
    {
        return getLicenseValue("CompanyName");
    }

    public String getUserName()
    {
        return getLicenseValue("UserName");
    }

    public String getPrimaryContact()
    {
        return getLicenseValue("PrimaryContact");
    }

    public String getLicenseUserType()
    {
        return getLicenseValue("LicenseUserType");
    }

    public String getNoOfTechnicians()
    {
        final String count = getLicenseValue("NoOfTechnicians");
        // Returned as text; isUserLimitReached turns it into a number with toInt.
        return count == null ? "0" : count;
    }

    public String getProductExpiryDate()
    {
        return getLicenseValue("ExpiryDate");
    }

    public String getProductAMSExpiryDate()
    {
        return getLicenseValue("AMSExpiryDate");
    }

    /**
     * Days left until the licence expires; 0 when expired, unlicensed or the date is unreadable.
     */
    public long getEvaluationDays()
    {
        final String expiry = getProductExpiryDate();
        if (expiry == null) {
            return 0L;
        }
        try {
            // The date is parsed as midnight in the default time zone. The division truncates and
            // Math.max clamps a past date to 0: an expiry 36 hours away gives 1, and one 12 hours
            // away gives 0.
            final Date expiryDate = new SimpleDateFormat(DATE_FORMAT).parse(expiry);
            final long days = (expiryDate.getTime() - System.currentTimeMillis()) / (24L * 60 * 60 * 1000);
            return Math.max(0L, days);
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Unreadable licence expiry date " + expiry, ex);
            return 0L;
        }
    }

    /**
     * Properties of a licensed module (keys written as Module.Key in the licence); null when
     * the module is not licensed.
     */
    public Properties getModuleProperties(final String module)
    {
        // The map's own Properties object is returned, so a caller's changes show in later
        // lookups.
        return this.moduleProMap.get(module);
    }

    public HashMap getmoduleProMap()
    {
        // This returns the live map. Holders keep the old map once setmoduleProMap replaces it.
        return this.moduleProMap;
    }

    /**
     * Builds the module map again from the licence read.
     */
    public void setmoduleProMap()
    {
        final HashMap<String, Properties> modules = new HashMap<String, Properties>();
        if (this.license != null) {
            for (final String key : this.license.stringPropertyNames()) {
                final int dot = key.indexOf('.');
                // Only the first dot splits the key: "Computers.NumberOfComputers=50" files 50
                // under NumberOfComputers in module Computers, and "A.B.C=1" files "B.C" under A.
                // Keys with no dot, or starting with one, stay only in the flat licence.
                if (dot > 0) {
                    modules.computeIfAbsent(key.substring(0, dot), m -> new Properties()).setProperty(key.substring(dot + 1), this.license.getProperty(key));
                }
            }
        }
        // The map is built separately and assigned in one step, so readers see either the old map
        // or the complete new one.
        this.moduleProMap = modules;
    }

    public boolean isEndpointServiceEnabled()
    {
        final LicenseAPI api = getLicenseAPI();
        // Boolean.TRUE.equals turns a null answer from the implementation into false.
        return api != null && Boolean.TRUE.equals(api.isEndpointServiceEnabled());
    }

    public boolean isLanguagePackEnabled()
    {
        return isModulePresent("LanguagePack");
    }

    public boolean isFosEnabled()
    {
        return isModulePresent("FailoverService");
    }

    public boolean isFwsEnabled()
    {
        return isModulePresent("ForwardingServer");
    }

    private DCLicenseAPI getDCLicenseAPI()
    {
        // The lookup runs on every call, and a null result sends each caller to its own fallback.
        return (DCLicenseAPI) ApiFactoryProvider.getImplClassInstance("DC_LICENSE_API_CLASS");
    }

    private LicenseAPI getLicenseAPI()
    {
        return (LicenseAPI) ApiFactoryProvider.getImplClassInstance("DM_LICENSE_API_CLASS");
    }

    public MDMLicenseAPI getMDMLicenseAPI()
    {
        return (MDMLicenseAPI) ApiFactoryProvider.getImplClassInstance("MDM_LICENSE_API_CLASS");
    }

    public OSDLicenseAPI getOSDLicenseAPI()
    {
        return (OSDLicenseAPI) ApiFactoryProvider.getImplClassInstance("OSD_LICENSE_API_CLASS");
    }

    public String getNoOfComutersManaged()
    {
        final DCLicenseAPI api = getDCLicenseAPI();
        if (api != null) {
            return api.getNoOfComutersManaged();
        }
        final Properties computers = getModuleProperties("Computers");
        // Without the product implementation, the count comes from the licence's Computers module,
        // and "0" when that module is absent.
        return computers == null ? "0" : computers.getProperty("NumberOfComputers", "0");
    }

    public String getNoOfWorkstationEndpointLicense()
    {
        final DCLicenseAPI api = getDCLicenseAPI();
        return api == null ? "0" : api.getNoOfWorkstationEndpointLicense();
    }

    public String getNoOfServersLicense()
    {
        final DCLicenseAPI api = getDCLicenseAPI();
        return api == null ? "0" : api.getNoOfServersLicense();
    }

    public String getNoOfMobileDevicesManaged()
    {
        final Properties devices = getModuleProperties("MobileDevices");
        return devices == null ? "0" : devices.getProperty("NumberOfMobileDevices", "0");
    }

    public boolean isServerPropertyPresent()
    {
        final DCLicenseAPI api = getDCLicenseAPI();
        return api != null && api.isServerPropertyPresent();
    }

    public boolean isComputerLicenseLimitExceed(final int managedCompCount)
    {
        final DCLicenseAPI api = getDCLicenseAPI();
        // With no implementation, this and the three limit checks below answer true, meaning the
        // limit is treated as exceeded or reached.
        return api == null || api.isComputerLicenseLimitExceed(managedCompCount);
    }

    public boolean isServerLicenseReached(final int managedServerCount)
    {
        final DCLicenseAPI api = getDCLicenseAPI();
        return api == null || api.isServerLicenseReached(managedServerCount);
    }

    public boolean isTotalMachineLicenseExceed(final int totalMachines)
    {
        final DCLicenseAPI api = getDCLicenseAPI();
        return api == null || api.isTotalMachinesLimitExceed(totalMachines);
    }

    public boolean isTotalMachineLicenseReached(final int totalMachines)
    {
        final DCLicenseAPI api = getDCLicenseAPI();
        return api == null || api.isTotalMachineLimitReached(totalMachines);
    }

    /**
     * True when the technicians with a login already fill the licensed number.
     */
    public boolean isUserLimitReached()
    {
        try {
            final int users = com.me.devicemanagement.framework.server.authentication.DMUserHandler.getUsersCountWithLogin();
            // With no licence the limit is 0, so any count, even zero users, reaches it.
            return users >= toInt(getNoOfTechnicians());
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot count the users", ex);
            // A failure to count the users is treated as reaching the limit.
            return true;
        }
    }

    public boolean isLicenseExpiryMsgRequired()
    {
        final LicenseAPI api = getLicenseAPI();
        // With no implementation the expiry message is required, while
        // isFreeEditionForwardRequired below answers false.
        return api == null || api.isLicenseExpiryMsgRequired();
    }

    public boolean isFreeEditionForwardRequired()
    {
        final LicenseAPI api = getLicenseAPI();
        return api != null && api.isFreeEditionForwardRequired();
    }

    public void setFreeEditionConfiguredStatus()
    {
        final LicenseAPI api = getLicenseAPI();
        if (api != null) {
            api.setFreeEditionConfiguredStatus();
        }
    }

    /**
     * Takes a change of the licensed edition into the roles: the feature roles of the editions
     * go to the users when the edition carries them, else they are taken away.
     */
    public void rolehandleForLicenseChage(final String productType)
    {
        // Feature roles follow the licence's FeatureRoles module; productType is only logged.
        final boolean featureRoles = this.license != null && isModulePresent("FeatureRoles");
        LOGGER.log(Level.INFO, "Licensed edition now {0}; feature roles {1}", new Object[]{productType, featureRoles});
        if (featureRoles) {
            com.me.devicemanagement.framework.server.authentication.DMUserHandler.mapEnterpriseRoleForExistingUsers();
        }
        else {
            com.me.devicemanagement.framework.server.authentication.DMUserHandler.deleteEnterpriseRoleForExistingUsers();
        }
    }

    /**
     * Puts the licence details a settings page shows into the request.
     */
    public void checkLicense(final HttpServletRequest request)
    {
        request.setAttribute("licenseType", getLicenseType());
        request.setAttribute("productType", getProductType());
        request.setAttribute("noOfComputers", getNoOfComutersManaged());
        request.setAttribute("evaluationDays", getEvaluationDays());
        // True only when a licence was read and its signature verified.
        request.setAttribute("isLicensed", this.license != null);
    }
}
