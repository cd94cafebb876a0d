package com.me.devicemanagement.onpremise.start.util;

import com.me.devicemanagement.onpremise.start.StartupUtil;
import java.io.File;

/**
 * Settings the installation made: the web server port of conf/server.properties.
 */
public class InstallUtil
{
    public static int getWebServerPort()
    {
        // Read from disk on every call; a missing file or key gives 8020.
        String port = StartupUtil.getProperties(System.getProperty("server.home") + File.separator + "conf" + File.separator + "server.properties").getProperty("webserver.port", "8020");
        // A non-numeric value throws NumberFormatException.
        return Integer.parseInt(port.trim());
    }
}
