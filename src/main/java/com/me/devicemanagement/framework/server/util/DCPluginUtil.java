package com.me.devicemanagement.framework.server.util;

import java.util.logging.Logger;

/**
 * Whether the server runs as a plugin of a help desk server (the SyM parameter
 * IS_PLUGIN_MODE), and the shared parts of serving that help desk.
 */
public class DCPluginUtil
{
    protected static Logger logger = Logger.getLogger(DCPluginUtil.class.getName());
    private static DCPluginUtil pluginUtil = null;

    public static synchronized DCPluginUtil getInstance()
    {
        if (pluginUtil == null) {
            pluginUtil = new DCPluginUtil();
        }
        return pluginUtil;
    }

    /**
     * Read on each call; a missing parameter gives false.
     */
    public boolean isPlugin()
    {
        return Boolean.parseBoolean(SyMUtil.getSyMParameter("IS_PLUGIN_MODE"));
    }
}
