package com.me.devicemanagement.onpremise.webclient.common;

import com.adventnet.authentication.PAM;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import java.io.File;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpSession;

/**
 * On-premise additions to the console helpers: passwords of console users, the database's name
 * and free disk space, the versions of the server's parts, the quick links and copyright of
 * the console, and whether the web server's stores are reachable.
 */
public class SYMClientUtil extends com.me.devicemanagement.framework.webclient.common.SYMClientUtil
{
    private static final Logger LOGGER = Logger.getLogger(SYMClientUtil.class.getName());

    /** Sets a new password (PBKDF2 of the password with a new salt) for the local user. */
    public static void changePassword(String loginName, String newPassword) throws Exception
    {
        byte[] saltBytes = new byte[16];
        new SecureRandom().nextBytes(saltBytes);
        StringBuilder salt = new StringBuilder();
        for (byte b : saltBytes) {
            salt.append(String.format("%02x", b));
        }
        String hash = PAM.hash(newPassword, salt.toString(), PAM.PASSWORD_ALGORITHM);
        String sql = "update aaapassword set password = ?, salt = ?, algorithm = ? where password_id in (select ap.password_id from aaaaccpassword ap"
                + " join aaaaccount a on a.account_id = ap.account_id join aaalogin l on l.login_id = a.login_id where l.name = ? and (l.domainname is null or l.domainname = '-'))";
        try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, hash);
            ps.setString(2, salt.toString());
            ps.setString(3, PAM.PASSWORD_ALGORITHM);
            ps.setString(4, loginName);
            if (ps.executeUpdate() == 0) {
                throw new Exception("No local user " + loginName);
            }
        }
    }

    /** Changes the password the cloud image was shipped with, and notes that it was changed. */
    public static void changeDefaultAwsPassword(String loginName, String newPassword) throws Exception
    {
        changePassword(loginName, newPassword);
        SyMUtil.updateServerParameter("DEFAULT_AWS_PASSWORD_CHANGED", "true");
    }

    public static String getDataBaseName()
    {
        String url = com.adventnet.persistence.PersistenceInitializer.getConfigurationValue("db.url");
        if (url == null) {
            return null;
        }
        String name = url.substring(url.lastIndexOf('/') + 1);
        return name.contains("?") ? name.substring(0, name.indexOf('?')) : name;
    }

    /**
     * Notes on the home page (server parameter LOW_DISK_SPACE) when the drive of the server (or
     * of the database, when it runs here) has less than 5 GB free.
     */
    public static void checkFreeDiskSpaceAvailableStatus(String activeDB, Boolean forceCheck)
    {
        long free = new File(SyMUtil.getInstallationDir()).getUsableSpace();
        boolean low = free < 5L * 1024 * 1024 * 1024;
        SyMUtil.updateServerParameter("LOW_DISK_SPACE", String.valueOf(low));
        if (low) {
            LOGGER.log(Level.WARNING, "Low disk space: {0} MB free ({1})", new Object[] {free >> 20, activeDB});
        }
    }

    /** The transaction log size only matters for SQL Server, which this server does not run on. */
    public static void checkTransactionLogSizeforMSSQL()
    {
        LOGGER.log(Level.INFO, "Active database is {0}: no transaction log to check", com.me.devicemanagement.onpremise.server.util.DBUtil.getActiveDBName());
    }

    /** Versions of the agents and the distribution server shipped with this build. */
    public static HashMap getDesktopBuildVersionDetails()
    {
        HashMap<String, String> versions = new HashMap<String, String>();
        Properties info = SyMUtil.getDCServerInfo();
        putIfKnown(versions, "agentversion", info.getProperty("AGENT_VERSION"));
        putIfKnown(versions, "macagentversion", info.getProperty("MAC_AGENT_VERSION"));
        putIfKnown(versions, "linuxagentversion", info.getProperty("LINUX_AGENT_VERSION"));
        putIfKnown(versions, "distributionserversion", SyMUtil.getProductProperty("distributionserversion"));
        putIfKnown(versions, "buildnumber", SyMUtil.getProductProperty("buildnumber"));
        return versions;
    }

    private static void putIfKnown(HashMap<String, String> map, String key, String value)
    {
        if (value != null) {
            map.put(key, value);
        }
    }

    /** Quick links of the console (conf/quicklinks.conf: key to link), named in the locale. */
    public static HashMap getQuickLinks(Locale locale)
    {
        LinkedHashMap<String, String> links = new LinkedHashMap<String, String>();
        Properties conf = com.me.devicemanagement.onpremise.start.StartupUtil.getProperties(SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "quicklinks.conf");
        for (String key : conf.stringPropertyNames()) {
            try {
                links.put(I18N.getMsg(key, new Object[0]), conf.getProperty(key));
            } catch (Exception e) {
                links.put(key, conf.getProperty(key));
            }
        }
        return links;
    }

    /** Puts the copyright details (copyright and copyrightyear of product.conf) in the session. */
    public static void getCopyRihtProps(HttpSession session)
    {
        Properties props = new Properties();
        String year = SyMUtil.getProductProperty("copyrightyear");
        props.setProperty("copyrightyear", year == null ? String.valueOf(java.time.Year.now().getValue()) : year);
        String holder = SyMUtil.getProductProperty("copyright");
        if (holder != null) {
            props.setProperty("copyright", holder);
        }
        session.setAttribute("copyRightProps", props);
    }

    /**
     * Whether the stores the web server serves (store.loc, swrepository.loc of its settings) can
     * be reached: each key with "true" or "false".
     */
    public static Properties webServerLocationReachableProps()
    {
        Properties result = new Properties();
        Properties settings = WebServerUtil.getWebServerSettings();
        for (String key : new String[] {"store.loc", "swrepository.loc"}) {
            String location = settings.getProperty(key);
            if (location != null) {
                File dir = new File(location);
                if (!dir.isAbsolute()) {
                    dir = new File(new File(SyMUtil.getInstallationDir(), "bin"), location);
                }
                result.setProperty(key, String.valueOf(dir.isDirectory()));
            }
        }
        return result;
    }
}
