/*
 * Gets, adds and removes password policy settings, each driven by a request JSONObject. Failures
 * surface as APIHTTPException.
 */
package com.me.mdm.server.factory;

import com.me.mdm.api.error.APIHTTPException;

import org.json.JSONObject;

public interface PasswordPolicyAPI
{
    public JSONObject getPasswordPolicyDetails(JSONObject requestJSON) throws APIHTTPException;

    public JSONObject addPasswordPolicy(JSONObject requestJSON) throws APIHTTPException;

    /**
     * Removal returns nothing, so callers learn of failure only through the declared
     * APIHTTPException.
     */
    public void removePasswordPolicy(JSONObject requestJSON) throws APIHTTPException;
}
