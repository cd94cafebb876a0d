/*
 * Per-request holder for a chat message. prepareMessageContext fills it from the request headers,
 * readMsgContent appends the body to m_strMsgContent, and MessageHandler passes the whole object
 * to the scheduled sender task.
 */
package com.adventnet.sym.webclient.chat;

import javax.servlet.http.HttpServletResponse;

public class MessageContext 
{
    HttpServletResponse     m_httpResponse;
    StringBuilder m_strMsgContent = new StringBuilder();
    String                  m_strSessionId;
    String                  m_strSenderId;
    String                  m_strName;
    /**
     * These three ids hold -1 when their header is missing, since getLongHeader returns -1 for an
     * absent header.
     */
    long                    m_lCustomerId;
    long                    m_lResourceId;
    long                    m_lUserResId;
    int                     m_iProtocolType;
    int                     m_iActionType;
    int                     m_iParticipantType;
    boolean                 isParticipantExists;

    /*
     * Fields are filled in from the request headers by MessageWrapper
     */
    MessageContext()
    {
    }
}
