package com.me.dconpremise.webclient.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;

import testsupport.TestServer;

public class DCRoleManagementActionTest {

    public static HttpClient login(String web, String user, String password) throws Exception {
        HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        HttpResponse<Void> r = client.send(HttpRequest.newBuilder(URI.create(web + "/j_security_check"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("j_username=" + user + "&j_password=" + URLEncoder.encode(password, StandardCharsets.UTF_8))).build(),
                HttpResponse.BodyHandlers.discarding());
        assertEquals(302, r.statusCode());
        return client;
    }

    public static HttpResponse<String> get(HttpClient client, String url) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
    }

    public static HttpResponse<String> post(HttpClient client, String url, String body) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** The value the view page shows for a name (a request attribute or a form's salt). */
    public static String shown(String page, String name) {
        Matcher m = Pattern.compile("<th>" + name + "</th><td>([^<]*)<").matcher(page);
        assertTrue(name + " in " + page, m.find());
        return m.group(1);
    }

    /**
     * A user added with the Administrator role is active, logs in and has the AAA roles of the
     * role's modules; the add form's salt is required, and the user is deleted with the user page's.
     */
    @Test
    public void administratorAddsLogsInAndDeletesAUser() throws Exception {
        String web = TestServer.startWeb();
        String name = "tester" + System.nanoTime() % 100000;
        HttpClient admin = login(web, "admin", "admin");
        String roleId = String.valueOf(TestServer.value("SELECT \"UM_ROLE_ID\" FROM \"UMRole\" WHERE \"UM_ROLE_NAME\" = 'Administrator'"));
        String salt = shown(get(admin, web + "/DCRoleManagement.do?actionToCall=addUserForm").body(), "userPageCsrfPreventionSalt");
        String add = "actionToCall=addUser&action1=DC_ADD_USER&newDCAuthUserName=" + name + "&newDCAuthUserPassword=Secret%232024x"
                + "&newDCAuthUserEmail=" + name + "%40example.com&roleListDCAuth=" + roleId + "&resourceJSON_dcStaticUniqueGroups=%7B%7D"
                + "&resourceJSON_staticUniqueMDMGroups=%7B%7D&resourceJSON_dcRemoteOfficeGroups=%7B%7D&userPageCsrfPreventionSalt=";
        assertEquals(403, post(admin, web + "/DCRoleManagement.do", add + "wrong").statusCode());
        assertTrue(post(admin, web + "/DCRoleManagement.do", add + salt).body().startsWith("success"));

        JSONObject meta = new JSONObject(get(login(web, name, "Secret#2024x"), web + "/api/uac/userMeta").body());
        assertEquals(name, meta.getString("name"));
        assertTrue(meta.getJSONObject("roles").getJSONArray("admin").toList().contains("Settings_Admin"));

        Object loginId = TestServer.value("SELECT \"LOGIN_ID\" FROM \"AaaLogin\" WHERE \"NAME\" = ?", name);
        String userSalt = shown(get(admin, web + "/DCUserManagement.do?actionToCall=ShowUser").body(), "userMgmtPageCsrfPreventionSalt");
        post(admin, web + "/DCRoleManagement.do", "actionToCall=DeleteUser&login_id=" + loginId + "&login_name=" + name + "&login_domain=-&userMgmtPageCsrfPreventionSalt=" + userSalt);
        assertEquals(null, TestServer.value("SELECT \"LOGIN_ID\" FROM \"AaaLogin\" WHERE \"NAME\" = ?", name));
    }
}
