/*
 * Holds the integer codes and JSON key names the tools gateway shares: tool identifiers,
 * idle-session timing, agent connection states, and the field names of server requests and agent
 * responses. The nested static classes only group the constants. ToolSession reads
 * IdleSessionCheck and ConnectionStatus, and the JSON helpers read ServerRequestParams and
 * AgentResponseParams to build and pick apart messages.
 */
package com.adventnet.sym.server.toolsgateway.util;

public class ToolConstants {

    public static final String TOOLS_METRACK_CLASSNAME = "com.adventnet.sym.server.medc.MEDCTrackerToolsImpl";

    /**
     * Numeric tool identifiers, with no value 11. SM is also the fallback ToolsGatewayUtil uses
     * for non-JSON text. ToolsJSONDataFormatter expects a tool's response codes in its own
     * thousand block, so tool 5 owns codes 5300 to 5999.
     */
    public static class ToolID {

        public static final Integer RDS             = 1;
        public static final Integer SM               = 2;
        public static final Integer CHAT             = 3;
        public static final Integer RCP             = 4;
        public static final Integer EVENT_VIEWER     = 5;
        public static final Integer LOCAL_GROUPS     = 6;
        public static final Integer PRINTERS         = 7;
        public static final Integer SHARES_SESSIONS     = 8;
        public static final Integer REGISTRY         = 9;
        public static final Integer DEVICE_MANAGER     = 10;
        public static final Integer FILE_MANAGER     = 12;
    }

    /**
     * Package-private, so only classes in this package such as ToolSession see it. Both values are
     * milliseconds: the idle checker wakes every 60000 ms, so about ten checks pass before the
     * 600000 ms timeout is reached.
     */
    static class IdleSessionCheck {
        static final Integer IDLE_TIME_OUT_CHECK_INTERVAL    = 60000;        //1 minute in miliseconds
        static final Integer IDLE_TIMEOUT                 = 600000;        //10 minutes in miliseconds
    }
    
    /**
     * Values of the status field in a connection status JSON. In ToolSession, code 0 is sticky:
     * once it is stored, later updates are ignored, and only this code is forwarded to web
     * clients.
     */
    public static class ConnectionStatus {
        public static final int GATEWAY_NOT_REACHABLE_FROM_AGENT    = 0;
        public static final int AGENT_INITIATED                     = 1;
        public static final int AGENT_DISCONNECTED                  = 2;
    }

    /**
     * Keys of the connection status JSON. ToolSession parses the value under "status" into an int
     * and keeps the whole object as a string.
     */
    public static class ConnectionStatusKeys {
        public static final String RESOURCE_ID     = "resourceId";
        public static final String CUSTOMER_ID     = "customerId";
        public static final String TOOL_ID         = "toolId";
        public static final String SESSION_ID      = "sessionId";
        public static final String STATUS_CODE     = "status";
        public static final String STATUS_MESSAGE  = "statusMessage";
        public static final String TOOL_PROPS      = "toolProps";
        public static final String CHAT_TYPE       = "chatType";
    }
    
    /**
     * Request layout: messageVersion, toolId and requestId sit at the top level, while requestCode
     * and requestData sit inside the requestMessage object.
     */
    public static class ServerRequestParams {
        public static final String MESSAGE_VERSION = "messageVersion";
        public static final String TOOL_ID         = "toolId";
        public static final String REQUEST_ID      = "requestId";
        public static final String REQUEST_MESSAGE = "requestMessage";
        public static final String REQUEST_CODE    = "requestCode";
        public static final String REQUEST_DATA    = "requestData";
    }

    /**
     * Response layout: toolId is top level, and responseCode and responseData sit inside the
     * responseMessage object. That is where isValidResponse and getWebClientID look for them.
     */
    public static class AgentResponseParams {
        public static final String MESSAGE_VERSION = "messageVersion";
        public static final String TOOL_ID         = "toolId";
        public static final String RESPONSE_ID     = "responseId";
        public static final String IS_SUCCESS      = "isSuccess";
        public static final String RESPONSE_MESSAGE= "responseMessage";
        public static final String RESPONSE_CODE   = "responseCode";
        public static final String IS_PAGED_RESPONSE  = "isPagedResponse";
        public static final String RESPONSE_DATA   = "responseData";
        public static final String ERROR_CODE   = "errorCode";
        public static final String ERROR_OUTPUT   = "errorOutput";
    }

    public static class ReservedCodes {
        public static final int TERMINATE_EXE   = 0;
        public static final int SESSION_COMPLETE = 1;
    }
}
