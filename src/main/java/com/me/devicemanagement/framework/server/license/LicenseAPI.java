package com.me.devicemanagement.framework.server.license;

import javax.servlet.http.HttpServletRequest;

/**
 * Product-specific licence behaviour: when the free edition or an expiry message must be
 * shown, whether the endpoint service is licensed, and moving the server to the free edition.
 */
public interface LicenseAPI
{
    boolean isFreeEditionForwardRequired();

    boolean isLicenseExpiryMsgRequired();

    void setFreeEditionConfiguredStatus();

    boolean isClearedDetailsForFreeEdition(HttpServletRequest request);

    /**
     * This is a boxed Boolean. LicenseProvider counts only Boolean.TRUE as enabled, so null means
     * not enabled.
     */
    Boolean isEndpointServiceEnabled();
}
