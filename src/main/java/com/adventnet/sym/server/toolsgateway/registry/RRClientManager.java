/*
 * Shared base for registry websocket clients. The constructor looks up the registry session for
 * the socket's session id through GatewaySessionManager. Text and binary messages refresh that
 * session's contact time. Closing or an error calls leaveSession, which runs the subclass's
 * onClientClose and then removes the client from the gateway session; a client flagged as a
 * duplicate skips both. Subclasses supply isValidInitParams and onClientClose.
 */
package com.adventnet.sym.server.toolsgateway.registry;

import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.toolsgateway.util.ToolsJSONDataFormatter;
import com.me.devicemanagement.framework.server.websockets.AsyncClientManager;
import com.me.devicemanagement.framework.server.websockets.AsyncSocket;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Shared base for remote registry socket clients (agent and browser): resolves the registry
 * session from the socket's session id, keeps its contact time current and leaves the session
 * when the socket closes.
 */
public abstract class RRClientManager extends AsyncClientManager
{
    protected String sessionId;
    protected Long webClientID;
    String uniqueId;
    protected AsyncSocket clientSocket;
    protected RRSession remRegSession;
    protected boolean isDuplicateClient;
    protected ToolsJSONDataFormatter registryJsonFormatter;
    protected Logger remRegLogger = Logger.getLogger("RemoteRegistryGatewayLogger");

    public RRClientManager(ClientDetails clientObj)
    {
        super(clientObj);
        sessionId = getSessionId();
        // The result can be null here; every later use of remRegSession checks for null, so a
        // client without a session still connects but refreshes nothing.
        remRegSession = (RRSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.REGISTRY, sessionId);
        clientSocket = getClientSocket();
        // The client type and id joined by a colon, for example type T and id 12 give "T:12"; it
        // is used only as the log prefix.
        this.uniqueId = getClientType() + ":" + getClientId();
        this.webClientID = getClientId();
        remRegLogger.log(Level.INFO, "RRClientManager : Client connection received : Unique ID - {0}", uniqueId);
    }

    @Override
    public void onSocketReady()
    {
        remRegLogger.log(Level.INFO, "{0} - onSocketReady", uniqueId);
        if (remRegSession != null) {
            // The formatter comes from the session once the socket is ready and stays null when
            // there is no session.
            registryJsonFormatter = remRegSession.getRegistryJsonFormatter();
        }
    }

    public abstract boolean isValidInitParams();

    @Override
    public void onTextMessage(String textData)
    {
        if (remRegSession != null) {
            // Subclasses that override these handlers must call super, or the session's contact
            // time is not refreshed.
            remRegSession.setLastSessionContactTime();
        }
    }

    @Override
    public void onBinaryMessage(byte[] binaryData)
    {
        if (remRegSession != null) {
            remRegSession.setLastSessionContactTime();
        }
    }

    @Override
    public void onSocketClose(String closeReason)
    {
        remRegLogger.log(Level.INFO, "{0} - OnSocketClose with CloseReason : {1}", new Object[]{uniqueId, closeReason});
        leaveSession();
    }

    @Override
    public void onSocketError(Throwable error)
    {
        remRegLogger.log(Level.INFO, "{0} - OnSocketError with Message : {1}", new Object[]{uniqueId, error.getMessage()});
        leaveSession();
    }

    private void leaveSession()
    {
        // A client flagged as a duplicate leaves without calling onClientClose and without
        // removing its id from the gateway session.
        if (isDuplicateClient) {
            return;
        }
        // The subclass cleanup runs before the removal; a failure in the removal is only logged
        // and is not rethrown.
        onClientClose();
        try {
            GatewaySessionManager.getInstance().removeClientFromSession(ToolConstants.ToolID.REGISTRY, sessionId, getClientId());
        } catch (Exception ex) {
            remRegLogger.log(Level.WARNING, uniqueId + " - Cannot leave the session", ex);
        }
    }

    /**
     * Hook for a subclass's own cleanup, called from leaveSession on each close or error of a
     * client not flagged as a duplicate.
     */
    public abstract void onClientClose();
}
