/*
 * Holds only constants and has no methods: string keys and values for request parameters,
 * operation names, ticket status codes, usage-counter keys, and a few integer codes. Every member
 * is a compile-time constant, so other classes can implement the interface or refer to its fields
 * to share one spelling of each key. Many keys come in pairs whose values differ only in letter
 * case or plural form; a paired field uses the value of the other field's name, with or without an
 * _MSP or SDPOD part.
 */
package com.adventnet.sym.server.sdp;

/**
 * Every field declared here is implicitly public, static and final, so adding or leaving out those
 * modifiers changes nothing. Because the values are compile-time constants, the compiler copies
 * them into each class that uses them, so changing a value means recompiling those classes as
 * well.
 */
public interface SdpRequestConstants {

	/**
	 * OPERATION ("Operation") and OPERATION_MSP ("operation") differ only in case. String.equals
	 * and map lookups are case-sensitive, so each key matches only the spelling it was written
	 * with.
	 */
	public final String OPERATION = "Operation";
	
	public final String OPERATION_MSP = "operation";
	
	public final String NOTES_MSP ="notes";

	public final String NOTE_MSP ="note";
	
	public final String OPERATION_NAME = "OPERATION_NAME";
	
	public final String FORMAT = "format";

	/**
	 * DETAILS and DETAILS_MSP follow the same case-only split as OPERATION and OPERATION_MSP, so
	 * use the one whose spelling the data actually carries.
	 */
	public final String DETAILS = "Details";
	
	public final String DETAILS_MSP = "details";

	public final String ASSET = "asset";
	
	public final String REQUESTER = "requester";
	
	public final String SUBJECT = "subject";
	
	/**
	 * SDPODSUBJECT is the upper-case form of SUBJECT ("SUBJECT" versus "subject"), so the two
	 * never match each other under equals.
	 */
	public final String SDPODSUBJECT = "SUBJECT";
	
	public final String INPUT_DATA_SDP = "INPUT_DATA";
	
	public final String INPUT_DATA_SDP_MSP = "data";
	
	public final String DESCRIPTION = "DESCRIPTION";
	
	public final String CALLBACKURL = "callbackURL";
	
	public final String PRIORITY = "priority";
	
	public final String SITE = "site";
	
	public final String GROUP = "group";
	
	public final String TECHNICIAN = "technician";
	
	public final String TECHNICIAN_KEY = "TECHNICIAN_KEY";
	
	public final String LEVEL = "level";
	
	/**
	 * STATUS has the same value as TICKET_STATUS_MSP ("status"), while TICKET_STATUS is the
	 * upper-case "STATUS". STATUS and TICKET_STATUS_MSP therefore cannot both appear as case
	 * labels in one switch on strings, because the compiler rejects duplicate labels.
	 */
	public final String STATUS = "status";
	
	
	/**
	 * The status codes are strings "1" to "4", not numbers. Compare them with equals, or parse
	 * them first if they must be compared as integers. For example, "4".compareTo("3") > 0 happens
	 * to agree with numeric order only because each code has a single digit.
	 */
	public final String CLOSED = "1";
	public final String ONHOLD = "2";
	public final String OPEN = "3";
	public final String RESOLVED = "4";
	
	public final String SERVICE = "service";
	
	public final String REQUEST_TEMPLATE = "reqTemplate";
	
	public final String TITLE = "title";

	public final String RESOLUTION = "resolution";

	public final String REQUESTER_EMAIL = "requesterEmail";
	
	public final String MODE = "mode";
	
	public final String URGENCY = "urgency";
	
	public final String IMPACT = "impact";
	
	public final String IMPACT_DETAILS = "impactDetails";
	
	public final String REQUEST_TYPE  = "requesttype";
	
	public final String CATEGORY = "category";
	
	public final String SUB_CATEGORY = "subcategory";
	
	public final String ITEM = "item";
	
	public final String TECHNICIAN_EMAIL = "technicianEmail";
	
	

	/**
	 * USER_NAME and USERNAME both hold "username", so code cannot tell which constant produced a
	 * key. A string switch that lists both as case labels fails to compile.
	 */
	public final String USER_NAME = "username";

