/*
 * Builds JSON inventory bodies by hand, posts them as an admin to the inventory servlet, and polls
 * the database until the processed scan shows up. Each test first seeds its own computer with
 * computer(id), using ID plus a small offset so the tests' rows stay apart. It then posts a scan
 * and waits on the installed-software list or another column. The await helpers return the last
 * value read, so a timeout surfaces as an assertion failure showing what was stored.
 */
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

    /**
     * One base id per class load, drawn from System.nanoTime so repeated runs against the same
     * database get fresh resource ids. The tests use ID to ID + 4.
     */
    private static final long ID = 730_000_000L + System.nanoTime() % 10_000_000L;

    private static String scan(String programs) {
        return scan(ID, programs);
    }

    /**
     * The computer name pc<id> appears both in AgentParams and in the class 20 entry. The programs
     * argument is spliced verbatim into the array under key "0" of class 18, so passing one object
     * or two changes the program list the server sees.
     */
    private static String scan(long id, String programs) {
        return "{\"AgentParams\":{\"COMPUTER_NAME\":\"pc" + id + "\",\"DOMAIN_NETBIOS_NAME\":\"INVTEST\",\"CUSTOMER_ID\":\"1\",\"RESOURCE_ID\":\"" + id + "\"},"
                + "\"20\":[{\"2002\":\"pc" + id + "\",\"2007\":\"Dell Inc.\",\"2008\":\"Latitude\",\"2012\":\"17179869184\"}],"
                + "\"1\":[{\"101\":\"macOS\",\"102\":\"14.1\",\"112\":\"Finance laptop\",\"120\":\"en-US\",\"121\":\"1\"}],"
                + "\"3\":[{\"301\":\"CPU " + id + "\",\"303\":\"3000\",\"304\":\"GenuineIntel\",\"311\":\"OK\",\"312\":\"CPU0\"}],"
                + "\"18\":{\"0\":[" + programs + "],\"OS_EXT\":{\"1801\":\"macOS\",\"1803\":\"Apple\"}}}";
    }

    private static void post(ConsoleClient console, String json) throws Exception {
        post(console, ID, json);
    }

    /**
     * The query string repeats the computer, domain, customer and resource id that the body
     * carries.
     */
    private static void post(ConsoleClient console, long id, String json) throws Exception {
        console.send(console.request("/servlets/InventoryServlet?computer=pc" + id + "&domain=INVTEST&customerId=1&resourceid=" + id + "&scanType=1&jsonFormat=1&auditid=0")
                .header("Content-Type", "text/plain").POST(HttpRequest.BodyPublishers.ofString(json)));
    }

    private static String await(String expected, String sql) throws Exception {
        return await(expected, sql, ID);
    }

    /**
     * Polls up to 150 times at 100 ms, about 15 seconds, until the query's text equals expected.
     * String.valueOf turns a missing row into "null", which just keeps the loop going.
     */
    private static String await(String expected, String sql, long id) throws Exception {
        Object v = null;
        for (int i = 0; i < 150 && !expected.equals(v = String.valueOf(TestServer.value(sql, id))); i++) {
            Thread.sleep(100);
        }
        return String.valueOf(v);
    }

    @Test
    public void jsonFullScanFillsTablesAndRescanRemovesProgram() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        computer(ID);
        // The first scan carries two programs. The installed list also holds the OS name from
        // OS_EXT, so three names are expected, sorted by string_agg's ORDER BY.
        post(console, scan("{\"1801\":\"Editor\",\"1802\":\"1.0\",\"1803\":\"Acme\",\"1806\":\"1\"},{\"1801\":\"VLC\",\"1802\":\"3.0\",\"1803\":\"VideoLAN\",\"1806\":\"3\"}"));
        assertEquals("Editor,VLC,macOS", await("Editor,VLC,macOS", INSTALLED));
        // Concatenates one column from each of InvComputer, InvProcessor and InvComputerOSRel, so
        // one comparison checks that values from classes 1 and 3 of the scan reached all three
        // tables.
        assertEquals("Finance laptop 3000 1", String.valueOf(TestServer.value("SELECT c.\"DESCRIPTION\" || ' ' || p.\"CLOCK_SPEED\" || ' ' || o.\"LICENSE_STATUS_ID\" FROM \"InvComputer\" c"
                + " JOIN \"InvComponent\" k ON k.\"COMPUTER_ID\"=c.\"COMPUTER_ID\" JOIN \"InvProcessor\" p ON p.\"COMPONENT_ID\"=k.\"COMPONENT_ID\""
                + " JOIN \"InvComputerOSRel\" o ON o.\"COMPUTER_ID\"=c.\"COMPUTER_ID\" WHERE c.\"COMPUTER_ID\"=?", ID)));
        // The rescan omits the second program, so once it is processed only the first program and
        // the OS remain installed.
        post(console, scan("{\"1801\":\"Editor\",\"1802\":\"1.0\",\"1803\":\"Acme\",\"1806\":\"1\"}"));
        assertEquals("Editor,macOS", await("Editor,macOS", INSTALLED));
    }

    /**
     * Lists a computer's installed software names, comma-separated in name order, or null when it
     * has none.
     */
    private static final String INSTALLED = "SELECT string_agg(s.\"SOFTWARE_NAME\", ',' ORDER BY s.\"SOFTWARE_NAME\") FROM \"InvSWInstalled\" i JOIN \"InvSW\" s ON s.\"SOFTWARE_ID\"=i.\"SOFTWARE_ID\" WHERE i.\"COMPUTER_ID\"=?";

    /**
     * Seeds the resource, managed-computer and computer rows for id, with OS_PLATFORM 1, before
     * any scan is posted for it.
     */
    private static void computer(long id) throws Exception {
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,?,?,?)", id, "pc" + id, "INVTEST", 1, 1L);
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\", \"INSTALLATION_STATUS\") VALUES (?,?,?)", id, 61, 22);
        TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\", \"OS_PLATFORM\") VALUES (?,?)", id, 1);
    }

    /** A new program whose family the agent sends as a single dash is stored like the others. */
    @Test
    public void programWithDashFamilyIsStored() throws Exception {
        long id = ID + 1;
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        computer(id);
        // The program name includes the id, so it is unique to this run. Key 1816 carries the
        // single-dash value.
        post(console, id, scan(id, "{\"1801\":\"Notes" + id + "\",\"1802\":\"2.0\",\"1803\":\"Acme\",\"1806\":\"1\",\"1816\":\"-\"}"));
        assertEquals("Notes" + id + ",macOS", await("Notes" + id + ",macOS", INSTALLED, id));
    }

    /** A scan drops the hardware history of another computer's WAN Miniport adapter and keeps that computer's other history. */
    @Test
    public void scanKeepsOtherHistoryOfComputerWithVirtualAdapter() throws Exception {
        long id = ID + 2;
        long other = ID + 3;
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        computer(id);
        // Seeds data for the other computer, which gets no Resource row: a hardware entry with a
        // WAN Miniport name, a component linking it to that computer, and two audit history rows.
        // Only the first history row is tied to that component's hardware history.
        TestServer.update("INSERT INTO \"InvHW\" (\"HW_ID\", \"COMPONENT_TYPE\", \"CUSTOMER_ID\", \"HW_NAME\") VALUES (?,?,?,?)", other, 22, 1L, "WAN Miniport (IP)");
        TestServer.update("INSERT INTO \"InvComponent\" (\"COMPONENT_ID\", \"COMPUTER_ID\") VALUES (?,?)", other, other);
        TestServer.update("INSERT INTO \"InvHWComponent\" (\"COMPONENT_ID\", \"COMPUTER_ID\", \"HW_ID\") VALUES (?,?,?)", other, other, other);
        TestServer.update("INSERT INTO \"InvAuditHistory\" (\"INV_AUDIT_HISTORY_ID\", \"COMPUTER_ID\", \"OPERATION_TYPE\") VALUES (?,?,?), (?,?,?)", other, other, 1, other + 1, other, 1);
        TestServer.update("INSERT INTO \"InvHWAuditHistory\" (\"INV_AUDIT_HISTORY_ID\", \"COMPONENT_ID\") VALUES (?,?)", other, other);
        // The scan is posted for id, not for other, so any change to the other computer's history
        // comes from processing this scan.
        post(console, id, scan(id, "{\"1801\":\"Editor\",\"1802\":\"1.0\",\"1803\":\"Acme\",\"1806\":\"1\"}"));
        assertEquals("Editor,macOS", await("Editor,macOS", INSTALLED, id));
        // Only other + 1 may remain: the history row tied to the adapter is dropped and the
        // unrelated one is kept.
        assertEquals(String.valueOf(other + 1), String.valueOf(TestServer.value("SELECT string_agg(\"INV_AUDIT_HISTORY_ID\"::text, ',') FROM \"InvAuditHistory\" WHERE \"COMPUTER_ID\"=?", other)));
    }

    /**
     * A scan whose USER object maps a SID to a user with IS_LOCAL_ACCOUNT "1" stores that user
     * with IS_LOCAL_ACCOUNT true.
     */
    @Test
    public void userUnderUserKeyWithLocalAccountFlagIsStoredAsLocal() throws Exception {
        long id = ID + 4;
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        computer(id);
        // The SID prefix ends with the id, so each run's users are distinct. The user appends
        // -1001 and the class 29 entry appends -500.
        String sid = "S-1-5-21-" + id;
        post(console, id, "{\"AgentParams\":{\"COMPUTER_NAME\":\"pc" + id
                + "\",\"DOMAIN_NETBIOS_NAME\":\"INVTEST\",\"CUSTOMER_ID\":\"1\",\"RESOURCE_ID\":\"" + id + "\"},\"1\":[{\"101\":\"Windows 10 Pro\"}],"
                + "\"29\":[{\"2913\":\"" + sid + "-500\"}],\"USER\":{\"" + sid + "-1001\":{\"USID\":\"" + sid + "-1001\",\"USER_NAME\":\"bob\","
                + "\"DOMAIN_NAME\":\"pc" + id + "\",\"IS_LOCAL_ACCOUNT\":\"1\",\"USER_ID\":\"1\"}}}");
        // Finds the stored user by rebuilding the -1001 SID in SQL from the id.
        assertEquals("true", await("true", "SELECT \"IS_LOCAL_ACCOUNT\" FROM \"InvSystemUsers\" WHERE \"SID\" = 'S-1-5-21-' || ? || '-1001'", id));
    }
}
