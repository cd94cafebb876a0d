/*
 * Declares, on one interface, the int ids that name report views and related items. They cover
 * directory, computer, group, OU, GPO, patch, inventory, logon, power and mobile device areas,
 * plus a few text OS labels and a two-bit settings code. These are added to whatever the framework
 * ReportConstants interface declares, so a class that implements or names this interface reaches
 * both sets through one type. Ids sit in numeric bands by area, but the bands overlap: several
 * fields hold the same value as another field, so a test against one id also matches its twin.
 */
package com.adventnet.sym.server.report;

/**
 * Extending the framework interface puts both constant sets behind one name; a field declared here
 * with the same name as an inherited one would hide it for code that reads through this type.
 * Every field is a compile-time constant, which the compiler copies into each class that reads it,
 * so after changing a value those classes must be recompiled or they keep the old number.
 */
public interface ReportConstants extends com.me.devicemanagement.framework.server.report.ReportConstants {
    public static final int COMPUTER_LIST = 2;
    public static final int GPO_LIST = 78;
    public static final int DOMAIN_REPORTS = 10;
    /**
     * USER_LOGON_TRACKING_LIST is 79; COMMON_USER_LOGON_TRACKING_LIST further down is 179, one
     * hundred higher.
     */
    public static final int USER_LOGON_TRACKING_LIST = 79;
    /**
     * INVENTORY_LIST holds 200, the same as ALL_COMPUTER_LIST. INVENTORY_WORKSTATION,
     * INVENTORY_HARDWARE and INVENTORY_SOFTWARE (201 to 203) equal WORKSTATION_COMPUTER_LIST,
     * SERVER_COMPUTER_LIST and MEMBER_SERVER_COMPUTER_LIST, so an int comparison cannot tell these
     * pairs apart.
     */
    public static final int INVENTORY_LIST = 200;
    /**
     * MDM ids live in the 40000 band, grouped by the hundreds digit: 401xx for apps, 402xx for
     * model, 403xx for device security state, and 404xx for passcode, enrollment and activity.
     */
    public static final int MDM_LIST = 40000;
    public static final int MDM_APPS_BY_DEVICE=40101;
    public static final int MDM_DEVICES_WITH_SPECIFIC_APP = 40102;
    public static final int MDM_BALACKLISTED_APP_SUMMARY = 40103;
    public static final int MDM_DEVICES_WITH_BLACK_LISTED_APP = 40104;
    public static final int MDM_NEW_APP_DISCOVERED = 40105;
    public static final int MDM_DEVICES_BY_MODEL = 40201;
    public static final int MDM_ROOTED_DEVICE=40301;
    public static final int MDM_DEVICES_BY_ENCY = 40302;
    public static final int MDM_JAIL_BROKEN_DEVICES= 40303;
    /**
     * MDM_CLOUD_BACKUPED_DEVICES (40304) is the only id in this group with no alias in the later
     * MDM_report block.
     */
    public static final int MDM_CLOUD_BACKUPED_DEVICES= 40304;
    public static final int MDM_DEVICES_BY_PASSCODE = 40401;                                                          
    public static final int MDM_DEVICES_BY_ENTROLLMENT_TIME = 40402;
    public static final int MDM_INACTIVE_DEVICES = 40403;
    /**
     * USB_LIST is 1500, while USB_REPORT_VIEW, declared with the MDM block, is 1521.
     */
    public static final int USB_LIST = 1500;
    public static final int INVENTORY_WORKSTATION= 201;
    public static final int INVENTORY_HARDWARE= 202;
    public static final int INVENTORY_SOFTWARE= 203;
    /**
     * Active Directory object lists use the small ids 4 to 10, declared here out of numeric order;
     * 6 is not assigned anywhere in this interface.
     */
    public static final int ACTIVE_DIR_PRINTERS = 7;
    public static final int ACTIVR_DIR_DOMIAN = 5;
    public static final int ACTIVE_DIR_SITES = 4;
    public static final int GPCO_LIST = 9;
    /**
     * The container lists take the 800 band, numbered 800 to 803 in declaration order.
     */
    public static final int USERS_IN_USERCONTAINER_LIST = 800;
    public static final int GROUPS_IN_USERCONTAINER_LIST = 801;
    public static final int COMP_IN_COMPCONTAINER_LIST = 802;
    public static final int GROUPS_IN_BUILDIN_CONTAINER_LIST = 803;



