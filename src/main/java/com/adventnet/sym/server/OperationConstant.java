package com.adventnet.sym.server;

/**
 * This class gives the constants for all the operations.  Operation includes 
 * scan, AM install/UIM, MDM, PM, Inventory, Patch Download
 */
public class OperationConstant extends com.me.devicemanagement.framework.server.general.OperationConstant {

/**
 * The class cannot be instantiated, so the constants are read statically. Callers compare
 * operations by these numeric values, so changing a number changes which operation an id refers
 * to.
 */
private OperationConstant(){

}

/**
 * Scan Operation
 *
 */
public static final int SCAN = 1;

/**
 * Inventory
 *
 */
public static final int INVENTORY = 2;

/**
 * Patch download operation like scan, download_deploy, configdeploy
 *
 */
public static final int EXTERNAL_PATCH_DOWNLOAD = 3;

public static final int PATCH_DOWNLOAD_CONFIG_DEPLOY = 6;

public static final int CONFIG_DEPLOY = 7;

/**
 * Agent Install related operations;
 */

public static final int AGENT_INSTALL = 11;

public static final int AGENT_UNINSTALL = 12;

public static final int RETRY_AGENT_INSTALL = 17;

public static final int AUTO_PATCH_DEPLOY = 18; 

/**
 * DS Install related operations;
 */

public static final int DS_INSTALL = 21;

public static final int DS_UNINSTALL = 22; 

/**
 * Service Pack download related operations
 */

public static final int EXTERNAL_SP_DOWNLOAD = 13;

public static final int SP_DOWNLOAD_CONFIG_DEPLOY = 14;

/**
 * Other operations
 */


public static final int WAKE_ON_LAN = 101;

public static final int REMOTE_SHUTDOWN = 102;

public static final int SCHEDULED_REMOTE_SHUTDOWN = 103;

public static final int MAIL_NOTIFY = 105;

public static final int CONFIG_RES_WOL_INTEG = 301;

/**
 * Values 50 to 52 form a small block of directory and cleanup tasks.
 */
public static final int AD_UPDATE = 50;
/**
 * WMI update
 */

public static final int WMI_UPDATE = 51;
/**
 * ULH_Cleanup Task
 */
public static final int ULH_CLEANUP = 52;

/**
 * Update Software Inventory Summary
 */
public static final int INV_SUMMARY_GENERATION = 98;

public static final int COLLECT_COMMERCIAL_SW_DETAILS = 190;

/**
 *This constant is for the removal/addition of Prohibited software details for the customers  
 **/
public static final int COLLECT_PSW_BLOCKEXE_DETAILS = 191;

/*Below are the operation constants added for table converging*/
public static final int PROHIBITED_SW_COUNT_SUMMARY = 1907;
public static final int INV_CSW_SYNC = 1908;
public static final int INV_POST_POPULATION_HANDLING = 1909;

public static final int EDITION_TYPE_ALERT = 6150;

public static final int PRE_APP_DEFN_DETAILS_TASK                                         =   2480;

/**
 * Patch related operations
 */

public static final int PATCH_DOWNLOAD = 300;

/**
 * Patch operations are spaced by hundreds: 300 download, 500 download and install, 600 test group,
 * 800 uninstall, and 1200 service pack install.
 */
public static final int PATCH_DOWNLOAD_AND_INSTALL = 500;

public static final int PATCH_UNINSTALL = 800;

public static final int SP_DOWNLOAD_AND_INSTALL = 1200;

public static final int TEST_GROUP_DEPLOY = 600;

public static final int TEST_GROUP_CLEANUP = 601;

// PCP Promotion
public static final int PCP_PROMOTION = 302;

public static final int ANTIVIRUS_SCHEDULER_APD = 320;

/*
 * Constant to be used on calling TPProductDAMgr API from other managers*/
public static final int TPProduct_USAGE_SCHEDULER = 303;

/**
 * Values 2000 and 2001 are package update tasks, kept apart from the inventory table-converging
 * block at 1907 to 1909.
 */
public static final int PACKAGE_UPDATE_TASK = 2000;

public static final int SUSE_AUTHTOKEN_TASK = 2001;

/**
 * These mode and platform strings are compared as exact text, so their case matters.
 */
public static final String AGENT_MODE = "Agent"; 
public static final String AGENTLESS_MODE = "Remote";
public static final String WINDOWS_PLATFORM = "Windows";
public static final String LINUX_PLATFORM = "Linux";

//6000 -> Agent and other constants 
public static final int AGENT_MSI_CREATION = 6000;
public static final int AGENT_RECREATION = 6001;
public static final int  AGENT_RECREATION_ALL = 6002;
public static final int  SOM_ADD_COMPUTERS=6003;
public static final int  RO_ADD_MEMBERS=6004;
public static final int  AGENT_INSTALL_TIMEOUT=6005;
public static final int  AGENT_RECREATION_FOR_POLICY=6006;

//6100 -> Inventory
public static final int INV_SW_XML_GENERATION = 6101;
public static final int INV_SW_FILTER_XML_GENERATION = 6102;
public static final int INV_COMPLETE_SUMMARY_WITH_COUNT=6131;
public static final int INV_COMPLETE_SUMMARY=6132;
public static final int INV_TECHNICIAN_SUMMARY=6133;
public static final int INV_SW_COUNT_GENERATION=6134;
public static final int INV_RECENT_SW_COMPLETE_SUMMARY_WITH_COUNT=6135;
public static final int INV_AUDIT_COMPLETE_SUMMARY=6136;
public static final int INV_DOMAIN_SUMMARY_GENERATION = 6137;
public static final int INV_PSW_EXCLUSION_UPDATE = 6138;

//6200 -> Resource Call
public static final int RC_CLEAR_TIMED_OUT_CACHE = 6201;


//6400 -> Import from CSV
public static final int REMOTE_OFFICE_IMPORT_FROM_CSV = 6401;
public static final int IP_SCOPE_IMPORT_FROM_CSV=6402;
public static final int COMPUTER_IMPORT_FROM_CSV=6405;

//6500 -> AD
public static final int SOM_AD_SYNC = 6500;

/**
 * The 7000 series holds agent moves, external syncs, and the SDP task. 7500 is used for HTTPS
 * enablement and 8000 for WOL template updates.
 */
public static final int MOVE_AGENT_REMOTE_OFFICE = 7000;
public static final int SERVICE_NOW_DATABASE_SYNC = 7001;
public static final int WMI_CLASS_GENERATION_AND_DATA_CLEANUP = 7101;
public static final int SDP_TASK = 7002;
public static final int MAINTENANCE_TASK = 5001;
public static final int MAINTENANCE_TASK_EMAIL = 5002;
public static final int ENABLE_HTTPS_COMMUNICATION = 7500;
public static final int WOL_DEPLOYMENT_TEMP_UPDATION = 8000;
public static final int SSP_APPROVAL_STATUS_UPDATE = 70;
public static final int WAN_SERVICE_TRACK=6003;
public static final int SOM_WEEKLY_TASK=6005;
public static final int INV_FILE_SCAN_SCHEDULE_TASK=9000;

public static final int BILLING_INVOICE_SCHEDULE_TASK = 9001;
public static final int BILLING_INVOICE_SCHEDULE_UPDATER_TASK = 9022;

}
