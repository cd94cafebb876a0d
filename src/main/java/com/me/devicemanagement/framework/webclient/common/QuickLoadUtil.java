package com.me.devicemanagement.framework.webclient.common;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends the browser on to another page of the console after a form post, so that a reload
 * does not post again.
 */
public class QuickLoadUtil {

    private static final Logger LOGGER = Logger.getLogger(QuickLoadUtil.class.getName());

    public static void redirectURL(String url, HttpServletRequest request, HttpServletResponse response) {
        try {
            String target = url.startsWith("/") ? request.getContextPath() + url : url;
            response.sendRedirect(response.encodeRedirectURL(target));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot redirect to " + url, e);
        }
    }
}
