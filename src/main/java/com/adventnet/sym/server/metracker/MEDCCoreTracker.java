/*
 * Groups string key constants for usage counters: push installs, chat and call outcomes, command
 * prompt and event viewer use, remote desktop sessions over a gateway and over WebRTC, WAN pushes,
 * Wake on LAN, viewer types, customer counts and billing. The interface holds only constants, so
 * every field is implicitly public, static and final. Each value is a String, so it can be passed
 * as the parameter name to METrackParamManager.incrementMETrackParams or addOrUpdateMETrackParams.
 */
package com.adventnet.sym.server.metracker;

public interface MEDCCoreTracker {

	/**
	 * The string value, not the constant name, is the key, and the two often differ, as
	 * RETRY_INSTALL_COUNT maps to RetryInstallCompCount; these compile-time constants are inlined
	 * into callers, so changing a value needs callers recompiled and makes them use a different
	 * key.
	 */
	public static final String  RETRY_INSTALL_COUNT  				  				= 		"RetryInstallCompCount"; 
	/**
	 * This constant is not grouped with the WAN push constants lower down, but its value
	 * WANPushRetry shares their WANPush prefix and stays distinct from WAN_PUSH_INSTALL's
	 * WANPushInstall.
	 */
	public static final String WAN_RETRY_INSTALL = "WANPushRetry";
	public static final String CHAT_COUNT  		 									= 		"ChatCount";
	public static final String VOICE_CALL_COUNT  	 				= 		"VoiceCallInitCount";
	public static final String VIDEO_CALL_COUNT  	 				= 		"VideoCallInitCount";
	public static final String CALL_P2P_COUNT  	 					= 		"CallDirectCount";
	public static final String CALL_RELAY_COUNT  	 				= 		"CallRelayedCount";
	public static final String CALLER_BROWSER_ERROR 				=		"CallerBrowserError";
	public static final String CALLER_PORT_BLOCKED 					=		"CallerPortBlocked";
	public static final String CALLER_CONTACT_ERROR 				=		"CallerContactError";
	public static final String CALL_MISSED 							=		"CallMissed";
	public static final String CALL_REJECTED 						=		"CallRejected";
	public static final String RECEIVER_BROWSER_ERROR 				=		"ReceiverBrowserError";
	public static final String RECEIVER_CONTACT_ERROR 				=		"ReceiverContactError";
	public static final String CALLER_CAM_ERROR 					=		"CallerCameraError";
	public static final String RECEIVER_CAM_ERROR 					=		"ReceiverCameraError";
	/**
	 * TurnPortBlocked here is a separate key from RDSRTC_TurnPortBlocked below; the RDSRTC_ prefix
	 * keeps the WebRTC remote desktop counters apart from this group even where the rest of the
	 * name matches.
	 */
	public static final String TURN_BLOCK 							=		"TurnPortBlocked";
	public static final String RELAY_FAILURE 						=		"RelayGatheringFailure";
	public static final String ICE_FAILURE 							=		"IceStateFailure";
	public static final String CLIENT_INCOMPLETE 					=		"ClientsIncomplete";
	public static final String CALLER_INACTIVE_ERROR 				=		"CallerInactiveError";
	public static final String RECEIVER_INACTIVE_ERROR 				=		"ReceiverInactiveError";
	public static final String RCP_INIT_COUNT						= 		"RemCmdPromptInitCount";
	public static final String RCP_CMD_COUNT						=		"RCPCmdCount";
	public static final String EVENT_VIEWER_INIT_COUNT              =       "EventViewerInitCount";
	public static final String VIEW_MESSAGE                         =       "SMEVViewMessage";
	public static final String AGENT_PUSH_INSTALL                   =       "PushAgentInstall";
	public static final String ALL_PATCHES_FILTER_APPLIED_COUNT     =       "AllPatchesFilterAppliedCount";
	public static final String ALL_SYSTEM_FILTER_APPLIED_COUNT      =       "AllSystemFilterAppliedCount";
	public static final String DS_PUSH_INSTALL					    = 		"PushDSInstall";
	public static final String DS_PUSH_INSTALL_SUCCESS			    = 		"PushDSInstSuccess"; 
	public static final String AGENT_PUSH_INSTALL_SUCCESS           =       "PushAgentInstSuccess";
	/**
	 * Values here are shortened forms, so ONDEMAND_UPGRADE_SUCCESS is recorded as
	 * ODAgtUpgdSuccess; match recorded data by value, not by constant name.
	 */
	public static final String ONDEMAND_UPGRADE_SUCCESS             =       "ODAgtUpgdSuccess";
	public static final String ONDEMAND_UPGRADE_FAILED              =       "ODAgtUpgdFailed";
	
