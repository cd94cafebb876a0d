package com.adventnet.sym.webclient.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * The wake-on-LAN page while a "wake up now" runs: it answers with the run's counts (in progress, woken, total,
 * failed) that it reads from RemoteWakeOnLan.checkWakeUpNowisInProgress.
 */
public class WakeUpNowInProgressPageTest {

    @Test
    public void pageShowsTheRunningWakeUpNow() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        // Ids come from the clock so reruns do not collide with each other's rows. For example,
        // nanoTime ending in 4,321,000 gives base 724,321,000 and 724,321,001.
        long base = 720_000_000L + System.nanoTime() % 10_000_000L;
        // The two rows have different statuses.
        TestServer.update("INSERT INTO \"WakeOnNowResource\" (\"RESOURCE_ID\", \"WOL_STATUS\", \"USED_OR_NOT\", \"STATUS_UPDATE_TIME\") VALUES (?,9,0,-1), (?,7,0,-1)",
                base, base + 1);
        try {
            HttpResponse<String> page = console.get("/wakeonlan.do?actionToCall=showWakeUpNow");
            assertEquals(page.body(), 200, page.statusCode());
            assertTrue(page.body(), page.body().contains("<th>isInProgress</th><td>true</td>"));
        } finally {
            // The rows are removed even when an assertion fails, so they do not count toward a
            // later run's wake-up.
            TestServer.update("DELETE FROM \"WakeOnNowResource\" WHERE \"RESOURCE_ID\" IN (?,?)", base, base + 1);
        }
    }
}
