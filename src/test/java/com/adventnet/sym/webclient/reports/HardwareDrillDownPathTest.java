package com.adventnet.sym.webclient.reports;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * The computers with a hardware item (inventoryReports.do showHardwareReports, view 3), opened from a
 * report without a manufacturer, lead back to the hardware of every manufacturer (view 2).
 */
public class HardwareDrillDownPathTest {

    @Test
    public void computersByHardwareLeadBackToTheHardwareList() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        TestServer.update("INSERT INTO \"ViewParams\" (\"VIEW_ID\", \"VIEW_NAME\", \"TITLE\", \"DESCRIPTION\") VALUES (4111, 'InvComputerByHardware',"
                + " 'Computers by Hardware', 'The computers with the hardware') ON CONFLICT DO NOTHING");
        TestServer.update("UPDATE \"ViewParams\" SET \"TITLE\" = COALESCE(\"TITLE\", 'Hardware by Manufacturer'),"
                + " \"DESCRIPTION\" = COALESCE(\"DESCRIPTION\", 'The hardware, by manufacturer') WHERE \"VIEW_ID\" = 4110");
        String page = console.get("/inventoryReports.do?actionToCall=showHardwareReports&invCategory=103&view=3&ACTION_SOURCE=report"
                + "&selectedTreeElem=1110&reportCategory=200&HARDWARE_NAME=Disk").body();
        assertTrue(page, page.contains("&amp;&amp;invCategory=103&amp;selectedTreeElem=1110&amp;reportCategory=200&amp;view=2<"));
    }
}
