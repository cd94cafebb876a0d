/*
 * Declares shared string keys and int codes as public static final constants, grouped by comments
 * into remote office keys, customer keys, result codes, status strings, response keys and login
 * flags. It has no methods, so callers read the values directly.
 */
package com.adventnet.sym.server.plugin;

public class DCPluginConstants
{
	//Keys for Remote_Office
	public static final String UPDATE_MAIL_SETTINGS = "updateMailSettings" ;
	public static final String ADD_REMOTE_OFFIE = "addRemoteOffice";
	public static final String REMOTE_OFFIE_NAME = "remoteOfficeName";
	/**
	 * Has the same value, "accountName", as CUSTOMER_NAME, so a map lookup with either constant
	 * reads or overwrites the same entry.
	 */
	public static final String ACCOUNT_NAME = "accountName";
	public static final String OLD_REMOTE_OFFIE_NAME = "oldRemoteOfficeName";
	public static final String REMOTE_OFFICE_DETAIL = "remoteOfficeDetail";
	
	
	//Keys for Customers 
	public static final String ADD_CUSTOMER = "addAccount";
	public static final String UPDATE_CUSTOMER = "updateAccount";
	public static final String CUSTOMER_NAME = "accountName";
	public static final String OLD_ACCOUNT_NAME = "oldAccountName";
	public static final String EMAIL_ID = "supportEmail";
	public static final String CUSTOMER_DETAIL = "accountDetail";


	
	/**
	 * The three codes are distinct: success is -1, generic failure is 2000 and the agent limit
	 * case is 2001, so callers can tell success from failure by the value alone.
	 */
	public static final int SUCCESS_ERROR_CODE = -1;
	public static final int FAILURE_ERROR_CODE = 2000;
	//Agent limit reached error code
	public static final int USER_LIMIT_REACHED_ERROR_CODE=2001;

	
	/**
	 * STRING_MESSAGE ("MESSAGE") and MESSAGE ("message") differ only in case, and string keys
	 * compare case-sensitively, so they are separate keys.
	 */
	public static final String   STRING_OPERATIONSTATUS = "OPERATIONSTATUS";
	public static final String STRING_SUCCESS ="Success";
	public static final String STRING_FAILURE ="Failure";
	public static final String STRING_MESSAGE ="MESSAGE";
	
	//KEY FOR is dc server starting 
	public static final String DC_SERVER_START = "DCServerStart";
	
	//Key for Dc SdpResponse
	public static final String REQUESTER_NAME = "requesterName";
	public static final String REQUEST_ID = "requestID";
	public static final String STATUS = "status";
	public static final String MESSAGE = "message";
	
	public static final String STRING_FAILED = "Failed";
	
	public static final String IS_PLUGIN_LOGIN_STARING = "isPuginLogin";
	 public static final String PLUGIN_LOGIN = "PLUGIN_LOGIN";
}
