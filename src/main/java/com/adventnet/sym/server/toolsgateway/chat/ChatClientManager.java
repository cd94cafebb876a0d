/*
 * Relays chat messages among the websocket clients that share a chat session kept by
 * GatewaySessionManager under the CHAT tool id. When a socket is ready and the subclass accepts
 * its request parameters, the client joins the session and swaps "is online" notices with each
 * listener. Each incoming text then goes through processTextMessage, which stamps a
 * messageProperty onto the JSON, sends it to every participant and appends an HTML rendering to a
 * per-session history file. A socket that closes or errors leaves the session. Subclasses supply
 * only isValidInitParams.
 */
package com.adventnet.sym.server.toolsgateway.chat;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.webclient.chat.DCChatUtil;
import com.adventnet.sym.webclient.chat.HtmlFileWriter;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
import com.me.devicemanagement.framework.server.websockets.AsyncClientManager;
import com.me.devicemanagement.framework.server.websockets.AsyncSocket;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.ClientManager;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChatClientManager extends AsyncClientManager {

    /**
     * Client type and client id joined by a colon, used as the prefix of every log line for this
     * client.
     */
    String uniqueId;  
    private String sessionId;
    /**
     * Used with sessionId to locate the folder holding the chat history file.
     */
    private Long customerId;
    /**
     * Name shown to other participants in messages and online notices; a null value becomes an
     * empty name in default messages.
     */
    private String senderName;
    /**
     * Passed as the blocking flag on every send in this class, so each send is made with blocking
     * on.
     */
    protected final static boolean BLOCKING_SEND = true;
    /**
     * Values written to messageProperty.messageType; INITIAL_TEXT, PRE_TIMEOUT_TEXT and
     * IDLE_TIMEOUT_TEXT also select the default text built by getDefaultMessagesJSON.
     */
    protected final static String INITIAL_TEXT      = "INITIAL_TEXT";
    protected final static String OFFLINE_TEXT      = "OFFLINE_TEXT";
    protected final static String MESSAGE      = "MESSAGE";
    protected final static String PRE_TIMEOUT_TEXT  = "PRE_TIMEOUT_TEXT";
    protected final static String IDLE_TIMEOUT_TEXT = "IDLE_TIMEOUT_TEXT";
    /**
     * Socket of this client, used for messages addressed to itself; other participants are reached
     * through sendToListener.
     */
    protected AsyncSocket clientSocket;
    protected Logger chatLogger = Logger.getLogger("ChatGatewayLogger");
  
    Long getCustomerId() {
        return customerId;
    }

    void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    String getSenderName() {
        return senderName;
    }

    void setSenderName(String senderName) {
        this.senderName = senderName;
    }
    
    /**
     * Caches the session id and socket from the base class so later callbacks use these fields
     * directly.
     */
    public ChatClientManager(ClientDetails clientObj){
        super(clientObj);
        uniqueId = getClientType()+":"+getClientId(); 
        sessionId = getSessionId(); 
        clientSocket = getClientSocket();
        chatLogger.log(Level.INFO,"#######################################################################");
        chatLogger.log(Level.INFO,"ChatClientManager : Client connection received : Unique ID - "+uniqueId);
    }
    
     /**
     * The routine when the connected Websocket is ready for connection.
     */
    @Override
    public synchronized void onSocketReady() {
        try {
            // When the parameters are rejected, the client never joins the session and
            // handleRegistration is skipped.
            if(isValidInitParams()){
                chatLogger.log(Level.INFO,uniqueId+" - onSocketReady");
                // The client joins the session before handleRegistration reads that session.
                GatewaySessionManager.getInstance().addClientToSession(ToolConstants.ToolID.CHAT, sessionId,this);
                handleRegistration(); 
            }else{
                chatLogger.log(Level.WARNING,uniqueId+" - Missing mandatory parameters");
            }            
        } catch (Exception ex) {
            chatLogger.log(Level.SEVERE,uniqueId+" - Exception at onSocketReady",ex);
        }
    }
    
    /**
     * Checks that the mandatory request parameters are present.
     * @return true if the client may join the session
     */
    protected abstract boolean isValidInitParams();
    
    
    /**
     * For each listener id, sends that listener an INITIAL_TEXT notice naming this client and
     * sends this client one naming the listener, so each side sees the other online. It also
     * refreshes the session's last contact time. Nothing happens when no session is registered
     * under sessionId, and any exception is logged and stops the remaining notices.
     */
    protected void handleRegistration() {
        try {
            chatLogger.log(Level.INFO,uniqueId+" - handleRegistration : Start");
            ChatSession session = (ChatSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.CHAT, sessionId);
            if (session != null) {
                session.setLastSessionContactTime();
                Set<Long> clientIdSet = getListenerClientIdSet();
                for (Long clientId : clientIdSet) {
                    sendToListener(clientId, getDefaultMessagesJSON(senderName, INITIAL_TEXT).toString(), BLOCKING_SEND);
                    chatLogger.log(Level.INFO,uniqueId+" - Message sent to "+clientId+" : "+senderName);
                    // The listener's own sender name is read from its manager in the participants
                    // map.
                    ChatClientManager existingClient = (ChatClientManager) session.getParticipantsMap().get(clientId);
                    clientSocket.sendString(getDefaultMessagesJSON(existingClient.getSenderName(), INITIAL_TEXT).toString(), BLOCKING_SEND);
                    chatLogger.log(Level.INFO,uniqueId+" - Message sent to "+getClientId()+" : "+existingClient.getSenderName());
                }
            }
        } catch (Exception ex) {
           chatLogger.log(Level.SEVERE,uniqueId+" - Exception while handling registration",ex);
        }
    }
     
       /**
        * Builds a message JSON with all style flags false, a messageProperty holding sender name,
        * type and time, and a rawMessage chosen by type. Example: userName "agent" with
        * INITIAL_TEXT gives rawMessage "agent " plus the localized online text and an empty
        * messageTime. The two timeout types get the current time; any other type leaves rawMessage
        * unset. Errors are logged and the JSON built so far is returned.
        */
       protected JSONObject getDefaultMessagesJSON(String userName, String messageType) {
        JSONObject initialMessageJSON = new JSONObject();
        JSONObject messagePropertyJSON = new JSONObject();
        JSONObject messageStyleJSON = new JSONObject();

        String defaultText = "";
        String messageToSend = "";

        String time = DCChatUtil.timeinString();
        try {
            messageStyleJSON.put("italic", false);
            messageStyleJSON.put("bold", false);
            messageStyleJSON.put("underline", false);

            initialMessageJSON.put("messageStyle", messageStyleJSON);

            // A null name becomes empty, so INITIAL_TEXT then yields a rawMessage that starts with
            // a space.
            if (userName == null) {
                userName = "";
            }
            messagePropertyJSON.put("senderName", userName);
            messagePropertyJSON.put("messageTime", "");
            messagePropertyJSON.put("messageType", messageType);

            initialMessageJSON.put("messageProperty", messagePropertyJSON);

            // INITIAL_TEXT matches regardless of case, while the two timeout types must match
            // exactly.
            if (messageType.equalsIgnoreCase(INITIAL_TEXT)) {
                defaultText = "%s " + I18N.getMsg("dc.chat.chatPage.isOnline");

                messageToSend = String.format(defaultText, userName);

                initialMessageJSON.put("rawMessage", messageToSend);
            } else if (messageType.equals(PRE_TIMEOUT_TEXT)) {
                messageToSend = I18N.getMsg("dc.chat.session_timeout_warning");
                messagePropertyJSON.put("messageTime", time);
                initialMessageJSON.put("rawMessage", messageToSend);
            } else if (messageType.equals(IDLE_TIMEOUT_TEXT)) {
                messageToSend = I18N.getMsg("dc.tools.session_timedout_message");
                messagePropertyJSON.put("messageTime", time);
                initialMessageJSON.put("rawMessage", messageToSend);
            }
        } catch (Exception e) {
            chatLogger.log(Level.SEVERE,uniqueId+" - Exception while getDefaultMessageJSON",e);
        }
        return initialMessageJSON;
    }
      
   
    /**
     * Refreshes the session's last contact time before relaying, then broadcasts under this
     * client's own sender name; exceptions are logged and not rethrown.
     */
    @Override
    public void onTextMessage(String textData) {  
        try {
            ChatSession session = (ChatSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.CHAT, sessionId);
            session.setLastSessionContactTime();
            processTextMessage(textData, getSenderName());
        } catch (Exception ex) {
            chatLogger.log(Level.SEVERE,uniqueId+" - Exception at onTextMessage",ex);
        }
    }
    
    /**
     * Sends textData to every participant and records it in the session's HTML history. With a
     * non-null sender, textData must be a JSON message object, copied for each recipient with a
     * messageProperty of time, sender and type. With a null sender, textData is read as a message
     * type and replaced by the output of getDefaultMessagesJSON; for example PRE_TIMEOUT_TEXT
     * becomes the localized timeout warning. The session's END_TIME is then set to the current
     * time.
     */
    public void processTextMessage(String textData, String sender) {
        HtmlFileWriter htmlfile = new HtmlFileWriter();
        JSONObject messageProperty = new JSONObject();
        
        String strChatHistoryFolder = null;
        String rawMessage = "";
        String rawMessageToHistory = "";
        String htmlMsg = "";
        try {
            rawMessageToHistory = textData;
            rawMessage = textData;
            strChatHistoryFolder = DCChatUtil.getInstance().getChatHistoryFolder(sessionId, customerId);
            htmlfile.initialize(strChatHistoryFolder, sessionId + ".html");
            htmlMsg = "";
            String clientType = "";
            ChatSession session = (ChatSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.CHAT, sessionId);
            if (session != null) {
                // A count of 1 means the sender is the only participant, so nobody else receives
                // the message.
                if (session.getParticipantsCount() == 1) {
                    chatLogger.log(Level.INFO,uniqueId+" - No listeners available to receive this message. SessionId : {0}, SenderId : {1}, Msg : {2}",new Object[]{sessionId,getClientId(),rawMessage});
                } else {
                    chatLogger.log(Level.FINE,uniqueId+" - Session Member count is {0}, Session Id : {1}, SenderId : {2}, Msg :{3}",new Object[]{session.getParticipantsCount(),sessionId,getClientId(),rawMessage});
                }
                Map<Long,ClientManager> participantsMap = session.getParticipantsMap();
                // messageProperty is one object shared by all passes; each pass overwrites its
                // fields and serializes it before the next pass changes them.
                for (Long clientId : participantsMap.keySet()) {
                    ChatClientManager chatClient = (ChatClientManager) participantsMap.get(clientId);
                    chatLogger.log(Level.INFO,uniqueId+" - Received message from : {0}, sending to : {1}",new Object[]{sender,chatClient.getSenderName()});
                    clientType = chatClient.getClientType();
                    String time = DCChatUtil.timeinString();
                    messageProperty.put("messageTime", time);
                    messageProperty.put("senderName", sender);
                    JSONObject rawMessageJSON = new JSONObject();
                    // The sender's own copy is rendered under "Me"; when the sender is alone, the
                    // copy is typed OFFLINE_TEXT and the history gets an offline note.
                    if (clientId == getClientId() && sender != null) {
                        if (session.getParticipantsCount() == 1) {
                            rawMessageJSON = new JSONObject(rawMessage);
                            messageProperty.put("messageType", OFFLINE_TEXT);
                            rawMessageJSON.put("messageProperty", messageProperty);
                            htmlMsg = getRenderText(rawMessage, "Me", clientType);
                            htmlMsg = htmlMsg + "<div><span style=\"color:#999;font:12px Verdana, Geneva, sans-serif;float:left\">You cannot send messages ! User is Offline. </span></div><br>";
                        } else {
                            rawMessageJSON = new JSONObject(rawMessage);
                            messageProperty.put("messageType", MESSAGE);
                            rawMessageJSON.put("messageProperty", messageProperty);
                            htmlMsg = getRenderText(rawMessage, "Me", clientType);
                        }
                    } else if (sender != null) {
                        rawMessageJSON = new JSONObject(rawMessage);
                        messageProperty.put("messageType", MESSAGE);
                        rawMessageJSON.put("messageProperty", messageProperty);
                        htmlMsg = getRenderText(rawMessage, sender, clientType);
                    } else {

                        // Here textData is the message type, and the name comes from this client's
                        // senderName field.
                        rawMessage = getDefaultMessagesJSON(senderName, textData).toString();
                        // A null name makes getRenderText leave out the sender header.
                        htmlMsg = getRenderText(rawMessage, null, clientType);
                        rawMessageJSON = new JSONObject(rawMessage);
                    }

                    // Later passes parse this serialized form, and put then replaces its
                    // messageProperty.
                    rawMessage = rawMessageJSON.toString();
                    // The sender's own copy goes straight out on its socket; other participants
                    // are reached through sendToListener.
                    if (clientId == getClientId()) {   
                        clientSocket.sendString(rawMessage, BLOCKING_SEND);
                    } else {
                        sendToListener(clientId, rawMessage, BLOCKING_SEND);
                    }
                }
            }

            // Appends htmlMsg as the loop left it; it stays empty when no session was found.
            htmlfile.append(htmlMsg);
            htmlfile.close();
            Map gatewayHash = new HashMap();
            gatewayHash.put("SESSION_ID", getSessionId());
            // Stores the current time in milliseconds as the session's END_TIME, so each relayed
            // message moves it forward.
            gatewayHash.put("END_TIME", System.currentTimeMillis());
            DCChatUtil.getInstance().addOrUpdateSessionDetail(gatewayHash);
            chatLogger.log(Level.FINE,uniqueId+" - Message broadcasted");
        } catch (Exception ex) {
            chatLogger.log(Level.SEVERE,uniqueId+" - Exception while broadcasting message",ex);
        } finally {
            htmlfile.close();
        }
    }
     
     /**
      * Builds one history entry: a header with the HTML-encoded sender name (left out when null)
      * and the current time, then a body from getFormattedMessage. message must be the JSON form
      * for styling to apply.
      */
     private String getRenderText(String message, String senderName, String clientType) throws JSONException {
        String time = DCChatUtil.timeinString();
        StringBuilder htmlMsg = new StringBuilder();
        htmlMsg.append("<div style=\"border-bottom:1px solid #f6f6f6;padding-bottom:3px;margin: 2px 4px 0px 5px;\">");
        if (senderName != null) {
            htmlMsg.append("<span style=\"color:#999;font:bold 12px Verdana, Geneva, sans-serif;float:left\">");    //No I18N
            htmlMsg.append(DMIAMEncoder.encodeHTML(senderName));
            htmlMsg.append("</span>");
        }
        htmlMsg.append(" <span style=\"float:right;font-size:9px;color:#999;font-family:Verdana;padding-top:3px;\">");        //No I18N
        htmlMsg.append(time).append("</span><div style=\"clear:both;\"></div></div>");
        htmlMsg.append("<div style=\"font:11px Verdana, Geneva, sans-serif;padding:1px 0 10px 0;margin: 2px 4px 0px 5px;\">");
        String messageEncoded = getFormattedMessage(message, clientType);
        htmlMsg.append(messageEncoded);
        htmlMsg.append("</div>");
        return htmlMsg.toString();

    }
   
    /**
     * Binary frames are not relayed to participants; they are only logged.
     */
    @Override
     public void onBinaryMessage(byte[] binaryData) {
         chatLogger.log(Level.INFO,uniqueId+" - Binary data received : "+binaryData);
    }
     
    /**
     * Applies style to final message and returns html String.
     * @return the styled, HTML-encoded message
     */
    public String getFormattedMessage(String message, String clientType) {
        String textToSend = null;
        Boolean isBold = false;
        Boolean isItaic = false;
        Boolean isUnderline = false;
        try {
            // Example: rawMessage "hi" with bold 1, italic 0 and underline 0 yields "<b><span
            // id='textMessageSpan'>hi</span></b>", with the text HTML-encoded.
            JSONObject chatMessageJSONObj = new JSONObject(message);
            textToSend = (String) chatMessageJSONObj.get("rawMessage");
            JSONObject messagStyleJSONObj = (JSONObject) chatMessageJSONObj.get("messageStyle");
            Object messageStyleObj = messagStyleJSONObj.get("bold");
            // The type of bold decides how all three flags are read: either as 0/1 integers or as
            // booleans. A mixed set raises ClassCastException and falls to the generic catch.
            if (messageStyleObj instanceof Integer) {
                Integer intVal = (Integer) messageStyleObj;
                isBold = intVal==1 ?Boolean.TRUE : Boolean.FALSE;
                intVal = (Integer) messagStyleJSONObj.get("italic");
                isItaic = intVal==1 ?Boolean.TRUE : Boolean.FALSE;
                intVal = (Integer) messagStyleJSONObj.get("underline");
                isUnderline = intVal==1 ?Boolean.TRUE : Boolean.FALSE;
            } else {
                isBold = (Boolean) messagStyleJSONObj.get("bold");
                isItaic = (Boolean) messagStyleJSONObj.get("italic");
                isUnderline = (Boolean) messagStyleJSONObj.get("underline");
            }
            String startFormat = "";
            String endFormat = "";
            if (isBold) {
                startFormat = startFormat + "<b>";
                endFormat = endFormat + "</b>";
            }
            if (isItaic) {
                startFormat = startFormat + "<i>";
                endFormat = endFormat + "</i>";
            }
            if (isUnderline) {
                startFormat = startFormat + "<u>";
                endFormat = endFormat + "</u>";
            }
            textToSend = startFormat + "<span id='textMessageSpan'>" + DMIAMEncoder.encodeHTML(textToSend) + "</span>" + endFormat; //No I18N
        } catch (JSONException e) {
            textToSend = DMIAMEncoder.encodeHTML(message);
            chatLogger.log(Level.WARNING,uniqueId+" String Message/Session Timeout Message : "+e);
        } catch (Exception ex) {
            // Other failures encode rawMessage if it was read before the failure, and the whole
            // input otherwise.
            textToSend = DMIAMEncoder.encodeHTML(textToSend != null ? textToSend : message);
            chatLogger.log(Level.SEVERE,uniqueId+" - getFormattedMessage : "+ex);
        }
        return textToSend;
    }
    
    @Override
    public void onSocketClose(String closeReason) {
        chatLogger.log(Level.INFO,uniqueId+" - OnSocketClose with CloseReason : "+closeReason);
        // Removes this client from its session by client id.
        GatewaySessionManager.getInstance().removeClientFromSession(ToolConstants.ToolID.CHAT, sessionId, getClientId());
    }
    
     @Override
    public void onSocketError(Throwable error) {
        chatLogger.log(Level.INFO,uniqueId+" - OnSocketError with Messagge : "+error.getMessage());
        // An error takes the client out of the session the same way a close does.
        GatewaySessionManager.getInstance().removeClientFromSession(ToolConstants.ToolID.CHAT, sessionId, getClientId());
    }
   
}
