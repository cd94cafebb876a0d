package com.me.mdm.onpremise.remotesession;

import com.me.mdm.server.factory.AssistAuthTokenHandlerAPI;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * The on-premise server's remote-assist integration: a customer is integrated once it logged in
 * to an assist account; sessions are opened on the assist service's web address for the account.
 */
public class AuthTokenHandlerOnPremiseImpl implements AssistAuthTokenHandlerAPI {

    /**
     * A customer counts as integrated only when AUTH_TOKEN is stored. A read failure counts as not
     * integrated.
     */
    @Override
    public boolean isAssistIntegrated(Long customerId) {
        try {
            return new AssistAuthTokenHandler().getAssistAccountDetails(customerId).has("AUTH_TOKEN");
        } catch (Exception ex) {
            Logger.getLogger("MDMRemoteControlLogger").log(Level.WARNING, "Cannot read the assist account", ex);
            return false;
        }
    }

    /** {Status, session_url} for a new session, or Status Failure when no account is integrated. */
    @Override
    public JSONObject generateSession(Long customerId) {
        String url = getAssistSessionUrl(customerId);
        // Failure is also returned when ASSIST_SESSION_URL is unset or the read fails, because
        // getAssistSessionUrl returns null in both cases.
        return url == null ? new JSONObject().put("Status", "Failure") : new JSONObject().put("Status", "Success").put("session_url", url);
    }

    @Override
    public String getAssistSessionUrl(Long customerId) {
        try {
            JSONObject account = new AssistAuthTokenHandler().getAssistAccountDetails(customerId);
            String base = com.adventnet.sym.server.mdm.util.MDMUtil.getSyMParameter("ASSIST_SESSION_URL");
            // For example, base B and token T give B?authtoken=T. The token is appended exactly as
            // stored.
            return !account.has("AUTH_TOKEN") || base == null ? null : base + "?authtoken=" + account.getString("AUTH_TOKEN");
        } catch (Exception ex) {
            // Any failure gives null, which callers read as no session.
            return null;
        }
    }
}
