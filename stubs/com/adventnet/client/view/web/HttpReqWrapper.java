// Stand-in for the platform client framework's request of background renderings (com.adventnet.client.view.web).
package com.adventnet.client.view.web;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

/**
 * The request that views are rendered with when no user asked for them (scheduled reports, mail
 * alerts): it holds the parameters, attributes and session attributes that the caller and the
 * view set; it has no user, so it is in no role.
 */
public class HttpReqWrapper extends HttpServletRequestWrapper {

    private final String contextPath;
    private final Map<String, String[]> parameters = new HashMap<>();
    private final Map<String, Object> attributes = new HashMap<>();
    private final Map<String, Object> sessionAttributes = new HashMap<>();
    private final HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(),
            new Class[] {HttpSession.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getAttribute":
                        return sessionAttributes.get(args[0]);
                    case "setAttribute":
                        return sessionAttributes.put((String) args[0], args[1]);
                    case "removeAttribute":
                        return sessionAttributes.remove(args[0]);
                    case "getAttributeNames":
                        return Collections.enumeration(sessionAttributes.keySet());
                    case "getId":
                        // Every session of this stub gives the same id, background, whereas a
                        // servlet container gives each HttpSession its own unique identifier.
                        return "background";
                    default:
                        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }
            });

    public HttpReqWrapper(String contextPath) {
        super((HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class[] {HttpServletRequest.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : type == long.class ? (Object) 0L : null;
                }));
        this.contextPath = contextPath;
    }

    public void setParameter(String name, String value) {
        parameters.put(name, new String[] {value});
    }

    @Override
    public String getParameter(String name) {
        String[] values = parameters.get(name);
        return values == null ? null : values[0];
    }

    @Override
    public String[] getParameterValues(String name) {
        return parameters.get(name);
    }

    @Override
    public Map<String, String[]> getParameterMap() {
        return Collections.unmodifiableMap(parameters);
    }

    @Override
    public Enumeration<String> getParameterNames() {
        return Collections.enumeration(parameters.keySet());
    }

    @Override
    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    @Override
    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    @Override
    public void removeAttribute(String name) {
        attributes.remove(name);
    }

    @Override
    public Enumeration<String> getAttributeNames() {
        return Collections.enumeration(attributes.keySet());
    }

    @Override
    public String getContextPath() {
        return contextPath;
    }

    @Override
    public HttpSession getSession() {
        return session;
    }

    @Override
    public HttpSession getSession(boolean create) {
        return session;
    }
}
