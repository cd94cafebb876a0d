/*
 * Associates apps with user groups on POST and removes them on DELETE through the same two app
 * facade calls used by AppToUserGroupAPIRequestHandler. The request goes to the facade as JSON and
 * each method answers with status 202 and no RESPONSE.
 */
package com.me.mdm.api.core.apps.config;

import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.api.factory.MDMRestAPIFactoryProvider;
import com.me.mdm.server.apps.AppFacade;

import org.json.JSONException;
import org.json.JSONObject;

public class AppToUserGroupsAPIRequestHandler extends ApiRequestHandler {

    AppFacade appFacade = MDMRestAPIFactoryProvider.getAppFacade();

    @Override
    public Object doPost(APIRequest apiRequest) throws APIHTTPException {
        try {
            JSONObject responseDetails = new JSONObject();
            appFacade.associateAppsToUserGroups(apiRequest.toJSONObject());
            // Set only after associateAppsToUserGroups returns, so a failure there never yields
            // 202.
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
            appFacade.disassociateAppsToUserGroups(apiRequest.toJSONObject());
            responseDetails.put("status", 202);
            return responseDetails;

        } catch (JSONException ex) {
            // Only JSONException is mapped to COM0004; other exceptions propagate.
            throw new APIHTTPException("COM0004");
        }
    }

}
