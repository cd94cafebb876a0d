/*
 * Handles one WebSocket participant of a two-party call that the gateway relays. The constructor
 * records the session and client ids and starts a background idle checker. onSocketReady checks
 * the client against the CHAT session and the request parameters, copies those parameters into the
 * shared RemoteCallSession, sends a success handshake (with TURN credentials when the TURN server
 * has started) and joins the session. Incoming text is an ECHO reply, a relay-mode info signal, or
 * a signal forwarded to the peer, and error signals are also recorded on the session. On close or
 * error the client stops the checker, releases its TURN credentials and leaves the session.
 */
package com.adventnet.sym.server.toolsgateway.call;

import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.me.devicemanagement.framework.server.websockets.AsyncClientManager;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.ClientManager;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;
import com.me.devicemanagement.framework.server.websockets.KeyGenerator;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/** Call Client Manager */
public class RTCClientManager extends AsyncClientManager {
    /** Gateway Session ID */
    private String strSessionId; 
    /** Client SocketID  */
    private long clientId;  
    /** UUID for clientSocket   <br> clientType:clientId */
    String uniqueId;    
    
    /** Username for TURN credential */
    private String turnUsername;    
    /** Password for TURN credential */
    private String turnPassword;    
    
    /** Peer UserName */
    private String peerUserName;
    /** Opponent's user name */
    private String oppUserName;
    
    /** Type of CallClient : CALLER / CALLED */
    private RTCConstants.CallClientType callClientType;
    
    /** In-order to Flag to know the Idle time out thread running state */
    private boolean runIdleTimeoutThread;
    /** Waiting object to wait the thread for a particular time */
    private Object idleTimeoutWaitObj;
    
    /** Flag to say the client which has been sent ECHO command */
    private boolean isAwaitingEchoResponse;
    
    /** To know the client authorised or not */
    boolean isValidClient = false;
    
    /**
     * Passed as the second argument of every sendString call in this class, so all gateway signals
     * go out with the same flag.
     */
    private static final boolean BLOCKING_SEND = true;
    
    /** Logger */
    private static Logger rtcLogger = Logger.getLogger(RTCConstants.RTC_LOGGER);
    
    /**
     * The ids are read once from the base class, and uniqueId becomes the prefix of every log
     * line. The idle checker starts here, before onSocketReady decides whether the client is
     * accepted.
     */
    public RTCClientManager(final ClientDetails clientDetails) {
        super(clientDetails);
        strSessionId = this.getSessionId();
        clientId = this.getClientId();
        uniqueId = getClientType() + ":" + clientId;
        
        turnUsername = null;
        turnPassword = null;
        
        callClientType = null;
        peerUserName = null;
        oppUserName = null;
        
        idleTimeoutWaitObj = new Object();
        isAwaitingEchoResponse = false;
        
        // The thread runs even for clients that are later rejected; for those, onSocketClose only
        // stops this thread.
        startIdleTimeCheckerThread();
    }
    
    RTCConstants.CallClientType getCallClientType() {
        return this.callClientType;
    }
    
    String getPeerUserName() {
        return this.peerUserName;
    }
    
    @Override
    public void onSocketReady() {
        try{
            rtcLogger.log(Level.INFO,uniqueId+ " - onSocketReady");
            // The order matters. isValidClient returns false when the session is missing, and
            // short-circuiting then keeps isValidInitParams from casting and writing to a null
            // session.
            if(isValidClient() && isValidInitParams()) {
                // This flag makes onSocketClose and onSocketError run the full removeCallClient
                // teardown.
                isValidClient = true;
                if(GatewaySessionManager.getInstance().isSessionAlreadyExist(ToolConstants.ToolID.CHAT, strSessionId)) {
                    // The handshake goes out before the client joins the session, so this client
                    // gets GW_SUCCESS and any TURN credentials before peer signals can reach it.
                    sendGatewayHandShakeSuccess();
                    GatewaySessionManager.getInstance().addClientToSession(ToolConstants.ToolID.CHAT, strSessionId, this);
                    rtcLogger.log(Level.INFO,uniqueId+ " - Client added to session");
                } else {
                    rtcLogger.log(Level.WARNING,uniqueId+ " - Invalid mandatory parameters");
                    sendInvalidParamsErrorAndClose();
                }
            } else {
                rtcLogger.log(Level.WARNING,uniqueId+ " - Invalid mandatory parameters or client rejected");
                sendInvalidParamsErrorAndClose();
            }
        } catch(Exception ex) {
             rtcLogger.log(Level.SEVERE,uniqueId+ " - onSocketReady Exception",ex);
        }
    }
    
