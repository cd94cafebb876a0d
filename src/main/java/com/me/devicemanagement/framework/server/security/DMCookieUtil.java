package com.me.devicemanagement.framework.server.security;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Makes the cookies the console sets: scoped to the web application, HTTP-only, and secure
 * when the request came over HTTPS.
 */
public class DMCookieUtil
{
    public static Cookie generateDMCookies(final HttpServletRequest request, final String name, final String value)
    {
        // A null value becomes an empty cookie, because the Cookie constructor is given "" rather
        // than null.
        final Cookie cookie = new Cookie(name, value == null ? "" : value);
        final String path = request.getContextPath();
        // A root context gives an empty path, so "/" is used to make the cookie cover the whole
        // application.
        cookie.setPath(path == null || path.isEmpty() ? "/" : path);
        cookie.setHttpOnly(true);
        // Set to secure only over HTTPS, so plain HTTP installs still get the cookie back.
        cookie.setSecure(request.isSecure());
        return cookie;
    }
}
