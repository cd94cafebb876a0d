/*
 * Adds a domain, inserts a managed computer of that domain into branch office 1, and creates a
 * user with the Administrator role who is scoped to remote office 1. Creating the user uses the
 * salt from the add-user form. Logged in as that user, the managed-computers view filtered to the
 * new domain must return exactly that one row. The admin then deletes the user with the salt from
 * the user-management page; the domain and computer stay.
 */
package com.me.dc.server.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.ConsoleClient.shown;
import static testsupport.ConsoleClient.urlEncode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * A user whose scope is a remote office (MapType RO) sees the computers of that office in the
 * console's views (RBCA through the user's resource mapping), as a custom group's user sees its group's.
 */
public class RemoteOfficeScopeTest {

    @Test
    public void remoteOfficeUserSeesTheOfficesComputers() throws Exception {
        String tag = String.valueOf(System.nanoTime() % 100000);
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        String domain = "ROS" + tag;
        admin.post("/addDomain.do?actionToCall=addOrUpdateDomainDetails", "DOMAIN_NAME=" + domain + "&IS_AD_DOMAIN=false&NETWORK_TYPE=2&actionToPerform=add");
        // a computer of the Local Office, as the scope's add leaves it
        Object pc = TestServer.value("INSERT INTO \"Resource\" (\"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\")"
                + " VALUES ('ros-pc', ?, 1, 1) RETURNING \"RESOURCE_ID\"", domain);
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\") VALUES (?, 61)", pc);
        // Branch office 1 is the office the user is mapped to below, which puts this computer
        // inside the user's scope.
        TestServer.update("INSERT INTO \"BranchMemberResourceRel\" (\"RESOURCE_ID\", \"BRANCH_OFFICE_ID\") VALUES (?, 1)", pc);

        // The role id comes from UMRole by name instead of from a role created for the test.
        String role = String.valueOf(TestServer.value("SELECT \"UM_ROLE_ID\" FROM \"UMRole\" WHERE \"UM_ROLE_NAME\" = 'Administrator'"));
        String salt = shown(admin.get("/DCRoleManagement.do?actionToCall=addUserForm").body(), "userPageCsrfPreventionSalt");
        String name = "ros" + tag;
        assertTrue(admin.post("/DCRoleManagement.do", "actionToCall=addUser&action1=DC_ADD_USER&newDCAuthUserName=" + name
                + "&newDCAuthUserPassword=Secret%232024x&newDCAuthUserEmail=" + name + "%40example.com&roleListDCAuth=" + role
                + "&MapType=RO&resourceJSON_dcStaticUniqueGroups=%7B%7D&resourceJSON_staticUniqueMDMGroups=%7B%7D"
                + "&resourceJSON_dcRemoteOfficeGroups=" + urlEncode("{\"1\":\"Local Office\"}") + "&userPageCsrfPreventionSalt=" + salt).body().startsWith("success"));

        // The "DN:DC:" filter limits the view to the fresh domain, which holds only this computer,
        // so a single row is expected.
        JSONArray rows = new JSONObject(ConsoleClient.loggedIn(name, "Secret#2024x")
                .get("/soMTableRetriever.do?viewName=SoMManagedComputers&domainName=" + urlEncode("DN:DC:" + domain)).body()).getJSONArray("rows");
        assertEquals(1, rows.length());
        // The second column of the row holds the computer's name; the whole rows array is the
        // failure message.
        assertTrue(rows.toString(), rows.getJSONArray(0).getString(1).contains("ros-pc"));

        Object loginId = TestServer.value("SELECT \"LOGIN_ID\" FROM \"AaaLogin\" WHERE \"NAME\" = ?", name);
        // Deleting a user needs a separate salt, shown on the user-management page.
        String userSalt = shown(admin.get("/DCUserManagement.do?actionToCall=ShowUser").body(), "userMgmtPageCsrfPreventionSalt");
        admin.post("/DCRoleManagement.do", "actionToCall=DeleteUser&login_id=" + loginId + "&login_name=" + name + "&login_domain=-&userMgmtPageCsrfPreventionSalt=" + userSalt);
    }
}
