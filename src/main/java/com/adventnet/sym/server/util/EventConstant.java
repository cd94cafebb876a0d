/*
 * Declares integer event ids, plus one user-name string, and adds them to the constants inherited
 * from the framework EventConstant that this class extends. Every field is a public static final
 * compile-time constant, so the ids can serve as switch case labels. The ids are grouped by
 * feature into numeric bands, but declaration order does not follow value order. A new id must
 * therefore be checked against every band in the class, not only against the lines next to it.
 */
package com.adventnet.sym.server.util;

/**
 * Because this class extends the framework class, a reference through this class name reaches
 * constants from either class. A field declared here with the same name as an inherited one would
 * hide the inherited one for code that names this class.
 */
public class EventConstant extends com.me.devicemanagement.framework.server.eventlog.EventConstant{
    
    /**
     * Each int here is a compile-time constant, so javac copies the number into every class that
     * uses it. Changing a value takes effect in those classes only once they are recompiled. The
     * config ids use 101 to 104 and then jump to 138 and 143 to 145, because the values in between
     * belong to other features below.
     */
    public static final int CONFIG_DEPLOY_SUCCESS=101;
    public static final int CONFIG_DEPLOY_FAILURE=102;
    public static final int CONFIG_DEPLOY_INFO=103;
    public static final int CONFIG_DEPLOY_INPROGRESS=104;
    public static final int CONFIG_RENAME_SUCCESS=138;
    public static final int CONFIG_RESUME_SUCCESS=143;
    public static final int CONFIG_SUSPEND_SUCCESS=144;
    public static final int CONFIG_SETTING_SUCCESS=145;    
    /**
     * The script sync ids 146 and 147 sit in the run of config values, not beside the script ids
     * 134 to 137 declared further down.
     */
    public static final int SCRIPT_SYNC_SUCCESS=146;
    public static final int SCRIPT_SYNC_FAILED=147;

    /**
     * Patch download, resource scan at 109 to 112 and the SP download ids at 127 to 130 follow the
     * same four-step pattern: success, failure, then an available or info state, then in progress.
     */
    public static final int PATCH_DOWNLOAD_SUCCESS=105;
    public static final int PATCH_DOWNLOAD_FAILURE=106;
    public static final int PATCH_DOWNLOAD_AVAILABLE=107;
    public static final int PATCH_DOWNLOAD_INPROGRESS=108;

    public static final int RESOURCE_SCAN_SUCCESS=109;
    public static final int RESOURCE_SCAN_FAILURE=110;
    public static final int RESOURCE_SCAN_INFO=111;
    public static final int RESOURCE_SCAN_INPROGRESS=112;

    public static final int VULNERABILITY_UPDATE_SUCCESS=113;
    public static final int VULNERABILITY_UPDATE_FAILURE=114;
    public static final int VULNERABILITY_UPDATE_INFO=115;

    /**
     * In the low-hundreds band this class leaves 116 to 118, 121, 122 and 139 unassigned.
     */
    public static final int SCHEDULE_INFO=119;
    public static final int SCHEDULE_ERROR=120;

    public static final int SCRIPT_CREATED=134;
    public static final int SCRIPT_MOFIDIED=135;
    public static final int SCRIPT_DELETED=136;
    public static final int SCRIPT_SHARED=137;

    /**
     * 4000 stands alone. No other id in this class lies between 3121 and 9000.
     */
    public static final int GENERAL_EXECUTEQUERY_BAT=4000;

    public static final int SP_DOWNLOAD_SUCCESS=127;
    public static final int SP_DOWNLOAD_FAILURE=128;
    public static final int SP_DOWNLOAD_AVAILABLE=129;
    public static final int SP_DOWNLOAD_INPROGRESS=130;
    
        
   
