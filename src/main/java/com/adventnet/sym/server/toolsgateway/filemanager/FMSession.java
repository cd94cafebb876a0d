/*
 * Keeps the shared state of one file-manager gateway session. That state covers the agent's
 * resource and customer ids, the last action, the details of the current transfer, and a bounded
 * queue of binary chunks read by the client managers. Clients join through addClient, which marks
 * the session started once the joining client has listeners. removeClient clears that flag when
 * fewer than two participants remain and asks GatewaySessionManager to terminate the session when
 * none remain. endSession runs the superclass teardown and then onSessionClose, which deletes the
 * database row, records a close event and bumps a connection-error counter once. An idle timeout
 * sends a timeout message through the native client, then closes the native socket before the web
 * client sockets.
 */
package com.adventnet.sym.server.toolsgateway.filemanager;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.tools.filemanager.RemoteFileManagerUtil;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectUtil;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.toolsgateway.util.ToolSession;
import com.adventnet.sym.server.toolsgateway.util.ToolsJSONDataFormatter;
import com.me.devicemanagement.framework.server.websockets.ClientManager;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FMSession extends ToolSession{
    
    private Long nativeResourceId;
    private Long nativeCustomerId;
    private Long lastActionReqCode;
    private String lastActionStatus;
    /**
     * Holds at most 20 chunks, the capacity set in the constructor. When the queue is not empty,
     * the web client's checkIsFileTransferCompleted reports the transfer as still running.
     */
    private LinkedBlockingQueue<byte[]> binaryFileQueue;
    private Long fileSize;
    /**
     * Starts true, so a session that never transfers counts as finished. The web client's
     * onClientClose sends the kill request only while this is true.
     */
    private boolean isFileTransferCompleted = true;
    private String fileName;
    private String connectionErrorTrackParam;
    /**
     * Makes onSessionClose increment the connection-error counter at most once per session, even
     * if closing runs again.
     */
    private boolean isMETrackParmsUpdated;
    private String fmInitiatorName;
    
    private static Logger fmLogger= Logger.getLogger("RemFileManagerGatewayLogger");
    private ToolsJSONDataFormatter fmJsonFormatter;
    
    
    public FMSession(String sessionId){
        super(sessionId,fmLogger);
        // The idle check thread starts as soon as the session exists. onSessionClose notifies it
        // when the session closes.
        startIdleSessionCheckThread();
        binaryFileQueue = new LinkedBlockingQueue(20);
        connectionErrorTrackParam = null;
        fmInitiatorName = null;
        isMETrackParmsUpdated = false;
        fmJsonFormatter =  new ToolsJSONDataFormatter(ToolConstants.ToolID.FILE_MANAGER,0,fmLogger);
    }
    
    Long getResourceId(){
        return this.nativeResourceId;
    }
    
    Long getCustomerID(){
        return this.nativeCustomerId;
    }
    
    String getLastSctionStatus(){
        return this.lastActionStatus;
    }
    
    Long getLastActionPerformed(){
        return this.lastActionReqCode;
    }
    
    public String getFileName(){
        return this.fileName;
    }
    
    public Long getFileSize(){
        return this.fileSize;
    }
    
    public Boolean isFileTransferCompleted(){
        return this.isFileTransferCompleted;
    }
    
    boolean isSessionStarted(){
        return this.isSessionStarted;
    }
    
    public void setFileSize(Long fileSize){
        this.fileSize = fileSize;
    }
    
    public String getConErrorTrackParam(){
        return this.connectionErrorTrackParam;
    }
    
    public String getInitiatorName(){
        return this.fmInitiatorName;
    }
    
    void setResourceId(Long resourceId){
        this.nativeResourceId = resourceId;
    }
    
    ToolsJSONDataFormatter getFMJsonFormatter(){
        return fmJsonFormatter;
    }
    
    
    void setNativeCustomerId(Long customerId){
        this.nativeCustomerId = customerId;
    }
    
    void setFMInitiatorName(String initiatorName){
        this.fmInitiatorName = initiatorName;
    }
    
    void setLastAction(Long actionPerformedCode){
      this.lastActionReqCode = actionPerformedCode;
    }
    
    void setLastActionStatus(String actionStatus){
        this.lastActionStatus = actionStatus;
    }
    
    public void setConErrorTrackParam(String connectionErrorTrackParam){
        this.connectionErrorTrackParam = connectionErrorTrackParam;
    }
    
    public void setFileName(String fileName){
        this.fileName = fileName;
    }
    
    public void setFileTransferCompleted(boolean isFileTransferComp){
        this.isFileTransferCompleted = isFileTransferComp;
    }
    
    /**
     * put blocks while 20 arrays are already queued, until a consumer takes one from
     * getByteArrayQueue. A null array or an interrupt ends in the catch, and the chunk is dropped
     * after an INFO log.
     */
    public void addByteArrayToQueue(byte[] binaryData){
        try {
            binaryFileQueue.put(binaryData);
        } catch (Exception ex) {
            fmLogger.log(Level.INFO,"  Exception while adding bytes to the Queue - {0} - {1}",new Object[]{getSessionId(),ex});
        }
    }
    
    public LinkedBlockingQueue<byte[]> getByteArrayQueue(){
        return binaryFileQueue;
    }
    
    /**
     * Only the first participant of type FM_NATIVE is used, because the loop breaks after it. With
     * no native client present, nothing is sent.
     */
    public void broadCastToWebClient(String textData){
        try{
            // The native client's listeners are the web clients
            for (Iterator<Long> iterator = participantsMap.keySet().iterator(); iterator.hasNext();) {
                Long clientId = iterator.next();
                ClientManager cliMgrObject = participantsMap.get(clientId);
                if (cliMgrObject.getClientType().equals("FM_NATIVE")) {
                    cliMgrObject.broadcastToListeners(textData, true);
                    break;
                }
            }
        }catch(Exception ex){
            fmLogger.log(Level.INFO,"  Exception while broadCastToWebClient for SessionID - {0} - {1}",new Object[]{getSessionId(),ex});
        }
    }
    
    public void addClient(Long clientId, ClientManager newClient) {
        setLastSessionContactTime();
        // The cast comes before registration, so a manager that is not an FMClientManager fails
        // here and is never added.
        FMClientManager newFMClientMgr = (FMClientManager) newClient;
        addParticipantAndListeners(clientId, newClient);
        // addParticipantAndListeners runs first, so the session counts as started only if it
        // linked this client to at least one listener.
        if (!newClient.getListenerClientIdSet().isEmpty()) {
            isSessionStarted = true;
        }
        fmLogger.log(Level.INFO, "{0} - Client added to session with Id - {1}", new Object[]{newFMClientMgr.uniqueId, getSessionId()});

        // Only joining web clients are told about an agent error status.
        if (newFMClientMgr.getClientType().equals("FM_WEBCLIENT")) { //To Send Message to WebClient
            sendAgentErrorStatusToWebClient(newFMClientMgr);
        }
    }

    
     @Override
    public void removeClient(Long clientId) {
        super.removeClient(clientId);
        int participantsCount = getParticipantsCount();
        // With under two participants one side is missing, so the session no longer counts as
        // started. The web client's onClientClose checks that flag.
        if (participantsCount < 2) {
            isSessionStarted = false;
        }
        if (getParticipantsCount() == 0) {
            try {
                GatewaySessionManager.getInstance().terminateSession(ToolConstants.ToolID.FILE_MANAGER, getSessionId());
            } catch (Exception ex) {
                fmLogger.log(Level.SEVERE, getSessionId() + " - Exception while terminating the session", ex);
            }
        }
    }
    
    @Override
    public void endSession() {
        super.endSession();
        onSessionClose();
    }
    
    /**
     * synchronized so overlapping closes run one at a time. Setting nativeResourceId to null at
     * the end, together with isMETrackParmsUpdated, lets the cleanup and the counter increment run
     * only once.
     */
    private synchronized void onSessionClose(){
         try {
             notifyIdleSessionCheckThread();
             if (nativeResourceId != null) {
                 // Any pending transfer is treated as finished once the session closes.
                 if(!isFileTransferCompleted){
                     isFileTransferCompleted = true;
                 }
                Criteria criteria = new Criteria(Column.getColumn("RemoteFileDetails", "RESOURCE_ID"), nativeResourceId, QueryConstants.EQUAL);
                // The session id is parsed as a Long. A non-numeric id throws here, the exception
                // is logged below, and the rest of the cleanup is skipped.
                criteria = criteria.and(new Criteria(Column.getColumn("RemoteFileDetails", "SESSION_ID"), Long.valueOf(getSessionId()), QueryConstants.EQUAL));
                DataAccess.delete("RemoteFileDetails", criteria);
                fmLogger.log(Level.INFO, "FMSession::onSessionClose - Table data has been successfully deleted for resource ID : {0}", this.nativeResourceId);
                RemoteFileManagerUtil.getInstance().addFileManagerEvents(this.nativeResourceId, null, null, null, "--", 3, 0L);
                LiveConnectUtil.getInstance().updateLiveToolsList(nativeResourceId);
                // Cleared so that a later call skips the delete and the event recording.
                nativeResourceId = null;
             }
             if(connectionErrorTrackParam != null && !isMETrackParmsUpdated){
                 isMETrackParmsUpdated = true;
                 fmLogger.log(Level.INFO, "FMSession::onSessionClose - Found Connection Error : {0}",connectionErrorTrackParam);
                 METrackParamManager.incrementMETrackParams(connectionErrorTrackParam);
             }
        } catch(Exception ex){
            fmLogger.log(Level.INFO, "FMSession::onSessionClose - Exception while performing session closing tasks",ex);
        }
    }

    /**
     * Terminate the session which is idle
     */
    @Override
    protected void handleIdleSessionTimeout() {
        fmLogger.log(Level.INFO, "{0} - Terminating the session due to idle timeout...", getSessionId());
        try {
            // Cleared first, so that web clients closing during this teardown take the branch in
            // onClientClose that may send the kill request.
            isSessionStarted = false;
            String echoMessage = I18N.getMsg("dc.tools.session_timedout_message");
            // The timeout text goes out through the native manager before any socket is closed, so
            // it still reaches the web clients.
            sendIdleTimeoutMsgToWebclient(echoMessage);
            if (!participantsMap.isEmpty()) {
                for (Long cliId : participantsMap.keySet()) {
                    ClientManager clientMgr = participantsMap.get(cliId);
                    // The first native client's socket is closed first, then every web client's
                    // socket. When there are no participants at all, the gateway terminates the
                    // session directly.
                    if (clientMgr.getClientType().equals("FM_NATIVE")) {
                        clientMgr.closeSocket();
                        break;
                    }
                }

                for (Long cliId : participantsMap.keySet()) {
                    ClientManager clientMgr = participantsMap.get(cliId);
                    if (clientMgr.getClientType().equals("FM_WEBCLIENT")) {
                        clientMgr.closeSocket();
                    }
                }
            } else {
                GatewaySessionManager.getInstance().terminateSession(ToolConstants.ToolID.FILE_MANAGER, getSessionId());
            }
            fmLogger.log(Level.INFO, "{0} - Session is terminated and cleaned up!", getSessionId());
        } catch (Exception ex) {
            fmLogger.log(Level.SEVERE, getSessionId() + " - Exception while terminating the session", ex);
        }
    }

   @Override
    public void sendAgentErrorStatusToWebClient(ClientManager clientMgr) {
        super.sendAgentErrorStatusToWebClient(clientMgr);
        // Runs after the superclass has sent the status. It increments the FMAgentPortNR counter
        // only when status info exists and the status is 0.
        if (getSessionConnectionStatusInfo() != null && getSessionConnectionStatus() == 0) {
            METrackParamManager.incrementMETrackParams("FMAgentPortNR");
        }
    }
    
    /**
     * Every participant is cast to FMClientManager, so one participant of another type throws and
     * ends the loop through the catch. Unlike broadCastToWebClient, the loop does not stop at the
     * first native client.
     */
    private void sendIdleTimeoutMsgToWebclient(String message) {
        try {
            for (Long cliId : participantsMap.keySet()) {
                FMClientManager fmClientMgr = (FMClientManager) participantsMap.get(cliId);
                if (fmClientMgr.getClientType().equals("FM_NATIVE")) {
                    FMNativeManager fmNativeMgr = (FMNativeManager) fmClientMgr;
                    fmNativeMgr.sendIdleTimeoutMsgToWebclient(message);
                    fmLogger.log(Level.INFO, "{0} - Sent session timeout message to webclient", getSessionId());
                }
            }
        } catch (Exception ex) {
            fmLogger.log(Level.SEVERE, getSessionId() + " - Exception while sending session timeout message to WebClient", ex);
        }
    }

    /**
     * Each web client sends an abort request to the agent and marks the transfer completed. Each
     * native client sends an abort toward the web clients. One failure stops the loop and is
     * logged.
     */
    public void endFileTransfer(){
    try{
      for (Long cliId : participantsMap.keySet()) {
                    FMClientManager fmClientMgr = (FMClientManager) participantsMap.get(cliId);
                    if (fmClientMgr.getClientType().equals("FM_WEBCLIENT")) {
                      FMWebClientManager fmWebClientMgr = (FMWebClientManager) fmClientMgr;
                      fmWebClientMgr.sendFileTransferFromAgentAbort();
                      fmLogger.log(Level.INFO, "{0} - Abort File Transfer command to Agent Machine ", getSessionId());
                      
                    } else if (fmClientMgr.getClientType().equals("FM_NATIVE")) {
                        FMNativeManager fmNativeMgr = (FMNativeManager) fmClientMgr;
                        fmNativeMgr.sendFileTransferToWebClientAbort();
                        fmLogger.log(Level.INFO, "{0} - Abort File Transfer command to WebClient Machine ", getSessionId());
                    }
                }
    }catch (Exception ex) {
            fmLogger.log(Level.SEVERE, getSessionId() + " - Exception while sending Abort File Transfer command to Agent Machine", ex);
        }
    }
}
