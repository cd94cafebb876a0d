package com.me.devicemanagement.framework.server.websockets;

/**
 * A client that reads its incoming data itself from its SyncSocket.
 */
public abstract class SyncClientManager extends ClientManager {

    /**
     * The gateway gives such a client a SyncSocket and runs no read loop for it.
     */
    public SyncClientManager(ClientDetails clientDetails) {
        super(clientDetails);
    }
}
