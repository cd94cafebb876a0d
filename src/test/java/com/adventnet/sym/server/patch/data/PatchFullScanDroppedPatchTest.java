/*
 * Seeds a computer and two patches, posts a full scan naming both and runs the report update. It
 * then expects one technician count row with a missing system for the second patch. A second full
 * scan names only the first patch; after it, the summary task runs directly and the row's count
 * must be gone. Scans are processed asynchronously, so the test waits for the affected-row count
 * to reach 2 and then to drop to 1. Cleanup in finally also covers the deleted-status and
 * per-resource count tables.
 */
package com.adventnet.sym.server.patch.data;

import static org.junit.Assert.assertEquals;

import com.adventnet.sym.server.patch.task.SummaryGenerationTask;

import java.net.http.HttpRequest;
import java.util.Properties;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * A full patch scan (PatchScanServlet, queue patch-data) that no longer reports a patch: the patch
 * is recorded as deleted for the computer, so the daily summary recounts it and it leaves the counts.
 */
public class PatchFullScanDroppedPatchTest {

    /**
     * Counts only patch 98202 rows with at least one missing system, so the result is 1 before the
     * drop and 0 after it.
     */
    private static final String COUNT = "SELECT count(*) FROM \"TechAffSystemCount\" WHERE \"PATCH_ID\" = 98202 AND \"MISSING_SYSTEM\" > 0";

    /**
     * Wraps the given XML rows in one DataObject and posts them as a full scan for resource 98002.
     */
    private static void scan(ConsoleClient console, String rows) throws Exception {
        console.send(console.request("/servlets/PatchScanServlet?actionToCall=patch-scan&computerName=pf-one&domainName=PFLAB&customerId=1&resourceId=98002")
                .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString("<DataObject>" + rows + "</DataObject>")));
    }

    private static void deleteRows() throws Exception {
        for (String table : new String[] {"AffectedPatchStatus", "DeletedAffPatchStatus", "PatchClientScanStatus", "PMResourcePatchCount", "PMResPatchSeverityCount", "PMResHealthStatus", "Computer", "ManagedComputer", "Resource"}) {
            TestServer.update("DELETE FROM \"" + table + "\" WHERE \"RESOURCE_ID\" = 98002");
        }
        TestServer.update("DELETE FROM \"TechAffSystemCount\" WHERE \"PATCH_ID\" IN (98201, 98202)");
        TestServer.update("DELETE FROM \"PMPatchType\" WHERE \"PATCHID\" IN (98201, 98202)");
        TestServer.update("DELETE FROM \"Patch\" WHERE \"PATCHID\" IN (98201, 98202)");
    }

    @Test
    public void aPatchTheScanNoLongerReportsLeavesTheCounts() throws Exception {
        TestServer.start();
        deleteRows();
        try {
            TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\",\"NAME\",\"DOMAIN_NETBIOS_NAME\",\"RESOURCE_TYPE\",\"CUSTOMER_ID\") VALUES (98002,'pf-one','PFLAB',1,1)");
            TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\",\"MANAGED_STATUS\",\"INSTALLATION_STATUS\") VALUES (98002,61,22)");
            TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\",\"OS_PLATFORM\") VALUES (98002,1)");
            TestServer.update("INSERT INTO \"Patch\" (\"PATCHID\",\"PATCHNAME\",\"BULLETINID\",\"SEVERITYID\",\"ISSUPERCEDED\",\"NOREBOOT\",\"SUPERCEDEDBY\")"
                    + " VALUES (98201,'pf-kb1.msu','PF-001',4,0,1,'NA'),(98202,'pf-kb2.msu','PF-002',3,0,1,'NA')");
            TestServer.update("INSERT INTO \"PMPatchType\" (\"PATCHID\",\"PLATFORM_ID\",\"STATUS\",\"TYPE\") VALUES (98201,1,0,0),(98202,1,0,0)");
            ConsoleClient console = ConsoleClient.loggedInAdmin();
            String kb1 = "<AffectedPatchStatus RESOURCE_ID=\"98002\" PATCH_ID=\"98201\" STATUS_ID=\"202\" STATUS=\"202\"/>";
            scan(console, kb1 + "<AffectedPatchStatus RESOURCE_ID=\"98002\" PATCH_ID=\"98202\" STATUS_ID=\"202\" STATUS=\"202\"/>");
            String rows = "SELECT count(*) FROM \"AffectedPatchStatus\" WHERE \"RESOURCE_ID\" = 98002";
            // Waits, about ten seconds at most, until both affected rows from the first scan are
            // stored.
            for (int i = 0; i < 100 && ((Number) TestServer.value(rows)).intValue() < 2; i++) {
                Thread.sleep(100);
            }
            // The report update builds the technician counts that the first assertion reads.
            console.get("/patchDetails.do?actionToCall=startReportUpdation");
            assertEquals(1L, TestServer.value(COUNT));
            // the next full scan reports kb1 only; the daily summary recounts what changed since its last run
            scan(console, kb1);
            // Waiting for exactly 1, rather than any change, confirms the second scan dropped
            // 98202 and kept 98201.
            for (int i = 0; i < 100 && ((Number) TestServer.value(rows)).intValue() != 1; i++) {
                Thread.sleep(100);
            }
            // The summary task runs on this thread with empty properties, so its result is in
            // place for the next query.
            new SummaryGenerationTask().executeTask(new Properties());
            assertEquals(0L, TestServer.value(COUNT));
        } finally {
            deleteRows();
        }
    }
}
