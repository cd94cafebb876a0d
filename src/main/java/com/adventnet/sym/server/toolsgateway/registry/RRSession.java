/*
 * Holds the shared state of one remote registry session: the agent's resource and customer ids,
 * the initiating user, the start time, export and mail flags, and a JSON formatter for the
 * registry tool, on top of the participants kept by ToolSession. Clients join through addClient.
 * When the participant count reaches two, the start time is stamped and each web client is asked
 * to send its initial request. Removing clients clears the started flag below two and terminates
 * the session at zero. Ending the session deletes the RemoteRegistryKeyValue rows for this
 * resource and session and records a closing event. An idle timeout pushes a timeout message
 * through the native client and then closes sockets.
 */
package com.adventnet.sym.server.toolsgateway.registry;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectUtil;
import com.adventnet.sym.server.tools.registry.RemoteRegistryUtil;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.toolsgateway.util.ToolSession;
import com.adventnet.sym.server.toolsgateway.util.ToolsJSONDataFormatter;
import com.me.devicemanagement.framework.server.websockets.ClientManager;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RRSession extends ToolSession {

    private Long nativeResourceId;
    private Long nativeCustomerId;
    private String initiatedUserName;
    private String sessionStartTime;
    private Boolean isMailToBeSend;
    /**
     * Starts true, so an idle timeout with no export running closes the agent socket at once;
     * while false, the timeout only marks the session for close.
     */
    private Boolean isExportCompleted = true;
    private Long exportTime;
    /**
     * Set by handleIdleSessionTimeout in place of closing the native socket when an export is
     * still running at timeout.
     */
    private Boolean isMarkedForClose = false;

    private static Logger remRegLogger = Logger.getLogger("RemRegGatewayLogger");

    private final ToolsJSONDataFormatter registryJsonFormatter;


    public RRSession(String sessionId) {

        super(sessionId, remRegLogger);
        // Each session starts its own idle check thread here; onSessionClose later notifies it
        // through notifyIdleSessionCheckThread.
        startIdleSessionCheckThread();
        registryJsonFormatter = new ToolsJSONDataFormatter(ToolConstants.ToolID.REGISTRY, 1, remRegLogger);
    }

    Long getResourceId() {

        return this.nativeResourceId;
    }

    String getSessionStartTime() {
        return sessionStartTime;
    }

    public String getInitiatedUserName() {
        return initiatedUserName;
    }

    Long getCustomerID() {

        return this.nativeCustomerId;
    }

    Boolean isSessionStarted() {
        return this.isSessionStarted;
    }

    public Boolean isExportCompleted() {

        return this.isExportCompleted;
    }

    public Boolean isMarkedForClose() {

        return this.isMarkedForClose;
    }

    public Boolean getMailSendStatus() {

        return this.isMailToBeSend;
    }

    public Long getExportTime() {

        return this.exportTime;
    }

    void setResourceId(Long resourceId) {

        this.nativeResourceId = resourceId;
    }

    ToolsJSONDataFormatter getRegistryJsonFormatter() {
        return registryJsonFormatter;
    }

    void setNativeCustomerId(Long customerId) {

        this.nativeCustomerId = customerId;
    }

    void setInitaitedUserName(String initiatedUser) {

        this.initiatedUserName = initiatedUser;
    }

    public void setMailSendStatus(Boolean isMailToBeSend) {
        this.isMailToBeSend = isMailToBeSend;
    }

    public void setExportCompletedStatus(Boolean isExportCompleted) {

        this.isExportCompleted = isExportCompleted;
    }

    public void setIsMarkedForClose(Boolean isMarkedForClose) {

        this.isMarkedForClose = isMarkedForClose;
    }

    public void setExportTime(Long exportTime) {

        this.exportTime = exportTime;
    }

    void setSessionStartTime(String sessionStartTime) {

        this.sessionStartTime = sessionStartTime;
    }

    // method to send data to webclient
    public void broadCastToWebClient(String textData, Long destWebClientID) {
        // Sends through the first NATIVE participant found and stops after that one; with no
        // native participant nothing is sent.
        try {

            ClientManager cliMgrObject = null;
            Iterator iterator = this.participantsMap.keySet().iterator();
            while (iterator.hasNext()) {

                Long clientId = (Long) iterator.next();
                cliMgrObject = participantsMap.get(clientId);
                if (cliMgrObject.getClientType().equals(RRConstants.ClientType.NATIVE)) {

                    cliMgrObject.broadcastToListeners(textData, true);
                    break;
                }

            }

        } catch (Exception ex) {
            remRegLogger.log(Level.SEVERE, "  Exception while broadCastToWebClient for SessionID - {0} - {1}", new Object[]{this.getSessionId(), ex});
        }
    }

    public void addClient(Long clientId, ClientManager newClient) {
        // Contact time is refreshed before the client is added, so a join counts as session
        // activity.
        setLastSessionContactTime();
        RRClientManager newRegistryClient = (RRClientManager) newClient;
        this.addParticipantAndListeners(clientId, newClient);

        // The session counts as started as soon as the joining client has at least one listener.
        if (!newClient.getListenerClientIdSet().isEmpty()) {

            this.isSessionStarted = true;
        }
        remRegLogger.log(Level.INFO, newRegistryClient.uniqueId + " - Client added to session with Id - " + this.getSessionId());

        // A joining web client is sent the agent error status straight away through the inherited
        // sendAgentErrorStatusToWebClient.
        if (newRegistryClient.getClientType().equals(RRConstants.ClientType.WEBCLIENT)) {
            this.sendAgentErrorStatusToWebClient(newRegistryClient);

        }
        int participantsCount = this.getParticipantsCount();
        // Setup runs only when the count is exactly two: the mail flag is cleared, the start time
        // is stored as epoch milliseconds in a string, and each web client sends its initial
        // request; a third client (count 3) triggers none of this.
        if (participantsCount == 2) {

            this.setMailSendStatus(false);
            Long currentTime = System.currentTimeMillis();
            this.setSessionStartTime(currentTime.toString());

            sendInitialRequestToAgent();

        }
    }

    @Override
    public void removeClient(Long clientId) {

        super.removeClient(clientId);
        int participantsCount = this.getParticipantsCount();
        // Below two participants the session is no longer started; at zero it is terminated
        // through GatewaySessionManager, and a failure there is only logged.
        if (participantsCount < 2) {
            this.isSessionStarted = false;
        }

        if (this.getParticipantsCount() == 0) {
            try {
                GatewaySessionManager.getInstance().terminateSession(ToolConstants.ToolID.REGISTRY, this.getSessionId());
            } catch (Exception ex) {
                remRegLogger.log(Level.SEVERE, this.getSessionId() + " - Exception while terminating the session", ex);
            }
        }
    }

    @Override
    public void endSession() {

        // The base class ends the session first, then the registry cleanup runs.
        super.endSession();
        this.onSessionClose();
    }

    private synchronized void onSessionClose() {

        //sending disconnection event and updating the live tools list
        try {
            this.notifyIdleSessionCheckThread();
            // nativeResourceId is cleared at the end of this block, so a second call skips the
            // delete and the closing event; a session whose agent never set its resource id does
            // no cleanup here.
            if (this.nativeResourceId != null) {

                Criteria deleteCri = new Criteria(Column.getColumn("RemoteRegistryKeyValue", "RESOURCE_ID"), nativeResourceId, QueryConstants.EQUAL);
                // Only rows matching both this resource and this session are deleted; the session
                // id must parse as a long, or NumberFormatException sends the cleanup into the
                // catch.
                deleteCri = deleteCri.and(new Criteria(Column.getColumn("RemoteRegistryKeyValue", "SESSION_ID"), Long.valueOf(this.getSessionId()), QueryConstants.EQUAL));
                DataAccess.delete(deleteCri);

                /*
                 * customer id is set to zero here so that the closing event is recorded under the
                 * resource's own customer
                 */
                this.nativeCustomerId = 0L;
                remRegLogger.log(Level.INFO, "RRSession::onSessionClose - Table data has been successfully deleted for resource ID : " + this.nativeResourceId);

                // The live tools list is refreshed and the closing event recorded before the
                // resource id is nulled, since both calls need it.
                LiveConnectUtil.getInstance().updateLiveToolsList(this.nativeResourceId);
                RemoteRegistryUtil.getInstance().addRegistryEvents(this.nativeResourceId, null, null, null, "--", 3, this.nativeCustomerId,null);
                this.nativeResourceId = null;
            }

        } catch (Exception ex) {

            remRegLogger.log(Level.SEVERE, "RRSession::onSessionClose - Exception while performing session closing tasks", ex);
        }
    }

    // Idle Session Timeout Handling
    @Override
    protected void handleIdleSessionTimeout() {

        remRegLogger.log(Level.INFO, this.getSessionId() + " - Terminating the session due to idle timeout...");
        try {
            // The session is marked not started first; the timeout message then goes out through
            // the native client while its socket is still open, before any socket is closed.
            this.isSessionStarted = false;
            String message = I18N.getMsg("dc.tools.session_timedout_message");
            this.sendIdleTimeoutMsgToWebclient(message);

            if (!participantsMap.isEmpty()) {
                Long cliId;
                Iterator<Long> itr = participantsMap.keySet().iterator();
                while (itr.hasNext()) {
                    cliId = itr.next();
                    ClientManager clientMgr = participantsMap.get(cliId);
                    // Only the first native participant is handled: its socket is closed if no
                    // export is running, otherwise the session is only marked for close and the
                    // socket stays open.
                    if (clientMgr.getClientType().equals(RRConstants.ClientType.NATIVE)) {
                        if (this.isExportCompleted) {
                            clientMgr.closeSocket();

                        } else {

                            this.setIsMarkedForClose(true);
                        }
                        break;
                    }
                }

                // A fresh iterator is needed for the second pass, which closes every web client
                // socket whether or not the agent socket was closed.
                itr = participantsMap.keySet().iterator();
                while (itr.hasNext()) {
                    cliId = itr.next();
                    ClientManager clientMgr = participantsMap.get(cliId);
                    if (clientMgr.getClientType().equals(RRConstants.ClientType.WEBCLIENT)) {
                        clientMgr.closeSocket();
                    }
                }
            } else {
                // With no participants there is no socket to close, so the session is terminated
                // directly.
                GatewaySessionManager.getInstance().terminateSession(ToolConstants.ToolID.REGISTRY, this.getSessionId());
            }
        } catch (Exception ex) {
            remRegLogger.log(Level.SEVERE, this.getSessionId() + " - Exception while terminating the session", ex);
        }
    }

    /**
     * Unlike broadCastToWebClient, this loop does not stop at the first match, so each native
     * participant sends the timeout payload.
     */
    private void sendIdleTimeoutMsgToWebclient(String message) {

        try {
            RRClientManager remRegClientMgr;
            RRNativeManager remRegNativeMgr;

            Long cliId;
            Iterator<Long> itr = participantsMap.keySet().iterator();
            while (itr.hasNext()) {
                cliId = itr.next();
                remRegClientMgr = (RRClientManager) participantsMap.get(cliId);
                if (remRegClientMgr.getClientType().equals(RRConstants.ClientType.NATIVE)) {
                    remRegNativeMgr = (RRNativeManager) remRegClientMgr;
                    remRegNativeMgr.sendIdleTimeoutMsgToWebclient(message);
                    remRegLogger.log(Level.INFO, this.getSessionId() + " - Sent session timeout message to webclient");
                }
            }

        } catch (Exception ex) {
            remRegLogger.log(Level.SEVERE, this.getSessionId() + " - Exception while sending session timeout message to WebClient", ex);
        }
    }

    /**
     * Runs from addClient when the participant count reaches two; sendInitialRequest is called on
     * each WEBCLIENT participant, and native participants are skipped.
     */
    private void sendInitialRequestToAgent() {
        try {

             RRClientManager remRegClientMgr;
            RRWebClientManager remRegWebClientMgr;

            Long cliId;
            Iterator<Long> itr = participantsMap.keySet().iterator();
            while (itr.hasNext()) {
                cliId = itr.next();
                 remRegClientMgr = (RRClientManager) participantsMap.get(cliId);
                if (remRegClientMgr.getClientType().equals(RRConstants.ClientType.WEBCLIENT)) {
                    remRegWebClientMgr = (RRWebClientManager) remRegClientMgr;
                    remRegWebClientMgr.sendInitialRequest();
                    remRegLogger.log(Level.INFO, this.getSessionId() + " - Sending Initial Request to Agent");

                }
            }

        } catch (Exception ex) {
            remRegLogger.log(Level.SEVERE, this.getSessionId() + " - Exception while sending session timeout message to WebClient", ex);
        }
    }

}
