/*
 * Reads personalization settings as JSON and updates them from a request JSONObject, returning the
 * result as JSON.
 */
package com.me.mdm.server.factory;

import org.json.JSONObject;

public interface PersonalizationAPI
{
    public JSONObject getPersonalizeSettings();

    public JSONObject updatePersonalisationSettings(JSONObject requestJSON);
}
