/*
 * Exercises the console's report actions end to end. Each test seeds rows straight into the
 * database through the server helper, then drives the matching .do actions with the shared
 * administrator client or a freshly created read-only user. It checks the returned JSON, page
 * text, exported files or database rows. Names are built from a short prefix plus the nanosecond
 * clock modulo 100000, so each run's rows can be found again. Most tests undo their inserts in a
 * finally block. The helpers create two computers, drop them by prefix, and add a column to the
 * custom reports' Computer sub module.
 */
package com.adventnet.sym.webclient.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.ConsoleClient.shown;
import static testsupport.ConsoleClient.urlEncode;

import com.adventnet.sym.webclient.jreport.ReportDataProvider;
import com.adventnet.sym.webclient.jreport.ReportDataProviderImpl;
import com.adventnet.sym.webclient.jreport.ReportExporter;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.zip.ZipFile;

import javax.swing.table.TableModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * The report jobs as the console runs them (struts-config, web.xml, the views of conf/views and the
 * views saved in the database): custom reports, query reports, scheduled reports, the report and
 * action log views, and MSP service plans.
 */
public class ReportsTest {

    /**
     * Shared by all tests; login() signs it in once before the first test runs, so each test works
     * in the same administrator session.
     */
    private static ConsoleClient console;

    @BeforeClass
    public static void login() throws Exception {
        console = ConsoleClient.loggedInAdmin();
    }

    /** Two computers whose names start with the run's prefix, in two domains; answers their ids. */
    private static Long[] computers(String prefix) throws Exception {
        // Computer A is put in WORKGROUP and B in CORP, so a domain column has two distinct values
        // and exports have known rows. The -A and -B suffixes let dropComputers match both by
        // prefix.
        return new Long[] {
            (Long) TestServer.value("INSERT INTO \"Resource\" (\"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,1,1) RETURNING \"RESOURCE_ID\"", prefix + "-A", "WORKGROUP"),
            (Long) TestServer.value("INSERT INTO \"Resource\" (\"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,1,1) RETURNING \"RESOURCE_ID\"", prefix + "-B", "CORP")};
    }

    private static void dropComputers(String prefix) throws Exception {
        // Matches names of the form prefix-anything, e.g. CRPC42-A and CRPC42-B. Callers that
        // added rows in other tables for these computers delete those rows before calling this.
        TestServer.update("DELETE FROM \"Resource\" WHERE \"NAME\" LIKE ?", prefix + "-%");
    }

    /** A column of the custom reports' Computer sub module: Resource.NAME, or DOMAIN_NETBIOS_NAME. */
    private static Long crColumn(String column, String display) throws Exception {
        // An INSERT ... SELECT copies the id of the sub module named Computer into the new row. It
        // uses the given column name as both name and alias, and answers the generated column id.
        // If no such sub module exists, no row is inserted.
        return (Long) TestServer.value("INSERT INTO \"CRColumns\" (\"SUB_MODULE_ID\", \"TABLE_NAME\", \"TABLE_NAME_ALIAS\", \"COLUMN_NAME\", \"COLUMN_NAME_ALIAS\", \"DISPLAY_NAME\", \"DATA_TYPE\", \"DISPLAY_ORDER\")"
                + " SELECT \"SUB_MODULE_ID\", 'Resource', 'Resource', ?, ?, ?, 'CHAR', 1 FROM \"CRSubModule\" WHERE \"SUB_MODULE_NAME\" = 'Computer' RETURNING \"COLUMN_ID\"", column, column, display);
    }

