package com.adventnet.sym.webclient.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * Deployment policies through the console (struts-config's /deploymentTemplate and its table view):
 * a saved policy is stored for the logged-in user, a second one of the same name is refused, and a
 * deleted one leaves the list.
 */
public class DeploymentTemplatesTest {

    @Test
    public void policyIsSavedListedRefusedTwiceAndDeleted() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        String name = "Policy" + System.nanoTime();
        String save = "/deploymentTemplate.do?actionToCall=addOrUpdateTemplateDetails&TEMPLATE_NAME=" + name
                + "&TEMPLATE_DESCRIPTION=d&WIN_START_TIME=10:00&WIN_STOP_TIME=12:00";

        String saved = console.get(save).body();
        assertTrue(saved, saved.startsWith("Success_"));
        String id = saved.substring("Success_".length()).trim();
        assertEquals(name, TestServer.value("SELECT t.\"TEMPLATE_NAME\" FROM \"DeploymentTemplates\" t JOIN \"UserToDeployTemplateRel\" u"
                + " ON u.\"TEMPLATE_ID\" = t.\"TEMPLATE_ID\" JOIN \"AaaLogin\" l ON l.\"USER_ID\" = u.\"DC_USER_ID\""
                + " WHERE t.\"TEMPLATE_ID\" = ? AND l.\"NAME\" = 'admin'", Long.valueOf(id)));
        assertTrue(console.get("/deploymentTemplateTR.do").body().contains(name));

        assertEquals("dc.admin.template.Template_Name_already_availablePlease_Change", console.get(save).body().trim());

        console.get("/deploymentTemplate.do?actionToCall=deleteTemplateDetails&tempId=" + id);
        assertTrue(!console.get("/deploymentTemplateTR.do").body().contains(name));
    }
}