    //User Listing Report Constants for subcategory
    public static final int ALL_USERS_LIST = 100;
    /**
     * User listing ids run without gaps from 100 to 122, and no other field here falls in that
     * range.
     */
    public static final int INACTIVE_USER_REPORT_LIST = 101;
    public static final int ACTIVE_USER_LIST = 102;
    public static final int UNUSED_USER_LIST = 103;
    public static final int DISABLED_USER_LIST = 104;
    public static final int LOCKED_USER_LIST = 105;
    public static final int ADMIN_USER_LIST = 106;
    public static final int NO_PSWD_USER_LIST = 107;
    public static final int PSWD_TO_EXPIRE_USER_LIST = 108;
    public static final int PSWD_EXPIRED_USER_LIST = 109;
    public static final int PSWD_NEVER_EXPIRE_USER_LIST = 110;
    public static final int CANT_CHANGE_PSWD_USER_LIST = 111;
    public static final int RECENT_LOGON_USER_LIST = 112;
    public static final int RECENTLY_CREATED_USER_LIST = 113;
    public static final int LAST_LOGON_FAILED_USER_LIST = 114;
    public static final int NO_LOGON_SCRIPT_USER_LIST = 115;
    public static final int DIAL_IN_USER_LIST = 116;
    public static final int MULTIPLE_GROUP_USER_LIST = 117;
    public static final int DUPLICATE_USER_LIST = 118;
    public static final int DELETED_USER_LIST = 119;
    public static final int RECENTLY_MODIFIED_USER_LIST = 120;
    public static final int USER_ACC_NEVER_EXPIRE_LIST = 121;
    public static final int USER_ACC_EXPIRED_LIST = 122;

    //Computer Listing Report Constants for subcategory
    public static final int ALL_COMPUTER_LIST = 200;
    /**
     * Computer listing ids jump from 204 to 210, leaving 205 to 209 unassigned.
     */
    public static final int WORKSTATION_COMPUTER_LIST = 201;
    public static final int SERVER_COMPUTER_LIST = 202;
    public static final int MEMBER_SERVER_COMPUTER_LIST = 203;
    public static final int DC_COMPUTER_LIST = 204;
    public static final int SP_BASED_COMPUTER_LIST = 210;
    public static final int RECENTLY_CREATED_COMPUTER_LIST = 211;
    public static final int RECENT_LOGON_COMPUTER_LIST = 212;
    public static final int UNUSED_COMPUTER_LIST = 213;
    public static final int DISABLED_COMPUTER_LIST = 214;
    public static final int RECENTLY_MODIFIED_COMPUTER_LIST = 215;
    public static final int BY_OU_COMPUTER_LIST = 216;

    /**
     * Unlike the int ids, these OS labels are text, so any match on them depends on exact spelling
     * and case. "Server", "2000" and "XP" are bare fragments, while "Windows 7", "Windows 8" and
     * "Windows 10" carry the product prefix.
     */
    public static final String WINDOWS_SERVER = "Server";
    public static final String WINDOWS_2000 = "2000";
    public static final String WINDOWS_XP = "XP";
    public static final String WINDOWS_VISTA = "Vista";
    public static final String WINDOWS_7 = "Windows 7";
    public static final String WINDOWS_8 = "Windows 8";
    public static final String WINDOWS_10 = "Windows 10";
    
    public static final String CENT_OS = "CentOS";
    public static final String UBUNTU = "Ubuntu";
    public static final String FEDORA = "Fedora";
    
    /**
     * The label contains a space, "Mac OS", so text without that space will not equal it.
     */
    public static final String MAC_OS = "Mac OS";

    //Group Listing Report Constants for subcategory
    public static final int ALL_GROUPS_LIST = 300;
    /**
     * Group listing ids run from 300 to 311 with no gaps, and COMPUTER_ONLY_REPORTS and
     * USER_ONLY_REPORTS close the band at 310 and 311.
     */
    public static final int WITH_MEMBER_DET_GROUP_LIST = 301;
    public static final int NESTED_GROUP_LIST = 302;
    public static final int MAX_MEMBER_GROUP_LIST = 303;
    public static final int NO_MEMBER_GROUP_LIST = 304;
    public static final int SECURITY_GROUP_LIST = 305;
    public static final int DISTRIBUTION_GROUP_LIST = 306;
    public static final int BY_OU_GROUP_LIST = 307;
    public static final int RECENTLY_CREATED_GROUP_LIST = 308;
    public static final int RECENTLY_MODIFIED_GROUP_LIST = 309;
    public static final int COMPUTER_ONLY_REPORTS = 310;
    public static final int USER_ONLY_REPORTS = 311;

