/*
 * Calls the REST API over HTTP as the logged-in admin, with its REST key, and checks status codes,
 * JSON answers and the rows written. The api helper sends a GET, or a JSON POST when a body is
 * given, and always adds the DC-Integ-Param header; answer also requires status 200 and parses the
 * body. The class setup sets free_edition_computer_defined to true and keeps its earlier value for
 * teardown, and one test turns it to false for a while. Test names add System.nanoTime() % 100000,
 * so repeated runs seldom collide.
 */
package com.me.devicemanagement.framework.webclient.api.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/** The REST API 1.x of conf/api-request-mapper.xml, called over HTTP with a user's API key. */
public class APIRequestControllerTest {

    /**
     * Set once in start; api and answer read it, so they only work after class setup.
     */
    private static ConsoleClient console;
    /**
     * The parameter's value before the tests ran; null means it was unset, which stop treats as
     * "delete" rather than "restore".
     */
    private static String freeEditionComputers;

    /** The free edition's computers are chosen (as its computers page records), so its API calls pass the licence check. */
    @BeforeClass
    public static void start() throws Exception {
        console = ConsoleClient.loggedInAdmin();
        freeEditionComputers = SyMUtil.getSyMParameter("free_edition_computer_defined");
        SyMUtil.updateSyMParameter("free_edition_computer_defined", "true");
    }

    @AfterClass
    public static void stop() {
        // With no earlier value, the parameter is removed so the server is left as it was found.
        if (freeEditionComputers == null) {
            SyMUtil.deleteSyMParameter("free_edition_computer_defined");
        } else {
            SyMUtil.updateSyMParameter("free_edition_computer_defined", freeEditionComputers);
        }
    }

