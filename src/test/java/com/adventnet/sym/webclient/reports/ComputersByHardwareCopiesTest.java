/*
 * Seeds a managed computer and posts an inventory scan that lists the same processor name at two
 * indexes. It waits until the hardware entry exists and the scan status reaches 2, then asks the
 * computers-by-hardware report for that hardware and expects one row with a copy count of 2. The
 * processor name carries the run's ID, so the HW_ID lookup finds only the entry this scan created.
 */
package com.adventnet.sym.webclient.reports;

import static org.junit.Assert.assertEquals;

import java.net.http.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/** The computers by hardware report (InvComputersByHW, toolID 4111) counts the copies of the hardware an agent's scan found on a computer. */
public class ComputersByHardwareCopiesTest {

    /**
     * Builds one fetched-value element. The index separates repeated instances of a class, and
     * that is how the two processors below become two copies.
     */
    private static String wmi(int cls, int prop, int index, String value) {
        return "<WMIFetchedValue CLASS_ID=\"" + cls + "\" PROPERTY_ID=\"" + prop + "\" INDEX=\"" + index + "\" USER_ID=\"0\" PROPERTY_VALUE=\"" + value + "\"/>";
    }

    @Test
    public void computersByHardwareCountTheCopies() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        long id = 680_000_000L + System.nanoTime() % 10_000_000L;
        String pc = "cp" + id;
        String domain = "CP" + id;
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,?,1,1)", id, pc, domain);
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\", \"INSTALLATION_STATUS\") VALUES (?,61,22)", id);
        TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\", \"OS_PLATFORM\") VALUES (?,1)", id);
        String param = "<AgentParams AGENT_PARAM_ID=\"1\" PARAM_NAME=\"%s\" PARAM_VALUE=\"%s\"/>";
        StringBuilder scan = new StringBuilder("<Inventory><Resource NAME=\"" + pc + "\" DOMAIN_NETBIOS_NAME=\"" + domain + "\" CUSTOMER_ID=\"1\"/>")
                .append(String.format(param, "COMPUTER_NAME", pc)).append(String.format(param, "DOMAIN_NETBIOS_NAME", domain))
                .append(String.format(param, "CUSTOMER_ID", "1")).append(String.format(param, "RESOURCE_ID", id))
                .append(wmi(20, 2002, 1, pc)).append(wmi(20, 2007, 1, "Dell Inc.")).append(wmi(20, 2012, 1, "17179869184"));
        // The two passes give INDEX 1 and INDEX 2 with the same name, so one hardware entry with
        // two copies is expected.
        for (int cpu = 1; cpu <= 2; cpu++) {
            scan.append(wmi(3, 301, cpu, "CPU " + id)).append(wmi(3, 303, cpu, "3000")).append(wmi(3, 304, cpu, "GenuineIntel")).append(wmi(3, 311, cpu, "OK")).append(wmi(3, 312, cpu, "CPU" + cpu));
        }
        console.send(console.request("/servlets/InventoryServlet?computer=" + pc + "&domain=" + domain + "&customerId=1&resourceid=" + id + "&auditid=1")
                .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString(scan.append("</Inventory>").toString())));
        String hw = "SELECT \"HW_ID\" FROM \"InvHW\" WHERE \"HW_NAME\"=?";
        // The loop keeps waiting while the hardware row is missing or SCAN_STATUS is not yet "2",
        // for at most 150 × 100 ms.
        for (int i = 0; i < 150 && (TestServer.value(hw, "CPU " + id) == null
                || !"2".equals(String.valueOf(TestServer.value("SELECT \"SCAN_STATUS\" FROM \"InvClientScanStatus\" WHERE \"RESOURCE_ID\"=?", id)))); i++) {
            Thread.sleep(100);
        }
        JSONArray rows = new JSONObject(console.get("/invHWReportsTR.do?viewName=InvComputersByHW&toolID=4111&hwID=" + TestServer.value(hw, "CPU " + id)
                + "&domain=" + domain).body()).getJSONArray("rows");
        assertEquals(rows.toString(), 1, rows.length());
        // Column 2 of the single row holds the count, and 2 matches the two processor indexes in
        // the scan.
        assertEquals(2, rows.getJSONArray(0).getInt(2));
    }
}
