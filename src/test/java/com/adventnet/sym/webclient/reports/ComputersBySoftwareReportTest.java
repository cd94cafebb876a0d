/*
 * Seeds two managed computers in one domain for this run and posts a software scan for each: the
 * first lists an editor and a viewer, the second the editor alone. Once the three
 * computer-to-software rows exist, it looks up the viewer's software ID, opens the report page for
 * it, reads the view name the page shows and asks that view for rows. Only the first computer
 * should come back, which checks that the report narrows to the computers holding the chosen
 * software.
 */
package com.adventnet.sym.webclient.reports;

import static org.junit.Assert.assertEquals;

import java.net.http.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * The computers by software report (invReports.do showSWReports, toolID 4202, swID) opens on the computers
 * that have the software (InvComputersByGroupedSW), narrowed to the software the agents' scans found.
 */
public class ComputersBySoftwareReportTest {

    @Test
    public void computersBySoftwareListOnlyTheComputersWithIt() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        long id = 690_000_000L + System.nanoTime() % 10_000_000L;
        String domain = "SW" + id;
        String param = "<AgentParams AGENT_PARAM_ID=\"1\" PARAM_NAME=\"%s\" PARAM_VALUE=\"%s\"/>";
        String wmi = "<WMIFetchedValue CLASS_ID=\"%d\" PROPERTY_ID=\"%d\" INDEX=\"%d\" USER_ID=\"0\" PROPERTY_VALUE=\"%s\"/>";
        // There are two iterations, for IDs id and id+1, and each computer gets its own inserts
        // and its own scan request.
        for (long pc = id; pc <= id + 1; pc++) {
            TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,?,1,1)", pc, "pc" + pc, domain);
            TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\", \"INSTALLATION_STATUS\") VALUES (?,61,22)", pc);
            TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\", \"OS_PLATFORM\") VALUES (?,1)", pc);
            StringBuilder scan = new StringBuilder("<Inventory><Resource NAME=\"pc" + pc + "\" DOMAIN_NETBIOS_NAME=\"" + domain + "\" CUSTOMER_ID=\"1\"/>")
                    .append(String.format(param, "COMPUTER_NAME", "pc" + pc)).append(String.format(param, "DOMAIN_NETBIOS_NAME", domain))
                    .append(String.format(param, "CUSTOMER_ID", "1")).append(String.format(param, "RESOURCE_ID", pc))
                    .append(String.format(wmi, 20, 2002, 1, "pc" + pc)).append(String.format(wmi, 20, 2007, 1, "Dell Inc.")).append(String.format(wmi, 20, 2012, 1, "17179869184"));
            // the first computer has the editor and the viewer, the second the editor only
            String[] programs = pc == id ? new String[] {"Editor " + id, "Viewer " + id} : new String[] {"Editor " + id};
            // INDEX is i + 1, so the two programs on the first computer sit at 1 and 2 and do not
            // share an instance.
            for (int i = 0; i < programs.length; i++) {
                scan.append(String.format(wmi, 18, 1801, i + 1, programs[i])).append(String.format(wmi, 18, 1802, i + 1, "1.0"))
                        .append(String.format(wmi, 18, 1803, i + 1, "Acme")).append(String.format(wmi, 18, 1806, i + 1, "Frequently Used"))
                        .append(String.format(wmi, 18, 1811, i + 1, "{" + programs[i] + "}"));
            }
            console.send(console.request("/servlets/InventoryServlet?computer=pc" + pc + "&domain=" + domain + "&customerId=1&resourceid=" + pc + "&auditid=1")
                    .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString(scan.append("</Inventory>").toString())));
        }
        String installed = "SELECT COUNT(*) FROM \"InvComputerToManagedSWRel\" WHERE \"COMPUTER_ID\" IN (?,?)";
        // Three rows are expected, two for the first computer and one for the second. The wait
        // stops once the count reads "3", or after 15 s.
        for (int i = 0; i < 150 && !"3".equals(String.valueOf(TestServer.value(installed, id, id + 1))); i++) {
            Thread.sleep(100);
        }
        Object viewer = TestServer.value("SELECT \"SOFTWARE_ID\" FROM \"InvSW\" WHERE \"SOFTWARE_NAME\"=?", "Viewer " + id);
        String page = console.get("/invReports.do?actionToCall=showSWReports&toolID=4202&swID=" + viewer + "&selectedTreeElem=4202&reportCategory=200").body();
        // The view name is taken from the page rather than fixed, so the test follows whichever
        // view the page opens on.
        JSONArray rows = new JSONObject(console.get("/invSWReportsTR.do?viewName=" + ConsoleClient.shown(page, "viewName") + "&toolID=4202&softwareID=" + viewer
                + "&domain=" + domain).body()).getJSONArray("rows");
        assertEquals(rows.toString(), 1, rows.length());
        // Column 0 is the computer name, and the editor-only computer must not appear.
        assertEquals("pc" + id, rows.getJSONArray(0).getString(0));
    }
}
