/*
 * Serves a GET that asks the app facade for app repository status, passing the request as JSON,
 * and returns the result under RESPONSE with status 200.
 */
package com.me.mdm.api.core.apps.config;

import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.api.factory.MDMRestAPIFactoryProvider;
import com.me.mdm.server.apps.AppFacade;

import org.json.JSONObject;

public class AppRepositoryStatusAPIHandler extends ApiRequestHandler {

    AppFacade app = MDMRestAPIFactoryProvider.getAppFacade();
    @Override
    public Object doGet(APIRequest apiRequest) throws APIHTTPException {
        try {
            JSONObject responseDetails = new JSONObject();
            responseDetails.put("status", 200);
            responseDetails.put("RESPONSE", app.getAppRepositoryStatus(apiRequest.toJSONObject()));
            return responseDetails;
        }
        catch (Exception e) {
            // Every exception, whatever its type, becomes COM0004, so a facade APIHTTPException
            // loses its code.
            throw new APIHTTPException("COM0004");
        }
    }
}
