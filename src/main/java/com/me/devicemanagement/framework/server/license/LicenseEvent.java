package com.me.devicemanagement.framework.server.license;

import java.util.HashMap;

/**
 * A change of the licence; carries the module details of the licence that was replaced
 * (module name to its properties), when known.
 */
public class LicenseEvent
{
    /**
     * This is null when the replaced licence is not known, so listeners must check it.
     */
    public HashMap oldLicenseDetails = null;

    public LicenseEvent()
    {
    }
}
