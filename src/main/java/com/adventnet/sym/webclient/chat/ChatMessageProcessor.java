/*
 * Routes chat gateway actions and delivers HTML chat messages to participants whose HTTP responses
 * are held open. handleMessage dispatches by action type: registration announces who is online,
 * re-registration replays queued messages, deregistration removes the member and clears its queue,
 * and received or echoed messages go to sendMessage. Every delivery passes through writeMessage.
 * When a writer has failed or a participant is closed, writeMessage queues the message with
 * handleFailure in the static retryMsgMap, keyed "sessionId:participantId" and guarded by
 * lockObject. sendMessage also appends each message to a per-session HTML history file and records
 * the session end time through DCChatUtil.
 */
package com.adventnet.sym.webclient.chat;

import com.adventnet.i18n.I18N;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

public class ChatMessageProcessor extends MessageProcessor {

    /**
     * Shares the "ChatGatewayLogger" logger by name, but catch blocks that use Logger.getLogger
     * with the class name write to a different logger.
     */
    Logger logger = Logger.getLogger("ChatGatewayLogger");
    private static ChatMessageProcessor msgProcessor = null;
    /**
     * Maps "sessionId:participantId" to an ArrayList of undelivered HTML strings, kept in failure
     * order. For example, key "42:7" holds the messages that participant 7 of session 42 missed.
     */
    private static Map retryMsgMap = new HashMap();
    /**
     * Guards the reads and writes of retryMsgMap in handleFailure, sendRetryMessage and
     * clearRetryMsgMapEntry.
     */
    final Object lockObject = new Object();

    /**
     * Creates the processor on the first call and returns the same instance afterward. It also
     * recreates retryMsgMap if that map is null when the instance is first made.
     */
    public static ChatMessageProcessor getInstance() {
        if (msgProcessor == null) {
            msgProcessor = new ChatMessageProcessor();
            if (retryMsgMap == null) {
                retryMsgMap = new HashMap();
            }
        }
        return msgProcessor;
    }

