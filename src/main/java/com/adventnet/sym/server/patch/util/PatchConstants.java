/*
 * Holds shared named values for patch work: integer codes for file actions, errors, platforms,
 * report kinds, and download and sync states, plus string keys and status labels. Nothing here
 * runs, and every member is a public static final field that callers read directly. The Java
 * compiler inlines the int and String constants into the code that uses them, so changing a value
 * needs those callers recompiled. Several integer groups reuse the same small numbers, so a value
 * only has meaning together with the group it came from.
 */
package com.adventnet.sym.server.patch.util;

public class PatchConstants {
    /**
     * Action codes run from 1 to 10 with no gaps or repeats; the same small numbers also appear
     * below as platform, type and edition codes.
     */
    public static final int EXTRACT_ACTION = 1;
    public static final int DOWNLOAD_ACTION = 2;
    public static final int RUN_ACTION = 3;
    public static final int ZIP_ACTION = 4;
    public static final int UPDATEXML_ACTION = 5;
    public static final int DELETEDIR_ACTION = 6;
    public static final int CREATEDIR_ACTION = 7;
    public static final int DELETEFILE_ACTION = 8;
    public static final int STOREFILE_ACTION = 9;
    public static final int CHECKSUM_ACTION = 10;

    /**
     * Error codes form the consecutive range 5100 to 5106, well clear of the action codes, so a
     * number in that range cannot be mistaken for an action.
     */
    public static final int NW_PATH_ERROR = 5100;
    public static final int ACCESS_ERROR = 5101;
    public static final int NW_PROVIDER_ERROR = 5102;
    public static final int CONTROL_BLOCK_ERROR = 5103;
    public static final int TIMEOUT_ERROR = 5104;
    public static final int LOCK_ERROR = 5105;
    public static final int OS_ERROR = 5106;

    /*
     * Patch Management Constants.
     */
    public static final String PACTH_DOWNLOAD_STARTTIME = "PACTH_DOWNLOAD_STARTTIME";
    /**
     * Each of these keys holds its own field name as text, so the name and the stored string match
     * exactly.
     */
    public static final String LINUX_DEP_DOWNLOAD_STARTTIME = "LINUX_DEP_DOWNLOAD_STARTTIME";
    public static final String GENERATE_APD_XML = "GENERATE_APD_XML";
    public static final String REDHAT_DEP_DOWNLOAD_STARTTIME = "REDHAT_DEP_DOWNLOAD_STARTTIME";
    public static final String PATCH_PRODUCT_ZIP_CREATED_TIME = "PATCH_PRODUCT_ZIP_CREATED_TIME";

    public static final String PATCH_STATUS_DECLINED = "Declined";

    /**
     * The progress keys drop the -ING of their field names: CHECKING_FOR_UPDATES holds
     * "CHECK_FOR_UPDATES", so any comparison with stored text must use the value, not the field
     * name.
     */
    public static final String CONNECTING_TO_SERVER = "CONNECT_TO_SERVER";
    public static final String CHECKING_FOR_UPDATES = "CHECK_FOR_UPDATES";
    public static final String CHECKING_FOR_MAC_UPDATES = "CHECK_FOR_MAC_UPDATES";
    public static final String CHECKING_FOR_LINUX_UPDATES = "CHECK_FOR_LINUX_UPDATES";

    public static final String DOWNLOADING_SQLS = "DOWNLOAD_SQLS";
    public static final String DOWNLOADING_MAC_SQLS = "DOWNLOAD_MAC_SQLS";
    public static final String DOWNLOADING_LINUX_SQLS = "DOWNLOAD_LINUX_SQLS";
    public static final String DOWNLOADING_DEBIAN_SQLS = "DOWNLOAD_DEBIAN_SQLS";
    public static final String DOWNLOADING_SCAN_DATA = "DOWNLOAD_SCAN_DATA";
    public static final String DOWNLOADING_MAC_SCAN_DATA = "DOWNLOAD_MAC_SCAN_DATA";
    public static final String DOWNLOADING_LINUX_SCAN_DATA = "DOWNLOAD_LINUX_SCAN_DATA";
    public static final String DOWNLOADING_DEBIAN_SCAN_DATA = "DOWNLOAD_DEBIAN_SCAN_DATA";

    public static final String DOWNLOAD_SYNC_WINDOWS_DATA = "DOWNLOAD_SYNC_WINDOWS_DATA";
    public static final String DOWNLOAD_SYNC_MAC_DATA = "DOWNLOAD_SYNC_MAC_DATA";
    public static final String DOWNLOAD_SYNC_LINUX_DATA = "DOWNLOAD_SYNC_LINUX_DATA";
    public static final String DOWNLOAD_SYNC_DEBIAN_DATA = "DOWNLOAD_SYNC_DEBIAN_DATA";

