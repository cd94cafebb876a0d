package com.me.devicemanagement.onpremise.start.util;

import java.io.File;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Logging for the server's stand-alone processes: the root logger also writes to
 * logs/&lt;process&gt;%g.txt under the server home (process name from the "process.name"
 * property, else "standalone").
 */
public class DCLogUtil
{
    public static void initLogger() throws Exception
    {
        File logDir = new File(System.getProperty("server.home", "."), "logs");
        logDir.mkdirs();
        // Rotates over 5 files of up to 5 MB each (%g runs 0 to 4) and appends across restarts.
        // Each call adds one more handler, so two calls write every record twice.
        FileHandler handler = new FileHandler(new File(logDir, System.getProperty("process.name", "standalone") + "%g.txt").getPath(), 5 * 1024 * 1024, 5, true);
        handler.setFormatter(new SimpleFormatter());
        Logger.getLogger("").addHandler(handler);
    }
}
