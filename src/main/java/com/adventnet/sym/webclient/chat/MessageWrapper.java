/*
 * Entry point that turns servlet requests into chat message contexts. getInsance must run first,
 * because it also creates the shared MessageHandler. begin sets no-cache headers for web-client
 * registrations and forwards most actions. readMsgContent reads the full request body into the
 * context and forwards it. endCommunication and errorCommunication mark a registered participant's
 * connection for close through GatewaySessionManager.
 */
package com.adventnet.sym.webclient.chat;

import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.io.IOException;
import java.io.Reader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Wrapper class for NIO.
 * will pass the control to the respected processor for actions
 */
public class MessageWrapper
{
    private static Logger       chatLogger          = Logger.getLogger(MessageConstants.CHAT_GATE_LOG);
    /**
     * Stays null until getInsance is first called. A begin or readMsgContent call before that
     * fails with a NullPointerException, which their catch blocks absorb.
     */
    private static MessageHandler msgHandler        = null;
    //Singleton
    private static MessageWrapper wrapper    = null;

    public static MessageWrapper getInsance()
    {
        if(wrapper == null)
        {
            wrapper = new MessageWrapper();
            msgHandler = new MessageHandler();
        }
        return wrapper;
    }

    /*
     * Accquires request parameters and prepares the context
     */
    private MessageContext prepareMessageContext(HttpServletRequest request,HttpServletResponse response)
    {
        MessageContext msgContext   = new MessageContext();
        // getIntHeader gives -1 for an absent header and throws NumberFormatException for a
        // non-numeric one. The exception reaches the callers' catch blocks.
        msgContext.m_iProtocolType  = request.getIntHeader(MessageConstants.NIO_PROTO_TYPE);
        msgContext.m_iActionType    = request.getIntHeader(MessageConstants.NIO_ACTION_TYPE);
        msgContext.m_iParticipantType= request.getIntHeader(MessageConstants.NIO_MEMBER_TYPE);
        msgContext.m_httpResponse   = response;
        msgContext.m_strSessionId   = request.getHeader(MessageConstants.NIO_SESSIONID);
        msgContext.m_strSenderId    = request.getHeader(MessageConstants.NIO_SENDERID);
        msgContext.m_lCustomerId    = getLongHeader(request, MessageConstants.NIO_CUSTID);
        msgContext.m_lResourceId    = getLongHeader(request, MessageConstants.NIO_RESID);
        msgContext.m_strName = request.getHeader(MessageConstants.NIO_SENDERNAME);
        msgContext.m_lUserResId       = getLongHeader(request, MessageConstants.NIO_USER_RESID);
        return msgContext;
    }

    private static long getLongHeader(HttpServletRequest request, String name)
    {
        String value = request.getHeader(name);
        // An absent header gives -1, "42" gives 42, and "abc" makes Long.parseLong throw
        // NumberFormatException.
        return (value == null) ? -1 : Long.parseLong(value);
    }

    /*
     * Sets no-cache headers for webclient registrations and hands over
     * control to the handler for furthur actions based on the actionType.
     */
    public boolean begin(HttpServletResponse response, HttpServletRequest request)
    {
        try
        {
            MessageContext message  = prepareMessageContext(request, response);
            chatLogger.log(Level.INFO, "[begin] starts");
            // Caching headers are set only for web-client participants sending REGISTER,
            // RE_REGISTER or DE_REG_SERVER. Other participants and actions leave the response
            // untouched here.
            if(message.m_iParticipantType ==   MessageConstants.EM_CHAT_PARTICIPANT_WEBCLIENT)
            {
                chatLogger.log(Level.FINE, "Webclient ParticipantType");
                if((message.m_iActionType == MessageConstants.EM_CHAT_ACTION_TYPE_REGISTER)||(message.m_iActionType == MessageConstants.EM_CHAT_ACTION_TYPE_RE_REGISTER)
                        ||(message.m_iActionType == MessageConstants.EM_CHAT_ACTION_TYPE_DE_REG_SERVER))
                {
                    message.m_httpResponse.setHeader("Cache-Control", "no-cache");
                    message.m_httpResponse.setHeader("Pragma", "no-cache");
                    message.m_httpResponse.setHeader("Expires", "-1");
                    message.m_httpResponse.setContentType("text/html;charset=UTF-8"); // No I18N
                }
            }
            // RECEIVE_MSG_GATE is skipped because its body is delivered through readMsgContent.
            // Every other action, including UNKNOWN (-1), goes to the handler.
            if(message.m_iActionType!= MessageConstants.EM_CHAT_ACTION_TYPE_RECEIVE_MSG_GATE)
                msgHandler.notifyHandler(message);
            
            chatLogger.log(Level.INFO, "[begin] end");
            return true;
        }
        catch (Exception e)
        {
            // Any exception, such as a malformed numeric header or a handler that was never
            // created, returns false without logging.
            return false;
        }
    }

