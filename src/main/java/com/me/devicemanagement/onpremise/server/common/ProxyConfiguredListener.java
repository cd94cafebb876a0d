package com.me.devicemanagement.onpremise.server.common;

import java.util.Properties;

/**
 * A product's part when the proxy settings are saved: acting on the new proxy, and naming the
 * kinds of address to check through it.
 */
public interface ProxyConfiguredListener
{
    /**
     * Called with the saved proxy details so a product can act on the new proxy.
     */
    void proxyConfigured(Properties proxyDetails);

    /**
     * Names the kinds of address to be checked through the proxy.
     */
    void addUrlsForDomainValidation();
}