    //OU Listing Report Constants for subcategory
    public static final int ALL_OU = 600;
    public static final int WITH_MEMBER_DET_OU_LIST = 601;
    public static final int NO_OBJECT_OU_LIST = 602;
    public static final int RECENTLY_CREATED_OU_LIST = 603;
    public static final int RECENTLY_MODIFIED_OU_LIST = 604;
    /**
     * COMPUTER_ONLY_OU is 606 and USER_ONLY_OU is 605, so declaration order does not follow
     * numeric order here; the OU band from 600 to 607 is otherwise gapless.
     */
    public static final int COMPUTER_ONLY_OU = 606;
    public static final int USER_ONLY_OU = 605;
    public static final int NESTED_OU = 607;

    /**
     * DETAILS_REPORT (1000) is far from the per-object detail ids that follow, which sit at 11 to
     * 20, 30 and 40.
     */
    public static final int DETAILS_REPORT = 1000;
    public static final int USER_DETAILS = 11;
    public static final int COMPUTER_DETAILS = 12;
    public static final int GROUP_DETAILS = 13;
    public static final int SITE_DETAILS = 14;
    public static final int DOMAIN_CONTROLLER_DETAILS = 15;
    /**
     * DOMAIN_CONTROLLER_LIST sits among the detail ids but holds 5, the same value as
     * ACTIVR_DIR_DOMIAN.
     */
    public static final int DOMAIN_CONTROLLER_LIST = 5;    
    public static final int OU_DETAILS = 16;
    public static final int PRINTER_DETAILS = 17;
    public static final int CONTAINER_DETAILS = 18;
    public static final int FOREIGN_SECURITY_PRINCIPAL_DETAILS = 19;
    public static final int GPO_DETAILS = 20;           
    public static final int CONTAINER_GPO_DETAILS = 30;
    public static final int USER_MEMBER_OF_DETAILS = 40;
    
    /**
     * Configuration views take 21 to 27, then INVENTORY_MSI and INVENTORY_SCRIPT continue at 31
     * and 32, just after CONTAINER_GPO_DETAILS (30).
     */
    public static final int CONFIGURATION_BY_USER = 21;
    public static final int CONFIGURATION_BY_COMPUTER = 22;
    public static final int CONFIGURATION_BY_TYPE = 23;
    public static final int CONFIGURATION_BY_USER_DETAILS = 24;
    public static final int CONFIGURATION_BY_COMPUTER_DETAILS = 25;
    public static final int CONFIGURATION_BY_USER_FILTER = 26;
    public static final int CONFIGURATION_BY_COMPUTER_FILTER = 27;
    public static final int INVENTORY_MSI = 31;
    public static final int INVENTORY_SCRIPT = 32;
    
    public static final int SOM_LIST = 	41;
    public static final int INACTIVE_USER_LIST = 42;
    public static final int REMOTE_OFFICE_LIST = 43;
    public static final int CUSTOMERS_LIST = 44;
    public static final int CUSTOMER_SUMMARY = 45;
    /**
     * Each MSP variant is ten times its base id: SOM_LIST 41 becomes SOM_MSP_LIST 410, and
     * REMOTE_OFFICE_LIST 43 becomes REMOTE_OFFICE_MSP_LIST 430.
     */
    public static final int SOM_MSP_LIST = 	410;
    public static final int REMOTE_OFFICE_MSP_LIST = 430;
    
    
    /**
     * The AD sync ids 431 and 432 follow straight on from REMOTE_OFFICE_MSP_LIST (430).
     */
    public static final int AD_SOM_SYNC_COM_ADDED = 431;
    public static final int AD_SOM_SYNC_COM_DELETED = 432;
    
    public static final int REMOTE_IP_LIST = 46;
    
    
    public static final int CONFIGURATION_LIST = 51;
    public static final int CONFIGURATION_DETAILS = 52;
    public static final int CONFIGURATION_STATUS_DETAILS = 53;
    public static final int CONFIGURATION_STATUS_VIEW_DETAILS = 54;
    public static final int TRASH_VIEW = 55;
    public static final int CONFIGURATION_TEMPLATE_LIST = 56;
    
    /**
     * PATCH_LIST (500) stands apart from the per-patch views, which use 61 to 77, 81 and 82, and
     * the 17000 range.
     */
    public static final int PATCH_LIST = 500;

    public static final int APPLICABLE_PATCH_LIST = 61;
    public static final int MISSING_PATCH_LIST = 62;
    public static final int LATEST_PATCH_LIST = 63;
    
    /**
     * Download-related ids share the 170xx range: 17011, then 17013 to 17016 for dependency status
     * and failure lists, then 17021 and 17022; 17012 is unassigned.
     */
    public static final int DOWNLOADED_PATCH_LIST = 17011;