    public static final String SYNCING_SECURE_UPDATE = "SYNC_SECURE_UPDATE";
    public static final String SYNCING_NON_SECURE_UPDATE = "SYNC_NON_SECURE_UPDATE";
    public static final String SYNCING_TU = "SYNC_TU";
    public static final String SYNCING_DEF_UPDATE = "SYNC_DEF_UPDATE";
    public static final String SYNCING_MAC_UPDATE = "SYNC_MAC_UPDATE";
    public static final String SYNCING_SP_UPDATE = "SYNC_SP_UPDATE";
    public static final String SYNCING_LINUX_UPDATE = "SYNC_LINUX_UPDATE";
    public static final String SYNCING_DEBIAN_UPDATE = "SYNC_DEBIAN_UPDATE";

    public static final String PREPAREING_PATCH_SCAN = "PREPARE_PATCH_SCAN";

    /**
     * Unlike the keys above, these statuses are readable phrases with spaces and mixed case, such
     * as "In progress", so string matches against them depend on exact case and spacing.
     */
    public static final String UPDATE_DB_STATUS = "Sync Status";
    public static final String COMPLETE_STATUS = "Completed";
    public static final String INPROGRESS_STATUS = "In progress";
    public static final String FAIL_STATUS = "Failed";

    public static final int WINDOWS_PLATFORM = 1;
    public static final int MAC_PLATFORM = 2;
    public static final int LINUX_PLATFORM = 3;

    public static final String TOTAL_SYSTEM = "TOTAL_SYSTEM";
    public static final String SCANNED_SYSTEM = "SCANNED_SYSTEM";
    public static final String MISSING_SYSTEM = "MISSING_SYSTEM";
    public static final String INSTALLED_SYSTEM = "INSTALLED_SYSTEM";
    public static final String FAILED_SYSTEM = "FAILED_SYSTEM";
    
    /**
     * These four labels line up in order with the numeric ids 201 to 204 further down.
     */
    public static final String INSTALLED = "Installed";
    public static final String MISSING = "Missing";
    public static final String PARTIAL = "Partial";
    public static final String UNKNOWN = "Unknown";
    
    public static final String ENABLE_DIFF_SCAN = "ENABLE_DIFF_SCAN";
    public static final String ENABLE_ONE_TIME_FULL_SCAN = "ENABLE_ONE_TIME_FULL_SCAN";
    public static final String FULL_SCAN_UPDATED_TIME = "FULL_SCAN_UPDATED_TIME";
    
    public static final String LAST_TECH_SUMMARY_TASK_TIME = "LAST_TECH_SUMMARY_TASK_TIME";
    public static final String IS_FULL_SUMMARY_REQUIRED = "IS_FULL_SUMMARY_REQUIRED";
    public static final String WIN10_FEATURE_PACK_LIST="windows10_feature_packs";

    public static final int TECH_PATCH_REPORTS = 11;
    public static final int TECH_SYSTEM_REPORTS = 12;
    public static final int TECH_FULL_REPORTS = 13;
    
    /**
     * The ids follow the label order above: Installed 201, Missing 202, Partial 203, Unknown 204.
     */
    public static final int INSTALLED_ID = 201;
    public static final int MISSING_ID = 202;
    public static final int PARTIAL_ID = 203;
    public static final int UNKNOWN_ID = 204;
    
    /**
     * Health values rise from 0 to 3, with 0 as the no-data value, so HEALTHY 1 < VULNERABLE 2 <
     * HIGHLY_VULNERABLE 3 orders the states by their names.
     */
    public static final int HIGHLY_VULNERABLE = 3;
    public static final int VULNERABLE = 2;
    public static final int HEALTHY = 1;
    public static final int HEALTH_UNAVAILABLE = 0;
    
    public static final int PUBLIC_GENERATION = 1;
    public static final int PRIVATE_GENERATION = 2;
    public static final int LOCAL_GENERATION = 3;
    
    /**
     * Only 0 and 1 are defined here, so this flag works as a boolean stored as an int.
     */
    public static final int NOT_SUPERSEDED = 0;
    public static final int SUPERCEDED_PATCH = 1;
    
    /*Patch Clean up Constants*/
    public static final String PATCH_CLEANUP_MODULE = "PatchStoreCleanup";
	/**
	 * These two cleanup codes are 1 and 2, which collide with other groups, so they only mean
	 * something under the cleanup module name above.
	 */
	public static final int GET_PATCH_STORE_DIR_SIZE = 1;
	public static final int PATCH_DB_SETTINGS_UPDATE = 2;
	
	public static final String PATCH_DB_UPDATE = "Patch Vulnerability Database Report";
	
	/**
	 * Download states are not numbered by progress: in progress is 220, success 222, failed 223,
	 * yet to download 224 and redownload 225, so test them by equality rather than by range.
	 */
	public static final int PATCH_DOWNLOAD_FAILED = 223;
	public static final int PATCH_DOWNLOAD_SUCCESS = 222;
	public static final int PATCH_DOWNLOAD_INPROGRESS	= 220;
	public static final int PATCH_DOWNLOAD_YETTODOWNLOAD	= 224;
	public static final int PATCH_DOWNLOAD_REDOWNLOAD	= 225;
	
