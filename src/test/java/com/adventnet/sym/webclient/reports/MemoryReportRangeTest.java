/*
 * Seeds a managed computer, posts a scan whose memory value is 16 GB, and waits until the stored
 * RAM figure appears. It then asks the memory report for two ranges in the run's domain: the row
 * must appear in range 5 and be absent from range 1.
 */
package com.adventnet.sym.webclient.reports;

import static org.junit.Assert.assertEquals;

import java.net.http.HttpRequest;

import org.json.JSONObject;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/** The computers by memory report (toolID 1112) puts a computer an agent's scan found 16 GB on in the range over 8 GB, not under 1 GB. */
public class MemoryReportRangeTest {

    @Test
    public void computerIsInItsMemoryRange() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        long id = 710_000_000L + System.nanoTime() % 10_000_000L;
        String pc = "mem" + id;
        String domain = "MEM" + id;
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,?,1,1)", id, pc, domain);
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\", \"INSTALLATION_STATUS\") VALUES (?,61,22)", id);
        TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\", \"OS_PLATFORM\") VALUES (?,1)", id);
        String param = "<AgentParams AGENT_PARAM_ID=\"1\" PARAM_NAME=\"%s\" PARAM_VALUE=\"%s\"/>";
        // Every value shares class 20 and INDEX 1, so only the property ID and the value vary.
        String wmi = "<WMIFetchedValue CLASS_ID=\"20\" PROPERTY_ID=\"%d\" INDEX=\"1\" USER_ID=\"0\" PROPERTY_VALUE=\"%s\"/>";
        // 17179869184 bytes is 16 × 1024 × 1024 × 1024, the 16 GB the report must place.
        String scan = "<Inventory><Resource NAME=\"" + pc + "\" DOMAIN_NETBIOS_NAME=\"" + domain + "\" CUSTOMER_ID=\"1\"/>" + String.format(param, "COMPUTER_NAME", pc)
                + String.format(param, "DOMAIN_NETBIOS_NAME", domain) + String.format(param, "CUSTOMER_ID", "1") + String.format(param, "RESOURCE_ID", id)
                + String.format(wmi, 2002, pc) + String.format(wmi, 2007, "Dell Inc.") + String.format(wmi, 2012, "17179869184") + "</Inventory>";
        console.send(console.request("/servlets/InventoryServlet?computer=" + pc + "&domain=" + domain + "&customerId=1&resourceid=" + id + "&auditid=1")
                .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString(scan)));
        // A non-null TOTAL_RAM_MEMORY_MB shows the scan's memory value has been stored. The wait
        // ends there or after 15 s.
        for (int i = 0; i < 150 && TestServer.value("SELECT \"TOTAL_RAM_MEMORY_MB\" FROM \"InvComputer\" WHERE \"COMPUTER_ID\"=?", id) == null; i++) {
            Thread.sleep(100);
        }
        // The range number is appended to this prefix for each query below.
        String report = "/invHWReportsTR.do?viewName=InvComputersByMemory&toolID=1112&domain=" + domain + "&memRange=";
        assertEquals(1, new JSONObject(console.get(report + 5).body()).getJSONArray("rows").length());
        assertEquals(0, new JSONObject(console.get(report + 1).body()).getJSONArray("rows").length());
    }
}