    /**
     * The GW_ERROR signal is sent with the blocking flag before closeSocket, so the error message
     * is written before the connection is closed.
     */
    private void sendInvalidParamsErrorAndClose() throws Exception {
        JSONObject errorData = new JSONObject();
        errorData.put(RTCConstants.DATA_ERROR_MESSAGE,"Invalid mandatory parameters");
        JSONObject signalJson = RTCUtils.getGatewayEventJson(RTCConstants.CallSignals.GW_ERROR, errorData);
        getClientSocket().sendString(RTCUtils.getGatewaySignalString(signalJson), RTCClientManager.BLOCKING_SEND);
        closeSocket();
    }
    
    /**
     * Rejects the client when there is no CHAT session for the id, when this client id is already
     * registered, or when two participants are already present. For example, a third connection to
     * a session that holds two participants is refused.
     */
    private boolean isValidClient() {
        boolean isValid = true;
        RemoteCallSession rcSession = (RemoteCallSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.CHAT, strSessionId);
        if(rcSession == null || rcSession.getClient(clientId) != null) {
            isValid = false;
        }
        else if(rcSession.getParticipantsCount() == 2) {
            isValid = false; // Checking for Dual Call 
        }
        rtcLogger.log(Level.INFO,uniqueId+ " - Client validation status : "+isValid);
        return isValid;
    }
    
    /**
     * Succeeds only when the session id and all seven request parameters are present. If any is
     * null, nothing is written and false is returned. A non-numeric id makes valueOf throw out of
     * this method; onSocketReady then only logs it, and setters already called on the session stay
     * applied.
     */
    private boolean isValidInitParams() {
        boolean isValid = true;
        
        // Parameters from the WebSocket request
        String customerIdStr = getRequestParameter(RTCConstants.RequestParams.CUSTOMER_ID);
        String chatTypeStr = getRequestParameter(RTCConstants.RequestParams.CHAT_TYPE);
        String isCallerStr = getRequestParameter(RTCConstants.RequestParams.IS_CALLER);
        String peerUserNameStr = getRequestParameter(RTCConstants.RequestParams.PEER_USERNAME);
        String oppUserNameStr = getRequestParameter(RTCConstants.RequestParams.OPP_USERNAME);
        String resourceIdStr = getRequestParameter(RTCConstants.RequestParams.RES_ID);
        String userResIdStr = getRequestParameter(RTCConstants.RequestParams.USER_RES_ID);
        
        if(customerIdStr != null && strSessionId != null && chatTypeStr != null && isCallerStr != null && peerUserNameStr != null && oppUserNameStr != null && resourceIdStr != null && userResIdStr != null) {
            RemoteCallSession rcSession = (RemoteCallSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.CHAT, strSessionId);
            Long customerId = Long.valueOf(customerIdStr);
            rcSession.setCustomerId(customerId);
            int chatType = Integer.valueOf(chatTypeStr);
            rcSession.setChatType(chatType);
            
            peerUserName = peerUserNameStr;
            oppUserName = oppUserNameStr;
            
            Long resourceId = Long.valueOf(resourceIdStr);
            rcSession.setResourceId(resourceId);
            Long userResId = Long.valueOf(userResIdStr);
            rcSession.setUserResourceId(userResId);
            
            // Only the exact string "false" makes this client CALLED; any other value, such as
            // "FALSE", makes it CALLER. The role decides which of the two names is stored as the
            // tech user and which as the called user.
            if("false".equals(isCallerStr)) {
                rcSession.setCalledUserName(peerUserName);
                rcSession.setTechUserName(oppUserName);
                callClientType = RTCConstants.CallClientType.CALLED;
            } else {
                rcSession.setTechUserName(peerUserName);
                rcSession.setCalledUserName(oppUserName);
                callClientType = RTCConstants.CallClientType.CALLER;
            }
        }
        else {
            isValid = false;
        }
        return isValid;
    }
    
    @Override
    public void onTextMessage(String strMsg) {
        try{
            rtcLogger.log(Level.INFO,uniqueId+ " - Text data received : "+strMsg);
            processReceivedSignal(strMsg);
        }
        catch(Exception ex) {
             rtcLogger.log(Level.SEVERE,uniqueId+ " - onTextMessage Exception",ex);
        }
    }
    