	public static final int WIN_OS_TYPE	= 1;
	public static final int WIN_TP_TYPE	= 2;
	public static final int MAC_OS_TYPE	= 3;
	public static final int MAC_TP_TYPE	= 4;
	public static final int INV_TYPE = 11;
	public static final int MDM_TYPE = 21;

	/**
	 * Failure is 2 and success is 1, so the numeric order does not follow the progress 3, then
	 * ready 4 sequence.
	 */
	public static final int DOMAIN_ACCESS_FAILED = 2;
	public static final int DOMAIN_ACCESS_SUCCESS = 1;
    public static final int DOMAIN_ACCESS_PROGRESS = 3;
    public static final int DOMAIN_ACCESS_READY = 4;

	/**
	 * Each flavor is a distinct power of two (4, 8, 16, 32, 128). This means a set of them joined
	 * with bitwise OR can be split back with AND: UBUNTU | DEBIAN is 12, and 12 & CENTOS is 0.
	 */
	public static final int UBUNTU	= 4;
	public static final int DEBIAN	= 8;
	public static final int CENTOS	= 16;
	public static final int REDHAT	= 32;
	public static final int SUSE = 128;
	public static final int COMMON_LANGUAGE_ID = 0;
	/**
	 * Lists all five flavors in ascending value; LINUX_FLAVORS_SD keeps only the first two, Ubuntu
	 * and Debian.
	 */
	public static final Integer[] LINUX_FLAVORS = {UBUNTU, DEBIAN, CENTOS, REDHAT,SUSE};
	public static final Integer[] LINUX_FLAVORS_SD = {UBUNTU, DEBIAN};

	/**
	 * Scan types are 0, then 11 to 13; 11 also equals INV_TYPE, so the two groups overlap.
	 */
	public static final int COMMON_SCAN_TYPE = 0;
	public static final int WINDOWS_OS_SCAN_TYPE = 11;
	public static final int WINDOWS_TP_SCAN_TYPE = 12;
	public static final int WINDOWS_AV_SCAN_TYPE = 13;
        
        public static final int TOP_5_VULNERABLE_PATCHES = 35;
        public static final int SEVERITY_COUNTS = 34;
        public static final int SYSTEM_HEALTH_GRAPH= 5;
        public static final int PATCH_STATUS_NETWORK= 6;

        /**
         * Unlike the other numeric members, this is a boxed Long rather than an int.
         */
        public static final Long PATCH_HOMEPAGE = 1202L;
        public static final String DS_DIRECT_DOWNLOAD="DirectDownloadEnabled";

        /**
         * These codes are digit strings, so they match "101" through equals, not the int 101.
         */
        public static final String APD_COLLN_VER_CHANGES = "101";
        public static final String GENERATE_CPS_XML = "102";
        
        /*REDHAT*/
        public static final String REDHAT_SERVER = "server";
        public static final String REDHAT_CLIENT = "client";
        public static final String REDHAT_WORKSTATION = "workstation";
        /**
         * Sync codes (2, 3, 6, 7) and subscription codes (0, 1, 5 to 8) overlap. The value 6 is
         * both REDHAT_SYNC_SUCCESS and REDHAT_SUBS_VALID_TIMEOUT, and 7 is both
         * REDHAT_SYNC_FAILURE and REDHAT_SUBS_NOT_REACHABLE, so a stored number must be read with
         * its group.
         */
        public static final int REDHAT_SYNC_YETTOSYNC = 2;
        public static final int REDHAT_SYNC_SUCCESS = 6;
        public static final int REDHAT_SYNC_INPROGRESS = 3;
        public static final int REDHAT_SYNC_FAILURE = 7;
        public static final int REDHAT_SUBS_SUCCESS = 1;
        public static final int REDHAT_SUBS_FAILURE = 0;
        public static final int REDHAT_SUBS_VALID_INPROGRESS = 5;
        public static final int REDHAT_SUBS_VALID_TIMEOUT = 6;
        public static final int REDHAT_SUBS_NOT_REACHABLE = 7;
        public static final int REDHAT_SUBS_VERSION_INCOMPATIBLE = 8;
        /*SUSE*/
        public static final String SUSE_TASK_FREQUENCY = "SUSE_TASK_FREQUENCY";
        public static final String SUSE_AUTH_URL = "SUSE_AUTH_URL";
        
        /*Desktop Central Patch Upload*/
        public static final String PATCH_UPLOAD = "UploadPatchEnabled";
        public static final String PATCH_ROADMAP_HOME_PAGE="home";
        public static final String PATCH_ROADMAP_PATCH_PAGE="patch";
        
        /**
         * The complementary pair ">" and "<=" splits any threshold cleanly: every value satisfies
         * exactly one of them.
         */
        public static final String GREATER_THAN = ">";
        public static final String LESS_EQUAL = "<=";


//Product edition identifiers
        public static final int DCEE    = 1 ;
	public static final int PMP     = 2 ;
        public static final int VMP     = 3 ;
        public static final int VMPOD   = 4 ;    
        public static final int DCODEE  = 5 ;
	public static final int PMPODEE = 6 ;
        
}
