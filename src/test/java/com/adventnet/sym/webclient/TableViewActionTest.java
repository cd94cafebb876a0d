/*
 * Drives the table action in-process. Each test seeds rows, builds parameters naming a view,
 * renders the view into a captured response and parses the body as JSON with a rows array.
 * rowsNamed picks out rows by their first cell, so rows already in the shared database do not
 * disturb the counts. One test switches the logged-in credential between a technician and admin
 * and flushes it afterwards. Every test deletes what it inserted in a finally block.
 */
package com.adventnet.sym.webclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.client.components.table.web.TableRetrieverAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestServer;

/**
 * Table views of the console answered by the table action: the rows come through the view's
 * controller and each cell through its transformer.
 */
public class TableViewActionTest {

    /**
     * Runs once for the class, before any render; every test needs the database and the action
     * classes up.
     */
    @BeforeClass
    public static void start() throws Exception {
        TestServer.start();
    }

    /**
     * The action gets no mapping and no form, only the test request and the response proxy that
     * collects what it writes. The body must be a single JSON object, or the JSONObject
     * constructor throws.
     */
    private static JSONObject render(Map<String, String> params) throws Exception {
        TestServer.Response res = new TestServer.Response();
        new TableRetrieverAction().execute(null, null, TestServer.request(params, null), res.proxy);
        return new JSONObject(res.body.toString());
    }

    /** Rows of the answer whose first cell is the given text. */
    private static List<JSONArray> rowsNamed(JSONObject table, String first) {
        List<JSONArray> found = new ArrayList<>();
        JSONArray rows = table.getJSONArray("rows");
        for (int i = 0; i < rows.length(); i++) {
            // opt returns null when a row has no first cell, so equals gives false instead of
            // throwing; the match is on the exact text.
            if (first.equals(rows.getJSONArray(i).opt(0))) {
                found.add(rows.getJSONArray(i));
            }
        }
        return found;
    }

    /** Hardware search: the product transformer turns the installation count into a link to the hardware. */
    @Test
    public void hardwareSearchLinksCountToHardware() throws Exception {
        // Seeded ids fall between 900,000,000 and 999,999,999, and the name embeds the id, so
        // rowsNamed finds only this run's row.
        long hwId = 900_000_000L + System.nanoTime() % 100_000_000L;
        String name = "Test NIC " + hwId;
        TestServer.update("INSERT INTO \"InvHW\" (\"HW_ID\", \"HW_NAME\", \"COMPONENT_TYPE\") VALUES (?,?,?)", hwId, name, 4);
        TestServer.update("INSERT INTO \"InvHWSummary\" (\"HW_ID\", \"HW_COUNT\") VALUES (?,?)", hwId, 3);
        try {
            Map<String, String> params = new HashMap<>();
            params.put("viewName", "InvHWSummarySearch");
            JSONObject table = render(params);
            // The search view answers three columns, and the installation count is the third
            // (index 2), read below.
            assertEquals(3, table.getJSONArray("columns").length());
            List<JSONArray> rows = rowsNamed(table, name);
            assertEquals(1, rows.size());
            String link = rows.get(0).getString(2);
            assertTrue(link, link.contains("onclick=\"javascript:resetDefaultPage()\""));
            // The link text is the seeded count 3 and its path ends in the hardware id.
            assertTrue(link, link.contains("/dc/inventory/hardware/" + hwId + "\">3</a>"));
        } finally {
            TestServer.update("DELETE FROM \"InvHWSummary\" WHERE \"HW_ID\"=?", hwId);
            TestServer.update("DELETE FROM \"InvHW\" WHERE \"HW_ID\"=?", hwId);
        }
    }

