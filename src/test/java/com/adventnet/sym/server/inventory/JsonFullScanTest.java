package com.adventnet.sym.server.inventory;

import static org.junit.Assert.assertEquals;

import java.net.http.HttpRequest;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * A full scan an agent posts as JSON (scanType=1, jsonFormat=1: classes keyed by id, the programs of class 18
 * keyed by user and the OS under OS_EXT) reaches the computer, hardware, software and OS tables, and a rescan
 * without a program removes it.
 */
public class JsonFullScanTest {

    private static final long ID = 730_000_000L + System.nanoTime() % 10_000_000L;

    private static String scan(String programs) {
        return "{\"AgentParams\":{\"COMPUTER_NAME\":\"pc" + ID + "\",\"DOMAIN_NETBIOS_NAME\":\"INVTEST\",\"CUSTOMER_ID\":\"1\",\"RESOURCE_ID\":\"" + ID + "\"},"
                + "\"20\":[{\"2002\":\"pc" + ID + "\",\"2007\":\"Dell Inc.\",\"2008\":\"Latitude\",\"2012\":\"17179869184\"}],"
                + "\"1\":[{\"101\":\"macOS\",\"102\":\"14.1\",\"112\":\"Finance laptop\",\"120\":\"en-US\",\"121\":\"1\"}],"
                + "\"3\":[{\"301\":\"CPU " + ID + "\",\"303\":\"3000\",\"304\":\"GenuineIntel\",\"311\":\"OK\",\"312\":\"CPU0\"}],"
                + "\"18\":{\"0\":[" + programs + "],\"OS_EXT\":{\"1801\":\"macOS\",\"1803\":\"Apple\"}}}";
    }

    private static void post(ConsoleClient console, String json) throws Exception {
        console.send(console.request("/servlets/InventoryServlet?computer=pc" + ID + "&domain=INVTEST&customerId=1&resourceid=" + ID + "&scanType=1&jsonFormat=1&auditid=0")
                .header("Content-Type", "text/plain").POST(HttpRequest.BodyPublishers.ofString(json)));
    }

    private static String await(String expected, String sql) throws Exception {
        Object v = null;
        for (int i = 0; i < 150 && !expected.equals(v = String.valueOf(TestServer.value(sql, ID))); i++) {
            Thread.sleep(100);
        }
        return String.valueOf(v);
    }

    @Test
    public void jsonFullScanFillsTablesAndRescanRemovesProgram() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,?,?,?)", ID, "pc" + ID, "INVTEST", 1, 1L);
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\", \"INSTALLATION_STATUS\") VALUES (?,?,?)", ID, 61, 22);
        TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\", \"OS_PLATFORM\") VALUES (?,?)", ID, 1);
        String installed = "SELECT string_agg(s.\"SOFTWARE_NAME\", ',' ORDER BY s.\"SOFTWARE_NAME\") FROM \"InvSWInstalled\" i JOIN \"InvSW\" s ON s.\"SOFTWARE_ID\"=i.\"SOFTWARE_ID\" WHERE i.\"COMPUTER_ID\"=?";
        post(console, scan("{\"1801\":\"Editor\",\"1802\":\"1.0\",\"1803\":\"Acme\",\"1806\":\"1\"},{\"1801\":\"VLC\",\"1802\":\"3.0\",\"1803\":\"VideoLAN\",\"1806\":\"3\"}"));
        assertEquals("Editor,VLC,macOS", await("Editor,VLC,macOS", installed));
        assertEquals("Finance laptop 3000 1", String.valueOf(TestServer.value("SELECT c.\"DESCRIPTION\" || ' ' || p.\"CLOCK_SPEED\" || ' ' || o.\"LICENSE_STATUS_ID\" FROM \"InvComputer\" c"
                + " JOIN \"InvComponent\" k ON k.\"COMPUTER_ID\"=c.\"COMPUTER_ID\" JOIN \"InvProcessor\" p ON p.\"COMPONENT_ID\"=k.\"COMPONENT_ID\""
                + " JOIN \"InvComputerOSRel\" o ON o.\"COMPUTER_ID\"=c.\"COMPUTER_ID\" WHERE c.\"COMPUTER_ID\"=?", ID)));
        post(console, scan("{\"1801\":\"Editor\",\"1802\":\"1.0\",\"1803\":\"Acme\",\"1806\":\"1\"}"));
        assertEquals("Editor,macOS", await("Editor,macOS", installed));
    }
}