    /**
     * Custom report: built from the Computer columns with a condition, run and saved, shown as its view
     * under its columns' display names, listed, deleted; a report only run in the session is shown but not listed; a column's values offered
     * to a scheduled report's criteria.
     */
    @Test
    public void customReportRunsSavesShowsAndDeletes() throws Exception {
        // The prefix is CRPC followed by 0 to 99999. It is both the report's name and the
        // condition value the seeded computers match.
        String prefix = "CRPC" + System.nanoTime() % 100000;
        computers(prefix);
        Long name = crColumn("NAME", "dc.common.COMP_NAME");
        // Both ids go into selectedColList as "name,domain" in that order, which is why column
        // index 1 of the shown view should carry the domain header.
        Long domain = crColumn("DOMAIN_NETBIOS_NAME", "dc.common.DOMAIN");
        try {
            // The repeated c1 parameters carry the single condition's parts in order: the prefix,
            // "and", the name column id, "like" and an empty value. With run_and_save, the report
            // is both run and stored.
            JSONObject run = new JSONObject(console.post("/customReport.do?actionToCall=executeCustomReport", "reportname=" + prefix
                    + "&reportsavetype=desktopcentral.common.run_and_save&selectedsubmodule=Computer&selectedColList=" + name + "," + domain
                    + "&criterialist=c1&c1=" + prefix + "&c1=and&c1=" + name + "&c1=like&c1=&isClone=false&previouscustomreport=&existingcrreportId=").body());
            assertEquals("SUCCESS", run.getString("STATUS"));
            // reportName is the stored view name; the later show, list and delete requests and the
            // final database checks all use it.
            String view = run.getString("reportName");
            JSONObject shown = new JSONObject(console.get("/DCCRViewController.do?viewName=" + view).body());
            // Both seeded computers have names starting with the prefix, so exactly two rows are
            // expected.
            assertEquals(2, shown.getJSONArray("rows").length());
            assertEquals("dc.common.DOMAIN", shown.getJSONArray("columns").getJSONObject(1).getString("header"));
            assertTrue(console.get("/reportTab.do?actionToCall=showReportTab").body().contains(view));

            // Save type Run with only the name column and no criteria. This report is run in the
            // session but not saved.
            JSONObject onlyRun = new JSONObject(console.post("/customReport.do?actionToCall=executeCustomReport", "reportname=" + prefix + "-run"
                    + "&reportsavetype=Run&selectedsubmodule=Computer&selectedColList=" + name + "&criterialist=&isClone=false").body());
            // Shown with an empty criteria JSON, the run-only report has one column because only
            // the name column was selected.
            assertEquals(1, new JSONObject(console.get("/DCCRViewController.do?viewName=" + onlyRun.getString("reportName")
                    + "&criteriaJSONString=" + urlEncode("{\"criteria\":[]}")).body()).getJSONArray("columns").length());
            assertFalse(console.get("/reportTab.do?actionToCall=showReportTab").body().contains(onlyRun.getString("reportName")));
            // The domain column's browse values must include both seeded domains, CORP and
            // WORKGROUP.
            String values = console.get("/scheduleReport.do?actionToCall=getColumnBrowseValues&columnId=" + domain).body();
            assertTrue(values, values.contains("\"CORP\"") && values.contains("\"WORKGROUP\""));

            // Deleting the saved report must clear its rows from all three view tables checked
            // below.
            console.post("/customReport.do?actionToCall=deleteCustomReport", "reportName=" + view);
            assertTrue(TestServer.query("SELECT 1 FROM \"CRSaveViewDetails\" WHERE \"CRVIEWNAME\" = ?", view).isEmpty());
            assertTrue(TestServer.query("SELECT 1 FROM \"ViewConfiguration\" WHERE \"VIEWNAME\" = ?", view).isEmpty());
            assertTrue(TestServer.query("SELECT 1 FROM \"CustomViewConfiguration\" WHERE \"CVNAME\" = ?", view).isEmpty());
        } finally {
            // The run-only report is found by its display name prefix-run and removed through the
            // server's own delete method. The columns and computers go next.
            for (Object[] run : TestServer.query("SELECT \"CRVIEWNAME\" FROM \"CRSaveViewDetails\" WHERE \"DISPLAY_CRVIEWNAME\" = ?", prefix + "-run")) {
                new com.me.devicemanagement.framework.server.customreport.CustomReportUtil().deleteExistingCR((String) run[0], null, false);
            }
            TestServer.update("DELETE FROM \"CRColumns\" WHERE \"COLUMN_ID\" IN (?,?)", name, domain);
            dropComputers(prefix);
        }
    }

    /** Custom report saved again with two conditions on one column: it is not lost, and a failed save answers an error. */
    @Test
    public void customReportSavedAgainIsNotLost() throws Exception {
        String prefix = "CRPS" + System.nanoTime() % 100000;
        Long name = crColumn("NAME", "dc.common.COMP_NAME");
        try {
            // First save, with one condition; the answered view name is the version the later save
            // is measured against.
            String view = new JSONObject(console.post("/customReport.do?actionToCall=executeCustomReport", "reportname=" + prefix
                    + "&reportsavetype=desktopcentral.common.run_and_save&selectedsubmodule=Computer&selectedColList=" + name
                    + "&criterialist=c1&c1=a&c1=and&c1=" + name + "&c1=like&c1=&isClone=false&previouscustomreport=&existingcrreportId=").body()).getString("reportName");
            // The same report name is run again with two conditions on the one column, joined by
            // "or". The Run save type only runs it.
            console.post("/customReport.do?actionToCall=executeCustomReport", "reportname=" + prefix + "&reportsavetype=Run&selectedsubmodule=Computer&selectedColList=" + name
                    + "&criterialist=c1,c2&c1=a&c1=and&c1=" + name + "&c1=like&c1=&c2=b&c2=or&c2=" + name + "&c2=like&c2=&isClone=false");
            // Only the HTTP status of the save is kept; the database decides below which status is
            // expected.
            int status = console.post("/customReport.do?actionToCall=saveCustomReport", "precustomreport=" + view).statusCode();
            // replaced by its new version when that is stored, else kept as it was and the save fails
            java.util.List<Object[]> saved = TestServer.query("SELECT \"CRVIEWNAME\" FROM \"CRSaveViewDetails\" WHERE \"DISPLAY_CRVIEWNAME\" = ? AND \"IS_SAVED\"", prefix);
            // Whatever the outcome, exactly one saved entry may carry this display name.
            assertEquals(1, saved.size());
            // A 302 redirect is expected only when the saved row now carries a view name other
            // than the first one.
            assertEquals(view.equals(saved.get(0)[0]) ? 500 : 302, status);
            // saved again from the report builder (run and save) with the same two conditions
            console.post("/customReport.do?actionToCall=executeCustomReport", "reportname=" + prefix + "&reportsavetype=desktopcentral.common.run_and_save&selectedsubmodule=Computer&selectedColList=" + name
                    + "&criterialist=c1,c2&c1=a&c1=and&c1=" + name + "&c1=like&c1=&c2=b&c2=or&c2=" + name + "&c2=like&c2=&isClone=false&previouscustomreport=" + saved.get(0)[0] + "&existingcrreportId=");
            // Saving again, with previouscustomreport naming the currently saved view, must still
            // leave a single saved entry.
            assertEquals(1, TestServer.query("SELECT \"CRVIEWNAME\" FROM \"CRSaveViewDetails\" WHERE \"DISPLAY_CRVIEWNAME\" = ? AND \"IS_SAVED\"", prefix).size());
        } finally {
            // Removes every entry with this display name, saved or only run.
            for (Object[] run : TestServer.query("SELECT \"CRVIEWNAME\" FROM \"CRSaveViewDetails\" WHERE \"DISPLAY_CRVIEWNAME\" = ?", prefix)) {
                new com.me.devicemanagement.framework.server.customreport.CustomReportUtil().deleteExistingCR((String) run[0], null, false);
            }
            TestServer.update("DELETE FROM \"CRColumns\" WHERE \"COLUMN_ID\" = ?", name);
        }
    }

