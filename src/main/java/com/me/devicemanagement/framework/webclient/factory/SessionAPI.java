package com.me.devicemanagement.framework.webclient.factory;

import javax.servlet.http.HttpServletRequest;

/**
 * Keeps values in the user's web session.
 */
public interface SessionAPI {

    void addToSession(HttpServletRequest request, String key, Object value);

    Object getSessionAttribute(HttpServletRequest request, String key);

    void removeSessionAttribute(HttpServletRequest request, String key);
}
