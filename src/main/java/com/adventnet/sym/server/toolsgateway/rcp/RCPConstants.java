/*
 * Holds the RCP gateway's string keys and numeric codes: client type names, request parameter and
 * JSON field names, agent command words, and request and response codes. Most codes are offset by
 * the RCP tool id times 1000, so taking a code modulo 1000 recovers its local value.
 */
package com.adventnet.sym.server.toolsgateway.rcp;

import com.adventnet.sym.server.toolsgateway.util.ToolConstants;

public class RCPConstants {

    public static class ClientType {

        public static final String NATIVE = "RCP_NATIVE";
        static final String WEBCLIENT = "RCP_WEBCLIENT";
    }

    public static class RequestParams {

        public static final String RESOURCE_ID = "resourceId";
    }

    static class Command {

        static final String BREAK_WEBCLIENT = "break";
        static final String BREAK_NATIVE = "dc_remcom_break";
        static final String TERMINATE_NATIVE = "dc_remcom_terminate";
    }

    static class RequestCode {

        /**
         * With a tool id of 7, NORMAL_COMMAND is 7000, CTRL_COMMAND 7001 and USER_COMMAND 7002.
         */
        static final int CTRL_COMMAND = ToolConstants.ToolID.RCP.intValue() * 1000 + 1;
        static final int NORMAL_COMMAND = ToolConstants.ToolID.RCP.intValue() * 1000;
        static final int USER_COMMAND = ToolConstants.ToolID.RCP.intValue() * 1000 + 2;
    }
    
    static class ResponseCode {
        static final long INVALID_CREDENTIALS =  ToolConstants.ToolID.RCP.intValue() * 1000 + 302;
        /**
         * These two are plain values rather than id-offset ones; modulo 1000 they still reduce to
         * 303 and 304, next to the offset codes' 300 to 302.
         */
        static final long AGENT_TERMINATED  = 303L;
        static final long AGENT_CONNECTED =  ToolConstants.ToolID.RCP.intValue() * 1000 + 300;
        static final long NORMAL_RESP =  ToolConstants.ToolID.RCP.intValue() * 1000 + 301;
        static final long SESSION_TIMED_OUT =  304L;
        
    }

    static class CommandRequestKeys {

        static final String COMMAND = "command";
        static final String LOGGED_ON_USER = "loggedOnUser";
    }
    
     static class CommandResponseKeys {
        static final String CURRENT_DIRECTORY = "currentDirectory";
        static final String COMMAND_OUTPUT  = "commandOutput";
    }
     
    static class WebClientCommand {

        static final String IS_NORMAL = "isNormal";
        static final String COMMAND = "command";
        static final String USERNAME = "userName";
    }
}
