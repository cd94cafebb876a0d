/*
 * Reads properties of the MSI file at the given path into a JSONObject, declaring JSONException.
 */
package com.me.mdm.server.factory;

import org.json.JSONException;
import org.json.JSONObject;

public interface MDMWinAppExtractorAPI
{
    public JSONObject getMSIProperties(String msiPath)  throws JSONException;
}
