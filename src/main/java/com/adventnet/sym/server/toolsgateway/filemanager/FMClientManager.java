/*
 * Abstract base for file manager gateway socket clients. The constructor looks up the shared FM
 * session by the socket's session id and caches the socket and ids. onSocketReady takes the JSON
 * formatter from that session, so fmJsonFormatter stays null until then. Text and binary messages
 * only refresh the session's contact time. Both close and error run the subclass's onClientClose
 * and then remove the client from the session, unless it was marked as a duplicate.
 */
package com.adventnet.sym.server.toolsgateway.filemanager;

import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.toolsgateway.util.ToolsJSONDataFormatter;
import com.me.devicemanagement.framework.server.websockets.AsyncClientManager;
import com.me.devicemanagement.framework.server.websockets.AsyncSocket;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class FMClientManager extends AsyncClientManager {
    
    protected String sessionId;
    protected Long webClientID;
    String uniqueId;
    protected AsyncSocket clientSocket;
    protected FMSession fmSession;
    protected static final boolean BLOCKING_SEND = true;
    protected ToolsJSONDataFormatter fmJsonFormatter;
    protected boolean isDuplicateClient;
    
    protected Logger fmLogger = Logger.getLogger("RemFileManagerGatewayLogger");
    
        public FMClientManager(ClientDetails clientObj)
        {
            super(clientObj);
            sessionId = getSessionId();
            // The session is looked up once here, and every handler below uses this cached
            // reference. The message handlers have no try, so a null session would surface as an
            // exception from them.
            fmSession = (FMSession)GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.FILE_MANAGER, sessionId);
            clientSocket = getClientSocket();
            // This id is used as a log prefix in the form type:id; for example, type T and client
            // id 42 give "T:42".
            this.uniqueId = getClientType() + ":" + getClientId();
            this.webClientID=getClientId();
            isDuplicateClient = false;
            fmLogger.log(Level.INFO, "#######################################################################");
            fmLogger.log(Level.INFO, "FMClientManager : Client connection received : Unique ID - {0}", uniqueId);
        }
    
    @Override
    public void onSocketReady()
    {
        try{
            fmLogger.log(Level.INFO,"{0} - onSocketReady", uniqueId);
            // Code that uses fmJsonFormatter must run after this call.
            fmJsonFormatter = fmSession.getFMJsonFormatter();
        }catch(Exception ex){
            fmLogger.log(Level.SEVERE,uniqueId+ " - Exception at OnSocketReady",ex);
        }
    }
    
    protected abstract boolean isValidInitParams();

    @Override
    public void onTextMessage(String textData) {
        fmSession.setLastSessionContactTime();
    }
    
    @Override
    public void onBinaryMessage(byte[] binaryData) {
       fmSession.setLastSessionContactTime();
    }
    
    @Override
    public void onSocketClose(String closeReason) {
        
        fmLogger.log(Level.INFO, "{0} - OnSocketClose with CloseReason : {1}", new Object[]{uniqueId,closeReason});
        // A duplicate shares its client id with the connection already registered. Skipping the
        // removal keeps that registered entry in the session.
        if(!isDuplicateClient) {
            onClientClose();
            GatewaySessionManager.getInstance().removeClientFromSession(ToolConstants.ToolID.FILE_MANAGER, sessionId, getClientId());
        }
    }
    
    @Override
    public void onSocketError(Throwable error) {
        // Error handling mirrors close: the same duplicate check, the subclass cleanup, and then
        // removal from the session.
        fmLogger.log(Level.INFO,"{0} - OnSocketError with Message : {1}", new Object[]{uniqueId,error.getMessage()});
        if(!isDuplicateClient) {
            onClientClose();
            GatewaySessionManager.getInstance().removeClientFromSession(ToolConstants.ToolID.FILE_MANAGER, sessionId, getClientId());
        }
    }

    public abstract void onClientClose();
    
}
