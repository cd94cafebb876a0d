/*
 * Sets up a computer, a deployment policy, an MSI package and a Windows installer configuration
 * for it through the console. It then posts two agent status reports and reads the collection's
 * status view. After each report it polls AppliedConfigHistory until that computer's count
 * changes, so the second report is sent only once the first is recorded. The view must then show a
 * single row holding the succeeded status, while history keeps both reports. A second test checks
 * that the view answers with JSON rows when filtered by status alone.
 */
package com.adventnet.sym.webclient.configurations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * The status of a software installation on its computers as the agents report it (config status
 * posts to /servlets/StatusUpdateServlet, the collection's status view CompCollectionStatusDetailView):
 * an agent that reports the package failed and then, on its next try, installed shows one row, the
 * latest status, not one row per report.
 */
public class SoftwareInstallStatusTest {

    /**
     * Builds one AgentParams element of the status XML; the values go in as they are, so callers
     * pass plain text.
     */
    private static String param(int id, String name, String value) {
        return "<AgentParams AGENT_PARAM_ID=\"" + id + "\" PARAM_NAME=\"" + name + "\" PARAM_VALUE=\"" + value + "\"/>";
    }

    @Test
    public void aRetriedInstallShowsItsLatestStatusOnce() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        // A short unique name, used as the package, configuration and computer name at once.
        String name = "SwSt" + System.nanoTime() % 1000000;
        // A resource id of 970000 plus the last four digits of nanoTime, such as 971234 for a time
        // ending in 1234.
        long pc = 970000 + System.nanoTime() % 10000;
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\")"
                + " VALUES (?, ?, 'SWSTAT', 1, 1)", pc, name);
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\") VALUES (?, 61)", pc);
        TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\", \"RESOURCE_TYPE\", \"OS_PLATFORM\") VALUES (?, 1, 1)", pc);
        // The answer reads Success_ followed by the new template id; trimming it and cutting that
        // prefix leaves the id for TEMPLATE_ID.
        String policy = console.get("/deploymentTemplate.do?actionToCall=addOrUpdateTemplateDetails&TEMPLATE_NAME=" + name
                + "&TEMPLATE_DESCRIPTION=d&WIN_START_TIME=10:00&WIN_STOP_TIME=12:00").body().trim().substring("Success_".length());
        String p = "SWPACKAGE[0].";
        // Opens the package form before the addInventory post, in the order the console's pages
        // use.
        console.get("/inventoryMSI.do?actionToCall=populateBean");
        console.post("/inventoryMSI.do", "actionToCall=addInventory&PACKAGE_TYPE=1&" + p + "PACKAGE_NAME=" + name + "&" + p + "PACKAGE_VERSION=1.0&"
                + p + "OS_PLATFORM=1&" + p + "PACKAGE_LICENSE_TYPE=2&" + p + "ARCHITECTURE=0&" + p + "TIME_OUT=1&" + p + "PACKAGE_PATH=%5C%5Cfs%5Ca.msi&"
                + p + "INSTALL_CMD_PARAMS=%2Fqn&" + p + "INSTALL_MUL_EXIT_CODES=0");
        Object pkg = TestServer.value("SELECT \"PACKAGE_ID\" FROM \"SWPackage\" WHERE \"PACKAGE_NAME\" = ?", name);
        console.get("/configAction.do?actionToCall=initSingleConfig&configName=WINDOWS_INSTALLER&configType=Computer");
        String w = "WINDOWS_INSTALLER[0].";
        console.post("/configAction.do", "actionToCall=addToList&formName=WINDOWS_INSTALLER&" + w + "PACKAGE_ID=" + pkg + "&" + w + "PKG_NAME=" + name
                + "&" + w + "FILE_TYPE=1&" + w + "PKG_OPERATION=1&" + w + "INSTALL_OPTION=0&" + w + "COPY_OPTION=0");
        String targets = "{\"allTargets\":[{\"singleTargetComponent\":[{\"singleTargetRow\":{\"rowProperties\":{\"isExclude\":false,"
                + "\"isMainTarget\":false,\"targetType\":8},\"rowValues\":[{\"idValue\":\"" + pc + "\",\"targetDisplayText\":\"" + name + "\",\"domain\":\"SWSTAT\"}]}}]}]}";
        // Deploys the installer to the computer under the policy and package ids; a 302 answer
        // means the save went through.
        assertEquals(302, console.post("/configAction.do", "actionToCall=persistSingleConfig&state=Deploy&LABEL=" + name + "&DESCRIPTION=d"
                + "&IsTargetBasedConfig=false&ENABLE_EMAIL_NOTIFY=false&EMAIL_DURATION=0&EMAIL_ENABLED_DAYS=0&TEMPLATE_PAGE=false&ENABLE_RETRY=false"
                + "&NO_OF_RETRIES=0&REFRESH_MIN_RETRY=0&LOGON_STARTUP_MIN_RETRY=0&APPLY_ALWAYS=1&IS_CONFIG_COLLECTION=true&EXECUTION_OPTION=0"
                + "&TEMPLATE_TYPE=-1&CLONE_TYPE=--&TEMPLATE_ID=" + policy + "&swPackStr=" + pkg + "&targetData=" + ConsoleClient.urlEncode(targets)).statusCode());
        Object collection = TestServer.value("SELECT \"COLLECTION_ID\" FROM \"Collection\" WHERE \"COLLECTION_NAME\" = ?", name);
        // The configuration data id that the agent reports name, alongside the collection id.
        Object configData = TestServer.value("SELECT \"CONFIG_DATA_ID\" FROM \"CfgDataToCollection\" WHERE \"COLLECTION_ID\" = ?", collection);

        String history = "SELECT COUNT(*) FROM \"AppliedConfigHistory\" WHERE \"RESOURCE_ID\" = ?";
        // Status 7 with the failed remark, then status 6 with the installed remark, as a retrying
        // agent would send them.
        for (String[] report : new String[][] {{"7", "dc.conf.sw.install_failed"}, {"6", "dc.conf.sw.installed"}}) {
            Object before = TestServer.value(history, pc);
            // Names the computer both in the query and in the XML body, and repeats the status as
            // COLL_STATUS.
            console.send(console.request("/servlets/StatusUpdateServlet?actionToCall=CSU&computerName=" + name + "&domainName=SWSTAT&customerId=1")
                    .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString("<AgentStatus>" + param(1, "NAME", name)
                            + param(1, "DOMAIN_NETBIOS_NAME", "SWSTAT") + param(1, "RESOURCE_TYPE", "1") + param(1, "CONFIG_DATA_ID", configData.toString())
                            + param(1, "STATUS", report[0]) + param(1, "REMARKS", report[1]) + param(1, "COLLECTION_ID", collection.toString())
                            + param(1, "COLL_STATUS", report[0]) + "</AgentStatus>")));
            // Polls up to 100 times, every 100 ms (about ten seconds), until the history count
            // differs from before. If it never does, the loop just ends and the count check below
            // fails.
            for (int i = 0; i < 100 && before.equals(TestServer.value(history, pc)); i++) {
                Thread.sleep(100);
            }
        }
        // Both reports are kept in history.
        assertEquals(2L, TestServer.value(history, pc));

        JSONArray rows = new JSONObject(console.get("/reportsSqlViewController.do?viewName=CompCollectionStatusDetailView&collectionID=" + collection)
                .body()).getJSONArray("rows");
        // Yet the view lists only one row for the computer.
        assertEquals(rows.toString(), 1, rows.length());
        // Column 3 of that row holds the status key, which must be the succeeded one from the
        // later report.
        assertTrue(rows.toString(), rows.getJSONArray(0).getString(3).contains("dc.db.config.status.succeeded"));
    }

    @Test
    public void theStatusViewFiltersByStatusWithoutACollection() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        // No collectionID is posted, only status 6.
        HttpResponse<String> view = console.get("/reportsSqlViewController.do?viewName=CompCollectionStatusDetailView&status=6");
        assertEquals(view.body(), 200, view.statusCode());
        // Throws if the body has no rows array, which fails the test.
        new JSONObject(view.body()).getJSONArray("rows");
    }
}
