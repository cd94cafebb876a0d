/*
 * Sets up a managed computer, a patch with its type and location, and a deployment template, using
 * direct inserts and a console request. It then calls the patch REST API and checks the collection
 * the call creates in the database. Four tests share the install helper and differ in n, in
 * whether the call uses the console session or the REST key, and in extra JSON fields. Each n
 * gives its own computer and patch ids, so the tests do not collide.
 */
package com.adventnet.sym.server.patch.api;

import static org.junit.Assert.assertEquals;

import java.net.http.HttpRequest;

import org.json.JSONObject;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * The REST patch installation (/api/1.0/patch/installpatch) of a patch on a computer defines its deployment, called in the
 * console's session or with the user's API key alone.
 */
public class PatchInstallApiTest {

    @Test
    public void installDefinesTheDeployment() throws Exception {
        install(1, false);
    }

    @Test
    public void installByApiKeyDefinesTheDeployment() throws Exception {
        install(2, true);
    }

    /** The uninstallation (/api/1.0/patch/uninstallpatch) of a Mac patch on a Mac computer defines a patch uninstallation, not an installation. */
    @Test
    public void uninstallOfMacPatchDefinesAnUninstall() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        // These ids lie outside the 97001 to 97004 and 97301 to 97304 ranges that the install
        // tests use.
        long computer = 97009, patch = 97309;
        // Child rows are deleted before the Patch and Resource rows they refer to, so a rerun
        // starts from a clean slate whatever the last run left.
        for (String table : new String[] {"PMPatchLocation", "PMPatchType", "Patch"}) {
            TestServer.update("DELETE FROM \"" + table + "\" WHERE \"PATCHID\" = ?", patch);
        }
        for (String table : new String[] {"BranchMemberResourceRel", "Computer", "ManagedComputer", "Resource"}) {
            TestServer.update("DELETE FROM \"" + table + "\" WHERE \"RESOURCE_ID\" = ?", computer);
        }
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\",\"NAME\",\"DOMAIN_NETBIOS_NAME\",\"RESOURCE_TYPE\",\"CUSTOMER_ID\") VALUES (?,'pu-mac','PILAB',1,1)", computer);
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\",\"MANAGED_STATUS\",\"INSTALLATION_STATUS\",\"FULL_NAME\") VALUES (?,61,22,'pu-mac')", computer);
        TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\",\"OS_NAME\",\"OS_PLATFORM\") VALUES (?,'Mac OS X',2)", computer);
        // The branch relation is taken from the office named Local Office; if no such office
        // exists, no row is inserted.
        TestServer.update("INSERT INTO \"BranchMemberResourceRel\" (\"RESOURCE_ID\",\"BRANCH_OFFICE_ID\") SELECT ?, \"BRANCH_OFFICE_ID\" FROM \"BranchOfficeDetails\" WHERE \"BRANCH_OFFICE_NAME\" = 'Local Office'", computer);
        TestServer.update("INSERT INTO \"Patch\" (\"PATCHID\",\"PATCHNAME\",\"BULLETINID\",\"SEVERITYID\",\"ISSUPERCEDED\",\"NOREBOOT\") VALUES (?,'pu-mac.pkg','PU-001',3,0,1)", patch);
        TestServer.update("INSERT INTO \"PMPatchType\" (\"PATCHID\",\"PLATFORM_ID\",\"STATUS\",\"TYPE\") VALUES (?,2,0,0)", patch);
        TestServer.update("INSERT INTO \"PMPatchLocation\" (\"PATCHID\",\"PMLOCATIONID\",\"LANGUAGEID\",\"TYPE\",\"PATCHNAME\",\"LOCATION\") VALUES (?,?,0,0,'pu-mac.pkg','http://127.0.0.1:1/pu-mac.pkg')", patch, patch);
        // Before the call, a deployment template with a unique name and a 10:00 to 12:00 window is
        // added through the console.
        console.get("/deploymentTemplate.do?actionToCall=addOrUpdateTemplateDetails&TEMPLATE_NAME=pu-policy" + System.nanoTime()
                + "&TEMPLATE_DESCRIPTION=d&WIN_START_TIME=10:00&WIN_STOP_TIME=12:00");
        String answer = console.send(console.request("/api/1.0/patch/uninstallpatch").header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"patchids\":[" + patch + "],\"resourceids\":[" + computer + "],\"actiontoperform\":\"Deploy\"}"))).body();
        // The raw answer is the assertion message, so a failure shows the server's reply.
        assertEquals(answer, "success", new JSONObject(answer).getString("status"));
        // The collection id from message_response leads through CfgDataToCollection to the config
        // data, whose CONFIG_ID must be 153 for this uninstallation.
        assertEquals(answer, 153, ((Number) TestServer.value("SELECT d.\"CONFIG_ID\" FROM \"ConfigData\" d JOIN \"CfgDataToCollection\" c ON c.\"CONFIG_DATA_ID\" = d.\"CONFIG_DATA_ID\" WHERE c.\"COLLECTION_ID\" = ?",
                new JSONObject(answer).getJSONObject("message_response").getLong("collID"))).intValue());
    }

    /** A deployment that says it is not an edit ("modify": false) is defined as a new one. */
    @Test
    public void installNotModifyingDefinesTheDeployment() throws Exception {
        install(3, false, ",\"modify\":false");
    }

    /** The patch installation deploys its configuration at once, as the API's deployment asks ("ApplyNow"). */
    @Test
    public void installIsDeployedImmediately() throws Exception {
        long collection = install(4, false);
        // CollectionExtn must mark the deployment as immediate for the collection that install
        // returned.
        assertEquals(Boolean.TRUE, TestServer.value("SELECT \"IS_DEPLOY_IMMEDIATELY\" FROM \"CollectionExtn\" WHERE \"COLLECTION_ID\" = ?", collection));
    }

    private static long install(int n, boolean byKey) throws Exception {
        // With no extra fields, the body holds only the patch ids, resource ids and the Deploy
        // action.
        return install(n, byKey, "");
    }

    /** Computer 9700n and patch 9730n, installed through the session or the API key, with further fields of the body. */
    private static long install(int n, boolean byKey, String more) throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        // For n = 3 this gives computer 97003 and patch 97303.
        long computer = 97000 + n, patch = 97300 + n;
        for (String table : new String[] {"PMPatchLocation", "PMPatchType", "Patch"}) {
            TestServer.update("DELETE FROM \"" + table + "\" WHERE \"PATCHID\" = ?", patch);
        }
        for (String table : new String[] {"BranchMemberResourceRel", "Computer", "ManagedComputer", "Resource"}) {
            TestServer.update("DELETE FROM \"" + table + "\" WHERE \"RESOURCE_ID\" = ?", computer);
        }
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\",\"NAME\",\"DOMAIN_NETBIOS_NAME\",\"RESOURCE_TYPE\",\"CUSTOMER_ID\") VALUES (?,?,'PILAB',1,1)", computer, "pi-" + n);
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\",\"MANAGED_STATUS\",\"INSTALLATION_STATUS\",\"FULL_NAME\") VALUES (?,61,22,?)", computer, "pi-" + n);
        TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\",\"OS_NAME\",\"OS_PLATFORM\") VALUES (?,'Windows 10',1)", computer);
        TestServer.update("INSERT INTO \"BranchMemberResourceRel\" (\"RESOURCE_ID\",\"BRANCH_OFFICE_ID\") SELECT ?, \"BRANCH_OFFICE_ID\" FROM \"BranchOfficeDetails\" WHERE \"BRANCH_OFFICE_NAME\" = 'Local Office'", computer);
        // The patch name and bulletin follow n, e.g. pi-kb3.msu and PI-003.
        TestServer.update("INSERT INTO \"Patch\" (\"PATCHID\",\"PATCHNAME\",\"BULLETINID\",\"SEVERITYID\",\"ISSUPERCEDED\",\"NOREBOOT\") VALUES (?,?,?,3,0,1)", patch, "pi-kb" + n + ".msu", "PI-00" + n);
        TestServer.update("INSERT INTO \"PMPatchType\" (\"PATCHID\",\"PLATFORM_ID\",\"STATUS\",\"TYPE\") VALUES (?,1,0,0)", patch);
        // PMLOCATIONID reuses the patch id, so each test's location row is distinct.
        TestServer.update("INSERT INTO \"PMPatchLocation\" (\"PATCHID\",\"PMLOCATIONID\",\"LANGUAGEID\",\"TYPE\",\"PATCHNAME\",\"LOCATION\") VALUES (?,?,0,0,?,?)",
                patch, patch, "pi-kb" + n + ".msu", "http://127.0.0.1:1/pi-kb" + n + ".msu");
        console.get("/deploymentTemplate.do?actionToCall=addOrUpdateTemplateDetails&TEMPLATE_NAME=pi-policy" + System.nanoTime()
                + "&TEMPLATE_DESCRIPTION=d&WIN_START_TIME=10:00&WIN_STOP_TIME=12:00");
        HttpRequest.Builder request = console.request("/api/1.0/patch/installpatch").header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"patchids\":[" + patch + "],\"resourceids\":[" + computer + "],\"actiontoperform\":\"Deploy\"" + more + "}"));
        // byKey picks the REST key sender; otherwise the console session sends the request.
        String answer = (byKey ? console.sendWithRestKey(request) : console.send(request)).body();
        assertEquals(answer, "success", new JSONObject(answer).getString("status"));
        JSONObject response = new JSONObject(answer).getJSONObject("message_response");
        String target = "SELECT \"RESOURCE_ID\" FROM \"CollnToResources\" WHERE \"COLLECTION_ID\" = ?";
        // The target row may appear after the answer, so the loop polls up to 50 times at 200 ms,
        // about 10 seconds.
        for (int i = 0; i < 50 && TestServer.value(target, response.getLong("collID")) == null; i++) {
            Thread.sleep(200);
        }
        // The collection's resource must be this computer; the collection id is then returned for
        // further checks.
        assertEquals(answer, computer, TestServer.value(target, response.getLong("collID")));
        return response.getLong("collID");
    }
}
