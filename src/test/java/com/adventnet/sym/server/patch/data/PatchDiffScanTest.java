/*
 * Plays an agent posting two scans for one hand-seeded computer. The first is a full scan in XML
 * with a current scan time; the second is a differential scan in JSON whose previous scan time
 * equals that time. Processing is asynchronous, so after each post the test polls the status table
 * before asserting. Rows for the fixed resource and patch ids are deleted before and after the
 * run, so leftovers from an earlier run cannot affect it.
 */
package com.adventnet.sym.server.patch.data;

import static org.junit.Assert.assertEquals;

import java.net.http.HttpRequest;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * An agent's differential patch scan (PatchScanServlet, isDiffScan=1, queue patch-data) after its
 * full scan: the full scan's time is the one the next differential scan names as its previous
 * scan, so the differences are stored instead of a full scan being asked for again.
 */
public class PatchDiffScanTest {

    /**
     * Fixed computer name, domain and resource id 98001 match the Resource row that scan()
     * inserts.
     */
    private static final String SCAN = "/servlets/PatchScanServlet?actionToCall=patch-scan&computerName=pd-one&domainName=PDLAB&customerId=1&resourceId=98001";

    /**
     * Both the XML and the JSON bodies go out with a text/xml content type; query is appended to
     * SCAN, for example "&isDiffScan=1".
     */
    private static void post(ConsoleClient console, String query, String body) throws Exception {
        console.send(console.request(SCAN + query).header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString(body)));
    }

    /**
     * Clears every table the scans fill for resource 98001 and patches 98101 and 98102; a delete
     * that matches nothing is harmless, so this also runs before the test.
     */
    private static void deleteRows() throws Exception {
        for (String table : new String[] {"AffectedPatchStatus", "InstallPatchStatus", "ResourceDeploymentStatus", "PatchClientScanStatus", "Computer", "ManagedComputer", "Resource"}) {
            TestServer.update("DELETE FROM \"" + table + "\" WHERE \"RESOURCE_ID\" = 98001");
        }
        for (String table : new String[] {"CustAffSystemCount", "CustAffPatchStatus", "TechAffSystemCount", "TechAffPatchStatus"}) {
            TestServer.update("DELETE FROM \"" + table + "\" WHERE \"PATCH_ID\" IN (98101, 98102)");
        }
        TestServer.update("DELETE FROM \"Patch\" WHERE \"PATCHID\" IN (98101, 98102)");
    }

    @Test
    public void aDiffScanAfterTheFullScanIsStored() throws Exception {
        TestServer.start();
        deleteRows();
        try {
            scan();
        } finally {
            deleteRows();
        }
    }

    private static void scan() throws Exception {
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\",\"NAME\",\"DOMAIN_NETBIOS_NAME\",\"RESOURCE_TYPE\",\"CUSTOMER_ID\") VALUES (98001,'pd-one','PDLAB',1,1)");
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\",\"MANAGED_STATUS\",\"INSTALLATION_STATUS\") VALUES (98001,61,22)");
        TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\",\"OS_PLATFORM\") VALUES (98001,1)");
        TestServer.update("INSERT INTO \"Patch\" (\"PATCHID\",\"PATCHNAME\",\"BULLETINID\",\"SEVERITYID\",\"ISSUPERCEDED\",\"NOREBOOT\",\"SUPERCEDEDBY\")"
                + " VALUES (98101,'pd-kb1.msu','PD-001',4,0,1,'NA'),(98102,'pd-kb2.msu','PD-002',3,0,1,'NA')");
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        // This currScanTime is the value the differential scan later names as prevScanTime.
        post(console, "", "<DataObject><AgentParams AGENT_PARAM_ID=\"1\" PARAM_NAME=\"currScanTime\" PARAM_VALUE=\"1700000000000\"/>"
                + "<AffectedPatchStatus RESOURCE_ID=\"98001\" PATCH_ID=\"98101\" STATUS_ID=\"202\" STATUS=\"202\"/></DataObject>");
        String status = "SELECT \"STATUS_ID\" FROM \"AffectedPatchStatus\" WHERE \"RESOURCE_ID\" = 98001 AND \"PATCH_ID\" = ?";
        // Polls at most 100 times at 100 ms, about ten seconds; on timeout the loop simply ends
        // and the assertions report the failure.
        for (int i = 0; i < 100 && TestServer.value(status, 98101L) == null; i++) {
            Thread.sleep(100);
        }
        // the next scan: kb1 now installed, kb2 newly missing
        post(console, "&isDiffScan=1", "{\"AgentParams\":{\"RESOURCE_ID\":\"98001\",\"CUSTOMER_ID\":\"1\",\"prevScanTime\":\"1700000000000\","
                + "\"currScanTime\":\"1700000600000\"},\"0\":{\"AffectedPatchStatus\":{\"98102\":\"202\"}},\"2\":{\"AffectedPatchStatus\":{\"98101\":\"201\"}}}");
        // Waits for the patch 98102 row, which only the differential scan creates.
        for (int i = 0; i < 100 && TestServer.value(status, 98102L) == null; i++) {
            Thread.sleep(100);
        }
        assertEquals(202, TestServer.value(status, 98102L));
        assertEquals(201, TestServer.value(status, 98101L));
        // The agent's last scan time must now be the differential scan's current time.
        assertEquals(1700000600000L, TestServer.value("SELECT \"LAST_SCAN_TIME_AGENT\" FROM \"PatchClientScanStatus\" WHERE \"RESOURCE_ID\" = 98001"));
    }
}
