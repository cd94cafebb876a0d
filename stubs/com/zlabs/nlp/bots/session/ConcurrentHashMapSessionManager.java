// Stand-in for the chat bot library's session store (com.zlabs.nlp.bots.session.ConcurrentHashMapSessionManager).
package com.zlabs.nlp.bots.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Keeps each user's conversation state (the entities found so far) in memory.
 */
public class ConcurrentHashMapSessionManager {

    private final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();

    public JSONObject getSession(String userId) {
        return sessions.computeIfAbsent(userId, id -> new JSONObject());
    }
}