    public static final int LINUX_DEPENDENCY_DOWNLOAD_STATUS = 17013;
    public static final int LINUX_DEPENDENCY_DOWNLOAD_STATUS_SW = 17014;
    public static final int FILE_DOWNLOAD_FAILED_LIST = 17015;
    public static final int PATCH_DOWNLOAD_FAILED_LIST = 17016;
    
    public static final int CONFIG_DOWNLOADED_PATCH_LIST = 17021;
    
    public static final int DS_DOWNLOADED_PATCH_LIST = 17022;    
    
    public static final int PATCH_SCAN_LIST = 64;
    public static final int PATCH_VULNERABILITY_LIST = 65;
    /**
     * PATCH_HEALTHY_LIST, PATCH_MODVUL_LIST and PATCH_HIGHVUL_LIST take 73 to 75.
     * UNAPPROVED_MISSING_PATCH_REPORT (73) and REBOOT_PENDING_SYSTEM_REPORT (74) below take the
     * same values, so these pairs compare equal.
     */
    public static final int PATCH_HEALTHY_LIST                   =73;
    public static final int PATCH_MODVUL_LIST                    =74;
    public static final int PATCH_HIGHVUL_LIST                   =75;
    public static final int PATCH_SUMMARY = 66;

    /**
     * ALL_PATCHES through MS_RELEASED_PATCH_REPORT run from 67 to 72 without gaps.
     */
    public static final int ALL_PATCHES = 67;
    public static final int INSTALLED_PATCH_LIST = 68;
    public static final int PARTIAL_PATCH_LIST = 69;    
    public static final int STATUS_UNKNOWN_PATCH_LIST = 70;
    public static final int VULNERABLE_PATCH_REPORT = 71;
    public static final int MS_RELEASED_PATCH_REPORT = 72;

    public static final int VULNERABLE_SYSTEM_REPORT =76;    
    public static final int TASK_STATUS_REPORT =77;
    public static final int UNAPPROVED_MISSING_PATCH_REPORT =73;
    public static final int REBOOT_PENDING_SYSTEM_REPORT =74;
    public static final int RO_SUMMARY_REPORT     = 81;
    public static final int RO_SUMMARY_PATCH_REPORT     = 82;
    
    /**
     * PATCH_SCAN_REPORT (10001) is one above ACTION_LOG_VIEWER (10000), which is declared further
     * down. PATCH_REPORT and DECLINED_PATCH_REPORT open the 17000 block.
     */
    public static final int PATCH_SCAN_REPORT                    = 10001;
    public static final int PATCH_REPORT                    = 17001;
    public static final int DECLINED_PATCH_REPORT               =17002;
    
    
    /**
     * APD_DOWNLOADED_PATCH (30021) shares the 30000 band with FILE_SCAN_SUMMARY (30001).
     */
    public static final int APD_DOWNLOADED_PATCH               =30021;
    
    /**
     * APD detail views run from 35100 to 35106, and SW_EXEC_STATUS and COLLECTION_EXEC_STATUS,
     * declared with inventory, continue the run at 35107 and 35108.
     */
    public static final int APD_DETAILS                        =35100;
    public static final int APD_SCAN_DETAILS                   =35101;
    public static final int APD_SYSTEM_DETAILS                   =35102;
    public static final int APD_PATCH_DETAILS                   =35103;
    public static final int APD_LIST_VIEW                       =35104;
    public static final int APD_MISSING_PATCH_DETAILS           =35105;
    public static final int APD_DETAILED_VIEW = 35106;
    public static final int PATCH_EXEC_STATUS = 17351;
    public static final int PATCH_DETAILS = 17352;
    
    /**
     * Test group views use 81001 to 81010, leaving 81003, 81004, 81006 and 81009 unassigned;
     * TESTGROUP_DEPENDENCY_PATCH_VIEW (81008) is declared before the lower 81007.
     */
    public static final int TESTGROUP_SYSTEM_VIEW               =81001;
    public static final int TESTGROUP_PATCH_VIEW                =81002;
    public static final int TESTGROUP_APPROVED_PATCH_VIEW       =81005;
    public static final int TESTGROUP_DEPENDENCY_PATCH_VIEW     =81008;
    public static final int TESTGROUP_DEPENDENCY_PACKAGE_VIEW   =81007;
    public static final int TESTGROUP_DS_PATCH_VIEW            =81010;
    