    /**
     * 123 to 126 fill the gap between the schedule ids 119 and 120 and the SP download ids that
     * start at 127.
     */
    public static final int PATCH_STATUS_UPDATE_INFO=123;
    public static final int PATCH_STATUS_UPDATE_ERROR=124;
    public static final int CONFIG_DELETE_SUCCESS=125;
    public static final int CONFIG_DELETE_FAILURE=126;
    
        
    /**
     * The order of these lines carries no meaning: 3103 is declared before 3102. Only the values
     * matter when ids are compared.
     */
    public static final int PATCH_DECLINE = 3100;
    public static final int APP_DECLINE = 3101;
    public static final int FAM_DECLINE = 3103;
    public static final int PATCH_APPROVE = 3102;
    public static final int REDHAT_NOMINATION_SAVED = 3110;
    public static final int SUSE_KEY_SAVED = 3111;
    public static final int PATCH_UPLOAD_SUCCESS=3120;
    public static final int PATCH_UPLOAD_INITIATED=3121;
        
    
    /**
     * These four ids sit just below the 3100 band of decline and approve ids, in success and
     * failure pairs for add and modify.
     */
    public static final int TEST_GROUP_ADD_SUCCESS=3001;
    public static final int TEST_GROUP_ADD_FAILURE=3002;
    public static final int TEST_GROUP_MODIFY_SUCCESS=3003;
    public static final int TEST_GROUP_MODIFY_FAILURE=3004;
    
    public static final int INVENTORY_OPERATION_SUCCESS=131;
    public static final int INVENTORY_OPERATION_FAILURE=132;
    
    /**
     * The uninstall ids form the only pair in the 1000 band. The run from 1100 starts separately.
     */
    public static final int SW_UNINSTALL_SUCCESS=1001;
    public static final int SW_UNINSTALL_FAILURE=1002;
    
    /**
     * From 1100 to 1143 every value is used exactly once, in declaration order, so the next free
     * id in this run is 1144.
     */
    public static final int PROHIBITED_SW_USAGE_APPROVED=1100;
    public static final int PROHIBITED_SW_USAGE_REJECTED=1101;
    
    public static final int SCAN_SCHEDULE_DELETED=1102;
    public static final int SCAN_SCHEDULE_DISABLED=1103;
    public static final int SCAN_SCHEDULE_ENABLED=1104;    
    
    public static final int SW_METERING_ENABLED=1105;
    public static final int SW_METERING_DISABLED=1106;
    
    public static final int SCAN_SETTINGS_UPDATED=1107;
    
    public static final int EMAIL_ALERTS_ENABLED=1108;
    public static final int EMAIL_ALERTS_DISABLED=1109;
    public static final int INV_ALERTS_HISTORY_DURATION_CHANGED=1110;
    public static final int PROHIBIT_SOFTWARE_ADDED=1111;
    public static final int PROHIBIT_SOFTWARE_REMOVED=1112;
    public static final int PROHIBIT_AUTO_UNINSTALL_STATUS=1113;
    public static final int PROHIBIT_GLOBAL_EXCLUSION_ADDED=1114;
    public static final int PROHIBIT_GLOBAL_EXCLUSION_REMOVED=1115;
    public static final int PROHIBIT_EXCLUSION_ADDED=1116;
    public static final int PROHIBIT_EXCLUSION_REMOVED=1117;
    public static final int BLOCK_POLICY_ADDED=1118;
    public static final int BLOCK_POLICY_REMOVED=1119;
    public static final int BLOCK_POLICY_MODIFIED=1120;
    public static final int INVENTORY_SCAN_ALL_COMPUTES=1121;
    public static final int METERING_RULE_ADDED=1122;
    public static final int METERING_RULE_REMOVED=1123;
    public static final int METERING_RULE_MODIFIED=1124;
    public static final int METERING_RULE_ENABLED=1125;
    public static final int METERING_RULE_DISABLED=1126;
    public static final int FILE_SCAN_RULE_ADDED=1127;
    public static final int FILE_SCAN_RULE_REMOVED=1128;
    public static final int FILE_SCAN_RULE_MODIFIED=1129;
    public static final int FILE_SCAN_RULE_ENABLED=1130;
    public static final int FILE_SCAN_RULE_DISABLED=1131;
    
