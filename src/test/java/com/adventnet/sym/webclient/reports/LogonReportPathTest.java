package com.adventnet.sym.webclient.reports;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testsupport.ConsoleClient;

/**
 * A logon report's page (userTrackingReport.do) heads its path with the logon category, named after
 * the category's first report, and then the report's own title (SYMReportUtil.getNavigationPath).
 */
public class LogonReportPathTest {

    @Test
    public void logonReportPagesHaveTheirPath() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        // Each entry is action, tree element, report category, the category's path name and the
        // report's own title.
        String[][] pages = {{"userTrackingList", "901", "79", "Domain User Logon Reports", "Currently Logged on Users"},
            {"userHistoryList", "913", "79", "Domain User Logon Reports", "Computer Logon History"},
            {"commonUserHistoryList", "9120", "179", "User Logon Reports", "User Logon History"}};
        for (String[] p : pages) {
            // Removes the whitespace between tags so the contains checks don't depend on the
            // page's line breaks or indentation.
            String page = console.get("/userTrackingReport.do?actionToCall=" + p[0] + "&selectedTreeElem=" + p[1] + "&reportCategory=" + p[2]).body().replaceAll(">\\s+<", "><");
            assertTrue(page, page.contains("<th>pathName</th><td>" + p[3] + "</td>") && page.contains("<th>pathName</th><td>" + p[4] + "</td>"));
            assertTrue(page, page.contains("InvComputersByOS"));
        }
    }
}
