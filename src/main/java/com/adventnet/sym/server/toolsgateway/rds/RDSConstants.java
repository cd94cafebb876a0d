package com.adventnet.sym.server.toolsgateway.rds;

public final class RDSConstants {
	static class InitializeGateway {
		/**
		 * The trailing space is part of the prefix. Responses are built by appending the host name
		 * directly after it.
		 */
		static final String GATEWAY_ADDR = "GWADDR ";
		static final String INIT_SESSION = "INIT SESSION";
	}

	static class ClientResponse {
		/**
		 * Each client response ends with a newline because it is sent as one line; DISCONNECTED
		 * has no newline.
		 */
		static final String INVALID_KEY = "INVALID KEY\n";
		static final String INVALID_PROTOCOL = "Invalid GWADDR / START protocol\n";
		static final String INVALID_CLIENT_TYPE = "INVALID CLIENT_TYPE\n";
		static final String DISCONNECTED = "DISCONNECTED";
	}

	static class ViewerType {
		static final String HTML5_WEBRTC = "HTML5_WEBRTC";
		static final String ACTIVEX = "ACTIVEX";
		static final String HTML5 = "HTML5";
	}

	/**
	 * AGENT and NEW_AGENT are public; the viewer types are package-private.
	 */
	public static class  ClientType {
		public static final String AGENT = "RDS_AGENT";
		public static final String NEW_AGENT = "RDS_NEW_AGENT";
		static final String VIEWER = "RDS_VIEWER";
		static final String NEW_VIEWER = "RDS_NEW_VIEWER";
	}

	static class InitParams { // Gateway Session Initiation Parameters
		/**
		 * Keys that end in a space are matched as prefixes with their value following. The others
		 * have no trailing space.
		 */
		static final String CLIENT_TYPE = "CLIENT_TYPE "; // Agent/ Viewer
		static final String IP_ADDRESS = "IP_ADDRESS "; // Browser/ Java Client Ip Address
		static final String NATIVE = "NATIVE"; // if Java client or not
		static final String USERNAME = "EMAIL "; // Viewer user name / Viewer Email Id
		static final String KEY = "KEY"; // Session Key
		static final String TECHNOLOGY_USED = "TECHNOLOGY_USED"; // Technology Used By viewer
		static final String DISPLAY_NAME = "DISPLAY_NAME"; // Viewer Name
	}

	static class IdleTimeoutSettings {
		/**
		 * A client idle for at least this long gets an echo probe; one further unanswered check
		 * interval closes it.
		 */
		static final int IDLE_TIME_OUT = 1000 * 60 * 2; // 2 mins
		/**
		 * Because of this interval, an idle client is probed between 2 and 3 minutes of silence,
		 * and a silent one is closed about one interval later.
		 */
		static final int IDLE_TIME_OUT_CHECK_INTERVAL = 1000 * 60; // 1 min
	}

	static class RTC {
		static final String REQUEST = "RTC_REQUEST";
		static final String AVOID = "RTC_AVOID";
		static final String REJECT = "RTC_REJECT";
		static final String ACCEPT = "RTC_ACCEPT";
		static final String SDP = "SDP ";
		static final String CANDIDATE = "CANDIDATE ";
	}

	static class RTCAvoidReason {

		/*
		 * Avoid or reject reasons from Viewer to Gateway
		 */
		static final String AGENT_REMOVED = "AGENT_REMOVED";
		static final String TURN_IN_USE = "TURN_IN_USE";
		/**
		 * The constant name differs from its wire value: TURN_BLOCKED is sent and matched as
		 * "TURN_BLOCK".
		 */
		static final String TURN_BLOCKED = "TURN_BLOCK";
		static final String ICE_FAILED = "ICE_FAILED";
		static final String ICE_FAILED_INBETWEEN = "ICE_FAILED_INBETWEEN";
		static final String INCOMPAT_CLIENT = "INCOMPAT_CLIENT";
		static final String DTCH_TIMEOUT = "DTCH_TIMEOUT";
		static final String DTCH_OVERFLOW = "DTCH_OVERFLOW";
		static final String DTCH_SUCCESS_AFTER_TIMEOUT = "DTCH_SUCCESS_AFTER_TIMEOUT";
		static final String UNKNOWN = "UNKNOWN";
	}

	static class AgentCommands { // Contains Commands that can come only from Agent
		/**
		 * Matched as a command prefix; the chunk length follows this text.
		 */
		static final String IMAGE = "IMAGEDATA LENGTH"; // Indicates a chunk from the Screenshot data
		static final String GATEWAY_IMAGE_TIME = "IMAGETIMEG";