    private static HttpResponse<String> api(String path, String json) throws Exception {
        HttpRequest.Builder request = console.request("/api/" + path).header("DC-Integ-Param", "Zendesk");
        // No method is set here for a null body, so the builder's default GET is sent; a body
        // turns the request into a POST with a JSON content type.
        if (json != null) {
            request.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json));
        }
        // Unlike the 401 check further down, this path sends the request through the console's
        // REST-key sender.
        return console.sendWithRestKey(request);
    }

    private static JSONObject answer(String path, String json) throws Exception {
        HttpResponse<String> response = api(path, json);
        // The body is the assertion message, so a non-200 failure shows the server's answer.
        assertEquals(response.body(), 200, response.statusCode());
        return new JSONObject(response.body());
    }

    /** Zendesk users mapped to logins (an unknown login refused), and the API key of a mapped one. */
    @Test
    public void zendeskUsersAreMappedAndGetTheirKey() throws Exception {
        // A mapping id per run; for example, a remainder of 12345 gives 712345, and the finally
        // block deletes that row.
        long zendeskUser = 700_000 + System.nanoTime() % 100_000;
        // The first entry maps the real admin login, read from the database; the second uses login
        // id 987654 and expects error code 6001 for it.
        Object admin = TestServer.value("SELECT \"LOGIN_ID\" FROM \"AaaLogin\" WHERE \"NAME\" = 'admin'");
        try {
            JSONArray added = answer("1.3/zendesk/users/mapusers", "{\"add_zendesk_user\":[{\"dc_login_id\":" + admin + ",\"zendesk_user_id\":" + zendeskUser
                    + ",\"zendesk_mappedby_id\":7},{\"dc_login_id\":987654,\"zendesk_user_id\":1,\"zendesk_mappedby_id\":7}]}")
                    .getJSONObject("message_response").getJSONArray("add_zendesk_user");
            assertEquals("success", added.getJSONObject(0).getString("status"));
            assertEquals("6001", added.getJSONObject(1).getString("error_code"));

            JSONObject keyOf = answer("1.3/zendesk/users/apikey?zendesk_user_id=" + zendeskUser, null);
            assertEquals("success", keyOf.getString("status"));
            assertTrue(keyOf.getJSONObject("message_response").getString("API_Key").length() > 0);
            // Id 1 is only in the refused entry, so no mapping exists for it and the key lookup
            // reports error 6001.
            JSONObject unknown = answer("1.3/zendesk/users/apikey?zendesk_user_id=1", null);
            assertEquals("error", unknown.getString("status"));
            assertEquals("6001", unknown.getString("error_code"));
        } finally {
            TestServer.update("DELETE FROM \"DCZendeskUserMapping\" WHERE \"ZENDESK_USER_ID\" = ?", zendeskUser);
        }
    }

    /**
     * A mapped list view pages the computers of the scope; unknown requests, requests without a key
     * and, in the free edition whose computers are not chosen yet, versions from 1.2 on are refused.
     */
    @Test
    public void computersAreListedPageByPage() throws Exception {
        String domain = "API" + System.nanoTime() % 100000;
        // The console answers the literal body "true" when the domain is added.
        assertEquals("true", console.post("/addDomain.do?actionToCall=addOrUpdateDomainDetails",
                "DOMAIN_NAME=" + domain + "&IS_AD_DOMAIN=false&NETWORK_TYPE=2&actionToPerform=add&DNS_SUFFIX=lab.local").body());
        // Two managed computers in "Local Office" are created under the new domain, so the domain
        // filter matches exactly two.
        for (String name : new String[]{"API-A", "API-B"}) {
            Row row = new Row("DCSelectedComputer");
            row.set("COMPUTER_NAME", name);
            row.set("CONTAINER_NAME", domain);
            row.set("OS_PLATFORM", 1);
            row.set("CUSTOMER_ID", 1L);
            SoMUtil.getInstance().populateSoMComputerFromSelectComputer(row, "Local Office", SoMUtil.MANAGED, null);
        }
        // With pagelimit=1, total still counts both matches while message_response holds only one.
        JSONObject first = answer("1.3/som/computers?pagelimit=1&page=1&domainfilter=" + domain, null);
        assertEquals(2, first.getInt("total"));
        assertEquals(1, first.getJSONArray("message_response").length());
        JSONObject second = answer("1.3/som/computers?pagelimit=1&page=2&domainfilter=" + domain, null);
        // Page 2 must return a computer different from the one on page 1.
        assertTrue(second.toString(), !first.getJSONArray("message_response").getJSONObject(0).toString()
                .equals(second.getJSONArray("message_response").getJSONObject(0).toString()));

        // A path with no mapping gives 404.
        assertEquals(404, api("1.3/som/nothing", null).statusCode());
        // With computers not chosen, version 1.3 is refused with 403 while 1.1 still passes; the
        // finally block restores true so the later tests keep passing the check.
        SyMUtil.updateSyMParameter("free_edition_computer_defined", "false");
        try {
            assertEquals(403, api("1.3/som/computers", null).statusCode());
            assertEquals(200, api("1.1/som/computers", null).statusCode());
        } finally {
            SyMUtil.updateSyMParameter("free_edition_computer_defined", "true");
        }
        // Sent with a plain HttpClient and no REST key, so it is refused with 401.
        assertEquals(401, HttpClient.newHttpClient().send(console.request("/api/1.3/som/computers").build(),
                HttpResponse.BodyHandlers.ofString()).statusCode());
    }

    /** A remote office added through the API, and the help desk organization whose office it adds, are reported added. */
    @Test
    public void remoteOfficeAddedThroughTheApiIsReportedAdded() throws Exception {
        long n = System.nanoTime() % 100000;
        JSONObject office = answer("1.1/som/remoteoffice/addro?customerid=1", "{\"remote_office\":[{\"remote_office_name\":\"RO" + n + "\"}]}")
                .getJSONObject("message_response").getJSONArray("remote_office").getJSONObject(0);
        assertEquals(office.toString(), "Success", office.getString("status"));
        // The organization id reuses n, which lets the row be found by ZENDESK_ORG_ID to check the
        // mapped-by id 42.
        JSONObject org = answer("1.1/zendesk/organizations/maporganizations", "{\"map_org\":[{\"org_id\":" + n + ",\"org_name\":\"Org" + n
                + "\",\"org_email\":\"it@example.com\",\"zendesk_mappedby_id\":42}]}").getJSONObject("message_response").getJSONArray("map_org").getJSONObject(0);
        assertEquals(org.toString(), "Success", org.getString("status"));
        assertEquals(42L, ((Number) TestServer.value("SELECT \"ZENDESK_MAPPEDBYUSER_ID\" FROM \"DCZendeskOrgMapping\" WHERE \"ZENDESK_ORG_ID\" = ?", n)).longValue());
    }

    /** An announcement made through the API for users of a domain. */
    @Test
    public void announcementIsCreatedForTheUsersOfADomain() throws Exception {
        String domain = "ANN" + System.nanoTime() % 100000;
        // The result of adding the domain is not checked here; the announcement only names it as
        // its target.
        console.post("/addDomain.do?actionToCall=addOrUpdateDomainDetails", "DOMAIN_NAME=" + domain + "&IS_AD_DOMAIN=false&NETWORK_TYPE=2&actionToPerform=add");
        // The title is the domain name, so the stored row can be found by ANNOUNCEMENT_HEADING;
        // END_TIME − START_TIME = 86400000 ms, one day.
        answer("1.1/announcement/tasks/create", "{\"details\":{\"TITLE\":\"" + domain + "\",\"MESSAGE\":\"Down at six\",\"START_TIME\":1893456000000,"
                + "\"END_TIME\":1893542400000},\"targetDetails\":{\"Domain\":[{\"Domain_Name\":\"" + domain + "\",\"user\":[\"alice\"]}]}}");
        assertEquals("Down at six", TestServer.value("SELECT \"DESCRIPTION\" FROM \"AnnouncementToolConfig\" WHERE \"ANNOUNCEMENT_HEADING\" = ?", domain));
    }

    /** Customers made through the API: a new name is added, a name taken is refused. */
    @Test
    public void customersAreCreatedOnceByName() throws Exception {
        String name = "ApiCust" + System.nanoTime() % 100000;
        String body = "{\"customers\":[{\"customer_name\":\"" + name + "\",\"customer_email\":\"it@example.com\"}]}";
        JSONObject created = answer("1.3/desktop/customers/createcustomer", body).getJSONObject("message_response").getJSONArray("customers").getJSONObject(0);
        assertEquals("Success", created.getString("status"));
        // The same body is posted twice; the second call still answers 200, but the customer's
        // entry carries the "already exists" message.
        JSONObject again = answer("1.3/desktop/customers/createcustomer", body).getJSONObject("message_response").getJSONArray("customers").getJSONObject(0);
        assertEquals("Customer Already exists", again.getString("message"));
    }
}
