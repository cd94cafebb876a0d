/*
 * Holds the shared constants of the call gateway: TURN server states, call roles and session
 * states, integer connection-status codes with matching message keys, JSON keys of gateway
 * signals, WebSocket request parameter names, signal names and browser error codes.
 * RTCClientManager reads the request parameters, signal keys, timings, roles and error codes from
 * here when it validates clients, parses messages and records call outcomes on the session.
 */
package com.adventnet.sym.server.toolsgateway.call;

public class RTCConstants {
    
    /**
     * RTCClientManager issues TURN credentials only when the TURN manager reports STARTED; every
     * other state sends the handshake without them.
     */
    public static enum RTCTurnServerStatus {
        FAILED,
        YET_TO_START,
        STARTING,
        STARTED
    }
    
    /** RTC Logger parameter */
    static final String RTC_LOGGER = "RTCLogger";
    /** TURN Server Monitor thread interval */
    static final int TURN_SERVER_MONITOR_INTERVAL = 30 * 1000; // 30 seconds
    
    /** Idle Timeout */
    static final int CLIENT_IDLE_TIME_OUT = 120*1000; // 120 seconds
    /** Idle check interval */
    static final int CLIENT_IDLE_CHECK_INTERVAL = 60*1000; // 60 seconds
    
    /**
     * Set from the isCaller request parameter, where only the string "false" gives CALLED.
     */
    enum CallClientType {
        CALLER,
        CALLED
    }
    
    /**
     * Stored on the session by ordinal, so the order here is significant: SESSION_COMPLETE is
     * stored as 2.
     */
    enum SessionStatus {
        SESSION_STARTED,
        SESSION_TIMED_OUT,
        SESSION_COMPLETE,
        MEDIA_FAILURE,
        SESSION_ENDED,
        CALL_MISSED,
        CALL_REJECTED
    }
    
    /**
     * Integer codes 100 to 110 passed to updateChatRemarks. Each has a RemarksMessage key with the
     * same field name, and the two are paired only by that name.
     */
    public static class ConnectionStatus {
        
        public static final int CALL_REJECTED = 100;
        public static final int CALL_MISSED = 101;
        public static final int BROWSER_NOT_FOUND_CLIENT = 102;
        public static final int PARTICIPANT_TIMED_OUT = 103;
        public static final int GW_PORT_IN_USE = 104;
        public static final int GW_PORT_BLOCKED = 105;
        public static final int GW_PORT_NOT_REACHABLE = 106;
        public static final int IDLE_TIMEOUT = 107;
        public static final int CALL_INTERRUPTED = 108;
        public static final int INCOMPATIBLE_BROWSER_CALLER = 109;
        public static final int GW_PORT_NOT_REACHABLE_AGENT = 110;
    }
    
    /**
     * Message keys that pair with the ConnectionStatus codes of the same field name; adding a
     * status means adding a key here too.
     */
    public static class RemarksMessage{
        public static final String CALL_REJECTED = "dc.call.opponent.call_rejected";
        public static final String CALL_MISSED = "dc.call.opponent.call_missed";
        public static final String BROWSER_NOT_FOUND_CLIENT = "dc.call.opponent.no_compatible_browser_found";
        public static final String PARTICIPANT_TIMED_OUT = "dc.call.participant.connection_timed_out";
        public static final String GW_PORT_IN_USE = "dc.call.signal_port_in_use";
        public static final String GW_PORT_BLOCKED = "dc.call.signal_port_blocked";
        public static final String GW_PORT_NOT_REACHABLE = "dc.call.signal_port_not_reachable";
        public static final String IDLE_TIMEOUT = "dc.call.session.idle_timeout";
        public static final String CALL_INTERRUPTED = "dc.call.call_interrupted";
        public static final String INCOMPATIBLE_BROWSER_CALLER = "dc.call.caller.incompatible_browser";  
        public static final String GW_PORT_NOT_REACHABLE_AGENT = "dc.call.agent.signal_port_not_reachable";  
    }
    
    /** Gateway Signal Key */
    static final String KEY_GATEWAY_SIGNAL = "gwSignal";
    /** Error Signal Key */
    static final String KEY_ERROR_SIGNAL = "errorSignal";
    /** Information Signal Key */
    static final String KEY_INFO_SIGNAL = "infoSignal";
    /** Information Signal - Is Relay Key */
    static final String KEY_INFO_IS_RELAY = "isRelayMode";
    /** Signal Event Key */
    static final String KEY_SIGNAL_EVENT = "event";
    /** Signal Data Key */
    static final String KEY_SIGNAL_EVENT_DATA = "eventdata";
    /** Error Code Key */
    static final String KEY_ERROR_CODE = "errorCode";
    
    /** Remote Peer Name Data Key */
    static final String DATA_REMOTE_PEER_NAME = "peerName";
    /** Remote Peer ID Data Key */
    static final String DATA_REMOTE_PEER_ID = "peerId";
    /** Error Message Data Key */
    static final String DATA_ERROR_MESSAGE = "errorMessage";
    /** TURN UserName Data Key */
    static final String DATA_TURN_USERNAME = "turnUser";
    /** TURN Credential Data Key */
    static final String DATA_TURN_CREDENTIAL = "turnCred";
    
    /** Local Host IP */
    static final String DEFAULT_LOOP_BACK_IP = "localhost"; // 127.0.0.1
    
    /** Parameters for Client WebSocket Request */
    static class RequestParams {
        /**
         * isValidInitParams requires every one of these seven parameters, and a missing one
         * rejects the client.
         */
        static final String CUSTOMER_ID = "customerId";
        static final String CHAT_TYPE = "chatType";
        static final String IS_CALLER = "isCaller";
        static final String PEER_USERNAME = "peerUserName";
        static final String OPP_USERNAME = "oppUserName";
        static final String RES_ID = "resourceId";
        static final String USER_RES_ID = "userResId";
    }
    
    static class ConnectionStatusKeys {
        /**
         * USER_RESOURCE_ID has the same string value as RequestParams.USER_RES_ID.
         */
        static final String USER_RESOURCE_ID = "userResId";
        static final String INITIATOR_NAME = "initiatorName";
        static final String JOINED_USER = "joinedUser";
    }
    
    /** Signals used in Connection between Gateway and Client */
    static class CallSignals {
        /**
         * ECHO is compared against the raw incoming text, while the other signals are sent wrapped
         * as events through RTCUtils.
         */
        static final String GW_SUCCESS = "GW_SUCCESS";
        static final String ECHO = "ECHO";
        static final String GW_ERROR = "GW_ERROR";
        static final String REMOTE_PEER_READY = "REMOTE_PEER_READY";
        /**
         * Clients see the string value, not the field name.
         */
        static final String REMOTE_PEER_TERMINATED = "REMOTE_PEER_DISCONNECTED";
        static final String CALL_REJECTED = "CALL_REJECTED";
        static final String CALL_MISSED = "CALL_MISSED";
        static final String BROWSER_NOT_FOUND = "BROWSER_NOT_FOUND";
        static final String GW_FAILURE_AGENT = "GW_FAILURE_AGENT";
    }
    
    /** Error Code of Browser */
    final static String ERR_MEDIA_FAILURE = "1002";
    /**
     * Each code is compared with equals to the errorCode string of an error signal. Each maps to a
     * tracking label, and a code not listed maps to null.
     */
    final static String ERR_TURN_BLOCK = "1007";
    final static String ERR_RELAY_FAILURE = "1008";
    final static String ERR_ICE_FAILURE = "1009";
}
