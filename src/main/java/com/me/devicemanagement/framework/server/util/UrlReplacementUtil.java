package com.me.devicemanagement.framework.server.util;

import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;

/**
 * Points help and knowledge-base links at the product's site named in the settings (dcUrl
 * replaces the site written in the link) and appends the product's tracking code.
 */
public class UrlReplacementUtil
{
    private static final String SITE_TOKEN = "$dcUrl";

    public static String replaceUrlAndAppendTrackCode(String url)
    {
        if (url == null || url.trim().isEmpty()) {
            return url;
        }
        final ProductUrlLoader loader = ProductUrlLoader.getInstance();
        final String site = loader.getValue("dcUrl");
        // With no dcUrl setting, the $dcUrl token stays in the link unchanged.
        if (site != null && url.contains(SITE_TOKEN)) {
            url = url.replace(SITE_TOKEN, site);
        }
        final String trackingCode = loader.getValue("trackingcode");
        // A link that already holds the tracking code is returned as it is, so calling this twice
        // does not append it again.
        if (trackingCode == null || trackingCode.isEmpty() || url.contains(trackingCode)) {
            return url;
        }
        // The code goes before any fragment: with code "t=1", "a/b#top" becomes "a/b?t=1#top" and
        // "a/b?x=2" becomes "a/b?x=2&t=1".
        final int anchor = url.indexOf('#');
        final String base = anchor >= 0 ? url.substring(0, anchor) : url;
        final String fragment = anchor >= 0 ? url.substring(anchor) : "";
        return base + (base.contains("?") ? "&" : "?") + trackingCode + fragment;
    }
}