    /** Query report: saved, opened again with its rows, exported as CSV and PDF; a statement that writes is refused. */
    @Test
    public void queryReportSavesRunsAndExports() throws Exception {
        String prefix = "QRPC" + System.nanoTime() % 100000;
        computers(prefix);
        // Ordering by NAME puts A before B, which the CSV check below depends on. The prefix sits
        // inside the LIKE literal, so only this run's computers match.
        String query = "SELECT \"NAME\", \"DOMAIN_NETBIOS_NAME\" FROM \"Resource\" WHERE \"NAME\" LIKE '" + prefix + "-%' ORDER BY \"NAME\"";
        try {
            console.get("/queryReport.do?actionToCall=showQueryReport");
            // Saves the query under the prefix as its name, with 25 rows per page.
            console.post("/queryReport.do?actionToCall=getQueryReportDataandSave", "queryname=" + prefix + "&dataperPage=25&operationType=createReport&query=" + urlEncode(query));
            // Reopening the saved report by name must list both computers.
            String page = console.get("/queryReport.do?actionToCall=editQueryReport&viewname=" + prefix).body();
            assertTrue(page, page.contains(prefix + "-A") && page.contains(prefix + "-B"));

            String csv = console.post("/queryReport.do?actionToCall=getCSVFile", "query=" + urlEncode(query)).body();
            // Expected export: a header line of quoted column names, then one quoted line per row,
            // each ending in a newline. For example, prefix QRPC42 gives
            // "NAME","DOMAIN_NETBIOS_NAME", then "QRPC42-A","WORKGROUP", then "QRPC42-B","CORP".
            assertEquals("\"NAME\",\"DOMAIN_NETBIOS_NAME\"\n\"" + prefix + "-A\",\"WORKGROUP\"\n\"" + prefix + "-B\",\"CORP\"\n", csv);
            // Only the PDF signature at the start of the body is checked.
            assertTrue(console.post("/queryReport.do?actionToCall=getPDFFile", "query=" + urlEncode(query)).body().startsWith("%PDF"));
            // A statement that writes is answered with the text "Query Not Allowed" instead of
            // rows.
            assertEquals("Query Not Allowed", console.post("/queryReport.do?actionToCall=getCSVFile", "query=" + urlEncode("DELETE FROM \"Resource\"")).body());
        } finally {
            // The saved query report is found by its display name, which is the prefix.
            TestServer.update("DELETE FROM \"CRSaveViewDetails\" WHERE \"DISPLAY_CRVIEWNAME\" = ?", prefix);
            dropComputers(prefix);
        }
    }

    /** A user who may only read reports gets no query report's rows as CSV or PDF, as he may not run it. */
    @Test
    public void queryReportExportNeedsAReportWriter() throws Exception {
        String tag = "QRR" + System.nanoTime() % 100000;
        // The admin creates a user with only the Report_Read role. Its login id is read now for
        // the deletion in the finally block.
        console.addUser(tag, "Report_Read");
        Object loginId = TestServer.value("SELECT \"LOGIN_ID\" FROM \"AaaLogin\" WHERE \"NAME\" = ?", tag);
        try {
            ConsoleClient reader = ConsoleClient.loggedIn(tag, "Secret#2024x");
            reader.get("/queryReport.do?actionToCall=showQueryReport");
            String query = "query=" + urlEncode("SELECT \"NAME\" FROM \"Resource\"");
            // Both exports answer "User Not Allowed" for this user, whatever the query.
            assertEquals("User Not Allowed", reader.post("/queryReport.do?actionToCall=getCSVFile", query).body());
            assertEquals("User Not Allowed", reader.post("/queryReport.do?actionToCall=getPDFFile", query).body());
        } finally {
            // The delete request must carry the CSRF salt shown on the user management page, so
            // that page is read first.
            String userSalt = shown(console.get("/DCUserManagement.do?actionToCall=ShowUser").body(), "userMgmtPageCsrfPreventionSalt");
            console.post("/DCRoleManagement.do", "actionToCall=DeleteUser&login_id=" + loginId + "&login_name=" + tag
                    + "&login_domain=-&userMgmtPageCsrfPreventionSalt=" + userSalt);
        }
    }

