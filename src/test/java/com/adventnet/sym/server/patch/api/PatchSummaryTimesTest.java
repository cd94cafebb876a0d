/*
 * Two end-to-end checks of the summary endpoint; both read it through summary(), which sends the
 * request via sendWithRestKey and unwraps message_response. The first runs the report update and
 * forces the last DB-update parameter. It compares each returned time with the stored value
 * truncated to the minute, then deletes the parameter and expects a null. The second imports three
 * computers, two of them in a new office, creates a read-only role and two office-scoped users,
 * and checks that each user sees two systems.
 */
package com.adventnet.sym.server.patch.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.ConsoleClient.shown;
import static testsupport.ConsoleClient.urlEncode;

import com.adventnet.sym.server.admin.SoMUtil;
import com.csvreader.CsvReader;

import java.io.StringReader;

import org.json.JSONObject;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/** The REST patch summary (/api/1.0/patch/summary): the last summary's and the last DB update's times, to the minute; a scoped technician's own counts. */
public class PatchSummaryTimesTest {

    /**
     * Reads a single PatchReportDetails value by parameter name; it is used for the report
     * generation time.
     */
    private static final String PARAM = "SELECT \"PARAM_VALUE\" FROM \"PatchReportDetails\" WHERE \"PARAM_NAME\" = ?";

    /**
     * getJSONObject throws when message_response is absent, which fails the calling test.
     */
    private static JSONObject summary(ConsoleClient console) throws Exception {
        return new JSONObject(console.sendWithRestKey(console.request("/api/1.0/patch/summary")).body()).getJSONObject("message_response");
    }

    @Test
    public void summaryAnswersTheReportAndDBUpdateTimes() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        // The report update runs first so that REPORT_GENERATED_ON exists; if it is absent,
        // Long.parseLong receives null and throws NumberFormatException.
        console.get("/patchDetails.do?actionToCall=startReportUpdation");
        // The upsert overwrites a value left by an earlier run instead of failing on the unique
        // parameter name.
        TestServer.update("INSERT INTO \"PatchReportDetails\" (\"PARAM_NAME\",\"PARAM_VALUE\") VALUES (?, ?)"
                + " ON CONFLICT (\"PARAM_NAME\") DO UPDATE SET \"PARAM_VALUE\" = EXCLUDED.\"PARAM_VALUE\"", "LATEST_DB_UPDATED_TIME", "1700000042000");
        try {
            long generated = Long.parseLong((String) TestServer.value(PARAM, "REPORT_GENERATED_ON"));
            JSONObject summary = summary(console);
            // Subtracting the remainder modulo 60000 drops seconds and milliseconds: 1700000042000
            // has remainder 2000 and becomes 1700000040000, the value expected for the DB update
            // time.
            assertEquals(generated - generated % 60000, summary.getJSONObject("patch_summary").getLong("patch_summary_report_generation_time"));
            assertEquals(generated - generated % 60000, summary.getJSONObject("system_summary").getLong("system_summary_report_generation_time"));
            assertEquals(generated - generated % 60000, summary.getJSONObject("patch_scan_summary").getLong("scan_summary_report_generation_time"));
            assertEquals(1700000040000L, summary.getJSONObject("vulnerability_db_summary").getLong("last_db_update_time"));
        } finally {
            // The delete runs in finally so that later runs, and the null check that follows, see
            // no parameter.
            TestServer.update("DELETE FROM \"PatchReportDetails\" WHERE \"PARAM_NAME\" = ?", "LATEST_DB_UPDATED_TIME");
        }
        // never updated: no time, as for a summary not run yet
        assertEquals(JSONObject.NULL, summary(console).getJSONObject("vulnerability_db_summary").get("last_db_update_time"));
    }

    @Test
    public void scopedUsersSummaryCountsTheirComputers() throws Exception {
        String tag = "ts" + System.nanoTime() % 100000;
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        Object office = TestServer.value("INSERT INTO \"BranchOfficeDetails\" (\"BRANCH_OFFICE_NAME\", \"CUSTOMER_ID\") VALUES (?, 1) RETURNING \"BRANCH_OFFICE_ID\"", tag);
        // The CSV holds three computers: the first two name the new office and the third has an
        // empty office field, so only two fall in the office scope, matching the expected total of
        // 2.
        SoMUtil.getInstance().importComputersFromCSV(1L, new CsvReader(new StringReader("COMPUTER_NAME,DOMAIN_NAME,REMOTE_OFFICE_NAME\n"
                + tag + "-1," + tag + "," + tag + "\n" + tag + "-2," + tag + "," + tag + "\n" + tag + "-3," + tag + ",\n")), "admin", 1L);
        admin.get("/patchDetails.do?actionToCall=startReportUpdation");
        // The AddRole reply body, trimmed, is used directly as the new role's id in the add-user
        // form.
        String role = admin.post("/DCRoleManagement.do", "actionToCall=AddRole&roleName=" + tag + "&description=d&roleList="
                + TestServer.value("SELECT \"ROLE_ID\" FROM \"AaaRole\" WHERE \"NAME\" = 'PatchMgmt_Read'")).body().trim();
        // a technician and an Administrator, both scoped to the office: the rule is the All_Managed_Computer role
        String administrator = String.valueOf(TestServer.value("SELECT \"UM_ROLE_ID\" FROM \"UMRole\" WHERE \"UM_ROLE_NAME\" = 'Administrator'"));
        // Each entry pairs a user name with a role id: the new read-only role for the technician,
        // then Administrator.
        for (String[] user : new String[][] {{tag + "t", role}, {tag + "a", administrator}}) {
            String name = user[0];
            String salt = shown(admin.get("/DCRoleManagement.do?actionToCall=addUserForm").body(), "userPageCsrfPreventionSalt");
            assertTrue(admin.post("/DCRoleManagement.do", "actionToCall=addUser&action1=DC_ADD_USER&newDCAuthUserName=" + name + "&newDCAuthUserPassword=Secret%232024x&newDCAuthUserEmail="
                    + name + "%40example.com&roleListDCAuth=" + user[1] + "&MapType=RO&resourceJSON_dcStaticUniqueGroups=%7B%7D&resourceJSON_staticUniqueMDMGroups=%7B%7D&resourceJSON_dcRemoteOfficeGroups="
                    + urlEncode("{\"" + office + "\":\"" + tag + "\"}") + "&userPageCsrfPreventionSalt=" + salt).body().startsWith("success"));
            Object loginId = TestServer.value("SELECT \"LOGIN_ID\" FROM \"AaaLogin\" WHERE \"NAME\" = ?", name);
            try {
                // The login uses the plain password that the form post sent URL-encoded.
                ConsoleClient scoped = ConsoleClient.loggedIn(name, "Secret#2024x");
                // The scoped user runs its own report update before reading, so the summary
                // reflects that user's scope.
                scoped.get("/patchDetails.do?actionToCall=startReportUpdation");
                // The user name is the assertion message, so a failure shows which of the two
                // users got the wrong total.
                assertEquals(name, 2, summary(scoped).getJSONObject("system_summary").getInt("total_systems"));
            } finally {
                // The user is removed in finally, so a failed assertion still deletes it before
                // the next loop pass.
                String userSalt = shown(admin.get("/DCUserManagement.do?actionToCall=ShowUser").body(), "userMgmtPageCsrfPreventionSalt");
                admin.post("/DCRoleManagement.do", "actionToCall=DeleteUser&login_id=" + loginId + "&login_name=" + name + "&login_domain=-&userMgmtPageCsrfPreventionSalt=" + userSalt);
            }
        }
    }
}
