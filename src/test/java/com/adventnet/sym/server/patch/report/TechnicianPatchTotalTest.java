/*
 * Creates a remote office with two imported computers and adds a user scoped to it with role id 1.
 * It seeds one patch and posts a full scan naming that patch for only the first computer. After
 * waiting for the affected row, it runs the summary task and reads the user's count row for the
 * patch. The finally block removes the patch from every summary table, deletes the patch rows and
 * deletes the user.
 */
package com.adventnet.sym.server.patch.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.ConsoleClient.shown;
import static testsupport.ConsoleClient.urlEncode;

import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.patch.task.SummaryGenerationTask;
import com.csvreader.CsvReader;

import java.io.StringReader;
import java.net.http.HttpRequest;
import java.util.Properties;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/** The daily patch summary of a user scoped to a remote office with two computers, one scanned: the patch's total is the user's two computers, one of them not scanned. */
public class TechnicianPatchTotalTest {

    @Test
    public void scopedUsersPatchCountsTheirComputers() throws Exception {
        String tag = "tt" + System.nanoTime() % 100000;
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        Object office = TestServer.value("INSERT INTO \"BranchOfficeDetails\" (\"BRANCH_OFFICE_NAME\", \"CUSTOMER_ID\") VALUES (?, 1) RETURNING \"BRANCH_OFFICE_ID\"", tag);
        // Both CSV rows name the new office, so the user's scope holds both computers.
        SoMUtil.getInstance().importComputersFromCSV(1L, new CsvReader(new StringReader("COMPUTER_NAME,DOMAIN_NAME,REMOTE_OFFICE_NAME\n"
                + tag + "-1," + tag + "," + tag + "\n" + tag + "-2," + tag + "," + tag + "\n")), "admin", 1L);
        String salt = shown(admin.get("/DCRoleManagement.do?actionToCall=addUserForm").body(), "userPageCsrfPreventionSalt");
        assertTrue(admin.post("/DCRoleManagement.do", "actionToCall=addUser&action1=DC_ADD_USER&newDCAuthUserName=" + tag + "&newDCAuthUserPassword=Secret%232024x&newDCAuthUserEmail="
                + tag + "%40example.com&roleListDCAuth=1&MapType=RO&resourceJSON_dcStaticUniqueGroups=%7B%7D&resourceJSON_staticUniqueMDMGroups=%7B%7D&resourceJSON_dcRemoteOfficeGroups="
                + urlEncode("{\"" + office + "\":\"" + tag + "\"}") + "&userPageCsrfPreventionSalt=" + salt).body().startsWith("success"));
        Object loginId = TestServer.value("SELECT \"LOGIN_ID\" FROM \"AaaLogin\" WHERE \"NAME\" = ?", tag);
        // The first computer's resource id comes from its imported name and is used in both the
        // scan URL and the posted row.
        Object computer = TestServer.value("SELECT \"RESOURCE_ID\" FROM \"Resource\" WHERE \"NAME\" = ?", tag + "-1");
        TestServer.update("INSERT INTO \"Patch\" (\"PATCHID\",\"PATCHNAME\",\"BULLETINID\",\"SEVERITYID\",\"ISSUPERCEDED\",\"NOREBOOT\",\"SUPERCEDEDBY\") VALUES (98301,'tt-kb1.msu','TT-001',4,0,1,'NA')");
        TestServer.update("INSERT INTO \"PMPatchType\" (\"PATCHID\",\"PLATFORM_ID\",\"STATUS\",\"TYPE\") VALUES (98301,1,0,0)");
        try {
            // Only the first computer is scanned, so the second stays unscanned and counts toward
            // NOTSCANNED_SYSTEM.
            admin.send(admin.request("/servlets/PatchScanServlet?actionToCall=patch-scan&computerName=" + tag + "-1&domainName=" + tag + "&customerId=1&resourceId=" + computer)
                    .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString("<DataObject><AffectedPatchStatus RESOURCE_ID=\"" + computer
                            + "\" PATCH_ID=\"98301\" STATUS_ID=\"202\" STATUS=\"202\"/></DataObject>")));
            // Polls about ten seconds for the affected row before the summary runs.
            for (int i = 0; i < 100 && ((Number) TestServer.value("SELECT count(*) FROM \"AffectedPatchStatus\" WHERE \"PATCH_ID\" = 98301")).intValue() < 1; i++) {
                Thread.sleep(100);
            }
            new SummaryGenerationTask().executeTask(new Properties());
            // Expected "2 1 1": total 2 (both office computers), scanned 1 (the first) and not
            // scanned 1 (the second), joined with spaces.
            assertEquals("2 1 1", TestServer.value("SELECT \"TOTAL_SYSTEM\" || ' ' || \"SCANNED_SYSTEM\" || ' ' || \"NOTSCANNED_SYSTEM\" FROM \"TechAffSystemCount\" WHERE \"PATCH_ID\" = 98301 AND \"TECH_ID\" = ?", loginId));
        } finally {
            // Each listed table is cleared of the patch, including the branch-office ones the
            // summary may fill.
            for (String table : new String[] {"AffectedPatchStatus", "TechAffPatchStatus", "TechAffSystemCount", "CustAffPatchStatus", "CustAffSystemCount", "BOAffPatchStatus", "BOAffSystemCount"}) {
                TestServer.update("DELETE FROM \"" + table + "\" WHERE \"PATCH_ID\" = 98301");
            }
            TestServer.update("DELETE FROM \"PMPatchType\" WHERE \"PATCHID\" = 98301");
            TestServer.update("DELETE FROM \"Patch\" WHERE \"PATCHID\" = 98301");
            // Deleting the user needs the salt from the user list page.
            String userSalt = shown(admin.get("/DCUserManagement.do?actionToCall=ShowUser").body(), "userMgmtPageCsrfPreventionSalt");
            admin.post("/DCRoleManagement.do", "actionToCall=DeleteUser&login_id=" + loginId + "&login_name=" + tag + "&login_domain=-&userMgmtPageCsrfPreventionSalt=" + userSalt);
        }
    }
}
