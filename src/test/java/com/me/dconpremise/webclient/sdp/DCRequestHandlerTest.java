package com.me.dconpremise.webclient.sdp;

import static org.junit.Assert.assertEquals;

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
        // The integration key is read from the key page of the logged-in admin and then sent as
        // the apiKey query parameter.
        String key = ConsoleClient.shown(ConsoleClient.loggedInAdmin().get("/apiKeyGeneration.do?actionToCall=genrateAPIKey").body(), "apiKey");
        String name = "Müller " + System.nanoTime() % 100000;
        String head = "[{\"pad\":\"";
        String middle = "\",\"accountName\":\"";
        // The padding places the name at character 1022: head is 9 characters, middle 17, and the
        // a's 1023 - 9 - 17 - 1 = 996. Everything before the name is ASCII, so the two UTF-8 bytes
        // of ü land at byte offsets 1023 and 1024, on either side of a 1024-byte boundary.
        String body = head + "a".repeat(1023 - head.length() - middle.length() - 1) + middle + name + "\"}]";
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(web + "/servlets/DCRequestHandler?action=addAccount&format=json&apiKey=" + key))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8)).build(),
                HttpResponse.BodyHandlers.ofString());
        // The name is matched exactly, so a garbled ü would give a count of 0.
        assertEquals(1L, ((Number) TestServer.value("SELECT count(*) FROM \"CustomerInfo\" WHERE \"CUSTOMER_NAME\" = ?", name)).longValue());
    }
}
