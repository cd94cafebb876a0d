package com.me.devicemanagement.onpremise.server.admin;

import org.json.simple.JSONObject;

/**
 * Told when a custom column is added, changed or deleted.
 */
public interface CustomColumnListener
{
    void customColumnAdded(JSONObject customColumn);

    void customColumnModified(JSONObject customColumn);

    /**
     * Called before the column and its description rows are removed.
     */
    void customColumnDeleted(JSONObject customColumn);
}
