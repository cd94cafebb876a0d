/*
 * Groups the chat gateway's string and numeric constants into nested holder classes: client type
 * names, participant type codes, the request parameter names read when a client connects, and one
 * event code.
 */
package com.adventnet.sym.server.toolsgateway.chat;

public class ChatConstants {

    static class ClientType {
        static final String NATIVE = "CHAT_NATIVE";
        static final String WEBCLIENT = "CHAT_WEBCLIENT";
    }
    
    static class ParticipantType{
        static final int NATIVE = 1;
        static final int WEBCLIENT = 2;
    }
    
    static class RequestParams {

        static final String RESOURCE_ID = "resourceId";
        static final String CUSTOMER_ID = "customerId";
        static final String SENDER_NAME = "senderName";
        static final String USER_RESOURCE_ID = "userResId";
    }
    
    static class EventCodes{
        static final int REMOVE_SESSION = 8;
    }
}
