package com.me.devicemanagement.framework.server.common;

import com.adventnet.persistence.PersistenceInitializer;

/**
 * Which application the server runs as (setting "product" of server.properties): the mobile
 * device management product alone ("MDM"), or a product with the desktop module.
 */
public class DMApplicationHandler
{
    private static DMApplicationHandler handler = null;

    public static synchronized DMApplicationHandler getInstance()
    {
        if (handler == null) {
            handler = new DMApplicationHandler();
        }
        return handler;
    }

    public static boolean isMdmProduct()
    {
        // Read on every call, not cached. With no "product" setting the default "DC" makes this
        // false, and "mdm" in any case counts.
        return "MDM".equalsIgnoreCase(PersistenceInitializer.getConfigurationValue("product", "DC"));
    }

    /**
     * True when the desktop (computer management) module runs.
     */
    public boolean getDesktopModuleState()
    {
        // The two modes are exclusive: any product other than MDM has the desktop module.
        return !isMdmProduct();
    }
}
