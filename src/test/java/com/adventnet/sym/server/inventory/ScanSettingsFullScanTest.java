/*
 * Creates three managed computers, two for customer 1 and one for customer 2, and posts an XML
 * inventory scan for each. It waits until all three have SCAN_STATUS 2 with FULL_SCAN_REQUIRED
 * still null, and only then saves the scan settings. A flag seen afterwards therefore comes from
 * the save. The test polls until both customer-1 flags read true, then asserts the third is still
 * null.
 */
package com.adventnet.sym.server.inventory;

import static org.junit.Assert.assertEquals;

import java.net.http.HttpRequest;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * Saving the inventory scan settings flags a one-time full scan on each scanned computer of the
 * customer (InvClientScanStatus.FULL_SCAN_REQUIRED), and on no computer of another customer.
 */
public class ScanSettingsFullScanTest {

    /**
     * Uses a wider random range than the other tests. The three computers take BASE + 1 to BASE +
     * 3.
     */
    private static final long BASE = 700_000_000L + System.nanoTime() % 100_000_000L;

    /** A managed computer of the customer whose scan the agent has posted. */
    private static long scannedComputer(ConsoleClient console, long id, long customer) throws Exception {
        // Inserts the resource, managed-computer and computer rows for the given customer before
        // the scan below is posted for it.
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,?,?,?)",
                id, "pc" + id, "INVTEST", 1, customer);
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\", \"INSTALLATION_STATUS\") VALUES (?,?,?)", id, 61, 22);
        TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\", \"OS_PLATFORM\") VALUES (?,?)", id, 1);
        String param = "<AgentParams AGENT_PARAM_ID=\"1\" PARAM_NAME=\"%s\" PARAM_VALUE=\"%s\"/>";
        // Each WMI value is a class 20 property at index 1 for user 0. The format fills in the
        // property id and its value.
        String wmi = "<WMIFetchedValue CLASS_ID=\"20\" PROPERTY_ID=\"%s\" INDEX=\"1\" USER_ID=\"0\" PROPERTY_VALUE=\"%s\"/>";
        String xml = "<Inventory><Resource NAME=\"pc" + id + "\" DOMAIN_NETBIOS_NAME=\"INVTEST\" CUSTOMER_ID=\"" + customer + "\"/>"
                + String.format(param, "COMPUTER_NAME", "pc" + id) + String.format(param, "DOMAIN_NETBIOS_NAME", "INVTEST")
                + String.format(param, "CUSTOMER_ID", customer) + String.format(param, "RESOURCE_ID", id)
                + String.format(wmi, 2002, "pc" + id) + String.format(wmi, 2007, "Dell Inc.") + String.format(wmi, 2012, "17179869184") + "</Inventory>";
        console.send(console.request("/servlets/InventoryServlet?computer=pc" + id + "&domain=INVTEST&customerId=" + customer + "&resourceid=" + id + "&auditid=1")
                .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString(xml)));
        // Returns id unchanged, so the caller can seed a computer and keep its id in one
        // declaration.
        return id;
    }

    /**
     * Reads FULL_SCAN_REQUIRED for each id in order and joins the values with spaces. A missing
     * value prints as "null", so "true true null" means the first two are flagged and the third is
     * not.
     */
    private static String flags(long... ids) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (long id : ids) {
            sb.append(TestServer.value("SELECT \"FULL_SCAN_REQUIRED\" FROM \"InvClientScanStatus\" WHERE \"RESOURCE_ID\"=?", id)).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void savedSettingsFlagFullScanOfTheCustomersComputers() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        long first = scannedComputer(console, BASE + 1, 1L), second = scannedComputer(console, BASE + 2, 1L), other = scannedComputer(console, BASE + 3, 2L);
        String scanned = "SELECT COUNT(*) FROM \"InvClientScanStatus\" WHERE \"SCAN_STATUS\"=2 AND \"FULL_SCAN_REQUIRED\" IS NULL AND \"RESOURCE_ID\" IN (?,?,?)";
        // Waits for all three scans to be processed, then asserts that as a precondition, so a
        // failure there is not mistaken for a settings failure.
        for (int i = 0; i < 150 && !"3".equals(String.valueOf(TestServer.value(scanned, first, second, other))); i++) {
            Thread.sleep(100);
        }
        assertEquals("3", String.valueOf(TestServer.value(scanned, first, second, other)));
        // Enabling component 47 is the settings change, and the endpoint answers with the body
        // SUCCESS.
        assertEquals("SUCCESS", console.post("/inventorySettings.do?actionToCall=updateScanSettings",
                "scanSettingsData=" + ConsoleClient.urlEncode("{\"components\":[{\"componentID\":47,\"isEnabled\":true}]}")).body());
        // The loop watches only the two customer-1 computers. The final assertion also reads the
        // other customer's flag once they are set.
        for (int i = 0; i < 150 && !flags(first, second).equals("true true"); i++) {
            Thread.sleep(100);
        }
        assertEquals("true true null", flags(first, second, other));
    }
}