		static final String RESOLUTION = "RES";
		static final String CURSOR = "CUR ";
		static final String SHARE_ENABLE = "SHARE START";
		static final String ROLE_CHANGE = "ROLE_CHANGE";
		static final String ROLE_CHANGE_ACCEPTED = "ROLE_CHANGE_ACCEPTED";
		static final String NUM_MONITORS = "NUMOFMONITORS";
		static final String CUR_MONITOR = "CUR_MONITOR";
		static final String AGENTSTATUS = "AGENTSTATUS";
		static final String FINISHED = "FINISHED";
		static final String MONITOR_REGION = "MONITOR_REGION";
		static final String NOTIFY_MONITOR_CHANGE = "NOTIFY_MONITOR_CHANGE";
		static final String MM_STATUS = "MM_STATUS"; // TODO move to common
		static final String STOPMEET = "STOPMEET";
		static final String MONITOR_DETAILS = "MONITOR_DETAILS"; // TODO move to common
		static final String CMD_CL_MONITOR = "CMD CL_MONITOR"; // TODO move to common
		static final String RESTART = "RESTART";
		static final String I_PERF = "I_PERF";

		static final String ATT = "ATT";
		static final String CTRL = "CTRL"; // Gateway Gdi, Gdiplus control commands
	}

	static class ImageType { // Image types supported from rdsgateway
		static final String PNG = "PNG";
	}

	static class ViewerCommands { // Contains Commands that can come only from Viewer
		/**
		 * Short prefixes such as "M ", "MS " and "K " include their space so one command does not
		 * match as the prefix of another, e.g. "MS " against "M ".
		 */
		static final String MOUSE = "M ";
		static final String MOUSE_SCROLL = "MS ";
		static final String KEY = "K ";
		static final String BULK_KM = "BULK KM "; // Multiple mouse & key events in one command
		static final String REFRESH = "REFRESH";

		static final String CAD = "CMD CAD";
		static final String ALT_TAB = "CMD AltTab";
		static final String INITIATE_CHAT = "INITIATE_CHAT";
		static final String BLANK = "CMD Blank";
		static final String UNBLANK = "CMD UnBlank";

		static final String LOCK_KEYMOUSE = "CMD LockKeyMouse";

		static final String ALIVE = "ALIVE";
		static final String JAVA_VERSION = "JAVA VERSION";

		static final String SHARE_MONITOR = "SHARE_MONITOR";
		static final String QUICK_LAUNCH = "QUICKLAUNCH";

		static final String LIVEUPDATE = "LIVEUPDATE";
		static final String MONITOR_NOTIFY = "MONITOR_NOTIFY";

	}

	static class CommonCommands { // Contains Commands that comes from both Viewer and Agent

		static final String IMAGE_TIME = "IMAGETIME";

		static final String CLIP = "CLIP";

		static final String ECHO = "ECHO"; //No I18N
		static final String INVITE = "INVITE";
		static final String WHITEBOARD = "W ";
		static final String SHARE_DISABLE = "SHARE STOP";
		static final String LOGTHIS = "LOGTHIS";
		static final String FT_INITIATE = "FILETRANSFER INITIATE";

		static final String BYE = "BYE";

		static final String UNKNOWN = "UNKNOWN COMMAND";
		/**
		 * Same text as AgentCommands.CTRL, so the two are interchangeable when matching.
		 */
		static final String CTRL = "CTRL";

		static final String MM_SUPPORTED = "MM_SUPPORTED";

		static final String FWD = "FWD";

		static final String DISCONNECTED = "DISCONNECTED";

		static final String ZB = "ZB";
		static final String ATT_ECHO = "ATT ECHO"; //No I18N
		/**
		 * The gateway sends this to new-type clients as its idle probe in place of ECHO.
		 */
		static final String ATT_ECHO_GW = "ATT ECHO CHECK GW";
		static final String ATT_ECHO_ATT = "ATT ECHO CHECK ATT";
		static final String ATT_ECHO_RESP_OK = "ATT ECHO RESP OK";
	}

	static class TechInfoKeys {
		static final String TECH_NAME = "TECH_NAME";
		static final String SESSION_INFO = "SESSION_INFO";
	}

	// Adding private constructor to prevent accidental
	// object creation.
	private RDSConstants() {
		// Thrown so that even reflective instantiation fails; this class only holds constants.
		throw new AssertionError();
	}
}
