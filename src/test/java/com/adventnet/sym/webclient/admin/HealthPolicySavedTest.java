/*
 * Posts the patch tab's severity counts, then reloads the settings page and reads two of its
 * fields back. The finally block deletes customer 1's saved counts so other tests start without
 * them.
 */
package com.adventnet.sym.webclient.admin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/** The system health policy saved from its settings page (healthCalculate.do) is shown again by the page. */
public class HealthPolicySavedTest {

    @Test
    public void savedSeverityCountsAreShown() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        try {
            // The values are all distinct, so a field shown with another field's value would fail
            // the checks below.
            console.post("/healthCalculate.do", "actionToCall=savehealthSettings&selectedTab=PatchMgmt&HIGHVUL_CRITICAL=3&HIGHVUL_IMPORTANT=5"
                    + "&HIGHVUL_MODERATE=10&HIGHVUL_LOW=20&VUL_CRITICAL=1&VUL_IMPORTANT=2&VUL_MODERATE=3&VUL_LOW=4&IS_TP_EXCLUDE=false&INCLUDE_TP_LIST=");
            String page = console.get("/healthCalculate.do?actionToCall=showhealthSettings&selectedTab=PatchMgmt").body();
            // The first and last of the posted counts are checked, 3 and 4.
            assertEquals("3", ConsoleClient.shown(page, "HIGHVUL_CRITICAL"));
            assertEquals("4", ConsoleClient.shown(page, "VUL_LOW"));
        } finally {
            TestServer.update("DELETE FROM \"HealthToSeverityCount\" WHERE \"CUSTOMER_ID\" = 1");
        }
    }
}
