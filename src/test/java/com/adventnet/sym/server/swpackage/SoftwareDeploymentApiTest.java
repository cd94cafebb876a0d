/*
 * Drives the software deployment REST call end to end against a running test server. Each test
 * seeds computer rows directly in the database, posts an agent status for each computer through
 * the status servlet, and polls until every seeded computer shows the posted status. It then
 * creates a deployment policy and EXE packages through the console's form actions, posts a JSON
 * configuration, and checks the rows the call wrote. The steps depend on each other in order: the
 * policy id and package ids read back earlier are spliced into the JSON body, and the returned
 * collection id keys the final queries. Names and ids come from System.nanoTime, and no rows are
 * deleted afterwards.
 */
package com.adventnet.sym.server.swpackage;

import static org.junit.Assert.assertEquals;

import java.net.http.HttpRequest;

import org.json.JSONObject;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * The software deployment request of the REST API (swdeployment/deploy, operation addconfig): a
 * package made on the console is deployed to two computers (made as rows, with their agents' first
 * status post) under a deployment policy; the request
 * builds its configuration form afresh (no page posts the reboot and skip settings), and the
 * configuration is made for both computers.
 */
public class SoftwareDeploymentApiTest {

    /**
     * Builds one AgentParams element of the status XML. Every element carries AGENT_PARAM_ID 1.
     * The name and value are concatenated in as they are, so callers pass only plain strings
     * without quotes or markup.
     */
    private static String param(String name, String value) {
        return "<AgentParams AGENT_PARAM_ID=\"1\" PARAM_NAME=\"" + name + "\" PARAM_VALUE=\"" + value + "\"/>";
    }

