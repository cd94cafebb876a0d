/*
 * Answers a GET for product metadata by wrapping one JSON object of product, deployment-mode,
 * license, support and version details in a status-200 envelope. doGet builds the envelope and
 * gets the object from getResponse. getResponse fills it in separate try blocks, so a failure in
 * one group is logged and the later groups are still added. The values come from the product URL
 * loader, customer info, the license provider, the demo utility, I18N messages and product
 * properties.
 */
package com.me.mdm.api.metainfo;

import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductMetaAPIRequestHandler extends ApiRequestHandler {

    Logger logger = Logger.getLogger(ProductMetaAPIRequestHandler.class.getName());
    private static final String PRODUCT_NAME = "productname";
    private static final String DISPLAY_NAME = "displayname";
    private static final String PRODUCT_URL = "mdmUrl";
    private static final String TRACKING_CODE = "trackingcode";
    private static final String PRODUCT_CODE = "productcode";
    private static final String SUPPORT_MAIL = "supportmailid";
    private static final String TRACKING_LINK = "tracking-quicklinks";

    @Override
    public Object doGet(APIRequest apiRequest) throws APIHTTPException {

        JSONObject responseJSON = new JSONObject();

        try {
            responseJSON.put("status", 200);
            responseJSON.put("RESPONSE", getResponse());
            return responseJSON;
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, " Exception in ProductMetaAPIRequestHandler", e);
            // getResponse catches its own exceptions, so this path mostly covers failures while
            // building the envelope itself.
            throw new APIHTTPException(500, null);
        }
    }

    private JSONObject getResponse() {

        JSONObject product_meta = new JSONObject();

        // The MSP and SAS flags are stored as the strings "true" or "false", while the demo-mode
        // flag below keeps the value it is returned as.
        String isMsp = CustomerInfoUtil.getInstance().isMSP() ? "true" : "false";
        
        String isSas = CustomerInfoUtil.getInstance().isSAS() ? "true" : "false";
 
        // json_keys and value_arrays are parallel arrays: json_keys[i] gets the loader value for
        // value_arrays[i]. For example, index 2 sends the "mdmUrl" value to PRODUCT_WEB_URL. Both
        // arrays must keep the same length and order.
        String[] json_keys = {MetaConstants.PRODUCT_NAME, MetaConstants.PRODUCT_TITLE, MetaConstants.PRODUCT_WEB_URL,
            MetaConstants.TRACKING_CODE, MetaConstants.PRODUCT_TAG};

        String[] value_arrays = {PRODUCT_NAME, DISPLAY_NAME, PRODUCT_URL, TRACKING_CODE, PRODUCT_CODE};

        for (int i = 0; i < json_keys.length; i++) {
            try {
                // The catch sits inside the loop, so a JSONException on one key is logged and the
                // other four keys are still written.
                product_meta.put(json_keys[i], ProductUrlLoader.getInstance().getValue(value_arrays[i]));
            }
            catch (JSONException ex) {
                logger.log(Level.SEVERE, " Exception while processing product info", ex);
            }
        }

        // The four puts share one catch, so the first failure skips the rest. If reading the
        // edition throws, the demo-mode flag is also left out.
        try {
            product_meta.put(MetaConstants.IS_SAS, isSas);
            product_meta.put(MetaConstants.IS_MSP, isMsp);
            product_meta.put(MetaConstants.EDITION_INFO, LicenseProvider.getInstance().getMDMLicenseAPI().getMDMLiceseEditionType());
            product_meta.put(MetaConstants.IS_DEMO_MODE, ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, " Exception while processing product info", e);
        }
        
        try {
            // The loader returns an I18N message key, not the final text, so I18N.getMsg resolves
            // it before it is stored.
            product_meta.put(MetaConstants.SUPPORT_MAIL, I18N.getMsg(ProductUrlLoader.getInstance().getValue(SUPPORT_MAIL)));
            product_meta.put(MetaConstants.TRACKING_LINK, I18N.getMsg(ProductUrlLoader.getInstance().getValue(TRACKING_LINK)));
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, " Exception while processing product info", e);
        }
        
        try {
            if(CustomerInfoUtil.getInstance().isSAS()){
            product_meta.put(MetaConstants.STATIC_SERVER, ApiFactoryProvider.getUtilAccessAPI().getStaticClientURL());
            }
            else{            
                // Outside SAS the key is still written, as an empty string, so STATIC_SERVER is
                // present in both modes unless an exception occurs.
                product_meta.put(MetaConstants.STATIC_SERVER,""); 
            }
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, " Exception while processing product info", e);
        }
        //Vendor details are only added outside SaaS setups
        try{
            if(!CustomerInfoUtil.getInstance().isSAS())
            {
                product_meta.put("vendor", "Example Corp.");
                product_meta.put("vendor_url",  I18N.getMsg("dc.vendor.website.zohocorp"));
            }
            // The version and build number are added in every mode, after the SAS-only check.
            product_meta.put("product_version", SyMUtil.getProductProperty("productversion"));
            product_meta.put("build_number", SyMUtil.getProductProperty("buildnumber"));
        }
        catch(Exception e)
        {
        }
        
        
        // The object can be partial, because any group that failed is missing its keys.
        return product_meta;
    }

}
