/*
 * Drives the inventory servlet end to end. Each test creates a computer's Resource,
 * ManagedComputer and Computer rows, builds an Inventory XML from WMIFetchedValue elements and
 * posts it as the logged-in admin. It then polls the scan status table until processing has
 * written its row, and checks the stored inventory with SQL. Every test draws its resource id from
 * its own ten-million block (740, 770, 780 and 790 million) so the tests do not share computers.
 * The XML's Resource and AgentParams elements and the request's query parameters all name the same
 * computer, domain INVTEST and customer 1.
 */
package com.adventnet.sym.server.inventory;

import static org.junit.Assert.assertEquals;

import java.net.http.HttpRequest;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * A Windows agent's XML full scan with its logical disks (WMI class 4) completes and stores each
 * disk's type, free space, usage and the hard disk it lies on; a scan without the computer's
 * manufacturer completes too, a certificate reported in two stores is mapped in both, and an
 * unchanged rescan leaves the operating system row as it was.
 */
public class LogicalDiskScanTest {

    /**
     * Builds one WMIFetchedValue element. The tests give every property of one disk or store the
     * same INDEX. The value is inserted without XML escaping, so callers pass only plain text.
     */
    private static String wmi(int cls, int prop, int index, String value) {
        return "<WMIFetchedValue CLASS_ID=\"" + cls + "\" PROPERTY_ID=\"" + prop + "\" INDEX=\"" + index + "\" USER_ID=\"0\" PROPERTY_VALUE=\"" + value + "\"/>";
    }

