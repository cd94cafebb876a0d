/*
 * Builds one customer's screen recordings on disk and in the connection tables, then runs the
 * screen recording clean-up. recording() writes the connection row with path, size and status, and
 * the resource row tying it to the customer and a history id. With REC_HIST_MAINTAIN_SIZE set to
 * 1, the recordings with status 0 total 100 + 2^30 bytes. The test expects old.7z to be deleted
 * and its row set to status 2. The finally block removes the rows, both files and the directories
 * it created.
 */
package com.adventnet.sym.server.tools.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.adventnet.sym.server.deploy.DCMetaDataUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Properties;

import org.junit.Test;

import testsupport.TestServer;

/**
 * The screen recording clean-up frees the space over the customer's limit from the oldest recordings on disk; a
 * recording an earlier run already deleted (FILE_STATUS 2) frees nothing and does not count.
 */
public class RCScrRecCleanupTest {

    /**
     * The resource id is id + 1, and the history id is passed in: 1, 2 and 3 for gone, old and
     * recent.
     */
    private static void recording(long id, long customer, long historyId, File file, long size, int status) throws Exception {
        TestServer.update("INSERT INTO \"RCHistoryConnection\" (\"CONNECTION_ID\", \"RESOURCE_ID\", \"FILE_PATH\", \"FILE_SIZE\", \"FILE_STATUS\") VALUES (?,?,?,?,?)",
                id, id + 1, file.getPath(), size, status);
        TestServer.update("INSERT INTO \"RCHistoryResource\" (\"CONNECTION_ID\", \"CUSTOMER_ID\", \"RESOURCE_ID\", \"COMPUTER_NAME\", \"HISTORY_ID\", \"LOGON_USER_NAME\") VALUES (?,?,?,'rc',?,'admin')",
                id, customer, id + 1, historyId);
    }

    @Test
    public void alreadyDeletedRecordingDoesNotCountTowardsTheExcess() throws Exception {
        TestServer.start();
        // customer ends in 0 and the recordings take + 2, + 4 and + 6, so each id and its id + 1
        // stay distinct from the others; for example, customer 780123450 uses ids up to 780123457.
        long customer = 780_000_000L + System.nanoTime() % 1_000_000L * 10, gone = customer + 2, old = customer + 4, recent = customer + 6;
        // The recordings live under the customer's server data directory in rds/scr-rec, which
        // mkdirs creates with any missing parents.
        File dir = new File(DCMetaDataUtil.getInstance().getServerDataDir(customer) + File.separator + "rds" + File.separator + "scr-rec");
        File oldFile = new File(dir, "old.7z"), recentFile = new File(dir, "recent.7z");
        dir.mkdirs();
        try {
            // setLength gives each file its size without writing content: 100 bytes and 1L << 30 =
            // 1,073,741,824 bytes, the same values stored in FILE_SIZE.
            try (RandomAccessFile f = new RandomAccessFile(oldFile, "rw")) {
                f.setLength(100);
            }
            try (RandomAccessFile f = new RandomAccessFile(recentFile, "rw")) {
                f.setLength(1L << 30);
            }
            TestServer.update("INSERT INTO \"RCScrRecSettings\" (\"CUSTOMER_ID\", \"REC_HIST_MAINTAIN_SIZE\") VALUES (?,1)", customer);
            // The file gone.7z is never created on disk, and its row already has status 2.
            recording(gone, customer, 1, new File(dir, "gone.7z"), 100, 2);
            recording(old, customer, 2, oldFile, 100, 0);
            recording(recent, customer, 3, recentFile, 1L << 30, 0);
            new RCScrRecCleanupTask().executeTask(new Properties());
            assertFalse(oldFile.exists());
            // The deleted recording's row must now hold FILE_STATUS 2.
            assertEquals(2, ((Number) TestServer.value("SELECT \"FILE_STATUS\" FROM \"RCHistoryConnection\" WHERE \"CONNECTION_ID\"=?", old)).intValue());
        } finally {
            TestServer.update("DELETE FROM \"RCScrRecSettings\" WHERE \"CUSTOMER_ID\"=?", customer);
            TestServer.update("DELETE FROM \"RCHistoryResource\" WHERE \"CUSTOMER_ID\"=?", customer);
            TestServer.update("DELETE FROM \"RCHistoryConnection\" WHERE \"CONNECTION_ID\" IN (?,?,?)", gone, old, recent);
            oldFile.delete();
            recentFile.delete();
            // Walks up from scr-rec, deleting each directory. File.delete removes only empty
            // directories, and the walk stops at server-data or at a root with an empty name.
            for (File d = dir; d != null && d.getName().length() > 0 && !d.getName().equals("server-data"); d = d.getParentFile()) {
                d.delete();
            }
        }
    }
}