    /**
     * ECHO is compared as raw text before any JSON parsing, because the echo reply is not JSON.
     * Info signals only update the session and are not forwarded. Every other message is forwarded
     * to listeners, and error signals first record tracking data. Other non-JSON text throws here
     * and is logged by onTextMessage.
     */
    private void processReceivedSignal(String strMsg) throws Exception {
        if(RTCConstants.CallSignals.ECHO.equals(strMsg)) {
            // Clearing the flag means the idle checker sends a fresh ECHO the next time it finds
            // the client idle, instead of closing the socket.
            isAwaitingEchoResponse = false;
            RemoteCallSession rcSession = (RemoteCallSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.CHAT, strSessionId);
            rcSession.updateTimeInHistory();
        }  else {
            JSONObject signalJson = new JSONObject(strMsg);
            if(signalJson.has(RTCConstants.KEY_INFO_SIGNAL)) {
                RemoteCallSession rcSession = (RemoteCallSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.CHAT, strSessionId);
                JSONObject connModeJson = (JSONObject) signalJson.get(RTCConstants.KEY_INFO_SIGNAL);
                boolean isRelayMode = connModeJson.getBoolean(RTCConstants.KEY_INFO_IS_RELAY);
                rcSession.setIsRelayMode(isRelayMode);
            } else {
                if(signalJson.has(RTCConstants.KEY_ERROR_SIGNAL)) {
                    String errorCode = getErrorCodeFromErrorSignal((JSONObject) signalJson.get(RTCConstants.KEY_ERROR_SIGNAL));
                    String meTrackParam = getMETrackParamBasedOnErrorCode(errorCode);
                    RemoteCallSession rcSession = (RemoteCallSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.CHAT, strSessionId);
                    rcSession.setMETrackParam(meTrackParam);
                    // Records CALL_INTERRUPTED (108) with a second argument of 1; the IDLE_TIMEOUT
                    // records in this class pass 10.
                    rcSession.updateChatRemarks(RTCConstants.ConnectionStatus.CALL_INTERRUPTED, 1);
                }
                broadcastToListeners(strMsg, true);
            }
        }
    }
    
    /**
     * Maps a browser error code to a tracking label. A media failure is split by role, with any
     * non-CALLER role counted as the receiver. Unlisted codes and a null code give null.
     */
    private String getMETrackParamBasedOnErrorCode(String errorCode) {
        String meTrackParam = null;
        if(RTCConstants.ERR_MEDIA_FAILURE.equals(errorCode)) {
            if(callClientType == RTCConstants.CallClientType.CALLER) {
                meTrackParam = "CallerCameraError";
            }
            else {
                meTrackParam = "ReceiverCameraError";
            }
        } else if(RTCConstants.ERR_TURN_BLOCK.equals(errorCode)) {
            meTrackParam = "TurnPortBlocked";
        }
        else if(RTCConstants.ERR_RELAY_FAILURE.equals(errorCode)) {
            meTrackParam = "RelayGatheringFailure";
        }
        else if(RTCConstants.ERR_ICE_FAILURE.equals(errorCode)) {
            meTrackParam = "IceStateFailure";
        }
        return meTrackParam;
    }
    
    /**
     * Returns null when the key is absent or its value cannot be read as a string. The failure is
     * logged at WARNING instead of thrown, so the caller still forwards the signal.
     */
    private String getErrorCodeFromErrorSignal(JSONObject errorSignal) {
        String errorCode = null;
        try{
            if(errorSignal.has(RTCConstants.KEY_ERROR_CODE)) {
                errorCode = errorSignal.getString(RTCConstants.KEY_ERROR_CODE);
            }
        } catch(Exception ex) {
            rtcLogger.log(Level.WARNING,uniqueId+ " - Exception while parsing JSONObject for METracking",ex);
        }
        return errorCode;
    }
    
    @Override
    public void onBinaryMessage(byte[] binaryData) {
        try{
            // Logging the array's toString shows its identity, not its contents. Binary frames are
            // forwarded to listeners without parsing.
            rtcLogger.log(Level.INFO,uniqueId+ " - Text data received : "+binaryData.toString());
            broadcastToListeners(binaryData, true);
        }
        catch(Exception ex) {
            rtcLogger.log(Level.SEVERE,uniqueId+ " - onTextMessage Exception",ex);
        }
    }
    
