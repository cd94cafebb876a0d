/*
 * Runs the analytics integration action directly, outside HTTP, to check that its showPage
 * dispatch forwards for a login mapped to the Administrator role and refuses a login mapped to
 * Technician. The test seeds both roles and two fresh login ids, then swaps the thread's
 * credential between two execute calls. Each call gets its own request and response, so results
 * from the first call cannot pass the second call's checks. The finally block clears credentials
 * and deletes the seeded rows so later tests see no leftover roles or mappings.
 */
package com.adventnet.sym.webclient.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestServer;

/**
 * An admin page's Struts action, dispatched on actionToCall through its mapping in struts-config: the
 * page goes to a login of the Administrator console role; any other login is refused.
 */
public class AnalyticsIntegerationActionTest {

    /**
     * Starts the test server once before any test, since both the Struts mapping and the database
     * rows come from it.
     */
    @BeforeClass
    public static void start() throws Exception {
        TestServer.start();
    }

    /**
     * Builds the mapping registered for the action's path and calls execute with no form. The
     * response proxy records the status the action sets into res.status.
     */
    private static ActionForward showPage(TestServer.Response res, HttpServletRequest request) throws Exception {
        ActionMapping mapping = TestServer.mapping("/analyticsIntegeration");
        return new AnalyticsIntegerationAction().execute(mapping, null, request, res.proxy);
    }

    @Test
    public void onlyAdministratorsGetThePage() throws Exception {
        // Picks a login id unlikely to clash with real logins or earlier runs: a nanoTime of
        // 5,123,456,789 gives 23,456,789 and so 623,456,789, and the technician gets the next id.
        long admin = 600_000_000L + System.nanoTime() % 100_000_000L;
        long technician = admin + 1;
        // RETURNING hands back the generated role id, which the mappings and the cleanup both
        // need.
        Long adminRole = (Long) TestServer.value("INSERT INTO \"UMRole\" (\"UM_ROLE_NAME\") VALUES ('Administrator') RETURNING \"UM_ROLE_ID\"");
        Long techRole = (Long) TestServer.value("INSERT INTO \"UMRole\" (\"UM_ROLE_NAME\") VALUES ('Technician') RETURNING \"UM_ROLE_ID\"");
        TestServer.update("INSERT INTO \"UsersRoleMapping\" (\"LOGIN_ID\", \"UM_ROLE_ID\") VALUES (?,?)", admin, adminRole);
        TestServer.update("INSERT INTO \"UsersRoleMapping\" (\"LOGIN_ID\", \"UM_ROLE_ID\") VALUES (?,?)", technician, techRole);
        Map<String, String> params = new HashMap<>();
        params.put("actionToCall", "showPage");
        try {
            // Makes the admin login id the current user, so the action's role check finds the
            // Administrator mapping.
            AuthUtil.setUserCredential(new Credential("admin", null, admin, admin, 1L));
            TestServer.Response res = new TestServer.Response();
            HttpServletRequest request = TestServer.request(params, null);
            ActionForward forward = showPage(res, request);
            assertEquals("/WEB-INF/view.jsp", forward.getPath());
            // The tree selection is only set on the page path, so the refused call below must
            // leave it unset.
            assertEquals("analyticsInteg", request.getAttribute("selectedTreeElem"));
            assertEquals(200, res.status);

            AuthUtil.setUserCredential(new Credential("tech", null, technician, technician, 2L));
            res = new TestServer.Response();
            request = TestServer.request(params, null);
            // A null forward together with 401 is the refusal, and the empty attribute check shows
            // it happens before any page setup.
            assertNull(showPage(res, request));
            assertEquals(HttpServletResponse.SC_UNAUTHORIZED, res.status);
            assertNull(request.getAttribute("selectedTreeElem"));
        } finally {
            // Credentials are flushed first so no user leaks into later tests; mapping rows go
            // before the roles they point at.
            AuthUtil.flushCredentials();
            TestServer.update("DELETE FROM \"UsersRoleMapping\" WHERE \"LOGIN_ID\" IN (?,?)", admin, technician);
            TestServer.update("DELETE FROM \"UMRole\" WHERE \"UM_ROLE_ID\" IN (?,?)", adminRole, techRole);
        }
    }
}
