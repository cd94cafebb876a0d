/*
 * Adds one extra property to what the inherited request-demo flow posts: the request parameter
 * MangedDevices, stored under MobileCount.
 */
package com.me.mdm.onpremise.webclient.common;

import com.me.devicemanagement.onpremise.webclient.configurations.RequestDemoAction;

import java.util.Properties;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class MDMPRequestDemoAction extends RequestDemoAction {

    static Logger logger = Logger.getLogger(MDMPRequestDemoAction.class.getName());

    @Override
    protected Properties getAdditionalPropsToPost(HttpServletRequest request) {
        Properties submitProperties = new Properties();
        // The parameter must be present, because Properties is a Hashtable and rejects a null
        // value with a NullPointerException.
        String mobileCount = request.getParameter("MangedDevices");
        submitProperties.put("MobileCount", mobileCount);
        return submitProperties;
    }
}
