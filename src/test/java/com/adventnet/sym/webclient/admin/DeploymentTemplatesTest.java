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
 * Deployment policies through the console (struts-config's /deploymentTemplate and its table view):
 * a saved policy is stored for the logged-in user, a second one of the same name is refused, and a
 * deleted one leaves the list.
 */
public class DeploymentTemplatesTest {

    private static String get(HttpClient client, String url) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    @Test
    public void policyIsSavedListedRefusedTwiceAndDeleted() throws Exception {
        String web = TestServer.startWeb();
        HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        client.send(HttpRequest.newBuilder(URI.create(web + "/j_security_check"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("j_username=admin&j_password=admin")).build(),
                HttpResponse.BodyHandlers.ofString());
        String name = "Policy" + System.nanoTime();
        String save = web + "/deploymentTemplate.do?actionToCall=addOrUpdateTemplateDetails&TEMPLATE_NAME=" + name
                + "&TEMPLATE_DESCRIPTION=d&WIN_START_TIME=10:00&WIN_STOP_TIME=12:00";

        String saved = get(client, save);
        assertTrue(saved, saved.startsWith("Success_"));
        String id = saved.substring("Success_".length()).trim();
        assertEquals(name, TestServer.value("SELECT t.\"TEMPLATE_NAME\" FROM \"DeploymentTemplates\" t JOIN \"UserToDeployTemplateRel\" u"
                + " ON u.\"TEMPLATE_ID\" = t.\"TEMPLATE_ID\" JOIN \"AaaLogin\" l ON l.\"USER_ID\" = u.\"DC_USER_ID\""
                + " WHERE t.\"TEMPLATE_ID\" = ? AND l.\"NAME\" = 'admin'", Long.valueOf(id)));
        assertTrue(get(client, web + "/deploymentTemplateTR.do").contains(name));

        assertEquals("dc.admin.template.Template_Name_already_availablePlease_Change", get(client, save).trim());

        get(client, web + "/deploymentTemplate.do?actionToCall=deleteTemplateDetails&tempId=" + id);
        assertTrue(!get(client, web + "/deploymentTemplateTR.do").contains(name));
    }
}
