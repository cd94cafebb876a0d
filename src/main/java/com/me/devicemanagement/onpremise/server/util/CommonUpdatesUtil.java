package com.me.devicemanagement.onpremise.server.util;

/**
 * Values the product updates check brought, under the on-premise name.
 */
public class CommonUpdatesUtil extends com.me.devicemanagement.framework.server.util.CommonUpdatesUtil
{
    private static CommonUpdatesUtil util;

    /**
     * This subclass keeps its own lazily made single instance, separate from the superclass's.
     */
    public static synchronized CommonUpdatesUtil getInstance()
    {
        if (util == null) {
            util = new CommonUpdatesUtil();
        }
        return util;
    }
}
