/*
 * Seeds a managed computer directly in the database, posts an agent logon update for it, waits
 * until the server records the logon, then reads the computers summary view and checks the
 * logged-on user cell. The run's ID and domain tie every step together: the SQL inserts, the XML
 * parameters, the polling query and the report's domain filter all use them, so the single
 * expected row belongs to this run.
 */
package com.adventnet.sym.webclient.reports;

import static org.junit.Assert.assertEquals;

import java.net.http.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/** The computers report (InvComputersSummary, toolID 2102) shows the user an agent reported logged on to a computer. */
public class ComputerSummaryLastLogonTest {

    @Test
    public void computersReportShowsTheLoggedOnUser() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        // The ID is a fixed base plus the nanosecond clock modulo ten million; for example,
        // nanoTime 123456789012 leaves 6789012, giving ID 676789012.
        long id = 670_000_000L + System.nanoTime() % 10_000_000L;
        String domain = "LL" + id;
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,?,1,1)", id, "pc" + id, domain);
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\", \"INSTALLATION_STATUS\") VALUES (?,61,22)", id);
        TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\", \"OS_PLATFORM\") VALUES (?,1)", id);
        StringBuilder logon = new StringBuilder("<L>");
        // The array holds flat name/value pairs that the loop below reads two at a time, so it
        // must keep an even length.
        String[] params = {"USERNAME", "user" + id, "NAME", "pc" + id, "DOMAIN_NETBIOS_NAME", domain, "USERDOMAIN", domain, "LOGONSERVER", "DC1",
            "APPLY_TYPE", "logon", "CUSTOMER_ID", "1", "EXECUTIONTIME", String.valueOf(System.currentTimeMillis())};
        for (int i = 0; i < params.length; i += 2) {
            logon.append("<AgentParams AGENT_PARAM_ID=\"1\" PARAM_NAME=\"").append(params[i]).append("\" PARAM_VALUE=\"").append(params[i + 1]).append("\"/>");
        }
        console.send(console.request("/servlets/StatusUpdateServlet?actionToCall=ULH&customerId=1").header("Content-Type", "text/xml")
                .POST(HttpRequest.BodyPublishers.ofString(logon.append("</L>").toString())));
        String current = "SELECT COUNT(*) FROM \"CurrentComputerLogon\" WHERE \"COMPUTER_RESOURCE_ID\"=?";
        // Waits at most 150 × 100 ms = 15 s. String.valueOf lets the count match "0" whatever
        // numeric type it comes back as, and a timeout only ends the wait, so the assertions below
        // then fail.
        for (int i = 0; i < 150 && "0".equals(String.valueOf(TestServer.value(current, id))); i++) {
            Thread.sleep(100);
        }
        JSONObject view = new JSONObject(console.get("/invHWReportsTR.do?viewName=InvComputersSummary&toolID=2102&domain=" + domain).body());
        JSONArray columns = view.getJSONArray("columns");
        int column = 0;
        // The search for the column by its header key has no bound: if no header matches,
        // getJSONObject runs past the end and throws, which fails the test.
        while (!"dc.inv.common.LAST_LOGON_USER".equals(columns.getJSONObject(column).getString("header"))) {
            column++;
        }
        JSONArray rows = view.getJSONArray("rows");
        assertEquals(rows.toString(), 1, rows.length());
        assertEquals("user" + id, rows.getJSONArray(0).get(column));
    }
}
