/*
 * Sends one GET to the DEP service for a token and returns the reply body as JSON; only this
 * package can call it.
 */
package com.me.mdm.server.adep;

import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Calls the Apple DEP service at the address the SyM parameter DEP_SERVICE_URL names, with the
 * session token stored for the DEP token (DEPTokenDetails.SESSION_TOKEN).
 */
class DEPServiceClient {

    static JSONObject get(Long tokenID, String path) throws Exception {
        String base = MDMUtil.getSyMParameter("DEP_SERVICE_URL");
        // A blank or unset address fails with IOException before any connection is made.
        if (base == null || base.trim().isEmpty()) {
            throw new IOException("No DEP service address is set");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        Object session = DBUtil.getValueFromDB("DEPTokenDetails", "TOKEN_ID", tokenID, "SESSION_TOKEN");
        // Without a stored session token the request goes out with no auth header.
        if (session != null) {
            connection.setRequestProperty("X-ADM-Auth-Session", (String) session);
        }
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            // Any status other than 200, other 2xx codes included, throws SyMException carrying
            // the status as its code and as its message argument.
            throw new SyMException(status, "DEP service answered " + status, "mdm.dep.service_error", new Object[]{status});
        }
        try (InputStream in = connection.getInputStream()) {
            // The body must be a JSON object; any other body makes the JSONObject constructor
            // throw.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
