/*
 * Adds to the framework AD constants the LDAP attribute names used when reading users, computers,
 * groups and group policy objects, plus integer platform codes and a root-parent marker. Each
 * string is passed to directory queries exactly as written. AD matches attribute names without
 * regard to case, but the spelling must match the schema name.
 */
package com.adventnet.sym.winaccess;

public class ADConstants extends com.me.devicemanagement.framework.server.adaccess.ADConstants {

	/**
	 * createTimeStamp and modifyTimeStamp are operational attributes, so they are returned only
	 * when requested by name.
	 */
	public final static String CREATION_TIME = "createTimeStamp";
	public final static String MODIFIED_TIME = "modifyTimeStamp";
	public final static String PARENTGUID = "parentGUID";
	public final static String MEMBER_OF = "memberOf";
	public final static String SAM_ACCOUNT_NAME = "sAMAccountName";
	public final static String OS_NAME = "operatingSystem";
	public final static String OS_VERSION = "operatingSystemVersion";
	public final static String SERVICE_PACK = "operatingSystemServicePack";
	/**
	 * Platform codes are plain ints. UNKNOWN_PLATFORM is 0, so an int field that was never set
	 * already reads as unknown.
	 */
	public final static int WINDOWS = 1;
	public final static int MAC = 2;	
	public final static int LINUX = 3;	
	public final static int UNKNOWN_PLATFORM = 0;
	
	public static final String LAST_LOGON               = "lastLogon";
	public static final String USER_ACCOUNT_CONTROL     = "userAccountControl";
	public static final String DISPLAY_NAME             = "displayName";
	public static final String GROUP_ID                 = "primaryGroupID";
	/**
	 * sn, st and co are the short schema names for surname, state or province and country text.
	 */
	public static final String LAST_NAME                = "sn";
	public static final String STREET_ADDRESS			= "streetAddress";
	public static final String COUNTRY					= "co";
	public static final String POSTAL_CODE 				= "postalCode";
	public static final String POBOX					= "postOfficeBox";
	public static final String STATE_OR_PROVINCE		= "st";
	public static final String HOME_PHONE				= "homePhone";
	public static final String MOBILE					= "mobile";
	public static final String FAX						= "facsimileTelephoneNumber";
	public static final String PAGER					= "pager";
	public static final String IP_PHONE					= "ipPhone";
	public static final String NOTES					= "info";
	public static final String COMPANY					= "company";
	public static final String TITLE					= "title";
	public static final String DEPARTMENT				= "department";
	public static final String SCRIPT_PATH              = "scriptPath";
	public static final String HOME_DIRECTORY           = "homeDirectory";
	public static final String USER_SHARED_FOLDER       = "userSharedFolder";
	public static final String PROFILE_PATH             = "profilePath";
	public static final String DIALIN					= "msNPAllowDialin";
	
	/**
	 * In AD, accountExpires, pwdLastSet, badPasswordTime and lockoutTime hold large integer
	 * timestamps rather than readable dates.
	 */
	public static final String ACCOUNT_EXPIRY_DATE      = "accountExpires";
	public static final String PASSWD_LAST_SET_DATE     = "pwdLastSet";
	public static final String BAD_PASSWD_TIME          = "badPasswordTime";
	public static final String BAD_PASSWD_COUNT         = "badPwdCount";
	public static final String LOCKOUT_TIME             = "lockoutTime";
	public static final String LOGON_COUNT              = "logonCount";
	
	public static final String GROUP_TYPE               = "groupType";
	/**
	 * primaryGroupToken is a constructed attribute: AD computes it only when a single group is
	 * read with it named explicitly.
	 */
	public static final String GROUP_TOKEN              = "primaryGroupToken";
	
	public static final String MAX_PWD_AGE              = "maxPwdAge";
	public static final String NETBIOS_NAME              = "nETBIOSName";
	
	/**
	 * gPOptions is stored on domains and organizational units, and its value 1 means inherited
	 * group policy is blocked.
	 */
	public static final String BLOCK_INHERITANCE          = "gPOptions";
	public static final String GPO_SYS_PATH              = "gPCFileSysPath";
	public static final String FLAGS              = "flags";
	public static final String GPO_VERSION              = "versionNumber";
	
	public static final String LOCATION = "location";
	
	/**
	 * A fixed marker string, unlike the LDAP attribute names above.
	 */
	public static final String ROOT_PARENT = "--"; 
	
}
