package com.adventnet.sym.webclient.inventory;

import static org.junit.Assert.assertEquals;

import java.net.http.HttpRequest;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * Uninstalling a software from its Windows computers (POST /api/inventory/software/{id}/uninstall with
 * resourceIDs) requests it for those computers (InvDBUtil.uninstallSoftware), and leaves out a Mac.
 */
public class SoftwareUninstallRequestTest {

    @Test
    public void uninstallIsRequestedForTheWindowsComputers() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        long id = 770_000_000L + System.nanoTime() % 10_000_000L;
        for (long res = id; res < id + 2; res++) {
            TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,?,?,?)", res, "pc" + res, "INVTEST", 1, 1L);
            TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\", \"OS_PLATFORM\") VALUES (?,?)", res, res == id ? 1 : 2);
        }
        console.send(console.request("/api/inventory/software/" + id + "/uninstall").header("X-Customer", "1")
                .header("Content-Type", "application/softwareUninstall.v1+json").header("Accept", "application/softwareUninstall.v1+json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"resourceIDs\":\"" + id + "," + (id + 1) + "\"}")));
        assertEquals(id + ";" + id, String.valueOf(TestServer.value("SELECT \"PARAM_VALUE\" FROM \"InvParams\" WHERE \"PARAM_NAME\" LIKE 'SW_UNINSTALL_REQUEST_%' AND \"PARAM_VALUE\" LIKE ?", id + ";%")));
    }
}
