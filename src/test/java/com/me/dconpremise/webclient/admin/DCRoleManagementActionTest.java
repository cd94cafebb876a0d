package com.me.dconpremise.webclient.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.ConsoleClient.shown;

import org.json.JSONObject;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

public class DCRoleManagementActionTest {

    /**
     * A user added with the Administrator role is active, logs in and has the AAA roles of the
     * role's modules; the add form's salt is required, and the user is deleted with the user page's.
     */
    @Test
    public void administratorAddsLogsInAndDeletesAUser() throws Exception {
        String name = "tester" + System.nanoTime() % 100000;
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        String roleId = String.valueOf(TestServer.value("SELECT \"UM_ROLE_ID\" FROM \"UMRole\" WHERE \"UM_ROLE_NAME\" = 'Administrator'"));
        String salt = shown(admin.get("/DCRoleManagement.do?actionToCall=addUserForm").body(), "userPageCsrfPreventionSalt");
        String add = "actionToCall=addUser&action1=DC_ADD_USER&newDCAuthUserName=" + name + "&newDCAuthUserPassword=Secret%232024x"
                + "&newDCAuthUserEmail=" + name + "%40example.com&roleListDCAuth=" + roleId + "&resourceJSON_dcStaticUniqueGroups=%7B%7D"
                + "&resourceJSON_staticUniqueMDMGroups=%7B%7D&resourceJSON_dcRemoteOfficeGroups=%7B%7D&userPageCsrfPreventionSalt=";
        assertEquals(403, admin.post("/DCRoleManagement.do", add + "wrong").statusCode());
        assertTrue(admin.post("/DCRoleManagement.do", add + salt).body().startsWith("success"));

        JSONObject meta = new JSONObject(ConsoleClient.loggedIn(name, "Secret#2024x").get("/api/uac/userMeta").body());
        assertEquals(name, meta.getString("name"));
        assertTrue(meta.getJSONObject("roles").getJSONArray("admin").toList().contains("Settings_Admin"));

        Object loginId = TestServer.value("SELECT \"LOGIN_ID\" FROM \"AaaLogin\" WHERE \"NAME\" = ?", name);
        String userSalt = shown(admin.get("/DCUserManagement.do?actionToCall=ShowUser").body(), "userMgmtPageCsrfPreventionSalt");
        admin.post("/DCRoleManagement.do", "actionToCall=DeleteUser&login_id=" + loginId + "&login_name=" + name + "&login_domain=-&userMgmtPageCsrfPreventionSalt=" + userSalt);
        assertEquals(null, TestServer.value("SELECT \"LOGIN_ID\" FROM \"AaaLogin\" WHERE \"NAME\" = ?", name));
    }
}
