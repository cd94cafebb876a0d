/*
 * Tests the logon report pages and their data endpoints against a running server, using an
 * administrator client and a database helper. One test opens three logon report pages and looks
 * for both of their path entries. The other seeds two computers, each with its own user, logons
 * and current logons, and puts only the first computer in branch office 1. It then creates a
 * read-only user and checks which user rows that user's views return. Seeded names carry a per-run
 * tag, so rows left by other runs do not match.
 */
package com.adventnet.sym.webclient.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * A logon report's page (userTrackingReport.do) heads its path with the logon category, named after
 * the category's first report, and then the report's own title (SYMReportUtil.getNavigationPath).
 * A user whose scope is the Local Office sees who is logged on to its computers, and their logons.
 */
public class LogonReportPathTest {

    @Test
    public void logonReportPagesHaveTheirPath() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        // Each row holds the action, tree element, report category, expected category path name
        // and expected report title. The first two rows share one category heading.
        String[][] pages = {{"userTrackingList", "901", "79", "Domain User Logon Reports", "Currently Logged on Users"},
            {"userHistoryList", "913", "79", "Domain User Logon Reports", "Computer Logon History"},
            {"commonUserHistoryList", "9120", "179", "User Logon Reports", "User Logon History"}};
        for (String[] p : pages) {
            // Whitespace between tags is collapsed so a header cell can be matched directly
            // against its data cell. For example, '<th>pathName</th>\n  <td>' becomes
            // '<th>pathName</th><td>'.
            String page = console.get("/userTrackingReport.do?actionToCall=" + p[0] + "&selectedTreeElem=" + p[1] + "&reportCategory=" + p[2]).body().replaceAll(">\\s+<", "><");
            assertTrue(page, page.contains("<th>pathName</th><td>" + p[3] + "</td>") && page.contains("<th>pathName</th><td>" + p[4] + "</td>"));
            assertTrue(page, page.contains("InvComputersByOS"));
        }
    }

    @Test
    public void scopedUserSeesTheLogonsOfTheComputersInScope() throws Exception {
        // The nanosecond clock modulo 100000 gives a tag from 0 to 99999, which is appended to the
        // seeded names and the new login name.
        String tag = String.valueOf(System.nanoTime() % 100000);
        Object[] pcs = new Object[2];
        for (int i = 0; i < 2; i++) {
            pcs[i] = TestServer.value("INSERT INTO \"Resource\" (\"NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?, 1, 1) RETURNING \"RESOURCE_ID\"", "lr-pc" + i + tag);
            Object user = TestServer.value("INSERT INTO \"Resource\" (\"NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?, 2, 1) RETURNING \"RESOURCE_ID\"", "lr-user" + i + tag);
            TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\") VALUES (?, 61)", pcs[i]);
            for (String table : new String[] {"ADUserLogonInfo", "UserLogonInfo"}) {
                // The same logon (logon time 1, logoff time 0) goes into both logon tables, so the
                // domain views and the common views each have a row to find.
                TestServer.update("INSERT INTO \"" + table + "\" (\"COMPUTER_RESOURCE_ID\", \"USER_RESOURCE_ID\", \"LOGON_TIME\", \"LOGOFF_TIME\") VALUES (?, ?, 1, 0)", pcs[i], user);
            }
            // Each user is also entered as currently logged on in both current-logon tables, which
            // the first pair of views is checked against.
            TestServer.update("INSERT INTO \"ADCurrentUserLogon\" (\"USER_RESOURCE_ID\") VALUES (?)", user);
            TestServer.update("INSERT INTO \"CurrentUserLogon\" (\"USER_RESOURCE_ID\") VALUES (?)", user);
        }
        // Only the first computer joins branch office 1, so lr-user0 falls inside the scoped
        // user's view and lr-user1 falls outside it.
        TestServer.update("INSERT INTO \"BranchMemberResourceRel\" (\"RESOURCE_ID\", \"BRANCH_OFFICE_ID\") VALUES (?, 1)", pcs[0]);
        ConsoleClient.loggedInAdmin().addUser("lr" + tag, "Report_Read");
        ConsoleClient tech = ConsoleClient.loggedIn("lr" + tag, "Secret#2024x");
        for (String view : new String[] {"CurrentlyUserLogonView&selectedTreeElem=901", "CommonCurrentlyUserLogonView&selectedTreeElem=9010"}) {
            String rows = rows(tech, view);
            assertTrue(rows, rows.contains("lr-user0" + tag) && !rows.contains("lr-user1" + tag));
        }
        for (String view : new String[] {"UserLogonToComputerHistoryView&selectedTreeElem=913", "CommonUserLogonToComputerHistoryView&selectedTreeElem=9130"}) {
            // Each history view is asked per computer: the in-scope computer yields its user, and
            // the other yields an empty row array.
            assertTrue(rows(tech, view + "&memberType=1&RESOURCE_ID=" + pcs[0]).contains("lr-user0" + tag));
            assertEquals("[]", rows(tech, view + "&memberType=1&RESOURCE_ID=" + pcs[1]));
        }
    }

    /**
     * Returns the rows array in its JSON string form, so an empty result compares equal to "[]".
     */
    private static String rows(ConsoleClient console, String view) throws Exception {
        return new JSONObject(console.get("/userTrackingReportTR.do?viewName=" + view).body()).getJSONArray("rows").toString();
    }
}
