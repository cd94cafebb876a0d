/*
 * Checks the remote-control history clean-up against seeded rows. connection() writes a
 * connection, its resource row and one viewer row tied to it through a history id. The test seeds
 * one connection 40 days old and one current, sets maintain_event_log to 30, runs the task, and
 * counts what remains of each connection. Afterwards the parameter is restored, or removed if it
 * was unset, and the connection rows are deleted.
 */
package com.adventnet.sym.server.tools.task;

import static org.junit.Assert.assertEquals;

import com.adventnet.sym.server.util.SyMUtil;

import java.util.Properties;

import org.junit.Test;

import testsupport.TestServer;

/**
 * The remote control history clean-up removes a connection older than the days kept with its computer and viewer
 * rows, so the computer's history no longer lists it, and keeps a recent one.
 */
public class RCHistoryCleanupTest {

    /**
     * Adds one count from each table, so a seeded connection counts 3 and a removed one 0. The
     * viewer table is keyed by HISTORY_ID, so the third parameter must be id + 2.
     */
    private static final String ROWS = "SELECT (SELECT COUNT(*) FROM \"RCHistoryConnection\" WHERE \"CONNECTION_ID\"=?)"
            + " + (SELECT COUNT(*) FROM \"RCHistoryResource\" WHERE \"CONNECTION_ID\"=?) + (SELECT COUNT(*) FROM \"RCHistoryViewer\" WHERE \"HISTORY_ID\"=?)";

    /**
     * id + 1 is the resource and id + 2 the history id linking the resource row to the viewer row.
     * The viewer session runs 60,000 ms from start.
     */
    private static void connection(long id, long start) throws Exception {
        TestServer.update("INSERT INTO \"RCHistoryConnection\" (\"CONNECTION_ID\", \"RESOURCE_ID\", \"FILE_PATH\", \"FILE_SIZE\", \"FILE_STATUS\") VALUES (?,?,'--',0,1)", id, id + 1);
        TestServer.update("INSERT INTO \"RCHistoryResource\" (\"CONNECTION_ID\", \"CUSTOMER_ID\", \"RESOURCE_ID\", \"COMPUTER_NAME\", \"HISTORY_ID\", \"LOGON_USER_NAME\") VALUES (?,1,?,'rc',?,'admin')",
                id, id + 1, id + 2);
        TestServer.update("INSERT INTO \"RCHistoryViewer\" (\"HISTORY_ID\", \"VIEWER_ID\", \"START_TIME\", \"END_TIME\", \"TIME_DURATION\") VALUES (?,1,?,?,60)", id + 2, start, start + 60_000L);
    }

    @Test
    public void expiredConnectionGoesWithItsHistory() throws Exception {
        TestServer.start();
        // Stepping by 10 and adding 5 keeps old + 1, old + 2 and recent + 1, recent + 2 apart.
        long old = 750_000_000L + System.nanoTime() % 1_000_000L * 10, recent = old + 5;
        long now = System.currentTimeMillis();
        String kept = SyMUtil.getSyMParameter("maintain_event_log");
        connection(old, now - 40L * 24 * 3600 * 1000);
        connection(recent, now);
        // This clean-up is driven by maintain_event_log. At 30 days, the 40-day-old connection
        // falls outside the kept range and the current one inside it.
        SyMUtil.updateSyMParameter("maintain_event_log", "30");
        try {
            new RCHistoryCleanupTask().executeTask(new Properties());
            assertEquals(0L, TestServer.value(ROWS, old, old, old + 2));
            assertEquals(3L, TestServer.value(ROWS, recent, recent, recent + 2));
        } finally {
            if (kept == null) {
                SyMUtil.deleteSyMParameter("maintain_event_log");
            } else {
                SyMUtil.updateSyMParameter("maintain_event_log", kept);
            }
            TestServer.update("DELETE FROM \"RCHistoryConnection\" WHERE \"CONNECTION_ID\" IN (?,?)", old, recent);
        }
    }
}
