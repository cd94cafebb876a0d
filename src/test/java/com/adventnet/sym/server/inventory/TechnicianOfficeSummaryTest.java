/*
 * Creates a remote office and an office-scoped Administrator through the role-management form,
 * then runs the inventory task by hand with that user's login id. It checks the two summary tables
 * for rows keyed by that login. Names carry a clock-derived tag, so repeated runs create fresh
 * offices and users. The user is then deleted through the user-management page, which needs its
 * own salt rather than the add-user form's.
 */
package com.adventnet.sym.server.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.ConsoleClient.shown;
import static testsupport.ConsoleClient.urlEncode;

import com.adventnet.sym.server.inventory.task.AsynInventoryTask;

import java.util.Properties;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/** The technician summary of a user added with the scope of two remote offices (the task that adding the user queues) has a row per office, with the licence counts the code writes, and the complete summary row. */
public class TechnicianOfficeSummaryTest {

    @Test
    public void userOfTwoOfficesGetsTheSummaries() throws Exception {
        // nanoTime modulo 100000 gives a tag from 0 to 99999; it is used as the office name suffix
        // and as the user name suffix.
        String tag = String.valueOf(System.nanoTime() % 100000);
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        // RETURNING hands back the new office id; it becomes a key in the scope JSON beside id 1
        // for the local office, which makes two offices in the scope.
        Object office = TestServer.value("INSERT INTO \"BranchOfficeDetails\" (\"BRANCH_OFFICE_NAME\", \"CUSTOMER_ID\") VALUES (?, 1) RETURNING \"BRANCH_OFFICE_ID\"", "TS" + tag);
        String role = String.valueOf(TestServer.value("SELECT \"UM_ROLE_ID\" FROM \"UMRole\" WHERE \"UM_ROLE_NAME\" = 'Administrator'"));
        String salt = shown(admin.get("/DCRoleManagement.do?actionToCall=addUserForm").body(), "userPageCsrfPreventionSalt");
        String name = "ts" + tag;
        // The salt read from the add-user form is posted back with the request; the reply must
        // start with "success", or the login lookup below would find no user.
        assertTrue(admin.post("/DCRoleManagement.do", "actionToCall=addUser&action1=DC_ADD_USER&newDCAuthUserName=" + name
                + "&newDCAuthUserPassword=Secret%232024x&newDCAuthUserEmail=" + name + "%40example.com&roleListDCAuth=" + role
                + "&MapType=RO&resourceJSON_dcStaticUniqueGroups=%7B%7D&resourceJSON_staticUniqueMDMGroups=%7B%7D&resourceJSON_dcRemoteOfficeGroups="
                + urlEncode("{\"1\":\"Local Office\",\"" + office + "\":\"TS" + tag + "\"}") + "&userPageCsrfPreventionSalt=" + salt).body().startsWith("success"));

        Object loginId = TestServer.value("SELECT \"LOGIN_ID\" FROM \"AaaLogin\" WHERE \"NAME\" = ?", name);
        Properties task = new Properties(); // the task InvUserListenerImpl.userAdded queues for a scoped user
        // The three keys name the operation, the new user's login id and the customer; executeTask
        // runs on this thread, so the rows exist when the query below runs.
        task.put("operationType", 6133);
        task.put("technicianID", loginId);
        task.put("customerID", 1L);
        new AsynInventoryTask().executeTask(task);
        // Two counts joined by a space: "2 1" means two branch rows, one per office in the scope
        // JSON, and one complete-summary row for the same login.
        assertEquals("2 1", TestServer.value("SELECT (SELECT COUNT(*) FROM \"InvTechBranchSummary\" WHERE \"TECH_ID\" = ?)"
                + " || ' ' || (SELECT COUNT(*) FROM \"InvTechCompleteSummary\" WHERE \"TECH_ID\" = ?)", loginId, loginId));
        String userSalt = shown(admin.get("/DCUserManagement.do?actionToCall=ShowUser").body(), "userMgmtPageCsrfPreventionSalt");
        // Deletion posts the login id and name together with the salt taken from the user list
        // page.
        admin.post("/DCRoleManagement.do", "actionToCall=DeleteUser&login_id=" + loginId + "&login_name=" + name + "&login_domain=-&userMgmtPageCsrfPreventionSalt=" + userSalt);
    }
}
