package com.adventnet.sym.server.patch.api;

import static org.junit.Assert.assertEquals;

import java.net.http.HttpRequest;

import org.json.JSONObject;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/** The REST patch installation (/api/1.0/patch/installpatch) of a patch on a computer defines its deployment. */
public class PatchInstallApiTest {

    @Test
    public void installDefinesTheDeployment() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        for (String table : new String[] {"PMPatchLocation", "PMPatchType", "Patch"}) {
            TestServer.update("DELETE FROM \"" + table + "\" WHERE \"PATCHID\" = 97301");
        }
        for (String table : new String[] {"BranchMemberResourceRel", "Computer", "ManagedComputer", "Resource"}) {
            TestServer.update("DELETE FROM \"" + table + "\" WHERE \"RESOURCE_ID\" = 97001");
        }
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\",\"NAME\",\"DOMAIN_NETBIOS_NAME\",\"RESOURCE_TYPE\",\"CUSTOMER_ID\") VALUES (97001,'pi-one','PILAB',1,1)");
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\",\"MANAGED_STATUS\",\"INSTALLATION_STATUS\",\"FULL_NAME\") VALUES (97001,61,22,'pi-one')");
        TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\",\"OS_NAME\",\"OS_PLATFORM\") VALUES (97001,'Windows 10',1)");
        TestServer.update("INSERT INTO \"BranchMemberResourceRel\" (\"RESOURCE_ID\",\"BRANCH_OFFICE_ID\") SELECT 97001, \"BRANCH_OFFICE_ID\" FROM \"BranchOfficeDetails\" WHERE \"BRANCH_OFFICE_NAME\" = 'Local Office'");
        TestServer.update("INSERT INTO \"Patch\" (\"PATCHID\",\"PATCHNAME\",\"BULLETINID\",\"SEVERITYID\",\"ISSUPERCEDED\",\"NOREBOOT\") VALUES (97301,'pi-kb.msu','PI-001',3,0,1)");
        TestServer.update("INSERT INTO \"PMPatchType\" (\"PATCHID\",\"PLATFORM_ID\",\"STATUS\",\"TYPE\") VALUES (97301,1,0,0)");
        TestServer.update("INSERT INTO \"PMPatchLocation\" (\"PATCHID\",\"PMLOCATIONID\",\"LANGUAGEID\",\"TYPE\",\"PATCHNAME\",\"LOCATION\") VALUES (97301,97301,0,0,'pi-kb.msu','http://127.0.0.1:1/pi-kb.msu')");
        console.get("/deploymentTemplate.do?actionToCall=addOrUpdateTemplateDetails&TEMPLATE_NAME=pi-policy" + System.nanoTime()
                + "&TEMPLATE_DESCRIPTION=d&WIN_START_TIME=10:00&WIN_STOP_TIME=12:00");
        String answer = console.send(console.request("/api/1.0/patch/installpatch").header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"patchids\":[97301],\"resourceids\":[97001],\"actiontoperform\":\"Deploy\"}"))).body();
        assertEquals(answer, "success", new JSONObject(answer).getString("status"));
        JSONObject response = new JSONObject(answer).getJSONObject("message_response");
        String target = "SELECT \"RESOURCE_ID\" FROM \"CollnToResources\" WHERE \"COLLECTION_ID\" = ?";
        for (int i = 0; i < 50 && TestServer.value(target, response.getLong("collID")) == null; i++) {
            Thread.sleep(200);
        }
        assertEquals(answer, 97001L, TestServer.value(target, response.getLong("collID")));
    }
}
