package com.me.devicemanagement.framework.server.util;

/**
 * Parameters of the product updates check (its state, failure counts, values it fetched),
 * kept with the SyM parameters under an "upd." prefix.
 */
public class UpdatesParamUtil
{
    private static final String PREFIX = "upd.";
    private static UpdatesParamUtil util = null;

    public static synchronized UpdatesParamUtil getInstance()
    {
        if (util == null) {
            util = new UpdatesParamUtil();
        }
        return util;
    }

    public static String getUpdParameter(final String paramName)
    {
        // Callers pass the bare name and both reads and writes add the same prefix, so "state" is
        // stored as "upd.state".
        return SyMUtil.getSyMParameter(PREFIX + paramName);
    }

    public static void updateUpdParams(final String paramName, final String paramValue)
    {
        SyMUtil.updateSyMParameter(PREFIX + paramName, paramValue);
    }
}
