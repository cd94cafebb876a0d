/*
 * Runs one system manager session for a remote resource, holding the native agent and its web
 * clients as participants. addClient registers a client through the base class; if the new client
 * has listeners, the session is marked started and every web client gets a status request built
 * with code 1. removeClient clears the started flag once fewer than two participants remain, and
 * asks GatewaySessionManager to end the session when none are left. endSession then runs
 * onSessionClose, which deletes the resource's rows from several tables and updates the
 * live-connect state. The idle timeout closes participant sockets, and ends the session directly
 * only when no participant is left.
 */
package com.adventnet.sym.server.toolsgateway.systemmanager;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectUtil;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.toolsgateway.util.ToolSession;
import com.adventnet.sym.server.toolsgateway.util.ToolsJSONDataFormatter;
import com.me.devicemanagement.framework.server.websockets.ClientManager;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSession extends ToolSession {

    /**
     * Set through setResourceId and used as the key for every delete in onSessionClose, which sets
     * it back to null at the end so that a later close skips the cleanup.
     */
    private Long nativeResourceId;
    /**
     * Passed with the closing live-connect log entry in onSessionClose.
     */
    private Long nativeCustomerId;

    private String initiatedUser;
    /**
     * Passed to sendString when the session-status message goes to web clients.
     */
    private static final boolean BLOCKING_SEND = true;
    private static Logger smLogger = Logger.getLogger("SystemManagerLogger");
	/**
	 * Each session gets its own pair of formatters, one built with the shares/sessions tool ID and
	 * one with the device manager tool ID, both at 0. They are reachable through the
	 * package-private getters below.
	 */
	private ToolsJSONDataFormatter sharesJsonFormatter, devMgrJsonFormatter;

    public SMSession(String sessionId) {
        super(sessionId, smLogger);
        // The idle-check thread starts before the formatters are assigned.
        startIdleSessionCheckThread();
		sharesJsonFormatter = new ToolsJSONDataFormatter(ToolConstants.ToolID.SHARES_SESSIONS, 0, smLogger);
		devMgrJsonFormatter = new ToolsJSONDataFormatter(ToolConstants.ToolID.DEVICE_MANAGER, 0, smLogger);
    }

    public Long getResourceId() {
        return nativeResourceId;
    }
    
    public Long getCustomerID() {
        return nativeCustomerId;
    }

    boolean isSessionStarted() {
        return isSessionStarted;
    }

    public String getInitiatorName() {
        return initiatedUser;
    }

    void setResourceId(Long resourceId) {
        nativeResourceId = resourceId;
    }
    
    public void setInitiatorName(String initiator) {
        initiatedUser = initiator;
    }
	ToolsJSONDataFormatter getSharesJsonFormatter() {
		return sharesJsonFormatter;
	}
	
	ToolsJSONDataFormatter getDevMgrJsonFormatter() {
		return devMgrJsonFormatter;
	}
    void setNativeCustomerId(Long customerId) {
        nativeCustomerId = customerId;
    }

    /**
     * The cast on the next line runs before the participant is registered, so a client of any
     * other ClientManager type throws ClassCastException and is never added.
     */
    public void addClient(Long clientId, ClientManager newClient) {
        setLastSessionContactTime();
        SMClientManager newSmClient = (SMClientManager) newClient;
        addParticipantAndListeners(clientId, newClient);
        // The listener set is read after addParticipantAndListeners, so the listener wiring done
        // there decides whether this join starts the session and notifies the web clients.
        if (!newClient.getListenerClientIdSet().isEmpty()) {
            isSessionStarted = true;
            sendSessionCompletionStatusToWebClient();
        }
        smLogger.log(Level.INFO, newSmClient.uniqueId + " - Client added to session with Id - " + getSessionId());
        // A joining web client is also sent the agent error status through SMClientManager.
        if (newSmClient.getClientType().equals("SM_WEBCLIENT")) {
            sendAgentErrorStatusToWebClient(newSmClient);
        }
    }

    /**
     * Builds the code-1 request once and sends the same string to each SM_WEBCLIENT participant,
     * skipping native clients. The try wraps the whole loop, so an exception for one client stops
     * delivery to the rest.
     */
    private void sendSessionCompletionStatusToWebClient() {
        try {
            JSONObject sessionStatusJson = constructJsonCommand(1);
            if (participantsMap.size() > 0) {
                for (Long cliId : participantsMap.keySet()) {
                    SMClientManager existingClient = (SMClientManager) participantsMap.get(cliId);
                    if(existingClient.getClientType().equals("SM_WEBCLIENT")){
                        existingClient.getClientSocket().sendString(sessionStatusJson.toString(), BLOCKING_SEND);
                    }
                }
            }
        } catch (Exception ex) {
            smLogger.log(Level.SEVERE, getSessionId() + " - Exception while sending session complete status to WebClient", ex);
        }
    }

    /**
     * The request id is fixed at 1, there is no payload, and the shares formatter builds the
     * message whatever tool the caller is using.
     */
    private JSONObject constructJsonCommand(int requestCode) throws JSONException {
        int requestId = 1;
        JSONObject stateDataJson = sharesJsonFormatter.createRequestJson(requestId, requestCode, null);
        return stateDataJson;
    }

    /**
     * Example: with three participants, one leaving leaves two and the session stays started. A
     * second leaving drops the count to one and clears the flag. The last one leaving makes the
     * count 0, and termination is requested.
     */
    @Override
    public void removeClient(Long clientId) {
        super.removeClient(clientId);
        int participantsCount = getParticipantsCount();
        if (participantsCount < 2) {
            isSessionStarted = false;
        }
        if (getParticipantsCount() == 0) {
            try {
                // A failed termination is only logged, and the flag changes above are kept.
                GatewaySessionManager.getInstance().terminateSession(ToolConstants.ToolID.SM, getSessionId());
            } catch (Exception ex) {
                smLogger.log(Level.SEVERE, getSessionId() + " - Exception while terminating the session", ex);
            }
        }
    }

	@Override
    public void endSession() {
        // The base class ends the session first, and the resource cleanup follows.
        super.endSession();
        onSessionClose();
    }

    /**
     * Synchronized on the session. Together with nulling nativeResourceId at the end, this means
     * two close calls cannot both run the deletes, and a repeat call does nothing but notify the
     * idle thread.
     */
    private synchronized void onSessionClose(){
        try {
            notifyIdleSessionCheckThread();
            if(nativeResourceId != null) {
                LiveConnectUtil.getInstance().deleteLiveConnectCache(nativeResourceId);
                // Each delete removes the rows whose RESOURCE_ID equals this session's resource.
                // The catch sits outside all of them, so a failure stops the remaining deletes,
                // skips the live-tools update and log entry, and leaves nativeResourceId set.
                Criteria criteria = new Criteria(Column.getColumn("CurrentProcessesList", "RESOURCE_ID"),
                        nativeResourceId, QueryConstants.EQUAL);
                DataAccess.delete(criteria);
                criteria = new Criteria(Column.getColumn("CurrentServicesList", "RESOURCE_ID"),
                        nativeResourceId, QueryConstants.EQUAL);
                DataAccess.delete(criteria);
                criteria = new Criteria(new Column("CurrentGroupsList", "RESOURCE_ID"),
                        nativeResourceId, QueryConstants.EQUAL);
                DataAccess.delete(criteria);
                criteria = new Criteria(new Column("CurrentPrintersList", "RESOURCE_ID"),
                        nativeResourceId, QueryConstants.EQUAL);
                DataAccess.delete(criteria);
                criteria = new Criteria(new Column("CurrentGroupMemberList", "RESOURCE_ID"),
                        nativeResourceId, QueryConstants.EQUAL);
                DataAccess.delete(criteria);
                criteria = new Criteria(Column.getColumn("RemoteSharesList", "RESOURCE_ID"),
                        nativeResourceId, QueryConstants.EQUAL);
                DataAccess.delete(criteria);                                        
                criteria = new Criteria(Column.getColumn("RemoteShareMembers", "RESOURCE_ID"),
                        nativeResourceId, QueryConstants.EQUAL);
                DataAccess.delete(criteria);
                criteria = new Criteria(Column.getColumn("RemoteSessions", "RESOURCE_ID"),
                        nativeResourceId, QueryConstants.EQUAL);
                DataAccess.delete(criteria);
                criteria = new Criteria(Column.getColumn("SharedFilesOpenList", "RESOURCE_ID"),
                        nativeResourceId, QueryConstants.EQUAL);
                DataAccess.delete(criteria);     
                smLogger.log(Level.INFO, "SMSession::onSessionClose - Table data has been successfully deleted for resource ID : "+nativeResourceId);
                LiveConnectUtil.getInstance().updateLiveToolsList(nativeResourceId);
                LiveConnectUtil.getInstance().addLiveConnectLogEntry(nativeResourceId, null, null, null, "--", 3, 3, nativeCustomerId);
                // This is reached only if every step above succeeded, so after a failed close a
                // later call retries the whole cleanup.
                nativeResourceId = null;
            }
        } catch (Exception ex) {
            smLogger.log(Level.INFO, "SMSession::onSessionClose - Exception while performing session closing tasks",ex);
        }
    }
    @Override
    protected void handleIdleSessionTimeout() {
        smLogger.log(Level.INFO, getSessionId() + " - Terminating the session due to idle timeout...");
        try {
            isSessionStarted = false;
            // The session is terminated directly only when the participant map is already empty.
            // Otherwise only sockets are closed here.
            if(!participantsMap.isEmpty()){
                for (Long cliId : participantsMap.keySet()) {
                    ClientManager clientMgr = participantsMap.get(cliId);
                    if(clientMgr.getClientType().equals("SM_NATIVE")) {
                        clientMgr.closeSocket();
                        // The break closes only the first SM_NATIVE client found. The second loop
                        // closes every SM_WEBCLIENT.
                        break;
                    }
                }
                for (Long cliId : participantsMap.keySet()) {
                    ClientManager clientMgr = participantsMap.get(cliId);
                    if(clientMgr.getClientType().equals("SM_WEBCLIENT")) {
                        clientMgr.closeSocket();
                    }
                }
            }else{
                GatewaySessionManager.getInstance().terminateSession(ToolConstants.ToolID.SM, getSessionId());
            }
        } catch (Exception ex) {
            smLogger.log(Level.SEVERE, getSessionId() + " - Exception while terminating the session", ex);
        }
    }
    
    
}
