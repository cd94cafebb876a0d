/*
 * Three calls scoped to a customer id: check whether Assist is integrated, open a session returned
 * as JSON, and get the session URL.
 */
package com.me.mdm.server.factory;

import org.json.JSONObject;

public interface AssistAuthTokenHandlerAPI
{
    boolean isAssistIntegrated(Long customerId);

    JSONObject generateSession(Long customerId);

    String getAssistSessionUrl(Long customerId);
}
