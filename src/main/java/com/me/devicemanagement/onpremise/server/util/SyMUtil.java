package com.me.devicemanagement.onpremise.server.util;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.onpremise.server.metrack.EvaluationTrackHandler;
import com.me.devicemanagement.onpremise.start.StartupUtil;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import com.me.devicemanagement.onpremise.webclient.dblock.DbLockDetectTask;
import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

/**
 * On-premise additions to the framework's utility: this installation's files (conf/install.conf,
 * conf/customer-specific.conf, the temporary folder), the NIO gateway port, the log level,
 * restarting or stopping the server, the test mode, the evaluator and database-lock notes on the
 * home page, and logging of licence and memory details.
 */
public class SyMUtil extends com.me.devicemanagement.framework.server.util.SyMUtil
{
    private static final Logger LOGGER = Logger.getLogger(SyMUtil.class.getName());
    private static final String INSTALL_CONF = "install.conf";
    private static SyMUtil instance;
    /**
     * Kept in memory only, so it is lost on restart.
     */
    private static boolean testMode;

    protected SyMUtil()
    {
    }

    public static synchronized SyMUtil getInstance()
    {
        if (instance == null) {
            instance = new SyMUtil();
        }
        return instance;
    }

    private static String confPath(String name)
    {
        return getInstallationDir() + File.separator + "conf" + File.separator + name;
    }

    public static void addOrUpdateDCServerInfo(Properties props)
    {
        com.adventnet.sym.server.util.SyMUtil.addOrUpdateDCServerInfo(props);
    }

    public static boolean processAgentGzipCompression()
    {
        return com.adventnet.sym.server.util.SyMUtil.processAgentGzipCompression();
    }

    /** Port of the NIO gateway agents talk to ("nio.port" of the web server settings, default 8027). */
    public static int getNioWebServerPort()
    {
        // Surrounding blanks are trimmed. The default applies only when the key is absent; a value
        // that is not a number throws NumberFormatException.
        return Integer.parseInt(WebServerUtil.getWebServerSettings().getProperty("nio.port", "8027").trim());
    }

    public static String getServerName()
    {
        return ApiFactoryProvider.getUtilAccessAPI().getServerName();
    }

