/*
 * Keeps the gateway's sessions in a two-level map, from tool id to session id to GatewaySession,
 * behind a lazily created singleton. Lookups return null for an unknown tool or session. Adding or
 * removing a client delegates to the session and throws SocketFrameworkException when the session
 * is not found. Terminating a session drops it from the map before ending it.
 */
package com.me.devicemanagement.framework.server.websockets;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The gateway's sessions, kept by tool id and session id.
 */
public class GatewaySessionManager {

    private static final Logger LOGGER = Logger.getLogger(GatewaySessionManager.class.getName());
    private static GatewaySessionManager manager;
    /**
     * Both levels are ConcurrentHashMaps, which reject null keys, so lookups guard against a null
     * session id instead of passing it through.
     */
    private final Map<Integer, Map<String, GatewaySession>> sessions = new ConcurrentHashMap<>();

    public static synchronized GatewaySessionManager getInstance() {
        if (manager == null) {
            manager = new GatewaySessionManager();
        }
        return manager;
    }

    public void addToSessionMap(Integer toolId, GatewaySession session) {
        // computeIfAbsent creates a tool's inner map atomically. A session with an id already
        // present replaces the earlier one without ending it.
        sessions.computeIfAbsent(toolId, t -> new ConcurrentHashMap<>()).put(session.getSessionId(), session);
    }

    /** The tool's session with this id, or null. */
    public GatewaySession getSessionObject(Integer toolId, String sessionId) {
        Map<String, GatewaySession> map = sessions.get(toolId);
        return map == null || sessionId == null ? null : map.get(sessionId);
    }

    public boolean isSessionAlreadyExist(Integer toolId, String sessionId) {
        return getSessionObject(toolId, sessionId) != null;
    }

    public void addClientToSession(Integer toolId, String sessionId, ClientManager client) throws SocketFrameworkException {
        GatewaySession session = getSessionObject(toolId, sessionId);
        if (session == null) {
            throw new SocketFrameworkException("No session " + sessionId + " of tool " + toolId);
        }
        session.addClient(client.getClientId(), client);
    }

    public void removeClientFromSession(Integer toolId, String sessionId, Long clientId) throws SocketFrameworkException {
        GatewaySession session = getSessionObject(toolId, sessionId);
        if (session == null) {
            throw new SocketFrameworkException("No session " + sessionId + " of tool " + toolId);
        }
        session.removeClient(clientId);
    }

    /** Ends the tool's session and forgets it. */
    public void terminateSession(Integer toolId, String sessionId) {
        Map<String, GatewaySession> map = sessions.get(toolId);
        // The session is removed before it is ended, so concurrent lookups stop finding it. An
        // unknown session is ignored here, while the client methods throw. The tool's inner map
        // stays in place even when it becomes empty.
        GatewaySession session = map == null || sessionId == null ? null : map.remove(sessionId);
        if (session != null) {
            session.endSession();
            LOGGER.log(Level.INFO, "Session {0} of tool {1} terminated", new Object[]{sessionId, toolId});
        }
    }
}
