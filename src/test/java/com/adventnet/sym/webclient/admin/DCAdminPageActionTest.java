package com.adventnet.sym.webclient.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.Test;

import testsupport.TestServer;

/**
 * A page an action shows: the admin tab's forward (struts-config) goes to the plain view page, which
 * shows each request attribute the action set, by name.
 */
public class DCAdminPageActionTest {

    @Test
    public void adminTabShowsWhatTheActionComputed() throws Exception {
        String web = TestServer.startWeb();
        HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        client.send(HttpRequest.newBuilder(URI.create(web + "/j_security_check"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("j_username=admin&j_password=admin")).build(),
                HttpResponse.BodyHandlers.discarding());
        HttpResponse<String> page = client.send(HttpRequest.newBuilder(URI.create(web + "/adminPage.do?actionToCall=showAdminTab")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(200, page.statusCode());
        assertTrue(page.body(), page.body().contains("<tr><th>summarypage</th><td>true</td></tr>"));
        assertTrue(page.body(), page.body().contains("<tr><th>isAdmin</th><td>true</td></tr>"));
    }
}
