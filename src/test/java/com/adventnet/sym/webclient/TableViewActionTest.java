package com.adventnet.sym.webclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

    @BeforeClass
    public static void start() throws Exception {
        TestServer.start();
    }

    /**
     * The mapping and form are passed as null. Whatever the action writes to the response proxy
     * must parse as one JSON object, so any answer that is not JSON fails here.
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
            // opt(0) gives null for an empty row, and equals(null) is false, so such rows are
            // skipped instead of throwing.
            if (first.equals(rows.getJSONArray(i).opt(0))) {
                found.add(rows.getJSONArray(i));
            }
        }
        return found;
    }

    /** Hardware search: the product transformer turns the installation count into a link to the hardware. */
    @Test
    public void hardwareSearchLinksCountToHardware() throws Exception {
        // The nanoTime remainder keeps reruns from colliding on HW_ID. For example, a nanoTime of
        // 5,123,456,789 gives 923,456,789.
        long hwId = 900_000_000L + System.nanoTime() % 100_000_000L;
        String name = "Test NIC " + hwId;
        TestServer.update("INSERT INTO \"InvHW\" (\"HW_ID\", \"HW_NAME\", \"COMPONENT_TYPE\") VALUES (?,?,?)", hwId, name, 4);
        TestServer.update("INSERT INTO \"InvHWSummary\" (\"HW_ID\", \"HW_COUNT\") VALUES (?,?)", hwId, 3);
        try {
            Map<String, String> params = new HashMap<>();
            params.put("viewName", "InvHWSummarySearch");
            JSONObject table = render(params);
            // Cell 2 of the matched row is read below as the count link, so the view must keep its
            // three columns.
            assertEquals(3, table.getJSONArray("columns").length());
            List<JSONArray> rows = rowsNamed(table, name);
            // The name carries the unique id, so exactly one row is expected.
            assertEquals(1, rows.size());
            String link = rows.get(0).getString(2);
            assertTrue(link, link.contains("onclick=\"javascript:resetDefaultPage()\""));
            assertTrue(link, link.contains("/dc/inventory/hardware/" + hwId + "\">3</a>"));
        } finally {
            TestServer.update("DELETE FROM \"InvHWSummary\" WHERE \"HW_ID\"=?", hwId);
            TestServer.update("DELETE FROM \"InvHW\" WHERE \"HW_ID\"=?", hwId);
        }
    }

    /** Consent history: the product controller keeps to the events of the requested consent. */
    @Test
    public void consentHistoryShowsOnlyThatConsentsEvents() throws Exception {
        // The remainder is below 1,000,000,000, so the value and consent + 1 both fit in an int.
        // For example, 7,123,456,789 % 1e9 gives 123,456,789.
        int consent = (int) (System.nanoTime() % 1_000_000_000L);
        String mine = "consent-user-" + consent;
        String other = "other-user-" + consent;
        Long mineId = (Long) TestServer.value("INSERT INTO \"EventLog\" (\"EVENT_ID\", \"LOGON_USER_NAME\", \"EVENT_REMARKS\", \"EVENT_TIMESTAMP\") VALUES (?,?,?,?) RETURNING \"EVENT_LOG_ID\"",
                2101, mine, "accepted", System.currentTimeMillis());
        Long otherId = (Long) TestServer.value("INSERT INTO \"EventLog\" (\"EVENT_ID\", \"LOGON_USER_NAME\", \"EVENT_REMARKS\", \"EVENT_TIMESTAMP\") VALUES (?,?,?,?) RETURNING \"EVENT_LOG_ID\"",
                2101, other, "accepted", System.currentTimeMillis());
        assertNotNull(mineId);
        try {
            TestServer.update("INSERT INTO \"EventLogAndConsentsRel\" (\"CONSENT_ID\", \"EVENT_LOG_ID\") VALUES (?,?)", consent, mineId);
            // The other event has the same EVENT_ID but is linked to consent + 1. It must be left
            // out, which shows the view filters on consentId.
            TestServer.update("INSERT INTO \"EventLogAndConsentsRel\" (\"CONSENT_ID\", \"EVENT_LOG_ID\") VALUES (?,?)", consent + 1, otherId);
            Map<String, String> params = new HashMap<>();
            params.put("viewName", "ConsentHistoryView");
            params.put("consentId", String.valueOf(consent));
            JSONArray rows = render(params).getJSONArray("rows");
            assertEquals(1, rows.length());
            assertTrue(rows.getJSONArray(0).toString(), rows.getJSONArray(0).toString().contains(mine));
        } finally {
            TestServer.update("DELETE FROM \"EventLogAndConsentsRel\" WHERE \"CONSENT_ID\" IN (?,?)", consent, consent + 1);
            TestServer.update("DELETE FROM \"EventLog\" WHERE \"EVENT_LOG_ID\" IN (?,?)", mineId, otherId);
        }
    }
}