    /** Folder for temporary files of the server (&lt;home&gt;/temp), created when missing. */
    public static String getDCTempDirectory()
    {
        File dir = new File(getInstallationDir(), "temp");
        // mkdirs does nothing when the folder exists.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getDCOSArchitecture()
    {
        return System.getProperty("os.arch");
    }

    /** Settings of this customer's installation (conf/customer-specific.conf). */
    public static Properties getCustInstallSpecProps()
    {
        return StartupUtil.getProperties(confPath("customer-specific.conf"));
    }

    /** Merges the given values into conf/install.conf. */
    public static synchronized void writeInstallProps(Properties props)
    {
        try {
            // Read, merge and store under the class lock, so two writers here do not drop each
            // other's keys. Given keys overwrite; other keys stay.
            Properties installProps = StartupUtil.getProperties(confPath(INSTALL_CONF));
            installProps.putAll(props);
            StartupUtil.storeProperties(installProps, confPath(INSTALL_CONF), "installation details");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot write " + INSTALL_CONF, e);
        }
    }

    /** Records this server's present state (licence, version, build number) in conf/install.conf. */
    public static void writeInstallPropsInFile()
    {
        Properties props = new Properties();
        // Unknown values are left out, so the file keeps its earlier entry rather than losing it.
        putIfKnown(props, "lt", getLicenseType());
        putIfKnown(props, "pv", getProductProperty("productversion"));
        putIfKnown(props, "bn", getProductProperty("buildnumber"));
        putIfKnown(props, "did", getDIDValue());
        // Set only once, so later calls keep the first recorded time.
        if (getInstallationProperty("it") == null) {
            props.setProperty("it", String.valueOf(System.currentTimeMillis()));
        }
        writeInstallProps(props);
    }

    private static void putIfKnown(Properties props, String key, String value)
    {
        if (value != null) {
            props.setProperty(key, value);
        }
    }

    private static String getLicenseType()
    {
        try {
            return LicenseProvider.getInstance().getLicenseType();
        } catch (Exception e) {
            return null;
        }
    }

    /** The installation details sent along with downloads from the update site. */
    public static Properties getTrackingProps()
    {
        Properties props = StartupUtil.getProperties(confPath(INSTALL_CONF));
        // The install.conf values, with the present did and product version laid over them.
        putIfKnown(props, "did", getDIDValue());
        putIfKnown(props, "productversion", getProductProperty("productversion"));
        return props;
    }

    /**
     * Checks the settings files the server cannot start without (product, install and web server
     * settings): one that is there but empty was cut short by a crash, and is logged and noted in
     * the SyM parameter FSM_CORRUPTED_FILES.
     */
    public static void analyseFSMCorruption()
    {
        StringBuilder corrupted = new StringBuilder();
        for (String name : new String[] {"product.conf", INSTALL_CONF, "websettings.conf"}) {
            File file = new File(confPath(name));
            // Only files that exist and are empty count; a missing file is not flagged here. The
            // names are comma-joined, e.g. "product.conf,websettings.conf".
            if (file.exists() && file.length() == 0) {
                corrupted.append(corrupted.length() == 0 ? "" : ",").append(name);
            }
        }
        if (corrupted.length() > 0) {
            LOGGER.log(Level.SEVERE, "Empty settings files found: {0}", corrupted);
            updateSyMParameter("FSM_CORRUPTED_FILES", corrupted.toString());
        } else {
            // Cleared when all are fine, so the parameter reflects the last check only.
            deleteSyMParameter("FSM_CORRUPTED_FILES");
        }
    }

    public static String getProductVersionFromLicense()
    {
        return LicenseProvider.getInstance().getLicenseVersion();
    }

    /** Product and licence details the console shows about this installation. */
    public static Properties getProductInfo()
    {
        Properties props = new Properties();
        LicenseProvider license = LicenseProvider.getInstance();
        putIfKnown(props, "licenseType", getLicenseType());
        // A failure skips the remaining licence fields after it; licenseType is read separately.
        try {
            putIfKnown(props, "licensedTo", license.getUserName());
            putIfKnown(props, "licenseCompanyName", license.getCompanyName());
            putIfKnown(props, "productType", license.getProductType());
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read the licence details", e);
        }
        putIfKnown(props, "db", DBUtil.getActiveDBName());
        putIfKnown(props, "productversion", getProductProperty("productversion"));
        return props;
    }

    public static void writeLicenseTypeInFile()
    {
        Properties props = new Properties();
        putIfKnown(props, "lt", getLicenseType());
        writeInstallProps(props);
    }

    public static void logLicenseDetails()
    {
        LOGGER.log(Level.INFO, "Licence details: {0}", getProductInfo());
    }

    /** Sets the level of the root logger and its handlers, e.g. "FINE" or "INFO". */
    public static void changeLogLevel(String level)
    {
        // Accepts names or numbers, e.g. "fine" gives FINE and "800" gives INFO. An unknown level
        // throws before anything changes. Handlers get the level too, or they would still filter
        // finer records.
        Level newLevel = Level.parse(level.trim().toUpperCase());
        Logger root = Logger.getLogger("");
        root.setLevel(newLevel);
        for (java.util.logging.Handler handler : root.getHandlers()) {
            handler.setLevel(newLevel);
        }
        updateServerParameter("LOG_LEVEL", newLevel.getName());
    }

    /** Time of the last server start, in milliseconds, as the start recorded it. */
    public static String getLastServerStartupTimeFromDB()
    {
        String time = getServerParameter("LAST_SERVER_STARTUP_TIME");
        // "0" when no start was recorded.
        return time == null ? "0" : time;
    }

    /** Resets the count of console logins of the day. */
    public static void resetDailyLogonCount()
    {
        updateServerParameter("DAILY_LOGON_COUNT", "0");
    }

    public static void setTestMode(String mode)
    {
        testMode = Boolean.parseBoolean(mode);
    }

    public static boolean isTestMode()
    {
        // True when either the in-memory flag or the SyM parameter is set.
        return testMode || Boolean.parseBoolean(getSyMParameter("IS_TESTING_MODE"));
    }

    /** Stops the server: the host's shutdown hook stops the web server and the services. */
    public static void triggerServerShutdown()
    {
        LOGGER.log(Level.WARNING, "Server shutdown requested");
        exitLater(0);
    }

    /** Stops the server with exit code 3, which the start script takes as a call to start again. */
    public static void triggerServerRestart()
    {
        LOGGER.log(Level.WARNING, "Server restart requested");
        exitLater(3);
    }

    private static void exitLater(int status)
    {
        // System.exit runs on its own non-daemon thread so the caller, such as a request, returns
        // first. Shutdown hooks run as usual.
        Thread exit = new Thread(() -> System.exit(status), "server-exit");
        exit.setDaemon(false);
        exit.start();
    }

    /**
     * Whether the Azure instance check script (bin/azure-check) says this machine is an Azure
     * instance; false when it is missing or fails.
     */
    public static boolean isAzureMachineFromScript()
    {
        File script = new File(getInstallationDir(), "bin" + File.separator + "azure-check");
        // A missing or non-executable script gives false without running anything.
        if (!script.canExecute()) {
            return false;
        }
        try {
            // Only the output "true", in any case and with blanks around it, counts.
            return WebServerUtil.executeCommand(new String[] {script.getPath()}).trim().equalsIgnoreCase("true");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Azure check failed", e);
            return false;
        }
    }

    /** Puts the evaluator's tracked details in the request for the home page. */
    public static void setEvaluatorInfo(HttpServletRequest request)
    {
        try {
            EvaluationTrackHandler handler = (EvaluationTrackHandler) ApiFactoryProvider.getImplClassInstance("DM_EVALUATION_TRACK_HANDLER_CLASS");
            // With no handler configured, no attribute is set.
            if (handler != null) {
                request.setAttribute("evaluatorInfo", handler.getEvaluatorInfoJSON().toString());
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot set the evaluator details", e);
        }
    }

    /** Tells the home page about database lock reports not yet seen. */
    public static void getDBLockReport(HttpServletRequest request)
    {
        if (Boolean.parseBoolean(getSyMParameter(DbLockDetectTask.NOTIFICATION_PARAM))) {
            File[] reports = DbLockDetectTask.getReportFiles();
            // The attributes are set only when notification is on and at least one report exists.
            if (reports.length > 0) {
                request.setAttribute("dbLockReportCount", reports.length);
                request.setAttribute("showDBLockMsg", Boolean.TRUE);
            }
        }
    }

    public static void printCacheMemoryDetails()
    {
        Runtime runtime = Runtime.getRuntime();
        // Shifting right by 20 turns bytes into MiB, e.g. 536870912 becomes 512.
        LOGGER.log(Level.INFO, "Memory: max {0} MB, total {1} MB, free {2} MB", new Object[] {runtime.maxMemory() >> 20, runtime.totalMemory() >> 20, runtime.freeMemory() >> 20});
    }

    public static void printHashMemoryDetails()
    {
        for (java.lang.management.MemoryPoolMXBean pool : java.lang.management.ManagementFactory.getMemoryPoolMXBeans()) {
            LOGGER.log(Level.INFO, "Memory pool {0}: {1}", new Object[] {pool.getName(), pool.getUsage()});
        }
    }
}