    /*
     * Read Message content from request_object.
     */
    public void readMsgContent(HttpServletResponse response,HttpServletRequest request)
    {
        try 
        {
            Reader ioReader = null;
            response.setHeader("Content-Type", "text/html;charset=UTF-8");        // No I18N
            chatLogger.log(Level.INFO, "[readMsgContent]");
            MessageContext msgContext  = prepareMessageContext(request,response);
            // Each read appends only the chars actually read, so longer bodies are kept whole. For
            // example, a 5000-char body arrives as 3072 chars and then 1928 chars.
            char[] buf = new char[MessageConstants.MAX_MSG_CONTENT_READ];
            int iRead  = 0;
            SYMClientUtil symclientUtil=new SYMClientUtil();
            ioReader = symclientUtil.getProperEncodedReader(request, ioReader);
            while((iRead = ioReader.read(buf)) != -1)
            {
                msgContext.m_strMsgContent .append(buf,0,iRead);
            }
            chatLogger.log(Level.INFO, "Read {0} bytes : {1} Buffer :{2} for session :", new Object[]{msgContext.m_strMsgContent.length(), msgContext.m_strMsgContent,buf.toString()});
            // The handler is called once, after the reader reports end of stream, so the scheduled
            // task sees the complete body.
            msgHandler.notifyHandler(msgContext);
        }
        catch (IOException ioEx)
        {
            chatLogger.log(Level.WARNING, "[readMsgContent] : IOException {0}", ioEx);
        }
        catch (Exception ex)
        {
            chatLogger.log(Level.WARNING, "[readMsgContent] : Exception {0}", ex);
        }
    }

    /*
     * Ends the client communication and marks the respective client connection for close
     */
    public boolean endCommunication(HttpServletResponse response, HttpServletRequest request)
    {
        try
        {
            int iActionType = request.getIntHeader(MessageConstants.NIO_ACTION_TYPE);
            chatLogger.log(Level.WARNING, "[endCommunication] : ActionType", iActionType);
                // Only REGISTER and RE_REGISTER connections are marked for close. The marking is
                // keyed by the session id and sender id headers of the ending request.
                if(iActionType == MessageConstants.EM_CHAT_ACTION_TYPE_RE_REGISTER||iActionType == MessageConstants.EM_CHAT_ACTION_TYPE_REGISTER)
                {
                    String sessionID = request.getHeader(MessageConstants.NIO_SESSIONID);
                    String participantID = request.getHeader(MessageConstants.NIO_SENDERID);
                    GatewaySessionManager.getInstance().setConnectionMarkedForClose(sessionID, participantID);
                }
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /*
     * On a communication error, marks the respective client connection for close
     */
    public boolean errorCommunication(HttpServletResponse response, HttpServletRequest request)
    {
        try
        {
            int iActionType = request.getIntHeader(MessageConstants.NIO_ACTION_TYPE);
            chatLogger.log(Level.WARNING, "[errorCommunication] : ActionType", iActionType);
                // Same marking rule as endCommunication. Here a failure is also logged before
                // returning false.
                if(iActionType == MessageConstants.EM_CHAT_ACTION_TYPE_RE_REGISTER||iActionType == MessageConstants.EM_CHAT_ACTION_TYPE_REGISTER)
                {
                    String sessionID = request.getHeader(MessageConstants.NIO_SESSIONID);
                    String participantID = request.getHeader(MessageConstants.NIO_SENDERID);
                    GatewaySessionManager.getInstance().setConnectionMarkedForClose(sessionID, participantID);
                }
            return true;
        }
        catch (Exception e)
        {
            chatLogger.log(Level.WARNING, "[errorCommunication] : Exception "+ e);
            return false;
        }
    }
}