    /**
     * APDTASK ids run from 91000 to 91011 with 91007 unassigned; APDTASK_DEPPACK_DLOAD_FAILED
     * (91009) is declared before 91008.
     */
    public static final int APDTASK_DETAILS                    =91000;
    public static final int APDTASK_LIST_VIEW                  =91001;
    public static final int APDTASK_SCAN_DETAILS               =91002;
    public static final int APDTASK_DOWNLOADED_PATCH           =91003;
    public static final int APDTASK_SYSTEM_DETAILS             =91004;
    public static final int APDTASK_PATCH_DETAILS              =91005;
    public static final int APDTASK_DETAILED_VIEW              =91006;
    public static final int APDTASK_DEPPACK_DLOAD_FAILED       =91009;
    public static final int APDTASK_DEPFILE_DLOAD_FAILED       =91008;
    public static final int APDTASK_DD_DOWNLOADED_PATCH        =91010;
    public static final int APDTASK_DD_DOWNLOADED_PATCH_MAIL   =91011;
    
    /**
     * The managed system views take four consecutive ids, 15009 to 15012.
     */
    public static final int ALL_MANAGED_SYS_REPORT = 15009;
    public static final int HEALTHY_SYS_REPORT  = 15010;
    public static final int VUL_SYSTEM_REPORT = 15011;
    public static final int HIGHLY_VUL_SYS_REPORT = 15012;
    
    public static final int LATEST_PATCH_REPORT = 17054;
    public static final int ALL_PATCH_REPORT = 17055;
    
    public static final int AFFECTED_SYSTEMS = 17081;
    public static final int INSTALLED_SYSTEMS = 17082;
    public static final int MISSING_SYSTEMS = 17083;
    public static final int FAILED_SYSTEMS = 17084;
    
    /**
     * The two APD ids put failed (17091) before missing (17092), the reverse of MISSING_SYSTEMS
     * (17083) and FAILED_SYSTEMS (17084).
     */
    public static final int APD_FAILED_SYSTEMS = 17091;
    public static final int APD_MISSING_SYSTEMS = 17092;
    
    /**
     * Each pair gives the item an odd id and its dependency view the next even id: patch 17101 and
     * 17102, then SP 17103 and 17104.
     */
    public static final int PATCH_CONFIG_DLOAD                   =17101;
    public static final int PATCH_CONFIG_DEP_DLOAD               =17102;
    public static final int SP_CONFIG_DLOAD                      =17103;
    public static final int SP_CONFIG_DEP_DLOAD                  =17104;
   
    
    /**
     * The decline and availability ids 17201 to 17206 are not declared in numeric order:
     * FAM_DECLINE (17206) comes second, and PATCH_DECLINE (17205) comes after PATCH_DECLINE_CG
     * (17203).
     */
    public static final int APP_DECLINE                         =17201;
    public static final int FAM_DECLINE                         =17206;
    public static final int APP_AVAIL                           =17202;
    public static final int PATCH_DECLINE_CG                    =17203;
    public static final int PATCH_DECLINE                       =17205;
    public static final int PATCH_AVAIL                         =17204;
    public static final int MISSING_PATCH                       =17251;
    public static final int INSTALLED_PATCH                     =17252;
    public static final int APPLICABLE_PATCH                    =17253;
    public static final int MISSING_PATCH_BY_COMP               =17254;
    public static final int INSTALLED_PATCH_BY_COMP             =17255;
    /**
     * APPLICABLE_PATCH_BY_COMP jumps to 17261, while the detailed views use 17262, 17258 and
     * 17259; 17256, 17257 and 17260 are unassigned.
     */
    public static final int APPLICABLE_PATCH_BY_COMP            =17261;
    public static final int PATCH_DETAILED_VIEW         =17262;
    public static final int PATCH_MISSING_DETAILED_VIEW         =17258;
    public static final int PATCH_INSTAlLED_DETAILED_VIEW       =17259;

    /**
     * GPO listing ids run from 700 to 718 without gaps.
     */
    public static final int ALL_GPO_LIST = 700;
    public static final int UNUSED_GPO_LIST = 701;
    public static final int BY_OU_GPO_LIST = 702;
    public static final int BY_DOMAIN_GPO_LIST = 703;
    public static final int BY_SITE_GPO_LIST = 704;
    public static final int USER_LINKED_GPO_LIST = 705;
    public static final int COMPUTER_LINKED_GPO_LIST = 706;
    public static final int USER_COMP_LINKED_GPO_LIST = 707;
    public static final int DISABLED_GPO_LIST = 708;
    public static final int RECENTLY_CREATED_GPO_LIST = 709;
    public static final int RECENTLY_MODIFIED_GPO_LIST = 710;
    public static final int OU_WITH_BLOCK_INHERITENCE_GPO = 711;
    public static final int DOMAIN_WITH_BLOCK_INHERITENCE_GPO = 712;
    public static final int SITE_WITH_BLOCK_INHERITENCE_GPO = 713;
    public static final int MOST_MODIFIED_USER_SETTINGS_GPO = 714;
    public static final int MOST_MODIFIED_COMPUTER_SETTINGS_GPO = 715;
    public static final int MOST_MODIFIED_USER_COMP_SETTINGS_GPO = 716;
    public static final int GPO_FOR_OU = 717;
    public static final int ENFORCED_GPO_LIST = 718;

