package com.me.dconpremise.webclient.configurations;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * The login page (/configurations.do) sets the restricted login mode (restictedLogin) for a user
 * with the settings right, and leaves it as it is for a visitor who is not logged in.
 */
public class RestrictedLoginSettingTest {

    @Test
    public void onlyASettingsUserSetsRestrictedLogin() throws Exception {
        String mode = "SELECT \"PARAM_VALUE\" FROM \"SystemParams\" WHERE \"PARAM_NAME\" = 'SHOW_RESTICTED_LOGIN'";
        ConsoleClient.loggedInAdmin().get("/configurations.do?restictedLogin=false");
        assertEquals("false", TestServer.value(mode));
        new ConsoleClient().get("/configurations.do?restictedLogin=true");
        assertEquals("false", TestServer.value(mode));
    }
}
