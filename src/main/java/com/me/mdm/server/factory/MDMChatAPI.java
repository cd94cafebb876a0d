/*
 * Builds basic chat info as JSON from a request JSONObject, and separately supplies a user email
 * string.
 */
package com.me.mdm.server.factory;

import org.json.JSONObject;

public interface MDMChatAPI
{
    JSONObject getBasicChatInfo(JSONObject requestJSON);

    String getUserEmail();
}
