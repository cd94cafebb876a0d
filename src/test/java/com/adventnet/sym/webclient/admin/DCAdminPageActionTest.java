package com.adventnet.sym.webclient.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.Test;

import testsupport.ConsoleClient;

/**
 * A page an action shows: the admin tab's forward (struts-config) goes to the plain view page, which
 * shows each request attribute the action set, by name.
 */
public class DCAdminPageActionTest {

    @Test
    public void adminTabShowsWhatTheActionComputed() throws Exception {
        // The view prints each attribute as a table row, so the checks match the exact row markup.
        HttpResponse<String> page = ConsoleClient.loggedInAdmin().get("/adminPage.do?actionToCall=showAdminTab");
        assertEquals(200, page.statusCode());
        assertTrue(page.body(), page.body().contains("<tr><th>summarypage</th><td>true</td></tr>"));
        assertTrue(page.body(), page.body().contains("<tr><th>isAdmin</th><td>true</td></tr>"));
    }
}