	public static final int LICENSE_ADDED = 1132;
    public static final int LICENSE_MODIFIED = 1133;
    public static final int LICENSE_REMOVED = 1134;

    public static final int GROUP_ADDED = 1135;
    public static final int GROUP_REMOVED = 1136;
	public static final int CATEGORY_ADDDED = 1137;
    public static final int CATEGORY_MODIFIED = 1138;
    public static final int CATEGORY_REMOVED = 1139;
	public static final int LICENSE_IMPORTED = 1140;
	public static final int SOFTWARE_UNINSTALL_INITIATED = 1141;
	public static final int SOFTWARE_TYPE_UPDATED=1142;
	public static final int GROUP_UPDATED=1143;
    
	/**
	 * Template events use 140 to 142 and 148 to 149, next to the 138 to 147 config and script ids
	 * in the low-hundreds range.
	 */
	public static final int TEMPLATE_CREATED=140;
	public static final int TEMPLATE_MOFIDIED=141;
	public static final int TEMPLATE_DELETED=142;
	public static final int TEMPLATE_PUBLISHED_SDP=148;
	public static final int TEMPLATE_REVOKED_SDP=149;
	
    /*
     *Event Id for the Som Module Starts From  200 to 299(inclusive)
     *Here are the Event Id's for the Som Module
     */
    public static final int SOM_DEFN_SUCCESS=201;
    /**
     * Within 201 to 228 this class leaves 208, 209 and 218 unused. AGENT_MOVE_STARTED, at 213, is
     * declared with the agent ids but numbered after the DS ids 210 to 212.
     */
    public static final int SOM_DEFN_FAILURE=202;
    public static final int SOM_AGENT_UNINSTALLATION=203;
    public static final int REMOVE_COMPUTER_SUCCESS=204;
    public static final int REMOVE_COMPUTER_FAILURE=205;
    public static final int SOM_AGENT_INSTALLATION=206;
    public static final int AGENT_STATUS_UPDATE=207;
    public static final int AGENT_MOVE_STARTED=213;
    
    public static final int DS_DEFN_SUCCESS=210;
    public static final int DS_MOD_SUCCESS=211;
    public static final int DS_DEL_SUCCESS=212;
    public static final int SOM_POLICY_DEFN=214;
    public static final int SOM_POLICY_RUN_TIME_INFO=215;
    public static final int SOM_GENERAL_RUN_TIME_INFO=216;
    public static final int SOM_AGENT_RETRY_SAVE=217;
    
    /**
     * The rep policy ids pair success and failure for add, update and delete, in that order, from
     * 223 to 228.
     */
    public static final int REP_POLICY_ADD_SUCCESS=223;
    public static final int REP_POLICY_ADD_FAILED=224;
    public static final int REP_POLICY_UPD_SUCCESS=225;
    public static final int REP_POLICY_UPD_FAILED=226;
    public static final int REP_POLICY_DEL_SUCCESS=227;
    public static final int REP_POLICY_DEL_FAILURE=228;
    
    /**
     * 220 is declared before 219. The IP scope pair and the two ids after it fill 219 to 222,
     * between the SOM retry id 217 and the policy ids from 223.
     */
    public static final int IP_SCOPE_DELETED=220;
    public static final int IP_SCOPE_DEFINED=219;
    public static final int IMG_AGENT_ACTIVATED=221;
    public static final int COMPUTER_LIMIT_REACHED=222;
    /*
     *Event Id for the Som Module ends here
     */
    
    /*Remote Engine List Starts From 300 */
    public static final int AD_UPDATES=301;
    /**
     * These ids cover 301 to 307 apart from 305, and they are declared out of numeric order.
     */
    public static final int QUERT_REPORT_POERATIONS=306;
    public static final int IMPORTED_COMPUTERS=303;
    public static final int IMPORTED_IP_SCOPE=304;
    public static final int EXPORTREPORT=307;
    public static final int HELPDESK_STATUS_UPDATE=302;
    /*Remote Engine List Ends Here*/    
    
