/*
 * Groups integer and string codes in one interface that extends the framework's constant
 * interface, so any class that implements or references it sees both sets. Most values are
 * configuration type ids, grouped by numeric range. The other groups cover collection kinds and
 * states, registry and folder-redirection operations, apply modes, platforms, broadcast states and
 * action kinds. The same numbers are reused across groups, so a code only has meaning together
 * with the field or column it is stored in.
 */
package com.adventnet.sym.server.config;

/**
 * Interface fields are compile-time constants that javac inlines into callers, so changing a value
 * here needs every user to be recompiled. A constant declared here hides any constant of the same
 * name inherited from the parent interface.
 */
public interface ConfigConstants extends com.me.devicemanagement.framework.server.config.ConfigConstants {
    //config type ids
    public static final int INTERNET_EXPLORER = 100;
    /**
     * Shares the value 100 with INTERNET_EXPLORER, so a stored 100 matches both names in any
     * comparison.
     */
    public static final int BROWSER_SETTINGS = 100;  // Browser settings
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
    public static final int POWER_MGMT = 129;
    public static final int FILE_FOLDER = 130;
    public static final int PERMISSION_MGMT = 131;
    /**
     * Listed out of numeric order, since 135 falls between OUTLOOK_PROFILE 134 and FILE_BACKUP
     * 136, so check a new id against the whole list and not only the neighbouring lines.
     */
    public static final int INSTALL_CERTIFICATE = 135;
    public static final int APPEARANCE_AND_PERSONALIZATION = 132;
    public static final int WIRELESS = 133;
    public static final int OUTLOOK_PROFILE = 134;
    public static final int FILE_BACKUP = 136;

    public static final int FONT = 137;
	
    /**
     * Windows patch and deployment ids use the 150s and 160s, apart from the configuration ids
     * above.
     */
    public static final int PATCH_INSTALL = 151;
    public static final int SERVICEPACK_INSTALL = 152;
    public static final int PATCH_UNINSTALL = 153;
    public static final int TESTGROUP_DEPLOY_WINDOWS = 154;
    public static final int AUTO_PATCH_DEPLOY = 163;
    public static final int SCH_PATCH_SCAN = 161 ;
    public static final int AUTO_PATCH_INSTALL = 162 ;
    public static final int SECURE_USB = 171 ;
	
	public static final int DISK_DEFRAGMENTER = 200;
    public static final int CHECK_DISK = 201;
    public static final int CLEAN_UP_DISK = 202;
    public static final int WAKE_ON_LAN = 203;
    
    public static final int ANNOUNCEMENT=251;

    /**
     * Collection kinds run from 1 to 3 and share numbers with the state codes below; for example,
     * USER_COLLECTION and DELETED_COLLECTION are both 2.
     */
    public static final int COMPUTER_COLLECTION =1;

    public static final int USER_COLLECTION =2;

    public static final int ALL_COLLECTION =3;


    /**
     * Collection state codes, with 0 for a live collection and no name given to 1.
     */
    public static final int ALIVE_COLLECTION =0;
    public static final int DELETED_COLLECTION =2;

    public static final int TRASH_COLLECTION =3;
    
    /**
     * Registry operation codes 0 to 3, which keep value edits apart from subkey edits.
     */
    public static final int REG_DELETION = 0; //registry value deletion
	public static final int REG_ADDITION = 1; //registry value addition
	public static final int REG_ADD_KEY = 2; //registry Subkey addition
	public static final int REG_DEL_KEY = 3; // registry subkey deletion
    
    public static final int DONT_COPY_FOLDER = 0;
	public static final int COPY_FOLDER = 1;
	public static final int RESET_FOLDER_REDIRECTION = 2;
        
         /**
          * Apply modes start at 1, the same number as SCHEDULED, CUSTOMIZED and
          * REGENERATE_XML_ASYN, so the context decides which meaning applies.
          */
         public static final int APPLY_ONCE = 1;
	public static final int APPLY_ALWAYS = 2;
	
	public static final int CUSTOMIZED = 1;
	/**
	 * Mac ids use the 400s and the Linux ids below use the 800s, and each platform's test-group
	 * deploy id sits in its own range: 154, 454 and 854.
	 */
	public static final int MAC_PATCH_INSTALL = 401;
	public static final int SCH_MAC_PATCH_SCAN = 402;
	public static final int AUTO_MAC_PATCH_INSTALL = 403;
	public static final int MAC_INSTALLER = 451;
	public static final int AUTO_MAC_PATCH_DEPLOY = 461;
	public static final int TESTGROUP_DEPLOY_MAC = 454;
	
	public static final int LINUX_PATCH_INSTALL = 800;
	public static final int SCH_LINUX_PATCH_SCAN = 801 ;
	public static final int AUTO_LINUX_PATCH_INSTALL = 802;
	public static final int LINUX_INSTALLER = 803;
	public static final int AUTO_LINUX_PATCH_DEPLOY = 804;
	public static final int MESSAGEBOX_LINUX = 814;
	public static final int CUSTOMSCRIPT_LINUX = 815;
	public static final int TESTGROUP_DEPLOY_LINUX = 854; 
	
	/**
	 * Platform codes, with 0 kept for an unknown platform.
	 */
	public static final int UNKNOWN_PF=0;
	public static final int WINDOWS_PF= 1;
	public static final int MAC_PF = 2;
	public static final int LINUX_PF = 3;
	
	public static final int SCHEDULED = 1;
        
         /**
          * Broadcast status codes, numbered 8 to 10.
          */
         public static final int READY_TO_BROADCAST = 8;  
        public static final int BROADCAST_IN_PROGRESS = 9;
        public static final int WAKE_UP_FAILED = 10;
       
        /**
         * Inventory task ids use the 1900s: the scan task is 1900, and 1901 and 1902 follow
         * further down.
         */
        public static final int INV_SCAN_TASK = 1900;
        
        public static final int GATEKEEPER = 405;
        public static final int LOGINWINDOW = 406;
        public static final int SYSTEMPREFERENCE = 407;
        public static final int LOGINITEMS = 408;
        public static final int NETWORK_MOUNTS = 409;
        public static final int ENERGYSAVER = 410;
        public static final int FONTS = 411;
        public static final int WEBCLIPS_OSX = 413;
        
        public static final int SERVICE_SEARCH_SQL = 11101;
        public static final int REGENERATE_XML_ASYN = 1;
		
		public static final int MESSAGEBOX_OSX = 414;
		public static final int CUSTOMSCRIPT_OSX =415;
		
		public static final int WINDOWS_PUBLISHER = 452;
		
		public static final int INV_BLOCK_EXEC = 1902;
		public static final int INV_SOFTWARE_UNINSTALL = 1901;
		
		/**
		 * Target type names held as strings, for code that compares text instead of numbers.
		 */
		public static final String COMPUTER_TYPE = "Computer";
            public static final String USER_TYPE = "User";
    
    /**
     * ACTION_CONFIG is a config type id. The three action kinds after it are separate codes that
     * start at 0, and ACTION_CONFIG_NAME holds the same name as text.
     */
    public static final int ACTION_CONFIG = 501;
    public static final int FILTER_BASED_ACTION = 0;
    public static final int UNINSTALL_SOFTWARE_ACTION = 1;
    public static final int KILL_PROCESS_ACTION = 2;
    public static final String ACTION_CONFIG_NAME="ACTION_CONFIG";
    
}
