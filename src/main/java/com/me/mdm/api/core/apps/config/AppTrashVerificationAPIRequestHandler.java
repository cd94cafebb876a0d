/*
 * Serves a GET that asks the app facade to verify a trash activity, passing the request as JSON,
 * and returns the result under RESPONSE with status 200.
 */
package com.me.mdm.api.core.apps.config;

import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.api.factory.MDMRestAPIFactoryProvider;
import com.me.mdm.server.apps.AppFacade;

import org.json.JSONObject;

/**
 * Handles Apps Trash verification activity
 */
public class AppTrashVerificationAPIRequestHandler extends ApiRequestHandler {

    private AppFacade app = MDMRestAPIFactoryProvider.getAppFacade();
    
    @Override
    public Object doGet(APIRequest apiRequest) throws APIHTTPException {
        JSONObject responseObject = new JSONObject();
        try {
            responseObject.put("RESPONSE", app.verifyTrashActivity(apiRequest.toJSONObject()));
            responseObject.put("status", 200);
            return responseObject;
        } catch (Exception e) {
            // An APIHTTPException passes through untouched; any other exception becomes COM0004
            // with the original kept as the cause.
            if (e instanceof APIHTTPException) {
                throw (APIHTTPException) e;
            }
            throw new APIHTTPException("COM0004", e);
        }
    }
}
