package com.adventnet.sym.server.patch.api;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/** The times of the REST patch summary (/api/1.0/patch/summary): the last summary's and the last DB update's, to the minute. */
public class PatchSummaryTimesTest {

    private static final String PARAM = "SELECT \"PARAM_VALUE\" FROM \"PatchReportDetails\" WHERE \"PARAM_NAME\" = ?";

    private static JSONObject summary(ConsoleClient console) throws Exception {
        return new JSONObject(console.sendWithRestKey(console.request("/api/1.0/patch/summary")).body()).getJSONObject("message_response");
    }

    @Test
    public void summaryAnswersTheReportAndDBUpdateTimes() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        console.get("/patchDetails.do?actionToCall=startReportUpdation");
        TestServer.update("INSERT INTO \"PatchReportDetails\" (\"PARAM_NAME\",\"PARAM_VALUE\") VALUES (?, ?)"
                + " ON CONFLICT (\"PARAM_NAME\") DO UPDATE SET \"PARAM_VALUE\" = EXCLUDED.\"PARAM_VALUE\"", "LATEST_DB_UPDATED_TIME", "1700000042000");
        try {
            long generated = Long.parseLong((String) TestServer.value(PARAM, "REPORT_GENERATED_ON"));
            JSONObject summary = summary(console);
            assertEquals(generated - generated % 60000, summary.getJSONObject("patch_summary").getLong("patch_summary_report_generation_time"));
            assertEquals(generated - generated % 60000, summary.getJSONObject("system_summary").getLong("system_summary_report_generation_time"));
            assertEquals(generated - generated % 60000, summary.getJSONObject("patch_scan_summary").getLong("scan_summary_report_generation_time"));
            assertEquals(1700000040000L, summary.getJSONObject("vulnerability_db_summary").getLong("last_db_update_time"));
        } finally {
            TestServer.update("DELETE FROM \"PatchReportDetails\" WHERE \"PARAM_NAME\" = ?", "LATEST_DB_UPDATED_TIME");
        }
        // never updated: no time, as for a summary not run yet
        assertEquals(JSONObject.NULL, summary(console).getJSONObject("vulnerability_db_summary").get("last_db_update_time"));
    }
}
