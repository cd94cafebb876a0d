package com.me.devicemanagement.onpremise.start.servertroubleshooter.util;

import com.me.devicemanagement.onpremise.start.StartupUtil;
import java.io.File;
import java.util.Properties;

/**
 * Keeps what the start and the login learn about start-up failures and login attempts in
 * conf/METracking/startupinfo.conf, which the usage tracking reads.
 */
public class ServerTroubleshooterUtil
{
    /**
     * Made on first use; getInstance is synchronized so only one instance is made.
     */
    private static ServerTroubleshooterUtil instance;

    public static synchronized ServerTroubleshooterUtil getInstance()
    {
        if (instance == null) {
            instance = new ServerTroubleshooterUtil();
        }
        return instance;
    }

    public static String getStartupInfoConfFile()
    {
        // Relies on server.home being set before the first call.
        return System.getProperty("server.home") + File.separator + "conf" + File.separator + "METracking" + File.separator + "startupinfo.conf";
    }

    /** Merges the given values into the file, keeping the others. */
    public synchronized void writeStartupFailureInfoToConfFile(Properties newProps) throws Exception
    {
        // Read, merge and write run inside one synchronized method, so writers using this instance
        // do not lose each other's keys. Other processes writing the file are not covered.
        String file = getStartupInfoConfFile();
        Properties props = StartupUtil.getProperties(file);
        props.putAll(newProps);
        StartupUtil.storeProperties(props, file, "startup information");
    }
}
