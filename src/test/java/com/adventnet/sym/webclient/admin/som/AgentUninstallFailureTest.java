/*
 * Seeds an installed computer in a new workgroup with no credentials, posts its uninstall, then
 * polls its installation status until it reaches 31 or about 20 s pass. The server agent info is
 * refreshed and the workgroup is added through the console before the computer rows are inserted.
 */
package com.adventnet.sym.webclient.admin.som;

import static org.junit.Assert.assertEquals;

import com.adventnet.sym.server.admin.SoMUtil;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * Uninstalling the agent of an installed computer of a workgroup without credentials
 * (som.do uninstallAgent): the computer is marked uninstall in progress (28) and the failed
 * uninstall ends in the uninstallation failure (31).
 */
public class AgentUninstallFailureTest {

    @Test
    public void failedUninstallOfAnInstalledAgentIsAnUninstallationFailure() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        SoMUtil.getInstance().updateDCServerAgentInfo();
        String domain = "UN" + System.nanoTime() % 100000;
        // A body of "true" means the workgroup was added.
        assertEquals("true", console.post("/addDomain.do?actionToCall=addOrUpdateDomainDetails",
                "DOMAIN_NAME=" + domain + "&IS_AD_DOMAIN=false&NETWORK_TYPE=2&actionToPerform=add").body());
        // A nanoTime remainder of 3721 gives id 963721, a resource id unlikely to clash with
        // earlier runs.
        long id = 960000 + System.nanoTime() % 10000;
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\")"
                + " VALUES (?, 'PC-UN', ?, 1, 1)", id, domain);
        // The computer starts from the status of an installed agent, as the uninstall path needs.
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\", \"INSTALLATION_STATUS\") VALUES (?, 61, 22)", id);
        TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\", \"RESOURCE_TYPE\", \"OS_PLATFORM\") VALUES (?, 1, 1)", id);
        console.post("/som.do?actionToCall=uninstallAgent", "selectedComputer=" + id);
        String status = "SELECT \"INSTALLATION_STATUS\" FROM \"ManagedComputer\" WHERE \"RESOURCE_ID\" = ?";
        // Comparing with Integer.valueOf(31).equals also copes with a null result, waiting up to
        // 100 times at 200 ms.
        for (int i = 0; i < 100 && !Integer.valueOf(31).equals(TestServer.value(status, id)); i++) {
            Thread.sleep(200);
        }
        // Only the final failure status is checked; the in-progress value passed through on the
        // way is not.
        assertEquals(31, TestServer.value(status, id));
    }
}
