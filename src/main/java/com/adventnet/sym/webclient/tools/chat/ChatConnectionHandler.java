/*
 * Starts a chat or call session with a managed computer and reports the result through the
 * caller's Properties. establishChatConnection reads the request values from chatParams and picks
 * or creates the session and member ids. It then fills chatProps with gateway ports, SSL flags and
 * relay details, and asks the agent side to launch the native client. After that it polls a cache
 * until the native side reports a status, and records the outcome in the action log, the session
 * table or, through errMap, DCChatUtil.updateChatStatusInfo. initiateChat is the non-RDS route for
 * sending the request, and both methods run on one shared instance.
 */
package com.adventnet.sym.webclient.tools.chat;

import com.adventnet.i18n.I18N;
import com.adventnet.mycomputer.common.EncodeDecodeKey;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.tools.RDSChatHandler;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.toolsgateway.call.RTCTurnServerManager;
import com.adventnet.sym.server.toolsgateway.call.RemoteCallSession;
import com.adventnet.sym.server.toolsgateway.chat.ChatSession;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.toolsgateway.util.ToolsGatewayUtil;
import com.adventnet.sym.server.util.RemoteResourceUtil;
import com.adventnet.sym.webclient.chat.DCChatUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;
import com.me.devicemanagement.framework.server.websockets.KeyGenerator;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no per-request state: every value of a chat attempt lives in locals of
 * establishChatConnection or in the maps passed in.
 */
public class ChatConnectionHandler {

    /**
     * Keys that establishChatConnection reads from chatParams; each value is cast to Long, String,
     * Integer or Boolean there, so a value of another type fails with a ClassCastException caught
     * by the generic handler.
     */
    public static final String CUSTOMER_ID = "customerId";
    public static final String RESOURCE_ID = "resourceId";
    public static final String COMPUTER_NAME = "computerName";
    public static final String DOMAIN_NAME = "domainName";
    public static final String LOGGED_ON_USER_NAME = "loggedOnUserName";
    public static final String LOGGED_ON_USER_ID = "loggedOnUserId";
    public static final String CHAT_TYPE = "chatType";
    public static final String CHAT_INIT_FROM = "chatInitiatedFrom";
    public static final String SELECTED_SKIN = "selectedSkin";
    public static final String IS_HTTPS_MODE = "isHttpsMode";
    public static final String USER_NAME = "userName";
    public static final String RESOURCE_TECH_ID = "resourceTechId";
    public static final String REQUEST_ID = "requestId";
    public static final String CLIENT_IP = "clientIp";
    public static final String SESSION_ID = "sessionId";
    public static final String INIT_AGENT = "initAgentFlag";
    //If Agent is in call with another user
    private static final String CALL_BUSY_CODE = "1001";
    /**
     * I18N key resolved at the busy branch into the statusMsg property returned next to
     * CALL_BUSY_CODE.
     */
    private static final String CALL_BUSY_MSG = "dc.call.agent_busy";
    
    /**
     * Every step and failure of a chat attempt is logged here, prefixed with the method name held
     * in sourceMethod.
     */
    private static Logger chatlog = Logger.getLogger("ChatClientLogger");
    
    /**
     * Holder class: the JVM builds instance once, when Loader is first touched, which happens on
     * the first getInstance call.
     */
    private static class Loader {
        static ChatConnectionHandler instance = new ChatConnectionHandler();
    }
    
    public static ChatConnectionHandler getInstance(){
        return Loader.instance;
    }
    
