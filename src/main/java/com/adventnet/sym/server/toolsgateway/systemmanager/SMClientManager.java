/*
 * Base for System Manager websocket connections. The constructor captures the session id, fetches
 * the shared SMSession for the SM tool and caches the socket and a "clientType:clientId" log
 * prefix. When the socket is ready, the session's shares and device manager formatters are copied
 * in. Every text message refreshes the session's contact time. A close and a socket error take the
 * same path: unless the connection was flagged as a duplicate, the subclass's onClientClose runs
 * and the client is then removed from the gateway session.
 */
package com.adventnet.sym.server.toolsgateway.systemmanager;

import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.toolsgateway.util.ToolsJSONDataFormatter;
import com.me.devicemanagement.framework.server.websockets.AsyncClientManager;
import com.me.devicemanagement.framework.server.websockets.AsyncSocket;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class SMClientManager extends AsyncClientManager {

        protected String sessionId;
        protected Long webClientID;
        String uniqueId;
        protected AsyncSocket clientSocket;
        protected SMSession smSession;
        protected static final boolean BLOCKING_SEND = true;
        protected ToolsJSONDataFormatter sharesJsonFormatter;
        protected ToolsJSONDataFormatter devMgrJsonFormatter;               
        /**
         * A rejected duplicate has the same client id as the connection already present. Skipping
         * cleanup for it keeps its close from removing the original client from the session.
         */
        protected boolean isDuplicateClient;
        protected Logger smLogger = Logger.getLogger("SystemManagerLogger");

        public SMClientManager(ClientDetails clientObj) {
            super(clientObj);
            this.sessionId = super.getSessionId();
            this.smSession = (SMSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.SM, this.sessionId);
            this.clientSocket = this.getClientSocket();
            // Used only as a log prefix, in the form clientType:clientId.
            this.uniqueId = this.getClientType() + ":" + this.getClientId();
            this.webClientID = this.getClientId();
            this.isDuplicateClient = false;
            smLogger.log(Level.INFO, "#######################################################################");
            smLogger.log(Level.INFO, "SMClientManager : Client connection received : Unique ID - " + this.uniqueId);
        }

        @Override
        public void onSocketReady() {
            try {
                smLogger.log(Level.INFO, "" + this.uniqueId + " - onSocketReady");
                this.sharesJsonFormatter = this.smSession.getSharesJsonFormatter();
                this.devMgrJsonFormatter = this.smSession.getDevMgrJsonFormatter();
            } catch (Exception ex) {
                smLogger.log(Level.SEVERE, this.uniqueId + " - Exception at OnSocketReady", ex);
            }
        }

        protected abstract boolean isValidInitParams();

        @Override
        public void onTextMessage(String textData) {
            this.smSession.setLastSessionContactTime();
        }

        @Override
        public void onBinaryMessage(byte[] binaryData) {
            // Concatenating the array logs its identity, not its contents; binary frames are
            // otherwise ignored.
            smLogger.log(Level.INFO, "" + this.uniqueId + " - Binary data received : " + binaryData);
        }

        @Override
        public void onSocketClose(String closeReason) {
            smLogger.log(Level.INFO, "" + this.uniqueId + " - OnSocketClose with CloseReason : " + closeReason);
            if (!this.isDuplicateClient) {
                // onClientClose runs before removal, so the subclass still counts this client
                // among the session's participants.
                this.onClientClose();
                GatewaySessionManager.getInstance().removeClientFromSession(ToolConstants.ToolID.SM, this.sessionId, this.getClientId());
            }
        }

        @Override
        public void onSocketError(Throwable error) {
            smLogger.log(Level.INFO, "" + this.uniqueId + " - OnSocketError with Message : " + error.getMessage());
            if (!this.isDuplicateClient) {
                this.onClientClose();
                GatewaySessionManager.getInstance().removeClientFromSession(ToolConstants.ToolID.SM, this.sessionId, this.getClientId());
            }
        }

        public abstract void onClientClose();

    }
