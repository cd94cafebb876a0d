package com.me.dconpremise.webclient.sdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/** The help desk's requests to /servlets/DCRequestHandler, with the integration key. */
public class DCRequestHandlerTest {

    /** Customers sent as a JSON body are stored with their names as sent, also where a letter's bytes span two reads of the body. */
    @Test
    public void customerNamesOfTheBodyAreKept() throws Exception {
        String web = TestServer.startWeb();
        String key = ConsoleClient.shown(ConsoleClient.loggedInAdmin().get("/apiKeyGeneration.do?actionToCall=genrateAPIKey").body(), "apiKey");
        String name = "Müller " + System.nanoTime() % 100000;
        String head = "[{\"pad\":\"";
        String middle = "\",\"accountName\":\"";
        String body = head + "a".repeat(1023 - head.length() - middle.length() - 1) + middle + name + "\"}]";
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(web + "/servlets/DCRequestHandler?action=addAccount&format=json&apiKey=" + key))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8)).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(1L, ((Number) TestServer.value("SELECT count(*) FROM \"CustomerInfo\" WHERE \"CUSTOMER_NAME\" = ?", name)).longValue());
    }

    /** A help desk delete of the only Administrator keeps the user and answers a failure, not success. */
    @Test
    public void deletingTheOnlyAdministratorAnswersFailure() throws Exception {
        String web = TestServer.startWeb();
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        String key = ConsoleClient.shown(admin.get("/apiKeyGeneration.do?actionToCall=genrateAPIKey").body(), "apiKey");
        String name = "soleadm" + System.nanoTime() % 100000;
        admin.addUser(name, "Tools_Read");
        // the user's own role stands as the only Administrator role while the delete is asked
        TestServer.update("UPDATE \"UMRole\" SET \"UM_ROLE_NAME\" = ? WHERE \"UM_ROLE_NAME\" = 'Administrator'", "Admin" + name);
        TestServer.update("UPDATE \"UMRole\" SET \"UM_ROLE_NAME\" = 'Administrator' WHERE \"UM_ROLE_NAME\" = ?", "R" + name);
        try {
            // Local is no managed domain's name, so the user is looked up among the local ones
            String body = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(web + "/servlets/DCRequestHandler?action=addPlugInUser"
                    + "&operation=delete&userName=" + name + "&userDomain=Local&customerNames=All%20Customer&apiKey=" + key)).build(),
                    HttpResponse.BodyHandlers.ofString()).body();
            assertTrue(body, body.contains("status=\"Failure\""));
            assertEquals(1L, ((Number) TestServer.value("SELECT count(*) FROM \"AaaLogin\" WHERE \"NAME\" = ?", name)).longValue());
        } finally {
            TestServer.update("UPDATE \"UMRole\" SET \"UM_ROLE_NAME\" = ? WHERE \"UM_ROLE_NAME\" = 'Administrator'", "R" + name);
            TestServer.update("UPDATE \"UMRole\" SET \"UM_ROLE_NAME\" = 'Administrator' WHERE \"UM_ROLE_NAME\" = ?", "Admin" + name);
        }
    }
}
