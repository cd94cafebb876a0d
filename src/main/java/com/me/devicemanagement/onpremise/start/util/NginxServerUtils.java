package com.me.devicemanagement.onpremise.start.util;

import com.me.devicemanagement.onpremise.start.StartupUtil;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The Nginx front server shipped under &lt;server&gt;/nginx: whether it runs (its pid file names a
 * live process) and reloading its configuration.
 */
public class NginxServerUtils
{
    private static File nginxHome()
    {
        return new File(System.getProperty("server.home"), "nginx");
    }

    public static boolean isNginxServerRunning()
    {
        // A pid file left behind by an ended run counts only if a live process now has that id.
        File pidFile = new File(nginxHome(), "logs" + File.separator + "nginx.pid");
        try {
            // Any read failure counts as not running.
            return pidFile.isFile() && StartupUtil.isPidRunning(new String(Files.readAllBytes(pidFile.toPath()), StandardCharsets.UTF_8).trim());
        } catch (Exception e) {
            return false;
        }
    }

    public static String reloadNginxServer() throws Exception
    {
        File home = nginxHome();
        // -p sets the prefix so nginx finds its configuration under the shipped folder. The
        // printed output is returned; the exit code is only logged.
        return WebServerUtil.executeCommand(new String[] {new File(home, "sbin" + File.separator + "nginx").getPath(), "-p", home.getPath(), "-s", "reload"});
    }
}
