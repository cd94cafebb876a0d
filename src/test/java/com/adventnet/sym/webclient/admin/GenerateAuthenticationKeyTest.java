/*
 * Checks key generation against login state with one client session: a wrong password, a good
 * login and then a logout. After each step the admin's stored key is read back, so every refusal
 * is shown to leave the stored key unchanged.
 */
package com.adventnet.sym.webclient.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.net.http.HttpResponse;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * The console login (web.xml's login filter, the seeded administrator) gives the user to the
 * actions of struts-config: the API key action stores its key for the logged-in login.
 */
public class GenerateAuthenticationKeyTest {

    @Test
    public void loggedInAdministratorGetsAnApiKey() throws Exception {
        // A new client starts with no login, unlike loggedInAdmin.
        ConsoleClient console = new ConsoleClient();
        String generate = "/apiKeyGeneration.do?actionToCall=genrateAPIKey";
        String keySql = "SELECT k.\"APIKEY\" FROM \"APIKeyDetails\" k JOIN \"AaaLogin\" l ON l.\"LOGIN_ID\" = k.\"LOGIN_ID\""
                + " WHERE l.\"NAME\" = 'admin' AND k.\"SERVICE_TYPE\" = 101";
        // The starting key may be null; it is kept to prove the refused call wrote nothing.
        Object before = TestServer.value(keySql);

        assertEquals(401, console.logIn("admin", "wrong").statusCode());
        HttpResponse<String> refused = console.get(generate);
        assertEquals(302, refused.statusCode());
        // A refused call is redirected to /configurations.do rather than answered with an error.
        assertEquals("/configurations.do", refused.headers().firstValue("Location").orElse(""));
        assertEquals(before, TestServer.value(keySql));

        HttpResponse<String> loggedIn = console.logIn("admin", "admin");
        assertEquals(302, loggedIn.statusCode());
        assertEquals(200, console.get(generate).statusCode());
        Object key = TestServer.value(keySql);
        assertNotEquals(before, key);
        // A fresh key differs from the earlier one and is 35 characters long.
        assertEquals(35, String.valueOf(key).length());

        console.get("/logout.do");
        // After logout the call is refused again, and the key written while logged in stays
        // stored.
        assertEquals(302, console.get(generate).statusCode());
        assertEquals(key, TestServer.value(keySql));
    }
}
