/*
 * Seeds one managed computer, then posts two JSON full scans that differ only in the OS name.
 * After each scan it polls until the computer's OS relation names the new OS, followed by
 * SCAN_STATUS 2. Both scans carry an empty program list ([null]), so the OS is the only software
 * tied to the computer through InvComputerOSRel.
 */
package com.adventnet.sym.server.inventory;

import static org.junit.Assert.assertEquals;

import java.net.http.HttpRequest;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/** A JSON full rescan of a computer whose OS changed completes and keeps one OS row, now of the new OS. */
public class OSChangeRescanTest {

    private static final long ID = 750_000_000L + System.nanoTime() % 10_000_000L;

    /**
     * Returns the last value read even on timeout, so a stuck rescan shows up in the assertion
     * with the stored text.
     */
    private static String scan(ConsoleClient console, String os) throws Exception {
        console.send(console.request("/servlets/InventoryServlet?computer=pc" + ID + "&domain=INVTEST&customerId=1&resourceid=" + ID + "&scanType=1&jsonFormat=1&auditid=0")
                .header("Content-Type", "text/plain").POST(HttpRequest.BodyPublishers.ofString("{\"AgentParams\":{\"COMPUTER_NAME\":\"pc" + ID
                        + "\",\"DOMAIN_NETBIOS_NAME\":\"INVTEST\",\"CUSTOMER_ID\":\"1\",\"RESOURCE_ID\":\"" + ID + "\"},\"1\":[{\"101\":\"" + os
                        + "\"}],\"18\":{\"0\":[null],\"OS_EXT\":{\"1801\":\"" + os + "\"}}}")));
        // string_agg joins the names of all OS rows of the computer. Two rows would yield both
        // names separated by a comma, so the second expected value also proves that only one OS
        // row is left.
        String sql = "SELECT string_agg(s.\"SOFTWARE_NAME\", ',') || ' ' || MAX(c.\"SCAN_STATUS\") FROM \"InvComputerOSRel\" o JOIN \"InvSW\" s ON s.\"SOFTWARE_ID\"=o.\"SOFTWARE_ID\""
                + " JOIN \"InvClientScanStatus\" c ON c.\"RESOURCE_ID\"=o.\"COMPUTER_ID\" WHERE o.\"COMPUTER_ID\"=?";
        Object v = null;
        // Up to 100 polls at 100 ms, about 10 seconds.
        for (int i = 0; i < 100 && !(os + " 2").equals(v = String.valueOf(TestServer.value(sql, ID))); i++) {
            Thread.sleep(100);
        }
        return String.valueOf(v);
    }

    @Test
    public void rescanWithAnotherOSCompletes() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,?,?,?)", ID, "pc" + ID, "INVTEST", 1, 1L);
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\", \"INSTALLATION_STATUS\") VALUES (?,?,?)", ID, 61, 22);
        TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\", \"OS_PLATFORM\") VALUES (?,?)", ID, 3);
        assertEquals("Ubuntu 2", scan(console, "Ubuntu"));
        assertEquals("Haiku R1 2", scan(console, "Haiku R1"));
    }
}
