package com.me.devicemanagement.framework.server.common;

import com.me.devicemanagement.framework.server.util.ProductClassLoader;

/**
 * Which optional modules the product ships: a module is present when the product class map
 * names its implementation.
 */
public class DMModuleHandler
{
    /**
     * True when the operating system deployment module is present (DC_OSD_API_CLASS).
     */
    public static boolean isOSDEnabled()
    {
        // Looked up on every call; any non-null result counts as present.
        return ProductClassLoader.getSingleImplProductClass("DC_OSD_API_CLASS") != null;
    }
}
