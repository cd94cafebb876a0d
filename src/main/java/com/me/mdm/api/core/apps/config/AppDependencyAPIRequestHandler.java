/*
 * Serves a POST that passes the request, as JSON, to the app facade to add app dependencies and
 * returns the facade's result under RESPONSE with status 200.
 */
package com.me.mdm.api.core.apps.config;

import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.api.factory.MDMRestAPIFactoryProvider;
import com.me.mdm.server.apps.AppFacade;

import org.json.JSONObject;

/**
 * Handles App Dependencies
 */
public class AppDependencyAPIRequestHandler extends ApiRequestHandler{

    AppFacade appFacade = MDMRestAPIFactoryProvider.getAppFacade();

    @Override
    public Object doPost(APIRequest apiRequest) throws APIHTTPException {
        try{
            JSONObject responseDetails=new JSONObject();
            responseDetails.put("status", 200);
            responseDetails.put("RESPONSE", appFacade.addAppDependencies(apiRequest.toJSONObject()));
            return responseDetails;
        }
        catch (Exception ex){
            // A facade APIHTTPException is rethrown with its own code; every other exception
            // becomes COM0004.
            if (ex instanceof APIHTTPException) {
                throw (APIHTTPException) ex;
            }
            throw new APIHTTPException("COM0004");
        }
    }
}
