/*
 * Seeds one managed computer, posts a scan carrying values of two classes, waits for the scan
 * status to reach 2, and then sets the computer's disk figures directly. Each of five report views
 * is queried with the run's domain plus its own filter and must return exactly that computer, and
 * each report page must carry its path parameters. The test ends by opening the computer's details
 * page and checking which tab it selects.
 */
package com.adventnet.sym.webclient.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * The hardware inventory reports (invReports.do showHWReports, toolID 1111-1115) list a computer an
 * agent's scan reached through the views the page names, narrowed by the report's own parameter; the
 * report's page gives its path, and the computer's details page opens after it.
 */
public class HardwareReportViewsTest {

    /**
     * Always writes INDEX 1, since each class here has a single instance.
     */
    private static String wmi(int cls, int prop, String value) {
        return "<WMIFetchedValue CLASS_ID=\"" + cls + "\" PROPERTY_ID=\"" + prop + "\" INDEX=\"1\" USER_ID=\"0\" PROPERTY_VALUE=\"" + value + "\"/>";
    }

    @Test
    public void hardwareReportsListTheScannedComputer() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        long id = 660_000_000L + System.nanoTime() % 10_000_000L;
        String pc = "hw" + id;
        String domain = "HW" + id;
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,?,1,1)", id, pc, domain);
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\", \"INSTALLATION_STATUS\") VALUES (?,61,22)", id);
        TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\", \"OS_PLATFORM\") VALUES (?,1)", id);
        String param = "<AgentParams AGENT_PARAM_ID=\"1\" PARAM_NAME=\"%s\" PARAM_VALUE=\"%s\"/>";
        String scan = "<Inventory><Resource NAME=\"" + pc + "\" DOMAIN_NETBIOS_NAME=\"" + domain + "\" CUSTOMER_ID=\"1\"/>" + String.format(param, "COMPUTER_NAME", pc)
                + String.format(param, "DOMAIN_NETBIOS_NAME", domain) + String.format(param, "CUSTOMER_ID", "1") + String.format(param, "RESOURCE_ID", id)
                + wmi(20, 2002, pc) + wmi(20, 2007, "Maker " + id) + wmi(20, 2008, "Model " + id) + wmi(20, 2011, "2") + wmi(20, 2012, "17179869184")
                + wmi(2, 201, "BIOS") + wmi(2, 202, "Maker " + id) + wmi(2, 203, "A1") + wmi(2, 204, "OK") + wmi(2, 205, "1600000000000") + wmi(2, 206, "SN" + id) + "</Inventory>";
        console.send(console.request("/servlets/InventoryServlet?computer=" + pc + "&domain=" + domain + "&customerId=1&resourceid=" + id + "&auditid=1")
                .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString(scan)));
        // Polls SCAN_STATUS until it reads "2", for at most 150 × 100 ms.
        for (int i = 0; i < 150 && !"2".equals(String.valueOf(TestServer.value("SELECT \"SCAN_STATUS\" FROM \"InvClientScanStatus\" WHERE \"RESOURCE_ID\"=?", id))); i++) {
            Thread.sleep(100);
        }
        // This is done after the scan is processed, and the disk usage report (1113) is checked
        // against these exact figures below.
        TestServer.update("UPDATE \"InvComputer\" SET \"TOTAL_SIZE_GB\"=1524, \"FREE_SPACE_GB\"=968 WHERE \"COMPUTER_ID\"=?", id);
        // Each entry is a view name, a toolID and an extra query fragment that narrows that
        // report. The manufacturer is URL-encoded because its value holds a space.
        String[][] reports = {{"InvComputersByMan", "1111", "&manufacturer=" + ConsoleClient.urlEncode("Maker " + id)}, {"InvComputersByMemory", "1112", ""},
            {"InvCompByDiskUsage", "1113", ""}, {"InvComputersByAge", "1114", "&year=2020"}, {"InvComputersByType", "1115", "&type=2"}};
        for (String[] report : reports) {
            String body = console.get("/invHWReportsTR.do?viewName=" + report[0] + "&toolID=" + report[1] + "&domain=" + domain + report[2]).body();
            JSONArray rows = new JSONObject(body).getJSONArray("rows");
            // The domain filter is unique to this run, so one row means the report found this
            // computer and no other.
            assertEquals(report[0] + " " + rows, 1, rows.length());
            assertEquals(pc, rows.getJSONArray(0).getString(0));
            if (report[1].equals("1113")) { // the disk sizes in GB, as the scan stores them
                assertEquals("1524 968", rows.getJSONArray(0).get(2) + " " + rows.getJSONArray(0).get(3));
            }
            String page = console.get("/invReports.do?actionToCall=showHWReports&toolID=" + report[1] + "&selectedTreeElem=" + report[1] + "&reportCategory=200").body();
            // The page escapes ampersands as &amp;, so the expected path is written in that form.
            assertTrue(report[0], page.contains("toolID=" + report[1] + "&amp;selectedTreeElem=" + report[1] + "&amp;reportCategory=200"));
        }
        String details = console.get("/inventoryComputerDetails.do?actionToCall=computerDetails&RESOURCE_ID=" + id).body();
        // The details page must select the Reports tab when it is opened after the reports.
        assertEquals("Reports", ConsoleClient.shown(details, "selectedTab"));
    }
}
