/*
 * Serves a GET that hands the request, as JSON, to the app facade for a sign-up URL and returns it
 * under RESPONSE with status 200.
 */
package com.me.mdm.api.core.apps.config;

import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.api.factory.MDMRestAPIFactoryProvider;
import com.me.mdm.server.apps.AppFacade;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles app sign up URL
 * 1. Get Signup URL
 */

public class AppAccountURLAPIRequestHandler extends ApiRequestHandler  {

    private AppFacade app = MDMRestAPIFactoryProvider.getAppFacade();
    
    @Override
    public Object doGet(APIRequest apiRequest) throws APIHTTPException {
        try {
            JSONObject responseDetails=new JSONObject();
            responseDetails.put("status", 200);
            responseDetails.put("RESPONSE", app.getSignUpURL(apiRequest.toJSONObject()));
            return responseDetails;
        } catch (JSONException ex) {
            // Only a JSONException reaches this mapping to COM0004; other exceptions from the
            // facade propagate unchanged.
            throw new APIHTTPException("COM0004");
        }
    }
}
