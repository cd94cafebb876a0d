/*
 * Keeps the state of one text-chat session and mirrors it to storage through DCChatUtil. addClient
 * registers a participant, fills its customer, name and resource from request parameters and
 * records member rows; when the participant map holds one entry it also writes the session row.
 * removeClient records the leave time, appends an offline line to the session's HTML history and,
 * once no participants remain, writes the end time and terminates the session. The inherited idle
 * checker calls the two timeout hooks, which push a notice text to a participant and then close
 * sockets or end the session.
 */
package com.adventnet.sym.server.toolsgateway.chat;

import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.toolsgateway.util.ToolSession;
import com.adventnet.sym.webclient.chat.DCChatUtil;
import com.adventnet.sym.webclient.chat.HtmlFileWriter;
import com.me.devicemanagement.framework.server.websockets.ClientManager;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChatSession extends ToolSession
{
	private static Logger chatLogger = Logger.getLogger("ChatGatewayLogger");
	/**
	 * Stored as CHAT_TYPE in the session row written for the first participant.
	 */
	private static final int TEXT_CHAT = 1;

	public ChatSession(String sessionId) 
	{
		super(sessionId,chatLogger);
		// The idle checker starts at construction, so the timeout hooks can fire before any client
		// joins.
		startIdleSessionCheckThread();
	}

	public void addClient(Long clientID, ClientManager newClient) 
	{
		// Any ClientManager that is not a ChatClientManager fails here with ClassCastException
		// before anything is registered.
		ChatClientManager newChatClient =(ChatClientManager)newClient;
		addParticipantAndListeners(clientID,newClient);
		// isSessionStarted is only ever set to true here, never reset, and depends on the new
		// client's listener set not being empty.
		if(!newClient.getListenerClientIdSet().isEmpty())
		{
			isSessionStarted = true;
		}
		// Runs after addParticipantAndListeners, so the participant-count check inside sees the
		// map as that call left it.
		onAddingClient(newChatClient);
		if(newChatClient.getClientType().equals("CHAT_WEBCLIENT"))
		{
			sendAgentErrorStatusToWebClient(newChatClient);
		}
	}
	
	private void onAddingClient(ChatClientManager newChatClient)
	{
		try
		{
			chatLogger.log(Level.INFO, newChatClient.uniqueId+" - onAddingClient started");
			// A missing or non-numeric customerId makes Long.valueOf throw NumberFormatException,
			// which the catch below logs; no customer, name or member row is set in that case.
			Long custId = Long.valueOf(newChatClient.getRequestParameter("customerId"));
			String senderName = newChatClient.getRequestParameter("senderName");
			Long resId = null;

			if(newChatClient.getClientType().equals("CHAT_NATIVE"))
			{
				resId = Long.valueOf(((ChatNativeManager)newChatClient).getRequestParameter("resourceId"));
				((ChatNativeManager)newChatClient).setResourceId(resId);
			}
			newChatClient.setCustomerId(custId);
			newChatClient.setSenderName(senderName);
			// A size of one means this client is the only participant, so the session row is
			// created now, with START_TIME and END_TIME both set to the current time; later joins
			// skip it.
			if(participantsMap.size()==1)
			{
				//Updating Session details to DB
				Map sessionHash = new HashMap();
				sessionHash.put("CUSTOMER_ID", newChatClient.getCustomerId());
				sessionHash.put("SESSION_ID", newChatClient.getSessionId());
				sessionHash.put("CHAT_TYPE",TEXT_CHAT);
				Long curTime = System.currentTimeMillis();
				sessionHash.put("START_TIME", curTime);
				sessionHash.put("END_TIME", curTime);
				String strSessionPath = DCChatUtil.getInstance().constructPathForSessionID(newChatClient.getSessionId(), newChatClient.getCustomerId());
				sessionHash.put("SESSION_PATH", strSessionPath);
				DCChatUtil.getInstance().addOrUpdateSessionDetail(sessionHash);
			}
			
			// Participant type is 1 for CHAT_NATIVE clients and 2 for every other type.
			int participantType = 2;
			if(newChatClient.getClientType().equals("CHAT_NATIVE"))
			{
				participantType = 1;
			}
				
			Map gatewayHash = new HashMap();
			gatewayHash.put("CUSTOMER_ID", newChatClient.getCustomerId());
			gatewayHash.put("SESSION_ID", newChatClient.getSessionId());
			gatewayHash.put("PARTCIPANT_ID", newChatClient.getClientId());
			gatewayHash.put("PARTICIPANT_NAME", newChatClient.getSenderName());
			gatewayHash.put("PARTICIPANT_TYPE", participantType);
			gatewayHash.put("JOINED_TIME", System.currentTimeMillis());	
			DCChatUtil.getInstance().addorUpdateMemberDetails(gatewayHash);
			if(newChatClient.getClientType().equals("CHAT_NATIVE"))
			{
				DCChatUtil.getInstance().addComputerChatSession(Long.valueOf(newChatClient.getSessionId()),newChatClient.getClientId(),
                        ((ChatNativeManager)newChatClient).getResourceId(),Long.valueOf(newChatClient.getRequestParameter("userResId")));
			}
			chatLogger.log(Level.INFO, newChatClient.uniqueId+" - onAddingClient ended");
		}
		catch(Exception ex)
		{
			chatLogger.log(Level.SEVERE, newChatClient.uniqueId+" - Exception while performing client adding operations",ex);
		}
	}
	
	@Override
	public void removeClient(Long clientID)
	{
		HtmlFileWriter htmlFWriter=null;
		String strChatHistoryFolder = null;
		
		// A client id that is not in the map gives null, and the method then does nothing.
		ChatClientManager chatClient= (ChatClientManager)participantsMap.get(clientID);
		try
		{
			if(chatClient!=null)
			{
				strChatHistoryFolder = DCChatUtil.getInstance().getChatHistoryFolder((String.valueOf(getSessionId())),chatClient.getCustomerId());
				chatLogger.log(Level.INFO, chatClient.uniqueId+" - Removing Client. SessionID : "+getSessionId()+", ClientID : "+chatClient.getClientId());
					//Fetch session object from the sessionstore
				ChatSession session = (ChatSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.CHAT, getSessionId());
				// Work only proceeds while the session manager still holds this session; otherwise
				// the client is neither removed nor logged as offline.
				if(session!=null)
				{
					super.removeClient(clientID);
					htmlFWriter = new HtmlFileWriter();
					htmlFWriter.initialize(strChatHistoryFolder,getSessionId()+".html");
					// The sender name is escaped before it goes into the HTML file, so a name such
					// as "a<b" is written as "a&lt;b".
					htmlFWriter.append("<br/><span style=\"color:#999;font:12px Verdana, Geneva, sans-serif;float:left\">" 
							+ escapeHtml(chatClient.getSenderName()) + " is Offline." + "</span><br/>");
					Map gatewayHash = new HashMap();
					gatewayHash.put("CUSTOMER_ID",chatClient.getCustomerId());
					gatewayHash.put("SESSION_ID", getSessionId());
					gatewayHash.put("PARTCIPANT_ID", chatClient.getClientId());
					long lEndTime = chatClient.getLastContactTime();
					// A last contact time of zero or less falls back to now, so LEFT_TIME is
					// always a positive millisecond timestamp.
					if(lEndTime <= 0){
						lEndTime = System.currentTimeMillis();
					}
					gatewayHash.put("LEFT_TIME",lEndTime);				
					DCChatUtil.getInstance().addorUpdateMemberDetails(gatewayHash);
					// The count is read after super.removeClient, so zero means this client was
					// the last one.
					int iParticipantCount = getParticipantsCount();
					if(iParticipantCount==0)
					{
						chatLogger.log(Level.INFO, chatClient.uniqueId+" - No participants available. Removing the session...");
						// The end time is written before terminateSession drops the session from
						// the manager.
						onSessionClose(chatClient);
						GatewaySessionManager.getInstance().terminateSession(ToolConstants.ToolID.CHAT, getSessionId());
						String strComputer ="--",strDomain="--";
						long resourceId = 0L;
						if(chatClient.getClientType().equals("CHAT_NATIVE"))
						{
							resourceId = ((ChatNativeManager)chatClient).getResourceId();
							HashMap resMap = SoMUtil.getInstance().getResourceHashMap(resourceId);
							if(resMap!=null)
                            {
                                strComputer =(String)resMap.get("NAME");
                                strDomain =(String)resMap.get("DOMAIN_NETBIOS_NAME");
                            }
						}
					}
				}
		 	}
		}
		catch(Exception ex)
		{
			chatLogger.log(Level.SEVERE, chatClient.uniqueId+" - Exception while performing client removal tasks",ex);
		}
		finally
		{
			// The writer is closed in every case, including when initialize or append throws.
			if(htmlFWriter!=null){
				htmlFWriter.close();	
			}
		}			
	}
	
	/**
	 * Escapes the five HTML-special characters so a sender name cannot inject markup into the
	 * history file, e.g. "a<b" becomes "a&lt;b". Null is returned as null.
	 */
	private static String escapeHtml(String text)
	{
		if(text == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for(int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch(c)
			{
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private void onSessionClose(ChatClientManager chatClient)
	{
		// Wakes the idle-check thread before the session's end time is written.
		notifyIdleSessionCheckThread();
		Map moreChatParams = new HashMap();
		moreChatParams.put("SESSION_ID", getSessionId());
		// Same fallback as in removeClient: zero or less becomes the current time.
		long lEndTime = chatClient.getLastContactTime();
		if(lEndTime <= 0){
			lEndTime = System.currentTimeMillis();
		}
		moreChatParams.put("END_TIME", lEndTime);
		DCChatUtil.getInstance().addOrUpdateSessionDetail(moreChatParams);
	}

	@Override
	protected void handlePreIdleSessionTimeout(Long idleTime) throws Exception 
	{
		try
		{
			// idleTime is in milliseconds; integer division truncates, so 1,799,999 ms is logged
			// as 29 minutes.
			chatLogger.log(Level.INFO, getSessionId()+" - Session has been idle for more than "+(idleTime/(60*1000))+" minutes. Handling timeout...");
			String echoMessage = "PRE_TIMEOUT_TEXT";
			broadcastMessageToParticipants(echoMessage);
		}
		catch(Exception ex)
		{
			chatLogger.log(Level.SEVERE, getSessionId()+" - Exception while handling idle session timeout",ex);
			// The exception is logged and then thrown again to the caller.
			throw ex;
		}
	}
	
	/**
	 * Hands the message to processTextMessage of the first client the key iterator yields; an
	 * empty map sends nothing.
	 */
	private void broadcastMessageToParticipants(String message)
	{
		Iterator iterator =participantsMap.keySet().iterator();
		if(iterator.hasNext()) 
		{
			Long cliId= (Long)iterator.next();
			ChatClientManager chatClient= (ChatClientManager)participantsMap.get(cliId);
			chatClient.processTextMessage(message,null);
		}
	}

	@Override
	protected void handleIdleSessionTimeout() 
	{
		chatLogger.log(Level.INFO, getSessionId()+" - Terminating the session due to idle timeout...");
		try
		{
			String echoMessage = "IDLE_TIMEOUT_TEXT";
			broadcastMessageToParticipants(echoMessage);

			// With no participants the session is terminated directly; otherwise each client's
			// socket is closed and the session itself is not terminated here.
			if(participantsMap.isEmpty()) 
			{
				GatewaySessionManager.getInstance().terminateSession(ToolConstants.ToolID.CHAT, getSessionId());
			}
			else
			{
				Iterator iterator =participantsMap.keySet().iterator();
				for(;iterator.hasNext();) 
				{
					Long cliId= (Long)iterator.next();
					ChatClientManager chatClient= (ChatClientManager)participantsMap.get(cliId);
					chatClient.closeSocket();
				}			
			}
		}
		catch(Exception ex)
		{
			chatLogger.log(Level.SEVERE, getSessionId()+" - Exception while terminating the session",ex);
		}
	}
}
