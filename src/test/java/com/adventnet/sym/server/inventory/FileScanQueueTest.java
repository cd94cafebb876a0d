/*
 * Posts scan payloads as JSON text to the inv-file-type-scan-data queue through DCQueueHandler.
 * The queue stores them on another thread, so each test polls InvComputerFileScanStatus until the
 * scan's time appears before reading the summary tables. Each test uses a computer id drawn from
 * the clock between 800,000,000 and 899,999,999, and deletes that computer's rows from the tables
 * it fills afterwards.
 */
package com.adventnet.sym.server.inventory;

import static org.junit.Assert.assertEquals;

import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestServer;

/**
 * The file scan data an agent posts, fed to its queue (inv-file-type-scan-data of
 * conf/dcqueues.properties) and stored by the queue's processor: per computer one row per rule or
 * file type and drive, the first entry of a drive winning, each scan replacing the last.
 */
public class FileScanQueueTest {

    @BeforeClass
    public static void start() throws Exception {
        TestServer.start();
    }

    /**
     * One DRIVE_SUMMARY entry, in the form the payload carries it.
     */
    private static JSONObject drive(String drive, int files, long size) {
        return new JSONObject().put("LOGICAL_DRIVE", drive).put("NO_OF_FILES", files).put("TOTAL_SIZE", size);
    }

    private static void post(JSONObject payload) throws Exception {
        DCQueueData data = new DCQueueData();
        // The queue carries the payload as its JSON string.
        data.queueData = payload.toString();
        DCQueueHandler.addToQueue("inv-file-type-scan-data", data);
    }

