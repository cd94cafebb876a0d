package com.me.mdm.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * The MDM REST handlers as web.xml serves them (/api/mdm/*, the paths of mdm-api-handlers.properties),
 * logged in by the user's API key as the other REST resources are.
 */
public class MDMApiServletTest {

    private static ConsoleClient console;

    @BeforeClass
    public static void login() throws Exception {
        console = ConsoleClient.loggedInAdmin();
    }

    /**
     * A null body sends no body. Without the key, a fresh client is used that has neither the
     * session cookie nor the Authorization header.
     */
    private static HttpResponse<String> call(String method, String path, String body, boolean withKey) throws Exception {
        HttpRequest.Builder request = console.request("/api/mdm/" + path).header("Content-Type", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        return withKey ? console.sendWithRestKey(request) : HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static HttpResponse<String> call(String method, String path, String body) throws Exception {
        return call(method, path, body, true);
    }

    /** An app's configuration is stored, answered and removed; another customer's app is not found, a body without one is refused. */
    @Test
    public void appConfigurationThroughItsPath() throws Exception {
        long app = 900000 + System.nanoTime() % 90000;
        // The values are positional and follow the table's column order. App+1 differs only in its
        // second value, which makes it the app another customer owns, refused with 404 below.
        TestServer.update("INSERT INTO \"MdAppDetails\" VALUES (?, 1, false, 2), (?, 2, false, 2)", app, app + 1);
        HttpResponse<String> saved = call("POST", "apps/" + app + "/configuration", "{\"app_configuration\":{\"server\":\"mail.example.org\"}}");
        assertEquals(saved.body(), 200, saved.statusCode());
        assertEquals("mail.example.org", new JSONObject(call("GET", "apps/" + app + "/configuration", null).body())
                .getJSONObject("app_configuration").getString("server"));
        // DELETE answers 202. Afterwards GET gives an empty app_configuration rather than 404.
        assertEquals(202, call("DELETE", "apps/" + app + "/configuration", null).statusCode());
        assertEquals(0, new JSONObject(call("GET", "apps/" + app + "/configuration", null).body()).getJSONObject("app_configuration").length());
        HttpResponse<String> other = call("POST", "apps/" + (app + 1) + "/configuration", "{\"app_configuration\":{}}");
        assertEquals(404, other.statusCode());
        assertEquals("COM0008", new JSONObject(other.body()).getString("error_code"));
        // A body without app_configuration is 400, and so is a non-numeric app id.
        assertEquals(400, call("POST", "apps/" + app + "/configuration", "{}").statusCode());
        assertEquals(400, call("POST", "apps/abc/configuration", "{}").statusCode());
    }

    /** Apps given to users or user groups are in use for the trash check until they are taken back. */
    @Test
    public void userGroupsAndTrashCheck() throws Exception {
        long app = 800000 + System.nanoTime() % 90000;
        // The app is inserted trashed, so the restore at the end must clear IS_TRASHED.
        TestServer.update("INSERT INTO \"MdAppDetails\" VALUES (?, 1, true, 1)", app);
        assertEquals(202, call("POST", "apps/" + app + "/user_groups", "{\"group_ids\":[7001,7002]}").statusCode());
        JSONObject inUse = new JSONObject(call("GET", "apps/trash/verify?app_ids=" + app, null).body());
        assertFalse(inUse.getBoolean("is_safe"));
        assertEquals(202, call("POST", "apps/" + app + "/users", "{\"user_ids\":[7101,7102]}").statusCode());
        // Both the users and the groups are taken back before is_safe can become true. Groups are
        // removed through the bulk path, which names the apps in the body.
        assertEquals(202, call("DELETE", "apps/" + app + "/users", "{\"user_ids\":[7101,7102]}").statusCode());
        assertEquals(202, call("DELETE", "apps/user_groups", "{\"app_ids\":[" + app + "],\"group_ids\":[7001,7002]}").statusCode());
        assertEquals(true, new JSONObject(call("GET", "apps/trash/verify?app_ids=" + app, null).body()).getBoolean("is_safe"));
        assertEquals(202, call("POST", "apps/trash/restore", "{\"app_ids\":[" + app + "]}").statusCode());
        assertEquals(false, TestServer.value("SELECT \"IS_TRASHED\" FROM \"MdAppDetails\" WHERE \"APP_ID\" = ?", app));
    }

    /** Apps named in the body are linked only when they are the caller's customer's. */
    @Test
    public void bodyAppsOfAnotherCustomer() throws Exception {
        long app = 700000 + System.nanoTime() % 90000;
        TestServer.update("INSERT INTO \"MdAppDetails\" VALUES (?, 2, false, 2)", app);
        // 404 with no link row: the other customer's app is not linked, not even partly.
        assertEquals(404, call("POST", "apps/user_groups", "{\"app_ids\":[" + app + "],\"group_ids\":[7003]}").statusCode());
        assertEquals(0L, TestServer.value("SELECT COUNT(*) FROM \"MdAppToGroupRel\" WHERE \"APP_ID\" = ?", app));
    }

    /** Without a key the handlers are not reached; an unmapped path is 404 and a verb the handler lacks 405. */
    @Test
    public void loginPathsAndVerbs() throws Exception {
        assertEquals(401, call("GET", "meta/user", null, false).statusCode());
        assertEquals("admin", new JSONObject(call("GET", "meta/user", null).body()).getString("user_name"));
        assertEquals(404, call("GET", "apps/nothing/here/at/all", null).statusCode());
        // repository_status is a mapped path without DELETE, so it gets 405, while an unmapped
        // path gets 404.
        assertEquals(405, call("DELETE", "apps/repository_status", null).statusCode());
    }
}
