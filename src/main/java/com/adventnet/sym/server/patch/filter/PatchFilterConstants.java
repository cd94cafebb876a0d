/*
 * Holds integer codes for the patch filter package: filter identifiers grouped by the view they
 * belong to, and codes for the views themselves. The groups use separate numeric ranges.
 * Patch-view filters take 21 to 35, computer-view filters 41 to 53, time filters 61 to 66 and view
 * codes 0 to 2, so every value in the class is distinct.
 */
package com.adventnet.sym.server.patch.filter;

public class PatchFilterConstants {
	
	/*
	 * Patch view constants
	 */
	public static final int APPLICATION = 21;
	public static final int SERVICE_PACK = 22; 
	public static final int SEVERITY = 23; 
	public static final int BULLETIN = 24; 
	public static final int VENDOR = 25; 
	public static final int PATCH_TYPE = 26; 
	public static final int APPROVE = 27; 
	public static final int DLOAD_STATUS = 28;
	public static final int DEPLOY_STATUS_PATCH = 29; 
	public static final int PLATFORM_PATCH = 30;
	public static final int LANGUAGE_PATCH = 31;
	public static final int UNINSTALL_STATUS = 32;
	public static final int SQNUMBER = 33;
	public static final int OS_APPLICATION = 34;
	public static final int OS_SERVICE_PACK = 35; 
	
	
	
	
	
	
	/*
	 * Computer view constants
	 */
	public static final int PLATFORM = 41; 
	public static final int COMPUTER = 42;
	public static final int DOMAIN = 43; 
	public static final int REMOTE_OFFICE = 44; 
	public static final int CUSTOM_GROUP = 45 ;
	public static final int OS_NAME = 46 ;
	public static final int LANGUAGE = 47 ;
	public static final int HEALTH_STATUS = 48 ;
	public static final int SCAN_STATUS = 49 ;
	public static final int REBOOT = 50 ;
	public static final int DEPLOY_STATUS = 51 ;
	public static final int SP_NAME = 52 ;
	public static final int LIVE_STATUS = 53;

	/**
	 * Time filters have their own range, 61 to 66, apart from the computer-view codes above, which
	 * end at 53.
	 */
	public static final int RELEASE_TIME = 61 ;
	public static final int INSTALL_TIME = 62 ;
	public static final int LAST_BOOT_TIME = 63 ;
	public static final int LAST_SCAN_TIME = 64 ;
	public static final int LAST_CONTACT_TIME = 65 ;
	public static final int LAST_PATCHED_TIME = 66 ;
	
	
	/*
	 * 	View constants
	 */
	public static final int PATCH_VIEW = 0 ;
	/**
	 * View codes start at 0 and cannot collide with a filter code, because every filter code is at
	 * least 21.
	 */
	public static final int SYSTEM_VIEW = 1;
	public static final int SUPPORTED_VIEW = 2;
	
	
}