    @Override
    public void onSocketClose(String closeReason) {
        rtcLogger.log(Level.INFO,uniqueId+ " - onSocketClose with CloseReason : "+closeReason);
        if(isValidClient) {
            removeCallClient();
        } else {
            stopIdleTimeCheckerThread();
        }
    }
    
    /**
     * Unlike onSocketClose, this does nothing for a client that was never accepted.
     */
    public void onSocketError(Throwable error) {
        rtcLogger.log(Level.INFO,uniqueId+ " - onSocketError with Message : "+error.getMessage());
        if(isValidClient) {
            removeCallClient();
        }
    }
    
    /**
     * The checker is stopped first so that it cannot send or close while the client is being
     * removed. An unanswered ECHO is recorded as IDLE_TIMEOUT. turnUsername is null when the TURN
     * server was not started at handshake.
     */
    private void removeCallClient() {
        stopIdleTimeCheckerThread();
        if(isAwaitingEchoResponse) {
            RemoteCallSession rcSession = (RemoteCallSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.CHAT, strSessionId);
            rcSession.updateChatRemarks(RTCConstants.ConnectionStatus.IDLE_TIMEOUT,10);
        }
        RTCTurnServerManager.getInstance().unregisterCredentials(turnUsername);
        GatewaySessionManager.getInstance().removeClientFromSession(ToolConstants.ToolID.CHAT, strSessionId, getClientId());
    }
    
    /**
     * When a peer is attached as a listener, the session is marked complete and this client is
     * told the peer's name through REMOTE_PEER_READY. A failure is only logged.
     */
    @Override
    public void addListenerClient(final ClientManager client) {
        try{
            super.addListenerClient(client);
            RemoteCallSession rcSession = (RemoteCallSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.CHAT, strSessionId);
            // The session stores the enum's ordinal (2 for SESSION_COMPLETE), so reordering
            // SessionStatus changes the stored value.
            rcSession.setSessionStatus(RTCConstants.SessionStatus.SESSION_COMPLETE.ordinal());
            JSONObject eventData = new JSONObject();
            eventData.put(RTCConstants.DATA_REMOTE_PEER_NAME, client.getClientName());
            JSONObject peerReadyJson = RTCUtils.getGatewayEventJson(RTCConstants.CallSignals.REMOTE_PEER_READY, eventData);
            getClientSocket().sendString(RTCUtils.getGatewaySignalString(peerReadyJson), RTCClientManager.BLOCKING_SEND);
        } catch(Exception ex) {
            rtcLogger.log(Level.SEVERE,uniqueId+ " - Exception while adding listener client",ex);
        }
    }
     
    /**
     * A random TURN username and password are generated per client only while the TURN server
     * status is STARTED. They are registered here and released in removeCallClient. Otherwise the
     * event data stays null and GW_SUCCESS carries no credentials.
     */
    public void sendGatewayHandShakeSuccess() throws Exception {
        JSONObject eventData = null;
        if(RTCTurnServerManager.getInstance().getTurnServerStatus() == RTCConstants.RTCTurnServerStatus.STARTED) {
            turnUsername = KeyGenerator.generateRandomID();
            turnPassword = KeyGenerator.generateRandomID();
            RTCTurnServerManager.getInstance().registerCredentials(turnUsername,turnPassword);
            eventData = getEventDataForCreds(turnUsername, turnPassword);
        }
        JSONObject signalJson = RTCUtils.getGatewayEventJson(RTCConstants.CallSignals.GW_SUCCESS, eventData);
        getClientSocket().sendString(RTCUtils.getGatewaySignalString(signalJson), RTCClientManager.BLOCKING_SEND);
    }

    /**
     * A JSON failure is logged and the object is returned with whatever fields were already put.
     */
    public JSONObject getEventDataForCreds(String username, String password) {
        JSONObject credData = new JSONObject();
        try{
            credData.put(RTCConstants.DATA_TURN_USERNAME, username);
            credData.put(RTCConstants.DATA_TURN_CREDENTIAL, password);
        } catch(JSONException jsex) {
            rtcLogger.log(Level.SEVERE,uniqueId+ " - JSONException while forming event data.", jsex);
        } catch(Exception ex) {
            rtcLogger.log(Level.SEVERE,uniqueId+ " - Exception while forming event data.",ex);
        }
        return credData;    
    }
    