	//Remote desktop count
	public static final String WS_RDS_INIT_COUNT					= 		"TotWsRdsConnections";
	public static final String WS_RDS_SUCCESS_COUNT					= 		"WsRdsConnSucceeded";
	public static final String WS_SESSION_FAILURE_AGENT_INACTIVE	= 		"GWAgentInactiveError";
	public static final String WS_SESSION_FAILURE_VIEWER_INACTIVE	= 		"GWViewerInactiveError";
	public static final String WS_SESSION_FAILURE_AGENT_CONNECT_ERROR	= "GWAgentContactError";
	public static final String WS_SESSION_FAILURE_VIEWER_CONNECT_ERROR	= "GWViewerContactError";
	public static final String WS_SESSION_FAILURE_VIEWER_MSI_ERROR=  "GWMsiVersionError";
	public static final String WS_SESSION_FAILURE_HANDSHAKE_ERROR= 	"GWClientHandshakeError";
	/**
	 * These three OS counts and Linux_GUI_Error use underscore-separated values, unlike the
	 * camel-case keys around them; keep the exact spelling, since String keys compare
	 * case-sensitively.
	 */
	public static final String RDS_INIT_MAC_OS_COUNT            =       "Rds_Init_Mac_Os_Count";
	public static final String RDS_INIT_WINDOWS_OS_COUNT        =       "Rds_Init_Windows_Os_Count";
	public static final String RDS_INIT_LINUX_OS_COUNT          =       "Rds_Init_Linux_Os_Count";
	public static final String RDS_LINUX_FAILED_GUI_ERROR       =       "Linux_GUI_Error";
	
	// WebRTC remote desktop count
	public static final String RDSRTC_ELIGIBLE_COUNT 				=	"RDSRTC_EligibleCount";
	public static final String RDSRTC_INCOMPAT_SESSION 				=	"RDSRTC_IncompatibleSession";
	public static final String RDSRTC_INIT_COUNT 					=	"RDSRTC_InitCount";
	public static final String RDSRTC_TURN_PORT_IN_USE 				=	"RDSRTC_TurnPortInUse";
	public static final String RDSRTC_TURN_PORT_BLOCKED 					=	"RDSRTC_TurnPortBlocked";
	public static final String RDSRTC_ICE_FAILURE 					=	"RDSRTC_ICEFailure";	
	public static final String RDSRTC_ICE_FAILURE_INBETWEEN 					=	"RDSRTC_ICEFailureInBetween";
	public static final String RDSRTC_DTCH_TIMEOUT 					=	"RDSRTC_DTCHTimeout";
	public static final String RDSRTC_DTCH_OVERFLOW 					=	"RDSRTC_DTCHOverflow";	
	public static final String RDSRTC_DTCH_SUCCESS_AFTER_TIMEOUT 	=	"RDSRTC_SuccessAfterTimeout";
	
	// Wan to wan push counts
	public static final String WAN_PUSH_INITIATED = "WANPushInitiated";
	public static final String WAN_PUSH_INSTALL = "WANPushInstall";	
	public static final String WAN_PUSH_FAILED = "WANPushFailed";		
	
	// Wake on LAN count
	public static final String WOL_ONDEMAND_COUNT = "WolOnDemandCount";
	//Additional MEDC Tracker
	public static final String ACTIVEX_COUNT  								= 		"ActiveX";
	public static final String JAVAVIEWER_COUNT  							= 		"JavaViewer";
	public static final String HTML5VIEWER_COUNT 							= 		"HTML5Viewer";
	public static final String CURRENT_CUSTOMERS_ASSOCIATED					= 		"CurrentCustomersAssociated";
	public static final String TOTAL_CUSTOMERS_ASSOCIATED					= 		"TotalCustomersAssociated";
	
	public static final String SERVICE_PLAN_COUNT = "ServicePlanCount";
	/**
	 * MONTHLY to YEARLY sit beside SERVICE_PLAN_COUNT and are short period words rather than
	 * counter-style names; HALF_YEARLY holds the only hyphen among all these values.
	 */
	public static final String MONTHLY = "Monthly";
	public static final String QUARTERLY = "Quarterly";
	public static final String HALF_YEARLY = "Half-Yearly";
	public static final String YEARLY = "Yearly";
	public static final String BILLING_DETAILS = "BillingDetails";
	public static final String BILLING_CURRENCY_USED = "BillingCurrencyUsed";
	
	public static final String CONSOLIDATED_BILL_DOWNLOADS = "ConsolidatedBillDownloads";
}
