package com.me.devicemanagement.framework.webclient.common;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

/**
 * Common web-client helpers that need the servlet context.
 */
public class DMWebClientCommonUtil {

    /** The web application's folder on disk, ending with a separator. */
    public static String getWebappsContextPath(HttpServletRequest request) {
        String path = request.getServletContext().getRealPath("/");
        if (path == null) {
            path = System.getProperty("server.home", ".") + File.separator + "webapps" + File.separator + "ROOT";
        }
        return path.endsWith(File.separator) ? path : path + File.separator;
    }
}
