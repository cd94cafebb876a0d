package com.me.devicemanagement.onpremise.server.webserver;

import com.adventnet.mfw.service.Service;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.onpremise.start.util.NginxServerUtils;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Service that prepares the front web server as the server starts: checks its ports are free
 * and makes its configuration from the web server settings (Nginx when it runs, else Apache).
 */
public class WebServerControllerService implements Service
{
    private static final Logger LOGGER = Logger.getLogger("WebServerControllerLogger");

    @Override
    public void create(DataObject serviceDO) throws Exception
    {
        LOGGER.log(Level.INFO, "Creating the web server controller");
    }

    @Override
    public void start() throws Exception
    {
        // Runs before the files are made so a port already held is logged first; a taken port is
        // only logged and the start goes on.
        WebServerUtil.validateTomcatConfForPortUsage();
        // Nginx is picked only when its pid file names a live process; otherwise the Apache
        // templates are used, and with none there nothing is written.
        WebServerUtil.generateWebServerConfFiles(NginxServerUtils.isNginxServerRunning() ? "nginx" : "apache");
        // getHttpPort uses the cached settings, which the generation just refreshed.
        LOGGER.log(Level.INFO, "Web server configuration made; HTTP port {0}", WebServerUtil.getHttpPort());
    }

    @Override
    public void stop() throws Exception
    {
        LOGGER.log(Level.INFO, "Stopping the web server controller");
    }

    @Override
    public void destroy() throws Exception
    {
        LOGGER.log(Level.INFO, "Destroying the web server controller");
    }
}
