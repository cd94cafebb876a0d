package com.adventnet.sym.webclient.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.adventnet.sym.server.common.DeploymentTemplateHandler;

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
        // The joins check that the policy is linked to the login named admin, not merely that it
        // exists.
        assertEquals(name, TestServer.value("SELECT t.\"TEMPLATE_NAME\" FROM \"DeploymentTemplates\" t JOIN \"UserToDeployTemplateRel\" u"
                + " ON u.\"TEMPLATE_ID\" = t.\"TEMPLATE_ID\" JOIN \"AaaLogin\" l ON l.\"USER_ID\" = u.\"DC_USER_ID\""
                + " WHERE t.\"TEMPLATE_ID\" = ? AND l.\"NAME\" = 'admin'", Long.valueOf(id)));
        assertTrue(console.get("/deploymentTemplateTR.do").body().contains(name));

        // A second save of the same name answers this message key instead of "Success_".
        assertEquals("dc.admin.template.Template_Name_already_availablePlease_Change", console.get(save).body().trim());

        console.get("/deploymentTemplate.do?actionToCall=deleteTemplateDetails&tempId=" + id);
        assertTrue(!console.get("/deploymentTemplateTR.do").body().contains(name));
    }

    /** A policy's usage list (tempToCollnListView, configurations by default) shows only the configurations under that policy. */
    @Test
    public void usageListShowsOnlyThePolicysConfigurations() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        String name = "Usage" + System.nanoTime();
        // Each policy gets its own configuration, so the list for mine must leave out the other.
        Object mine = usedBy(name + "mine");
        usedBy(name + "other");
        String list = console.get("/deploymentTemplateTR.do?viewName=tempToCollnListView&TEMPLATE_ID=" + mine).body();
        assertTrue(list, list.contains(name + "mine") && !list.contains(name + "other"));
    }

    /** A new policy and a configuration (software installation) that uses it; answers the policy's id. */
    private static Object usedBy(String configuration) throws Exception {
        // The policy, collection and configuration data all carry the same text, so the list can
        // be matched on it.
        Object template = TestServer.value("INSERT INTO \"DeploymentTemplates\" (\"TEMPLATE_NAME\") VALUES (?) RETURNING \"TEMPLATE_ID\"", configuration);
        Object collection = TestServer.value("INSERT INTO \"Collection\" (\"COLLECTION_NAME\", \"IS_CONFIG_COLLECTION\") VALUES (?, true)"
                + " RETURNING \"COLLECTION_ID\"", configuration);
        Object data = TestServer.value("INSERT INTO \"ConfigData\" (\"CONFIG_ID\", \"LABEL\") VALUES (151, ?) RETURNING \"CONFIG_DATA_ID\"", configuration);
        TestServer.update("INSERT INTO \"CfgDataToCollection\" (\"COLLECTION_ID\", \"CONFIG_DATA_ID\") VALUES (?, ?)", collection, data);
        TestServer.update("INSERT INTO \"CollnToDeployTemplate\" (\"COLLECTION_ID\", \"TEMPLATE_ID\") VALUES (?, ?)", collection, template);
        return template;
    }

    /** A policy of one window, one week and one day, its times stored as hours and minutes, gives its next two starts and the (empty) end times of open windows. */
    @Test
    public void singleWindowOfHoursAndMinutesGivesItsStarts() throws Exception {
        // The handler is called directly rather than through the console, so the server is started
        // here.
        TestServer.start();
        Long id = (Long) TestServer.value("INSERT INTO \"DeploymentTemplates\" (\"TEMPLATE_NAME\", \"WEEK_TYPE\") VALUES (?, 1) RETURNING \"TEMPLATE_ID\"",
                "Window" + System.nanoTime());
        TestServer.update("INSERT INTO \"DepTemplateToExecWindow\" (\"TEMPLATE_ID\", \"IS_REBOOT_WINDOW\", \"WINDOW_DAY_OF_WEEK\", \"WINDOW_END_TIME\","
                + " \"WINDOW_START_TIME\", \"WINDOW_WEEK_OF_MONTH\") VALUES (?, 0, '3', '12:00', '10:00', '2')", id);

        String dates = new DeploymentTemplateHandler().identifyDeploymentDayFromMultiWindow(id);
        // String.split drops trailing empty fields, so an answer ending in empty fields counts
        // fewer than three.
        assertEquals(dates, 3, dates.split(",").length);
    }
}
