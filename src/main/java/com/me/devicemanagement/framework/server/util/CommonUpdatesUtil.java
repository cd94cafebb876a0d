package com.me.devicemanagement.framework.server.util;

/**
 * Values the product updates check brought from the updates site (for example "eolOS", the
 * operating systems past their end of life).
 */
public class CommonUpdatesUtil
{
    private static CommonUpdatesUtil util = null;

    public static synchronized CommonUpdatesUtil getInstance()
    {
        if (util == null) {
            util = new CommonUpdatesUtil();
        }
        return util;
    }

    public String getValue(final String key)
    {
        // Each call goes to UpdatesParamUtil; nothing is kept in this class.
        return UpdatesParamUtil.getUpdParameter(key);
    }
}
