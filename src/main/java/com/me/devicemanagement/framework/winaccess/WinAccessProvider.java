package com.me.devicemanagement.framework.winaccess;

import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.admin.DomainHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Windows access from the server: the server's own domain (through native calls of the
 * server's platform library), the server's firewall, domain credentials, and the LDAP filter and
 * time formats the directory calls use. The product's provider extends it with the directory and
 * managed-computer operations.
 */
public class WinAccessProvider {

    private static final Logger LOGGER = Logger.getLogger(WinAccessProvider.class.getName());
    /**
     * Lazy singleton. getInstance is synchronised so first callers share one instance.
     */
    private static WinAccessProvider instance;

    /** NetBIOS name of the server's own domain, filled on first use. */
    public static String strCurrentDomainNetBIOSName = null;

    protected WinAccessProvider() {
    }

    public static synchronized WinAccessProvider getInstance() {
        if (instance == null) {
            instance = new WinAccessProvider();
        }
        return instance;
    }

    /** The provider of the server's own Windows environment. */
    public static WinAccessProvider getWinAccessAPI() {
        return getInstance();
    }

    public native String getDomainFlatName();

    public native String getCurrentDomainName();

    public native String getServerName();

    /** Whether the server is in an Active Directory domain: 1 yes, 0 workgroup. */
    public native int isAD();

    public String getCurrentNetBIOSName() {
        // Only a null cache triggers the native call. A null result is not kept, so the next call
        // asks again.
        if (strCurrentDomainNetBIOSName == null) {
            strCurrentDomainNetBIOSName = getDomainFlatName();
        }
        return strCurrentDomainNetBIOSName;
    }

    /** The stored credential of the domain as USER_NAME and PASSWORD. */
    public static Properties getCredentialsForDomain(String netBIOSName) throws Exception {
        // Only keys with a value are set, since Properties rejects null values. An unknown domain
        // gives an empty Properties.
        Properties props = new Properties();
        Properties domain = DomainHandler.getInstance().getDomainInfo(netBIOSName);
        if (domain != null) {
            if (domain.getProperty("USER_NAME") != null) {
                props.setProperty("USER_NAME", domain.getProperty("USER_NAME"));
            }
            if (domain.getProperty("PASSWORD") != null) {
                props.setProperty("PASSWORD", domain.getProperty("PASSWORD"));
            }
        }
        return props;
    }

    /** A time in GMT as the directory writes it, yyyyMMddHHmmss; callers add ".0Z" where the filter needs the full generalized time. */
    public static String getGMTString(long time) {
        // A new formatter on each call, because SimpleDateFormat is not safe to share across
        // threads. For time 0 this gives "19700101000000".
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        // The directory stores whenChanged in UTC, so the server's own time zone must not shift
        // the value.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(time));
    }

    /** Escapes the characters an LDAP search filter gives meaning to (RFC 4515). */
    public static String replaceSpcCharForFilter(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // One pass over the input, so the backslashes added by escaping are never escaped again.
        // For example, "a*b" becomes "a\\2ab".
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\5c"); break;
                case '*': sb.append("\\2a"); break;
                case '(': sb.append("\\28"); break;
                case ')': sb.append("\\29"); break;
                case '\0': sb.append("\\00"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public boolean isFirewallEnabledInDCServer(long portNo) throws SyMException {
        // The cast keeps the low 32 bits, which loses nothing for port numbers 0–65535.
        return isFirewallEnabledInDCServer((int) portNo, "TCP");
    }

    public boolean isFirewallEnabledInDCServer(int portNo) throws SyMException {
        return isFirewallEnabledInDCServer(portNo, "TCP");
    }

    /** True when the server's firewall lets the port in (or no firewall is on). */
    public boolean isFirewallEnabledInDCServer(int portNo, String protocol) throws SyMException {
        try {
            // A SyMException from the native check is passed on to the caller, not caught here.
            return nativeIsFirewallPortOpen(portNo, protocol);
        } catch (UnsatisfiedLinkError t) {
            LOGGER.log(Level.WARNING, "Cannot check firewall for port " + portNo, t);
            return true;
        }
    }

    public boolean openFirewallPort(long portNo) throws SyMException {
        // The cast keeps the low 32 bits, which loses nothing for port numbers 0–65535.
        return openFirewallPort((int) portNo, "TCP");
    }

    public boolean openFirewallPort(int portNo) throws SyMException {
        return openFirewallPort(portNo, "TCP");
    }

    /** Adds an inbound rule for the port to the server's firewall; false when that fails. */
    public boolean openFirewallPort(int portNo, String protocol) throws SyMException {
        try {
            return nativeOpenFirewallPort(portNo, protocol);
        } catch (UnsatisfiedLinkError t) {
            LOGGER.log(Level.WARNING, "Cannot open firewall port " + portNo, t);
            return false;
        }
    }

    // Directory, share and group-policy operations of the server's platform library; the
    // product's provider gives most of them their argument handling.
    public native int checkShareAccessibility(String netbiosName, String objPath);

    public native int checkShareAccessibility(String netbiosName, String objPath, boolean isFilepath);

    public native int nativeIsShareAccessible(String dcName, String userName, String password, String objPath, boolean isLocked, boolean isFilepath) throws SyMException;

    public native void linkGpoToContainer(String configDsPath, Vector vlVector, boolean gpoHighPriority, String domainControllerName) throws SyMException;

    public native void unlinkGpoFromContainer(String gpoDsPath, Vector vlVector, String domainControllerName) throws SyMException;

    public native boolean isAgentInstallationGPOPresent() throws SyMException;

    public native List getComputer(Vector vlVector) throws SyMException;

    public native List getComputers(String searchRootDN, boolean isGUID) throws SyMException;

    public native List getComputers(int validationLogicType, String validationLogicValue) throws SyMException;

    public native List getUser(Vector vlVector) throws SyMException;

    public native List getUsers(String searchRootDN, boolean isGUID) throws SyMException;

    public native List getUsers(boolean isAdminScope) throws SyMException;

    public native List getUsers(int validationLogicType, String validationLogicValue) throws SyMException;

    public native List getDomains(String searchRootDN, boolean isGUID) throws SyMException;

    public native List getOUs(String searchRootDN, boolean isGUID) throws SyMException;

    public native List getSites(String searchRootDN, boolean isGUID) throws SyMException;

    public native List getServices(String computerName) throws SyMException;

    public native List getDeletedResources(long lastUpdateTime) throws SyMException;

    public native Row getValidationInfo(int valueType, String value) throws SyMException;

    public native boolean isValidValue(int valueType, String value) throws SyMException;

    public native boolean isGUIDExists(String guid) throws SyMException;

    public native boolean isAdActive() throws SyMException;

    public native boolean isDcAdActive() throws SyMException;

    private native boolean nativeIsFirewallPortOpen(int portNo, String protocol) throws SyMException;

    private native boolean nativeOpenFirewallPort(int portNo, String protocol) throws SyMException;
}