    /** Hardware summary (2111): a technician gets the hardware of his computers with his counts; admin every row. */
    @Test
    public void hardwareSummaryOfATechnicianKeepsToHisComputers() throws Exception {
        // hw is 910,000,000 plus an even number, and the second hardware is hw + 1; the
        // technician's login id reuses hw. A remainder of 1,234,567 gives hw 912,469,134 and the
        // other hardware 912,469,135.
        long hw = 910_000_000L + System.nanoTime() % 10_000_000L * 2, tech = hw;
        String mine = "Test CPU " + hw, other = "Test NIC " + hw;
        // Component types 3 and 22 show up as the second cell of the expected rows, so each row
        // reads name, type, count.
        TestServer.update("INSERT INTO \"InvHW\" (\"HW_ID\", \"HW_NAME\", \"COMPONENT_TYPE\") VALUES (?,?,3), (?,?,22)", hw, mine, hw + 1, other);
        TestServer.update("INSERT INTO \"InvHWSummary\" (\"HW_ID\", \"HW_COUNT\") VALUES (?,4), (?,2)", hw, hw + 1);
        // The technician's count for his hardware is 1, against a global count of 4; the expected
        // row carries 1, so the technician's render must take its counts from the per-technician
        // table.
        TestServer.update("INSERT INTO \"InvTechHWSummary\" (\"TECH_ID\", \"HW_ID\", \"HW_COUNT\") VALUES (?,?,1)", tech, hw);
        // The hardware id doubles as the resource id mapped to the technician's login here.
        TestServer.update("INSERT INTO \"UserResourceMapping\" (\"RESOURCE_ID\", \"LOGIN_ID\") VALUES (?,?)", hw, tech);
        Map<String, String> params = new HashMap<>();
        params.put("viewName", "InvHWSummary");
        params.put("toolID", "2111");
        try {
            AuthUtil.setUserCredential(new Credential("tech", null, tech, tech, 2L));
            JSONObject table = render(params);
            // The technician's row is exactly [name, "3", "1"], and the other hardware, absent
            // from his per-technician summary, is not listed at all.
            assertEquals("[[\"" + mine + "\",\"3\",\"1\"]]", rowsNamed(table, mine).toString());
            assertEquals(0, rowsNamed(table, other).size());
            // Admin's login id is looked up by name because it is not seeded here.
            Long admin = (Long) TestServer.value("SELECT \"LOGIN_ID\" FROM \"AaaLogin\" WHERE \"NAME\"='admin'");
            AuthUtil.setUserCredential(new Credential("admin", null, admin, admin, 1L));
            // As admin, the other hardware appears with its global count of 2 from the summary
            // table.
            assertEquals("[[\"" + other + "\",\"22\",\"2\"]]", rowsNamed(render(params), other).toString());
        } finally {
            // Flushing comes first, so later tests in this JVM do not run as whichever user was
            // set last.
            AuthUtil.flushCredentials();
            TestServer.update("DELETE FROM \"UserResourceMapping\" WHERE \"LOGIN_ID\"=?", tech);
            TestServer.update("DELETE FROM \"InvTechHWSummary\" WHERE \"TECH_ID\"=?", tech);
            TestServer.update("DELETE FROM \"InvHWSummary\" WHERE \"HW_ID\" IN (?,?)", hw, hw + 1);
            TestServer.update("DELETE FROM \"InvHW\" WHERE \"HW_ID\" IN (?,?)", hw, hw + 1);
        }
    }

    /** Consent history: the product controller keeps to the events of the requested consent. */
    @Test
    public void consentHistoryShowsOnlyThatConsentsEvents() throws Exception {
        // The consent id is nanoTime modulo one billion, cast to int; consent + 1 is at most
        // 1,000,000,000, which still fits in an int.
        int consent = (int) (System.nanoTime() % 1_000_000_000L);
        String mine = "consent-user-" + consent;
        String other = "other-user-" + consent;
        // RETURNING hands back the generated event log id, read as a Long and used for the
        // relation rows and the cleanup.
        Long mineId = (Long) TestServer.value("INSERT INTO \"EventLog\" (\"EVENT_ID\", \"LOGON_USER_NAME\", \"EVENT_REMARKS\", \"EVENT_TIMESTAMP\") VALUES (?,?,?,?) RETURNING \"EVENT_LOG_ID\"",
                2101, mine, "accepted", System.currentTimeMillis());
        Long otherId = (Long) TestServer.value("INSERT INTO \"EventLog\" (\"EVENT_ID\", \"LOGON_USER_NAME\", \"EVENT_REMARKS\", \"EVENT_TIMESTAMP\") VALUES (?,?,?,?) RETURNING \"EVENT_LOG_ID\"",
                2101, other, "accepted", System.currentTimeMillis());
        assertNotNull(mineId);
        try {
            TestServer.update("INSERT INTO \"EventLogAndConsentsRel\" (\"CONSENT_ID\", \"EVENT_LOG_ID\") VALUES (?,?)", consent, mineId);
            // The second event belongs to consent + 1, giving the view one row it must leave out.
            TestServer.update("INSERT INTO \"EventLogAndConsentsRel\" (\"CONSENT_ID\", \"EVENT_LOG_ID\") VALUES (?,?)", consent + 1, otherId);
            Map<String, String> params = new HashMap<>();
            params.put("viewName", "ConsentHistoryView");
            params.put("consentId", String.valueOf(consent));
            JSONArray rows = render(params).getJSONArray("rows");
            // Exactly one row: the view must keep to the consentId parameter, not list both events
            // inserted here.
            assertEquals(1, rows.length());
            assertTrue(rows.getJSONArray(0).toString(), rows.getJSONArray(0).toString().contains(mine));
        } finally {
            TestServer.update("DELETE FROM \"EventLogAndConsentsRel\" WHERE \"CONSENT_ID\" IN (?,?)", consent, consent + 1);
            TestServer.update("DELETE FROM \"EventLog\" WHERE \"EVENT_LOG_ID\" IN (?,?)", mineId, otherId);
        }
    }
}
