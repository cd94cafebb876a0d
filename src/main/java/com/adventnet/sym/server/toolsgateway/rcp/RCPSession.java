/*
 * Holds the shared state of one RCP gateway session: the agent-connected status, a JSON formatter
 * built for the RCP tool, and the numeric resource id. Native and web client managers read and
 * write this state as they join, exchange messages and leave. The session starts its idle check
 * thread when it is created. On idle timeout it asks each native client to broadcast a timeout
 * notice and then has the gateway terminate the session. endSession updates the live tools list
 * and writes an action log entry for the resource once.
 */
package com.adventnet.sym.server.toolsgateway.rcp;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectUtil;
import com.adventnet.sym.server.tools.rcp.RemoteCommandPromptUtil;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.toolsgateway.util.ToolSession;
import com.adventnet.sym.server.toolsgateway.util.ToolsJSONDataFormatter;
import com.me.devicemanagement.framework.server.websockets.ClientManager;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class RCPSession extends ToolSession{

    private static Logger rcpLogger = Logger.getLogger("RCPGatewayLogger");
    private JSONObject agentConnectedInfo = null;
    private ToolsJSONDataFormatter rcpJsonFormatter;
    /**
     * -1 means no resource is recorded; onSessionClose relies on it to run its updates only once.
     */
    private long resourceId = -1L;

    void setResourceId(String resourceId) {
        if (resourceId != null) {
            // Throws NumberFormatException for a non-numeric id, leaving the previous value in
            // place.
            this.resourceId = Long.valueOf(resourceId);
        } else {
            this.resourceId = -1L;
        }
    }
    
    public RCPSession(String sessionId) {
        super(sessionId, rcpLogger);
        this.rcpJsonFormatter = new ToolsJSONDataFormatter(ToolConstants.ToolID.RCP, 0, rcpLogger);
        startIdleSessionCheckThread();
    }
    
    void setAgentConnectedInfo(JSONObject agentConnectedInfo){
        this.agentConnectedInfo = agentConnectedInfo;
    }

    JSONObject getAgentConnectedInfo(){
        return this.agentConnectedInfo;
    }
    
    ToolsJSONDataFormatter getRcpJsonFormatter(){
        return this.rcpJsonFormatter;
    }

    @Override
    public void addClient(Long clientId, ClientManager newClient) {
        RCPClientManager newRcpClient = (RCPClientManager) newClient;
        addParticipantAndListeners(clientId, newClient);
        // The session counts as started once a joining client has at least one listener.
        if(!newClient.getListenerClientIdSet().isEmpty()){
            this.isSessionStarted = true;
        }
        rcpLogger.log(Level.INFO, newRcpClient.uniqueId + " - Client added to session with Id - " + this.getSessionId());
        // A joining web client is sent the agent status straight away.
        if (newClient.getClientType().equals(RCPConstants.ClientType.WEBCLIENT)) {
            sendAgentErrorStatusToWebClient(newClient);
        }
    }

    @Override
    public void removeClient(Long clientId) {
        super.removeClient(clientId);
        // Fewer than two participants is not enough for a started session, so the flag is cleared.
        if(getParticipantsCount() < 2){
            this.isSessionStarted = false;
        }
        // When the last participant leaves, the idle check thread is woken.
        if(getParticipantsCount() == 0){
            notifyIdleSessionCheckThread();
        }
    }
    
    private void sendSessionTimeoutMessageToWebClient(String message) {
        try {
            // Only native clients are asked to broadcast; an exception from one of them stops the
            // loop for the rest.
            for (Long cliId : participantsMap.keySet()) {
                RCPClientManager rcpClient = (RCPClientManager) participantsMap.get(cliId);
                if (rcpClient.getClientType().equals(RCPConstants.ClientType.NATIVE)) {
                    RCPNativeManager rcpNative = (RCPNativeManager) rcpClient;
                    rcpNative.sendSessionTimeoutMessageToWebClient(message);
                    rcpLogger.log(Level.INFO, this.getSessionId() + " - Sent session timeout message to webclient");
                }
            }
        } catch (Exception ex) {
            rcpLogger.log(Level.SEVERE, this.getSessionId() + " - Exception while sending session timeout message to WebClient", ex);
        }
    }
    
            @Override
        protected void handleIdleSessionTimeout() {
            rcpLogger.log(Level.INFO, this.getSessionId() + " - Terminating the session...");
            try {
                String echoMessage = I18N.getMsg("dc.tools.session_timedout_message", new Object[]{});
                // The notice goes out before termination, while the native client still has its
                // listeners.
                sendSessionTimeoutMessageToWebClient(echoMessage);
                GatewaySessionManager.getInstance().terminateSession(ToolConstants.ToolID.RCP, this.getSessionId());
                rcpLogger.log(Level.INFO, this.getSessionId() + " - Session is terminated and cleaned up!");
            } catch (Exception ex) {
                rcpLogger.log(Level.SEVERE, this.getSessionId() + " - Exception while terminating the session", ex);
            }
        }

    private synchronized void onSessionClose(){
        try {
            notifyIdleSessionCheckThread();
            if (resourceId != -1L) {
                LiveConnectUtil.getInstance().updateLiveToolsList(resourceId);
                RemoteCommandPromptUtil.getInstance().addRCPActionLogViewerEntry(resourceId, null, null, null, "--", 3, 0L);
                // Reset so that a second close repeats neither the list update nor the log entry.
                resourceId = -1L;
            }
        } catch (Exception ex) {
            rcpLogger.log(Level.INFO, "SMSession::onSessionClose - Exception while performing session closing tasks", ex);
        }
    }

    @Override
    public void endSession() {
        super.endSession();
        // Runs after the base class cleanup.
        onSessionClose();
    }
}
