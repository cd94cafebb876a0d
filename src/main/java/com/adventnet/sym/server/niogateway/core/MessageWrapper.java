/*
 * Turns each incoming HTTP request into a MessageContext built from its X- headers and passes it
 * to the MessageHandler singleton. Requests other than send (post-data) are dispatched by begin as
 * soon as they arrive. Send requests are dispatched by readMsgContent once their UTF-8 body has
 * been read in full. endCommunication and errorCommunication handle the end of a registration or
 * re-registration request by marking that participant's connection for close. initialize registers
 * the LiveConnect message processor and session listener, both under key 1.
 */
package com.adventnet.sym.server.niogateway.core;

import com.adventnet.sym.server.niogateway.handler.MessageHandler;
import com.adventnet.sym.server.niogateway.processor.LiveConnectMessageProcessor;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectSessionListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This will have an entry to process the incoming request (for all Protocols).
 *
 */
public class MessageWrapper {

    private static Logger chatLogger = Logger.getLogger("NioGatewayLogger");
    private static MessageWrapper wrapper = null;

    /**
     * Creates the shared instance on the first call and returns that same instance on every later
     * call.
     */
    public static MessageWrapper getInsance() {
        if (wrapper == null) {
            wrapper = new MessageWrapper();
        }
        return wrapper;
    }

    /**
     * This is to register the LiveConnect message processor and session listener.
     */
    public void initialize() {
        MessageHandler handler = MessageHandler.getInstance();
        LiveConnectMessageProcessor liveConnectMessageProcessor = new LiveConnectMessageProcessor();
        // The session listener below is also registered under key 1, alongside this processor.
        handler.addMessageProcessor(1, liveConnectMessageProcessor);

        LiveConnectSessionListener lcsl = new LiveConnectSessionListener();
        GatewaySessionManager.getInstance().addSessionListener(1, lcsl);
    }

    /**
     * This to prepare the MessageContext From the HttpRequest and Response
     *
     * @param request
     * @param response
     * @return
     */
    private MessageContext prepareMessageContext(HttpServletRequest request, HttpServletResponse response) {
        MessageContext msgContext = new MessageContext();

        // Per the servlet API, getIntHeader returns -1 when the header is absent and throws
        // NumberFormatException when it is not an integer. That exception reaches the catch block
        // of the calling method.
        msgContext.m_iProtocolType = request.getIntHeader("X-Protocol_Type");
        msgContext.m_iActionType = request.getIntHeader("X-Action_Type");
        msgContext.m_iParticipantType = request.getIntHeader("X-MemberType");

        msgContext.m_httpResponse = response;
        // Starts empty because this method never reads the body; only readMsgContent replaces it
        // with the request body.
        msgContext.m_strMsgContent = "";
        msgContext.m_strSessionId = request.getHeader("X-SessionId");
        msgContext.m_strSenderId = request.getHeader("X-SenderId");
        msgContext.m_strDestId = request.getHeader("X-DestinationId");
        msgContext.m_iSubActionType = request.getIntHeader("X-SubAction_Type");
        msgContext.m_lCustomerId = getLongHeader(request, "X-CustomerId");
        msgContext.m_lResourceId = getLongHeader(request, "X-ResourceId");
        msgContext.m_strName = request.getHeader("X-SenderName");
        msgContext.m_lUserResId = getLongHeader(request, "X-User_ResId");

        return msgContext;
    }

    /**
     * A missing header gives -1, so "X-CustomerId: 42" yields 42L and no header yields -1L. A
     * non-numeric value throws NumberFormatException to the caller.
     */
    private static long getLongHeader(HttpServletRequest request, String name) {
        String value = request.getHeader(name);
        return value == null ? -1L : Long.parseLong(value);
    }

