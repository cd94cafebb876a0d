/*
 * Drives the announcement module of the API servlet over HTTP against a started test web server,
 * with form-encoded POSTs that carry the admin's integration key. Each test first has the console
 * generate that key and reads it back from the database. It then checks the servlet's JSON answer,
 * taken from its "operation" object and usually from that object's result message. The cases are
 * the order of refusals (bad key, missing module, unknown module, unsupported operation), refusal
 * of an announcement after it is deleted, and each domain's users being stored when two domain
 * names overlap.
 */
package com.adventnet.sym.webclient.servlet;

import static org.junit.Assert.assertEquals;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

public class APIServletTest {

    /**
     * Posts the body as a form, fails the test with the response body as its message unless the
     * status is 200, and returns the reply's "operation" object. A body that is not JSON, or one
     * that lacks that key, throws from JSONObject instead.
     */
    private static JSONObject operation(HttpClient client, String url, String body) throws Exception {
        HttpResponse<String> response = client.send(HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(response.body(), 200, response.statusCode());
        return new JSONObject(response.body()).getJSONObject("operation");
    }

    /**
     * Digs one level further into operation's answer, to result.message, which holds both the
     * refusal texts and the success text compared below.
     */
    private static String message(HttpClient client, String url, String body) throws Exception {
        return operation(client, url, body).getJSONObject("result").getString("message");
    }

    /** The integration key (service 101) that the console generates for the admin. */
    private static String integrationKey() throws Exception {
        // The console call only triggers key generation and its response is ignored, so it must
        // run before the query. The query finds the key by joining key details to the login named
        // admin with service type 101.
        ConsoleClient.loggedInAdmin().get("/apiKeyGeneration.do?actionToCall=genrateAPIKey");
        return (String) TestServer.value("SELECT k.\"APIKEY\" FROM \"APIKeyDetails\" k JOIN \"AaaLogin\" l ON l.\"LOGIN_ID\" = k.\"LOGIN_ID\""
                + " WHERE l.\"NAME\" = 'admin' AND k.\"SERVICE_TYPE\" = 101");
    }

    /**
     * The dcapi API takes the module from the path after the servlet (web.xml maps it with /*) and
     * its executor from DCAPIModuleExecutors.properties; the integration key (service 101) that the
     * console generates is checked first.
     */
    @Test
    public void announcementModuleAnswersByOperation() throws Exception {
        // startWeb gives the base URL that the servlet path is appended to.
        String web = TestServer.startWeb();
        String key = integrationKey();
        HttpClient client = HttpClient.newHttpClient();
        String api = web + "/servlets/APIServlet";

        // A bad key is refused with the key message even though module and operation are valid, so
        // the key is checked before the module. The next two cases leave out the module path and
        // name an unknown module.
        assertEquals("Invalid apikey. Unable to process request", message(client, api + "/announcement", "apiKey=bad&OPERATION_NAME=AddAnnouncement"));
        assertEquals("No module specified in the request.", message(client, api, "apiKey=" + key + "&OPERATION_NAME=AddAnnouncement"));
        assertEquals("Module provided in the request is not supported.", message(client, api + "/nosuchmodule", "apiKey=" + key + "&OPERATION_NAME=AddAnnouncement"));
        // ListAnnouncement is refused by name even with an IMPORT_DATA present, so the module
        // accepts only some operation names.
        assertEquals("ListAnnouncement is not supported", message(client, api + "/announcement", "apiKey=" + key + "&OPERATION_NAME=ListAnnouncement&IMPORT_DATA={}"));
        // The target domain is never added here, so the expected answer is the refusal for unknown
        // domains, compared as exact text.
        String announcement = "{\"details\":{\"TITLE\":\"Maintenance\",\"MESSAGE\":\"Down at six\",\"START_TIME\":1797090181000,\"END_TIME\":0},"
                + "\"Target_Details\":{\"Domain\":[{\"Domain_Name\":\"nodomain.example\",\"user\":[\"alice\"]}]}}";
        // IMPORT_DATA is URL-encoded because the JSON's quotes, braces and spaces would otherwise
        // break the form body.
        assertEquals("Announcement is not applied to users of null because these domains are not available in Desktop Central",
                message(client, api + "/announcement", "apiKey=" + key + "&OPERATION_NAME=AddAnnouncement&IMPORT_DATA="
                        + URLEncoder.encode(announcement, StandardCharsets.UTF_8)));
    }

    /** An announcement deleted through the API is refused when edited or deleted again. */
    @Test
    public void deletedAnnouncementIsRefused() throws Exception {
        String web = TestServer.startWeb();
        String key = integrationKey();
        // A suffix from nanoTime modulo 100000 keeps the name short and lets repeated runs against
        // one database add a fresh domain, for example "AN" + 4242 gives "AN4242".
        String domain = "AN" + System.nanoTime() % 100000;
        // Adding the domain through the console lets the announcement's target resolve, so
        // AddAnnouncement succeeds here, unlike the last case of the first test.
        ConsoleClient.loggedInAdmin().post("/addDomain.do?actionToCall=addOrUpdateDomainDetails", "DOMAIN_NAME=" + domain + "&IS_AD_DOMAIN=false&NETWORK_TYPE=2&actionToPerform=add");
        String data = "&IMPORT_DATA=" + URLEncoder.encode("{\"details\":{\"TITLE\":\"Maintenance\",\"MESSAGE\":\"Down at six\",\"START_TIME\":1893456000000,"
                + "\"END_TIME\":0},\"Target_Details\":{\"Domain\":[{\"Domain_Name\":\"" + domain + "\",\"user\":[\"alice\"]}]}}", StandardCharsets.UTF_8);
        HttpClient client = HttpClient.newHttpClient();
        String api = web + "/servlets/APIServlet/announcement";
        // The COLLECTIONID under Details identifies the new announcement and is appended to the
        // path to address it in the later calls.
        String id = operation(client, api, "apiKey=" + key + "&OPERATION_NAME=AddAnnouncement" + data).getJSONObject("Details").getString("COLLECTIONID");

        // The first delete succeeds. A second delete and an edit with the same data then get the
        // same refusal, so a deleted id stays refused for both operations.
        assertEquals("SUCCESS - Announcement Deleted Successfully", message(client, api + "/" + id, "apiKey=" + key + "&OPERATION_NAME=DeleteAnnouncement"));
        assertEquals("Announcement has been deleted/modified in DC", message(client, api + "/" + id, "apiKey=" + key + "&OPERATION_NAME=DeleteAnnouncement"));
        assertEquals("Announcement has been deleted/modified in DC", message(client, api + "/" + id, "apiKey=" + key + "&OPERATION_NAME=EditAnnouncement" + data));
    }

    /** An announcement for two domains, the second's name a part of the first's, targets each domain's own users. */
    @Test
    public void announcementTargetsDomainsWhoseNamesContainEachOther() throws Exception {
        String web = TestServer.startWeb();
        String key = integrationKey();
        String domain = "AS" + System.nanoTime() % 100000;
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        // The longer name (domain + "X") is added and listed first, and the plain name is a prefix
        // of it. A lookup that matched domains by containment rather than by equality would
        // therefore mix up the two users.
        console.post("/addDomain.do?actionToCall=addOrUpdateDomainDetails", "DOMAIN_NAME=" + domain + "X&IS_AD_DOMAIN=false&NETWORK_TYPE=2&actionToPerform=add");
        console.post("/addDomain.do?actionToCall=addOrUpdateDomainDetails", "DOMAIN_NAME=" + domain + "&IS_AD_DOMAIN=false&NETWORK_TYPE=2&actionToPerform=add");
        String data = "&IMPORT_DATA=" + URLEncoder.encode("{\"details\":{\"TITLE\":\"Maintenance\",\"MESSAGE\":\"Down at six\",\"START_TIME\":1893456000000,"
                + "\"END_TIME\":0},\"Target_Details\":{\"Domain\":[{\"Domain_Name\":\"" + domain + "X\",\"user\":[\"alice\"]},"
                + "{\"Domain_Name\":\"" + domain + "\",\"user\":[\"bob\"]}]}}", StandardCharsets.UTF_8);
        String id = operation(HttpClient.newHttpClient(), web + "/servlets/APIServlet/announcement", "apiKey=" + key + "&OPERATION_NAME=AddAnnouncement" + data)
                .getJSONObject("Details").getString("COLLECTIONID");

        // string_agg, ordered by value, joins the filter values stored for the new collection with
        // commas. Expecting exactly "alice,bob" shows that each domain contributed its own single
        // user.
        assertEquals("alice,bob", TestServer.value("SELECT string_agg(x.\"FILTER_COMP_VALUE\", ',' ORDER BY x.\"FILTER_COMP_VALUE\") FROM \"FilterToCollection\" c"
                + " JOIN \"FilterExpression\" e ON e.\"FILTER_ID\" = c.\"FILTER_ID\" JOIN \"FilterComponentExpr\" x"
                + " ON x.\"FILTER_EXPRESSION_ID\" = e.\"FILTER_EXPRESSION_ID\" WHERE c.\"COLLECTION_ID\" = ?", Long.valueOf(id)));
    }
}