    public static final int REMOTE_DESKTOP_SHARING = 133;
    
    /**
     * Remote control uses 401 to 403, the only ids in the 400 band.
     */
    public static final int REMOTE_CONTROL_GENERAL = 401;
    public static final int REMOTE_CONTROL_ACTION = 402;
    public static final int REMOTE_CONTROL_VIEWER = 403;
   
	/**
	 * This is the only String among the fields. It cannot be passed where an int event id is
	 * expected.
	 */
	public static final String DC_SYSTEM_USER = "DC-SYSTEM-USER";
    
	/**
	 * 601 to 603 open the 600 band. The 705 declared after them belongs to the 700 values further
	 * down.
	 */
	public static final int UPDATE_CRS_SW_DB = 601; 
	public static final int SWPACKAGE_ACTION_SUCCESS = 602; 
	public static final int SWPACKAGE_ACTION_FAILURE = 603;
	public static final int USER_DELETE_SUCCESS = 705;
    /* Self service Package Event IDs */
	public static final int SSP_SETTINGS_SUCCESS = 604; 
	public static final int SSP_SETTINGS_FAILURE = 605;
	public static final int AUTOUPDATE_SETTINGS_SUCCESS = 606; 
	public static final int AUTOUPDATE_SETTINGS_FAILURE = 607;
	public static final int TWO_FACTOR_AUTH_MODIFIED = 715;
	public static final int CUSTOMER_ADDED_SUCCESS = 2801;
	public static final int CUSTOMER_ADDED_FAILURE = 2802;
	public static final int CUSTOMER_DELETE_SUCCESS = 2803; 
	public static final int CUSTOMER_DELETE_FAILURE = 2804;
	public static final int PICTURE_SAVED = 720; 
	public static final int PICTURE_REMOVED = 721;
	public static final int LOGOUT_SUCCESS = 717;
	/**Chat Operation Events**/
	public static final int CHAT_ACTION=1300;
	public static final int CHAT_ACTION_FAILED=1301;
	//Remote Sessions events
	public static final int LIVECONNECT_ACTION=1306;
	public static final int LIVECONNECT_FALIED=1307;
	public static final int LIVECONNECT_CLOSE=1308;
	public static final int RCP_SUCCESS=1309;
	public static final int RCP_FAILURE=1310;
	public static final int RCP_CLOSE=1311;
    public static final int REGISTRY_SUCCESS=1317;
    public static final int REGISTRY_FAILURE=1318;
    public static final int REGISTRY_CLOSE=1319;
	public static final int REGISTRY_OPERATIONS=1320;
	public static final int FM_SUCCESS=1321;
	public static final int FM_FAILURE=1322;
	public static final int FM_CLOSE=1323;
	public static final int FM_OPERATIONS=1324;
	public static final int DM_SUCCESS=1325;
	public static final int DM_OPERATION=1326;
	//System Manager Compliance Events
	public static final int SYSTEM_MANAGER_COMPLIANCE=1330;
	
	public static final int EV_SUCCESS=1314;
	public static final int EV_FAILURE=1315;
	public static final int EV_CLOSE=1316;
	//Remote Shutdown Events
	public static final int REMOTE_SHUTDOWN_RUNTIME_OPERATION = 1400;
	public static final int REMOTE_SHUTDOWN_OPERATION_FAILED = 1401;
	public static final int REMOTE_SHUTDOWN_TASK_CREATION_SUCCESS = 1402;
	public static final int REMOTE_SHUTDOWN_TASK_DELETION_SUCCESS = 1403;
	public static final int REMOTE_SHUTDOWN_TASK_CREATION_FAIL = 1404;
	public static final int REMOTE_SHUTDOWN_TASK_DELETION_FAIL = 1405;
	//BackUp Archive
	public static final int SYSTEM_TOOLS_CONFIG_DEPLOY=1501;
	//Wake On LAN Events
	public static final int WOL_ONDEMAND_OPERATION    = 1601;
	public static final int WOL_TASK_CREATION_SUCCESS = 1602;
	public static final int WOL_TASK_DELETION_SUCCESS = 1603;
	//S247 Events
	public static final int CUSTOMER_COMPUTER_ALLOTED=1701;
	//Service Now Events
	public static final int  SERVICENOW_SYNC_FAILED = 1801;
	public static final int  SERVICENOW_SETTINGS_ENABLED = 1802;
	public static final int  SERVICENOW_SETTINGS_DISABLED = 1803;
	public static final int  SERVICENOW_SYNC_SUCCESS = 1804;
	public static final int  SERVICENOW_DATA_POSTING_FAILED = 1805;
	//JIRA Events
	public static final int  JIRA_SETTINGS_ENABLED = 1806;
	public static final int  JIRA_SETTINGS_DISABLED = 1807;
 
