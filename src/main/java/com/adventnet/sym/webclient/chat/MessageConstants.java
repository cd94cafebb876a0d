/*
 * Shared constants for the chat gateway. These are the integer codes for action, protocol and
 * participant types, the request header names that MessageWrapper reads, the numeric response
 * codes and status strings, and the timeouts in milliseconds. MessageHandler switches on the
 * protocol code, MessageWrapper branches on the action and participant codes, and
 * Participant.isValid measures idle time against the participant timeout.
 */
package com.adventnet.sym.webclient.chat;

public class MessageConstants
{
    //ACTION TYPE
    public static final int EM_CHAT_ACTION_TYPE_UNKNOWN             = -1;    
    public static final int EM_CHAT_ACTION_TYPE_REGISTER            = 1;
    public static final int EM_CHAT_ACTION_TYPE_RE_REGISTER         = 3;
    public static final int EM_CHAT_ACTION_TYPE_DE_REG_SERVER       = 5;
    public static final int EM_CHAT_ACTION_TYPE_DE_REG_CLIENT       = 7;
    /**
     * MessageWrapper.begin does not forward this action to the handler. Message bodies for the
     * gateway reach the handler through readMsgContent instead.
     */
    public static final int EM_CHAT_ACTION_TYPE_RECEIVE_MSG_GATE    = 9;
    public static final int EM_CHAT_ACTION_TYPE_SEND_MSG_CLIENT     = 10;
    public static final int EM_CHAT_ACTION_TYPE_ECHO_MESSAGE        = 11;
    public static final int EM_CHAT_ACTION_TYPE_ERR_MSG             = 100;

    //PROTOCOL TYPE
    public static final int EM_PROTOCOL_TYPE_CHAT                   = 1;
    public static final int EM_PROTOCOL_TYPE_FILE                   = 2;

    //PARTICIPATION TYPE
    public static final int EM_CHAT_PARTICIPANT_NATIVE              = 1;
    public static final int EM_CHAT_PARTICIPANT_WEBCLIENT           = 2;
    public static final int EM_CHAT_PARTICIPANT_SYSTEM              = 3;

    //CHAT NIO HEADER PARAMS
    public static final String NIO_ACTION_TYPE                      = "X-Action_Type";
    public static final String NIO_PROTO_TYPE                       = "X-Protocol_Type";
    public static final String NIO_SENDERID                         = "X-SenderId";
    public static final String NIO_SESSIONID                        = "X-SessionId";
    public static final String NIO_CHATROOMNAME                     = "X-ChatRoomName";
    public static final String NIO_SENDERNAME                       = "X-SenderName";
    public static final String NIO_CUSTID                           = "X-CustomerId";
    public static final String NIO_RESID                            = "X-ResourceId";
    public static final String NIO_MEMBER_TYPE                      = "X-MemberType";
    public static final String NIO_USER_RESID                       = "X-User_ResId";

    //Charset
    public static final String CHARSET                              = "UTF-8";
    /**
     * 300000 ms is 5 × 60 × 1000, which is five minutes.
     */
    public static final int MAX_NIO_TIMEOUT                         = 300000; //five minutes

    public static final String CHAT_FOLDER                          = "chat";
    public static final String CHAT_FILE_FORMAT                     = ".html";

    public static final String CHAT_GATE_LOG                        = "ChatGatewayLogger";
    public static final String CHAT_CLIENT_LOG                      = "ChatClientLogger";

    public static final int CHAT_REQUEST_PARAMS                     = 10;

    //Chat Response Codes
    public static final int SUCCESS_CODE                            = 0;
    public static final int FAILED_CODE                             = 1;
    public static final int USER_NOT_IN_ACTIVE_CODE                 = 2;
    public static final int NO_LOGGEDON_USER_CODE                   = 3;
    public static final int EM_INITIATE_CHAT                        = 4;
    public static final int EM_NIO_DISABLED                         = 5;
    public static final int NO_ACTIVE_LOGGEDON_USER_CODE            = 6;
    public static final int CONNECTION_STATUS_TIMEOUT_CODE          = 7;
    public static final int EM_REMOVE_SESSION                       = 8;    
    /**
     * 3 × 1024 = 3072 is the size in chars of the read buffer in readMsgContent. It does not cap
     * the message, because the read loop keeps appending until end of stream.
     */
    public static final int MAX_MSG_CONTENT_READ                    = 3*1024;
    public static final int CHAT_DISCONNECT_CODE                    = 10;
    public static final int EM_RDS_CHAT_INITATED                     = 12;
    public static final int EM_RDS_CHAT_DISCONNECT                     = 13;

    //Chat status
    public static final String CHAT_SUCCESS_STATUS                  = "0";  
    public static final String CHAT_SUCCESS_MSG                     = "dc.chat.chat_initiated_remarks"; //No I18n
    public static final String NIO_DISABLED                         = "dc.chat.chat_niodisabled_remarks";
    public static final String CHAT_CONNECTION_TIMEDOUT_MSG         = "dc.chat.chat_timedout_remarks";
    public static final String CHAT_NO_ACTIVE_LOGGEDONUSER_MSG      = "dc.chat.noActive_lou_remarks";
    public static final String CHAT_NO_LOGGEDONUSER_MSG             = "dc.chat.no_lou_remarks";
    public static final String USER_NOT_IN_ACTIVE_MSG               = "dc.chat.sel_user_not_active";
    public static final String CHAT_REMOVE_SESSION                  = "dc.chat.session_removed_remarks";
    public static final String CHAT_DISCONNECT_MSG                  = "dc.chat.session_disconnected";
    public static final String RDS_CHAT_INITIATED = "dc.chat.rdsChatInitiated_remarks";
    public static final String RDS_CHAT_DISCONNECTED = "dc.chat.rdsChatdisconnected_remarks";

    //Timeout
    public static final int MAX_IDLE_PARTICIPANT_TIMEOUT            = 360000; //six minutes
    public static final int MAX_IDLE_SESSION_TIMEOUT                = 300000; //five minutes
    /**
     * 50000 ms is 50 seconds, shorter than either idle timeout above.
     */
    public static final int MAX_CHAT_STATUS_TIMEOUT                 = 50000; //50 second
    public static final String CHAT_STATUS          = "chatStatus";
    public static final String CHAT_STATUS_DETAIL   = "chatStatusDetail";
    public static final String ACTIVE_LOGGED_ON_USERS               = "ACTIVE_LOGGED_ON_USERS";
    
}
