/*
 * Starts the web server and then, if the default client settings allow it, opens the product
 * console in the browser on this machine.
 */
package com.me.dconpremise.server.webserver;

import com.me.dconpremise.webclient.admin.ServerSettingsAction;
import com.me.devicemanagement.onpremise.server.webserver.WebServerControllerService;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCWebServerControllerService extends WebServerControllerService {
    private static Logger logger = Logger.getLogger("WebServerControllerLogger");
    private String sourceClass = "WebServerControllerService";

    @Override
    public void start() throws Exception {
        super.start();
        if (ServerSettingsAction.getDefaultClientSettings()) {
            logger.log(Level.INFO, "Going to launch console form " + sourceClass + " !!!");
            String winUtilExe = System.getProperty("server.home") + File.separator + "bin" + File.separator + "dcwinutil.exe";
            WebServerUtil.executeCommand(new String[] { winUtilExe, "-invokeBrowser", "-System", "http://localhost:" + WebServerUtil.getHttpPort() });
        } else {
            logger.log(Level.INFO, "Start webclient on start-up option has been disabled.");
        }
    }

}
