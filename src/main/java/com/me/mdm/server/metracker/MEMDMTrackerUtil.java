package com.me.mdm.server.metracker;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.Properties;

/**
 * Facts about the server for the usage tracker.
 */
public class MEMDMTrackerUtil {

    /** True when an outgoing proxy is set up. */
    public static boolean getProxySettings() {
        Properties proxy = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration();
        // Only a proxy_defined of "true", in any case, counts. A missing configuration or key
        // gives false.
        return proxy != null && "true".equalsIgnoreCase(String.valueOf(proxy.get("proxy_defined")));
    }
}
