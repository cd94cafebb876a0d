/*
 * Shared codes and names for the gateway: action, protocol, participant and sub-action types
 * carried in MessageContext, request parameter names, status codes with message keys, logger names
 * and timeouts.
 */
package com.adventnet.sym.server.niogateway.core;

public class MessageConstants {

	//Action Types	
	public static final int EM_CHAT_ACTION_TYPE_UNKNOWN = -1;
	/**
	 * Values for MessageContext.m_iActionType; IdleSessionCheck sends PARTICIPANT_TIMEOUT_MESSAGE
	 * (13) for timed-out participants.
	 */
	public static final int EM_CHAT_ACTION_TYPE_REGISTER = 1;
	public static final int EM_CHAT_ACTION_TYPE_RE_REGISTER = 3;
	public static final int EM_CHAT_ACTION_TYPE_DE_REG_SERVER = 5;
	public static final int EM_CHAT_ACTION_TYPE_DE_REG_CLIENT = 7;
	public static final int EM_ACTION_TYPE_POST_DATA_TO_GATEWAY = 9;
	public static final int EM_CHAT_ACTION_TYPE_ECHO_MESSAGE = 11;
	public static final int EM_CHAT_ACTION_TYPE_SESSION_IDLE_MESSAGE = 12;
	public static final int EM_CHAT_ACTION_TYPE_PARTICIPANT_TIMEOUT_MESSAGE = 13;
	public static final int EM_CHAT_ACTION_TYPE_ERR_MSG = 100;

	//Protocol Types
	public static final int EM_PROTOCOL_TYPE_CHAT = 1;
	public static final int EM_PROTOCOL_TYPE_FILE = 2;
	/**
	 * LIVE_CONNECT shares the value 1 with CHAT, so sessions of both types share one listener in
	 * GatewaySessionManager's type-keyed listener map.
	 */
	public static final int EM_PROTOCOL_TYPE_LIVE_CONNECT = 1;

	//Participant Types
	public static final int EM_CHAT_PARTICIPANT_NATIVE = 1;
	/**
	 * Only NATIVE (1) participants get a resource ID stored by
	 * GatewaySessionManager.addMemberToSession.
	 */
	public static final int EM_CHAT_PARTICIPANT_WEBCLIENT = 2;
	public static final int EM_CHAT_PARTICIPANT_SYSTEM = 3;

	//Sub Types
	public static final int EM_SM_REFRESH_REQUEST = 1;
	/**
	 * ACTION_REQUEST (2) is the sub-action IdleSessionCheck puts on its timeout messages.
	 */
	public static final int EM_SM_ACTION_REQUEST = 2;
	public static final int EM_SM_REFRESH_REPONSE = 3;
	public static final int EM_SM_ACTION_RESPONSE = 4;

	// request parameters
	public static final String NIO_ACTION_TYPE = "X-Action_Type";
	public static final String NIO_PROTO_TYPE = "X-Protocol_Type";
	public static final String NIO_SENDERID = "X-SenderId";
	public static final String NIO_DESTID = "X-DestinationId";
	public static final String NIO_SUBACTION_TYPE = "X-SubAction_Type";
	public static final String NIO_SESSIONID = "X-SessionId";
	public static final String NIO_CHATROOMNAME = "X-ChatRoomName";
	public static final String NIO_SENDERNAME = "X-SenderName";
	public static final String NIO_CUSTID = "X-CustomerId";
	public static final String NIO_RESID = "X-ResourceId";
	public static final String NIO_MEMBER_TYPE = "X-MemberType";
	public static final String NIO_USER_RESID = "X-User_ResId";

	//Charset
	public static final String CHARSET = "UTF-8";

	public static final int MAX_NIO_TIMEOUT = 300000;
	public static final String CHAT_FOLDER = "chat";
	public static final String CHAT_FILE_FORMAT = ".html";
	
	//Loggers
	public static final String CHAT_GATE_LOG = "NioGatewayLogger";
	public static final String CHAT_CLIENT_LOG = "ChatClientLogger";
	/**
	 * Same string as CHAT_GATE_LOG, so Logger.getLogger returns one shared logger for both names.
	 */
	public static final String NIO_GATEWAY_LOG = "NioGatewayLogger";
	public static final String SYS_MGR_LOG = "SystemManagerLogger";

	public static final int CHAT_REQUEST_PARAMS = 6;
	//status code definition
	public static final int SUCCESS_CODE = 0;
	/**
	 * Status codes for results; SUCCESS_CODE is 0 and each other code is a distinct failure or
	 * state value.
	 */
	public static final int FAILED_CODE = 1;
	public static final int USER_NOT_IN_ACTIVE_CODE = 2;
	public static final int NO_LOGGEDON_USER_CODE = 3;
	public static final int EM_INITIATE_CHAT = 4;
	public static final int EM_NIO_DISABLED = 5;
	public static final int NO_ACTIVE_LOGGEDON_USER_CODE = 6;
	public static final int CONNECTION_STATUS_TIMEOUT_CODE = 7;
	public static final int EM_REMOVE_SESSION = 8;
	public static final int MAX_MSG_CONTENT_READ = 3072;
	public static final int CHAT_DISCONNECT_CODE = 10;
	//Messages
	public static final String CHAT_SUCCESS_STATUS = "0";
	public static final String CHAT_SUCCESS_MSG = "dc.chat.chat_initiated_remarks";
	public static final String NIO_DISABLED = "dc.chat.chat_niodisabled_remarks";
	public static final String CHAT_CONNECTION_TIMEDOUT_MSG = "dc.chat.chat_timedout_remarks";
	public static final String CHAT_NO_ACTIVE_LOGGEDONUSER_MSG = "dc.chat.noActive_lou_remarks";
	public static final String CHAT_NO_LOGGEDONUSER_MSG = "dc.chat.no_lou_remarks";
	public static final String USER_NOT_IN_ACTIVE_MSG = "dc.chat.sel_user_not_active";
	public static final String CHAT_REMOVE_SESSION = "dc.chat.session_removed_remarks";
	public static final String CHAT_DISCONNECT_MSG = "dc.chat.session_disconnected";


	//Timeout period
	public static final int MAX_IDLE_SESSION_TIMEOUT = 300000;
	public static final int MAX_CHAT_STATUS_TIMEOUT = 60000;
	public static final int MAX_IDLE_PARTICIPANT_TIMEOUT = 360000;
	public static final int MAX_IDLE_WEBCLIENT_TIMEOUT = 30000;
	/**
	 * Used as milliseconds by IdleSessionCheck, where it is compared against a currentTimeMillis
	 * difference; 30000 is 30 s since the participant's left time.
	 */
	public static final int MAX_RECONNECT_TIMEOUT = 30000;
	/**
	 * Passed to Object.wait as milliseconds, so the idle check rescans at least every 15 s while
	 * sessions exist.
	 */
	public static final int THREAD_TIME_OUT = 15000;
	
	//LiveConnect
	public static final int LIVE_CONNECT_SUCCESS = 1;
	public static final int LIVE_CONNECT_FAIL = 2;
	public static final int LIVE_CONNECT_CLOSED = 3;
	public static final String LC_SUCCESS_MSG = "dc.windowslivetools.LC_SUCCESS_MSG";
	public static final String LC_FAIL_MSG = "dc.windowslivetools.LC_FAIL_MSG";
	public static final String LC_CLOSE_MSG = "dc.windowslivetools.LC_CLOSE_MSG";

}
