package com.adventnet.sym.webclient.inventory;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testsupport.ConsoleClient;

/**
 * A warranty report's page heads its path with the inventory category, named after the category's
 * first report, and then the report's own title (SYMReportUtil.getNavigationPath).
 */
public class WarrantyReportPathTest {

    @Test
    public void warrantyReportPageHasItsPath() throws Exception {
        String page = ConsoleClient.loggedInAdmin().get("/invReports.do?actionToCall=showWarrantyReports&toolID=2303&selectedTreeElem=2303&reportCategory=200").body().replaceAll(">\\s+<", "><");
        assertTrue(page, page.contains("<th>pathName</th><td>dc.common.INVENTORY_REPORTS</td></tr><tr><th>pathURL</th><td>/invReports.do?actionToCall=showHWReports&amp;toolID=1110"));
        assertTrue(page, page.contains("<th>pathName</th><td>Unidentified Warranty</td></tr><tr><th>pathURL</th><td>/invReports.do?actionToCall=showWarrantyReports&amp;toolID=2303"));
    }
}
