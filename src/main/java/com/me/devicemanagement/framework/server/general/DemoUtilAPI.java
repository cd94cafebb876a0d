package com.me.devicemanagement.framework.server.general;

/**
 * Tells whether the server runs as a public demonstration, where changes are refused.
 */
public interface DemoUtilAPI
{
    /**
     * Implementations come from ApiFactoryProvider.getDemoUtilAPI(), which gives null when none is
     * configured.
     */
    boolean isDemoMode();
}
