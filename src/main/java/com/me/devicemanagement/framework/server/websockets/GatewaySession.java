package com.me.devicemanagement.framework.server.websockets;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A session of one tool on the gateway (a remote control, a file transfer, a chat...) with the
 * clients taking part in it, by client id, and the time it started.
 */
public class GatewaySession {

    private final String sessionId;
    private final Logger logger;
    /**
     * Concurrent so broadcasts and endSession can iterate while clients join or leave on other
     * threads.
     */
    protected Map<Long, ClientManager> participantsMap = new ConcurrentHashMap<>();
    private final long startTime = System.currentTimeMillis();

    public GatewaySession(String sessionId, Logger logger) {
        this.sessionId = sessionId;
        this.logger = logger;
    }

    public String getSessionId() {
        return sessionId;
    }

    /** When the session was opened, in milliseconds since the epoch. */
    public long getStartTime() {
        return startTime;
    }

    public int getParticipantsCount() {
        return participantsMap.size();
    }

    /** The participant with this client id, or null. */
    public ClientManager getClient(Long clientId) {
        return participantsMap.get(clientId);
    }

    public Map<Long, ClientManager> getParticipantsMap() {
        return participantsMap;
    }

    /** Adds the client; each participant and the new client listen to each other. */
    public void addClient(Long clientId, ClientManager newClient) {
        // Pairing runs before the put, so the new client never ends up listening to itself.
        for (ClientManager existing : participantsMap.values()) {
            existing.addListenerClient(newClient);
            newClient.addListenerClient(existing);
        }
        participantsMap.put(clientId, newClient);
    }

    /** Removes the client and stops the others listening to it. */
    public void removeClient(Long clientId) {
        // Removed first, so a broadcast started after this no longer reaches it; the removed
        // client's own listener map is left as it is.
        ClientManager client = participantsMap.remove(clientId);
        if (client != null) {
            for (ClientManager other : participantsMap.values()) {
                other.removeListenerClient(clientId);
            }
            // Called only when the id was a participant.
            onAfterRemovingClient(client);
        }
    }

    public void onAfterRemovingClient(ClientManager client) {
    }

    /** Sends the text to every participant. */
    public void broadcastToParticipants(String data, boolean blocking) {
        for (ClientManager client : participantsMap.values()) {
            try {
                client.getClientSocket().sendString(data, blocking);
            } catch (Exception ex) {
                logger.log(Level.WARNING, sessionId + " - Cannot send to client " + client.getClientId(), ex);
            }
        }
    }

    /** Ends the session: closes every participant's connection. */
    public void endSession() {
        // Closes the sockets directly: neither removeClient nor onAfterRemovingClient runs for
        // these clients.
        for (ClientManager client : participantsMap.values()) {
            client.closeSocket();
        }
        participantsMap.clear();
        logger.log(Level.INFO, "{0} - Session ended", sessionId);
    }
}
