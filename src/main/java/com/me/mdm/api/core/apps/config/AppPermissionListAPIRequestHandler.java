/*
 * Serves a GET that hands the request, as JSON, to the app facade for the permission list of an
 * app and returns it under RESPONSE with status 200.
 */
package com.me.mdm.api.core.apps.config;

import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.api.factory.MDMRestAPIFactoryProvider;
import com.me.mdm.server.apps.AppFacade;

import org.json.JSONObject;

public class AppPermissionListAPIRequestHandler extends ApiRequestHandler {

    AppFacade appFacade = MDMRestAPIFactoryProvider.getAppFacade();
    @Override
    public Object doGet(APIRequest apiRequest) throws APIHTTPException {
        try{
            JSONObject temp =new JSONObject();
            temp.put("status",200);
            temp.put("RESPONSE",appFacade.getPermissionsListforApp(apiRequest.toJSONObject()));
            return temp;
        }
        catch (Exception ex){
            // Any failure, including an APIHTTPException from the facade, is reported as COM0004.
            throw new APIHTTPException("COM0004");
        }
    }

}
