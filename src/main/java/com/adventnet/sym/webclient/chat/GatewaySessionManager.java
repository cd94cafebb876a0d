/*
 * Keeps every live chat session in a shared synchronized map keyed by session id and drives each
 * session's lifecycle. addMemberToSession creates a session on first join, records session and
 * participant details through DCChatUtil and wakes the idle-check thread. removeMemberFromSession
 * writes an offline line to the session's HTML history, records the leave time and drops the
 * session once its last member leaves. checkSessionAvailability, run by the IdleSessionCheck
 * thread, sends a system echo to sessions idle five minutes or more. getInstance must run first,
 * since it creates the map and starts the thread the other methods use.
 */
package com.adventnet.sym.webclient.chat;

import com.adventnet.sym.server.admin.SoMUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GatewaySessionManager {

    private static Logger logger = Logger.getLogger("ChatGatewayLogger");
    private static GatewaySessionManager manager = null;
    /**
     * Null until getInstance runs. Collections.synchronizedMap makes single get, put and remove
     * calls synchronized, but iterating it needs an explicit lock on the map.
     */
    public static Map hashSessionConnectionPool = null;
    public static IdleSessionCheck thIdleHandle = null;
    
    /**
     * Stored as CHAT_TYPE when a session record is first written.
     */
    private static final int TEXT_CHAT = 1;
    
    /**
     * The first call builds the manager, the session map and the idle-check thread and starts that
     * thread; later calls return the same manager.
     */
    public static GatewaySessionManager getInstance() {
        if (manager == null) 
        {
            manager = new GatewaySessionManager();
            hashSessionConnectionPool = Collections.synchronizedMap(new HashMap());
            thIdleHandle = new IdleSessionCheck();
            thIdleHandle.startThread();
        }
        return manager;
    }

    public boolean isEmptySession() 
    {
        return hashSessionConnectionPool.isEmpty();
    }

    /**
     * The session id is the current time in milliseconds; the 1 ms sleep before reading the clock
     * spaces out ids made by back-to-back calls. The session is not put in the pool here;
     * addSession does that. Returns null only if an exception is caught.
     */
    public GatewaySession createSession() 
    {
        GatewaySession session = null;
        try {
            session = new GatewaySession();
            Thread.sleep(1);
            session.m_strSessionId = String.valueOf(System.currentTimeMillis());
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return session;
    }

    public void addSession(GatewaySession GwSession) 
    {
        if (GwSession != null) {
            hashSessionConnectionPool.put(GwSession.m_strSessionId, GwSession);
        }
    }

    /**
     * createdTime is unboxed from Long, so a null value throws NullPointerException; a session
     * already stored under the same id is replaced.
     */
    public void addSession(String sessionId, String participantId, Long createdTime)
    {
        GatewaySession GwSession = new GatewaySession();
        GwSession.m_strSessionId = sessionId;
        GwSession.creatorId = participantId;
        GwSession.createdTime = createdTime;

        if (GwSession != null) {
            hashSessionConnectionPool.put(GwSession.m_strSessionId, GwSession);
        }
    }

    public Participant getMember(MessageContext msgContext) {
        GatewaySession temp = (GatewaySession) hashSessionConnectionPool.get(msgContext.m_strSessionId);
        Participant tempMember = null;
        if (temp != null) {
            tempMember = temp.getMember(msgContext.m_strSenderId);
        }
        return tempMember;
    }

    /**
     * Returns true on success and false when any exception is caught, for example a session or
     * sender id that Long.valueOf cannot parse. It also sets msgContext.isParticipantExists so the
     * caller knows whether the sender was new.
     */
    public boolean addMemberToSession(MessageContext msgContext) {
        try 
        {
            boolean notifyState = false;
            Participant tempMember = new Participant();
            GatewaySession temp = (GatewaySession) hashSessionConnectionPool.get(msgContext.m_strSessionId);
            Map gatewayHash = null;
            Map sessionHash = null;
            
            tempMember.setMemberValue(msgContext.m_httpResponse, msgContext.m_strSenderId, msgContext.m_iParticipantType
                    ,msgContext.m_strName);
            tempMember.setLastMemberTransactTime();
            tempMember.isMarkedForClose = false;
            
            // First join for this id: a new session is built and stamped, and notifyState later
            // wakes the idle thread, which may be waiting on an empty pool.
            if (temp == null)
            {
                temp = new GatewaySession();
                temp.m_strSessionId = msgContext.m_strSessionId;
                temp.setLastSessionTransactTime();
                notifyState = true;
            }
            else
            {
                logger.log(Level.INFO, "@@@@@@@@@@@@@@@@@@@@@[addMemberToSession] : Member Newly Added to session senderId : {0}@@@@@@@@@@@@@@@@@@@@@@@", msgContext.m_strSenderId);
            }
            
            // Only native participants get a resource id.
            if(msgContext.m_iParticipantType == MessageConstants.EM_CHAT_PARTICIPANT_NATIVE){
                tempMember.setResourceId(msgContext.m_lResourceId);
                
            }
            tempMember.setCustomerId(msgContext.m_lCustomerId);
            // An empty session gets its session record written with start and end both set to now;
            // removeSession later overwrites END_TIME.
            if (temp.isEmpty())
            {
                logger.log(Level.INFO,"session.isEmpty()");
                sessionHash = new HashMap();
                sessionHash.put("CUSTOMER_ID", msgContext.m_lCustomerId);
                sessionHash.put("SESSION_ID",Long.valueOf(msgContext.m_strSessionId));
                sessionHash.put("CHAT_TYPE", TEXT_CHAT);
                temp.createdTime=System.currentTimeMillis();
                sessionHash.put("START_TIME", temp.createdTime);
                sessionHash.put("END_TIME", temp.createdTime);
                
                String strSessionPath = DCChatUtil.getInstance().constructPathForSessionID(msgContext.m_strSessionId, msgContext.m_lCustomerId);
                sessionHash.put("SESSION_PATH", strSessionPath);
                DCChatUtil.getInstance().addOrUpdateSessionDetail(sessionHash);
            }
            // Return code 1 means a new sender id; 2 means an existing entry with that id was
            // replaced, such as a reconnect with a new response handle.
            int returnCode = temp.addMember(tempMember);
            // Only new participants get a member record and, for native ones, a computer chat
            // session record; a replaced participant keeps its earlier records.
            if (returnCode == 1) //new Participant
            {
                msgContext.isParticipantExists=false;
                gatewayHash = new HashMap();
                
                logger.log(Level.INFO,"session.Member newly Added");
                
                gatewayHash.put("CUSTOMER_ID", msgContext.m_lCustomerId);
                gatewayHash.put("SESSION_ID",Long.valueOf(msgContext.m_strSessionId));
                gatewayHash.put("PARTCIPANT_ID",Long.valueOf(msgContext.m_strSenderId));
                gatewayHash.put("PARTICIPANT_NAME",msgContext.m_strName);
                gatewayHash.put("PARTICIPANT_TYPE",msgContext.m_iParticipantType);
                gatewayHash.put("JOINED_TIME",System.currentTimeMillis());
                DCChatUtil.getInstance().addorUpdateMemberDetails(gatewayHash);
                 if(msgContext.m_iParticipantType == MessageConstants.EM_CHAT_PARTICIPANT_NATIVE){
                DCChatUtil.getInstance().addComputerChatSession(Long.valueOf(msgContext.m_strSessionId),Long.valueOf(msgContext.m_strSenderId),msgContext.m_lResourceId,msgContext.m_lUserResId);
                }
            }
            else //Old Participant and overwritten
            {
                msgContext.isParticipantExists=true;
            }
            logger.log(Level.INFO, "[addMemberToSession] : Add to session senderId : {0}", msgContext.m_strSenderId);
            // Removing then putting stores the session in the pool; for a new session this is the
            // point where other callers can first find it.
            hashSessionConnectionPool.remove(temp.m_strSessionId);
            hashSessionConnectionPool.put(temp.m_strSessionId, temp);
            // The notify comes after the put so the woken thread finds a non-empty pool.
            if(notifyState)
            {
                thIdleHandle.notifyThread();
            }
            logger.log(Level.INFO, "[addMemberToSession] : Add to session senderId : {0}", msgContext.m_strSenderId);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occurred in addMemberToSession : {0}", e);
            return false;
        }
        return true;
    }

    public GatewaySession getGatewaySession(String ChatSessionID) 
    {
        GatewaySession ssn = (GatewaySession) hashSessionConnectionPool.get(ChatSessionID);
        return ssn;
    }

    /**
     * Only flags the participant and stamps its time; nothing is removed. Does nothing when the
     * session or participant is not found. Locking the participant keeps the two writes together
     * for other code that synchronizes on it.
     */
    public void setConnectionMarkedForClose(String ChatSessionID, String ParticipantId) 
    {
        Participant participant = null;
        GatewaySession temp = getInstance().getGatewaySession(ChatSessionID);
        if (temp != null) 
        {
            participant = temp.getMember(ParticipantId);
            if (participant != null) 
            {
                synchronized (participant)
                {
                    logger.log(Level.INFO, "Participant from Session {0} , {1} is marked for close",new Object[]{ChatSessionID, ParticipantId});
                    participant.isMarkedForClose = true;
                    participant.setLastMemberTransactTime();
                }
            }
        }
    }

    /**
     * Removes the participant, appends an "is Offline." line with the escaped user name to the
     * session's history file and records the leave time. When this empties the session,
     * removeSession records its end and removes it from the pool. Exceptions are printed and
     * swallowed, and the writer is closed in finally either way.
     */
    public void removeMemberFromSession(String ChatSessionID, String ParticipantID, long userId, String onlineUserName) {
        HtmlFileWriter htmlFWriter = null;
        String strChatHistoryFolder = null;
        Participant endParticipant = null;
        Map gatewayHash = null;
        try {
            // Resolved before the session lookup, so the folder is fetched even when the session
            // is absent.
            strChatHistoryFolder = DCChatUtil.getInstance().getChatHistoryFolder(ChatSessionID, userId);
            logger.log(Level.INFO, "@@@@@@@@@@@@@@@@@@@@@[DeRegister] : ChatID :" + ChatSessionID + " SenderID :" + ParticipantID + "@@@@@@@@@@@@@@@@@@@@@@@");
            GatewaySession temp = (GatewaySession) hashSessionConnectionPool.get(ChatSessionID);
            if (temp != null) {
                // Fetched before removal so the participant's resource id is still available if
                // the session ends.
                endParticipant = temp.getMember(ParticipantID);
                temp.removeMember(ParticipantID);
                htmlFWriter = new HtmlFileWriter();
                htmlFWriter.initialize(strChatHistoryFolder, ChatSessionID + ".html");
                StringBuilder htmlString = new StringBuilder();
                htmlString.append("<br/><span style=\"color:#999;font:12px Verdana, Geneva, sans-serif;float:left\">");
                htmlString.append(escapeHtml(onlineUserName)).append(" is Offline.");
                htmlString.append("</span><br/>");
                htmlFWriter.append(htmlString.toString());
                gatewayHash = new HashMap();
                gatewayHash.put("CUSTOMER_ID", userId);
                gatewayHash.put("SESSION_ID", Long.valueOf(ChatSessionID));
                gatewayHash.put("PARTCIPANT_ID", Long.valueOf(ParticipantID));
                // The leave time is the session's last activity stamp, which in the shown code is
                // set when addMemberToSession creates the session; the current time is used only
                // when the stamp is still 0.
                long lEndTime = temp.getLastSessionTransactTime();
                if (lEndTime <= 0l) {
                    lEndTime = System.currentTimeMillis();
                }
                gatewayHash.put("LEFT_TIME", lEndTime);
                DCChatUtil.getInstance().addorUpdateMemberDetails(gatewayHash);

                if (temp.isEmpty()) {
                    removeSession(temp);
                    if (endParticipant != null) 
                    {
                         long lresourceId=endParticipant.getResourceId();
                         String strComputer="--";
                         String strDomain="--";
                         // A resource id of 0 keeps both values at "--"; otherwise name and domain
                         // come from the map SoMUtil returns, when it returns one.
                         if(lresourceId != 0) {
                            HashMap resMap = SoMUtil.getInstance().getResourceHashMap(endParticipant.getResourceId());
                            if (resMap != null) {
                                strComputer = (String) resMap.get("NAME");
                                strDomain = (String) resMap.get("DOMAIN_NETBIOS_NAME");
                            } 
                        }
                        logger.log(Level.INFO, "***************** Chat Session has been Removed as both participants are closed ******************");
                    }
                } 
                else 
                {
                    for (int i = 0, membersz = (temp.getMembers()).size(); i < membersz; i++) 
                    {
                        Participant onlineParticipant = temp.getMembers().get(i);
                        ChatMessageProcessor msgProcessor = new ChatMessageProcessor();
                    }
                }
            }
        } catch (Exception e) 
        {
            e.printStackTrace();
        } finally {
            if(htmlFWriter != null) {
                htmlFWriter.close();
                htmlFWriter = null;
            }
        }
    }

    /**
     * A null input becomes the text "null" through String.valueOf; for example a<b becomes a&lt;b.
     */
    private static String escapeHtml(String text) {
        String value = String.valueOf(text);
        StringBuilder sb = new StringBuilder(value.length());
        // Each character is handled once, so the & inside an emitted entity is never escaped
        // again.
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Writes the session's end time, taken from its last activity stamp or from the current time
     * when that stamp is 0, then removes the session from the pool.
     */
    public void removeSession(GatewaySession ChatSession)
    {
        Map gatewayHash = new HashMap();
        gatewayHash.put("SESSION_ID",Long.valueOf(ChatSession.m_strSessionId));
        long lEndTime = ChatSession.getLastSessionTransactTime();
        if (lEndTime <= 0l) {
            lEndTime = System.currentTimeMillis();
        }
        gatewayHash.put("END_TIME",lEndTime);
        DCChatUtil.getInstance().addOrUpdateSessionDetail(gatewayHash);
        hashSessionConnectionPool.remove(ChatSession.m_strSessionId);
    }

    /**
     * Keys are copied under the map's lock, as iteration of a synchronizedMap requires, and each
     * session is looked up again outside the lock so other threads can add or remove sessions
     * meanwhile. Exceptions are logged and end this pass.
     */
    public void checkSessionAvailability() {
        try {
            // 5 * 60 * 1000 = 300000 ms.
            long fiveMins = 5 * (60 * 1000);
            if (hashSessionConnectionPool.isEmpty()) {
                logger.log(Level.INFO, "[checkSessionAvailability] : hashConnectionPool is Empty");
                return;
            }
            Iterator enume;
            synchronized (hashSessionConnectionPool) {
                enume = new ArrayList(hashSessionConnectionPool.keySet()).iterator();
            }
            while (enume.hasNext()) 
            {
                String strKey = (String) enume.next();
                GatewaySession session = (GatewaySession) hashSessionConnectionPool.get(strKey);

                if (session == null) {
                    // A session removed since the keys were copied is skipped.
                    continue;
                }
                long lTransactime = session.getLastSessionTransactTime();
                long checkTime = System.currentTimeMillis();
                long diffMinutes = checkTime - lTransactime;
                logger.log(Level.INFO, "[checkSessionAvailability] : {0} diffMin : {1} fiveMins : {2}",new Object[]{session.m_strSessionId,diffMinutes,fiveMins});
                // Example: a stamp at 1000 ms checked at 301000 ms gives 300000, which meets the
                // limit. The warning does not update the stamp, so the type check below limits
                // each session to one warning until something sets a different last message type.
                if (diffMinutes >= fiveMins) 
                {
                    logger.log(Level.INFO, "[checkSessionAvailability] : {0} diffMin : {1} fiveMins : {2}",new Object[]{session.m_strSessionId,diffMinutes,fiveMins});
                    // 11 is the idle-timeout warning message type
                    if (session.getLastMessageType() != 11)
                    {
                        sendEcho(session.m_strSessionId);
                        session.setLastMessageType(11);
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "[checkSessionAvailability] : " + e);
        }
    }

    /**
     * Builds a system-participant echo message with the timeout notice for the session and hands
     * it to ChatMessageProcessor; failures are logged, not thrown.
     */
    public void sendEcho(String sessionID) {
        try {
            MessageContext msgContext = new MessageContext();
            msgContext.m_iProtocolType = MessageConstants.EM_PROTOCOL_TYPE_CHAT;
            msgContext.m_iActionType = MessageConstants.EM_CHAT_ACTION_TYPE_ECHO_MESSAGE;
            msgContext.m_iParticipantType = MessageConstants.EM_CHAT_PARTICIPANT_SYSTEM;
            msgContext.m_strMsgContent.append("Your chat session will Timeout soon !"
                    + " since it has been idle for too long.");
            msgContext.m_strSessionId = sessionID;
            ChatMessageProcessor processor = new ChatMessageProcessor();
            processor.handleMessage(msgContext);

        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception occurred during sendEcho Method : {0}", exp);
        }
    }
}
