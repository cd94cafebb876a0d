package com.me.devicemanagement.onpremise.server.general;

import com.adventnet.persistence.PersistenceInitializer;
import com.me.devicemanagement.framework.server.general.DemoUtilAPI;

/**
 * On-premise demo mode: on when the setting demo.mode of server.properties is true.
 */
public class DemoUtilImpl implements DemoUtilAPI
{
    @Override
    public boolean isDemoMode()
    {
        // A missing setting, or any value other than "true" in any case, means off.
        return "true".equalsIgnoreCase(PersistenceInitializer.getConfigurationValue("demo.mode"));
    }
}
