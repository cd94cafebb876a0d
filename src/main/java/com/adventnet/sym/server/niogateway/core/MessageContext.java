/*
 * Mutable carrier for one gateway message: the servlet response to answer on, session, sender and
 * destination IDs, sender name, content, customer and resource IDs, and type codes from
 * MessageConstants.
 */
package com.adventnet.sym.server.niogateway.core;

import javax.servlet.http.HttpServletResponse;

public class MessageContext {

	public HttpServletResponse m_httpResponse = null;
	public String m_strSessionId = null;
	public String m_strSenderId = null;
	public String m_strDestId = null;
	public String m_strName = null;
	public String m_strMsgContent = null;
	public long m_lCustomerId = 0;
	public long m_lResourceId = 0;
	public long m_lUserResId = 0;

	public int m_iProtocolType = 0;
	public int m_iActionType = 0;
	public int m_iSubActionType = 0;
	public int m_iParticipantType = 0;
	
	public boolean isParticipantExists = false;

}
