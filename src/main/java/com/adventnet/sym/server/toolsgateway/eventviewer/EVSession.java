/*
 * Holds the state of one event viewer session that the agent-side and web-side client managers
 * share: the resource and customer ids, the last action the agent reported, and a start time
 * stamped when the second participant joins. Clients enter through addClient and leave through
 * removeClient. The session is marked started when a joining client brings listeners and unmarked
 * once fewer than two participants remain. When the last participant leaves, it asks
 * GatewaySessionManager to end it. Ending deletes the RemoteEventLogs rows and log files for this
 * resource and session. An idle timeout warns web clients and then closes the participant sockets.
 */
package com.adventnet.sym.server.toolsgateway.eventviewer;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.tools.eventmanager.RemoteEventLogFileHandler;
import com.adventnet.sym.server.tools.eventmanager.RemoteEventViewerUtil;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectUtil;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.toolsgateway.util.ToolSession;
import com.adventnet.sym.server.toolsgateway.util.ToolsJSONDataFormatter;
import com.me.devicemanagement.framework.server.websockets.ClientManager;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EVSession extends ToolSession {

    private Long        nativeResourceId;
    private Long        nativeCustomerId;
    private String      lastAction;
    private String      lastActionToolID;
    private String      lastActionStatus;
    /**
     * Epoch milliseconds as a string, set by addClient each time the participant count becomes
     * exactly two.
     */
    private String      sessionStartTime;
    
    private static Logger evLogger = Logger.getLogger("RemoteEventViewerLogger");//No I18N
    private ToolsJSONDataFormatter evJsonFormatter;
    
    
     /**
     * Creates a new instance of the class EVSession.
     *
     * @param sessionId the session id of the current session.
     */
    public EVSession(String sessionId) {
        super(sessionId, evLogger);
        // The idle check thread starts with the session; onSessionClose notifies it when the
        // session ends.
        startIdleSessionCheckThread();
        evJsonFormatter = new ToolsJSONDataFormatter(ToolConstants.ToolID.EVENT_VIEWER, 0, evLogger);
    }
    
    Long getResourceId(){
        return nativeResourceId;
    }
    
    String getSessionStartTime(){
        return sessionStartTime;
    }
    
    Long getCustomerID(){
        return nativeCustomerId;
    }    
    
    String getLastSctionStatus(){
        return lastActionStatus;
    }
    
    String getLastActionPerformed(){
        return lastAction;
    }    
    String getLastActionToolID(){
        return lastActionToolID;
    }
    
    boolean isSessionStarted() {
        return isSessionStarted;
    }
    
    void setResourceId(Long resourceId){
        nativeResourceId = resourceId;
    }
    
    ToolsJSONDataFormatter getEVJsonFormatter() {
        return evJsonFormatter;
    }
    
    void setNativeCustomerId(Long customerId){
       nativeCustomerId = customerId;
    }
    
    void setLastAction(String actionPerformed){
       lastAction = actionPerformed;
    }
    void setLastActionToolsID(String actionPerToolID){
       lastActionToolID = actionPerToolID;
    }
    void setLastActionStatus(String actionStatus){
        lastActionStatus = actionStatus;
    }
    
    void setSessionStartTime(String sessionStartTime){
        this.sessionStartTime = sessionStartTime;
    }
     
    public void broadCastToWebClient(String textData, Long destWebClientID)
    {
        try
        {
            ClientManager cliMgrObject = null;
            // Only the first EV_NATIVE participant is used; its broadcastToListeners delivers the
            // text to all of that agent's listeners, and the loop stops there. Failures are logged
            // at INFO only.
            Iterator iterator = participantsMap.keySet().iterator();
            while (iterator.hasNext()) 
            {
                Long clientId = (Long) iterator.next();
               
                cliMgrObject = participantsMap.get(clientId);
                
                if (cliMgrObject.getClientType().equals("EV_NATIVE")) {
                    cliMgrObject.broadcastToListeners(textData, true);
                    break;
                }
            }

        }
        catch(Exception ex)
        {
            evLogger.log(Level.INFO, "  Exception while broadCastToWebClient for SessionID - {0} - {1}", new Object[]{getSessionId(), ex});
        }           
    }


    public void addClient(Long clientId, ClientManager newClient) {
        setLastSessionContactTime();
        // A client that is not an EVClientManager makes this cast throw before it is added, and
        // nothing in this method catches it.
        EVClientManager newEVClientMgr = (EVClientManager) newClient;
        addParticipantAndListeners(clientId, newClient);
        if(!newClient.getListenerClientIdSet().isEmpty()){
            isSessionStarted = true;
        }
        evLogger.log(Level.INFO, newEVClientMgr.uniqueId+" - Client added to session with Id - "+ getSessionId());//No I18N
        
        // A web client that joins gets the agent's error status right away, without waiting for a
        // message from the agent.
        if (newEVClientMgr.getClientType().equals("EV_WEBCLIENT")) {
            sendAgentErrorStatusToWebClient(newEVClientMgr);
        }

        int participantsCount = getParticipantsCount();
        // Stamped only at exactly two participants. A third join leaves the value alone, while
        // dropping to one and returning to two stamps it again.
        if (participantsCount == 2) {
            Long currentTime = System.currentTimeMillis();
            setSessionStartTime(currentTime.toString());
        }
        
    }

    /**
     * To remove the client from the session
     *
     * @param clientId
     */
    @Override
    public void removeClient(Long clientId) {
        super.removeClient(clientId);
        int participantsCount = getParticipantsCount();
        if (participantsCount < 2) {
            isSessionStarted = false;
        }
        // Reaching zero participants ends the whole gateway session, and endSession then runs the
        // cleanup in onSessionClose.
        if (getParticipantsCount() == 0) {
            try {
                GatewaySessionManager.getInstance().terminateSession(ToolConstants.ToolID.EVENT_VIEWER, getSessionId());
            } catch (Exception ex) {
                evLogger.log(Level.SEVERE, getSessionId() + " - Exception while terminating the session", ex);
            }
        }
    }

    @Override
    public void endSession() {
        super.endSession();
        onSessionClose();
    }

    /**
     * Synchronized, and it clears nativeResourceId at the end, so a second call finds null and
     * skips the deletes.
     */
    private synchronized void onSessionClose() {
        try {
            notifyIdleSessionCheckThread();
            if(nativeResourceId != null){
                Criteria crit1 = new Criteria(Column.getColumn("RemoteEventLogs", "RESOURCE_ID"), nativeResourceId, QueryConstants.EQUAL);//No I18N
                // The session id must be numeric; otherwise Long.valueOf throws, the exception is
                // logged at INFO and none of the cleanup below runs.
                crit1 = crit1.and(new Criteria(Column.getColumn("RemoteEventLogs", "SESSION_ID"), Long.valueOf(getSessionId()), QueryConstants.EQUAL));//No I18N
                
                DataAccess.delete(crit1);
                
                //Delete all the existing files in the folder
                RemoteEventLogFileHandler.getInstance().deleteLogFilesAfterSession(nativeResourceId, Long.valueOf(getSessionId()), getStartTime(), nativeCustomerId);
                evLogger.log(Level.INFO, "EVSession::onSessionClose - Table data has been successfully deleted for resource ID : "+nativeResourceId);
                LiveConnectUtil.getInstance().updateLiveToolsList(nativeResourceId);
                RemoteEventViewerUtil.getInstance().addEventViewerEvents(nativeResourceId, null,null,  null, "--", 3, 0L);
                // Clearing the id marks the cleanup as done for this session.
                nativeResourceId = null;
            }
            
        } catch (Exception ex) {
            evLogger.log(Level.INFO, "EVSession::onSessionClose - Exception while performing session closing tasks", ex);
        }
    }

    @Override
    protected void handleIdleSessionTimeout() {
        evLogger.log(Level.INFO, getSessionId()+" - Terminating the session due to idle timeout...");
        try {
            isSessionStarted = false;
            String echoMessage = I18N.getMsg("dc.tools.session_timedout_message", new Object[0]);
            // The timeout notice goes out before any socket is closed, while the agent and its
            // listeners are still connected.
            sendIdleTimeoutMsgToWebclient(echoMessage);
            
            if(!participantsMap.isEmpty()){
                ClientManager clientMgr;
                for (Long cliId : participantsMap.keySet()) {
                    clientMgr = participantsMap.get(cliId);
                    // Only the first agent socket found is closed; every web client socket is
                    // closed in the next loop.
                    if (clientMgr.getClientType().equals("EV_NATIVE")) {
                        clientMgr.closeSocket();
                        break;
                     }
                }
                for (Long cliId : participantsMap.keySet()) {
                    clientMgr = participantsMap.get(cliId);
                    if (clientMgr.getClientType().equals("EV_WEBCLIENT")) {
                        clientMgr.closeSocket();
                    }
                }
            } else {
                // With no participants left there are no sockets to close, so the gateway session
                // is ended directly.
                GatewaySessionManager.getInstance().terminateSession(ToolConstants.ToolID.EVENT_VIEWER, getSessionId());
            }
            evLogger.log(Level.INFO, getSessionId()+" - Session is terminated and cleaned up!");
        } catch (Exception ex) {
            evLogger.log(Level.SEVERE, getSessionId()+" - Exception while terminating the session", ex);
        }
    }
    
    private void sendIdleTimeoutMsgToWebclient(String message) {
        try {
           for (Long cliId : participantsMap.keySet()) {
                // Every participant is cast to EVClientManager. A participant of another type
                // throws, and the catch below logs it, which ends the loop early.
                EVClientManager evClientMgr = (EVClientManager) participantsMap.get(cliId);
                if (evClientMgr.getClientType().equals("EV_NATIVE")) {
                    EVNativeManager evNativeMgr = (EVNativeManager) evClientMgr;
                    evNativeMgr.sendIdleTimeoutMsgToWebclient(message);
                    evLogger.log(Level.INFO, getSessionId()+" - Sent session timeout message to webclient");
                }
            } 
            
        } catch (Exception ex) {
            evLogger.log(Level.SEVERE, getSessionId()+" - Exception while sending session timeout message to WebClient", ex);
        }
    }
    
}