    @Test
    public void packageIsDeployedToTwoComputers() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        // The name is SdApi plus up to six digits; for example, nanoTime 123456789012 gives
        // SdApi789012. The two computers are that name with a or b appended.
        String name = "SdApi" + System.nanoTime() % 1000000;
        // The id is 960000 plus an even number below 20000, because nanoTime % 10000 is doubled;
        // for example, 4321 gives 968642. The largest pair is 979998 and 979999, which stays below
        // the 980000 start of the second test's range.
        long id = 960000 + System.nanoTime() % 10000 * 2;
        // The three inserts give each computer a Resource, ManagedComputer and Computer row under
        // the same id. The status posts below name the computers by these NAME and
        // DOMAIN_NETBIOS_NAME values and by customer 1.
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\")"
                + " VALUES (?, ?, 'SDAPI', 1, 1), (?, ?, 'SDAPI', 1, 1)", id, name + "a", id + 1, name + "b");
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\") VALUES (?, 61), (?, 61)", id, id + 1);
        TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\", \"RESOURCE_TYPE\", \"OS_PLATFORM\") VALUES (?, 1, 1), (?, 1, 1)", id, id + 1);
        // Posts a startup status for each computer, carrying INSTALLATION_STATUS 22 in the XML
        // body. The domain and customer id are also repeated in the query string.
        for (String pc : new String[] {name + "a", name + "b"}) {
            console.send(console.request("/servlets/StatusUpdateServlet?actionToCall=ASU&computerName=" + pc + "&domainName=SDAPI&customerId=1")
                    .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString("<AgentStatus>" + param("NAME", pc)
                            + param("DOMAIN_NETBIOS_NAME", "SDAPI") + param("CUSTOMER_ID", "1") + param("APPLY_TYPE", "Startup")
                            + param("INSTALLATION_STATUS", "22") + "</AgentStatus>")));
        }
        // Counts how many of the two seeded ids already hold the status value that was posted.
        String contacted = "SELECT COUNT(*) FROM \"ManagedComputer\" WHERE \"RESOURCE_ID\" IN (?, ?) AND \"INSTALLATION_STATUS\" = 22";
        // Waits at most 100 × 100 ms = 10 s for the count to reach 2. If it never does, the loop
        // ends without failing and leaves any miss to the later assertions.
        for (int i = 0; i < 100 && !Long.valueOf(2).equals(TestServer.value(contacted, id, id + 1)); i++) {
            Thread.sleep(100);
        }
        // Saves a policy with a 10:00 to 12:00 window. The body is trimmed and its first eight
        // characters, the length of Success_, are cut off; for example, Success_301 gives the id
        // 301.
        String policy = console.get("/deploymentTemplate.do?actionToCall=addOrUpdateTemplateDetails&TEMPLATE_NAME=" + name
                + "&TEMPLATE_DESCRIPTION=d&WIN_START_TIME=10:00&WIN_STOP_TIME=12:00").body().trim().substring("Success_".length());
        // This is the field prefix of the only package entry in the posted form; both tests use
        // index 1.
        String p = "SWPACKAGE[1].";
        // The populateBean request with IS_EXE_PACKAGE=true comes before addInventory in the same
        // console session. The second test repeats this pair for each package.
        console.get("/inventoryMSI.do?actionToCall=populateBean&IS_EXE_PACKAGE=true");
        // The path and command are URL-encoded: %5C%5Cfs%5Csw stands for \\fs\sw and
        // setup.exe%20%2FS for setup.exe /S.
        console.post("/inventoryMSI.do", "actionToCall=addInventory&PACKAGE_TYPE=2&" + p + "PACKAGE_NAME=" + name + "&" + p + "PACKAGE_VERSION=1.0&"
                + p + "OS_PLATFORM=1&" + p + "PACKAGE_LICENSE_TYPE=2&" + p + "ARCHITECTURE=0&" + p + "TIME_OUT=1&" + p + "PACKAGE_PATH=%5C%5Cfs%5Csw&"
                + p + "INSTALL_CMD_PARAMS=setup.exe%20%2FS&" + p + "INSTALL_MUL_EXIT_CODES=0");
        // Reads the new package id back by its unique name. The Object is spliced into the JSON as
        // it is, so its text form appears there as the number.
        Object pkg = TestServer.value("SELECT \"PACKAGE_ID\" FROM \"SWPackage\" WHERE \"PACKAGE_NAME\" = ?", name);

        // The body requests one package installed as system under the new policy. Both computers
        // are targeted by name within domain SDAPI, and templateid is sent as a JSON string.
        String json = "{\"os\":\"windows\",\"modify\":\"false\",\"templateid\":\"" + policy + "\",\"config_name\":\"" + name + "\","
                + "\"packages\":[{\"package_id\":" + pkg + ",\"install_as\":\"system\",\"operation_type\":\"Install\"}],"
                + "\"targets\":[{\"domains\":[\"SDAPI\"],\"filter\":{\"type\":\"computer\",\"values\":[{\"value\":\"" + name + "a\",\"domain\":\"SDAPI\"},"
                + "{\"value\":\"" + name + "b\",\"domain\":\"SDAPI\"}]}}]}";
        // Posts to the addconfig operation and parses the reply. A body that is not a JSON object
        // makes the JSONObject constructor throw.
        JSONObject answer = new JSONObject(console.send(console.request("/api/1.1/swdeployment/deploy/addconfig")
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json))).body());
        // The whole reply is the assertion message, so a failure shows what the server answered.
        assertEquals(answer.toString(), "success", answer.getString("status"));
        // The collID under message_response is the collection that both checks below query.
        Long collection = answer.getJSONObject("message_response").getLong("collID");
        // Both computers must be members of the returned collection, so exactly two rows must
        // exist for the id pair.
        assertEquals(2L, TestServer.value("SELECT COUNT(*) FROM \"CollnToResources\" WHERE \"COLLECTION_ID\" = ? AND \"RESOURCE_ID\" IN (?, ?)",
                collection, id, id + 1));
        // The configuration data linked to the collection must name the package created above.
        assertEquals(pkg, TestServer.value("SELECT s.\"PACKAGE_ID\" FROM \"SWPackageConfig\" s JOIN \"CfgDataToCollection\" c"
                + " ON c.\"CONFIG_DATA_ID\" = s.\"CONFIG_DATA_ID\" WHERE c.\"COLLECTION_ID\" = ?", collection));
    }

    /** Two packages in one request: each gets its own form, and the configuration holds both. */
    @Test
    public void twoPackagesAreDeployedInOneConfiguration() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        String name = "SdApi2" + System.nanoTime() % 1000000;
        // This test uses a single computer, with an id from 980000 to 989999 above the first
        // test's range.
        long id = 980000 + System.nanoTime() % 10000;
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\")"
                + " VALUES (?, ?, 'SDAPI', 1, 1)", id, name);
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\") VALUES (?, 61)", id);
        TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\", \"RESOURCE_TYPE\", \"OS_PLATFORM\") VALUES (?, 1, 1)", id);
        // Posts the one computer's startup status in the same form as the first test.
        console.send(console.request("/servlets/StatusUpdateServlet?actionToCall=ASU&computerName=" + name + "&domainName=SDAPI&customerId=1")
                .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString("<AgentStatus>" + param("NAME", name)
                        + param("DOMAIN_NETBIOS_NAME", "SDAPI") + param("CUSTOMER_ID", "1") + param("APPLY_TYPE", "Startup")
                        + param("INSTALLATION_STATUS", "22") + "</AgentStatus>")));
        // Waits up to 10 s for this one id to show status 22, then continues regardless.
        for (int i = 0; i < 100 && !Long.valueOf(1).equals(TestServer.value("SELECT COUNT(*) FROM \"ManagedComputer\" WHERE \"RESOURCE_ID\" = ? AND \"INSTALLATION_STATUS\" = 22", id)); i++) {
            Thread.sleep(100);
        }
        String policy = console.get("/deploymentTemplate.do?actionToCall=addOrUpdateTemplateDetails&TEMPLATE_NAME=" + name
                + "&TEMPLATE_DESCRIPTION=d&WIN_START_TIME=10:00&WIN_STOP_TIME=12:00").body().trim().substring("Success_".length());
        String p = "SWPACKAGE[1].";
        // Holds the two package ids in creation order; index k matches the package name suffix k.
        Object[] pkgs = new Object[2];
        // Each pass creates the package name0 or name1 and reads its id back by that name.
        for (int k = 0; k < 2; k++) {
            console.get("/inventoryMSI.do?actionToCall=populateBean&IS_EXE_PACKAGE=true");
            console.post("/inventoryMSI.do", "actionToCall=addInventory&PACKAGE_TYPE=2&" + p + "PACKAGE_NAME=" + name + k + "&" + p + "PACKAGE_VERSION=1.0&"
                    + p + "OS_PLATFORM=1&" + p + "PACKAGE_LICENSE_TYPE=2&" + p + "ARCHITECTURE=0&" + p + "TIME_OUT=1&" + p + "PACKAGE_PATH=%5C%5Cfs%5Csw&"
                    + p + "INSTALL_CMD_PARAMS=setup.exe%20%2FS&" + p + "INSTALL_MUL_EXIT_CODES=0");
            pkgs[k] = TestServer.value("SELECT \"PACKAGE_ID\" FROM \"SWPackage\" WHERE \"PACKAGE_NAME\" = ?", name + k);
        }

        // Lists both packages in one packages array, aimed at the single computer.
        String json = "{\"os\":\"windows\",\"modify\":\"false\",\"templateid\":\"" + policy + "\",\"config_name\":\"" + name + "\","
                + "\"packages\":[{\"package_id\":" + pkgs[0] + ",\"install_as\":\"system\",\"operation_type\":\"Install\"},"
                + "{\"package_id\":" + pkgs[1] + ",\"install_as\":\"system\",\"operation_type\":\"Install\"}],"
                + "\"targets\":[{\"domains\":[\"SDAPI\"],\"filter\":{\"type\":\"computer\",\"values\":[{\"value\":\"" + name + "\",\"domain\":\"SDAPI\"}]}}]}";
        JSONObject answer = new JSONObject(console.send(console.request("/api/1.1/swdeployment/deploy/addconfig")
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json))).body());
        assertEquals(answer.toString(), "success", answer.getString("status"));
        Long collection = answer.getJSONObject("message_response").getLong("collID");
        // A count of 2 over the two package ids shows that each package has its own
        // SWPackageConfig row linked to the collection.
        assertEquals(2L, TestServer.value("SELECT COUNT(*) FROM \"SWPackageConfig\" s JOIN \"CfgDataToCollection\" c"
                + " ON c.\"CONFIG_DATA_ID\" = s.\"CONFIG_DATA_ID\" WHERE c.\"COLLECTION_ID\" = ? AND s.\"PACKAGE_ID\" IN (?, ?)", collection, pkgs[0], pkgs[1]));
    }
}