	/**
	 * The consent ids fill 2301 to 2304.
	 */
	public static final int EVENT_CONSENT_APPROVED = 2301;
	public static final int EVENT_CONSENT_DENIED = 2302; 
	public static final int EVENT_CONSENT_ENABLED = 2303;
	public static final int EVENT_CONSENT_DISABLED = 2304;
	
	// Maintenance Scheduling
	public static final int MAINTENANCE_SCHEDULED = 1901;
	public static final int  MAINTENANCE_DISABLED = 1902;
	
	/**
	 * The custom column ids fill 2201 to 2206 in declaration order.
	 */
	public static final int ADD_CUSTOM_COLUMN=2201;
	public static final int MODIFY_CUSTOM_COLUMN=2202;
	public static final int DELETE_CUSTOM_COLUMN=2203;
	public static final int ADD_CUSTOM_DATATYPE=2204;
	public static final int MODIFY_CUSTOM_COL_VALUE=2205;
	public static final int BULK_UPDATE=2206;
	//Remote DB Access - IDs from 900 to 999
	public static final int REMOTE_DB_ACCESS_PASSWORD_CHANGE  = 903;
	public static final int SCHEDULE_REPORT_CREATE  			= 786;
	public static final int SCHEDULE_REPORT_MODIFY  			= 787;
	public static final int SCHEDULE_REPORT_DELETE  			= 788;
	public static final int SCHEDULE_REPORT_EXECUTE  			= 799;
	public static final int CUSTOM_REPORT_CREATE  			= 789;
	public static final int CUSTOM_REPORT_MODIFY  			= 790;
	public static final int CUSTOM_REPORT_DELETE  			= 791;
	public static final int QUERY_REPORT_CREATE  			= 792;
	public static final int QUERY_REPORT_MODIFY  			= 793;
	public static final int QUERY_REPORT_DELETE  			= 794;
	//AD Module
	public static final int AD_REPORT_SCHEDULER_ENABLED        = 795;
	public static final int AD_REPORT_SCHEDULER_DISABLED       = 796;
	public static final int USERLOGON_REPORT_ENABLED  		= 797;
	public static final int USERLOGON_REPORT_DISABLED 		= 798;
	
	//Power Report
	public static final int POWER_REPORT_ENABLED             = 9000;
	public static final int POWER_REPORT_DISABLED            = 9001;
	
	// SS Secure Settings
	public static final int SS_OLDER_TLS_DISABLED            = 11001;
	public static final int SS_OLDER_TLS_ENABLED             = 11002;
	public static final int SS_HTTPS_ENABLED                 = 11003;
	public static final int SS_HTTPS_DISABLED                = 11004;
	
	//SDP Plan Events 2401
	public static final int PLAN_ADDED_SUCCESS = 2401;
	public static final int PLAN_MODIFIED_SUCCESS = 2402;
	public static final int PLAN_DELETED_SUCCESS = 2403;
	public static final int PLAN_DELETED_FAILURE = 2404;
	
	public static final int CUSTOMER_ASSOCIATED_SUCCESS =2405;
	public static final int CUSTOMER_DISASSOCIATED_SUCCESS =2406;
	public static final int CUSTOMER_DISASSOCIATED_FAILURE =2407;
}
