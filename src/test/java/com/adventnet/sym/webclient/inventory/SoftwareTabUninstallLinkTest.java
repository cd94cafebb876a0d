package com.adventnet.sym.webclient.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * A computer's software tab (view InvSWDetails) gives each installed program its uninstall link in
 * the action column, which InvSWSummaryTransformer renders from the software's name.
 */
public class SoftwareTabUninstallLinkTest {

    @Test
    public void softwareTabOffersUninstall() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        long id = 750_000_000L + System.nanoTime() % 10_000_000L;
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,?,?,?)", id, "pc" + id, "INVTEST", 1, 1L);
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\", \"INSTALLATION_STATUS\") VALUES (?,?,?)", id, 61, 22);
        TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\", \"OS_PLATFORM\") VALUES (?,?)", id, 1);
        String scan = "{\"AgentParams\":{\"COMPUTER_NAME\":\"pc" + id + "\",\"DOMAIN_NETBIOS_NAME\":\"INVTEST\",\"CUSTOMER_ID\":\"1\",\"RESOURCE_ID\":\"" + id + "\"},"
                + "\"20\":[{\"2002\":\"pc" + id + "\",\"2012\":\"17179869184\"}],\"1\":[{\"101\":\"Windows 10 Pro\",\"102\":\"10.0\"}],"
                + "\"18\":{\"0\":[{\"1801\":\"Tool " + id + "\",\"1802\":\"1.0\",\"1803\":\"Acme\",\"1806\":\"1\"}],\"OS_EXT\":{\"1801\":\"Windows 10 Pro\",\"1803\":\"Microsoft\"}}}";
        console.send(console.request("/servlets/InventoryServlet?computer=pc" + id + "&domain=INVTEST&customerId=1&resourceid=" + id + "&scanType=1&jsonFormat=1&auditid=0")
                .header("Content-Type", "text/plain").POST(HttpRequest.BodyPublishers.ofString(scan)));
        String installed = "SELECT COUNT(*) FROM \"InvSWInstalled\" WHERE \"COMPUTER_ID\"=?";
        for (int i = 0; i < 150 && ((Number) TestServer.value(installed, id)).intValue() == 0; i++) {
            Thread.sleep(100);
        }
        JSONObject table = new JSONObject(console.get("/invComputerDetailsTR.do?viewName=InvSWDetails&toolID=1905&RESOURCE_ID=" + id).body());
        JSONArray rows = table.getJSONArray("rows");
        assertEquals(table.toString(), 1, rows.length());
        assertTrue(table.toString(), rows.getJSONArray(0).getString(7).contains("javascript:uninstall("));
    }
}
