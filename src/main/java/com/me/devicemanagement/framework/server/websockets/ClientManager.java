package com.me.devicemanagement.framework.server.websockets;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One client connected to the gateway (an agent or a web console): its identity, its socket, and the
 * clients of the same session that listen to what it sends. The gateway calls onSocketReady once the
 * client is connected and onSocketClose or onSocketError when the connection ends.
 */
public abstract class ClientManager {

    private static final Logger LOGGER = Logger.getLogger(ClientManager.class.getName());
    private final ClientDetails details;
    /**
     * Keyed by client id, so adding a client whose id is already present replaces the earlier one.
     * Concurrent because sessions change it while broadcasts iterate over it.
     */
    private final Map<Long, ClientManager> listeners = new ConcurrentHashMap<>();
    private final long connectedTime = System.currentTimeMillis();
    /**
     * Volatile because the gateway's reader thread writes it on each received frame while other
     * threads read it. It starts equal to the connection time.
     */
    private volatile long lastContactTime = connectedTime;

    public ClientManager(ClientDetails clientDetails) {
        this.details = clientDetails;
    }

    public Long getClientId() {
        return details.clientId;
    }

    public String getClientType() {
        return details.clientType;
    }

    public String getSessionId() {
        return details.sessionId;
    }

    /** A parameter the client connected with. */
    public String getRequestParameter(String name) {
        return details.requestParameters.get(name);
    }

    /** The name the client connected under ("clientName", else "userName" of its parameters). */
    public String getClientName() {
        String name = getRequestParameter("clientName");
        return name != null ? name : getRequestParameter("userName");
    }

    public AsyncSocket getClientSocket() {
        return details.socket;
    }

    /** When the client connected. */
    public long getConnectedTime() {
        return connectedTime;
    }

    public long getLastContactTime() {
        return lastContactTime;
    }

    /**
     * Package-private; the gateway's read loop calls it for every frame, the close frame included.
     */
    void setLastContactTime() {
        lastContactTime = System.currentTimeMillis();
    }

    public void addListenerClient(ClientManager client) {
        listeners.put(client.getClientId(), client);
    }

    public void removeListenerClient(Long clientId) {
        listeners.remove(clientId);
    }

    public ClientManager getListener(Long clientId) {
        return listeners.get(clientId);
    }

    public int getNumberOfListeners() {
        return listeners.size();
    }

    /**
     * A live view of the map's keys: it follows later changes, and removing an id through it also
     * removes that listener.
     */
    public Set<Long> getListenerClientIdSet() {
        return listeners.keySet();
    }

    /** Sends the text to one listening client of this client. */
    public void sendToListener(Long clientId, String data, boolean blocking) throws SocketFrameworkException, java.io.UnsupportedEncodingException {
        // An id that is not a listener throws instead of being ignored; the socket's own send
        // failures propagate as they are.
        ClientManager listener = listeners.get(clientId);
        if (listener == null) {
            throw new SocketFrameworkException("Client " + clientId + " does not listen to " + getClientId());
        }
        listener.getClientSocket().sendString(data, blocking);
    }

    /** Sends the bytes to one listening client of this client. */
    public void sendToListener(Long clientId, byte[] data, boolean blocking) throws SocketFrameworkException {
        ClientManager listener = listeners.get(clientId);
        if (listener == null) {
            throw new SocketFrameworkException("Client " + clientId + " does not listen to " + getClientId());
        }
        listener.getClientSocket().sendBytes(data, blocking);
    }

    /** Sends the text to every listening client; one that fails does not stop the others. */
    public void broadcastToListeners(String data, boolean blocking) {
        // Iterates a concurrent map, so listeners added or removed meanwhile may or may not
        // receive this message.
        for (ClientManager listener : listeners.values()) {
            try {
                listener.getClientSocket().sendString(data, blocking);
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Cannot send to client " + listener.getClientId(), ex);
            }
        }
    }

    public void broadcastToListeners(byte[] data, boolean blocking) {
        for (ClientManager listener : listeners.values()) {
            try {
                listener.getClientSocket().sendBytes(data, blocking);
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Cannot send to client " + listener.getClientId(), ex);
            }
        }
    }

    public void closeSocket() {
        details.socket.closeSocket();
    }

    public void onSocketReady() {
    }

    public void onSocketClose(String closeReason) {
    }

    public void onSocketError(Throwable error) {
    }
}
