/*
 * Holds int identifiers, each one used by name; the class only groups them and cannot be
 * instantiated. The values are neither contiguous nor unique, so code that tells these identifiers
 * apart by value cannot separate names that share a number.
 */
package com.adventnet.sym.server.inventory;

public class InventoryReportConstants
{
    /**
     * The 1110 to 1115 series, which is continued by 1116 to 1119 below in a different order.
     */
    public static final int COMPUTERS_BY_OS = 1110;
    public static final int COMPUTERS_BY_MANUFACTURER = 1111;
    public static final int COMPUTERS_BY_MEMORY = 1112;
    public static final int COMPUTERS_BY_DISK_USAGE = 1113;
    public static final int COMPUTERS_BY_AGE = 1114;
    public static final int COMPUTERS_BY_DEVICE_TYPE = 1115;
    /**
     * Declared before 1116 to 1118 even though its value 1119 is higher; ordering here carries no
     * meaning.
     */
    public static final int MAPPED_LOGICAL_DISKS = 1119;
    public static final int HARDWARE_MANUFACTURERS = 1116;
    public static final int HARDWARE_TYPES = 1117;
    public static final int COMPUTERS_BY_DEVICE_TYPE_DETAIL = 1118;
    /**
     * The 1130 series runs to 1134, then skips to 1137 and 1138; 1135 and 1136 appear further
     * down.
     */
    public static final int SOFTWARE_VENDORS_BY_VOL = 1130;
    public static final int SOFTWARE_BY_MANUFACTURER = 1131;
    public static final int RECENTLY_INSTALLED_SW = 1132;
    public static final int PROHIBITED_SW = 1133;
    public static final int SOFTWARE_USAGE = 1134;
    public static final int MS_SW_WITH_KEY = 1137;
    public static final int COMPUTERS_BY_SW = 1138;
    /**
     * These two are numbered 1201 and 1202, outside the 1100 range of the neighbouring entries.
     */
    public static final int USER_SPECIFIC_SW_SUMMARY = 1201;
    public static final int USER_SPECIFIC_SW = 1202;
    public static final int LICENSE_BY_COMPLIANCE = 1135;
    public static final int LICENSE_TO_RENEW_SUMMARY = 1136;
    /**
     * 1144 sits apart from 1135 and 1136 above and from the 1139 to 1143 group below.
     */
    public static final int LICENSE_TO_RENEW = 1144;
    public static final int SYSTEM_GRP_USER_LIST = 1150;
    public static final int SHARES_DETAILS_REPORT = 1909;
    public static final int INV_USERS_DETAILS = 1903;
    public static final int INV_SERVICE_DETAIL = 1907;
    public static final int INV_GROUP_MEMBERS_DETAILS = 1908;
    /**
     * The 2171 and 2172 pair is separate from the 2181 to 2188 group later in the class.
     */
    public static final int LICENSES_SUMMARY = 2171;
    public static final int LICENSES_DETAILS = 2172;
    public static final int SOON_TO_EXPIRE_WARRANTY = 2301;
    public static final int EXPIRED_WARRANTY = 2302;
    public static final int UNIDENTIFIED_WARRANTY = 2303;
    public static final int SOM_UNMANAGED_COMPUTER = 2304;
    /**
     * SWM_RULES and INV_SWM_RULES_SUMMARY both equal 2480, so a switch or comparison on the int
     * value cannot distinguish them.
     */
    public static final int SWM_RULES = 2480;
    public static final int SWM_COMP_WISE_SUMMARY = 2481;
    public static final int SWM_COMP_WISE_METERING = 2482;
    public static final int INV_SWM_RULES_SUMMARY = 2480;
    /**
     * Five-digit values, unlike the four-digit values around them.
     */
    public static final int INV_COMP_WITH_METERED_SOFTWARE = 11091;
    public static final int INV_USER_WITH_METERED_SOFTWARE = 11092;
    public static final int LICENSE_BY_COMPLIANCE_DETAILS = 1139;
    public static final int LICENSE_BY_ALL_COMPLIANCE_DETAILS = 1143;
    public static final int LICENSE_DETAILS_SUMMARY = 1140;
    public static final int LICENSE_TO_RES_MAPPING = 1141;
    public static final int LICENSE_MULTI_DELETE = 1142;
    /**
     * Three-digit values, the smallest in the class.
     */
    public static final int INVENTORY_PURCHASED_LICENSE = 332;
    public static final int INVENTORY_ASSOCIATED_COMPUTERS = 333;
    public static final int HARDWARE_BY_MANUFACTURER = 4110;
    public static final int COMPUTERS_BY_HARDWARE = 4111;
    public static final int HARDWARE_BY_TYPE = 4113;
    public static final int COMPUTERS_BY_SOFTWARE = 4202;
    public static final int COMPUTERS_SUMMARY = 2102;
    public static final int ALL_COMPUTERS_SUMMARY = 2103;
    public static final int HARDWARE_SUMMARY = 2111;
    public static final int SOFTWARE_SUMMARY = 2121;
    public static final int SCAN_SYSTEMS = 2131;
    public static final int SOFTWARE_CATEGORIES = 2141;
    public static final int SOFTWARE_BY_CATEGORY = 2142;
    public static final int ALERTS_VIEW = 2151;
    public static final int MANAGE_SW_GROUPS = 2161;
    /**
     * Shares 1140 with LICENSE_DETAILS_SUMMARY above, so these two names are equal as ints.
     */
    public static final int COMPUTER_DETAILS = 1140;
    public static final int CONFIGURE_PROHIBITED_SW_VIEW = 2181;
    public static final int COMPUTERS_BY_PROHIBITED_SW = 2182;
    public static final int PROHIBITED_USER_REQUEST = 2183;
    public static final int PROHIBITED_AUDIT_TAB = 2184;
    public static final int COMPUTER_WISE_PROHIBITED_SOFTWARE = 2185;
    public static final int UNINSTALL_SW_DETAILS = 2187;
    public static final int UNINSTALL_SW_SUMMARY = 2188;
    public static final int MAPPED_LOGICAL_DISK_BY_COMPUTERS = 2201;
    /**
     * The 6100 series runs from 6100 to 6104 but is interleaved with the 30002 to 30010 values.
     */
    public static final int ANTIVIRUS_REPORT = 6100;
    public static final int BITLOCKER_REPORT = 6101;
    public static final int FIREWALL_REPORT = 6102;
    public static final int TPM_REPORT = 30002;
    public static final int FILEVAULT_REPORT = 30004;
    public static final int FILE_SCAN_RULES_REPORT = 6103;
    public static final int FILE_TYPES_REPORT = 6104;
    public static final int CERTIFICATE_EXPIRED_REPORT = 30006;
    public static final int CERTIFICATE_EXPIRING_REPORT = 30007;
    public static final int CERTIFICATE_SMALL_KEY_REPORT = 30008;
    public static final int CERTIFICATE_WEAK_ALG_REPORT = 30009;
    public static final int COMPUTER_BY_CERTIFICATE_REPORT = 30010;
    /**
     * The 6200 to 6205 series is the last group; its values are consecutive.
     */
    public static final int AD_LOCAL_USER_ACCOUNT_COMPUTER_REPORT = 6200;
    public static final int DISABLED_USER_ACCOUNT_COMPUTER_REPORT = 6201;
    public static final int PWD_NOT_REQUIRED_COMPUTER_REPORT = 6202;
    public static final int GUEST_USER_ACCOUNT_COMPUTER_REPORT = 6203;
    public static final int ADMIN_USER_ACCOUNT_COMPUTER_REPORT = 6204;
    public static final int PWD_NOT_CHANGEABLE_COMPUTER_REPORT = 6205;
    
    /**
     * Private and empty, so the class is only a holder for its static fields.
     */
    private InventoryReportConstants() {
    }
}