    private void startIdleTimeCheckerThread() {
        try{
            // The thread name combines client type and id, so each client's checker can be told
            // apart in thread dumps and logs.
            String threadName = getClientType() + ":IdleTimeListener:" + getClientId();
            Thread idleTimeListener = new Thread(new Runnable() {
                @Override
                public void run() {
                    rtcLogger.log(Level.INFO,uniqueId+ " - Starting Idle time listener thread");
                    checkIdleTime();
                }
            }, threadName);
            idleTimeListener.start();
        } catch(Exception ex) {
            rtcLogger.log(Level.SEVERE,uniqueId+ " - Exception while starting idle time out thread",ex);
        }
    }
    
    /**
     * Every CLIENT_IDLE_CHECK_INTERVAL (60 s), compares the time since last contact with
     * CLIENT_IDLE_TIME_OUT (120 s). The first check over the limit sends ECHO and sets the flag. A
     * later check still over the limit with the flag set records remarks and closes the socket.
     * For example, with no traffic, checks at 0, 60, 120 and 180 s give: wait, wait, ECHO, close.
     */
    private void checkIdleTime() {
        try{
            runIdleTimeoutThread = true;
            while(runIdleTimeoutThread) {
                long idleTime = System.currentTimeMillis() - getLastContactTime();
                
                if(idleTime >= RTCConstants.CLIENT_IDLE_TIME_OUT && !isAwaitingEchoResponse) {
                    rtcLogger.log(Level.INFO,uniqueId + " - Sent ECHO command");
                    isAwaitingEchoResponse = true;
                    JSONObject signalJson = RTCUtils.getGatewayEventJson(RTCConstants.CallSignals.ECHO,null);
                    getClientSocket().sendString(RTCUtils.getGatewaySignalString(signalJson), RTCClientManager.BLOCKING_SEND);
                }
                else if(idleTime >= RTCConstants.CLIENT_IDLE_TIME_OUT && isAwaitingEchoResponse) {
                    rtcLogger.log(Level.WARNING,uniqueId+ " - Client has been idle for "+(idleTime)/1000+" seconds.");   
                    rtcLogger.log(Level.SEVERE,uniqueId+ " - Closing client's socket connection");
                    RemoteCallSession rcSession = (RemoteCallSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.CHAT, strSessionId);
                    // The inactive label depends on the role, so the session records which side
                    // went silent.
                    rcSession.setMETrackParam(getClientBasedInactiveStatus());  
                    rcSession.updateChatRemarks(RTCConstants.ConnectionStatus.IDLE_TIMEOUT, 10);
                    getClientSocket().closeSocket();
                }
                else{
                    rtcLogger.log(Level.FINE,uniqueId+ " - Client is Active for "+(idleTime)/1000+" seconds. Idle time checker thread waiting starts");   
                }
                // wait releases the monitor, and the notify in stopIdleTimeCheckerThread can end
                // the wait early so the loop rechecks the flag at once.
                synchronized(idleTimeoutWaitObj) {
                    idleTimeoutWaitObj.wait(RTCConstants.CLIENT_IDLE_CHECK_INTERVAL);
                }
            }
            
        } catch(Exception ex) {
            // Any exception, including an interrupted wait or a failed send, ends the loop for
            // good.
            rtcLogger.log(Level.SEVERE,uniqueId+ " - Exception in idle time checker thread",ex);
        }
        rtcLogger.log(Level.INFO,uniqueId + " - Idle time checker thread stopped");
    }
    
    /**
     * Any role other than CALLER, including null when the parameters were never parsed, gives the
     * receiver label.
     */
    private String getClientBasedInactiveStatus() {
        String meTrackParam;
        if(callClientType == RTCConstants.CallClientType.CALLER) {
            meTrackParam = "CallerInactiveError";
        }
        else {
            meTrackParam = "ReceiverInactiveError";
        }
        return meTrackParam;
    }
    
    /**
     * The flag is cleared before notify, so a thread woken from its wait sees false and exits. A
     * thread that is in the middle of an iteration exits at the next loop test.
     */
    private void stopIdleTimeCheckerThread() {
        try{
            runIdleTimeoutThread = false;
            synchronized(idleTimeoutWaitObj) {
                idleTimeoutWaitObj.notify();
            }
        } catch(Exception ex) {
            rtcLogger.log(Level.SEVERE,uniqueId+ " - Exception while stopping idle time checker thread",ex);
        }
    }
}
