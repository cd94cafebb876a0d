// Stand-in for a session of the remote-control gateway (com.adventnet.mycomputer.gateway.Session).
package com.adventnet.mycomputer.gateway;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A remote-control meeting in the gateway, by meeting key: its viewers and the messages waiting
 * for the agent. All live sessions are in {@link #ID_TO_SESSION_MAP}.
 */
public class Session {

    public static final Map<Long, Session> ID_TO_SESSION_MAP = new ConcurrentHashMap<>();

    public final List<Viewer> viewerList = new CopyOnWriteArrayList<>();
    private final List<String> agentMessages = new CopyOnWriteArrayList<>();

    public static Session getSession(long meetingKey) {
        return ID_TO_SESSION_MAP.get(meetingKey);
    }

    /** Queues a message for the agent of the session with this key, if it is live. */
    public static void agentMessages(Long meetingKey, String message) {
        Session session = meetingKey == null ? null : ID_TO_SESSION_MAP.get(meetingKey);
        if (session != null) {
            session.agentMessages.add(message);
        }
    }

    public void sendMessageToViewer(String message) {
        for (Viewer viewer : viewerList) {
            viewer.pendingMessages.add(message);
        }
    }

    public Viewer getViewer(long clientId) {
        for (Viewer viewer : viewerList) {
            if (viewer.getClientId() != null && viewer.getClientId() == clientId) {
                return viewer;
            }
        }
        return null;
    }
}