    /**
     * SITE_LIST and PRINTER_LIST repeat the values of ACTIVE_DIR_SITES (4) and ACTIVE_DIR_PRINTERS
     * (7), and DNS_LIST (8) fills the gap just below GPCO_LIST (9).
     */
    public static final int SITE_LIST = 4;
    public static final int PRINTER_LIST = 7;
    public static final int DNS_LIST = 8;
    
    
    /**
     * User logon ids use 901 to 914, then 920 for the computer logon view and 930 for the history
     * detail view.
     */
    public static final int CURRENTLY_USER_LOGON = 901;
    public static final int USER_LOGON_FREQUENTLY_IN_DOMAIN = 902;
    public static final int USER_LOGON_RARELY_IN_DOMAIN = 903;
    public static final int USERS_WITH_NOLOGON = 904;    
    
    public static final int USER_LOGON_FREQUENTLY_BY_COMPUTER = 905;
    public static final int USER_LOGON_RARELY_BY_COMPUTER = 906;
    public static final int COMPUTERS_WITH_NOUSER_LOGON = 907;
    
    public static final int USER_LOGON_HISTORY_BY_DOMAIN = 908;
    public static final int USER_LOGON_HISTORY_BY_COMPUTER = 909;
    public static final int USER_LOGON_HISTORY_BY_DC = 910;
    public static final int USER_LOGON_HISTORY_BY_LOGONSERVER = 911;    
    public static final int USER_LOGON_TO_DOMAIN_HISTORY = 912;
    public static final int USER_LOGON_TO_COMPUTER_HISTORY = 913;
    public static final int USER_LOGON_TO_DC_HISTORY = 914;
    
    public static final int CURRENTLY_COMPUTER_LOGON = 920;
    
    public static final int COMPUTER_HISTORY_DETAIL_VIEW = 930;

    public static final int COMMON_USER_LOGON_TRACKING_LIST = 179;
    /**
     * Each COMMON_ id here is the matching logon id times ten: CURRENTLY_USER_LOGON 901 gives
     * 9010, and COMPUTER_HISTORY_DETAIL_VIEW 930 gives 9300. 905 and 906 have no COMMON
     * counterpart.
     */
    public static final int COMMON_CURRENTLY_USER_LOGON = 9010;
    public static final int COMMON_USER_LOGON_FREQUENTLY_IN_DOMAIN = 9020;
    public static final int COMMON_USER_LOGON_RARELY_IN_DOMAIN = 9030;
    public static final int COMMON_USERS_WITH_NOLOGON = 9040;
    public static final int COMMON_COMPUTERS_WITH_NOUSER_LOGON = 9070;
    public static final int COMMON_USER_LOGON_HISTORY_BY_DOMAIN = 9080;
    public static final int COMMON_USER_LOGON_HISTORY_BY_COMPUTER = 9090;
    public static final int COMMON_USER_LOGON_HISTORY_BY_DC = 9100;
    public static final int COMMON_USER_LOGON_HISTORY_BY_LOGONSERVER = 9110;    
    public static final int COMMON_USER_LOGON_TO_DOMAIN_HISTORY = 9120;
    public static final int COMMON_USER_LOGON_TO_COMPUTER_HISTORY = 9130;
    public static final int COMMON_USER_LOGON_TO_DC_HISTORY = 9140;
    public static final int COMMON_CURRENTLY_COMPUTER_LOGON = 9200;
    public static final int COMMON_COMPUTER_HISTORY_DETAIL_VIEW = 9300;
    
    
    // Constants for USERPOLICY, COMPUTERPOLICY and GPO_BEING_EDITED column
    public static final int ALL_SETTINGS_ENABLED = 0;
    /**
     * These values work as two bits: 1 marks user settings disabled, 2 marks computer settings
     * disabled, and 3 equals 1 | 2 for both. Testing a value with & 1 or & 2 recovers each half,
     * and 0 has neither bit set.
     */
    public static final int USER_SETTINGS_DISABLED = 1;
    public static final int COMPUTER_SETTINGS_DISABLED = 2;
    public static final int ALL_SETTINGS_DIABLED = 3;


