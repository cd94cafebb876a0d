/*
 * Holds the IDs and names for security-related inventory: BitLocker, antivirus, Windows and
 * general firewall, and macOS FileVault and firewall. It defines numeric class IDs and property
 * IDs, the table and column names their values map to, and the encryption status strings. Each
 * property ID is its class ID × 100 plus an index. For example, BitLocker class 38 has properties
 * 3801–3807, recovery key class 44 has 4401–4403, and Mac FileVault class 45 has 4501–4506.
 */
package com.adventnet.sym.server.inventory;

/**
 * Only static constants, no methods. Most Integer values here are above 127, outside the Integer
 * cache, so compare them with equals rather than ==.
 */
public class InvSecurityConstants {

    //Inventory ClassIDS
    public static final Integer BITLOCKER_STATUS_CLASS_ID = 38;
    public static final Integer ANTIVIRUS_STATUS_CLASS_ID = 39;
    public static final Integer WINDOWS_FIREWALL_STATUS_CLASS_ID = 41;
    public static final Integer FIREWALL_STATUS_CLASS_ID = 40;
    public static final Integer BITLOCKER_REVOVERY_KEY_CLASS_ID = 44;
    //MAC Security Class Ids
    public static final Integer MAC_FILEVAULT_STATUS_CLASS_ID = 45;
    public static final Integer MAC_FIREWALL_STATUS_CLASS_ID = 46;

    //Inventory property ids.
    public static final Integer VOLUME_TYPE_PROPERTY = 3801;
    public static final Integer LOGICAL_DRIVE_PROPERTY = 3802;
    public static final Integer ENCRYPTION_METHOD_PROPERTY = 3803;
    public static final Integer ENCRYPTION_STATUS_PROPERTY = 3804;
    public static final Integer BITLOCKER_PROTECTION_STATUS_PROPERTY = 3805;
    public static final Integer LOCK_STATUS_PROPERTY = 3806;
    public static final Integer RECOVERY_KEY_STATUS_PROPERTY = 3807;
    
