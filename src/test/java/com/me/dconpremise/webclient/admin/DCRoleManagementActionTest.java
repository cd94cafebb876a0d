/*
 * Drives the console's role and user management actions over HTTP as a logged-in administrator,
 * then checks the outcome through the database and by logging in as the affected user. Each test
 * builds form bodies by hand, reads the salt parameter from a form page with shown, and posts it
 * with the action that needs it. A posted action is refused with 403 when the salt is wrong. Names
 * get a numeric suffix from the clock so that repeated runs against one database do not clash.
 * Tests that remove the isSpiceworksEnabled row put it back in a finally block with the value
 * 'disabled'.
 */
package com.me.dconpremise.webclient.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.ConsoleClient.shown;

import java.util.List;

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
        // The suffix is the last five decimal digits of System.nanoTime(); a reading ending in
        // 7123456 gives 23456 and the name "tester23456".
        String name = "tester" + System.nanoTime() % 100000;
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        // The role id is turned into text because it goes into the form body as the roleListDCAuth
        // value.
        String roleId = String.valueOf(TestServer.value("SELECT \"UM_ROLE_ID\" FROM \"UMRole\" WHERE \"UM_ROLE_NAME\" = 'Administrator'"));
        // The add request has to carry the salt shown on the add-user form page, so it is read
        // before posting.
        String salt = shown(admin.get("/DCRoleManagement.do?actionToCall=addUserForm").body(), "userPageCsrfPreventionSalt");
        // The body ends with the salt parameter's name, so the wrong value and the real one can
        // each be appended to the same request; %23, %40 and %7B%7D are the URL encodings of '#',
        // '@' and '{}'.
        String add = "actionToCall=addUser&action1=DC_ADD_USER&newDCAuthUserName=" + name + "&newDCAuthUserPassword=Secret%232024x"
                + "&newDCAuthUserEmail=" + name + "%40example.com&roleListDCAuth=" + roleId + "&resourceJSON_dcStaticUniqueGroups=%7B%7D"
                + "&resourceJSON_staticUniqueMDMGroups=%7B%7D&resourceJSON_dcRemoteOfficeGroups=%7B%7D&userPageCsrfPreventionSalt=";
        // The wrong-salt post goes first and must fail, so the user is created only by the next
        // post.
        assertEquals(403, admin.post("/DCRoleManagement.do", add + "wrong").statusCode());
        assertTrue(admin.post("/DCRoleManagement.do", add + salt).body().startsWith("success"));

        // The new user logs in with the decoded password, and userMeta reports that session's name
        // and roles.
        JSONObject meta = new JSONObject(ConsoleClient.loggedIn(name, "Secret#2024x").get("/api/uac/userMeta").body());
        assertEquals(name, meta.getString("name"));
        assertTrue(meta.getJSONObject("roles").getJSONArray("admin").toList().contains("Settings_Admin"));

        // Deleting a user takes its login id, which is read from AaaLogin by name.
        Object loginId = TestServer.value("SELECT \"LOGIN_ID\" FROM \"AaaLogin\" WHERE \"NAME\" = ?", name);
        // Deleting takes the salt from the user-management page, not the add form's salt.
        String userSalt = shown(admin.get("/DCUserManagement.do?actionToCall=ShowUser").body(), "userMgmtPageCsrfPreventionSalt");
        admin.post("/DCRoleManagement.do", "actionToCall=DeleteUser&login_id=" + loginId + "&login_name=" + name + "&login_domain=-&userMgmtPageCsrfPreventionSalt=" + userSalt);
        // Once the AaaLogin row is gone, the lookup returns null.
        assertEquals(null, TestServer.value("SELECT \"LOGIN_ID\" FROM \"AaaLogin\" WHERE \"NAME\" = ?", name));
    }

    /**
     * A role saved from two AAA roles (AddRole) gives a user added with it just those roles, and with
     * the scope of all computers the scope roles, so the user sees the domains; a second role of the
     * name is refused (-1), and UpdateRole sets the role's modules anew.
     */
    @Test
    public void roleIsSavedAndGivesItsUsersItsRoles() throws Exception {
        String tag = String.valueOf(System.nanoTime() % 100000);
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        // These are AAA role ids from AaaRole, which is a different table from the UMRole ids the
        // user forms take.
        Object report = TestServer.value("SELECT \"ROLE_ID\" FROM \"AaaRole\" WHERE \"NAME\" = 'Report_Read'");
        Object inventory = TestServer.value("SELECT \"ROLE_ID\" FROM \"AaaRole\" WHERE \"NAME\" = 'Inventory_Read'");
        // roleList may repeat. This body lists only Report_Read, and the next line appends
        // Inventory_Read for the first save.
        String role = "actionToCall=AddRole&roleName=Auditor" + tag + "&description=Reads&roleList=" + report;
        // AddRole answers with the new role's id as text, trimmed here because it is later used in
        // other forms and parsed with Long.valueOf.
        String roleId = admin.post("/DCRoleManagement.do", role + "&roleList=" + inventory).body().trim();
        // Posting the same role name again, with one role this time, is refused and answers -1.
        assertEquals("-1", admin.post("/DCRoleManagement.do", role).body().trim());

        String domain = "RD" + tag;
        admin.post("/addDomain.do?actionToCall=addOrUpdateDomainDetails", "DOMAIN_NAME=" + domain + "&IS_AD_DOMAIN=false&NETWORK_TYPE=2&actionToPerform=add");
        // The inner query inserts a Resource in the new domain and returns its id through
        // RETURNING. That id is then added as a ManagedComputer, so the domain has a managed
        // computer in it.
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\") VALUES (?)", TestServer.value("INSERT INTO \"Resource\""
                + " (\"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES ('rd-pc', ?, 1, 1) RETURNING \"RESOURCE_ID\"", domain));

        String salt = shown(admin.get("/DCRoleManagement.do?actionToCall=addUserForm").body(), "userPageCsrfPreventionSalt");
        admin.post("/DCRoleManagement.do", "actionToCall=addUser&action1=DC_ADD_USER&newDCAuthUserName=auditor" + tag
                + "&newDCAuthUserPassword=Secret%232024x&newDCAuthUserEmail=a" + tag + "%40example.com&roleListDCAuth=" + roleId
                + "&resourceJSON_dcStaticUniqueGroups=%7B%7D&resourceJSON_staticUniqueMDMGroups=%7B%7D"
                + "&resourceJSON_dcRemoteOfficeGroups=%7B%7D&userPageCsrfPreventionSalt=" + salt);
        ConsoleClient auditor = ConsoleClient.loggedIn("auditor" + tag, "Secret#2024x");
        JSONObject roles = new JSONObject(auditor.get("/api/uac/userMeta").body()).getJSONObject("roles");
        // The roles are sorted before comparing, so the order of the JSON array does not matter.
        assertEquals(List.of("Inventory_Read", "Report_Read"), roles.getJSONArray("read").toList().stream().sorted().toList());
        assertTrue(roles.getJSONArray("admin").isEmpty());
        // The domain list is matched as the raw JSON fragment "NAME":"RD<tag>" within the response
        // body.
        assertTrue(auditor.get("/addDomain.do?actionToCall=getDomainDetailsAsJSON").body().contains("\"NAME\":\"" + domain + "\""));

        // UpdateRole posts only Report_Read, so the role's modules are replaced by that one.
        admin.post("/DCRoleManagement.do", "actionToCall=UpdateRole&umRoleId=" + roleId + "&roleName=Auditor" + tag + "&roleList=" + report);
        // COUNT(*) comes back as a Long, so it is compared with 1L; the role id text is parsed
        // with Long.valueOf to match the column.
        assertEquals(1L, TestServer.value("SELECT COUNT(*) FROM \"UMRoleModuleRelation\" WHERE \"UM_ROLE_ID\" = ?", Long.valueOf(roleId)));

        Object loginId = TestServer.value("SELECT \"LOGIN_ID\" FROM \"AaaLogin\" WHERE \"NAME\" = ?", "auditor" + tag);
        String userSalt = shown(admin.get("/DCUserManagement.do?actionToCall=ShowUser").body(), "userMgmtPageCsrfPreventionSalt");
        // Only the user is deleted here; the role, the domain and the inserted computer stay in
        // the database.
        admin.post("/DCRoleManagement.do", "actionToCall=DeleteUser&login_id=" + loginId + "&login_name=auditor" + tag
                + "&login_domain=-&userMgmtPageCsrfPreventionSalt=" + userSalt);
    }

    /**
     * The default password change (changeDefaultAmazonPasswordForAdmin) takes the user management
     * page's salt, as the other password change does: without it the password stays.
     */
    @Test
    public void defaultPasswordChangeNeedsTheUserManagementSalt() throws Exception {
        String name = "dpw" + System.nanoTime() % 100000;
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        admin.addUser(name, "Tools_Read");
        String change = "actionToCall=changeDefaultAmazonPasswordForAdmin&loginName=" + name
                + "&newUserPassword=Other%232024x&userMgmtPageCsrfPreventionSalt=";
        // The password change with a wrong salt must be refused before the real change is tried.
        assertEquals(403, admin.post("/DCRoleManagement.do", change + "wrong").statusCode());
        // A 401 for the new password shows that the refused request left the old password in
        // place.
        assertEquals(401, new ConsoleClient().logIn(name, "Other#2024x").statusCode());
        String salt = shown(admin.get("/DCUserManagement.do?actionToCall=ShowUser").body(), "userMgmtPageCsrfPreventionSalt");
        admin.post("/DCRoleManagement.do", change + salt);
        // A 302 redirect from logIn is what these tests take as a successful login.
        assertEquals(302, new ConsoleClient().logIn(name, "Other#2024x").statusCode());
    }

    /** With the Spiceworks setting never set, adding a user answers its success alone, not the add-failed error after it. */
    @Test
    public void userIsAddedWithoutTheSpiceworksSetting() throws Exception {
        String name = "nospa" + System.nanoTime() % 100000;
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        Object role = TestServer.value("SELECT \"UM_ROLE_ID\" FROM \"UMRole\" WHERE \"UM_ROLE_NAME\" = 'Administrator'");
        String salt = shown(admin.get("/DCRoleManagement.do?actionToCall=addUserForm").body(), "userPageCsrfPreventionSalt");
        // The row is deleted so that the add runs with the setting never set, and the finally
        // block puts it back.
        TestServer.update("DELETE FROM \"SystemParams\" WHERE \"PARAM_NAME\" = 'isSpiceworksEnabled'");
        try {
            String body = admin.post("/DCRoleManagement.do", "actionToCall=addUser&action1=DC_ADD_USER&newDCAuthUserName=" + name
                    + "&newDCAuthUserPassword=Secret%232024x&newDCAuthUserEmail=" + name + "%40example.com&roleListDCAuth=" + role
                    + "&resourceJSON_dcStaticUniqueGroups=%7B%7D&resourceJSON_staticUniqueMDMGroups=%7B%7D"
                    + "&resourceJSON_dcRemoteOfficeGroups=%7B%7D&userPageCsrfPreventionSalt=" + salt).body();
            // The body is passed as the assertion message, so a failure shows the full answer.
            assertTrue(body, body.startsWith("success") && !body.contains("Error"));
        } finally {
            TestServer.update("INSERT INTO \"SystemParams\" (\"PARAM_NAME\", \"PARAM_VALUE\") VALUES ('isSpiceworksEnabled', 'disabled')");
        }
    }

    /** With the Spiceworks setting never set, modifying a user answers its success alone, not the modify-failed error after it. */
    @Test
    public void userIsModifiedWithoutTheSpiceworksSetting() throws Exception {
        String name = "nospm" + System.nanoTime() % 100000;
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        admin.addUser(name, "Tools_Read");
        Object loginId = TestServer.value("SELECT \"LOGIN_ID\" FROM \"AaaLogin\" WHERE \"NAME\" = ?", name);
        // The role id is the UMRole named "R" followed by the user name, so the modify keeps the
        // user's existing role.
        Object role = TestServer.value("SELECT \"UM_ROLE_ID\" FROM \"UMRole\" WHERE \"UM_ROLE_NAME\" = ?", "R" + name);
        // The modify form for this login id supplies the salt the modifyUser post needs.
        String salt = shown(admin.get("/DCRoleManagement.do?actionToCall=modUserForm&loginID=" + loginId + "&loginName=" + name).body(), "userPageCsrfPreventionSalt");
        TestServer.update("DELETE FROM \"SystemParams\" WHERE \"PARAM_NAME\" = 'isSpiceworksEnabled'");
        try {
            String body = admin.post("/DCRoleManagement.do", "actionToCall=modifyUser&loginID=" + loginId + "&action1=DC_ADD_USER&newDCAuthUserName=" + name
                    + "&oldDCAuthUserName=" + name + "&oldDomainName=Local&newDCAuthUserPassword=Secret%232024y&roleListDCAuth=" + role
                    + "&userPageCsrfPreventionSalt=" + salt).body();
            assertTrue(body, body.startsWith("success") && !body.contains("Error"));
        } finally {
            TestServer.update("INSERT INTO \"SystemParams\" (\"PARAM_NAME\", \"PARAM_VALUE\") VALUES ('isSpiceworksEnabled', 'disabled')");
        }
    }

    /**
     * Follows login to account, account to its password link, and link to password, returning the
     * ALGORITHM column of the user's stored password.
     */
    private static Object storedAlgorithm(String name) throws Exception {
        return TestServer.value("SELECT p.\"ALGORITHM\" FROM \"AaaPassword\" p JOIN \"AaaAccPassword\" ap ON ap.\"PASSWORD_ID\" = p.\"PASSWORD_ID\""
                + " JOIN \"AaaAccount\" a ON a.\"ACCOUNT_ID\" = ap.\"ACCOUNT_ID\" JOIN \"AaaLogin\" l ON l.\"LOGIN_ID\" = a.\"LOGIN_ID\" WHERE l.\"NAME\" = ?", name);
    }

    /** A user added is stored with a slow (PBKDF2) password hash and logs in with it. */
    @Test
    public void addedUserPasswordIsStoredWithPbkdf2() throws Exception {
        String name = "pbk" + System.nanoTime() % 100000;
        ConsoleClient.loggedInAdmin().addUser(name, "Tools_Read");
        assertEquals("PBKDF2WithHmacSHA256", storedAlgorithm(name));
        // The login uses the password that addUser is expected to set, so the hash stored with
        // PBKDF2 is proved to verify.
        assertEquals(302, new ConsoleClient().logIn(name, "Secret#2024x").statusCode());
    }

    /** A password changed by the administrator (changPassword) is stored with PBKDF2 and logs in. */
    @Test
    public void changedPasswordIsStoredWithPbkdf2() throws Exception {
        String name = "pbc" + System.nanoTime() % 100000;
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        admin.addUser(name, "Tools_Read");
        String salt = shown(admin.get("/DCUserManagement.do?actionToCall=ShowUser").body(), "userMgmtPageCsrfPreventionSalt");
        // The action name changPassword is posted exactly as spelled, with the login id read from
        // AaaLogin and the user-management page's salt.
        admin.post("/DCRoleManagement.do", "actionToCall=changPassword&loginID=" + TestServer.value("SELECT \"LOGIN_ID\" FROM \"AaaLogin\" WHERE \"NAME\" = ?", name)
                + "&loginName=" + name + "&newUserPassword=Other%232024x&userMgmtPageCsrfPreventionSalt=" + salt);
        assertEquals(302, new ConsoleClient().logIn(name, "Other#2024x").statusCode());
        // The algorithm is checked after the changed password has logged in.
        assertEquals("PBKDF2WithHmacSHA256", storedAlgorithm(name));
    }
}
