package testsupport;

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

/**
 * A browser of the web application that TestServer serves: it logs in to the console with the login
 * form (j_security_check) and keeps its session's cookie; it calls pages and actions by their path,
 * and the REST resources with the user's REST key (the authToken of /api/uac/userMeta).
 */
public final class ConsoleClient {

    private final String web;
    private final HttpClient client;
    private String restKey;

    /** A client that is not logged in yet; serves the web application first. */
    public ConsoleClient() throws Exception {
        web = TestServer.startWeb();
        // The CookieManager keeps the session cookie set at login, so every later call on this
        // client runs in that session.
        client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    }

    /** A client logged in as the seeded administrator. */
    public static ConsoleClient loggedInAdmin() throws Exception {
        return loggedIn("admin", "admin");
    }

    /** A client logged in as the user; the login is accepted (a redirect to the console). */
    public static ConsoleClient loggedIn(String user, String password) throws Exception {
        ConsoleClient console = new ConsoleClient();
        // The form login answers 302 on success, so a failed login fails here rather than later in
        // the test.
        assertEquals(302, console.logIn(user, password).statusCode());
        return console;
    }

    /** Posts the login form with the user's name and password; answers what the login answered. */
    public HttpResponse<String> logIn(String user, String password) throws Exception {
        // The user name is sent as given and must need no URL encoding. Only the password is
        // encoded.
        return post("/j_security_check", "j_username=" + user + "&j_password=" + urlEncode(password));
    }

    /** A request of the path (with its query) on the web application. */
    public HttpRequest.Builder request(String path) {
        return HttpRequest.newBuilder(URI.create(web + path));
    }

    /** Sends the request in the client's session. */
    public HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    public HttpResponse<String> get(String path) throws Exception {
        return send(request(path));
    }

    /** The body of the path's answer as bytes (a file the console sends). */
    public byte[] bytes(String path) throws Exception {
        return client.send(request(path).build(), HttpResponse.BodyHandlers.ofByteArray()).body();
    }

    /** Posts the form (application/x-www-form-urlencoded) to the path. */
    public HttpResponse<String> post(String path, String form) throws Exception {
        return send(request(path).header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)));
    }

    /** The logged-in user's REST key, as the console's /api/uac/userMeta gives it. */
    public synchronized String restKey() throws Exception {
        // Fetched once per client, through the session, then reused.
        if (restKey == null) {
            restKey = new JSONObject(get("/api/uac/userMeta").body()).getString("authToken");
        }
        return restKey;
    }

    /** Sends the request outside the session, logged in by the REST key alone (the Authorization header). */
    public HttpResponse<String> sendWithRestKey(HttpRequest.Builder request) throws Exception {
        // A new HttpClient without a cookie handler carries no session, so only the key logs the
        // request in. The header is added to the caller's builder.
        return HttpClient.newHttpClient().send(request.header("Authorization", restKey()).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Adds, as this (administrator's) client, the console user name with the password Secret#2024x,
     * holding a new role of the one permission and scoped to the Local Office.
     */
    public void addUser(String name, String permission) throws Exception {
        // AddRole answers with the new role's id as its body, which is trimmed before use. The
        // role is named R plus the user name.
        String role = post("/DCRoleManagement.do", "actionToCall=AddRole&roleName=R" + name + "&description=d&roleList="
                + TestServer.value("SELECT \"ROLE_ID\" FROM \"AaaRole\" WHERE \"NAME\" = ?", permission)).body().trim();
        // The add-user form's CSRF salt must be read first and sent back with the post.
        String salt = shown(get("/DCRoleManagement.do?actionToCall=addUserForm").body(), "userPageCsrfPreventionSalt");
        // Secret%232024x is Secret#2024x encoded, and %40 is @. The answer must begin with
        // "success".
        assertTrue(post("/DCRoleManagement.do", "actionToCall=addUser&action1=DC_ADD_USER&newDCAuthUserName=" + name
                + "&newDCAuthUserPassword=Secret%232024x&newDCAuthUserEmail=" + name + "%40example.com&roleListDCAuth=" + role
                + "&MapType=RO&resourceJSON_dcStaticUniqueGroups=%7B%7D&resourceJSON_staticUniqueMDMGroups=%7B%7D"
                + "&resourceJSON_dcRemoteOfficeGroups=" + urlEncode("{\"1\":\"Local Office\"}") + "&userPageCsrfPreventionSalt=" + salt).body().startsWith("success"));
    }

    /** The value as a form or a query carries it. */
    public static String urlEncode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /** The value the view page shows for a name (a request attribute or a form's salt). */
    public static String shown(String page, String name) {
        // Expects exactly <th>name</th><td>value< and takes the value up to the next '<'. The name
        // is used as a regex, so its special characters change the match. A missing name fails
        // with the whole page as the message.
        Matcher m = Pattern.compile("<th>" + name + "</th><td>([^<]*)<").matcher(page);
        assertTrue(name + " in " + page, m.find());
        return m.group(1);
    }
}
