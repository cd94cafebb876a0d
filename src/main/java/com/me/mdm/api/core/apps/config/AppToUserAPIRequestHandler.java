/*
 * Assigns apps to managed users on POST and withdraws them on DELETE, both by passing the request
 * as JSON to the app facade. Each replies with status 202 and no RESPONSE body.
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
 * Handles Apps to User associations
 * 1. Associate Apps to User.
 * 2. Take Apps back from Users.
 */
public class AppToUserAPIRequestHandler extends ApiRequestHandler {

    AppFacade appFacade = MDMRestAPIFactoryProvider.getAppFacade();

    @Override
    public Object doPost(APIRequest apiRequest) throws APIHTTPException {
        try {
            JSONObject responseDetails = new JSONObject();
            appFacade.associateAppsToManagedUsers(apiRequest.toJSONObject());
            // Status is set only after the facade call returns, so a failed association never
            // produces a 202 reply.
            responseDetails.put("status", 202);
            return responseDetails;
        } catch (JSONException ex) {
            throw new APIHTTPException("COM0004");
        }
    }

    @Override
    public Object doDelete(APIRequest apiRequest) throws APIHTTPException {
        try {
            JSONObject responseDetails = new JSONObject();
            appFacade.disassociateAppsToManagedUsers(apiRequest.toJSONObject());
            responseDetails.put("status", 202);
            return responseDetails;
        } catch (JSONException ex) {
            // Only JSONException maps to COM0004; any other exception from the facade leaves this
            // method unchanged.
            throw new APIHTTPException("COM0004");
        }
    }
}
