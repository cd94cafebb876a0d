/*
 * Reads and triggers app license sync through the app facade: GET returns the sync status under
 * RESPONSE with status 200, and POST starts a sync and replies with status 204 and no RESPONSE.
 * Both pass the request to the facade as JSON.
 */
package com.me.mdm.api.core.apps.config;

import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.api.factory.MDMRestAPIFactoryProvider;
import com.me.mdm.server.apps.AppFacade;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles App License Sync
 * 1. Get License Sync status
 * 2. Syncs App Licenses
 */
public class AppLicenseSyncHandler extends ApiRequestHandler {

    private AppFacade app = MDMRestAPIFactoryProvider.getAppFacade();

    @Override
    public Object doGet(APIRequest apiRequest) throws APIHTTPException {
        JSONObject responseJSON = new JSONObject();
        try {
            responseJSON.put("status", 200);
            responseJSON.put("RESPONSE", app.getLicenseSyncStatus(apiRequest.toJSONObject()));
        } catch (JSONException ex) {
            // Only JSONException is turned into COM0004; other exceptions from the facade
            // propagate.
            throw new APIHTTPException("COM0004");
        }
        return responseJSON;
    }

    @Override
    public Object doPost(APIRequest apiRequest) throws APIHTTPException {
        try {

            app.syncLicense(apiRequest.toJSONObject());
            return JSONUtil.toJSON("status", 204);
        } catch (JSONException ex) {
            // Unlike doGet, the original exception is passed along as the cause.
            throw new APIHTTPException("COM0004", ex);
        }
    }
}
