package com.me.mdm.server.common;

import com.me.devicemanagement.framework.server.util.SyMUtil;

/**
 * The address of the product road map page for a feature area, from the product settings
 * (mdmRoadMapUrl), with the area as a parameter.
 */
public class MDMRoadMapURLProvider {

    public static String getMDMRoadMapURL(int featureArea) {
        String base = SyMUtil.getProductProperty("mdmRoadMapUrl");
        // With no property set the result is "". A base of "page?a=1" with area 3 gives
        // "page?a=1&feature=3".
        return base == null ? "" : base + (base.contains("?") ? "&" : "?") + "feature=" + featureArea;
    }
}
