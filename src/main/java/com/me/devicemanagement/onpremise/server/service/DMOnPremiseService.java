package com.me.devicemanagement.onpremise.server.service;

import com.adventnet.mfw.service.Service;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceInitializer;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.start.util.CheckServerStatus;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Service of the on-premise framework module, started before the products' services: tells
 * whether this is the installation's first start (SyM parameter FIRST_STARTUP_TIME not yet set)
 * and whether the server may start (not when another server already answers on its port), and
 * reads the cloud instance id the settings point at ("aws.metadata.url").
 */
public class DMOnPremiseService implements Service
{
    private static final Logger LOGGER = Logger.getLogger(DMOnPremiseService.class.getName());
    /**
     * Public and mutable; start sets it, and other code reads it to decide whether to go on.
     */
    public static boolean isAllowToStartServer = true;
    private static Boolean firstStartUp;

    @Override
    public void create(DataObject serviceDO) throws Exception
    {
        LOGGER.log(Level.INFO, "Creating the on-premise service");
    }

    @Override
    public void start() throws Exception
    {
        // Must run before FIRST_STARTUP_TIME is written below. Otherwise the cached answer for the
        // first run would be false.
        isFirstStartUp();
        isAllowToStartServer = !CheckServerStatus.getInstance().isServerRunning();
        if (!isAllowToStartServer) {
            LOGGER.log(Level.SEVERE, "Another server already answers on this server's port: start-up records are skipped");
        }
        // A start that was blocked does not mark the installation as started.
        if (isAllowToStartServer && SyMUtil.getSyMParameter("FIRST_STARTUP_TIME") == null) {
            SyMUtil.updateSyMParameter("FIRST_STARTUP_TIME", String.valueOf(System.currentTimeMillis()));
        }
    }

    @Override
    public void stop() throws Exception
    {
        LOGGER.log(Level.INFO, "Stopping the on-premise service");
    }

    @Override
    public void destroy() throws Exception
    {
        LOGGER.log(Level.INFO, "Destroying the on-premise service");
    }

    /** Whether this run is the installation's first; decided once per run. */
    public synchronized boolean isFirstStartUp()
    {
        if (firstStartUp == null) {
            // Decided once per run; writing the parameter later does not change the answer.
            firstStartUp = SyMUtil.getSyMParameter("FIRST_STARTUP_TIME") == null;
        }
        return firstStartUp;
    }

    /** The cloud instance id from the metadata address of the settings; null when none is set or it does not answer. */
    public String getAWSInstanceID()
    {
        String url = PersistenceInitializer.getConfigurationValue("aws.metadata.url");
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url.trim()).openConnection();
            // Five-second limits, so an address that does not answer cannot hold up the caller for
            // long.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            try (InputStream in = conn.getInputStream()) {
                // The whole response body, trimmed, is taken as the id.
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Instance id not read", e);
            return null;
        }
    }
}
