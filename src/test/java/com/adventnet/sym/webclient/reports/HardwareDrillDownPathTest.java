package com.adventnet.sym.webclient.reports;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import testsupport.ConsoleClient;

/**
 * The hardware report page (inventoryReports.do showHardwareReports): each view of hardware by
 * manufacturer and by type opens with the list it names; the computers with a hardware item (view 3),
 * opened from a report without a manufacturer, lead back to the hardware of every manufacturer (view 2).
 */
public class HardwareDrillDownPathTest {

    @Test
    public void computersByHardwareLeadBackToTheHardwareList() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        String page = console.get("/inventoryReports.do?actionToCall=showHardwareReports&invCategory=103&view=3&ACTION_SOURCE=report"
                + "&selectedTreeElem=1110&reportCategory=200&HARDWARE_NAME=Disk").body();
        assertTrue(page, page.contains("&amp;&amp;invCategory=103&amp;selectedTreeElem=1110&amp;reportCategory=200&amp;view=2<"));
    }

    @Test
    public void everyViewOpensWithItsList() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        for (int category : new int[] {103, 110}) {
            for (int view = 1; view <= 4; view++) {
                String query = "invCategory=" + category + "&view=" + view;
                String page = console.get("/inventoryReports.do?actionToCall=showHardwareReports&" + query + "&selectedTreeElem=1110&reportCategory=200").body();
                assertFalse(query + ": " + page, page.contains("ERROR_CODE"));
                String list = console.get("/invHWReportsTR.do?viewName=" + ConsoleClient.shown(page, "invViewName")
                        + "&toolID=" + ConsoleClient.shown(page, "toolID")).body();
                assertTrue(query + ": " + list, list.startsWith("{") && new JSONObject(list).has("rows"));
            }
        }
    }
}
