/*
 * Serves a POST that restores apps from trash by passing the request as JSON to the app facade,
 * then replies with status 202 and no RESPONSE.
 */
package com.me.mdm.api.core.apps.config;

import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.api.factory.MDMRestAPIFactoryProvider;
import com.me.mdm.server.apps.AppFacade;

import org.json.JSONObject;

public class AppTrashRestoreHandler extends ApiRequestHandler {

    AppFacade appFacade = MDMRestAPIFactoryProvider.getAppFacade();
    
    @Override
    public Object doPost(APIRequest apiRequest) throws APIHTTPException {
        try{
            JSONObject responseDetails=new JSONObject();
            appFacade.restoreAppsFromTrash(apiRequest.toJSONObject());
            responseDetails.put("status", 202);
            return responseDetails;
        }
        catch (Exception ex){
            // A facade APIHTTPException keeps its code; any other exception is replaced by
            // COM0004.
            if (ex instanceof APIHTTPException) {
                throw (APIHTTPException) ex;
            }
            throw new APIHTTPException("COM0004");
        }
    }
}
