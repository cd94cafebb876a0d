/*
 * Answers a GET for the logged-in user's metadata: IDs, login name, locale, time zone, time
 * format, mapped roles and the customer IDs the user can reach. doGet wraps the object from
 * getResponse in a status-200 envelope. getResponse calls getCustomerList and getRoles, and each
 * of these three helpers logs a failure and returns null instead of throwing. As a result, the
 * response can lack user data rather than fail. Only a JSONException while building the envelope
 * turns into an HTTP 500.
 */
package com.me.mdm.api.metainfo;

import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMetaAPIRequestHandler extends ApiRequestHandler {

    Logger logger = Logger.getLogger(UserMetaAPIRequestHandler.class.getName());

    @Override
    public Object doGet(APIRequest apiRequest) throws APIHTTPException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            responseJSON.put("RESPONSE", getResponse());
            return responseJSON;
        }
        catch (JSONException ex) {
            logger.log(Level.SEVERE, " Exception in UserMetaAPIRequestHandler", ex);
            throw new APIHTTPException(500, null);
        }
    }

    private JSONObject getResponse() {
        try {
            JSONObject result = new JSONObject();
            result.put(MetaConstants.USER_ID, ApiFactoryProvider.getAuthUtilAccessAPI().getUserID());
            result.put(MetaConstants.LOGIN_ID, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID());
            result.put(MetaConstants.USER_NAME, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
            // Language and country both come from the user's locale, which is fetched separately
            // for each put.
            result.put(MetaConstants.LANGUAGE_CODE, ApiFactoryProvider.getAuthUtilAccessAPI().getUserLocale().getLanguage());
            result.put(MetaConstants.COUNTRY, ApiFactoryProvider.getAuthUtilAccessAPI().getUserLocale().getCountry());
            result.put(MetaConstants.TIMEZONE, ApiFactoryProvider.getAuthUtilAccessAPI().getUserTimeZoneID());
            // The CUSTOMER_ID key holds an array of IDs rather than a single value.
            result.put(MetaConstants.CUSTOMER_ID, getCustomerList());
            result.put(MetaConstants.ROLES_MAPPED, getRoles());
            result.put(MetaConstants.TIME_FORMAT, DMUserHandler.getUserTimeFormat());

            return result;
        }
        catch (JSONException ex) {
            logger.log(Level.SEVERE, "Exception in UserMetaAPIRequestHandler", ex);
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in UserMetaAPIRequestHandler", ex);
        }
        // This is reached after any exception, so one failing lookup discards every field of the
        // result.
        return null;
    }

    private JSONArray getRoles() {
        try {
            JSONArray role_array = new JSONArray();
            
            // Each role string is copied in the order the auth API returns it.
            for(String role: ApiFactoryProvider.getAuthUtilAccessAPI().getRoles()) {
                
                    role_array.put(role);
                
            }
             
	   // If the role lookup throws, the method falls through to return null instead of an empty
	   // array.
	   return role_array;
           
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in UserMetaAPIRequestHandler", ex);
            }
        
        return null;
    }

    private JSONArray getCustomerList() {
        try {
            JSONArray customerArray = new JSONArray();
            // MSP setups list every customer mapped to the login user, while other setups always
            // get a one-element array with the default customer.
            if (CustomerInfoUtil.getInstance().isMSP()) {
                Long UserId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
                ArrayList customerList = CustomerInfoUtil.getInstance().getCustomersForLoginUser(UserId);
                Iterator iter = customerList.iterator();
                while (iter.hasNext()) {
                    // Each list element is expected to be a HashMap with a CUSTOMER_ID entry. A
                    // missing entry throws at toString, and the catch below then makes the whole
                    // array null.
                    HashMap customerMap = (HashMap) iter.next();
                    // IDs are stored as strings, for example a Long 5 becomes "5".
                    customerArray.put(customerMap.get("CUSTOMER_ID").toString());
                }
            }
            else {
                customerArray.put(CustomerInfoUtil.getInstance().getDefaultCustomer().toString());
            }
            return customerArray;
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in UserMetaAPIRequestHandler", ex);
        }
        return null;
    }
}
