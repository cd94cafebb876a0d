package com.adventnet.sym.webclient.inventory;

import static org.junit.Assert.assertEquals;

import java.net.http.HttpRequest;

import org.json.JSONObject;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * The computer summary REST resource for a computer with the addresses its agent's contact leaves
 * and a scan its agent posted: the general summary comes back whole.
 */
public class ComputerSummaryTest {

    /**
     * Every agent parameter in this report uses id 1.
     */
    private static String param(String name, String value) {
        return "<AgentParams AGENT_PARAM_ID=\"1\" PARAM_NAME=\"" + name + "\" PARAM_VALUE=\"" + value + "\"/>";
    }

    /**
     * This builds one fetched value for a class and property, at index 1 and user 0.
     */
    private static String wmi(int cls, int prop, String value) {
        return "<WMIFetchedValue CLASS_ID=\"" + cls + "\" PROPERTY_ID=\"" + prop + "\" INDEX=\"1\" USER_ID=\"0\" PROPERTY_VALUE=\"" + value + "\"/>";
    }

    @Test
    public void scannedComputerHasWholeGeneralSummary() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        // The id is 900,000,000 plus up to 89,999,999, unique per run.
        long res = 900_000_000L + System.nanoTime() % 90_000_000L;
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,?,?,?)",
                res, "pc" + res, "SUMTEST", 1, 1L);
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\", \"INSTALLATION_STATUS\") VALUES (?,?,?)", res, 61, 22);
        TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\", \"OS_PLATFORM\") VALUES (?,?)", res, 1);
        // This address row is the one the summary must report as ipAddress.
        TestServer.update("INSERT INTO \"ResourceMACIP\" (\"RESOURCE_ID\", \"MAC_ADDRESS\", \"IP_ADDRESS\", \"SUBNET_MASK\") VALUES (?,?,?,?)",
                res, "M" + res, "10.9.0.1", "255.0.0.0");
        String ids = param("RESOURCE_ID", String.valueOf(res)) + param("DOMAIN_NETBIOS_NAME", "SUMTEST") + param("CUSTOMER_ID", "1");
        // The query names the same computer, domain and resource id as the posted body.
        console.send(console.request("/servlets/InventoryServlet?computer=pc" + res + "&domain=SUMTEST&customerId=1&resourceid=" + res + "&auditid=1")
                .POST(HttpRequest.BodyPublishers.ofString("<Inventory><Resource NAME=\"pc" + res + "\" DOMAIN_NETBIOS_NAME=\"SUMTEST\" CUSTOMER_ID=\"1\"/>" + ids + param("COMPUTER_NAME", "pc" + res)
                        + wmi(20, 2002, "pc" + res) + wmi(20, 2007, "Dell Inc.") + wmi(20, 2012, "17179869184")
                        + wmi(1, 101, "Windows 10 Pro") + wmi(1, 117, "1") + wmi(1, 120, "en-US") + wmi(1, 121, "1")
                        + wmi(18, 1801, "Windows 10 Pro") + wmi(18, 1802, "10.0") + wmi(18, 1803, "Microsoft") + wmi(18, 1806, "Frequently Used")
                        + wmi(18, 1807, "-") + wmi(18, 1810, "00330-1") + wmi(18, 1811, "-") + "</Inventory>")));
        // This polls for up to 150 × 100 ms = 15 s until SCAN_STATUS is 2. String.valueOf turns a
        // missing row into "null" instead of throwing.
        for (int i = 0; i < 150 && !"2".equals(String.valueOf(TestServer.value("SELECT \"SCAN_STATUS\" FROM \"InvClientScanStatus\" WHERE \"RESOURCE_ID\"=?", res))); i++) {
            Thread.sleep(100);
        }
        // The Accept header asks for the v1 summary media type.
        JSONObject general = new JSONObject(console.send(console.request("/api/inventory/computers/" + res + "/summary")
                .header("Accept", "application/computerSummary.v1+json").GET()).body()).getJSONObject("generalSummary");
        // The four fields are joined by spaces, so one comparison checks them all. A field that is
        // absent shows as "null".
        assertEquals(general.toString(), "10.9.0.1 Yes No 0", general.opt("ipAddress") + " " + general.opt("isScanned") + " "
                + general.opt("isServerOS") + " " + general.opt("metroAppScanStatus"));
    }
}
