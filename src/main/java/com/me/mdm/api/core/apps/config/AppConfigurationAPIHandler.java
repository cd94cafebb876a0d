/*
 * Exposes GET, POST and DELETE for app configuration, each forwarding the request as JSON to the
 * matching app facade method. GET and POST wrap the facade result under RESPONSE with status 200,
 * while DELETE returns only a status of 202 once the removal call returns.
 */
package com.me.mdm.api.core.apps.config;

import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.api.factory.MDMRestAPIFactoryProvider;
import com.me.mdm.server.apps.AppFacade;

import org.json.JSONObject;

public class AppConfigurationAPIHandler extends ApiRequestHandler {

    /**
     * Built once per handler instance from the factory and shared by all three methods.
     */
    AppFacade appFacade = MDMRestAPIFactoryProvider.getAppFacade();
    @Override
    public Object doGet(APIRequest apiRequest) throws APIHTTPException {
        try{
            JSONObject temp =new JSONObject();
            temp.put("status",200);
            temp.put("RESPONSE",appFacade.getAppConfiguration(apiRequest.toJSONObject()));
            return temp;
        }
        catch (Exception ex){
            // Every exception here, including an APIHTTPException from the facade, is reported as
            // COM0004, unlike doPost and doDelete.
            throw new APIHTTPException("COM0004");
        }
    }

    @Override
    public Object doPost(APIRequest apiRequest) throws APIHTTPException {
        try {
            JSONObject responseDetails=new JSONObject();
            responseDetails.put("status", 200);
            responseDetails.put("RESPONSE", appFacade.addAppConfiguration(apiRequest.toJSONObject()));
            return responseDetails;
        }
        catch (Exception ex){
            if (ex instanceof APIHTTPException) {
                throw (APIHTTPException) ex;
            }
            throw new APIHTTPException("COM0004");
        }
    }

    @Override
    public Object doDelete(APIRequest apiRequest) throws APIHTTPException {
        try {
            appFacade.deleteAppConfiguration(apiRequest.toJSONObject());
            // The status is built only after deleteAppConfiguration returns, so a failed delete
            // never yields 202.
            return JSONUtil.toJSON("status",202);
        }
        catch (Exception ex){
            if (ex instanceof APIHTTPException) {
                throw (APIHTTPException) ex;
            }
            throw new APIHTTPException("COM0004");
        }
    }
}
