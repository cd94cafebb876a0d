package com.me.devicemanagement.onpremise.server.util;

/**
 * The managed Active Directory domains, under the on-premise name.
 */
public class SoMADUtil extends com.me.devicemanagement.framework.server.util.SoMADUtil
{
    private static SoMADUtil util;

    /**
     * Lazily made single instance, synchronized against two first callers.
     */
    public static synchronized SoMADUtil getInstance()
    {
        if (util == null) {
            util = new SoMADUtil();
        }
        return util;
    }
}
