/*
 * Replaces every stored ServiceNow credential with one whose user name and password carry a
 * nanoTime suffix. It then fetches the settings page as admin and checks that the page text holds
 * the user but not the password. The stored password and auth key are Base64 of UTF-8 text, the
 * key being user:password joined by a colon. Cleanup removes only the row with this user.
 */
package com.adventnet.sym.webclient.admin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * The ServiceNow settings page (struts-config's /serviceNowSettings): it shows the stored URL and
 * user, not the stored password.
 */
public class ServiceNowSettingsActionTest {

    @Test
    public void settingsPageDoesNotShowStoredPassword() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        String user = "snuser" + System.nanoTime();
        String password = "SnPw" + System.nanoTime();
        try {
            // The table is emptied first, so the page has only this row to show.
            TestServer.update("DELETE FROM \"ServiceNowCredentials\"");
            TestServer.update("INSERT INTO \"ServiceNowCredentials\" (\"AUTHKEY\", \"PASSWORD\", \"SERVICE_NOW_URL\", \"USER_NAME\") VALUES (?, ?, 'https://sn.example', ?)",
                    encode(user + ":" + password), encode(password), user);
            String page = console.get("/serviceNowSettings.do?actionToCall=showSettingsPage").body();
            // The page text is passed as the assertion message, so a failure prints what was
            // served.
            assertTrue(page, page.contains(user));
            assertFalse(page, page.contains(password));
        } finally {
            TestServer.update("DELETE FROM \"ServiceNowCredentials\" WHERE \"USER_NAME\" = ?", user);
        }
    }

    private static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
