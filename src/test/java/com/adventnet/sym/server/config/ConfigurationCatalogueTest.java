package com.adventnet.sym.server.config;

import static org.junit.Assert.assertEquals;

import com.adventnet.sym.server.status.StatusUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;

import java.util.Properties;

import org.junit.Test;

import testsupport.TestServer;

/**
 * The install's configuration catalogue as the code reads it: a configuration's id by its form
 * name and back, its parameters (every value ConfigUtil keeps), and the status labels the views and
 * the suspend check compare with.
 */
public class ConfigurationCatalogueTest {

    @Test
    public void configurationsParametersAndStatusesAreInstalled() throws Exception {
        TestServer.start();
        assertEquals(ConfigConstants.FIREWALL, SYMConfigUtil.getConfigID("FIREWALL"));
        assertEquals("MAC_INSTALLER", SYMConfigUtil.getConfigName(ConfigConstants.MAC_INSTALLER));
        Properties params = ConfigUtil.getConfigurationParams(ConfigConstants.WINDOWS_INSTALLER);
        assertEquals("WINDOWS_INSTALLER", params.getProperty("LABEL_KEY"));
        assertEquals(Boolean.FALSE, params.get("DEFAULT_RETRY_ENABLE"));
        assertEquals(0, params.get("REFRESH_MIN_RETRY"));
        assertEquals("dc.db.config.status.suspended", StatusUtil.getStatusLabel(5));
        assertEquals("dc.db.config.status.yet_to_apply", StatusUtil.getStatusLabel(12));
    }

    @Test
    public void resumedConfigurationGetsItsStatusBeforeSuspend() throws Exception {
        TestServer.start();
        Long id = (Long) TestServer.value("INSERT INTO \"ConfigData\" (\"CONFIG_ID\", \"MODIFIED_TIME\") VALUES (?, 1000) RETURNING \"CONFIG_DATA_ID\"",
                ConfigConstants.FIREWALL);
        ConfigUtil.addToSuspendedConfigList(id, 3);
        assertEquals(3, ConfigUtil.deleteFromSuspendedConfigList(id));
    }
}