    /**
     * Polls up to 100 times, 100 ms apart, about ten seconds, until LAST_SUCCESSFUL_SCAN equals
     * this scan's time. Waiting for the exact time matters for a second scan, because the first
     * scan's row already exists.
     */
    private static void awaitScan(long resourceId, long scanTime) throws Exception {
        for (int i = 0; i < 100; i++) {
            Object t = TestServer.value("SELECT \"LAST_SUCCESSFUL_SCAN\" FROM \"InvComputerFileScanStatus\" WHERE \"COMPUTER_ID\"=?", resourceId);
            // The column is read through Number, so any numeric type the driver answers compares.
            if (t != null && ((Number) t).longValue() == scanTime) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("scan " + scanTime + " of computer " + resourceId + " was not stored");
    }

    /**
     * Each row is flattened to "id drive files size" and ordered by id, then drive, so the lists
     * compare independently of storage order.
     */
    private static List<String> rows(String table, String idColumn, long resourceId) throws Exception {
        List<String> out = new ArrayList<>();
        for (Object[] r : TestServer.query("SELECT \"" + idColumn + "\", \"LOGICAL_DRIVE\", \"NO_OF_FILES\", \"TOTAL_SIZE\" FROM \""
                + table + "\" WHERE \"COMPUTER_ID\"=? ORDER BY 1, 2", resourceId)) {
            out.add(r[0] + " " + r[1] + " " + r[2] + " " + r[3]);
        }
        return out;
    }

    @Test
    public void queuedScansAreStoredAndReplaced() throws Exception {
        long res = 800_000_000L + System.nanoTime() % 100_000_000L;
        try {
            // Rule 1 lists drive C: twice, with 10 files of 100 first and 99 of 999 second; rule 2
            // and file type 7 each have one C: entry.
            JSONObject first = new JSONObject().put("RESOURCE_ID", res).put("LAST_SUCCESSFUL_FILE_SCAN", 1000L)
                    .put("FILE_SCAN_RULES_SUMMARY", new JSONArray()
                            .put(new JSONObject().put("RULE_ID", 1).put("DRIVE_SUMMARY", new JSONArray()
                                    .put(drive("C:", 10, 100)).put(drive("C:", 99, 999)).put(drive("D:", 5, 50))))
                            .put(new JSONObject().put("RULE_ID", 2).put("DRIVE_SUMMARY", new JSONArray().put(drive("C:", 1, 1)))))
                    .put("FILE_TYPES_SUMMARY", new JSONArray()
                            .put(new JSONObject().put("FILE_TYPE_ID", 7).put("DRIVE_SUMMARY", new JSONArray().put(drive("C:", 7, 70)))));
            post(first);
            awaitScan(res, 1000L);
            // The second C: entry of rule 1 is dropped, the first one kept, and rule 2 gets its
            // own C: row.
            assertEquals(List.of("1 C: 10 100", "1 D: 5 50", "2 C: 1 1"), rows("InvComputerFileScanSummary", "RULE_ID", res));
            assertEquals(List.of("7 C: 7 70"), rows("InvComputerFileTypesSummary", "FILE_TYPE_ID", res));

            // The second scan drops rule 1 and all file types, and moves rule 2 to drive E:.
            JSONObject second = new JSONObject().put("RESOURCE_ID", res).put("LAST_SUCCESSFUL_FILE_SCAN", 2000L)
                    .put("FILE_SCAN_RULES_SUMMARY", new JSONArray()
                            .put(new JSONObject().put("RULE_ID", 2).put("DRIVE_SUMMARY", new JSONArray().put(drive("E:", 3, 30)))))
                    .put("FILE_TYPES_SUMMARY", new JSONArray());
            post(second);
            awaitScan(res, 2000L);
            // The rows are replaced, not merged: the first scan's rows are gone, and the empty
            // file type list leaves no rows at all.
            assertEquals(List.of("2 E: 3 30"), rows("InvComputerFileScanSummary", "RULE_ID", res));
            assertEquals(List.of(), rows("InvComputerFileTypesSummary", "FILE_TYPE_ID", res));
            // The status table still holds a single row for the computer.
            assertEquals(1, TestServer.query("SELECT 1 FROM \"InvComputerFileScanStatus\" WHERE \"COMPUTER_ID\"=?", res).size());
        } finally {
            for (String t : new String[] {"InvComputerFileScanSummary", "InvComputerFileTypesSummary", "InvComputerFileScanStatus"}) {
                TestServer.update("DELETE FROM \"" + t + "\" WHERE \"COMPUTER_ID\"=?", res);
            }
        }
    }

    /**
     * A scan with one rule holding one drive entry, and no file types.
     */
    private static JSONObject scan(long resourceId, long scanTime, JSONObject drive) {
        return new JSONObject().put("RESOURCE_ID", resourceId).put("LAST_SUCCESSFUL_FILE_SCAN", scanTime).put("FILE_TYPES_SUMMARY", new JSONArray())
                .put("FILE_SCAN_RULES_SUMMARY", new JSONArray().put(new JSONObject().put("RULE_ID", 1).put("DRIVE_SUMMARY", new JSONArray().put(drive))));
    }

    /** A scan with a drive entry that lacks its file count is not stored, and the computer keeps its last summary. */
    @Test
    public void malformedScanKeepsTheStoredSummary() throws Exception {
        long res = 800_000_000L + System.nanoTime() % 100_000_000L;
        try {
            post(scan(res, 1000L, drive("C:", 10, 100)));
            awaitScan(res, 1000L);
            // This scan, whose entry lacks NO_OF_FILES, is never awaited, as its time is not
            // expected to be stored.
            post(scan(res, 2000L, new JSONObject().put("LOGICAL_DRIVE", "C:").put("TOTAL_SIZE", 110L)));
            // A valid scan of another computer is posted after it and awaited, as the sign that
            // the queue has got past the malformed payload.
            post(scan(res + 1, 3000L, drive("C:", 1, 1)));
            awaitScan(res + 1, 3000L);
            // The first scan's row is still there, not one with size 110.
            assertEquals(List.of("1 C: 10 100"), rows("InvComputerFileScanSummary", "RULE_ID", res));
        } finally {
            for (String t : new String[] {"InvComputerFileScanSummary", "InvComputerFileScanStatus"}) {
                // Both computers' rows are removed, the malformed scan's and the one posted after
                // it.
                TestServer.update("DELETE FROM \"" + t + "\" WHERE \"COMPUTER_ID\" IN (?, ?)", res, res + 1);
            }
        }
    }
}
