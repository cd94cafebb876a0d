/*
 * Integer codes used by the configuration code. The first block numbers the configuration types.
 * The second block numbers the kinds of registry change, on its own scale starting at 0. Fields in
 * an interface are implicitly public, static and final, so implementers and importers read them as
 * compile-time constants.
 */
package com.adventnet.sym.webclient.configurations;

public interface ConfigConstants
{
    //Configuration Types
    public static final int INTERNET_EXPLORER = 100;
    /**
     * Same value as INTERNET_EXPLORER, so a stored 100 matches either name. A switch cannot list
     * both names as separate case labels, because duplicate case constants do not compile.
     */
    public static final int BROWSER_SETTINGS = 100;
    public static final int MS_OFFICE = 101;
    public static final int DISPLAY = 102;
    public static final int DRIVE_MAP = 103;
    public static final int PATH = 104;
    public static final int ENVIRONMENT_VARIABLE = 105;
    public static final int FOLDER_REDIRECTION = 106;
    public static final int COMMON_FOLDER_REDIRECTION = 107;
    public static final int OUTLOOK = 108;
    public static final int APPLICATION_LAUNCHER = 109;
    public static final int CUSTOM_REGISTRY = 110;
    public static final int SECURITY_POLICIES = 111;
    public static final int GENERAL = 112;
    public static final int LEGAL_NOTICE = 113;
    public static final int SHORTCUT = 114;
    /**
     * The type codes are not contiguous: 114 jumps to 117, and later to 134, 151, 171 and 251.
     * They cannot serve as dense array indexes or loop bounds.
     */
    public static final int MESSAGE_BOX = 117;
    public static final int MAIL_PROFILE = 118;
    public static final int SHARED_PRINTER = 119;
    public static final int IP_PRINTER = 120;
    public static final int CUSTOM_SCRIPT = 121;
    public static final int FIREWALL = 122;
    public static final int SERVICE = 123;
    public static final int WINDOWS_INSTALLER = 124;
    public static final int ALERTS = 125;
    public static final int USER_MGMT = 126;
    public static final int GROUP_MGMT = 127;
    public static final int SCHEDULER = 128;
    public static final int OUTLOOK_PROFILE = 134;
    public static final int PATCH_INSTALL = 151;
    public static final int SECURE_USB = 171;
    public static final int ANNOUNCEMENT = 251;


    /**
     * Registry operation codes run from 0 to 3 and never collide with the type codes above, which
     * start at 100.
     */
    public static final int REG_DELETION     = 0;
    public static final int REG_ADDITION = 1;
    public static final int REG_ADD_KEY = 2;
    public static final int REG_DEL_KEY = 3;
}
