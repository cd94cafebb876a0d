package com.adventnet.sym.webclient.admin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * The Mac and Linux agent settings (agentSettings.do updateMacAgentSettings,
 * updateLinuxAgentSettings) saved without a credential: each is stored as the customer's settings,
 * with the domain the agents join.
 */
public class NonWindowsAgentSettingsTest {

    @Test
    public void macAndLinuxSettingsWithoutCredentialAreSaved() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        // "NW" plus a remainder below 100000. For example, a nanoTime ending in 123456 gives
        // "NW23456".
        String domain = "NW" + System.nanoTime() % 100000;
        assertEquals("dc.admin.agentSettings.Agent_Setting_updated_successfully",
                console.post("/agentSettings.do?actionToCall=updateMacAgentSettings", "ENABLE_MAC=true&MAC_DOMAIN=" + domain).body());
        assertEquals("dc.admin.agentSettings.Agent_Setting_updated_successfully",
                console.post("/agentSettings.do?actionToCall=updateLinuxAgentSettings", "ENABLE_LINUX=true&LINUX_DOMAIN_NAME=" + domain).body());
        // Both settings were saved with no credential fields and are read back for CUSTOMER_ID 1.
        assertEquals(domain, TestServer.value("SELECT \"MAC_DOMAIN\" FROM \"MacAgentSettings\" WHERE \"CUSTOMER_ID\" = 1"));
        assertEquals(domain, TestServer.value("SELECT \"LINUX_DOMAIN\" FROM \"LinuxAgentSettings\" WHERE \"CUSTOMER_ID\" = 1"));
    }
}
