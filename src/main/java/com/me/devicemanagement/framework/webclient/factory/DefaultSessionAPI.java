package com.me.devicemanagement.framework.webclient.factory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Session values kept in the servlet container's HTTP session.
 */
class DefaultSessionAPI implements SessionAPI {

    @Override
    public void addToSession(HttpServletRequest request, String key, Object value) {
        request.getSession(true).setAttribute(key, value);
    }

    @Override
    public Object getSessionAttribute(HttpServletRequest request, String key) {
        HttpSession session = request.getSession(false);
        return session == null ? null : session.getAttribute(key);
    }

    @Override
    public void removeSessionAttribute(HttpServletRequest request, String key) {
        HttpSession session = request.getSession(false);
        if (session != null) {
            session.removeAttribute(key);
        }
    }
}