	public final String PASSWORD = "password";

	public final String DOMAIN_NAME = "DOMAIN_NAME";

	public final String TARGET_URL = "targetURL";

	public final String LOGON_DOMAIN_NAME = "logonDomainName";
	
	public final String PARAMETER = "parameter";

	public final String NAME  = "name";

	public final String VALUE  = "value";
	
	public final String WORK_MINUTES  = "workMinutes";

	public final String WORK_HOURS  = "workHours";
	
	public final String WORKLOGS = "Worklogs";
	
	public final String WORKLOG = "Worklog";
	
	public final String ACCOUNT = "account";
	
	/**
	 * WORKORDERID and WORKORDERID_MSP follow the same case-only split ("WORKORDERID" versus
	 * "workorderid"), as do APPROVAL_STATUS and APPROVAL_STATUS_MSP below.
	 */
	public final String WORKORDERID = "WORKORDERID";
	
	public final String WORKORDERID_MSP = "workorderid";
	
	public final String REQUESTID = "REQUESTID";
	
	/**
	 * Declared static explicitly, but it behaves exactly like the other fields, which are static
	 * by being interface members.
	 */
	public static final String CLOSECOMMENT            = "closeComment";

	public final String APPROVAL_STATUS = "APPROVAL_STATUS";
	
	public final String APPROVAL_STATUS_MSP = "approval_status";
	
	public final String TICKET_STATUS = "STATUS";
	
	public final String TICKET_STATUS_MSP = "status";
	
	public final String ADD_NOTE = "ADD_NOTE";
	
	public final String NOTES = "Notes";
	
	public final String NOTE = "Note";
	
	public final String IS_PUBLIC = "isPublic";
	
	public final String NOTES_TEXT = "notesText";
	
	public final String NOTES_TEXT_MSP = "notestext";
	
	/**
	 * IS_PUBLIC_TRUE holds the text "true", which equals String.valueOf(true). It is compared as a
	 * string, so "TRUE" does not match it under equals, although equalsIgnoreCase would.
	 */
	public final String IS_PUBLIC_TRUE = "true";
	
	public final String  OPERATIONAL_MINUTES = "operationalminutes";

	public final String  OPERATIONAL_HOURS = "operationalhours";

	public final String ADD_RESOLUTION = "ADD_RESOLUTION";

	public final String RESOLUTIONTEXT = "resolutiontext";

	public final String VALIDATE_KEY = "VALIDATE_KEY";

	public final String LOGINANME = "loginname";

	public final String DOMAIN_NAME_LOWER = "domainname";

	public final String MESSAGE = "message";

	public final String SUCCESS = "success";

	public final String GET_ALL = "GET_ALL";

	public final String USERNAME = "username";

	/**
	 * Each operation name's value equals its constant name, for example ADD_REQUEST is
	 * "ADD_REQUEST". Matching is exact and case-sensitive.
	 */
	public final String ADD_REQUEST = "ADD_REQUEST";

	public final String EDIT_REQUEST = "EDIT_REQUEST";

	public final String GET_REQUEST = "GET_REQUEST";

	public final String CLOSE_REQUEST = "CLOSE_REQUEST";
	
	public final String ADD_CHAT_REQUEST = "ADD_CHAT_REQUEST";

	public final String DELETE_REQUEST          = "DELETE_REQUEST";

	public final String ADD_WORKLOG          = "ADD_WORKLOG";

	public final String ADD_ALERT          = "ADD_ALERT";

	public final String ADD_ATTACHMENT          = "ADD_ATTACHMENT";

	public final String AUTHENTICATION_KEY = "AUTHENTICATION_KEY";

	public final String TYPE_OF_OPERATION = "TYPE_OF_OPERATION";

	public final String IS_NOT_TRAIL = "IS_NOT_TRAIL";

	public final String IS_WORKLOG_ENABLED = "IS_WORKLOG_ENABLED";

	/**
	 * Counter keys come in success and failure pairs, and their values share a prefix with
	 * different endings, for example HTR_Succ and HTR_Fail. Keep each pair in step when renaming
	 * one side.
	 */
	public final String HTR_SUCCESS_COUNT            = "HTR_Succ";

