package com.adventnet.sym.webclient.inventory;

import static org.junit.Assert.assertEquals;

import java.net.http.HttpResponse;

import org.json.JSONObject;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * The REST list of the computers' inventory summary (GET /api/1.1/inventory/invcomputerssummary, the view
 * InvComputersByOS through InvApiViewController) lists a scanned computer with its OS and disk size.
 */
public class ComputersSummaryApiTest {

    @Test
    public void scannedComputerIsListedWithItsDiskSize() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        // The ids fall between 760,000,000 and 769,999,999 and change with each run, so rows left
        // by an earlier run are unlikely to collide. For example, a nanoTime ending in 5,432,123
        // gives 765,432,123.
        long id = 760_000_000L + System.nanoTime() % 10_000_000L;
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,?,?,?)", id, "pc" + id, "INVTEST", 1, 1L);
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\", \"INSTALLATION_STATUS\") VALUES (?,?,?)", id, 61, 22);
        TestServer.update("INSERT INTO \"InvComputer\" (\"COMPUTER_ID\", \"TOTAL_SIZE_GB\") VALUES (?,?)", id, 512);
        TestServer.update("INSERT INTO \"InvSW\" (\"SOFTWARE_ID\", \"SOFTWARE_NAME\", \"CUSTOMER_ID\") VALUES (?,?,?)", id, "Windows 11 Pro", 1L);
        // The same id serves as both the computer and the software id, so this link makes the
        // inserted software the computer's operating system.
        TestServer.update("INSERT INTO \"InvComputerOSRel\" (\"COMPUTER_ID\", \"SOFTWARE_ID\") VALUES (?,?)", id, id);
        // The residfilter narrows the list to this one computer, which is why index 0 below is
        // taken as it.
        HttpResponse<String> answer = console.get("/api/1.1/inventory/invcomputerssummary?pagelimit=10&page=1&residfilter=" + id);
        assertEquals(answer.body(), 200, answer.statusCode());
        JSONObject computer = new JSONObject(answer.body()).getJSONArray("message_response").getJSONObject(0);
        // The three fields are joined into one string so a failure shows name, OS and size
        // together, with the whole row as the message.
        assertEquals(computer.toString(), "pc" + id + " Windows 11 Pro 512", computer.get("name") + " " + computer.get("software_name") + " " + computer.get("invcomputer.total_size_gb"));
    }
}
