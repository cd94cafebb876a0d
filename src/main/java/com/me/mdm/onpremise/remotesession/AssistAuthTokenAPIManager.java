/*
 * Posts an email address and password as a form to the assist accounts address named by the SyM
 * parameter ASSIST_ACCOUNTS_URL, and turns the reply into a small status object. The body is read
 * from the normal stream for codes below 400 and from the error stream otherwise, so a rejected
 * login still yields its CAUSE text. Only an HTTP 200 reply that carries AUTHTOKEN counts as
 * success.
 */
package com.me.mdm.onpremise.remotesession;

import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Logs in to the remote-assist service (at the address the SyM parameter ASSIST_ACCOUNTS_URL
 * names) to get an auth token for the account.
 */
public class AssistAuthTokenAPIManager {

    /** {Status: Success, Authtoken, domain} or {Status: Failure, Remarks}; IOException when the service cannot be reached. */
    public JSONObject generateAuthtoken(String emailID, String password, Long customerID) throws Exception {
        String url = MDMUtil.getSyMParameter("ASSIST_ACCOUNTS_URL");
        // A blank or unset address stops the call before any connection is opened.
        if (url == null || url.trim().isEmpty()) {
            throw new java.io.IOException("no assist service address is set");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Both values are URL-encoded, so an & or = inside the password cannot split the form
        // fields; SCOPE is always assist.
        String form = "EMAIL_ID=" + URLEncoder.encode(emailID, "UTF-8") + "&PASSWORD=" + URLEncoder.encode(password, "UTF-8") + "&SCOPE=assist";
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        JSONObject answer;
        // getErrorStream can return null, and the next line turns that into an empty object.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            String body = in == null ? "{}" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // A body that does not start with { (an HTML error page, for example) becomes an empty
            // object, which then falls to Failure with the default remark.
            answer = body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject();
        }
        JSONObject result = new JSONObject();
        // Example: a 401 reply with {"CAUSE":"x"} gives Failure with Remarks x, and a 200 reply
        // without AUTHTOKEN gives Failure with mdm.assist.login_failed; DOMAIN defaults to com.
        if (status == HttpURLConnection.HTTP_OK && answer.has("AUTHTOKEN")) {
            result.put("Status", "Success");
            result.put("Authtoken", answer.getString("AUTHTOKEN"));
            result.put("domain", answer.optString("DOMAIN", "com"));
        } else {
            result.put("Status", "Failure");
            result.put("Remarks", answer.optString("CAUSE", "mdm.assist.login_failed"));
        }
        return result;
    }
}