    //BitLocker Recovery Key Properties    
        public static final Integer DRIVE_NAME_PROPERTY = 4401;
        public static final Integer RECOVERY_ID_PROPERTY = 4402;
        public static final Integer RECOVERY_KEY_PROPERTY = 4403;
    //Encrption Status Values.
    public static final String AVAILABLE = "AVAILABLE";
    public static final String NOT_AVAILABLE = "NOT AVAILABLE";
    public static final String UNKNOWN = "UNKNOWN";
    //Antivirus Properties
    public static final Integer ANTIVIRUS_NAME_PROPERTY = 3901;
    public static final Integer ANTIVIRUS_INSTALLED_PATH_PROPERTY = 3902;
    public static final Integer ANTIVIRUS_LAST_ACCESS_TIME_PROPERTY = 3903;
    public static final Integer ANTIVIRUS_MANUFACTURER_PROPERTY = 3904;
    public static final Integer ANTIVIRUS_VERSION_PROPERTY = 3905;
    public static final Integer ANTIVIRUS_PROTECTION_STATUS_PROPERTY = 3906;
    public static final Integer ANTIVIRUS_LICENSE_STATUS_PROPERTY = 3907;
    //Windows Firewall Property Ids...
    public static final Integer STANDARD_PROFILE_STATUS_PROPERTY = 4102;
    public static final Integer DOMAIN_PROFILE_STATUS_PROPERTY = 4103;
    public static final Integer PUBLIC_PROFILE_STATUS_PROPERTY = 4104;
    public static final Integer EXTERNAL_FIREWALL_ENABLED_PROPERTY = 4105;
    public static final Integer EXTERNAL_FIREWALL_NAME_PROPERTY = 4106;
    //FireWall Property Ids.
    public static final Integer FIREWALL_NAME_PROPERTY = 4001;
    public static final Integer FIREWALL_INSTALLED_PATH_PROPERTY = 4002;
    public static final Integer FIREWALL_LAST_ACCESS_TIME_PROPERTY = 4003;
    public static final Integer FIREWALL_MANUFACTURER_PROPERTY = 4004;
    public static final Integer FIREWALL_VERSION_PROPERTY = 4005;
    public static final Integer FIREWALL_PROTECTION_STATUS_PROPERTY = 4006;
    //Mac FireWall Property Constants
    public static final Integer MAC_FIREWALL_NAME_PROPERTY = 4601;
    public static final Integer MAC_FIREWALL_GLOBAL_STATE_PROPERTY = 4602;
    public static final Integer MAC_FIREWALL_STEALTH_PROPERTY = 4603;
    public static final Integer MAC_FIREWALL_DOWNLOAD_SIGNED_PROPERTY = 4604;
    //Mac Filevault Property Constants
    public static final Integer MAC_FILEVAULT_NAME_PROPERTY = 4501;
    public static final Integer MAC_FILEVAULT_STATUS_PROPERTY = 4502;
    public static final Integer MAC_FILEVAULT_HAS_PRIVATE_KEY_PROPERTY = 4503;
    public static final Integer MAC_FILEVAULT_HAS_INSTITUTE_KEY_PROPERTY = 4504;
    public static final Integer MAC_FILEVAULT_AUTH_USERS_PROPERTY = 4505;
    public static final Integer MAC_FILEVAULT_AUTH_RESTART_PROPERTY = 4506;
    //Inventory Tables
    public static final String INV_BITLOCKER_STATUS_TABLE = "InvBitlockerStatus";
    public static final String INV_ANTIVIRUS_STATUS_TABLE = "InvAntivirusStatus";
    public static final String INV_WINDOWS_FIREWALL_STATUS_TABLE = "InvWindowsFirewallStatus";
    public static final String INV_FIREWALL_STATUS_TABLE = "InvFirewallStatus";
    public static final String COMPUTER_ID_COL = "COMPUTER_ID";
    //Inv Status Columns
    public static final String VERSION_COL = "VERSION";
    public static final String MANUFACTURER_COL = "MANUFACTURER";
    public static final String LICENSE_STATUS_COL = "LICENSE_STATUS";
    public static final String INSTALLATION_PATH_COL = "INSTALLATION_PATH";
    public static final String LAST_ACCESS_TIME_COL = "LAST_ACCESS_TIME";
    public static final String LOGICAL_DRIVE_COL = "LOGICAL_DRIVE";
    public static final String PROTECTION_STATUS_COL = "PROTECTION_STATUS";
    public static final String ENCRYPTION_STATUS_COL = "ENCRYPTION_STATUS";
    public static final String ENCRYPTION_METHOD_COL = "ENCRYPTION_METHOD";
    public static final String LOCK_STATUS_COL = "LOCK_STATUS";
    public static final String VOLUME_TYPE_COL = "VOLUME_TYPE";
    public static final String ANTIVIRUS_NAME_COL = "ANTIVIRUS_NAME";
    public static final String STANDARD_PROFILE_STATUS_COL = "STANDARD_PROFILE_STATUS";
    public static final String DOMAIN_PROFILE_STATUS_COL = "DOMAIN_PROFILE_STATUS";
    public static final String PUBLIC_PROFILE_STATUS_COL = "PUBLIC_PROFILE_STATUS";
    public static final String IS_EXTERNAL_FIREWALL_ENABLED_COL = "IS_EXTERNAL_FIREWALL_ENABLED";
    public static final String EXTERNAL_FIREWALL_NAME_COL = "EXTERNAL_FIREWALL_NAME";
    public static final String FIREWALL_NAME_COL = "FIREWALL_NAME";

    //Names of the Inv Status Column
    public static final String LOGICAL_DRIVE = "LOGICAL_DRIVE";
    public static final String VOLUME_TYPE = "VOLUME_TYPE";
    public static final String PROTECTION_STATUS = "PROTECTION_STATUS";
    public static final String ENCRYPTION_STATUS = "ENCRYPTION_STATUS";
    public static final String ENCRYPTION_METHOD = "ENCRYPTION_METHOD";
    public static final String LOCK_STATUS = "LOCK_STATUS";
    public static final String ANTIVIRUS_NAME = "ANTIVIRUS_NAME";
    public static final String VERSION = "VERSION";
    public static final String MANUFACTURER = "MANUFACTURER";
    public static final String LICENSE_STATUS = "LICENSE_STATUS";
    public static final String INSTALLATION_PATH = "INSTALLATION_PATH";
    public static final String LAST_ACCESS_TIME = "LAST_ACCESS_TIME";
    public static final String FIREWALL_NAME = "FIREWALL_NAME";
    public static final String STANDARD_PROFILE_STATUS = "STANDARD_PROFILE_STATUS";
    public static final String DOMAIN_PROFILE_STATUS = "DOMAIN_PROFILE_STATUS";
    public static final String PUBLIC_PROFILE_STATUS = "PUBLIC_PROFILE_STATUS";
}
