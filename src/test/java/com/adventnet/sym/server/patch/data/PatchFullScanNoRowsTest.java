/*
 * Seeds one managed computer and posts a full scan whose body carries only agent parameters: its
 * resource id and a scan time. It waits for the computer's scan-status row and expects status 228.
 * It then runs the report update twice and checks each time that the stored generation time is no
 * earlier than the moment just before the call. Cleanup also clears resource id -1.
 */
package com.adventnet.sym.server.patch.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpRequest;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * A full patch scan with no affected-patch rows marks the computer its agent parameters name as
 * scanned, and the patch summaries after it (startReportUpdation) keep running.
 */
public class PatchFullScanNoRowsTest {

    private static void deleteRows() throws Exception {
        for (String table : new String[] {"PatchClientScanStatus", "PMResourcePatchCount", "PMResPatchSeverityCount", "PMResHealthStatus", "Computer", "ManagedComputer", "Resource"}) {
            TestServer.update("DELETE FROM \"" + table + "\" WHERE \"RESOURCE_ID\" IN (98003, -1)");
        }
    }

    @Test
    public void theScannedComputerIsMarkedAndTheSummariesRun() throws Exception {
        TestServer.start();
        deleteRows();
        try {
            TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\",\"NAME\",\"DOMAIN_NETBIOS_NAME\",\"RESOURCE_TYPE\",\"CUSTOMER_ID\") VALUES (98003,'pn-one','PNLAB',1,1)");
            TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\",\"MANAGED_STATUS\",\"INSTALLATION_STATUS\") VALUES (98003,61,22)");
            TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\",\"OS_PLATFORM\") VALUES (98003,1)");
            ConsoleClient console = ConsoleClient.loggedInAdmin();
            console.send(console.request("/servlets/PatchScanServlet?actionToCall=patch-scan&computerName=pn-one&domainName=PNLAB&customerId=1&resourceId=98003")
                    .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString("<DataObject><AgentParams AGENT_PARAM_ID=\"1\" PARAM_NAME=\"RESOURCE_ID\""
                            + " PARAM_VALUE=\"98003\"/><AgentParams AGENT_PARAM_ID=\"2\" PARAM_NAME=\"currScanTime\" PARAM_VALUE=\"1700000000000\"/></DataObject>")));
            String scanned = "SELECT \"SCAN_STATUS_ID\" FROM \"PatchClientScanStatus\" WHERE \"RESOURCE_ID\" = 98003";
            // Polls about ten seconds for the scan-status row before asserting its value.
            for (int i = 0; i < 100 && TestServer.value(scanned) == null; i++) {
                Thread.sleep(100);
            }
            assertEquals(228, TestServer.value(scanned));
            String generated = "SELECT \"PARAM_VALUE\" FROM \"PatchReportDetails\" WHERE \"PARAM_NAME\" = 'REPORT_GENERATED_ON'";
            // before is taken right before each request, so a generation time left over from an
            // earlier run fails the check.
            for (int run = 0; run < 2; run++) {
                long before = System.currentTimeMillis();
                console.get("/patchDetails.do?actionToCall=startReportUpdation");
                // PARAM_VALUE is stored as a string of milliseconds and is parsed before
                // comparison.
                assertTrue("summary run " + run, Long.parseLong((String) TestServer.value(generated)) >= before);
            }
        } finally {
            deleteRows();
        }
    }
}
