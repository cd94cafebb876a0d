/*
 * Builds a scoped administrator end to end: a new domain, two managed computers inserted directly
 * into the database, and a custom group holding only one of them. It then adds a user with the
 * Administrator role mapped to that group. The user's managed-computer view, filtered to the
 * domain, must list only the grouped computer. The user is then deleted through the user
 * management endpoint, which needs its own page salt.
 */
package com.me.dconpremise.webclient.admin;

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
 * A user with the Administrator role whose scope is a custom group sees only the group's computers:
 * the role's modules hold no scope role, so the user has All_Managed_Computer only with the scope of
 * all computers.
 */
public class ScopedAdministratorTest {

    @Test
    public void administratorOfAGroupSeesTheGroupsComputers() throws Exception {
        // A short nanoTime suffix keeps the domain, group and user names unique across runs.
        String tag = String.valueOf(System.nanoTime() % 100000);
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        String domain = "SA" + tag;
        admin.post("/addDomain.do?actionToCall=addOrUpdateDomainDetails", "DOMAIN_NAME=" + domain + "&IS_AD_DOMAIN=false&NETWORK_TYPE=2&actionToPerform=add");
        // RETURNING hands back the generated RESOURCE_ID, which the ManagedComputer rows and the
        // group membership both need.
        Object inGroup = TestServer.value("INSERT INTO \"Resource\" (\"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\")"
                + " VALUES ('sa-in', ?, 1, 1) RETURNING \"RESOURCE_ID\"", domain);
        Object outside = TestServer.value("INSERT INTO \"Resource\" (\"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\")"
                + " VALUES ('sa-out', ?, 1, 1) RETURNING \"RESOURCE_ID\"", domain);
        // Both computers get the same MANAGED_STATUS, so group membership is the only difference
        // between them.
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\") VALUES (?, 61), (?, 61)", inGroup, outside);
        // RESOURCE_IDS holds only sa-in, so sa-out stays outside the group.
        admin.post("/customGroup.do?actionToCall=saveCustomGroup", "GROUPNAME=SAG" + tag + "&GROUP_TYPE=computers&IS_CRITERIA_BASED_GROUP=false"
                + "&SELECTED_DOMAIN=" + domain + "&RESOURCE_IDS=" + inGroup + "&isADDomain=false&uniqueBox=on");
        // The saved group is found by its name and resource type 101.
        Object group = TestServer.value("SELECT \"RESOURCE_ID\" FROM \"Resource\" WHERE \"NAME\" = ? AND \"RESOURCE_TYPE\" = 101", "SAG" + tag);

        String role = String.valueOf(TestServer.value("SELECT \"UM_ROLE_ID\" FROM \"UMRole\" WHERE \"UM_ROLE_NAME\" = 'Administrator'"));
        String salt = shown(admin.get("/DCRoleManagement.do?actionToCall=addUserForm").body(), "userPageCsrfPreventionSalt");
        String name = "sa" + tag;
        // MapType=CG, with the group in resourceJSON_dcStaticUniqueGroups, maps the user to that
        // group. The other group maps are sent as empty JSON objects (%7B%7D).
        assertTrue(admin.post("/DCRoleManagement.do", "actionToCall=addUser&action1=DC_ADD_USER&newDCAuthUserName=" + name
                + "&newDCAuthUserPassword=Secret%232024x&newDCAuthUserEmail=" + name + "%40example.com&roleListDCAuth=" + role + "&MapType=CG"
                + "&resourceJSON_dcStaticUniqueGroups=" + urlEncode("{\"" + group + "\":\"SAG" + tag + "\"}") + "&resourceJSON_staticUniqueMDMGroups=%7B%7D"
                + "&resourceJSON_dcRemoteOfficeGroups=%7B%7D&userPageCsrfPreventionSalt=" + salt).body().startsWith("success"));

        // The view is fetched as the new user, and the DN:DC: filter limits rows to the test
        // domain. So a single row means the outside computer was hidden.
        JSONArray rows = new JSONObject(ConsoleClient.loggedIn(name, "Secret#2024x")
                .get("/soMTableRetriever.do?viewName=SoMManagedComputers&domainName=" + urlEncode("DN:DC:" + domain)).body()).getJSONArray("rows");
        assertEquals(1, rows.length());
        // The second cell holds the computer name. The rows are passed as the message so a failure
        // shows what came back.
        assertTrue(rows.toString(), rows.getJSONArray(0).getString(1).contains("sa-in"));

        Object loginId = TestServer.value("SELECT \"LOGIN_ID\" FROM \"AaaLogin\" WHERE \"NAME\" = ?", name);
        // Deleting a user needs the salt from the user management page, not the one from the add
        // form.
        String userSalt = shown(admin.get("/DCUserManagement.do?actionToCall=ShowUser").body(), "userMgmtPageCsrfPreventionSalt");
        admin.post("/DCRoleManagement.do", "actionToCall=DeleteUser&login_id=" + loginId + "&login_name=" + name + "&login_domain=-&userMgmtPageCsrfPreventionSalt=" + userSalt);
    }
}
