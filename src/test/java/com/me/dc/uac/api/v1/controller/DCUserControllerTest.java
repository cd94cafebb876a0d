package com.me.dc.uac.api.v1.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.json.JSONObject;
import org.junit.Test;

import testsupport.ConsoleClient;

/**
 * The REST resource of the logged-in user, served by the web application (the api servlet of
 * WEB-INF/web.xml and its authentication): it answers the request's user as JSON.
 */
public class DCUserControllerTest {

    /**
     * The console login's REST key (the user's authToken) logs the request in by the Authorization
     * header, the key of apiKeyGeneration.do by fromSDP and apiKey; a wrong or missing key is
     * refused with 401.
     */
    @Test
    public void answersTheUserOfTheApiKey() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        // The builder is kept so each variant starts from a copy, and the bare builder serves as
        // the request with no key.
        HttpRequest.Builder userMeta = console.request("/api/uac/userMeta");
        HttpResponse<String> own = console.get("/api/uac/userMeta");
        assertEquals(own.body(), 200, own.statusCode());
        assertTrue(String.valueOf(own.headers().firstValue("Content-Type")), own.headers().firstValue("Content-Type").orElse("").startsWith("application/userMeta.v1+json"));
        // The key is the authToken the console's own call returned.
        String key = new JSONObject(own.body()).getString("authToken");

        // A new client holds none of the console's session, so only the key can log the request
        // in.
        HttpClient client = HttpClient.newHttpClient();
        HttpResponse<String> byKey = client.send(userMeta.copy().header("Authorization", key).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(byKey.body(), 200, byKey.statusCode());
        JSONObject user = new JSONObject(byKey.body());
        assertEquals("admin", user.getString("name"));
        assertTrue(user.getBoolean("adminUser"));
        // A key with one extra character is refused.
        assertEquals(401, client.send(userMeta.copy().header("Authorization", key + "0").build(), HttpResponse.BodyHandlers.ofString()).statusCode());
        // No Authorization header is refused.
        assertEquals(401, client.send(userMeta.build(), HttpResponse.BodyHandlers.ofString()).statusCode());

        // The key of apiKeyGeneration.do is the integration key: the product's API check takes it with fromSDP
        String integrationKey = ConsoleClient.shown(console.get("/apiKeyGeneration.do?actionToCall=genrateAPIKey").body(), "apiKey");
        // The integration key goes in the query with fromSDP, not in a header.
        HttpResponse<String> byIntegrationKey = client.send(console.request("/api/uac/userMeta?fromSDP=true&apiKey=" + integrationKey).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(byIntegrationKey.body(), 200, byIntegrationKey.statusCode());
        assertEquals("admin", new JSONObject(byIntegrationKey.body()).getString("name"));
        assertEquals(401, client.send(console.request("/api/uac/userMeta?fromSDP=true&apiKey=" + integrationKey + "0").build(), HttpResponse.BodyHandlers.ofString()).statusCode());
        // The integration key is refused as an Authorization header, so the two keys are not
        // interchangeable.
        assertEquals(401, client.send(userMeta.copy().header("Authorization", integrationKey).build(), HttpResponse.BodyHandlers.ofString()).statusCode());
    }
}
