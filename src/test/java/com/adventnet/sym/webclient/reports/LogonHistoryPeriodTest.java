/*
 * Seeds a computer resource and a user resource with one logon 40 days old, saves a 60-day history
 * period and then a 30-day one. It then checks the success message, the stored period of 30 and
 * that the old logon is gone. The first save sets a longer period so that the second one shortens
 * it: 40 days falls inside 60 but outside 30.
 */
package com.adventnet.sym.webclient.reports;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * The logon report settings saved with a shorter history period: they are saved, the logons older than
 * the period are removed from both logon history tables, and the settings page says so.
 */
public class LogonHistoryPeriodTest {

    @Test
    public void shorterHistoryPeriodIsSaved() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        long id = 700_000_000L + System.nanoTime() % 10_000_000L;
        // The 40L keeps the product in long arithmetic, because 40 days is 3,456,000,000 ms, which
        // is past the int maximum.
        long old = System.currentTimeMillis() - 40L * 24 * 60 * 60 * 1000;
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,?,1,1), (?,?,?,2,1)",
                id, "pc" + id, "LH" + id, id + 1, "user" + id, "LH" + id);
        TestServer.update("INSERT INTO \"UserLogonInfo\" (\"USER_RESOURCE_ID\", \"COMPUTER_RESOURCE_ID\", \"LOGON_TIME\", \"LOGOFF_TIME\") VALUES (?,?,?,?)", id + 1, id, old, old + 3600_000L);
        String form = "ENABLE_USER_LOGON_REPORT=true&ENABLE_POWER_REPORT=true&breadcrum=showReportTab&USER_LOGON_HISTORY_PERIOD=";
        console.post("/reportSettings.do?actionToCall=saveUserLogonValues", form + 60);
        String page = console.post("/reportSettings.do?actionToCall=saveUserLogonValues", form + 30).body();
        assertEquals("dc.admin.userlogon_saved_success", ConsoleClient.shown(page, "Message"));
        assertEquals(30, TestServer.value("SELECT \"USER_LOGON_HISTORY\" FROM \"ADUserLogonConfig\" WHERE \"CUSTOMER_ID\"=1"));
        assertEquals(0L, TestServer.value("SELECT COUNT(*) FROM \"UserLogonInfo\" WHERE \"COMPUTER_RESOURCE_ID\"=?", id));
    }
}
