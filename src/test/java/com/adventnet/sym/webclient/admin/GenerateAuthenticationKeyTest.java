package com.adventnet.sym.webclient.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.Test;

import testsupport.TestServer;

/**
 * The console login (web.xml's login filter, the seeded administrator) gives the user to the
 * actions of struts-config: the API key action stores its key for the logged-in login.
 */
public class GenerateAuthenticationKeyTest {

    private static HttpResponse<String> send(HttpClient client, HttpRequest.Builder request) throws Exception {
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static HttpRequest.Builder login(String web, String password) {
        return HttpRequest.newBuilder(URI.create(web + "/j_security_check"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("j_username=admin&j_password=" + password));
    }

    @Test
    public void loggedInAdministratorGetsAnApiKey() throws Exception {
        String web = TestServer.startWeb();
        HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        HttpRequest.Builder generate = HttpRequest.newBuilder(URI.create(web + "/apiKeyGeneration.do?actionToCall=genrateAPIKey"));
        String keySql = "SELECT k.\"APIKEY\" FROM \"APIKeyDetails\" k JOIN \"AaaLogin\" l ON l.\"LOGIN_ID\" = k.\"LOGIN_ID\""
                + " WHERE l.\"NAME\" = 'admin' AND k.\"SERVICE_TYPE\" = 101";
        Object before = TestServer.value(keySql);

        assertEquals(401, send(client, login(web, "wrong")).statusCode());
        HttpResponse<String> refused = send(client, generate);
        assertEquals(302, refused.statusCode());
        assertEquals("/configurations.do", refused.headers().firstValue("Location").orElse(""));
        assertEquals(before, TestServer.value(keySql));

        HttpResponse<String> loggedIn = send(client, login(web, "admin"));
        assertEquals(302, loggedIn.statusCode());
        assertEquals(200, send(client, generate).statusCode());
        Object key = TestServer.value(keySql);
        assertNotEquals(before, key);
        assertEquals(35, String.valueOf(key).length());

        send(client, HttpRequest.newBuilder(URI.create(web + "/logout.do")));
        assertEquals(302, send(client, generate).statusCode());
        assertEquals(key, TestServer.value(keySql));
    }
}
