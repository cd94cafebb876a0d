package com.adventnet.sym.server.patch.api;

import static org.junit.Assert.assertEquals;

import java.net.http.HttpRequest;

import org.json.JSONObject;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/** The REST patch installation (/api/1.0/patch/installpatch) called with the user's API key alone defines its deployment. */
public class PatchInstallApiKeyTest {

    @Test
    public void installByApiKeyDefinesTheDeployment() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        for (String table : new String[] {"PMPatchLocation", "PMPatchType", "Patch"}) {
            TestServer.update("DELETE FROM \"" + table + "\" WHERE \"PATCHID\" = 97302");
        }
        for (String table : new String[] {"BranchMemberResourceRel", "Computer", "ManagedComputer", "Resource"}) {
            TestServer.update("DELETE FROM \"" + table + "\" WHERE \"RESOURCE_ID\" = 97002");
        }
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\",\"NAME\",\"DOMAIN_NETBIOS_NAME\",\"RESOURCE_TYPE\",\"CUSTOMER_ID\") VALUES (97002,'pk-one','PKLAB',1,1)");
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\",\"MANAGED_STATUS\",\"INSTALLATION_STATUS\",\"FULL_NAME\") VALUES (97002,61,22,'pk-one')");
        TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\",\"OS_NAME\",\"OS_PLATFORM\") VALUES (97002,'Windows 10',1)");
        TestServer.update("INSERT INTO \"BranchMemberResourceRel\" (\"RESOURCE_ID\",\"BRANCH_OFFICE_ID\") SELECT 97002, \"BRANCH_OFFICE_ID\" FROM \"BranchOfficeDetails\" WHERE \"BRANCH_OFFICE_NAME\" = 'Local Office'");
        TestServer.update("INSERT INTO \"Patch\" (\"PATCHID\",\"PATCHNAME\",\"BULLETINID\",\"SEVERITYID\",\"ISSUPERCEDED\",\"NOREBOOT\") VALUES (97302,'pk-kb.msu','PK-001',3,0,1)");
        TestServer.update("INSERT INTO \"PMPatchType\" (\"PATCHID\",\"PLATFORM_ID\",\"STATUS\",\"TYPE\") VALUES (97302,1,0,0)");
        TestServer.update("INSERT INTO \"PMPatchLocation\" (\"PATCHID\",\"PMLOCATIONID\",\"LANGUAGEID\",\"TYPE\",\"PATCHNAME\",\"LOCATION\") VALUES (97302,97302,0,0,'pk-kb.msu','http://127.0.0.1:1/pk-kb.msu')");
        console.get("/deploymentTemplate.do?actionToCall=addOrUpdateTemplateDetails&TEMPLATE_NAME=pk-policy" + System.nanoTime()
                + "&TEMPLATE_DESCRIPTION=d&WIN_START_TIME=10:00&WIN_STOP_TIME=12:00");
        String answer = console.sendWithRestKey(console.request("/api/1.0/patch/installpatch").header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"patchids\":[97302],\"resourceids\":[97002],\"actiontoperform\":\"Deploy\"}"))).body();
        assertEquals(answer, "success", new JSONObject(answer).getString("status"));
        JSONObject response = new JSONObject(answer).getJSONObject("message_response");
        String target = "SELECT \"RESOURCE_ID\" FROM \"CollnToResources\" WHERE \"COLLECTION_ID\" = ?";
        for (int i = 0; i < 50 && TestServer.value(target, response.getLong("collID")) == null; i++) {
            Thread.sleep(200);
        }
        assertEquals(answer, 97002L, TestServer.value(target, response.getLong("collID")));
    }
}