    /**
     * This to receive request from Http Protocol.
     *
     * @param response
     * @param request
     */
    public boolean begin(HttpServletResponse response, HttpServletRequest request) {
        try {
            MessageContext message = prepareMessageContext(request, response);
            chatLogger.log(Level.INFO, "[begin] starts");
            // The no-cache headers are set only for web-client requests that register, re-register
            // or deregister, so those responses are not served from a cache.
            if (message.m_iParticipantType == MessageConstants.EM_CHAT_PARTICIPANT_WEBCLIENT) // Webclient ParticipantType
            {
                chatLogger.log(Level.FINE, "Webclient ParticipantType");
                if (message.m_iActionType == MessageConstants.EM_CHAT_ACTION_TYPE_REGISTER || message.m_iActionType == MessageConstants.EM_CHAT_ACTION_TYPE_RE_REGISTER || message.m_iActionType == MessageConstants.EM_CHAT_ACTION_TYPE_DE_REG_SERVER) {
                    message.m_httpResponse.setHeader("Cache-Control", "no-cache");
                    message.m_httpResponse.setHeader("Pragma", "no-cache");
                    message.m_httpResponse.setHeader("Expires", "-1");
                    message.m_httpResponse.setContentType("text/html;charset=UTF-8");
                }
            }
            // send messages carry a body and are handled by readMsgContent
            if (message.m_iActionType != MessageConstants.EM_ACTION_TYPE_POST_DATA_TO_GATEWAY) {
                // Every action other than send is dispatched here with empty content. Send is
                // skipped because readMsgContent dispatches it with its body.
                MessageHandler.getInstance().notifyHandler(message);
            }
            chatLogger.log(Level.INFO, "[begin] end");
        } catch (Exception e) {
            // Any failure, including a malformed numeric header, yields false and nothing is
            // logged.
            return false;
        }
        return true;
    }

    /**
     * This to process the incoming request for contents from Http Protocol.
     *
     * @param response
     * @param request
     */
    public void readMsgContent(HttpServletResponse response, HttpServletRequest request) throws IOException {
        // The body is decoded as UTF-8 whatever character encoding the request declares.
        Reader reader = new BufferedReader(new InputStreamReader(request.getInputStream(), Charset.forName("UTF-8")));
        int read = 0;

        try {
            response.setHeader("Content-Type", "text/html;charset=UTF-8");
            chatLogger.log(Level.INFO, "[readMsgContent]");
            MessageContext msgContext = prepareMessageContext(request, response);
            char[] chBuf = new char[500];
            StringBuilder strBuilder = new StringBuilder();

            boolean f = true;
            // Reads up to 500 chars at a time until end of stream (-1). For example, a 1200-char
            // body arrives in reads of 500, 500 and 200.
            while ((read = reader.read(chBuf)) > -1) {
                strBuilder.append(chBuf, 0, read);
            }

            msgContext.m_strMsgContent = strBuilder.toString();
            // Unlike begin, this dispatches whatever action type the headers carry, now with the
            // full body.
            MessageHandler.getInstance().notifyHandler(msgContext);
        } catch (Exception ex) {
            chatLogger.log(Level.WARNING, "[readMsgContent] : Exception {0}", ex);
        }
    }

    /**
     * This is to mark the participant's connection for close when the communication ends from Http Protocol.
     *
     * @param response
     * @param request
     */
    public boolean endCommunication(HttpServletResponse response, HttpServletRequest request) {
        try {
            int iActionType = request.getIntHeader("X-Action_Type");
            chatLogger.log(Level.WARNING, "[endCommunication] : ActionType:{0}", iActionType);

            // Only registration and re-registration requests are acted on; the participant is
            // identified by the X-SessionId and X-SenderId headers.
            if (iActionType == MessageConstants.EM_CHAT_ACTION_TYPE_RE_REGISTER || iActionType == MessageConstants.EM_CHAT_ACTION_TYPE_REGISTER)
            {
                String sessionID = request.getHeader("X-SessionId");
                String participantID = request.getHeader("X-SenderId");
                GatewaySessionManager.getInstance().setConnectionMarkedForClose(sessionID, participantID);
            }
        } catch (Exception e) {
            // Failures yield false without logging, unlike errorCommunication below.
            return false;
        }
        return true;
    }

    /**
     * This is to handle error cases from Http Protocol.
     *
     * @param response
     * @param request
     */
    public boolean errorCommunication(HttpServletResponse response, HttpServletRequest request) {
        try {
            int iActionType = request.getIntHeader("X-Action_Type");
            chatLogger.log(Level.WARNING, "[errorCommunication] : ActionType" + iActionType);

            // Same rule as endCommunication, except that exceptions are logged before false is
            // returned.
            if (iActionType == MessageConstants.EM_CHAT_ACTION_TYPE_RE_REGISTER || iActionType == MessageConstants.EM_CHAT_ACTION_TYPE_REGISTER)
            {
                String sessionID = request.getHeader("X-SessionId");
                String participantID = request.getHeader("X-SenderId");
                GatewaySessionManager.getInstance().setConnectionMarkedForClose(sessionID, participantID);
            }
        } catch (Exception e) {
            chatLogger.log(Level.WARNING, "[errorCommunication] : Exception {0}", e);
            return false;
        }
        return true;
    }

}