    @Test
    public void xmlScanStoresLogicalDisks() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        // nanoTime % 10_000_000 keeps the id within 740,000,000 to 749,999,999.
        long id = 740_000_000L + System.nanoTime() % 10_000_000L;
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,?,?,?)", id, "pc" + id, "INVTEST", 1, 1L);
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\", \"INSTALLATION_STATUS\") VALUES (?,?,?)", id, 61, 22);
        TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\", \"OS_PLATFORM\") VALUES (?,?)", id, 1);
        StringBuilder xml = new StringBuilder("<Inventory><Resource NAME=\"pc" + id + "\" DOMAIN_NETBIOS_NAME=\"INVTEST\" CUSTOMER_ID=\"1\"/><AgentParams AGENT_PARAM_ID=\"1\" PARAM_NAME=\"RESOURCE_ID\" PARAM_VALUE=\"" + id + "\"/>");
        xml.append(wmi(20, 2002, 1, "pc" + id)).append(wmi(20, 2007, 1, "Dell Inc.")).append(wmi(20, 2012, 1, "17179869184"));
        // Each row is name, size in bytes and free bytes: C: is 100 GiB with 25 GiB free, and D:
        // is 50 GiB with 40 GiB free.
        String[][] disks = {{"C:", "107374182400", "26843545600"}, {"D:", "53687091200", "42949672960"}};
        for (int i = 1; i <= disks.length; i++) {
            String[] d = disks[i - 1];
            // Every disk is sent with drive type 3, status OK and hard disk PD0, and its name
            // appears twice, under 401 and 410.
            xml.append(wmi(4, 401, i, d[0])).append(wmi(4, 403, i, "3")).append(wmi(4, 406, i, d[1])).append(wmi(4, 407, i, d[2]))
                    .append(wmi(4, 409, i, "OK")).append(wmi(4, 410, i, d[0])).append(wmi(4, 411, i, "PD0"));
        }
        console.send(console.request("/servlets/InventoryServlet?computer=pc" + id + "&domain=INVTEST&customerId=1&resourceid=" + id + "&auditid=1")
                .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString(xml + "</Inventory>")));
        // The row may be absent right after the POST returns, so the loop polls up to 150 times at
        // 100 ms, about 15 seconds, before the assertion reads the status.
        String status = "SELECT \"SCAN_STATUS\" FROM \"InvClientScanStatus\" WHERE \"RESOURCE_ID\"=?";
        for (int i = 0; i < 150 && TestServer.value(status, id) == null; i++) {
            Thread.sleep(100);
        }
        assertEquals(2, TestServer.value(status, id));
        // Free space and usage follow from the bytes sent. C: has 26843545600 / 1073741824 = 25 GB
        // free, so 75 of 100 GB are used, 75 percent; D: has 40 of 50 GB free, 20 percent used.
        // Drive type 3 comes back as Local Disk, and string_agg ordered by name makes the result
        // independent of row order.
        assertEquals("C: Local Disk 25 75 PD0,D: Local Disk 40 20 PD0", TestServer.value("SELECT string_agg(l.\"NAME\" || ' ' || l.\"DRIVE_TYPE\" || ' ' || l.\"FREE_SPACE_GB\""
                + " || ' ' || l.\"USED_PERCENTAGE\" || ' ' || l.\"HD_DEVICE_ID\", ',' ORDER BY l.\"NAME\") FROM \"InvLogicalDisk\" l"
                + " JOIN \"InvHWComponent\" c ON c.\"COMPONENT_ID\"=l.\"COMPONENT_ID\" WHERE c.\"COMPUTER_ID\"=?", id));
    }

    @Test
    public void xmlScanWithoutManufacturerCompletes() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        long id = 770_000_000L + System.nanoTime() % 10_000_000L;
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,?,?,?)", id, "pc" + id, "INVTEST", 1, 1L);
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\", \"INSTALLATION_STATUS\") VALUES (?,?,?)", id, 61, 22);
        TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\", \"OS_PLATFORM\") VALUES (?,?)", id, 1);
        // Unlike the other tests, no 2007 value is sent, so the scan carries only the computer
        // name and the 2012 value.
        String xml = "<Inventory><Resource NAME=\"pc" + id + "\" DOMAIN_NETBIOS_NAME=\"INVTEST\" CUSTOMER_ID=\"1\"/><AgentParams AGENT_PARAM_ID=\"1\" PARAM_NAME=\"RESOURCE_ID\" PARAM_VALUE=\"" + id + "\"/>"
                + wmi(20, 2002, 1, "pc" + id) + wmi(20, 2012, 1, "17179869184") + "</Inventory>";
        console.send(console.request("/servlets/InventoryServlet?computer=pc" + id + "&domain=INVTEST&customerId=1&resourceid=" + id + "&auditid=1")
                .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString(xml)));
        String status = "SELECT \"SCAN_STATUS\" FROM \"InvClientScanStatus\" WHERE \"RESOURCE_ID\"=?";
        for (int i = 0; i < 150 && TestServer.value(status, id) == null; i++) {
            Thread.sleep(100);
        }
        // Only completion is checked here; the stored computer data is not read.
        assertEquals(2, TestServer.value(status, id));
    }

    @Test
    public void xmlScanMapsACertificateInTwoStores() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        long id = 780_000_000L + System.nanoTime() % 10_000_000L;
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,?,?,?)", id, "pc" + id, "INVTEST", 1, 1L);
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\", \"INSTALLATION_STATUS\") VALUES (?,?,?)", id, 61, 22);
        TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\", \"OS_PLATFORM\") VALUES (?,?)", id, 1);
        StringBuilder xml = new StringBuilder("<Inventory><Resource NAME=\"pc" + id + "\" DOMAIN_NETBIOS_NAME=\"INVTEST\" CUSTOMER_ID=\"1\"/><AgentParams AGENT_PARAM_ID=\"1\" PARAM_NAME=\"RESOURCE_ID\" PARAM_VALUE=\"" + id + "\"/>");
        xml.append(wmi(20, 2002, 1, "pc" + id)).append(wmi(20, 2007, 1, "Dell Inc.")).append(wmi(20, 2012, 1, "17179869184"));
        // The serial is the last six digits of the id, so each run reports a different
        // certificate.
        String serial = String.valueOf(id % 1_000_000);
        for (int i = 1; i <= 2; i++) {
            // Each store name is unique to the run and is inserted before the scan, so the scan
            // refers to stores that already exist.
            String store = "S" + i + "-" + id;
            TestServer.update("INSERT INTO \"InvCertificateStores\" (\"CERTIFICATE_STORE\", \"STORE_SHORT_NAME\") VALUES (?,?)", store, store);
            // Both indexes carry the same serial and the same CA values and differ only in the
            // store, which makes them one certificate seen in two stores.
            xml.append(wmi(47, 4701, i, serial)).append(wmi(47, 4702, i, store)).append(wmi(47, 4704, i, "CA" + id)).append(wmi(47, 4705, i, "CA" + id));
        }
        console.send(console.request("/servlets/InventoryServlet?computer=pc" + id + "&domain=INVTEST&customerId=1&resourceid=" + id + "&auditid=1")
                .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString(xml + "</Inventory>")));
        String status = "SELECT \"SCAN_STATUS\" FROM \"InvClientScanStatus\" WHERE \"RESOURCE_ID\"=?";
        for (int i = 0; i < 150 && TestServer.value(status, id) == null; i++) {
            Thread.sleep(100);
        }
        // COUNT(*) comes back as a bigint, so it is compared through Number.longValue. Two
        // relation rows mean one per store.
        assertEquals(2L, ((Number) TestServer.value("SELECT COUNT(*) FROM \"InvCertToComputerRel\" WHERE \"COMPUTER_ID\"=?", id)).longValue());
    }

    @Test
    public void unchangedRescanKeepsTheOSRow() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        long id = 790_000_000L + System.nanoTime() % 10_000_000L;
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,?,?,?)", id, "pc" + id, "INVTEST", 1, 1L);
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\", \"INSTALLATION_STATUS\") VALUES (?,?,?)", id, 61, 22);
        TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\", \"OS_PLATFORM\") VALUES (?,?)", id, 1);
        StringBuilder xml = new StringBuilder("<Inventory><Resource NAME=\"pc" + id + "\" DOMAIN_NETBIOS_NAME=\"INVTEST\" CUSTOMER_ID=\"1\"/><AgentParams AGENT_PARAM_ID=\"1\" PARAM_NAME=\"RESOURCE_ID\" PARAM_VALUE=\"" + id + "\"/>");
        // Each entry is class/property/value, and every entry is sent at index 1.
        String[] props = {"20/2002/pc" + id, "20/2007/Dell Inc.", "20/2012/17179869184", "18/1801/Windows 10 Pro", "18/1802/10.0", "18/1803/Microsoft",
                "18/1806/Frequently Used", "18/1807/-", "18/1810/00330-1", "18/1811/-", "1/101/Windows 10 Pro", "1/102/10.0", "1/103/-", "1/105/4000000",
                "1/106/1000000", "1/107/2000000", "1/108/500000", "1/111/user", "1/113/19045", "1/114/0", "1/115/0", "1/117/1", "1/118/1600000000000",
                "1/119/C:", "1/120/en-US", "1/121/1", "1/122/Retail"};
        for (String p : props) {
            // The limit of 3 keeps any slash after the second one inside the value.
            String[] f = p.split("/", 3);
            xml.append(wmi(Integer.parseInt(f[0]), Integer.parseInt(f[1]), 1, f[2]));
        }
        // xmin is PostgreSQL's id of the transaction that wrote the row version and changes on
        // every update. An equal xmin after the second scan shows the row was not rewritten.
        String row = "SELECT xmin::text || ' ' || \"VIRTUAL_MEMORY\" FROM \"InvComputerOSRel\" WHERE \"COMPUTER_ID\"=?";
        String scanned = "SELECT \"LAST_SUCCESSFUL_SCAN\" FROM \"InvClientScanStatus\" WHERE \"RESOURCE_ID\"=?";
        Object last = null;
        String stored = null;
        for (int scan = 0; scan < 2; scan++) {
            console.send(console.request("/servlets/InventoryServlet?computer=pc" + id + "&domain=INVTEST&customerId=1&resourceid=" + id + "&auditid=1")
                    .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString(xml + "</Inventory>")));
            // Waits up to 15 s for LAST_SUCCESSFUL_SCAN to differ from the value seen before this
            // POST. For the first scan that value is the string null, so the loop waits for the
            // row to appear.
            for (int i = 0; i < 150 && String.valueOf(last).equals(String.valueOf(TestServer.value(scanned, id))); i++) {
                Thread.sleep(100);
            }
            last = TestServer.value(scanned, id);
            // Only the row as it stood after the first scan is kept; the second pass leaves stored
            // unchanged for the comparison below.
            stored = stored == null ? String.valueOf(TestServer.value(row, id)) : stored;
        }
        assertEquals(stored, String.valueOf(TestServer.value(row, id)));
        // The second field, after the xmin, is VIRTUAL_MEMORY and must read 6000000.
        assertEquals("6000000", stored.split(" ")[1]);
    }
}
