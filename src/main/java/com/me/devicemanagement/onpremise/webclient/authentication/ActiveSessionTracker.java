package com.me.devicemanagement.onpremise.webclient.authentication;

import com.adventnet.authentication.Credential;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Keeps the console's open login sessions: a session counts from the login putting its
 * credential in it until it ends. To be registered as a listener of the web application.
 */
public class ActiveSessionTracker implements HttpSessionListener, HttpSessionAttributeListener
{
    /**
     * Maps an HTTP session id to its credential. A later credential in the same session replaces
     * the earlier one. Callbacks arrive on many request threads.
     */
    private static final Map<String, Credential> SESSIONS = new ConcurrentHashMap<String, Credential>();

    @Override
    public void attributeAdded(HttpSessionBindingEvent event)
    {
        if (event.getValue() instanceof Credential) {
            SESSIONS.put(event.getSession().getId(), (Credential) event.getValue());
        }
    }

    @Override
    public void attributeReplaced(HttpSessionBindingEvent event)
    {
        // On replace, the event carries the old value, so the new value is read from the session.
        Object value = event.getSession().getAttribute(event.getName());
        if (value instanceof Credential) {
            SESSIONS.put(event.getSession().getId(), (Credential) value);
        }
    }

    @Override
    public void attributeRemoved(HttpSessionBindingEvent event)
    {
        // Removing the credential stops counting the session even though the session stays open.
        if (event.getValue() instanceof Credential) {
            SESSIONS.remove(event.getSession().getId());
        }
    }

    @Override
    public void sessionCreated(HttpSessionEvent event)
    {
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent event)
    {
        // Ending a session drops its entry whether or not it held a credential.
        SESSIONS.remove(event.getSession().getId());
    }

    /** Login session ids of the open sessions, of one login or (null) of all. */
    public static List<String> getLoginSessionIds(Long loginId)
    {
        List<String> ids = new ArrayList<String>();
        for (Credential credential : SESSIONS.values()) {
            if (loginId == null || loginId.equals(credential.getLoginId())) {
                // Collects the credential's own session id, not the HTTP session id. A null id
                // becomes "null".
                ids.add(String.valueOf(credential.getSessionId()));
            }
        }
        return ids;
    }
}