    /** A computer's logons in its inventory, of one kind without a period, are that computer's only. */
    @Test
    public void computerLogonsOfOneKindAreTheComputersOnly() throws Exception {
        String prefix = "UL" + System.nanoTime() % 100000;
        Long[] pcs = computers(prefix);
        // One user resource named prefix-U logs on to both computers.
        Long user = (Long) TestServer.value("INSERT INTO \"Resource\" (\"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,'CORP',2,1) RETURNING \"RESOURCE_ID\"", prefix + "-U");
        try {
            for (Long pc : pcs) {
                TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\") VALUES (?,61)", pc);
                // The logon time is set to the computer's id, so the two logon rows differ.
                TestServer.update("INSERT INTO \"UserLogonInfo\" (\"USER_RESOURCE_ID\", \"COMPUTER_RESOURCE_ID\", \"LOGON_TIME\") VALUES (?,?,?)", user, pc, pc);
            }
            // Asks for the first computer's history in the inventory location, of type logonTime,
            // with no period given.
            JSONArray rows = new JSONObject(console.get("/userlogonTrackingReportTR.do?viewName=CommonUserLogonToComputerHistoryView&viewLocation=inventory&type=logonTime&RESOURCE_ID="
                    + pcs[0]).body()).getJSONArray("rows");
            // Only the first computer's logon may appear, and its first cell is the user's name.
            assertEquals(1, rows.length());
            assertEquals(prefix + "-U", rows.getJSONArray(0).getString(0));
        } finally {
            // Logons and managed rows are removed before the resources they refer to.
            TestServer.update("DELETE FROM \"UserLogonInfo\" WHERE \"USER_RESOURCE_ID\" = ?", user);
            TestServer.update("DELETE FROM \"ManagedComputer\" WHERE \"RESOURCE_ID\" IN (?,?)", pcs[0], pcs[1]);
            TestServer.update("DELETE FROM \"Resource\" WHERE \"RESOURCE_ID\" = ?", user);
            dropComputers(prefix);
        }
    }

    /** Scheduled report: created for a query report as CSV, run now into the task's folder, removed (its name free again). */
    @Test
    public void scheduledReportRunsNowAndIsRemoved() throws Exception {
        String prefix = "SRPC" + System.nanoTime() % 100000;
        computers(prefix);
        // The saved report row is inserted directly: view name is the prefix upper-cased, display
        // name is the prefix, and it holds a query listing only this run's names. Its generated id
        // is used in the schedule.
        Long report = (Long) TestServer.value("INSERT INTO \"CRSaveViewDetails\" (\"CRVIEWNAME\", \"DISPLAY_CRVIEWNAME\", \"QR_QUERY\") VALUES (?,?,?) RETURNING \"CRSAVEVIEW_ID\"",
                prefix.toUpperCase(), prefix, "SELECT \"NAME\" FROM \"Resource\" WHERE \"NAME\" LIKE '" + prefix + "-%' ORDER BY \"NAME\"");
        try {
            // The schedule is sent as URL-encoded JSON; the run itself is triggered by hand below.
            String schedule = urlEncode(new JSONObject().put("scheduleType", "Daily").put("dailyTime", "12/31/2099, 10:30").toString());
            // selectedColList joins the report id and the format number 3 with an underscore,
            // matching reportformat=3. The file read back below ends in .csv.
            console.post("/scheduleReport.do?actionToCall=executeScheduleReport", "reportname=" + prefix + "&description=d&reportformat=3&attachformat=1"
                    + "&isEmailConfigured=false&selectedColList=" + report + "_3&toaddress=&subject=s&content=c&attachlimit=10&exportType=1"
                    + "&criteriaColsList=&attachlimitflag=true&scheduleJsonObj=" + schedule);
            // While the task exists, its name is reported as taken.
            assertEquals("true", console.get("/scheduleReport.do?actionToCall=reportNameExist&reportName=" + prefix).body());
            Long task = (Long) TestServer.value("SELECT \"TASK_ID\" FROM \"TaskDetails\" WHERE \"TASKNAME\" = ?", prefix);

            console.get("/scheduleReport.do?actionToCall=executeScheduledTaskNow&TASK_ID=" + task);
            // The output path is server.home, then ScheduledReports, the task id, and
            // prefix_prefix.csv.
            File file = new File(System.getProperty("server.home"), "webapps/DesktopCentral/ScheduledReports/" + task + "/" + prefix + "_" + prefix + ".csv");
            // Polls up to 50 times at 200 ms, about 10 seconds in all. If the file never appears,
            // reading it below throws.
            for (int i = 0; i < 50 && !file.exists(); i++) {
                Thread.sleep(200);
            }
            // One more pause after the file exists, before its contents are read.
            Thread.sleep(200);
            // Only the NAME column is exported: the header, then A and B in the query's order.
            assertEquals("\"NAME\"\n\"" + prefix + "-A\"\n\"" + prefix + "-B\"\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

            console.get("/scheduleReport.do?actionToCall=removeScheduledTask&tasksToRemove=" + task);
            // Once the task is removed, the same name is reported free again.
            assertEquals("false", console.get("/scheduleReport.do?actionToCall=reportNameExist&reportName=" + prefix).body());
        } finally {
            TestServer.update("DELETE FROM \"CRSaveViewDetails\" WHERE \"CRSAVEVIEW_ID\" = ?", report);
            dropComputers(prefix);
        }
    }

    /** Scheduled report of a saved custom report as a spreadsheet: an Excel workbook (.xlsx) with the report's rows. */
    @Test
    public void scheduledCustomReportIsWrittenAsWorkbook() throws Exception {
        String prefix = "XLPC" + System.nanoTime() % 100000;
        computers(prefix);
        Long name = crColumn("NAME", "dc.common.COMP_NAME");
        // Stays null unless the task is found, so the finally block removes a task only if one was
        // created.
        Long task = null;
        try {
            String view = new JSONObject(console.post("/customReport.do?actionToCall=executeCustomReport", "reportname=" + prefix
                    + "&reportsavetype=desktopcentral.common.run_and_save&selectedsubmodule=Computer&selectedColList=" + name
                    + "&criterialist=c1&c1=" + prefix + "&c1=and&c1=" + name + "&c1=like&c1=&isClone=false&previouscustomreport=&existingcrreportId=").body()).getString("reportName");
            // This schedule refers to the custom report by its VIEWID, where the query report test
            // used the saved row's id.
            Long viewId = (Long) TestServer.value("SELECT \"VIEWID\" FROM \"CRSaveViewDetails\" WHERE \"CRVIEWNAME\" = ?", view);
            String schedule = urlEncode(new JSONObject().put("scheduleType", "Daily").put("dailyTime", "12/31/2099, 10:30").toString());
            // The id and the format number 2 are joined in selectedColList, matching
            // reportformat=2. The file looked for below ends in .xlsx.
            console.post("/scheduleReport.do?actionToCall=executeScheduleReport", "reportname=" + prefix + "&description=d&reportformat=2&attachformat=1"
                    + "&isEmailConfigured=false&selectedColList=" + viewId + "_2&toaddress=&subject=s&content=c&attachlimit=10&exportType=1"
                    + "&criteriaColsList=&attachlimitflag=true&scheduleJsonObj=" + schedule);
            task = (Long) TestServer.value("SELECT \"TASK_ID\" FROM \"TaskDetails\" WHERE \"TASKNAME\" = ?", prefix);
            console.get("/scheduleReport.do?actionToCall=executeScheduledTaskNow&TASK_ID=" + task);
            File file = new File(System.getProperty("server.home"), "webapps/DesktopCentral/ScheduledReports/" + task + "/" + prefix + "_" + prefix + ".xlsx");
            for (int i = 0; i < 50 && !file.exists(); i++) {
                Thread.sleep(200);
            }
            Thread.sleep(200);
            // An .xlsx workbook is a zip package, so it is opened as a ZipFile and its first
            // sheet's XML is read as text.
            try (ZipFile workbook = new ZipFile(file)) {
                String sheet = new String(workbook.getInputStream(workbook.getEntry("xl/worksheets/sheet1.xml")).readAllBytes(), StandardCharsets.UTF_8);
                // Each computer name must appear inside a <t> element of sheet1.xml.
                assertTrue(sheet, sheet.contains("<t>" + prefix + "-A</t>") && sheet.contains("<t>" + prefix + "-B</t>"));
                // The workbook part and the content types part must both be present in the
                // package.
                assertTrue(workbook.getEntry("xl/workbook.xml") != null && workbook.getEntry("[Content_Types].xml") != null);
            }
        } finally {
            if (task != null) {
                console.get("/scheduleReport.do?actionToCall=removeScheduledTask&tasksToRemove=" + task);
            }
            for (Object[] saved : TestServer.query("SELECT \"CRVIEWNAME\" FROM \"CRSaveViewDetails\" WHERE \"DISPLAY_CRVIEWNAME\" = ?", prefix)) {
                new com.me.devicemanagement.framework.server.customreport.CustomReportUtil().deleteExistingCR((String) saved[0], null, false);
            }
            TestServer.update("DELETE FROM \"CRColumns\" WHERE \"COLUMN_ID\" = ?", name);
            dropComputers(prefix);
        }
    }

    /** Report views: a computer's applied configurations (narrowed by type), and the action log narrowed by user. */
    @Test
    public void reportViewsNarrowAsTheirControllersSay() throws Exception {
        String prefix = "CFPC" + System.nanoTime() % 100000;
        Long pc = computers(prefix)[0];
        // base lies between 800,000,000 and 899,999,999; for example, a clock remainder of
        // 12,345,678 gives 812,345,678. Ids base and base+1 serve the two collections.
        long base = 800_000_000L + System.nanoTime() % 100_000_000L;
        // From base 812,345,678 the remainder 345,678 gives config ids 1,345,678 and 2,345,678.
        // Those lie in separate million ranges, so they never clash and fit in an int.
        int[] configs = {(int) (base % 1_000_000) + 1_000_000, (int) (base % 1_000_000) + 2_000_000};
        try {
            // For each i, the loop builds this chain: config parameter, config data, a collection
            // linked to that data, an applied history entry with applied time equal to the id, and
            // an updated history entry on the computer.
            for (int i = 0; i < 2; i++) {
                long id = base + i;
                TestServer.update("INSERT INTO \"ConfigurationParams\" (\"CONFIG_ID\", \"LABEL\") VALUES (?,?)", configs[i], "label" + i);
                TestServer.update("INSERT INTO \"Collection\" (\"COLLECTION_ID\", \"COLLECTION_NAME\", \"IS_CONFIG_COLLECTION\", \"COLLECTION_STATE\") VALUES (?,?,true,0)", id, prefix + i);
                TestServer.update("INSERT INTO \"ConfigData\" (\"CONFIG_DATA_ID\", \"CONFIG_ID\") VALUES (?,?)", id, configs[i]);
                TestServer.update("INSERT INTO \"CfgDataToCollection\" (\"COLLECTION_ID\", \"CONFIG_DATA_ID\") VALUES (?,?)", id, id);
                TestServer.update("INSERT INTO \"AppliedConfigHistory\" (\"HISTORY_ID\", \"CONFIG_DATA_ID\", \"APPLIED_TIME\") VALUES (?,?,?)", id, id, id);
                TestServer.update("INSERT INTO \"UpdatedConfigHistory\" (\"HISTORY_ID\", \"CONFIG_DATA_ID\", \"RESOURCE_ID\") VALUES (?,?,?)", id, id, pc);
            }
            JSONArray all = new JSONObject(console.get("/reportsConfigDetailViewController.do?viewName=ConfigCompDetailTasks&RESOURCE_ID=" + pc).body()).getJSONArray("rows");
            assertEquals(2, all.length());
            // The second collection, whose applied time base+1 is the larger, is expected as the
            // first row.
            assertEquals(prefix + "1", all.getJSONArray(0).getString(0));
            // Passing the first config id as configType must narrow the rows to that
            // configuration's single row.
            JSONArray one = new JSONObject(console.get("/reportsConfigDetailViewController.do?viewName=ConfigCompDetailTasks&RESOURCE_ID=" + pc
                    + "&configType=" + configs[0]).body()).getJSONArray("rows");
            assertEquals(1, one.length());

            // Two events share event id 1: one is logged by the prefix as user name and one by
            // someone-else, both stamped with the current time.
            TestServer.update("INSERT INTO \"EventLog\" (\"EVENT_ID\", \"LOGON_USER_NAME\", \"EVENT_REMARKS\", \"EVENT_TIMESTAMP\") VALUES (1,?,'x',?), (1,'someone-else','y',?)",
                    prefix, System.currentTimeMillis(), System.currentTimeMillis());
            // Filtering by user keeps only the prefix's event, and column 1 of that row carries
            // the user name.
            JSONArray events = new JSONObject(console.get("/DCEventViewerTR.do?viewName=AllEventView&user=" + prefix).body()).getJSONArray("rows");
            assertEquals(1, events.length());
            assertEquals(prefix, events.getJSONArray(0).getString(1));
        } finally {
            // Dependent rows are deleted before the config data, collections and parameters they
            // point to.
            TestServer.update("DELETE FROM \"EventLog\" WHERE \"LOGON_USER_NAME\" IN (?, 'someone-else')", prefix);
            for (String table : new String[] {"UpdatedConfigHistory", "AppliedConfigHistory", "CfgDataToCollection"}) {
                TestServer.update("DELETE FROM \"" + table + "\" WHERE \"CONFIG_DATA_ID\" IN (?,?)", base, base + 1);
            }
            TestServer.update("DELETE FROM \"ConfigData\" WHERE \"CONFIG_DATA_ID\" IN (?,?)", base, base + 1);
            TestServer.update("DELETE FROM \"Collection\" WHERE \"COLLECTION_ID\" IN (?,?)", base, base + 1);
            TestServer.update("DELETE FROM \"ConfigurationParams\" WHERE \"CONFIG_ID\" IN (?,?)", configs[0], configs[1]);
            dropComputers(prefix);
        }
    }

    /**
     * Standard reports opened by their number (user reports, category 1, first report 100): the page
     * names the report's view and shows its category and title as its path; the scheduled report lists
     * the category's reports; a domain's details show its directory rows and domain controllers; a
     * number the catalogue lacks answers the failure page.
     */
    @Test
    public void standardReportsOpenByTheirNumber() throws Exception {
        String prefix = "RC" + System.nanoTime() % 100000;
        // ON CONFLICT DO NOTHING makes the update count 0 when the row already existed and 1 when
        // this test added it. The finally block uses these counts to remove only rows this test
        // inserted.
        int category = TestServer.update("INSERT INTO \"ReportCategory\" (\"CATEGORY_ID\", \"CATEGORY_NAME\") VALUES (1, 'User reports') ON CONFLICT DO NOTHING");
        int sub = TestServer.update("INSERT INTO \"ReportSubCategory\" VALUES (1, 1, '1', 'General') ON CONFLICT DO NOTHING");
        // views is 2 only when both report rows, 100 and 101, were new.
        int views = TestServer.update("INSERT INTO \"ViewParams\" VALUES (100, 1, 'All users', 'AllUsersView', '/adReport.do?actionToCall=userList', 'Every user'),"
                + " (101, 1, 'Inactive users', 'InactiveUsersView', '/adReport.do?actionToCall=userList', 'Users not seen') ON CONFLICT DO NOTHING");
        // The domain and its domain controller share the prefix as their domain name.
        Long domain = (Long) TestServer.value("INSERT INTO \"Resource\" (\"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,5,1) RETURNING \"RESOURCE_ID\"", prefix, prefix);
        Long dc = (Long) TestServer.value("INSERT INTO \"Resource\" (\"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,3,1) RETURNING \"RESOURCE_ID\"", prefix + "-DC", prefix);
        try {
            TestServer.update("INSERT INTO \"ADResource\" (\"RESOURCE_ID\", \"DOMAIN_NAME\", \"CREATION_TIME\", \"MODIFIED_TIME\") VALUES (?,?,1,1)", domain, prefix + ".example");
            TestServer.update("INSERT INTO \"ADContainer\" VALUES (?, ?)", domain, prefix + ".example/");
            TestServer.update("INSERT INTO \"ADDomainController\" (\"RESOURCE_ID\", \"OPERATION_MODE\") VALUES (?, 'Native')", dc);
            // The category name is read back rather than assumed, because rows that already
            // existed may differ from the ones written above.
            String categoryName = (String) TestServer.value("SELECT c.\"CATEGORY_NAME\" FROM \"ViewParams\" v JOIN \"ReportSubCategory\" s ON s.\"SUB_CATEGORY_ID\" = v.\"SUB_CATEGORY_ID\""
                    + " JOIN \"ReportCategory\" c ON c.\"CATEGORY_ID\" = s.\"CATEGORY_ID\" WHERE v.\"VIEW_ID\" = 100");
            // Title and view name of report 101, as the page is expected to show them.
            Object[] report = TestServer.query("SELECT \"TITLE\", \"VIEW_NAME\" FROM \"ViewParams\" WHERE \"VIEW_ID\" = 101").get(0);

            String page = console.get("/adReport.do?actionToCall=userList&selectedTreeElem=101&reportCategory=1").body();
            assertTrue(page.contains("<th>viewName</th><td>" + report[1] + "</td>"));
            assertTrue(page.contains("<th>pathName</th><td>" + categoryName + "</td>"));
            assertTrue(page.contains("<th>pathName</th><td>" + report[0] + "</td>"));
            // The scheduled report's list gives each report as id::title::...; report 101 must
            // appear in it.
            assertTrue(console.get("/scheduleReport.do?actionToCall=getReportList&reportCategory=1&isedit=false&selectedReports=").body().contains("101::" + report[0] + "::"));
            // The domain's details must show its container path and the domain controller's name.
            String details = console.get("/reportTab.do?actionToCall=containerDetails&selectedTreeElem=100&reportCategory=1&RESOURCE_ID=" + domain).body();
            assertTrue(details.contains(prefix + ".example/") && details.contains(prefix + "-DC"));
            // Tree element 99999 is not among the reports inserted here and must answer the
            // failure page.
            assertTrue(console.get("/adReport.do?actionToCall=userList&selectedTreeElem=99999&reportCategory=1").body().contains("ERROR_CODE"));
        } finally {
            // AD rows are removed before the Resource rows they refer to.
            for (String table : new String[] {"ADDomainController", "ADContainer", "ADResource", "Resource"}) {
                TestServer.update("DELETE FROM \"" + table + "\" WHERE \"RESOURCE_ID\" IN (?,?)", domain, dc);
            }
            // Report rows are deleted only when both were inserted by this test.
            if (views == 2) {
                TestServer.update("DELETE FROM \"ViewParams\" WHERE \"VIEW_ID\" IN (100, 101)");
            }
            if (sub > 0) {
                TestServer.update("DELETE FROM \"ReportSubCategory\" WHERE \"SUB_CATEGORY_ID\" = 1 AND \"CATEGORY_ID\" = 1");
            }
            if (category > 0) {
                TestServer.update("DELETE FROM \"ReportCategory\" WHERE \"CATEGORY_ID\" = 1");
            }
        }
    }

    /** The directory computers graph of one domain counts the domain's AD computers. */
    @Test
    public void directoryComputerGraphCountsTheDomainsComputers() throws Exception {
        String prefix = "AG" + System.nanoTime() % 100000;
        // The computer's domain name is the prefix, so the graph asked for that domain counts only
        // it.
        Long pc = (Long) TestServer.value("INSERT INTO \"Resource\" (\"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,1,1) RETURNING \"RESOURCE_ID\"", prefix + "-PC", prefix);
        try {
            TestServer.update("INSERT INTO \"ADComputer\" (\"RESOURCE_ID\", \"OS_NAME\") VALUES (?, 'Windows 7 Professional')", pc);
            String page = console.get("/adReport.do?actionToCall=getComputerReportGraph&selectedTreeElem=1110&reportCategory=200&domainName=" + prefix).body();
            // The one AD computer is counted once under AllOS and once under Windows7.
            assertTrue(page, page.contains("<tr><th>AllOS</th><td>1</td></tr>") && page.contains("<tr><th>Windows7</th><td>1</td></tr>"));
        } finally {
            TestServer.update("DELETE FROM \"ADComputer\" WHERE \"RESOURCE_ID\" = ?", pc);
            TestServer.update("DELETE FROM \"Resource\" WHERE \"RESOURCE_ID\" = ?", pc);
        }
    }

    /** A standard report's PDF without a computer lists the rows of the report's view (74: computers waiting for a reboot). */
    @Test
    public void standardReportPdfListsItsRows() throws Exception {
        String prefix = "RB" + System.nanoTime() % 100000;
        Long[] ids = computers(prefix);
        try {
            // Only computer A is managed and marked in the reboot table, so its name must appear
            // in the PDF of report 74.
            TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\") VALUES (?,61)", ids[0]);
            TestServer.update("INSERT INTO \"ResourceToRebootDetails\" VALUES (?, true)", ids[0]);
            // The raw PDF bytes are parsed, and the first page's text is searched for the name.
            PdfReader pdf = new PdfReader(console.bytes("/servlets/PDFGenerationServlet?toolID=74"));
            assertTrue(new PdfTextExtractor(pdf).getTextFromPage(1).contains(prefix + "-A"));
        } finally {
            TestServer.update("DELETE FROM \"ResourceToRebootDetails\" WHERE \"RESOURCE_ID\" = ?", ids[0]);
            TestServer.update("DELETE FROM \"ManagedComputer\" WHERE \"RESOURCE_ID\" = ?", ids[0]);
            dropComputers(prefix);
        }
    }

    /** The report settings of a customer seen for the first time: logon tracking on, its history kept 30 days. */
    @Test
    public void reportSettingsKeepLogonHistoryThirtyDays() throws Exception {
        // With customer 1's logon settings removed, the page is expected to show a logon history
        // period of 30 and logon reporting enabled.
        TestServer.update("DELETE FROM \"ADUserLogonConfig\" WHERE \"CUSTOMER_ID\" = 1");
        String page = console.get("/reportSettings.do?actionToCall=showSettingsPage").body();
        assertTrue(page.contains("<th>USER_LOGON_HISTORY_PERIOD</th><td>30</td>"));
        assertTrue(page.contains("<th>ENABLE_USER_LOGON_REPORT</th><td>true</td>"));
    }

    /** MSP billing: a service plan is added, a second of the same name refused, and it may be deleted while no customer uses it. */
    @Test
    public void servicePlansAreAddedOnceAndDeleted() throws Exception {
        String plan = "Plan" + System.nanoTime() % 100000;
        try {
            // The add form must offer the US Dollar currency.
            assertTrue(console.get("/servicePlanManagement.do?actionToCall=addServicePlanForm&isAdd=true").body().contains("US Dollar"));
            String form = "isAdd=true&servicePlanName=" + plan + "&costPerDevice=4&currency=USD";
            // Posting the same form twice: the first answers Success:, and the second is refused
            // with Error: because the name is taken.
            assertTrue(console.post("/servicePlanManagement.do?actionToCall=addServicePlan", form).body().startsWith("Success:"));
            assertTrue(console.post("/servicePlanManagement.do?actionToCall=addServicePlan", form).body().startsWith("Error:"));
            // The id of the active plan with this name is used for the deletion checks.
            Long id = (Long) TestServer.value("SELECT \"PLAN_ID\" FROM \"ServicePlan\" WHERE \"NAME\" = ? AND \"IS_ACTIVE\"", plan);
            // Deletion is allowed, answered as "true" after trimming, because no customer uses the
            // plan.
            assertEquals("true", console.get("/servicePlanManagement.do?actionToCall=validatePlanDeletion&servicePlanId=" + id).body().trim());
            assertTrue(console.get("/servicePlanManagement.do?actionToCall=deleteServicePlan&servicePlanId=" + id).body().startsWith("Success"));
            // After deletion, the plan is no longer offered for association.
            assertFalse(console.get("/servicePlanManagement.do?actionToCall=associateServicePlanForm").body().contains(plan));
        } finally {
            // Removes rows with the plan's name, whatever their active flag.
            TestServer.update("DELETE FROM \"ServicePlan\" WHERE \"NAME\" = ?", plan);
        }
    }

    /** The site report (14) of a site with a subnet: the subnet's row carries the computer list and its design file. */
    @Test
    public void siteReportSubnetRowCarriesItsComputerList() throws Exception {
        String name = "Site" + System.nanoTime() % 100000;
        Long site = (Long) TestServer.value("INSERT INTO \"Resource\" (\"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,'CORP',6,1) RETURNING \"RESOURCE_ID\"", name);
        Long subnet = (Long) TestServer.value("INSERT INTO \"Resource\" (\"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,'CORP',8,1) RETURNING \"RESOURCE_ID\"", name + "-net");
        TestServer.update("INSERT INTO \"ADResource\" (\"RESOURCE_ID\", \"NAME\") VALUES (?,?),(?,?)", site, name, subnet, name + "-net");
        TestServer.update("INSERT INTO \"ADSubnet\" (\"SUBNET_ID\", \"RESOURCE_ID\", \"SUBNET_MASK\") VALUES (?,?,'255.255.255.0')", name + "/24", subnet);
        TestServer.update("INSERT INTO \"ADSubnetToSiteRel\" (\"SUBNET_RESOURCE_ID\", \"SITE_RESOURCE_ID\") VALUES (?,?)", subnet, site);
        // Report parameters: the site's id as a string, and the design file named for the subnet's
        // computer list.
        HashMap map = new HashMap();
        map.put("RESOURCE_ID", String.valueOf(site));
        map.put("configParameterFile", "subnetComputers.jasper");
        // The provider for report 14 is built with a request made by the server helper from an
        // empty map, then cast to the implementation to reach its table model.
        TableModel rows = ((ReportDataProviderImpl) ReportExporter.getInstance().getReportDataProvider(14, map, TestServer.request(new HashMap<>(), null))).getTableModel();
        // Joins row 0's column 0, its column 4, and whether column 5 holds a ReportDataProvider.
        // For the site Site42 this gives "Site42/24 subnetComputers.jasper true".
        assertEquals(name + "/24 subnetComputers.jasper true", rows.getValueAt(0, 0) + " " + rows.getValueAt(0, 4)
                + " " + (rows.getValueAt(0, 5) instanceof ReportDataProvider));
    }
}
