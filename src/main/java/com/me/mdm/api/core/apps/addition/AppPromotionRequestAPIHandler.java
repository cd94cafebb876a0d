/*
 * Serves a GET by passing the request, as JSON, to the app facade's store promotion lookup and
 * returning its result under RESPONSE with status 200.
 */
package com.me.mdm.api.core.apps.addition;

import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.api.factory.MDMRestAPIFactoryProvider;
import com.me.mdm.server.apps.AppFacade;

import org.json.JSONObject;

/**
 * Handles app store promotion requests
 * 1. Get store promotion status
 */
public class AppPromotionRequestAPIHandler extends ApiRequestHandler {

    AppFacade appFacade = MDMRestAPIFactoryProvider.getAppFacade();

    @Override
    public Object doGet(APIRequest apiRequest) throws APIHTTPException {
        Object response = null;
        JSONObject responseJSON = new JSONObject();
        try {
            responseJSON.put("status", 200);
            responseJSON.put("RESPONSE",appFacade.getStorePromoStatus(apiRequest.toJSONObject()));
            response = responseJSON;
            return response;
        } catch (Exception ex) {
            // An APIHTTPException raised by the facade passes through with its own code; any other
            // exception is replaced by COM0004.
            if (ex instanceof APIHTTPException) {
                throw (APIHTTPException) ex;
            }
            throw new APIHTTPException("COM0004");
        }
    }
}
