/*
 * Inserts two managed computers, only one of which is placed in branch office 1. Through console
 * form posts it creates a role from Tools_Write and a user scoped to remote office 1. Both
 * computers are then given a running wake-up-now row with the same status. Logged in as that user,
 * the test compares the page's count and totalCount with the first and third fields of the poll's
 * semicolon-separated answer. Only the wake-up rows are removed afterwards.
 */
package com.adventnet.sym.webclient.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.ConsoleClient.shown;
import static testsupport.ConsoleClient.urlEncode;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * A tools user scoped to a remote office: the wake-on-LAN page counts the running "wake up now" over the
 * user's computers, as the page's poll (isExecuteNowInProgress) does.
 */
public class WakeUpNowScopeTest {

    @Test
    public void pageCountsTheUsersComputersAsThePollDoes() throws Exception {
        String tag = String.valueOf(System.nanoTime() % 100000);
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        // RETURNING hands back the generated resource ids, which the later inserts and the cleanup
        // use.
        Object mine = TestServer.value("INSERT INTO \"Resource\" (\"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?, 'WOLS', 1, 1) RETURNING \"RESOURCE_ID\"", "in" + tag);
        Object other = TestServer.value("INSERT INTO \"Resource\" (\"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?, 'WOLS', 1, 1) RETURNING \"RESOURCE_ID\"", "out" + tag);
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\") VALUES (?, 61), (?, 61)", mine, other);
        TestServer.update("INSERT INTO \"BranchMemberResourceRel\" (\"RESOURCE_ID\", \"BRANCH_OFFICE_ID\") VALUES (?, 1)", mine);
        // AddRole answers with the new role's id as its body. After trimming, that id becomes
        // roleListDCAuth in addUser.
        String role = admin.post("/DCRoleManagement.do", "actionToCall=AddRole&roleName=Wol" + tag + "&description=d&roleList="
                + TestServer.value("SELECT \"ROLE_ID\" FROM \"AaaRole\" WHERE \"NAME\" = 'Tools_Write'")).body().trim();
        // addUser must echo the CSRF salt that the add-user form shows.
        String salt = shown(admin.get("/DCRoleManagement.do?actionToCall=addUserForm").body(), "userPageCsrfPreventionSalt");
        String name = "wol" + tag;
        // The password is URL-encoded (%23 is '#') and matches the login below. MapType RO,
        // together with remote office group 1, limits the user to that office's computers.
        assertTrue(admin.post("/DCRoleManagement.do", "actionToCall=addUser&action1=DC_ADD_USER&newDCAuthUserName=" + name
                + "&newDCAuthUserPassword=Secret%232024x&newDCAuthUserEmail=" + name + "%40example.com&roleListDCAuth=" + role
                + "&MapType=RO&resourceJSON_dcStaticUniqueGroups=%7B%7D&resourceJSON_staticUniqueMDMGroups=%7B%7D"
                + "&resourceJSON_dcRemoteOfficeGroups=" + urlEncode("{\"1\":\"Local Office\"}") + "&userPageCsrfPreventionSalt=" + salt).body().startsWith("success"));
        // Both rows are identical, so counting over all computers and counting over the user's
        // computers differ only by the out-of-scope one.
        TestServer.update("INSERT INTO \"WakeOnNowResource\" (\"RESOURCE_ID\", \"WOL_STATUS\", \"USED_OR_NOT\", \"STATUS_UPDATE_TIME\") VALUES (?,9,0,-1), (?,9,0,-1)", mine, other);
        try {
            ConsoleClient user = ConsoleClient.loggedIn(name, "Secret#2024x");
            String page = user.get("/wakeonlan.do?actionToCall=showWakeUpNow").body();
            String[] poll = user.get("/wakeonlan.do?actionToCall=isExecuteNowInProgress").body().trim().split(";");
            // The second poll field is not compared; only the counts in the page and in the poll
            // must agree.
            assertEquals(poll[0] + " of " + poll[2], shown(page, "count") + " of " + shown(page, "totalCount"));
        } finally {
            TestServer.update("DELETE FROM \"WakeOnNowResource\" WHERE \"RESOURCE_ID\" IN (?,?)", mine, other);
        }
    }
}
