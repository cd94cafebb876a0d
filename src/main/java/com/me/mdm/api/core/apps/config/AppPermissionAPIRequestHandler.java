/*
 * Reads and changes the permissions tied to an app through the app facade. GET returns the
 * permissions under RESPONSE with status 200; PUT returns the facade's modification result under
 * RESPONSE with status 202.
 */
package com.me.mdm.api.core.apps.config;

import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.api.factory.MDMRestAPIFactoryProvider;
import com.me.mdm.server.apps.AppFacade;

import org.json.JSONObject;

public class AppPermissionAPIRequestHandler extends ApiRequestHandler {

    /**
     * Set once per handler from the factory and used by both methods.
     */
    AppFacade appFacade = MDMRestAPIFactoryProvider.getAppFacade();
    @Override
    public Object doGet(APIRequest apiRequest) throws APIHTTPException {
        try{
            JSONObject temp =new JSONObject();
            temp.put("status",200);
            temp.put("RESPONSE",appFacade.getPermissionsAssociatedWithApp(apiRequest.toJSONObject()));
            return temp;
        }
        catch (Exception ex){
            // Every exception, APIHTTPException included, is reported as COM0004 here, whereas
            // doPut keeps a facade APIHTTPException's code.
            throw new APIHTTPException("COM0004");
        }
    }

    @Override
    public Object doPut(APIRequest apiRequest) throws APIHTTPException {
        try{
            JSONObject responseDetails=new JSONObject();
            responseDetails.put("RESPONSE",appFacade.modifyAppPermissions(apiRequest.toJSONObject()));
            responseDetails.put("status", 202);
            return responseDetails;
        }
        catch (Exception ex){
            if (ex instanceof APIHTTPException) {
                throw (APIHTTPException) ex;
            }
            throw new APIHTTPException("COM0004");
        }
    }
}