    /**
     * chatParams is input only, and chatProps is filled in place as the result the caller reads
     * back, with chatstatus as the main outcome key. Nothing is thrown to the caller: SyMException
     * and every other Exception are handled inside.
     */
    public void establishChatConnection(Map<String, Object> chatParams, Properties chatProps){
        String sourceMethod = "ChatConnectionHandler::establishChatConnection";
        // These are declared before the try with defaults so the SyMException handler can log and
        // record whatever had been read before the failure.
        HashMap errMap = new HashMap();
        Long resourceId = 0L;
        String userName = "";
        String loggedOnUserName = "";
        String computerName = "";
        String domainName = "";
        Long customerId = 0L;
        Integer chatType = -1;
        RemoteCallSession callSession = null;
        try {

            // This flag decides both where the ids come from and whether any gateway session
            // object is registered.
            boolean isNioGatewayEnabled = DCChatUtil.getInstance().isNioGatewayEnabled();
            String serverName = ApiFactoryProvider.getUtilAccessAPI().getServerName();
            boolean isReadyForInit = false;

            chatlog.log(Level.INFO, "{0} - ######################## CHAT INITIATED ##########################", new Object[]{sourceMethod});
            customerId = (Long) chatParams.get(CUSTOMER_ID);
            resourceId = (Long) chatParams.get(RESOURCE_ID);
            computerName = (String) chatParams.get(COMPUTER_NAME);
            domainName = (String) chatParams.get(DOMAIN_NAME);
            userName = (String) chatParams.get(USER_NAME);
            loggedOnUserName = (String) chatParams.get(LOGGED_ON_USER_NAME);
            Long loggedOnUserId = (Long) chatParams.get(LOGGED_ON_USER_ID);
            chatType = (Integer) chatParams.get(CHAT_TYPE);
            String chatInitiatedFrom = (String) chatParams.get(CHAT_INIT_FROM);
            String selectedSkin = (String) chatParams.get(SELECTED_SKIN);
            // isHttpsMode and initAgentFlag are unboxed to boolean, so a missing value throws a
            // NullPointerException that only the generic handler logs.
            boolean isHttpsMode = (Boolean) chatParams.get(IS_HTTPS_MODE);
            String resourceTechId = (String) chatParams.get(RESOURCE_TECH_ID);
            String requestId = (String) chatParams.get(REQUEST_ID);
            String clientIp = (String) chatParams.get(CLIENT_IP);
            String sessionId = (String) chatParams.get(SESSION_ID);
            boolean initAgentFlag = (Boolean) chatParams.get(INIT_AGENT);

            String nativeMemberId;
            String webClientMemberId;
            // With the NIO gateway, any sessionId passed in is replaced by a fresh one and the
            // attempt is always ready to start.
            if (isNioGatewayEnabled) {
                sessionId = EncodeDecodeKey.generateRandomID();
                nativeMemberId = EncodeDecodeKey.generateRandomID();
                webClientMemberId = EncodeDecodeKey.generateRandomID();
                isReadyForInit = true;
            } else {
                nativeMemberId = KeyGenerator.generateRandomID();
                webClientMemberId = KeyGenerator.generateRandomID();

                // chatType 1 always gets a new ChatSession registered under the CHAT tool id.
                // Other types go on only when initAgentFlag is set, reusing the given sessionId or
                // generating one.
                if (chatType == 1) {
                    sessionId = KeyGenerator.generateRandomID();
                    ChatSession chatSession = new ChatSession(sessionId);
                    GatewaySessionManager.getInstance().addToSessionMap(ToolConstants.ToolID.CHAT, chatSession);
                    isReadyForInit = true;
                } else if (initAgentFlag) {
                    if (sessionId == null) {
                        sessionId = KeyGenerator.generateRandomID();
                    }
                    // If a session already exists under this id, isReadyForInit stays false. With
                    // initAgentFlag set, the attempt then ends in the agent-busy branch with code
                    // 1001.
                    callSession = (RemoteCallSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.CHAT, sessionId);
                    if (callSession == null) {
                        callSession = new RemoteCallSession(sessionId, resourceId, loggedOnUserId, customerId, userName, loggedOnUserName, chatType);
                        GatewaySessionManager.getInstance().addToSessionMap(ToolConstants.ToolID.CHAT, callSession);
                        isReadyForInit = true;
                    }
                }
            }

            // These common properties are set on every path, ready or not; a null loggedOnUserId
            // makes toString throw before anything else happens.
            chatProps.put("resourceID", resourceId.toString());
            chatProps.put("customerId", customerId.toString());
            chatProps.put("userId", loggedOnUserId.toString());
            chatProps.put("computerName", computerName);
            chatProps.put("domainName", domainName);
            chatProps.put("chatJoinedName", loggedOnUserName);
            // errMap gathers the fields that updateChatStatusInfo needs on the failure paths;
            // INITIATOR_NAME is overwritten later if the RDS handler changes the user name.
            errMap.put("RESOURCE_ID", resourceId);
            errMap.put("CUSTOMER_ID", customerId.toString());
            errMap.put("USER_RESOURCE_ID", loggedOnUserId);
            errMap.put("NAME", computerName);
            errMap.put("DOMAIN_NETBIOS_NAME", domainName);
            errMap.put("INITIATOR_NAME", userName);
            errMap.put("ACTIVE_LOGGED_ON_USERS", "--");
            errMap.put("LOGGED_ON_USERS", loggedOnUserName);

            if (isReadyForInit) {
                boolean nioResponse = false;
                boolean isQuickAction = false;
                String webClientPort = null;
                String gatewayPort = null;
                int gwPortStatus = 0;
                int webClientPortStatus = 0;
                int nioPortStatus = 0;
                boolean isGatewayStarted = true;
                String natServerName = null;
                String gatewaySecurePort = null;
                String gatewayNonSecurePort = null;
                boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
                chatProps.put("selectedskin", selectedSkin);
                chatProps.put("isNioGatewayEnabled", String.valueOf(isNioGatewayEnabled));
                chatProps.put("serverLogLevel", SyMUtil.getCurrentLogLevel());
                gatewaySecurePort = String.valueOf(DCChatUtil.getInstance().getGatewaySecurePort());
                gatewayNonSecurePort = String.valueOf(DCChatUtil.getInstance().getGatewayNonSecurePort());
                int gatewaySecurePortStatus = RDSUtil.getInstance().getGatewaySecurePortStatus();
                int gatewayNonSecurePortStatus = RDSUtil.getInstance().getGatewayNonSecurePortStatus();
                boolean useSsl = false;
                // USE_SSL is optional in the connection details: if absent, useSsl stays false,
                // and any non-zero value turns it on.
                HashMap connDetailsHash = RDSUtil.getInstance().getRCConnectionDetailsHash();
                Integer useSSLInt = (Integer) connDetailsHash.get("USE_SSL");
                if (useSSLInt != null) {
                    useSsl = useSSLInt != 0;
                }

                // Types other than 1 are forced to HTTPS and SSL, so they always take the first,
                // all-secure branch below.
                if (chatType != 1) {
                    isHttpsMode = true;
                    useSsl = true;
                }
                // Port choice: if both flags are true, both sides use the secure port, and if both
                // are false, both use the non-secure one. With useSsl true and isHttpsMode false,
                // the gateway gets the secure port and the web client the non-secure one, and the
                // last branch is the reverse.
                if (useSsl == isHttpsMode && useSsl) {
                    webClientPort = gatewaySecurePort;
                    gatewayPort = gatewaySecurePort;
                    webClientPortStatus = gatewaySecurePortStatus;
                    gwPortStatus = gatewaySecurePortStatus;
                } else if (useSsl == isHttpsMode && !useSsl) {
                    webClientPort = gatewayNonSecurePort;
                    gatewayPort = gatewayNonSecurePort;
                    webClientPortStatus = gatewayNonSecurePortStatus;
                    gwPortStatus = gatewayNonSecurePortStatus;
                } else if (useSsl) {
                    gatewayPort = gatewaySecurePort;
                    webClientPort = gatewayNonSecurePort;
                    gwPortStatus = gatewaySecurePortStatus;
                    webClientPortStatus = gatewayNonSecurePortStatus;
                } else {
                    gatewayPort = gatewayNonSecurePort;
                    webClientPort = gatewaySecurePort;
                    gwPortStatus = gatewayNonSecurePortStatus;
                    webClientPortStatus = gatewaySecurePortStatus;
                }

                // NAT details are added only for MSP setups that use HTTPS or SSL; natServerName
                // then becomes the relay address below.
                if (isMsp && (isHttpsMode || useSsl)) {
                    String natPort = ToolsGatewayUtil.getInstance().getNatToolsGatewayPort();
                    chatProps.put("natPort", natPort);
                    natServerName = ToolsGatewayUtil.getInstance().getNatServerName();
                }
                chatProps.setProperty("gatewayPort", gatewayPort);
                chatProps.setProperty("webClientPort", webClientPort);
                chatProps.setProperty("gatewayPortStatus", RDSUtil.getInstance().getGatewayPortStatusString(gwPortStatus));
                chatProps.setProperty("webClientPortStatus", RDSUtil.getInstance().getGatewayPortStatusString(webClientPortStatus));
                chatProps.setProperty("useSsl", String.valueOf(useSsl));
                // For types other than 1, relay and TURN setup happen here. The relay falls back
                // to the server FQDN when no NAT name was set.
                if (chatType != 1) {
                    if (natServerName == null) {
                        natServerName = ToolsGatewayUtil.getInstance().getServerFqdn();
                    }
                    chatProps.setProperty("relayIp", natServerName);

                    if (natServerName != null) {
                        RTCTurnServerManager.getInstance().setRelayIpAddress(natServerName);
                    }
                    // callSession is only created on the non-NIO path with initAgentFlag; with the
                    // NIO gateway enabled and chatType other than 1 it is still null here, so the
                    // turn server is checked directly.
                    if (callSession != null) {
                        // An existing call session checks the TURN server itself. Otherwise the
                        // manager is given the gateway port, parsed from its string form, and
                        // asked to ensure the server is running.
                        callSession.checkTurnServerStatus(Integer.valueOf(gatewayPort));
                    } else {
                        RTCTurnServerManager.getInstance().setTurnServerLocalPort(Integer.valueOf(gatewayPort));
                        RTCTurnServerManager.getInstance().ensureTurnServerStatus();
                    }
                    int turnPortStatus = RTCTurnServerManager.getInstance().getTurnPortStatus();
                    chatProps.setProperty("turnPortStatus", RDSUtil.getInstance().getGatewayPortStatusString(turnPortStatus));
                }
                
                // For RDS, the session id is linked to the RDS session first, and then
                // RDSChatHandler adjusts the properties. chatProps is reassigned to what it
                // returns, so every later put goes to that object.
                if (chatInitiatedFrom.equals("RDS")) {
                    RDSChatHandler.getInstance().updateChatSessionID(resourceTechId, sessionId);
                    chatProps = RDSChatHandler.getInstance().setChatPropsForRDSChat(chatInitiatedFrom, resourceTechId, chatProps);
                    if (chatProps.get("userName") != null) {
                        userName = (String) chatProps.get("userName");
                    }
                } else if (chatInitiatedFrom.equals("quickAction")) {
                    isQuickAction = true;
                }
                
                // The initiator is set only after the RDS step, so a user name supplied by
                // RDSChatHandler reaches both chatProps and errMap.
                chatProps.put("chatInitiatedBy", userName);
                errMap.put("INITIATOR_NAME", userName);
                chatProps.put("isHttpsMode", String.valueOf(isHttpsMode));
                chatProps.put("chatInitiatedFrom", chatInitiatedFrom);
                if (requestId != null) {
                    chatProps.put("requestID", requestId);
                }
                boolean isSDPIntegrationMode = SolutionUtil.getInstance().getSDPIntegrationMode();
                chatProps.put("IS_SDP_ENABLED", String.valueOf(isSDPIntegrationMode));
                chatProps.put("clientIp", clientIp);
                chatProps.put("serverName", serverName);
                chatlog.log(Level.INFO, "{0} - CHAT PARAMETERS", new Object[]{sourceMethod});
                chatlog.log(Level.INFO, "{0} - SESSION ID : {1}, NATIVE MEMBER ID : {2}, WEBCLIENT MEMBER ID : {3}", new Object[]{sourceMethod, sessionId, nativeMemberId, webClientMemberId});
                chatlog.log(Level.INFO, "{0} - RESOURCE ID : {1}, COMPUTER NAME : {2}, INITIATOR NAME : {3}, LOGGEDON USER : {4}", new Object[]{sourceMethod, resourceId, computerName, userName, loggedOnUserName});
                chatProps.put("nativeMemberId", nativeMemberId);
                chatProps.put("webClientMemberId", webClientMemberId);
                chatProps.put("sessionId", sessionId);
                chatProps.put("chatType", chatType.toString());
                errMap.put("SESSION_ID", sessionId);
                // The request object is built from chatProps only after the session id, member
                // ids, ports and chat type are all in place, so any key the native side needs must
                // be put before this call.
                DataObject nsrequestDO = DCChatUtil.getInstance().getChatRequestDoForNS(chatProps);
                // && binds tighter than ||, so initAgentFlag is checked together with the two port
                // statuses (each must exceed 1), while nioPortStatus > 1 alone would also pass.
                if (initAgentFlag && ((gwPortStatus > 1) && (webClientPortStatus > 1)) || (nioPortStatus > 1)) {
                    if (chatInitiatedFrom.equals("RDS")) {
                        // RDS chats use the RDS handler's own start routine; all other sources go
                        // through initiateChat.
                        nioResponse = RDSChatHandler.getInstance().initChatBySkipCustFilt(nsrequestDO, isMsp, chatProps);
                    } else {
                        nioResponse = this.initiateChat(resourceId, nsrequestDO);
                    }
                    chatlog.log(Level.INFO, "{0} - Is NotificationServer Enabled : {1}", new Object[]{sourceMethod, nioResponse});
                } else {
                    isGatewayStarted = false;
                    chatlog.log(Level.WARNING, "{0} - Chat Gateway not started!", new Object[]{sourceMethod});
                }
                chatProps.put("nioResponse", String.valueOf(nioResponse));

                // Polling runs only when the gateway passed the check and the request was sent
                // successfully.
                if (isGatewayStarted && nioResponse) {
                    Long currTime = System.currentTimeMillis();
                    // The timeout is 50 seconds. With a 250 ms sleep before each read, that allows
                    // about 200 cache checks.
                    Long defaultTimeout = (long) 50 * 1000L;
                    Long timeOut = currTime + defaultTimeout;
                    String chatStatus = "";
                    // The cache key is the user id followed by the session id, for example user 5
                    // with session "ab12" gives "5ab12".
                    String strSessionUsrResId = loggedOnUserId.toString() + sessionId;
                    // Poll the cache until the native side reports a status or the timeout elapses
                    do {
                        Thread.sleep(250);
                        chatStatus = DCChatUtil.getInstance().getChatStatusfromCache(strSessionUsrResId);
                    } while ((chatStatus == null) && (System.currentTimeMillis() < timeOut));
                    chatlog.log(Level.INFO, "{0} - Chat connection status from native : {1}", new Object[]{sourceMethod, chatStatus});
                    
                    // Status "0" is success: the tracker count is incremented, the session table
                    // is filled, and chats from RDS or HTML5 are tied to the RDS connection id
                    // cached for this resource.
                    if (chatStatus != null && chatStatus.equals("0")) {
                        chatlog.log(Level.INFO, "{0} - Success ChatStatus, Going to populate chat session table with props ({1})", new Object[]{sourceMethod, chatProps});
                        
                        Properties meTrackProps = new Properties();
                        meTrackProps.put("meTrackClassName", "com.adventnet.sym.server.medc.MEDCTrackerToolsImpl");
                        meTrackProps.put("meTrackParamName", "ChatCount");
                        meTrackProps.put("isQuickAction", isQuickAction);
                        METrackParamManager.incrementMETrackParams(meTrackProps);
                        
                        DCChatUtil.getInstance().populateChatSessionTable(chatProps);
                        if (chatInitiatedFrom.equals("RDS") || chatInitiatedFrom.equals("HTML5")) {
                            String toolsId = String.valueOf(ToolConstants.ToolID.RDS);
                            String toolSessionId = RDSUtil.getInstance().getRDSConnectionIdFromCache(resourceId);
                            DCChatUtil.getInstance().mapToolsChatConnection(toolsId, toolSessionId, sessionId);
                        }
                    }
                    // No status within the timeout becomes a SyMException with code 7. The handler
                    // below records it as chatstatus 7 with the timeout remark and adds an action
                    // log entry.
                    if (chatStatus == null) {
                        chatlog.log(Level.INFO, "{0} - Got Timeout while getting chat status", new Object[]{sourceMethod});
                        throw new SyMException(7, "dc.chat.chat_timedout_remarks", null);
                    }
                    chatProps.put("chatstatus", chatStatus);
                    // Status "2" also carries the active logged-on user from the cache, with "-"
                    // used when none is cached.
                    if (chatStatus.equalsIgnoreCase("2")) {
                        String activeLou = DCChatUtil.getInstance().getChatActiveLoggedOnUserFromCache(strSessionUsrResId);
                        if (activeLou == null) {
                            activeLou = "-";
                        }
                        chatProps.put("ACTIVE_LOGGED_ON_USER", activeLou);
                    }
                    // A successful RDS chat is logged as 12 rather than 0, but chatProps keeps the
                    // "0" put just above.
                    if (chatInitiatedFrom.equals("RDS") && chatStatus.equals("0")) {
                        chatStatus = String.valueOf(12);
                    }
                    // parseInt needs a numeric status; anything else throws NumberFormatException,
                    // which only the generic handler logs.
                    DCChatUtil.getInstance().addChatActionLogViewerEntry(chatType, resourceId, userName, loggedOnUserName, computerName, domainName, "--", Integer.parseInt(chatStatus), customerId);
                } else if (isGatewayStarted) {
                    // Here the gateway check passed but the request got no positive response. The
                    // action log gets status 5 with no logged-on user, and chatstatus is not set
                    // in this branch.
                    DCChatUtil.getInstance().addChatActionLogViewerEntry(chatType, resourceId, userName, null, computerName, domainName, "--", 5, customerId);
                } else {
                    // Here the gateway check failed: status 104 is stored through errMap, and
                    // chatstatus "0" is returned.
                    errMap.put("STATUS_CODE", 104);
                    errMap.put("REMARKS", "--");
                    DCChatUtil.getInstance().updateChatStatusInfo(errMap);
                    chatProps.put("chatstatus", "0");
                }
            } else if(!initAgentFlag){
                // This branch is reached when no session was made ready and initAgentFlag is
                // false, which happens on the non-NIO path for chat types other than 1. It is
                // counted as a caller browser error and stored with status 109.
                METrackParamManager.incrementMETrackParams("CallerBrowserError");
                errMap.put("STATUS_CODE", 109);
                errMap.put("REMARKS", "--");
                DCChatUtil.getInstance().updateChatStatusInfo(errMap);
                chatProps.put("chatstatus", "0");
            } else {
                //Chat status: Agent busy
                chatProps.put("chatstatus", CALL_BUSY_CODE);
                chatProps.put("statusMsg", I18N.getMsg(CALL_BUSY_MSG, new Object[]{}));
            }
            chatlog.log(Level.INFO, "{0} - Initiating Chat Method Ends Here with Chat Properties : {1}", new Object[]{sourceMethod, chatProps});
        } catch (SyMException exp) {
            // The error is recorded only when the exception carries a non-empty message.
            // chatstatus then holds the Integer code, not a String.
            int errorCode = exp.getErrorCode();
            String errorMessage = exp.getMessage();
            chatlog.log(Level.SEVERE, "{0} - Error code got : {1} & Error code Message : {2}", new Object[]{sourceMethod, errorCode, errorMessage});
            
            if ((errorMessage != null) && (!errorMessage.equals(""))) {
                errMap.put("STATUS_CODE", errorCode);
                errMap.put("REMARKS", errorMessage);
                chatProps.put("chatstatus", errorCode);
                chatProps.put("REMARKS", errorMessage);
                // Marking the call failed applies only to call sessions created or found on the
                // non-NIO path.
                if(chatType != 1 && callSession != null){
                    callSession.setIsCallFailed(true);
                }
                DCChatUtil.getInstance().addChatActionLogViewerEntry(chatType, resourceId, userName, loggedOnUserName, computerName, domainName, "--", errorCode, customerId);
                DCChatUtil.getInstance().updateChatStatusInfo(errMap);
            }
        } catch (Exception exp) {
            // Any other failure is only logged. chatProps keeps only what had been put before the
            // failure, with no chatstatus added here.
            chatlog.log(Level.SEVERE, sourceMethod + " - Exception while initating chat", exp);
        }
    }

    /**
     * This method is synchronized on the shared instance, so concurrent chat starts send their
     * requests one at a time. It returns false without sending anything when agent NIO is
     * disabled.
     */
    public synchronized boolean initiateChat(Long resourceID, DataObject requestDO) throws SyMException, Exception {
        boolean success = false;
        if (AgentRequestHandler.getInstance().isNIOEnabled()) {
            success = RemoteResourceUtil.getInstance().executeApplicationNIO(resourceID, "CHAT", requestDO);
        }
        return success;
    }
}
