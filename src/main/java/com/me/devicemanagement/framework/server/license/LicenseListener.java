package com.me.devicemanagement.framework.server.license;

/**
 * Told when the server's licence changes (upgrade, renewal, move to the free edition).
 */
public interface LicenseListener
{
    /**
     * Runs on the notifying thread. An exception thrown here is logged and not passed on.
     */
    void licenseChanged(LicenseEvent licenseEvent);
}