    @Override
    public boolean handleMessage(MessageContext msgContext) {
        try {
            switch (msgContext.m_iActionType) {
                case MessageConstants.EM_CHAT_ACTION_TYPE_REGISTER: {
                    GatewaySessionManager.getInstance().addMemberToSession(msgContext);
                    sendRegistration(msgContext);
                    break;
                }
                case MessageConstants.EM_CHAT_ACTION_TYPE_RE_REGISTER: {
                    GatewaySessionManager.getInstance().addMemberToSession(msgContext);
                    sendRetryMessage(msgContext);
                    break;
                }
                // Both deregistration types are handled alike. The member is removed first,
                // because clearRetryMsgMapEntry does nothing while the manager still returns a
                // session for this ID.
                case MessageConstants.EM_CHAT_ACTION_TYPE_DE_REG_SERVER:
                case MessageConstants.EM_CHAT_ACTION_TYPE_DE_REG_CLIENT: {
                    GatewaySessionManager.getInstance().removeMemberFromSession(msgContext.m_strSessionId, msgContext.m_strSenderId, msgContext.m_lCustomerId, msgContext.m_strName);
                    clearRetryMsgMapEntry(msgContext.m_strSessionId);
                    break;
                }

                case MessageConstants.EM_CHAT_ACTION_TYPE_RECEIVE_MSG_GATE:
                    sendMessage(msgContext);
                    break;
                // Echo messages take the same path, and sendMessage skips updating the session's
                // last message type for them.
                case MessageConstants.EM_CHAT_ACTION_TYPE_ECHO_MESSAGE:
                    sendMessage(msgContext);
                    break;
                default:
                    break;
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    private void sendRegistration(MessageContext msgContext) {
        try {
            HttpServletResponse resp = msgContext.m_httpResponse;
            String strChatId = msgContext.m_strSessionId;
            String strSenderId = msgContext.m_strSenderId;
            String strSenderName = msgContext.m_strName;
            logger.log(Level.INFO, "[sendRegistration] : Start");
            // The content type is set on the registering request's own response. Notices go to the
            // responses of the other members.
            resp.setContentType("text/html; charset=UTF-8");
            // The default notice says that the registering sender is online.
            String strRegistermsg = "<div><br><span style=\"color:#999;font:13px 'Lato', sans-serif; float:left\">";
            strRegistermsg += escapeHtml(strSenderName) + " " + I18N.getMsg("dc.chat.chatPage.isOnline", new Object[0]) + "</span></br></div>";
            GatewaySession session = GatewaySessionManager.getInstance().getGatewaySession(strChatId);
            if (session != null) {
                session.setLastSessionTransactTime();
                int memberSize = session.getMembers().size();
                // When exactly two members are present, each member is told that the other is
                // online, including the sender. With members [A, B], A gets "B is online" and B
                // gets "A is online". Otherwise, every member whose ID differs from the sender's,
                // compared case-insensitively, gets the sender's notice.
                if (memberSize == 2) {
                    Participant participant = session.getMembers().get(0);
                    Participant nextParticipant = session.getMembers().get(1);
                    strRegistermsg = "<div><br><span style=\"color:#999;font:13px 'Lato', sans-serif; float:left\">";
                    strRegistermsg += escapeHtml(nextParticipant.getUserName()) + " " + I18N.getMsg("dc.chat.chatPage.isOnline", new Object[0]) + "</span></br></div>";
                    writeMessage(msgContext.m_strSessionId, participant, strRegistermsg);
                    strRegistermsg = "<div><br><span style=\"color:#999;font:13px 'Lato', sans-serif; float:left\">";
                    strRegistermsg += escapeHtml(participant.getUserName()) + " " + I18N.getMsg("dc.chat.chatPage.isOnline", new Object[0]) + "</span></br></div>";
                    writeMessage(msgContext.m_strSessionId, nextParticipant, strRegistermsg);
                } else {
                    for (int i = 0; i < memberSize; i++) {
                        Participant participant = session.getMembers().get(i);
                        if (!participant.getParticipantID().equalsIgnoreCase(strSenderId)) {
                            writeMessage(msgContext.m_strSessionId, participant, strRegistermsg);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(ChatMessageProcessor.class.getName()).log(Level.SEVERE, "Exception in getting the i18n message", ex);
        }
    }

    private void sendRetryMessage(MessageContext msgContext) {
        try {
            logger.log(Level.INFO, "sendRetryMessage key : {0}:{1} ", new Object[]{msgContext.m_strSessionId, msgContext.m_strSenderId});
            logger.log(Level.INFO, "sendRetryMessage keySet : {0}", retryMsgMap.keySet().toString());
            // Replay is skipped when either ID is missing or when nothing is queued for anyone.
            if ((msgContext.m_strSenderId != null) && (msgContext.m_strSessionId != null) && (retryMsgMap != null) && (!retryMsgMap.isEmpty())) {
                List retryMsgList = null;
                synchronized (lockObject) {
                    // The list is removed under the lock, so each queued batch is taken once. If
                    // this new write fails too, writeMessage queues the combined text again.
                    retryMsgList = (ArrayList) retryMsgMap.remove(msgContext.m_strSessionId + ":" + msgContext.m_strSenderId);
                }
                if ((retryMsgList != null) && (!retryMsgList.isEmpty())) {
                    Participant participant = GatewaySessionManager.getInstance().getMember(msgContext);
                    StringBuilder strBuilder = new StringBuilder();
                    for (int i = 0; i < retryMsgList.size(); i++) {
                        // The queued messages are joined in failure order and sent as a single
                        // write to the re-registered member.
                        strBuilder.append(retryMsgList.get(i));
                    }
                    writeMessage(msgContext.m_strSessionId, participant, strBuilder.toString());
                }
            }
        } catch (Exception exp) {
            logger.log(Level.WARNING, "[sendRetryMessage] : " + "IOException : {0}", exp);
        }
    }

    /**
     * Sends an offline notice about offlineParticipcant to onlineParticipant only. It returns
     * false only when the write step throws.
     */
    public boolean sendDeRegisterMessage(String sessionId, Participant onlineParticipant, Participant offlineParticipcant) throws IOException {
        String htmlMsg = "<br/><span style=\"color:#999;font:13px 'Lato', sans-serif; float:left\">";
        htmlMsg += escapeHtml(offlineParticipcant.getUserName());
        try {
            htmlMsg += " " + I18N.getMsg("dc.chat.chatPage.isOffline", new Object[0]) + "</span><br/>";
        } catch (Exception ex) {
            Logger.getLogger(ChatMessageProcessor.class.getName()).log(Level.SEVERE, "Exception in internationalizing the text", ex);
        }
        try {
            logger.log(Level.INFO, "[sendDeRegisterMessage] : Start");
            writeMessage(sessionId, onlineParticipant, htmlMsg);
            logger.log(Level.INFO, "[sendDeRegisterMessage] : End");
            return true;
        } catch (Exception e) {
            logger.log(Level.WARNING, "[sendDeRegisterMessage] : " + "IOException : {0}", e);
            return false;
        }
    }

    public boolean sendMessage(MessageContext msgContext) {
        // The history writer is closed in the finally block on every path, including when the
        // message fails.
        HtmlFileWriter htmlfile = new HtmlFileWriter();
        try {
            logger.log(Level.INFO, "[sendMessage] : Start");
            String rawMessage = msgContext.m_strMsgContent.toString();
            // The history file is <sessionId>.html in the per-session, per-customer folder that
            // DCChatUtil returns.
            String strChatHistoryFolder = DCChatUtil.getInstance().getChatHistoryFolder(msgContext.m_strSessionId, msgContext.m_lCustomerId);
            htmlfile.initialize(strChatHistoryFolder, msgContext.m_strSessionId + ".html");
            GatewaySession session = GatewaySessionManager.getInstance().getGatewaySession(msgContext.m_strSessionId);
            if (session != null) {
                // Messages from system participants do not refresh the session's last-transaction
                // time.
                if (msgContext.m_iParticipantType != MessageConstants.EM_CHAT_PARTICIPANT_SYSTEM) {
                    session.setLastSessionTransactTime();
                }
                if (msgContext.m_iActionType != MessageConstants.EM_CHAT_ACTION_TYPE_ECHO_MESSAGE) {
                    session.setLastMessageType(msgContext.m_iActionType);
                }
                // Both branches only log. A session with no members simply skips the delivery
                // loop.
                if (session.getMembers().size() == 1) {
                    logger.log(Level.INFO, "[sendMessage] : No Available to Receive this Message SessionId : {0}SenderId : {1}Msg :{2}", new Object[]{msgContext.m_strSessionId, msgContext.m_strSenderId, msgContext.m_strMsgContent});
                } else {
                    logger.log(Level.FINE, "[sendMessage] : Session Member count is zero : {0}SenderId : {1}Msg :{2}", new Object[]{msgContext.m_strSessionId, msgContext.m_strSenderId, msgContext.m_strMsgContent});
                }
                // If any member is invalid, the sender gets the offline notice below even when
                // other members are present.
                boolean isValidParticpant = true;
                for (int index = 0; index < session.getMembers().size(); index++) {
                    Participant participant = session.getMembers().get(index);
                    if (!participant.isValid()) {
                        isValidParticpant = false;
                        break;
                    }
                }
                for (int index = 0; index < session.getMembers().size(); index++) {
                    Participant participant = session.getMembers().get(index);
                    logger.log(Level.INFO, "[sendMessage] : Receive Message From : {0} Send To :{1}", new Object[]{msgContext.m_strName, participant.getParticipantID()});
                    // Other members receive the original content, labeled with the sender's name.
                    // The sender's copy is labeled "Me".
                    if (!participant.getParticipantID().equals(msgContext.m_strSenderId)) {
                        String htmlMsg = getRenderText(msgContext.m_strMsgContent.toString(), msgContext.m_strName);
                        writeMessage(msgContext.m_strSessionId, participant, htmlMsg);
                    } else if ((session.getMembers().size() == 1) || (!isValidParticpant)) {
                        // The offline notice is appended to rawMessage itself, so it also ends up
                        // in the history entry written after the loop.
                        rawMessage += "<br/><span style=\"color:#999;font:13px 'Lato', sans-serif; float:left\">You cannot send messages ! User is Offline.</span><br/>";
                        String htmlMsg = getRenderText(rawMessage, "Me");
                        writeMessage(msgContext.m_strSessionId, participant, htmlMsg);
                    } else {
                        String htmlMsg = getRenderText(rawMessage, "Me");
                        writeMessage(msgContext.m_strSessionId, participant, htmlMsg);
                    }
                }
            }
            // The history entry uses the real sender name rather than "Me".
            String renderedText = getRenderText(rawMessage, msgContext.m_strName);
            htmlfile.append(renderedText);
            htmlfile.close();
            Map gatewayHash = new HashMap();
            // The session ID must be numeric text; otherwise Long.valueOf throws, and the method
            // logs the error and returns false.
            gatewayHash.put("SESSION_ID", Long.valueOf(session.m_strSessionId));
            gatewayHash.put("END_TIME", Long.valueOf(System.currentTimeMillis()));
            DCChatUtil.getInstance().addOrUpdateSessionDetail(gatewayHash);
            logger.log(Level.INFO, "[sendMessage] : End \n");
            return true;
        } catch (Exception ioEx) {
            logger.log(Level.WARNING, "[sendMessage] : " + "- IOException : {0} ", ioEx);
            ioEx.printStackTrace();
        } finally {
            htmlfile.close();
        }
        // Reached only after an exception; every successful path returns true inside the try
        // block.
        return false;
    }

    private void writeMessage(String sessionID, Participant participant, String message) {
        try {
            if (participant != null) {
                // Locking on the participant keeps concurrent writes to one response from
                // interleaving. It also makes the isMarkedForClose check and set a single step.
                synchronized (participant) {
                    // A participant already marked closed never gets a write. Its message is
                    // queued for retry instead.
                    if (!participant.isMarkedForClose) {
                        HttpServletResponse response = participant.getResponse();
                        PrintWriter htmlwriter = response.getWriter();
                        if (htmlwriter != null) {
                            // PrintWriter.checkError flushes the writer and reports whether any
                            // earlier write failed.
                            if (!htmlwriter.checkError()) {
                                htmlwriter.println(message);
                                htmlwriter.flush();
                                // For participant type 2, the writer is closed after one message
                                // and the participant is marked closed, so later messages go to
                                // the retry queue.
                                if (participant.getParticipantType() == 2) {
                                    participant.isMarkedForClose = true;
                                    htmlwriter.close();
                                }
                                participant.setLastMemberTransactTime();
                                response.flushBuffer();
                                logger.log(Level.INFO, "[ writeMessage ] : Message Successfully sent to : {0}", participant.getParticipantID());
                            } else {
                                // For session "1", a failed message is not queued, but the member
                                // is still removed.
                                if (!sessionID.equals("1")) {
                                    logger.log(Level.INFO, "[ writeMessage ] : Have Error in writting, hence added in failure list : {0}", participant.getParticipantID());
                                    handleFailure(sessionID, participant.getParticipantID(), message);
                                }
                                GatewaySessionManager.getInstance().removeMemberFromSession(sessionID, participant.getParticipantID(), participant.getCustomerId(), participant.getUserName());
                                // Clears the retry entries only if the member's removal left the
                                // manager with no session for this ID.
                                clearRetryMsgMapEntry(sessionID);
                            }
                        }
                    } else {
                        logger.log(Level.INFO, "[ writeMessage ] : Added to retry list : {0} ", participant.getParticipantID());
                        handleFailure(sessionID, participant.getParticipantID(), message);
                    }
                }
            }
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception occurred during writeMessage : {0} ", exp);
        }
    }

    /**
     * Builds one chat block: a header with the escaped sender name (left out when null) and the
     * current time, then a body div. The message is inserted unchanged, so callers pass HTML, as
     * sendMessage does when it appends the offline span.
     */
    private String getRenderText(String message, String senderName) {
        String time = DCChatUtil.timeinString();
        StringBuilder htmlMsg = new StringBuilder();
        htmlMsg.append("<div style=\"border-bottom:1px solid #f6f6f6;padding-bottom:3px;margin: 2px 4px 0px 5px;\">");
        if (senderName != null) {
            htmlMsg.append("<span style=\"color:#999; font:bold 13px 'Lato', sans-serif; float:left\">");
            htmlMsg.append(escapeHtml(senderName));
            htmlMsg.append("</span>");
        }
        htmlMsg.append(" <span style=\"float:right; font-size:11px; color:#999; font-family:'Lato',sans-serif; padding-top:3px;\">");
        htmlMsg.append(time).append("</span><div style=\"clear:both;\"></div></div>");
        htmlMsg.append("<div style=\"font:12px 'Lato', sans-serif; padding:1px 0 10px 0;margin: 2px 4px 0px 5px;\">");
        htmlMsg.append(message);
        htmlMsg.append("</div>");
        return htmlMsg.toString();
    }

    /**
     * Replaces the five HTML-sensitive characters with entities and returns null for null. For
     * example, "A<B & 'C'" becomes "A&lt;B &amp; &#39;C&#39;".
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                case '&':
                    escaped.append("&amp;");
                    break;
                case '"':
                    escaped.append("&quot;");
                    break;
                case '\'':
                    escaped.append("&#39;");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Appends msg to the list for "sessionID:participantID", creating the list on the first
     * failure. The call is ignored if any argument is null.
     */
    public void handleFailure(String sessionID, String participantID, Object msg) {
        try {
            logger.log(Level.INFO, "[handleFailure] : SessionId :{0} senderId :{1} Msg : {2}", new Object[]{sessionID, participantID, msg});
            if ((sessionID != null) && (participantID != null) && (msg != null)) {
                synchronized (lockObject) {
                    ArrayList list = (ArrayList) retryMsgMap.get(sessionID + ":" + participantID);
                    if (list == null) {
                        list = new ArrayList();
                    }
                    list.add(msg);
                    retryMsgMap.put(sessionID + ":" + participantID, list);
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "[handleFailure] : - Exception : {0}", e);
        }
    }

    /**
     * Returns false without removing anything while the session still exists. After the session is
     * gone, it deletes every key whose part before the first ":" equals the ID; for example,
     * "42:7" splits into ["42", "7"] and matches session 42.
     */
    public boolean clearRetryMsgMapEntry(String strSessionId) {
        logger.log(Level.INFO, "Inside clearRetryMapEntry");
        try {
            GatewaySession session = GatewaySessionManager.getInstance().getGatewaySession(strSessionId);
            if (session != null) {
                return false;
            }
            synchronized (lockObject) {
                Iterator enume = retryMsgMap.keySet().iterator();
                while (enume.hasNext()) {
                    String elem = (String) enume.next();
                    String[] strArr = elem.split(":");
                    if (strArr[0].equals(strSessionId)) {
                        // Removing through the iterator changes the key set during iteration
                        // without a ConcurrentModificationException.
                        enume.remove();
                    }
                }
            }
            return true;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "[clearRetryMsgMapEntry] : Exception " + e);
            return false;
        }
    }
}