	public final String HTR_FAILURE_COUNT            = "HTR_Fail";

	public final String CHAT_HTR_SUCCESS_COUNT            = "CHTR_Succ";

	public final String CHAT_HTR_FAILURE_COUNT            = "CHTR_Fail";

	public final String ALERT_HTR_SUCCESS_COUNT     = "AHTR_Succ";

	public final String ALERT_HTR_FAILURE_COUNT     = "AHTR_Fail";

	public final String WORKLOG_SUCCESS_COUNT            = "Wlog_Succ";

	public final String WORKLOG_FAILURE_COUNT            = "Wlog_Fail";

	public final String NOTES_SUCCESS_COUNT            = "Notes_Succ";

	public final String NOTES_FAILURE_COUNT            = "Notes_Fail";

	public final String RESOLUTION_SUCCESS_COUNT            = "Resol_Succ";

	public final String RESOLUTION_FAILURE_COUNT            = "Resol_Fail";

	public final String RDS_USAGE_COUNT            = "RDS_Usage";

	public final String RDS_SETTINGS_USAGE_COUNT            = "RDS_Setting";

	public final String AUTO_SYNC_PACKAGE = "Auto_Sync_Pack";

	/**
	 * These count keys use CamelCase values that are spelled differently from their constant
	 * names, for example COMPUTER_NOTAVAILABLE_COUNT is "CompNACount". Look a key up by the
	 * constant, never by a value derived from the constant's name.
	 */
	public final String TOTAL_COUNT 		= "TotalCount";
	public final String SUCCESS_COUNT 		= "SuccessCount";
	public final String DIFF_NOFILES_ATTACHED_COUNT = "DiffNoFilesAttachedCount";
	public final String INVALID_XML_FORMAT_COUNT 	= "InvalidXMLFormatCount";
	public final String MAXIMAM_SIZE_REACHED_COUNT 	= "MaxSizeReachedCount";
	public final String EMPTY_FILE_COUNT 			= "EmptyFileCount";
	public final String FULLSCAN_FAILURE_COUNT 		= "FullScanFailCount";
	public final String DIFFSCAN_FAILURE_COUNT 		= "DiffScanFailCount";
	public final String COMPUTER_NOTAVAILABLE_COUNT = "CompNACount";
	public final String FAILURE_COUNT 				= "FailCount";
	public final String SDPOD_FAILURE_COUNT			= "SDPODFailCount";
	public final String SDPOD_INVAILDXML_COUNT 		= "SDPODInvalidXMLCount";
	public final String SDPOD_ASSETNOTFOUND_COUNT 	= "SDPODCompNACount";
	public final String SDPOD_INTERNALERROR_COUNT 	= "SDPODInternalErrCnt";
	public final String SDPOD_LICENSELIMITREACHED_COUNT   	= "SDPODLicenseLmtReachedCnt";
	public final String SDPOD_TOTAL_COUNT 	  		= "SDPODTotalCount";
	public final String SDPOD_DCEXCEPTION_COUNT 	= "SDPODDCExceptionCount";
	public final String SDP_NOTREACHABLE_COUNT 		= "SDPNotReachableCount";
	public final String DCEXCEPTION_COUNT          	= "DCExceptionCount";
	public final String SCREENSHOT_COUNT          	= "ScreenShotCount";	
	public final String VIDEO_COUNT          		= "VideoCount";	
	public final String SDP_STATUS_COUNT          	= "SdpStatusCount";
	public final String SDP_WORKLOG_COUNT 			= "SdpWorklogCount";
	public final String SDP_NOTES_COUNT 			= "SdpNotesCount";
	public final String SDP_RESOLUTION_COUNT 		= "SdpResolutionCount";
	public final String SHUTDOWN_ACTION_COUNT 		= "ShutdownCount";
	public final String RESTART_ACTION_COUNT 		= "RestartCount";
	public final String HIBERNATE_ACTION_COUNT 		= "HibernateCount";
	public final String LOCK_ACTION_COUNT 			= "LockCount";
	public final String TOTAL_SHUTDOWN_COUNT 		= "TotalShutdownCount";
	public final String TOTAL_RESTART_COUNT 		= "TotalRestartCount";
	public final String TOTAL_HIBERNATE_COUNT 		= "TotalHibernateCount";
	public final String TOTAL_CHAT_COUNT 		    = "TotalChatCount";
	public final String TOTAL_SYSTEMMANAGER_COUNT 	= "TotalSystemManagerCount";
	public final String TOTAL_LOCK_COUNT 			= "TotalLockCount";
	public final String CHAT_ACTION_COUNT 			= "ToolsChatCount";
	public final String SYSTEMMANAGER_ACTION_COUNT 	= "ToolsSystemManagerCount";
	public final String TOOLS_ACTION_COUNT 			= "ToolsActionCount";
	public final String ASSET_TOOLS_COUNT 			= "ToolsCountfromAsset";
	public final String SDP_SD_COUNT 			    = "SdpSDCount";
	public final String SDP_ANNOUNCEMENT_COUNT 		= "SdpAnnouncementCount";
 	public final String SDP_RUNSCRIPT_COUNT 		= "SdpRunScriptCount";
 	public final String SDPRUNSC_LAST_ACCESS_TIME 	= "SdpRunScLastAccessTime";
 	/**
 	 * EMAILS_TO_NOTIFY_SDP ("interestedParty") and EMAILS_TO_NOTIFY_SDPOD ("EMAILS_TO_NOTIFY") are
 	 * unrelated strings, so each field matches only its own spelling.
 	 */
 	public final String EMAILS_TO_NOTIFY_SDP 		= "interestedParty";
	public final String EMAILS_TO_NOTIFY_SDPOD 		= "EMAILS_TO_NOTIFY";
	public final String SUGGESTEDOWNER              = "SUGGESTEDOWNER";
	public final String ASSIGNTOUSER                = "ASSIGNTOUSER";
	public final String LASTLOGGEDEMAIL             = "LastLoggedEmail";
	/**
	 * ASSIGNTOUSERFULLSCAN ("AssignToUser") and ASSIGNTOUSER ("ASSIGNTOUSER") differ only in case,
	 * so they are distinct keys.
	 */
	public final String ASSIGNTOUSERFULLSCAN 		= "AssignToUser";
	public final String REQUEST_REMOTECONTROL_COUNT = "RequestRemoteControlCount";
	public final String REQUEST_LOCK_COUNT 			= "RequestLockCount";
	public final String REQUEST_SHUTDOWN_COUNT 		= "RequestShutdownCount";	
	public final String REQUEST_RESTART_COUNT 		= "RequestRestartCount";
	public final String REQUEST_HIBERNATE_COUNT 	= "RequestHibernateCount";
	public final String REQUEST_STANDBY_COUNT 		= "RequestStandbyCount";
	public final String REQUEST_SYSMANAGER_COUNT	= "RequestSysmanagerCount";
	public final String REQUEST_WAKEONLAN_COUNT 	= "RequestWakeonlanCount";

	/**
	 * WORKSTATION_IN_SDP ("Workstation") and WORKSTATION_IN_SDPOD ("workstations") differ in both
	 * case and plural, so neither matches the other.
	 */
	public final String WORKSTATION_IN_SDP          = "Workstation";
	public final String WORKSTATION_IN_SDPOD          = "workstations";
	
		
	/**
	 * PROHIBIT_PENDING_DATA and FULL_SCAN_NEEDED both equal 1, so an int comparison cannot tell
	 * them apart. Keep them in separate fields or contexts.
	 */
	public static final int PROHIBIT_PENDING_DATA = 1 ;
	
	/**
	 * FULL_SCAN (0), FULL_SCAN_NEEDED (1) and DIFF_SCAN (2) are distinct, so a switch over these
	 * three is valid. Adding a fourth code with any of these values would make its case label a
	 * duplicate.
	 */
	public static final int FULL_SCAN = 0;
	public static final int DIFF_SCAN = 2;
	public static final int FULL_SCAN_NEEDED = 1;
	/**
	 * SDP_SCANNEDXML_FAIL (4010) lies outside the 0 to 2 range of the scan codes above, so it
	 * never equals any of them.
	 */
	public static final int SDP_SCANNEDXML_FAIL = 4010;
}
