/*
 * Gets, adds and removes two-factor authentication settings from a request JSONObject. Each method
 * declares APIHTTPException, and removal returns nothing.
 */
package com.me.mdm.server.factory;

import com.me.mdm.api.error.APIHTTPException;

import org.json.JSONObject;

public interface TwoFactorAuthenticationAPI
{
    public JSONObject getTFADetails(JSONObject requestJSON) throws APIHTTPException;

    public JSONObject addTFA(JSONObject requestJSON) throws APIHTTPException;

    public void removeTFA(JSONObject requestJSON) throws APIHTTPException;
}