    /**
     * Top-level category ids step by thousands, with configuration at 2000, patch at 3000 and
     * tools at 4000; REGISTRY_EXPORT_HISTORY sits next to tools at 4001.
     */
    public static final int CONFIGURATION_REPORTS = 2000;    
    public static final int PATCH_REPORTS = 3000;
    public static final int TOOLS_REPORTS = 4000;
    public static final int REGISTRY_EXPORT_HISTORY = 4001;
    /**
     * TASK_STATUS_DETAILS and TASK_HISTORY follow DETAILS_REPORT (1000) at 1001 and 1002.
     */
    public static final int TASK_STATUS_DETAILS = 1001;
    public static final int TASK_HISTORY = 1002;
    
    public static final int AD_COMPLETE_UPDATE = 5000;
    public static final int AD_MODIFIED_UPDATE = 5001;

    /**
     * The update states run from 5002 to 5006, and AD object changes use 5101 to 5103.
     * AD_UPDATE_COMPLETED (5002) equals CUSTOM_GROUP, and AD_OBJECT_MODIFIED (5102) equals
     * CUSTOM_GROUP_COMPUTERS.
     */
    public static final int AD_UPDATE_COMPLETED    = 5002;
    public static final int AD_UPDATE_INCOMPLETE   = 5003;
    public static final int AD_UPDATE_INPROGRESS   = 5004;
    public static final int AD_UPDATE_YETTOSTART   = 5005;
    public static final int AD_UPDATE_FAILURE   = 5006;

    public static final int AD_OBJECT_ADDED   = 5101;
    public static final int AD_OBJECT_MODIFIED   = 5102;
    public static final int AD_OBJECT_DELETED   = 5103;

    /**
     * Computer inventory views use 1110 to 1116 and 1119, and software views use 1130 to 1138;
     * PROHIBITED_SOFTWARE (1135) is declared after 1138.
     */
    public static final int COMP_BY_OS = 1110;
    public static final int COMP_BY_MANUFACTURER = 1111;
    public static final int COMP_BY_MEMORY = 1112;
    public static final int COMP_BY_AGE = 1113;
    public static final int COMP_BY_DEVICE_TYPE = 1114;  
    public static final int COMP_BY_HARDWARES = 1115;
    public static final int COMP_BY_HARDWARE_TYPE = 1116;
    public static final int MAPPED_LOGICAL_DISKS = 1119;
    public static final int COMP_BY_SOFTWARE = 1130;
    public static final int COMP_BY_SOFTWARE_VENDOR = 1131;
    public static final int COMP_BY_SOFTWARE_VOLUME = 1132;
    public static final int SOFTWARE_USAGE_BY_COMPUTER = 1134;
    public static final int SOFTWARE_PRODUCT_KEYS = 1137;
    public static final int COMPUTER_WITH_OR_WITHOUT_SOFTWARE = 1138;
    public static final int PROHIBITED_SOFTWARE = 1135;
    public static final int INVENTORY_DETAILS = 1140;
    /**
     * Inventory detail ids run from 1902 to 1906, with COMPUTER_BY_SERVICES (1907) and
     * SHARE_DETAILS (1909) below; 1908 is unassigned.
     */
    public static final int INVENTORY_SERVICES_DETAILS = 1902;
    public static final int INVENTORY_SYS_USERS_DETAILS =1903;
    public static final int INVENTORY_GROUPS_DETAILS =1904;
    public static final int INVENTORY_SW_DETAILS =1905;
    public static final int INVENTORY_SHARE_DETAILS=1906;

    public static final int SW_EXEC_STATUS = 35107;
    public static final int COLLECTION_EXEC_STATUS = 35108;
    public static final int INVENTORY_SYSTEM_GROUP_USERS = 1150;
    public static final int SOFTWARE_INV_SUB_CATEGORY = 1101;
    public static final int PROHIBITED_SOFTWARE_REPORT_VIEW = 1133;
    public static final int SW_METERING_REPORT_VIEW = 1200;
    public static final int USER_SPECIFIC_SOFTWARE = 1201;
    public static final int LICENCES_TO_BE_RENEWED = 1144;
    public static final int COMPUTER_BY_SERVICES = 1907;
    public static final int SHARE_DETAILS=1909;

    /**
     * Warranty and computer status views use 2301 to 2304, security detail views use 6100 to 6102,
     * and file views continue at 6103 and 6104.
     */
    public static final int SOON_TO_EXPIRE_WARRANTY = 2301;
    public static final int EXPIRED_WARRANTY = 2302;
    public static final int UNIDENTIFIED_COMPUTER = 2303;
    public static final int UNMANAGED_COMPUTER = 2304;
    public static final int ANTIVIRUS_DETAILS= 6100;
    public static final int BITLOCKER_DETAILS= 6101;
    public static final int FIREWALL_DETAILS= 6102;

