package com.me.devicemanagement.framework.server.authentication;

import com.me.devicemanagement.framework.server.util.SyMUtil;

/**
 * Settings of user management (feature role version, task sharing, authentication type,
 * ...), kept with the SyM parameters under a "um." prefix.
 */
public class UserMgmtUtil
{
    private static final String PREFIX = "um.";

    /**
     * Every name is stored with the "um." prefix, so "x" is kept as the SyM parameter "um.x"; pass
     * names without it.
     */
    public static String getUserMgmtParameter(final String paramName)
    {
        return SyMUtil.getSyMParameter(PREFIX + paramName);
    }

    public static void updateUserMgmtParameter(final String paramName, final String paramValue)
    {
        SyMUtil.updateSyMParameter(PREFIX + paramName, paramValue);
    }

    public static void deleteUserMgmtParameter(final String[] paramNames)
    {
        // Each name is deleted on its own.
        for (final String paramName : paramNames) {
            SyMUtil.deleteSyMParameter(PREFIX + paramName);
        }
    }
}
