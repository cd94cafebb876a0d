/*
 * Adapts generic Wi-Fi profile conversion to Windows by branching on the integer security_type.
 * Inbound, the parent's server JSON is tagged with a SUB_CONFIG naming the enterprise or
 * non-enterprise branch. Outbound, each entry the parent builds from the DataObject loses the
 * branch that does not match its security type. Codes other than 0, 1 and 2 pass through unchanged
 * both ways.
 */
package com.me.mdm.server.profiles.config;

import com.adventnet.persistence.DataObject;
import com.me.mdm.api.error.APIHTTPException;

import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WindowsWifiConfigHandler extends DefaultConfigHandler
{
    /**
     * Codes 0 and 1 share the non-enterprise branch; only 2 selects the enterprise one.
     */
    public static final int SECURITY_TYPE_NONE = 0;
    public static final int SECURITY_TYPE_WPA = 1;
    public static final int SECURITY_TYPE_EAP = 2;

    @Override public JSONObject apiJSONToServerJSON(String apiConfigName,JSONObject configJSON) throws APIHTTPException
    {
        JSONObject wifiConfigJSON=super.apiJSONToServerJSON(apiConfigName,configJSON);
        try {
            // A missing or non-integer security_type throws here; the catch only logs, so the JSON
            // is returned without SUB_CONFIG.
            int securityType = wifiConfigJSON.getInt("security_type");
            switch (securityType) {
                case SECURITY_TYPE_NONE:
                case SECURITY_TYPE_WPA:
                    wifiConfigJSON.put("SUB_CONFIG", "WIFI_NON_ENTERPRISE");
                    break;
                case SECURITY_TYPE_EAP:
                    wifiConfigJSON.put("SUB_CONFIG", "WIFI_ENTERPRISE");
                    break;
            }
        } catch (JSONException e) {
            logger.log(Level.SEVERE,"Exception occurred in apiJSONToServerJSON",e);
        }
        return wifiConfigJSON;
    }

    @Override protected JSONArray DOToAPIJSON(DataObject dataObject,String configTable,String tableSuffix) throws APIHTTPException
    {
        JSONArray jsonArray=null;
        try {
            // A null array from the parent fails at length() and, like any entry lacking
            // security_type, ends as COM0004.
            jsonArray=super.DOToAPIJSON(dataObject,configTable,tableSuffix);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int securityType = jsonObject.getInt("security_type");
                switch (securityType) {
                    case SECURITY_TYPE_NONE:
                    case SECURITY_TYPE_WPA:
                        //Remove enterprise json object for Non Enterprise Security Types
                        if(jsonObject.has("wifi_enterprise")){
                            jsonObject.remove("wifi_enterprise");
                        }
                        break;
                    case SECURITY_TYPE_EAP:
                        //remove Non Enterprise json object for Enterprise
                        if(jsonObject.has("wifi_non_enterprise")){
                            jsonObject.remove("wifi_non_enterprise");
                        }
                        break;
                }
            }
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occurred in DOToServerJSON", ex);
            // Unlike the inbound path, outbound failures reach the caller as an API error.
            throw new APIHTTPException("COM0004");
        }
        return jsonArray;
    }
}
