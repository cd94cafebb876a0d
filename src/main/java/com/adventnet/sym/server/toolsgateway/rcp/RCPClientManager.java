/*
 * Base for RCP WebSocket clients. The constructor builds a "type:id" log tag and looks up the
 * shared RCPSession for the client's session id, onSocketReady caches that session's JSON
 * formatter, and each text frame refreshes the session's contact time. Close and error events
 * share one teardown path: it removes the client from the gateway session and then calls the
 * subclass hook onClientClose, unless the client is flagged as a duplicate. Subclasses override
 * the ready and message callbacks and call these versions through super.
 */
package com.adventnet.sym.server.toolsgateway.rcp;

import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.toolsgateway.util.ToolsJSONDataFormatter;
import com.me.devicemanagement.framework.server.websockets.AsyncClientManager;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;
import com.me.devicemanagement.framework.server.websockets.SocketFrameworkException;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class RCPClientManager extends AsyncClientManager{
    
    protected String sessionId;
    /**
     * Package-visible so RCPSession can use it as a log prefix, such as "RCP_NATIVE:42".
     */
    String uniqueId;
    protected ToolsJSONDataFormatter rcpJsonFormatter;
    protected RCPSession rcpSession;
    /**
     * When true, close and error events leave the session membership untouched and skip
     * onClientClose.
     */
    protected boolean isDuplicateClient;
    protected Logger rcpLogger = Logger.getLogger("RCPGatewayLogger");

    public RCPClientManager(ClientDetails clientObj) {
        super(clientObj);
        this.uniqueId = getClientType() + ":" + getClientId();
        this.sessionId = getSessionId();
        // The session is fetched once here and shared by every client manager with the same
        // session id.
        this.rcpSession = (RCPSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.RCP, this.sessionId);
        this.isDuplicateClient = false;
        rcpLogger.log(Level.INFO, "#######################################################################");
        rcpLogger.log(Level.INFO, "RCPClientManager : Client connection received : Unique ID - "  + uniqueId);
    }

    @Override
    public void onSocketReady() {
        
        try {
            rcpLogger.log(Level.INFO, uniqueId + " - onSocketReady");
            this.rcpJsonFormatter = rcpSession.getRcpJsonFormatter();
        } catch (Exception ex) {
            rcpLogger.log(Level.SEVERE, uniqueId + " - Exception at RCPClientManager::onSocketReady", ex);
        }
    }
    
    /**
     * The base check needs only a session id; subclasses add their own required parameters.
     */
    protected boolean isValidInitParams(){
        if (sessionId != null)  {
            return true;
        }
        
        return false;
    }
    
    @Override
    public void onTextMessage(String textData) {
        // Every text frame marks the session as contacted before any subclass handling runs.
        rcpSession.setLastSessionContactTime();
    }
    
    @Override
    public void onBinaryMessage(byte[] binaryData) {
        rcpLogger.log(Level.WARNING, uniqueId + " - Binary data received : " + binaryData);
    }

    @Override
    public void onSocketClose(String closeReason) {
        try {
            rcpLogger.log(Level.INFO, uniqueId + " - OnSocketClose with CloseReason : " + closeReason);
            if(!this.isDuplicateClient) {
                // Removal happens first, so onClientClose runs after this client has left the
                // session.
                GatewaySessionManager.getInstance().removeClientFromSession(ToolConstants.ToolID.RCP, sessionId, getClientId());
                onClientClose();
            }
        } catch (SocketFrameworkException sfe) {
            rcpLogger.log(Level.SEVERE, uniqueId + " - Socket framework exception - " + sfe.getLocalizedMessage());
        } catch (Exception ex) {
            rcpLogger.log(Level.SEVERE, uniqueId + " - Exception while performing client closing operations", ex);
        }
    }
    
    @Override
    public void onSocketError(Throwable error) {
        try {
            rcpLogger.log(Level.INFO, uniqueId + " - OnSocketError with Message : " + error.getMessage());
            if(!this.isDuplicateClient) {
                GatewaySessionManager.getInstance().removeClientFromSession(ToolConstants.ToolID.RCP, sessionId, getClientId());
                onClientClose();
            }
        }  catch (SocketFrameworkException sfe) {
            rcpLogger.log(Level.SEVERE, uniqueId + " - Socket framework exception - " + sfe.getLocalizedMessage());
        } catch (Exception ex) {
            rcpLogger.log(Level.SEVERE, uniqueId + " - Exception while performing client closing operations", ex);
        }
    }

    /**
     * Runs only for a non-duplicate client, after its removal from the session; any exception it
     * throws is logged by the close or error handler that called it.
     */
    protected abstract void onClientClose() throws Exception;
}
