/*
 * Holds the state of one remote desktop gateway session, which joins an agent client and its
 * viewer clients kept in the inherited participantsMap. addClient and removeClient run paired
 * hooks that link agents and viewers as each other's listeners, send start-up and session info,
 * and terminate the session once the last viewer is removed. WebRTC negotiation goes through
 * checkAndSendRtcAckSignal, which broadcasts an accept once the request count reaches the
 * participant count, or a reject when an avoid command arrives. Tracking counters are recorded at
 * close by onSessionClose, which endSession runs before the superclass teardown.
 */
package com.adventnet.sym.server.toolsgateway.rds;

import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.tools.RDSViewerListenerImpl;
import com.adventnet.sym.server.toolsgateway.call.RTCTurnServerManager;
import com.adventnet.sym.server.toolsgateway.call.RemoteCallSession;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.server.websockets.ClientManager;
import com.me.devicemanagement.framework.server.websockets.GatewaySession;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RDSSession extends GatewaySession {
	
	/**
	 * Passed as the blocking flag to every send and broadcast in this class, so all of them use
	 * the same false value.
	 */
	private static final boolean NON_BLOCKING_SEND = false;

	private boolean isSessionStarted = false;
	private long agentClientId;
	private boolean isViewerConnected = false;
	private boolean isSessionStatusUpdatedForTracking = false;
	private boolean isMeTrackingEnabled = false;
	/**
	 * Counts RTC commands that are not RTC_AVOID since the last accept or reject, and is reset to
	 * zero by either outcome.
	 */
	private short rtcRequestCount = 0;
	private boolean isRtcAvoid = false;
	/**
	 * Tracking parameter for the first recorded RTC failure; it is set only while null and counted
	 * once in onSessionClose.
	 */
	private String rtcErrorParam = null;
	/**
	 * Holds the parameter for DTCH_SUCCESS_AFTER_TIMEOUT when rtcErrorParam is already set, so
	 * both can be counted at close.
	 */
	private String rtcExtraErrorParam;
	/**
	 * Starts at 3; checkAndSendRtcAckSignal only tests for the value 2, together with an
	 * ICE_FAILED reason and no pending requests.
	 */
	private int turnPortStatus = 3;
	/**
	 * One-time viewer ids; isViewerIdValid removes an id as it accepts it, so each added entry
	 * validates once.
	 */
	private List<Long> generatedViewerIds = new ArrayList<Long>();
	
	private static Logger rdsGatewayLogger = Logger.getLogger("RDSGatewayLogger");
	
	public RDSSession(String sessionId) {
		super(sessionId, rdsGatewayLogger);
		rdsGatewayLogger.log(Level.INFO, "RDSSession -> New session created for session ID - "+sessionId);
	}
	
	boolean isSessionStarted() {
		return isSessionStarted;
	}
	
	Long getAgentClientId() {
		return agentClientId;
	}
	
	public void enableMeTracking() {
		isMeTrackingEnabled = true;
	}
	
	void setIsRtcAvoid(boolean isRtcAvoid) {
		this.isRtcAvoid = isRtcAvoid;
	}
	
	public void setTurnPortStatus(int turnPortStatus) {
		this.turnPortStatus = turnPortStatus;
	}
	
	public void addGeneratedViewerId(long clientId) {
		generatedViewerIds.add(clientId);
	}
	
	/**
	 * clientId is a primitive long, so remove cannot bind to remove(int); it boxes to Long and
	 * removes the element, not an index. If the same id was added twice, it validates twice.
	 */
	boolean isViewerIdValid(long clientId) {
		boolean isValid = false;
		if(generatedViewerIds.contains(clientId)) {
			isValid = true;
			generatedViewerIds.remove(clientId);
		}
		return isValid;
	}
	
	/**
	 * Each enum constant has a case, so paramValue is always set before the counter is
	 * incremented.
	 */
	private static void updateWsSessionStatusTracking(WsSessionStatus failureReason) {
		String paramValue = null;
		switch (failureReason) {
			case SESSION_SUCCESS:
				paramValue = "WsRdsConnSucceeded";
				break;
			case AGENT_INACTIVE:
				paramValue = "GWAgentInactiveError";
				break;
			case VIEWER_INACTIVE:
				paramValue = "GWViewerInactiveError";
				break;
			case AGENT_CONNECT_ERROR:
				paramValue = "GWAgentContactError";
				break;
			case VIEWER_CONNECT_ERROR:
				paramValue = "GWViewerContactError";
				break;
			case MSI_VERSION_ERROR:
				paramValue = "GWMsiVersionError";
				break;
			case CLIENT_HANDSHAKE_ERROR:
				paramValue = "GWClientHandshakeError";
				break;
		}
		METrackParamManager.incrementMETrackParams(paramValue);
	}
	
	/**
	 * Builds a new map on each call and keeps only the participants that are RDSViewerManager
	 * instances, keyed by their client id.
	 */
	public Map<Long, RDSViewerManager> getViewerMap() {
		Map<Long, RDSViewerManager> viewerMap = new HashMap<Long, RDSViewerManager>();
		for(Long clientId : participantsMap.keySet()) {
			Object cliMgrObject = participantsMap.get(clientId);
			if(cliMgrObject instanceof RDSViewerManager) {
				RDSViewerManager rdsViewer = (RDSViewerManager) cliMgrObject;
				viewerMap.put(clientId, rdsViewer);
			}
		}
		return viewerMap;
	}
	
	/**
	 * Order matters: the agent gets its init messages before it enters participantsMap, and
	 * listeners are linked before the put, so the loop never meets the new client itself. Any
	 * client type other than the two agent types is cast to RDSViewerManager.
	 */
	public void addClient(Long clientId, ClientManager newClient) {
		RDSClientManager newRdsClient = (RDSClientManager) newClient;
		if(newRdsClient.getClientType().equals("RDS_AGENT") || newRdsClient.getClientType().equals("RDS_NEW_AGENT")) {
			onAddingAgent(clientId, (RDSAgentManager) newRdsClient);
		}
		addListenerToParticipants(newRdsClient);
		participantsMap.put(clientId, newClient);
		if(newRdsClient.getClientType().equals("RDS_AGENT") || newRdsClient.getClientType().equals("RDS_NEW_AGENT")) {
			afterAddingAgent((RDSAgentManager) newRdsClient);
		}
		else {
			onAddingViewer((RDSViewerManager) newRdsClient);
		}
		rdsGatewayLogger.log(Level.INFO, newRdsClient.uniqueId+" - Client added to session with Id - "+getSessionId());
	}
	
	/**
	 * Links the new client with every existing client of a different type, in both directions, so
	 * viewers are linked to the agent but never to each other.
	 */
	private void addListenerToParticipants(RDSClientManager newClient) {
		if(participantsMap.size()>0) {
			for(Long cliId : participantsMap.keySet()) {
				RDSClientManager existingClient = (RDSClientManager) participantsMap.get(cliId);
				if(!newClient.getClientType().equals(existingClient.getClientType())) {
					newClient.addListenerClient(existingClient);
					existingClient.addListenerClient(newClient);
				}
			}
		}
		rdsGatewayLogger.log(Level.INFO, newClient.uniqueId + " - Client added as listener to existing peers. Existing peers added as listeners to new client");
	}
	
	private void onAddingAgent(Long clientId, RDSAgentManager rdsAgent) {
		try {
			rdsGatewayLogger.log(Level.INFO, "-------- AGENT CONNECTED FOR SESSION ID "+getSessionId()+" --------");
			// A later agent overwrites this id; closeAgentSocket and viewer lookups use whichever
			// agent was added last.
			this.agentClientId = clientId;
			rdsAgent.sendInitInfo();
			rdsAgent.sendInitResponse();
		}catch(Exception ex) {
			rdsGatewayLogger.log(Level.SEVERE, rdsAgent.uniqueId + " - Exception at RDSSession->onAddingAgent",ex);
		}
	}
	
	private void afterAddingAgent(RDSAgentManager rdsAgent) {
		try {
			rdsGatewayLogger.log(Level.INFO, "-------- SESSION STARTED FOR SESSION ID "+getSessionId()+"--------");
			// Marked started only after the agent is in participantsMap, so a viewer joining later
			// that sees isSessionStarted can fetch the agent from the map.
			this.isSessionStarted = true;
			rdsAgent.sendSessionInfoToViewers(this.isSessionStarted);
			rdsAgent.sendViewerInfo();
			rdsAgent.startIncomingDataListener();
		}catch(Exception ex) {
			rdsGatewayLogger.log(Level.SEVERE, rdsAgent.uniqueId + " - Exception at RDSSession->afterAddingAgent",ex);
		}
	}
	
	private void onAddingViewer(RDSViewerManager rdsViewer) {
		try {
			RDSViewerListenerImpl.handleViewerConnection(rdsViewer.meetingKey,rdsViewer.getClientId(),rdsViewer.getUsername(),rdsViewer.getIpAddress(),rdsViewer.getViewerType());
			if(rdsViewer.getViewerType().equals("HTML5"))//WebRTC is not used for plain HTML5 viewers
			{
				this.setIsRtcAvoid(true);
			}
			// Both HTML5 viewer types get the WebSocket init message, and every other type gets
			// the init and connection info pair.
			if(rdsViewer.getViewerType().equals("HTML5_WEBRTC") || rdsViewer.getViewerType().equals("HTML5")) {
				
				rdsViewer.sendWsViewerInitInfo();
			}
			else {
				rdsViewer.sendInitInfo();
				rdsViewer.sendViewerConnectionInfo();
			}
			// A viewer that joins after the agent catches up: it receives session info and the
			// agent id, the agent learns of the viewer, and the agent's cached resolution and
			// username commands are replayed when present.
			if(isSessionStarted) {
				rdsViewer.sendSessionInfo(isSessionStarted);
				rdsViewer.setAgentClientId(agentClientId);
				RDSAgentManager existingAgent = (RDSAgentManager) participantsMap.get(agentClientId);
				existingAgent.sendConnectedViewerInfo(rdsViewer.getClientId(),rdsViewer.getViewerType(),rdsViewer.getIpAddress(),rdsViewer.getUsername());
				String resolutionCommand = existingAgent.getResolutionCommand();
				if(resolutionCommand!=null) {
					rdsViewer.sendResolutionCommand(resolutionCommand);
				}
				String userNameCommand = existingAgent.getUserNameCommand();
				if(userNameCommand != null) {
					rdsViewer.sendUserNameCommand(userNameCommand);
					rdsGatewayLogger.log(Level.INFO,rdsViewer.uniqueId+" - Agent username command sent : "+userNameCommand);
				} 
			}
			// Stays true even after every viewer leaves; onSessionClose uses it only to tell
			// whether any viewer ever connected.
			this.isViewerConnected = true;
			rdsViewer.startIncomingDataListener();
		}catch(Exception ex) {
			rdsGatewayLogger.log(Level.SEVERE, rdsViewer.uniqueId + " - Exception at RDSSession->onAddingViewer",ex);
		}
	}
	
	/**
	 * Example with two participants and no avoid: each RTC command raises the count, and at 2 it
	 * equals getParticipantsCount(), so accept is sent and the count reset. An RTC_AVOID command
	 * sets isRtcAvoid and sends a reject, except for the one held case below.
	 */
	synchronized void checkAndSendRtcAckSignal(String command) {
		if(command.startsWith("RTC_AVOID")) {
			isRtcAvoid = true;
		} else {
			rtcRequestCount += 1;
		}
		if(isRtcAvoid) {
            StringTokenizer strTok = new StringTokenizer(command);
            String avoidReason = null;
            // StringTokenizer splits on whitespace, so a well-formed avoid command is the keyword
            // followed by one reason token.
            if(strTok.countTokens() == 2) {
                strTok.nextToken();
                avoidReason = strTok.nextToken();
                // With no pending requests, turnPortStatus 2 and ICE_FAILED, only the TURN
                // tracking parameter is recorded. isRtcAvoid stays true, so the next command of
                // any kind takes this branch again and is rejected unless it matches the same
                // case.
                if(rtcRequestCount == 0 && turnPortStatus == 2 && avoidReason.equals("ICE_FAILED")) {
                	if(rtcErrorParam == null) rtcErrorParam = "RDSRTC_TurnPortInUse";
                }else {
                	sendRtcRejectSignalToParticipants(avoidReason);
                	isRtcAvoid = false;
                	rtcRequestCount = 0;
                }
            }else {
            	// Any other token count leaves the reason null, so the reject carries UNKNOWN and
            	// no tracking parameter is stored.
            	sendRtcRejectSignalToParticipants(avoidReason);
            	isRtcAvoid = false;
            	rtcRequestCount = 0;
            }
		} else {
			if(rtcRequestCount == getParticipantsCount()) {
				sendRtcAcceptSignalToParticipants();
				rtcRequestCount = 0;
			}
		}
	}

	/**
	 * The message is built through SendMessage, which appends a newline. Only the first mapped
	 * reason is kept in rtcErrorParam. AGENT_REMOVED has no mapping, so it leaves rtcErrorParam
	 * null. DTCH_SUCCESS_AFTER_TIMEOUT falls through to the extra slot only when rtcErrorParam was
	 * already set.
	 */
	private synchronized void sendRtcRejectSignalToParticipants(String avoidReason) {
		try {
			String rejectReason = avoidReason != null ? avoidReason : "UNKNOWN";
			String rejectMsg = "RTC_REJECT " + rejectReason;
			SendMessage sendMessage = new SendMessage(rejectMsg);
			broadcastToParticipants(sendMessage.toString(), NON_BLOCKING_SEND);
			rdsGatewayLogger.log(Level.INFO, getSessionId() + " - RTC_REJECT signal sent to participants");
			if(rtcErrorParam == null && avoidReason != null) {
				rtcErrorParam = getReasonForAvoidSignal(avoidReason);
			}else if("DTCH_SUCCESS_AFTER_TIMEOUT".equals(avoidReason)){
				rtcExtraErrorParam = getReasonForAvoidSignal(avoidReason);
			}
		}catch(Exception ex) {
			rdsGatewayLogger.log(Level.SEVERE, getSessionId() + " - Exception while sending RTC_REJECT signal to participants",ex);
		}
	}
	
	/**
	 * Returns null for any reason not listed, and the callers test for null before storing it.
	 */
	private String getReasonForAvoidSignal(String avoidSignal) {
		String meTrackParam = null;
        switch(avoidSignal) {
            case "TURN_IN_USE":
            	meTrackParam = "RDSRTC_TurnPortInUse";
                break;
            case "TURN_BLOCK":
            	meTrackParam = "RDSRTC_TurnPortBlocked";
                break;
            case "ICE_FAILED":
            	meTrackParam = "RDSRTC_ICEFailure";
                break;
            case "ICE_FAILED_INBETWEEN":
            	meTrackParam = "RDSRTC_ICEFailureInBetween";
                break;
            case "INCOMPAT_CLIENT":
            	meTrackParam = "RDSRTC_IncompatibleSession";
                break;
            case "DTCH_TIMEOUT":
            	meTrackParam = "RDSRTC_DTCHTimeout";
                break;
            case "DTCH_OVERFLOW":
            	meTrackParam = "RDSRTC_DTCHOverflow";
                break;
            case "DTCH_SUCCESS_AFTER_TIMEOUT":
            	meTrackParam = "RDSRTC_SuccessAfterTimeout";
                break;
        }
        return meTrackParam;
    }
	
	/**
	 * Each participant gets the accept through its own manager. The init counter goes up once per
	 * accept, and only when the session has participants.
	 */
	private void sendRtcAcceptSignalToParticipants() {
		try {
			if(participantsMap.size()>0) {
				for(Long cliId : participantsMap.keySet()) {
					RDSClientManager rdsClient = (RDSClientManager) participantsMap.get(cliId);
					rdsClient.sendRtcAcceptSignal();
				}
				rdsGatewayLogger.log(Level.INFO, getSessionId() + " - RTC_ACCEPT signal sent to participants");
				METrackParamManager.incrementMETrackParams("RDSRTC_InitCount");
			}
		}catch(Exception ex) {
			rdsGatewayLogger.log(Level.SEVERE, getSessionId() + " - Exception while sending RTC_ACCEPT signal to participants",ex);
		}
	}
	
	@Override
	public void removeClient(Long clientId) {
		rdsGatewayLogger.log(Level.INFO, "Removing Client with Id - "+clientId+", from the Session - "+getSessionId());
		RDSClientManager clientMgr = (RDSClientManager) participantsMap.get(clientId);
		if(clientMgr != null) {
			if(clientMgr.getClientType().equals("RDS_VIEWER") || clientMgr.getClientType().equals("RDS_NEW_VIEWER")) {
				onRemovingViewer((RDSViewerManager) clientMgr);
				removeListenerFromParticipants(clientMgr);
				participantsMap.remove(clientId);
				afterRemovingViewer((RDSViewerManager) clientMgr);
			}else {
				onRemovingAgent((RDSAgentManager) clientMgr);
				removeListenerFromParticipants(clientMgr);
				participantsMap.remove(clientId);
				afterRemovingAgent();
			}
			rdsGatewayLogger.log(Level.INFO, clientMgr.uniqueId + " - Client removed from session");
		}else {
			rdsGatewayLogger.log(Level.INFO, clientId + " - Client already removed from session");
		}
	}
	
	private void removeListenerFromParticipants(RDSClientManager removingClient) {
		// When the removing client is the only entry left, there is no peer to unlink, so the loop
		// is skipped.
		if(participantsMap.size()>1) {
			for(Long cliId : participantsMap.keySet()) {
				RDSClientManager existingClient = (RDSClientManager) participantsMap.get(cliId);
				if(!removingClient.getClientType().equals(existingClient.getClientType())) {
					existingClient.removeListenerClient(removingClient.getClientId());
				}
			}
		}
		rdsGatewayLogger.log(Level.INFO, removingClient.uniqueId+ " - Client is no more a listener");
	}
	
	private void onRemovingViewer(RDSViewerManager rdsViewer) {
		try {
			if(rdsViewer.getNumberOfListeners()>0) { //If the viewer has reference to atleast one other client (i.e the agent)
				// The agent is reached through the viewer's own listener links, looked up by
				// agentClientId.
				RDSAgentManager existingAgent = (RDSAgentManager) rdsViewer.getListener(agentClientId);
				existingAgent.sendDisconnectedViewerInfo(rdsViewer.getClientId(),rdsViewer.getViewerType(),rdsViewer.getIpAddress(),rdsViewer.getUsername());
			}
			// A chat session registered under this viewer's client id is told to terminate along
			// with the viewer.
			RemoteCallSession rcSession = (RemoteCallSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.CHAT, String.valueOf(rdsViewer.getClientId()));
			if(rcSession != null) {
				rcSession.sendTerminateSignalToParticipants();
			}
		}catch(Exception ex) {
			rdsGatewayLogger.log(Level.SEVERE, rdsViewer.uniqueId+" - RDSSession::onRemovingViewer. Exception while sending VIEWER DISCONNECTED info to Agent",ex);
		}
	}

	private void afterRemovingViewer(RDSViewerManager rdsViewer) {
		try {
			RDSViewerListenerImpl.handleViewerDisconnection(rdsViewer.meetingKey,rdsViewer.getClientId(),rdsViewer.getUsername(),rdsViewer.getIpAddress(),rdsViewer.getViewerType());
			// The check runs after the viewer was removed from participantsMap, so an empty map
			// means the last viewer has gone and the RDS session is terminated through the
			// manager.
			if(getViewerMap().isEmpty()) {
				GatewaySessionManager.getInstance().terminateSession(ToolConstants.ToolID.RDS, getSessionId());
			}
		}catch(Exception ex) {
			rdsGatewayLogger.log(Level.SEVERE, rdsViewer.uniqueId+" - Exception at RDSSession::afterRemovingViewer",ex);
		}
	}

	private void onRemovingAgent(RDSAgentManager rdsAgent) {
		try {
			rdsGatewayLogger.log(Level.INFO, "Removing Agent from session - "+getSessionId());
			// Cleared before notifying viewers so that they receive the stopped state.
			this.isSessionStarted = false;
			rdsAgent.sendSessionInfoToViewers(this.isSessionStarted);
		}catch(Exception ex) {
			rdsGatewayLogger.log(Level.SEVERE, rdsAgent.uniqueId+" - Exception at RDSSession::onRemovingAgent",ex);
		}
	}

	private void afterRemovingAgent() {
		rdsGatewayLogger.log(Level.INFO, "Agent removed from session - "+getSessionId());
		// Injects "RTC_AVOID AGENT_REMOVED" so any pending negotiation is rejected and the counter
		// reset. The reason is not ICE_FAILED and has no tracking mapping, so it always rejects
		// and records nothing.
		String avoidSignal = String.format("%s %s", new Object[] { "RTC_AVOID", "AGENT_REMOVED" });
		checkAndSendRtcAckSignal(avoidSignal);
		rdsGatewayLogger.log(Level.INFO, "-------- SESSION ENDED FOR SESSION ID "+getSessionId()+" --------");
	}
	
	/**
	 * Closes the socket of the agent currently registered under agentClientId; per its log text,
	 * this runs when a new agent is being added.
	 */
	void closeAgentSocket() {
		RDSAgentManager rdsAgent = (RDSAgentManager) participantsMap.get(agentClientId);
		try {
			rdsAgent.getClientSocket().closeSocket();
		}catch(Exception ex) {
			rdsGatewayLogger.log(Level.SEVERE, rdsAgent.uniqueId+" - Exception while closing existing agent socket upon adding new agent");
		}
	}
	
	/**
	 * Only the two viewer client types receive the status. An exception stops the loop, so later
	 * viewers are skipped.
	 */
	public void sendAgentErrorStatusToWebClients(int meetingStatus) {
		try {
			rdsGatewayLogger.log(Level.INFO, getSessionId()+" - Meeting status to be sent to WebClient - "+meetingStatus);
			for(Long clientId: participantsMap.keySet()) {
				ClientManager clientMgr = participantsMap.get(clientId);
				if(clientMgr.getClientType().equals("RDS_VIEWER") || clientMgr.getClientType().equals("RDS_NEW_VIEWER")) {
					RDSViewerManager rdsViewer = (RDSViewerManager) clientMgr;
					rdsViewer.sendAgentErrorStatus(meetingStatus);
				}
			}
		}catch(Exception ex) {
			rdsGatewayLogger.log(Level.SEVERE, getSessionId()+" - Exception while sending agent error status",ex);
		}
	}
	
	/**
	 * Adds one object per viewer with its username and formatted connect time. A JSONException
	 * ends the loop and the partial array is still returned.
	 */
	public JSONArray getLiveTechnicianInfo() {
		JSONArray techInfoArr = new JSONArray();
		try {
			for(Long clientId : participantsMap.keySet()) {
				ClientManager clientMgr = participantsMap.get(clientId);
				if(clientMgr.getClientType().equals("RDS_VIEWER") || clientMgr.getClientType().equals("RDS_NEW_VIEWER")) {
					RDSViewerManager rdsViewer = (RDSViewerManager) clientMgr;
					JSONObject techInfoJson = new JSONObject();
					techInfoJson.put("TECH_NAME", rdsViewer.getUsername());
					String viewerConnectedTime = Utils.getEventTime(rdsViewer.getConnectedTime());
					techInfoJson.put("SESSION_INFO", viewerConnectedTime);
					techInfoArr.put(techInfoJson);
				}
			}
		}catch(JSONException ex) {
			rdsGatewayLogger.log(Level.SEVERE, getSessionId()+" - Exception while getting live technicians info",ex);
		}
		return techInfoArr;
	}
	
	@Override
	public void endSession() {
		rdsGatewayLogger.log(Level.INFO, "End Session called for Session Id - "+getSessionId());
		onSessionClose();
		super.endSession();
	}
	
	/**
	 * Viewers are picked by instance type rather than by client type string. One failed send skips
	 * the viewers that remain.
	 */
	public void broadcastMessageToViewers(String message) {
		try {
			if(participantsMap.size()>0) {
				for(Long cliId : participantsMap.keySet()) {
					ClientManager existingClient = participantsMap.get(cliId);
					if(existingClient instanceof RDSViewerManager) {
						existingClient.getClientSocket().sendString(message,NON_BLOCKING_SEND);
						rdsGatewayLogger.log(Level.INFO, "Broadcasting message to client");
					}
				}
			}
		}catch(Exception ex) {
			rdsGatewayLogger.log(Level.SEVERE, "Exception while broadcasting message to viewers",ex);
		}
	}

	/**
	 * The port is set on the shared manager before the status check, and a failure is only logged,
	 * not raised.
	 */
	public void checkTurnServerStatus(int turnServerLocalPort) {
		RTCTurnServerManager.getInstance().setTurnServerLocalPort(turnServerLocalPort);
		if(RTCTurnServerManager.getInstance().ensureTurnServerStatus()) {
			rdsGatewayLogger.log(Level.INFO, getSessionId() + " - TURN server is already running at " + RTCTurnServerManager.getInstance().getTurnServerLocalAddress());
		}else{
			rdsGatewayLogger.log(Level.SEVERE, getSessionId() + " - Unable to start TURN server. Only direct RTC Connection will work.");
		}
	}
	
	/**
	 * Only the first status is recorded. For example, if VIEWER_INACTIVE was recorded earlier, the
	 * SESSION_SUCCESS sent at close is just logged.
	 */
	public synchronized void updateSessionTrackingStatus(WsSessionStatus sessionStatus) {
		if(!isSessionStatusUpdatedForTracking) {
			updateWsSessionStatusTracking(sessionStatus);
			isSessionStatusUpdatedForTracking = true;
		}else {
			rdsGatewayLogger.log(Level.INFO, "updateSessionTrackingStatus - Session failure status alreay updated. Unable to update " + sessionStatus);
		}
	}
	
	/**
	 * The flag is cleared after counting, so a second close does not count the session again. An
	 * agentClientId of 0 is the long default, meaning no agent was ever added: that counts as an
	 * agent error, and an agent without any viewer counts as a viewer error.
	 */
	private synchronized void onSessionClose() {
		try {
			if(isMeTrackingEnabled) {
				METrackParamManager.incrementMETrackParams("TotWsRdsConnections");
				if(RDSUtil.getInstance().isRtcEnabled()) {
					METrackParamManager.incrementMETrackParams("RDSRTC_EligibleCount");
					if(rtcErrorParam != null) METrackParamManager.incrementMETrackParams(rtcErrorParam);
					if(rtcExtraErrorParam != null) METrackParamManager.incrementMETrackParams(rtcExtraErrorParam);
				}
				
				if(agentClientId!=0 && isViewerConnected) {
					updateSessionTrackingStatus(WsSessionStatus.SESSION_SUCCESS);
				}else {
					if(agentClientId==0) {
						updateSessionTrackingStatus(WsSessionStatus.AGENT_CONNECT_ERROR);
					}else {
						updateSessionTrackingStatus(WsSessionStatus.VIEWER_CONNECT_ERROR);
					}
				}
			}
			isMeTrackingEnabled = false;
			// STOPMEET is sent only while an agent session is running, once to the agent and once
			// to the viewers through the agent.
			if(isSessionStarted) {
				RDSAgentManager rdsAgent = (RDSAgentManager) participantsMap.get(agentClientId);
				rdsAgent.sendMessage("STOPMEET");
				rdsAgent.broadcastMessageToViewers("STOPMEET");
				rdsGatewayLogger.log(Level.INFO, "STOPMEET command sent to agent and viewers");
			}
		}catch(Exception ex) {
			rdsGatewayLogger.log(Level.SEVERE, "Exception while sending STOPMEET command to agent and viewers",ex);
		}
	}
	
	/**
	 * Outcomes passed to updateSessionTrackingStatus; each one maps to one tracking parameter.
	 */
	public enum WsSessionStatus
	{
	  SESSION_SUCCESS,
	  AGENT_INACTIVE,
	  VIEWER_INACTIVE,
	  AGENT_CONNECT_ERROR,
	  VIEWER_CONNECT_ERROR,
	  MSI_VERSION_ERROR,
	  CLIENT_HANDSHAKE_ERROR;
	  private WsSessionStatus() {}
	}
	
	/**
	 * Forces subclasses to supply toString, which gives the exact text that is broadcast.
	 */
	private abstract class Data
	{
		public Data() {}
		
		@Override
		public abstract String toString();
	}
	

	/**
	 * Wraps a command so that toString yields it terminated by a newline, the form
	 * broadcastToParticipants sends.
	 */
	private class SendMessage extends RDSSession.Data
	{
		private String command;
		  
		private SendMessage(String command)
		{
			this.command = command;
		}
		  
		@Override
		public String toString()
		{
			return this.command + "\n";
	    }
	}
}