    public static final int FILE_BY_CATEGORY= 6103;
    public static final int FILE_BY_EXTENSION= 6104;

    /**
     * These INV_ ids (2102 to 2131) are separate from the INVENTORY_ ids at 201 to 203 and do not
     * share values with them.
     */
    public static final int INV_WORKSTATION = 2102;
    public static final int INV_HARDWARE = 2111;
    public static final int INV_SOFTWARE = 2121;
    public static final int INV_SOFTWARE_DETAIL = 2122;

    public static final int INV_SCAN_STATUS = 2131;
    
    //Action Log Viewer
    public static final int ACTION_LOG_VIEWER = 10000;
    public static final int ALL_EVENT_VIEWER = 10100;

    //Power View Constants
    public static final int POWER_TRACKING_LIST = 12101;
    /**
     * The power list and history ids sit at 12101 and 12134, while the per-computer and per-date
     * views use 5372 to 5374.
     */
    public static final int POWER_HISTORY_REPORT = 12134;
    public static final int POWER_COMPUTER_VIEW = 5372;
    public static final int POWER_DATE_VIEW = 5373;
    public static final int POWER_DETAIL_DATE_VIEW = 5374;
    
    //CUSTOM GROUPS
    public static final int CUSTOM_GROUP = 5002; 
    public static final int CUSTOM_GROUP_COMPUTERS = 5102; 
    public static final int CUSTOM_GROUP_USERS = 5202;
    public static final int CRITERIA_GROUP_COMPUTERS = 5302; 
    
    public static final int RDS_HISTORY_VIEW=7102;
    
    //MDM_report 
    
    public static final int APP_BY_DEVICE = 40101;
    public static final int DEVICE_WITH_OR_WITHOUT_APP = 40102;
    public static final int BLACKLIST_APP = 40103;
    public static final int DEVICE_BY_BLACKLIST_APP = 40104;
    public static final int NEW_APP = 40105;
    public static final int DEVICE_BY_MODEL = 40201;
    public static final int ROOTED_DEVICES = 40301;
    public static final int DEVICES_BY_ENCRYPTION = 40302;
    public static final int JAIL_BROKEN_DEVICES = 40303;
    public static final int DEVICE_BY_PASSCODE_TYPE = 40401;    
    public static final int DEVICE_BY_ENROLLMENT_TIME = 40402;
    public static final int INACIVE_DEVICES = 40403;
    /**
     * MDM_INNER_VIEW_LIST (40010) and DEVICES_BY_APP (40020) sit between MDM_LIST (40000) and the
     * 401xx app ids.
     */
    public static final int MDM_INNER_VIEW_LIST = 40010;
    public static final int DEVICES_BY_APP = 40020;
    public static final int CHAT_HISTORY_VIEW = 50021;
    public static final int USB_REPORT_VIEW = 1521;
    
    /**
     * The package ids 3002 to 3006 fall inside the PATCH_REPORTS thousand (3000); 3001 is
     * unassigned.
     */
    public static final int ANNOUNCEMENT_DETAILS =3002;
    public static final int PACKAGE_DETAILS =3003;
    public static final int PUBLISHED_PACKAGE_DETAILS =3004;
    public static final int PACKAGE_SUMMARY =3005;
    public static final int AUTOUPDATE_SUMMARY =3006;
    
    //Policy details report
    public static int POLICY_DETAILS=2200;
    
    //FileScanner Report Constants
    public static final int FILE_SCAN_SUMMARY = 30001;
    
	// Page ID Constants
    public static final int REPORT_PAGE_ID = 1600;
    public static final int ACTIVE_DIR_REPORT_PAGE_ID = 1601;
    public static final int PATCH_SCAN_SYSTEM_PAGE_ID = 1206;
    public static final int ALL_PATCHES_PAGE_ID = 1205;
    public static final int ALL_SYSTEMS_PAGE_ID = 1203;
    
    /**
     * ADCOMPUTER_LOCAL (6200) sits directly below the local account views at 6201 to 6205 that
     * follow.
     */
    public static final int ADCOMPUTER_LOCAL = 6200;

    public static final int COMPUTER_DISABLED_USER_ACCOUNTS = 6201;
    public static final int COMPUTER_USER_ACCOUNTS_NO_PASS = 6202;
    public static final int COMPUTER_GUEST_ACCOUNT_ENABLED = 6203;
    public static final int COMPUTER_DEFAULT_ADMIN_ENABLED = 6204;
    public static final int COMPUTER_USER_ACCOUNTS_HAVING_NON_CHANGEABLE_PASS = 6205;
    

}
