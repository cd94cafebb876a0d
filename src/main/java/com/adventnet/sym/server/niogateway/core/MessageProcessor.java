package com.adventnet.sym.server.niogateway.core;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

/**
 * This is to Process messages and dispatch to respective Message Handlers.
 *
 */

abstract public class MessageProcessor {

    Logger logger = Logger.getLogger("NioGatewayLogger");
    /**
     * Shared by every processor instance. Keys are "sessionID:participantID" and values are lists
     * of undelivered messages, oldest first. All access goes through a lock on the map itself.
     */
    public static Map retryMsgMap = new HashMap();

    public void setProcessorLogger(Logger l) {
        logger = l;
    }

    /**
     * This method will dispatch the message to respective handler.
     *
     * @param msgContext
     */
    public void processMessage(MessageContext msgContext) {
        try {
            logger.log(Level.INFO, "Enter into processMessage....!!!!");
            logger.log(Level.INFO, "Message Context Action Type : {0}", msgContext.m_iActionType);
            // Action types not listed below are ignored without logging.
            switch (msgContext.m_iActionType) {
                case MessageConstants.EM_CHAT_ACTION_TYPE_REGISTER: // registration
                    // The session manager is updated before the subclass hook runs, so the hook
                    // sees the new membership.
                    GatewaySessionManager.getInstance().addMemberToSession(msgContext);
                    handleRegistrationMessage(msgContext);
                    break;
                case MessageConstants.EM_CHAT_ACTION_TYPE_RE_REGISTER: // re-registration
                    GatewaySessionManager.getInstance().updateMemberToSession(msgContext);
                    handleReRegistrationMessage(msgContext);
                    break;
                case MessageConstants.EM_ACTION_TYPE_POST_DATA_TO_GATEWAY: // send
                    // The pre-send hook always runs before the subclass sends the message.
                    handlePreSendMessage(msgContext);
                    sendMessage(msgContext);
                    break;
                case MessageConstants.EM_CHAT_ACTION_TYPE_SESSION_IDLE_MESSAGE: // idle
                case MessageConstants.EM_CHAT_ACTION_TYPE_PARTICIPANT_TIMEOUT_MESSAGE: // timeout
                    handleIdleOrTimeOutMessage(msgContext);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            // Every failure is logged and swallowed, so callers never learn that dispatch failed.
            logger.log(Level.WARNING, "Exception occurred during processMessage : {0} ", ex);
        }
    }

    /**
     * This method is to handle pre send message.
     *
     * @param msgContext
     */
    public void handlePreSendMessage(MessageContext msgContext) {
    }

    /**
     * This method is to handle registration message.
     *
     * @param msgContext
     */
    public void handleRegistrationMessage(MessageContext msgContext) {
    }

    /**
     * This method is to handle re registration message.
     *
     * @param msgContext
     */
    public void handleReRegistrationMessage(MessageContext msgContext) {
    }

    /**
     * This method is to handle un registration message.
     *
     * @param msgContext
     */
    public void handleUnRegistrationMessage(MessageContext msgContext) {
    }

    /**
     * This method is to handle inactive time out message.
     *
     * @param msgContext
     */
    public void handleIdleOrTimeOutMessage(MessageContext msgContext) {
    }

    /**
     * This method is to send message to destination.
     *
     * @param msgContext
     */
    abstract public void sendMessage(MessageContext msgContext);

    /**
     * This method to send message to participant via http.
     *
     * @param sessionID
     * @param participant
     * @param message
     */
    public void writeMessage(String sessionID, Participant participant, String message) {
        try {
            if (participant != null) {
                // Locking the participant makes the close-flag check and the write one step for
                // callers that also lock on it.
                synchronized (participant) {
                    // If the connection is already marked for close, the message is queued for
                    // retry instead of written.
                    if (participant.isMarkedForClose == false) {
                        HttpServletResponse response = participant.getResponse();
                        PrintWriter htmlwriter = response.getWriter();
                        // If there is no writer, the message is dropped without being queued.
                        if (htmlwriter != null) {
                            // PrintWriter never throws IOException. checkError flushes and reports
                            // an earlier write failure, so it is the only sign of a broken
                            // connection.
                            if (htmlwriter.checkError() == false) {
                                htmlwriter.println(message);
                                htmlwriter.flush();
                                if (participant.getParticipantType() == 2) {  // web client participant: connection is closed after each message
                                    participant.isMarkedForClose = true;
                                    htmlwriter.close();
                                }
                                // The transaction time moves only after a successful write.
                                participant.setLastMemberTransactTime();
                                response.flushBuffer();
                                logger.log(Level.INFO, "[ writeMessage ] : Message Successfully sent to : {0}", participant.getParticipantID());
                            } else {
                                // Type 3 participants never get retries, so their failed messages
                                // are lost.
                                if (participant.getParticipantType() != 3) {
                                    logger.log(Level.INFO, "[ writeMessage ] : Have Error in writting, hence added in failure list : {0}", participant.getParticipantID());
                                    handleFailure(sessionID, participant.getParticipantID(), message);
                                }
                            }
                        }
                    } else {
                        if (participant.getParticipantType() != 3) {
                            logger.log(Level.INFO, "[ writeMessage ] : Added to retry list : {0} ", participant.getParticipantID());
                            handleFailure(sessionID, participant.getParticipantID(), message);
                        }
                    }

                }
            }
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception occurred during writeMessage : {0} ", exp);
        }
    }

    /**
     * This method will add message to map on failure.
     *
     * @param sessionID
     * @param participantID
     * @param msg
     */
    public void handleFailure(String sessionID, String participantID, Object msg) {
        try {
            logger.log(Level.INFO, "[handleFailure] : SessionId :{0} senderId :{1} Msg : {2}", new Object[]{sessionID, participantID, msg});

            // If any argument is null, nothing is queued.
            if (sessionID != null && participantID != null && msg != null) {
                synchronized (retryMsgMap) {
                    // For example, session "S1" and participant "P7" give the key "S1:P7".
                    // Repeated failures append to the same list in order.
                    ArrayList list = (ArrayList) retryMsgMap.get(sessionID + ":" + participantID);
                    if (list == null) {
                        list = new ArrayList();
                    }
                    list.add(msg);
                    // Needed when the list was just created. For an existing list it stores the
                    // same reference again.
                    retryMsgMap.put(sessionID + ":" + participantID, list);
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "[handleFailure] : - Exception : {0}", e);
        }
    }

    /**
     * To clear the retryMsg map entries for the given session, if the session no longer exists.
     *
     * @param strSessionId
     */
    public boolean clearRetryMsgMapEntry(String strSessionId) {
        logger.log(Level.INFO, "Inside clearRetryMapEntry");
        try {
            // Entries are cleared only once the session is gone. This returns false while the
            // session exists or if clearing fails.
            GatewaySession session = GatewaySessionManager.getInstance().getGatewaySession(strSessionId);

            if (session != null) {
                return false;
            }
            synchronized (retryMsgMap) {
                // Removing through the iterator avoids ConcurrentModificationException during the
                // scan.
                Iterator enume = retryMsgMap.keySet().iterator();
                while (enume.hasNext()) {
                    String elem = (String) enume.next();
                    // Only the text before the first ':' is compared, so "S1:P7" matches session
                    // "S1".
                    String[] strArr = elem.split(":");
                    if (strArr[0].equals(strSessionId)) {
                        enume.remove();
                    }
                }
            }
            return true;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "[clearRetryMsgMapEntry] : Exception {0}", e);

        }
        return false;
    }
}
