/*
 * Exercises the inventory side of the web application in two ways: XML posts like an agent's to
 * the servlets, and console or REST requests through one admin session. Each test seeds its own
 * rows, with ids derived from BASE, then posts or requests and reads the database, the JSON
 * answers or the rule files written under server.home. Some agent posts are processed after the
 * response, so those tests poll with await rather than reading at once. params and wmi assemble
 * the XML elements the servlets read, and computer creates the managed computer record that a test
 * reports on.
 */
package com.adventnet.sym.webclient.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * The inventory jobs as a logged-in user and the agents run them on the web application: the
 * agents' posts (inventory, scan status, USB, power, user logon) through their servlets and queues
 * to the tables, the inventory views, software groups, licences, prohibited software, scan now,
 * file-scan rules and their file for agents, and the inventory REST resources.
 */
public class InventoryJobsTest {

    /**
     * The shared admin session; send builds every request from it and adds the customer header.
     */
    private static ConsoleClient console;
    /**
     * A run-dependent base keeps one run's ids and labels apart from rows left by earlier runs.
     * Each test adds its own offset, from 1 to 18, so tests in one run never share an id.
     */
    private static final long BASE = 600_000_000L + System.nanoTime() % 100_000_000L;

    @BeforeClass
    public static void login() throws Exception {
        console = ConsoleClient.loggedInAdmin();
    }

    /**
     * Sets X-Customer 1 on every request and Accept only when one is given. With a body it makes a
     * POST of the given content type, otherwise a GET. The REST resources choose their answer by
     * the versioned media type in Accept.
     */
    private static HttpResponse<String> send(String path, String type, String body, String accept) throws Exception {
        HttpRequest.Builder b = console.request(path).header("X-Customer", "1");
        if (accept != null) {
            b.header("Accept", accept);
        }
        b = body == null ? b.GET() : b.header("Content-Type", type).POST(HttpRequest.BodyPublishers.ofString(body));
        return console.send(b);
    }

    /**
     * A plain GET through send that answers the body text.
     */
    private static String get(String path) throws Exception {
        return send(path, null, null, null).body();
    }

    /**
     * Posts XML the way an agent does and answers the body text.
     */
    private static String agentPost(String path, String xml) throws Exception {
        return send(path, "text/xml", xml, null).body();
    }

    /** Waits for a queue's processor: the query answers the expected text within 15 s. */
    private static void await(String expected, String sql, Object... args) throws Exception {
        // Polls 150 times with a 100 ms sleep between tries, about 15 s in all. It compares
        // String.valueOf of the value, so counts compare as text such as "2" and a missing row
        // reads as "null". After the last try, assertEquals reports the query and the last value
        // seen.
        Object v = null;
        for (int i = 0; i < 150; i++) {
            v = TestServer.value(sql, args);
            if (expected.equals(String.valueOf(v))) {
                return;
            }
            Thread.sleep(100);
        }
        assertEquals(sql, expected, String.valueOf(v));
    }

    /**
     * Takes names and values in alternating order, so an odd number of arguments throws
     * ArrayIndexOutOfBoundsException. Each pair becomes one AgentParams element with
     * AGENT_PARAM_ID 1; for example, params("A", "1") gives one element with PARAM_NAME "A" and
     * PARAM_VALUE "1".
     */
    private static String params(String... nameValues) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < nameValues.length; i += 2) {
            sb.append("<AgentParams AGENT_PARAM_ID=\"1\" PARAM_NAME=\"").append(nameValues[i]).append("\" PARAM_VALUE=\"")
                    .append(nameValues[i + 1]).append("\"/>");
        }
        return sb.toString();
    }

    /**
     * One fetched property value with USER_ID fixed at 0. The tests give all properties of one
     * object the same index, such as 1 and 2 for two programs.
     */
    private static String wmi(int cls, int prop, int index, String value) {
        return "<WMIFetchedValue CLASS_ID=\"" + cls + "\" PROPERTY_ID=\"" + prop + "\" INDEX=\"" + index
                + "\" USER_ID=\"0\" PROPERTY_VALUE=\"" + value + "\"/>";
    }

    /** A managed Windows computer of the default customer in the domain INVTEST. */
    private static long computer(long id) throws Exception {
        // The id is both the resource id and the name suffix, so the computer is named pc followed
        // by its id. These are plain inserts without a conflict clause, so each id works only once
        // per database, which BASE and the per-test offsets provide.
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,?,?,?)",
                id, "pc" + id, "INVTEST", 1, 1L);
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\", \"INSTALLATION_STATUS\") VALUES (?,?,?)", id, 61, 22);
        TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\", \"OS_PLATFORM\") VALUES (?,?)", id, 1);
        return id;
    }

    /**
     * A full scan an agent posts: a processor, two programs and the operating system (the program
     * its property 117 points at, with its product id) reach the hardware, software and OS tables.
     */
    @Test
    public void inventoryPostFillsHardwareAndSoftware() throws Exception {
        long res = computer(BASE + 1);
        // The Resource element and the parameters name the same computer, domain, customer and
        // resource id that the servlet's query string carries.
        String xml = "<Inventory><Resource NAME=\"pc" + res + "\" DOMAIN_NETBIOS_NAME=\"INVTEST\" CUSTOMER_ID=\"1\"/>" + params("COMPUTER_NAME", "pc" + res, "DOMAIN_NETBIOS_NAME", "INVTEST", "CUSTOMER_ID", "1", "RESOURCE_ID", String.valueOf(res))
                + wmi(20, 2002, 1, "pc" + res) + wmi(20, 2008, 1, "Latitude") + wmi(20, 2007, 1, "Dell Inc.") + wmi(20, 2011, 1, "2") + wmi(20, 2012, 1, "17179869184")
                + wmi(1, 101, 1, "Windows 10 Pro") + wmi(1, 102, 1, "10.0") + wmi(1, 103, 1, "-") + wmi(1, 104, 1, "Microsoft")
                + wmi(1, 117, 1, "3") + wmi(1, 119, 1, "C:") + wmi(1, 120, 1, "en-US") + wmi(1, 121, 1, "1")
                + wmi(3, 301, 1, "CPU " + res) + wmi(3, 304, 1, "GenuineIntel") + wmi(3, 303, 1, "3000") + wmi(3, 311, 1, "OK") + wmi(3, 312, 1, "CPU0")
                + wmi(3, 309, 1, "x64") + wmi(3, 313, 1, "4")
                + wmi(2, 201, 1, "BIOS " + res) + wmi(2, 202, 1, "Dell Inc.") + wmi(2, 203, 1, "A12") + wmi(2, 204, 1, "OK") + wmi(2, 205, 1, "1600000000000") + wmi(2, 206, 1, "SN" + res)
                + wmi(18, 1801, 1, "Editor " + res) + wmi(18, 1802, 1, "1.0") + wmi(18, 1803, 1, "Acme") + wmi(18, 1806, 1, "Frequently Used") + wmi(18, 1811, 1, "{E-" + res + "}")
                + wmi(18, 1801, 2, "Viewer " + res) + wmi(18, 1802, 2, "2.0") + wmi(18, 1803, 2, "Acme") + wmi(18, 1806, 2, "Rarely Used") + wmi(18, 1811, 2, "{V-" + res + "}")
                + wmi(18, 1801, 3, "Windows 10 Pro") + wmi(18, 1802, 3, "10.0") + wmi(18, 1803, 3, "Microsoft") + wmi(18, 1806, 3, "Frequently Used") + wmi(18, 1807, 3, "-") + wmi(18, 1810, 3, "00330-" + res) + wmi(18, 1811, 3, "-")
                + "</Inventory>";
        // The answer is not checked, because the tables fill after the post; the scan status is
        // awaited before any table is read.
        agentPost("/servlets/InventoryServlet?computer=pc" + res + "&domain=INVTEST&customerId=1&resourceid=" + res + "&auditid=1", xml);
        await("2", "SELECT \"SCAN_STATUS\" FROM \"InvClientScanStatus\" WHERE \"RESOURCE_ID\"=?", res);
        assertEquals("3000", String.valueOf(TestServer.value("SELECT p.\"CLOCK_SPEED\" FROM \"InvProcessor\" p JOIN \"InvComponent\" c ON c.\"COMPONENT_ID\"=p.\"COMPONENT_ID\" WHERE c.\"COMPUTER_ID\"=?", res)));
        // Three installed programs: the two applications and the operating system entry at index
        // 3.
        assertEquals("3", String.valueOf(TestServer.value("SELECT COUNT(*) FROM \"InvSWInstalled\" WHERE \"COMPUTER_ID\"=?", res)));
        // The OS relation row must point at the English (United States) language and a Licensed
        // status, both derived from the class 1 values posted above.
        assertEquals("English (United States) Licensed", String.valueOf(TestServer.value("SELECT l.\"DESCRIPTION\" || ' ' || s.\"LICENSE_STATUS\" FROM \"InvComputerOSRel\" r"
                + " JOIN \"InvOSLanguage\" l ON l.\"LANGUAGE_ID\"=r.\"LANGUAGE_ID\" JOIN \"InvOSLicenseStatus\" s ON s.\"LICENSE_STATUS_ID\"=r.\"LICENSE_STATUS_ID\" WHERE r.\"COMPUTER_ID\"=?", res)));
        // The OS resource must report the OS name together with the product id posted for the
        // matching program at index 3, that is "Windows 10 Pro 00330-" followed by the id.
        JSONObject os = new JSONObject(send("/api/inventory/computers/" + res + "/osInformation", null, null, "application/osInformation.v1+json").body());
        assertEquals(os.toString(), "Windows 10 Pro 00330-" + res, os.get("operatingSystem") + " " + os.get("productID"));
        JSONObject summary = new JSONObject(send("/api/inventory/computers/" + res + "/summary", null, null, "application/computerSummary.v1+json").body());
        assertEquals(summary.toString(), "C:", summary.getJSONObject("osSummary").get("installedSystemDrive"));

        String hw = send("/api/inventory/computers/" + res + "/processor", null, null, "application/hardwareInfo.v1+json").body();
        assertTrue(hw, new JSONObject(hw).getJSONArray("processorDetails").getJSONObject(0).get("hardwareName").equals("CPU " + res));
        String bios = send("/api/inventory/computers/" + res + "/bios", null, null, "application/hardwareInfo.v1+json").body();
        assertEquals(bios, "A12", new JSONObject(bios).getJSONArray("biosDetails").getJSONObject(0).get("biosVersion"));
        // Once a scan is stored, the software summary page must show invScanDone as true.
        assertEquals("true", ConsoleClient.shown(get("/inventoryTab.do?actionToCall=showSoftwareSummary"), "invScanDone"));
    }

    /** A processor as the agent posts it, with the properties a rescan compares. */
    private static String processor(int index) {
        // The name and the device id include the index: processor(1) is CPU 1 with device CPU1,
        // processor(2) is CPU 2 with device CPU2, and every other property is the same for both.
        return wmi(3, 301, index, "CPU " + index) + wmi(3, 303, index, "3000") + wmi(3, 304, index, "GenuineIntel") + wmi(3, 305, index, "1") + wmi(3, 307, index, "S") + wmi(3, 308, index, "-")
                + wmi(3, 310, index, "V") + wmi(3, 311, index, "OK") + wmi(3, 312, index, "CPU" + index) + wmi(3, 313, index, "4");
    }

    /**
     * A rescan without a program and a processor: the scan's history details list both as removed (and not the processor
     * kept, whose name another maker's hardware has too); neither is shown any more (their rows go with their InvComponent row).
     */
    @Test
    public void rescanListsRemovedHardwareAndSoftware() throws Exception {
        long res = computer(BASE + 11);
        // A second maker gets a hardware entry named CPU 1 of component type 3, the same name as
        // the processor both scans keep, and the history details must not list that entry as
        // removed.
        TestServer.update("INSERT INTO \"InvManufacturer\" (\"MANUFACTURER_ID\", \"MANUFACTURER_NAME\") VALUES (?,?)", res, "Other " + res);
        TestServer.update("INSERT INTO \"InvHW\" (\"HW_NAME\", \"COMPONENT_TYPE\", \"CUSTOMER_ID\", \"MANUFACTURER_ID\") VALUES (?,?,?,?)", "CPU 1", 3, 1L, res);
        String path = "/servlets/InventoryServlet?computer=pc" + res + "&domain=INVTEST&customerId=1&resourceid=" + res + "&auditid=1";
        // The part shared by both scans: the computer, processor 1 and the Editor program, left
        // without its closing tag so that each post can append to it.
        String scan = "<Inventory><Resource NAME=\"pc" + res + "\" DOMAIN_NETBIOS_NAME=\"INVTEST\" CUSTOMER_ID=\"1\"/>" + params("COMPUTER_NAME", "pc" + res, "DOMAIN_NETBIOS_NAME", "INVTEST", "CUSTOMER_ID", "1", "RESOURCE_ID", String.valueOf(res))
                + wmi(20, 2002, 1, "pc" + res) + wmi(20, 2007, 1, "Dell Inc.") + wmi(20, 2012, 1, "17179869184") + processor(1) + wmi(18, 1801, 1, "Editor") + wmi(18, 1802, 1, "1.0") + wmi(18, 1803, 1, "Acme") + wmi(18, 1806, 1, "Frequently Used") + wmi(18, 1811, 1, "{E}");
        // The first scan adds processor 2 and VLC before closing.
        agentPost(path, scan + processor(2) + wmi(18, 1801, 2, "VLC") + wmi(18, 1802, 2, "3.0") + wmi(18, 1803, 2, "VideoLAN") + wmi(18, 1806, 2, "Rarely Used") + wmi(18, 1811, 2, "{VLC}") + "</Inventory>");
        await("2", "SELECT \"SCAN_STATUS\" FROM \"InvClientScanStatus\" WHERE \"RESOURCE_ID\"=?", res);
        // The second scan holds only the shared part, so processor 2 and VLC are missing from it.
        agentPost(path, scan + "</Inventory>");
        // Waits for the second scan's processing by polling until two history rows with
        // OPERATION_TYPE 3 exist for the computer.
        await("2", "SELECT COUNT(*) FROM \"InvAuditHistory\" WHERE \"COMPUTER_ID\"=? AND \"OPERATION_TYPE\"=3", res);
        // The largest AUDIT_ID is the latest history entry, and the details are fetched for that
        // entry.
        Object audit = TestServer.value("SELECT MAX(\"AUDIT_ID\") FROM \"InvAuditHistory\" WHERE \"COMPUTER_ID\"=?", res);
        JSONObject details = new JSONObject(send("/api/inventory/computers/" + res + "/historyDetails?auditID=" + audit, null, null, "application/scanHistoryDetailInfo.v1+json").body());
        JSONObject sw = details.getJSONArray("softwareRemovedList").getJSONObject(0);
        // Joins the first removed hardware name, the first removed software name and its usage
        // into one string, so a single comparison checks all three.
        assertEquals(details.toString(), "CPU 2 VLC Rarely Used", details.getJSONArray("hardwareRemovedList").getJSONObject(0).get("hardwareName")
                + " " + sw.get("softwareName") + " " + sw.get("softwareUsage"));
        String hw = send("/api/inventory/computers/" + res + "/processor", null, null, "application/hardwareInfo.v1+json").body();
        // Only one processor remains, and VLC must no longer have an InvSWInstalled row.
        assertEquals(hw, 1, new JSONObject(hw).getJSONArray("processorDetails").length());
        assertEquals("0", String.valueOf(TestServer.value("SELECT COUNT(*) FROM \"InvSWInstalled\" i JOIN \"InvSW\" s ON s.\"SOFTWARE_ID\"=i.\"SOFTWARE_ID\" WHERE i.\"COMPUTER_ID\"=? AND s.\"SOFTWARE_NAME\"=?", res, "VLC")));
    }

    /** A scan that failed on the computer: the status stays failed and keeps the agent's error code. */
    @Test
    public void failedScanPostKeepsErrorCode() throws Exception {
        long res = computer(BASE + 2);
        // The query string carries only the failed status and the customer; the computer and the
        // error are named in the parameters.
        agentPost("/servlets/InventoryServlet?scanstatus=failed&customerId=1", "<S>" + params("COMPUTER_NAME", "pc" + res,
                "DOMAIN_NETBIOS_NAME", "INVTEST", "CUSTOMER_ID", "1", "RESOURCE_ID", String.valueOf(res), "ERROR_CODE", "2004", "REMARKS", "dc.inv.scan.failed") + "</S>");
        // Read at once, without await; the row must show SCAN_STATUS 0 with ERROR_CODE 2004.
        List<Object[]> rows = TestServer.query("SELECT \"SCAN_STATUS\", \"ERROR_CODE\" FROM \"InvClientScanStatus\" WHERE \"RESOURCE_ID\"=?", res);
        assertEquals("0 2004", rows.get(0)[0] + " " + rows.get(0)[1]);
    }

    /** A file-scan rule changed and then deleted keeps no link to its old file types, and no extensions. */
    @Test
    public void deletedFileScanRuleTakesItsRows() throws Exception {
        String name = "Gone" + BASE;
        get("/inventoryFileScanRules.do?actionToCall=addOrEditRule&mode=new&ruleName=" + name + "&fileExtension=.mp4,avi");
        Object rule = TestServer.value("SELECT \"RULE_ID\" FROM \"InvFileScanRules\" WHERE \"RULE_NAME\"=?", name);
        // Two counts joined into one string: links to file types and stored extensions, with both
        // subqueries bound to the same rule id.
        String links = "SELECT (SELECT COUNT(*) FROM \"InvFileScanRulesToFileTypesRel\" WHERE \"RULE_ID\"=?) || ' ' || (SELECT COUNT(*) FROM \"InvFileScanRulesExtn\" WHERE \"RULE_ID\"=?)";
        get("/inventoryFileScanRules.do?actionToCall=addOrEditRule&mode=update&ruleID=" + rule + "&ruleName=" + name + "&fileExtension=.mkv");
        // The rule was added with .mp4 and avi and then updated to .mkv alone, so it must hold one
        // link and one extension, "1 1".
        assertEquals("1 1", TestServer.value(links, rule, rule));
        get("/inventoryFileScanRules.do?actionToCall=ModifyRule&action=dc.js.inv.swm.DELETE_RULE_SUCC&selectedRule=" + rule);
        // Deleting the rule must take both kinds of rows with it, giving "0 0".
        assertEquals("0 0", TestServer.value(links, rule, rule));
    }

    /** An agent reports a failed uninstallation of a software: the installation keeps the status and remarks. */
    @Test
    public void uninstallStatusPostIsStored() throws Exception {
        long res = computer(BASE + 10);
        // The software id also serves as the component id, so one number ties the InvSW,
        // InvComponent and InvSWInstalled rows together.
        long sw = BASE + 10;
        TestServer.update("INSERT INTO \"InvComputer\" (\"COMPUTER_ID\") VALUES (?)", res);
        TestServer.update("INSERT INTO \"InvSW\" (\"SOFTWARE_ID\", \"SOFTWARE_NAME\", \"CUSTOMER_ID\") VALUES (?,?,?)", sw, "Tool " + sw, 1L);
        TestServer.update("INSERT INTO \"InvComponent\" (\"COMPONENT_ID\", \"COMPUTER_ID\", \"COMPONENT_CATEGORY\") VALUES (?,?,?)", sw, res, 3);
        TestServer.update("INSERT INTO \"InvSWInstalled\" (\"COMPONENT_ID\", \"COMPUTER_ID\", \"SOFTWARE_ID\") VALUES (?,?,?)", sw, res, sw);
        // isUninstalled=false appears both in the query string and in the parameters, and the
        // REMARKS key is wrapped in i18n markers.
        agentPost("/servlets/InventoryStatusUpdateServlet?computer=pc" + res + "&domain=INVTEST&customerId=1&swID=" + sw + "&isUninstalled=false",
                "<U>" + params("COMPUTER_NAME", "pc" + res, "DOMAIN_NETBIOS_NAME", "INVTEST", "CUSTOMER_ID", "1", "SOFTWARE_ID", String.valueOf(sw),
                        "USER_SID", "--", "IS_UNINSTALLED", "false", "REMARKS", "[i18n]dc.inv.uninstall.failed[/i18n]") + "</U>");
        // The stored status is a message key and is compared as text.
        await("dc.db.som.status.uninstallation_failed", "SELECT \"UNINSTALL_STATUS\" FROM \"InvSWInstalled\" WHERE \"COMPONENT_ID\"=?", sw);
    }

    /** USB, power and user logon posts of the agents reach their history tables. */
    @Test
    public void usbPowerAndLogonPostsAreStored() throws Exception {
        long res = computer(BASE + 3);
        // The USB times are posted in seconds and read back in milliseconds: a removal at
        // 1700000600 must read as 1700000600000, which is 600 s after insertion and matches
        // TIME_DURATION.
        agentPost("/servlets/USBReportServlet", "<U>" + params("COMPUTER_NAME", "pc" + res, "DOMAIN_NETBIOS_NAME", "INVTEST", "CUSTOMER_ID", "1",
                "REPORT_TYPE", "1", "EVENT_TIME", "1700000000", "RESOURCE_ID", String.valueOf(res), "REMOTE_OFFICE_ID", "0")
                + "<InvAgentUSBDeviceEvents RESOURCE_ID=\"" + res + "\" DEVICE_EVENT_TIME=\"1700000000\" DEVICE_INSERTED_TIME=\"1700000000\" DEVICE_REMOVED_TIME=\"1700000600\""
                + " DEVICE_EVENT_TYPE=\"1\" TIME_DURATION=\"600\" DEVICE_INSTANCE_ID=\"USB\\" + res + "\" DEVICE_MANUFACTURER=\"SanDisk\" DEVICE_TYPE=\"Mass Storage\"/></U>");
        await("1700000600000", "SELECT \"DEVICE_REMOVED_TIME\" FROM \"InvUSBDeviceEvents\" WHERE \"RESOURCE_ID\"=?", res);

        // Two power events, of types 1 and 2 and 1 ms apart, must both be stored, so the count
        // reaches 2.
        for (int event = 1; event <= 2; event++) {
            agentPost("/servlets/StatusUpdateServlet?actionToCall=POWER&computerName=pc" + res + "&domainName=INVTEST&customerId=1",
                    "<P>" + params("RESOURCE_ID", String.valueOf(res), "EVENT_TYPE", String.valueOf(event), "EVENT_TIME", String.valueOf(1_700_000_000_000L + event)) + "</P>");
        }
        await("2", "SELECT COUNT(*) FROM \"ComputerPowerEvtHistory\" WHERE \"RESOURCE_ID\"=?", res);

        String user = "user" + res;
        // The logon parameters; the logoff post below reuses them with the quoted apply type
        // switched and the time moved 3,600,000 ms, one hour, later.
        String logon = params("USERNAME", user, "NAME", "pc" + res, "DOMAIN_NETBIOS_NAME", "INVTEST", "USERDOMAIN", "INVTEST", "LOGONSERVER", "DC1",
                "APPLY_TYPE", "logon", "CUSTOMER_ID", "1", "EXECUTIONTIME", "1700000000000");
        agentPost("/servlets/StatusUpdateServlet?actionToCall=ULH&customerId=1", "<L>" + logon + "</L>");
        // After the logon, LOGOFF_TIME is 0 on the record found through the user resource's name.
        await("0", "SELECT i.\"LOGOFF_TIME\" FROM \"UserLogonInfo\" i JOIN \"Resource\" r ON r.\"RESOURCE_ID\"=i.\"USER_RESOURCE_ID\" WHERE r.\"NAME\"=?", user);
        agentPost("/servlets/StatusUpdateServlet?actionToCall=ULH&customerId=1",
                "<L>" + logon.replace("\"logon\"", "\"logoff\"").replace("1700000000000", "1700003600000") + "</L>");
        // The logoff must set LOGOFF_TIME on the same record to the posted time.
        await("1700003600000", "SELECT i.\"LOGOFF_TIME\" FROM \"UserLogonInfo\" i JOIN \"Resource\" r ON r.\"RESOURCE_ID\"=i.\"USER_RESOURCE_ID\" WHERE r.\"NAME\"=?", user);
    }

    /** A power event with the period it reports: the login report of its computer and day lists the period, and within a time range. */
    @Test
    public void loginReportListsPowerEvents() throws Exception {
        long res = computer(BASE + 12);
        // Midnight of a fixed day in the JVM's default zone, so the clock times the report shows
        // come out as written below whatever the zone is.
        long day = java.time.LocalDate.of(2024, 3, 5).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Boot is at day + 32,400,000 ms (9 h, so 09:00), and shutdown and event time are at day +
        // 37,800,000 ms (10.5 h, so 10:30). The span between them is 5,400,000 ms, shown as 01:30.
        agentPost("/servlets/StatusUpdateServlet?actionToCall=POWER&computerName=pc" + res + "&domainName=INVTEST&customerId=1", "<P>" + params("RESOURCE_ID", String.valueOf(res),
                "EVENT_TYPE", "2", "EVENT_TIME", String.valueOf(day + 37_800_000L), "BOOTUP_TIME", String.valueOf(day + 32_400_000L), "SHUTDOWN_TIME", String.valueOf(day + 37_800_000L)) + "</P>");
        await("1", "SELECT COUNT(*) FROM \"ComputerPowerEvtHistory\" WHERE \"RESOURCE_ID\"=?", res);
        String report = "/powerReport.do?actionToCall=getLoginReport&tableName=ComputerPowerEvtHistory&resourceId=" + res + "&date=" + day;
        // The report is fetched first without a range and then with 08:00 to 11:00, which holds
        // both ends. Each page must show 09:00, 10:30 and 01:30.
        for (String range : new String[] {"", "&startTime=08:00&endTime=11:00"}) {
            String page = get(report + range);
            assertTrue(page, page.contains(" 09:00 ") && page.contains(" 10:30 ") && page.contains(" 01:30 "));
        }
    }

    /** Security, software and licence reports list the rows of the computers through their views. */
    @Test
    public void inventoryViewsListTheirRows() throws Exception {
        long res = computer(BASE + 4);
        // Two antivirus rows for one computer come from one multi-row insert, with the ten values
        // bound in order.
        TestServer.update("INSERT INTO \"InvAntivirusStatus\" (\"COMPUTER_ID\", \"ANTIVIRUS_NAME\", \"PROTECTION_STATUS\", \"LICENSE_STATUS\", \"VERSION\")"
                + " VALUES (?,?,?,?,?), (?,?,?,?,?)", res, "Defender", "Enabled", "1", "4.18", res, "ClamWin", "Disabled", "1", "1.0");
        // The view answers JSON whose rows must include ClamWin and the computer's name.
        JSONArray rows = new JSONObject(get("/invSecurityInfoReportsTR.do?viewName=InvAntiVirusReport")).getJSONArray("rows");
        assertTrue(rows.toString(), rows.toString().contains("ClamWin") && rows.toString().contains("pc" + res));
    }

    /** A licence saved for a software: its details, the computers it covers and the compliance computed. */
    @Test
    public void licenceIsSavedWithCompliance() throws Exception {
        long sw = BASE + 5;
        // SW_TYPE 1, and the managed row is keyed by the software's own id before the licence form
        // is posted.
        TestServer.update("INSERT INTO \"InvSW\" (\"SOFTWARE_ID\", \"SOFTWARE_NAME\", \"DISPLAY_NAME\", \"SOFTWARE_VERSION\", \"CUSTOMER_ID\", \"SW_TYPE\") VALUES (?,?,?,?,?,?)",
                sw, "Lic " + sw, "Lic " + sw, "1.0", 1L, 1);
        TestServer.update("INSERT INTO \"InvManagedSW\" (\"MANAGED_SW_ID\", \"SOFTWARE_ID\") VALUES (?,?)", sw, sw);
        send("/invManageLicense.do?actionToCall=saveLicenseInfo", "application/x-www-form-urlencoded", "softwareID=" + sw + "&productName=Lic%20" + sw + "&noOfLicense=3"
                + "&licensedTo=CORP&purchasedDate=01/15/2024&expDate=01/15/2099&licenseName=Pack&licenseOwner=IT&licenseDetailsID=0", null);
        // The stored licence must hold 3 copies and be linked through InvLicenseToSWRel to the
        // managed software.
        assertEquals("3", String.valueOf(TestServer.value("SELECT d.\"NO_OF_COPIES\" FROM \"InvSWLicenseDetails\" d JOIN \"InvLicenseToSWRel\" r ON r.\"LICENSE_ID\"=d.\"LICENSE_ID\" WHERE r.\"MANAGED_SW_ID\"=?", sw)));
        // No computer has this software installed, so the first usage row must show
        // COMPLIANT_STATUS 1 with all 3 copies remaining; no row at all gives an empty string.
        assertEquals("1 3", TestServer.query("SELECT \"COMPLIANT_STATUS\", \"REMAINING_COPIES\" FROM \"InvSWLicenseUsage\" WHERE \"SOFTWARE_ID\"=?", sw)
                .stream().map(r -> r[0] + " " + r[1]).findFirst().orElse(""));
    }

    /** The software summary and its messages count licences by state: over licensed, expired. */
    @Test
    public void licenceStatesReachSoftwareSummary() throws Exception {
        // The counts are read before and after, so rows left by other tests don't change the
        // expected difference.
        JSONObject before = new JSONObject(send("/api/inventory/software/summary", null, null, "application/softwareSummary.v1+json").body());
        long sw = BASE + 8;
        TestServer.update("INSERT INTO \"InvSW\" (\"SOFTWARE_ID\", \"SOFTWARE_NAME\", \"DISPLAY_NAME\", \"SOFTWARE_VERSION\", \"CUSTOMER_ID\", \"SW_TYPE\") VALUES (?,?,?,?,?,?)",
                sw, "Old " + sw, "Old " + sw, "1.0", 1L, 1);
        TestServer.update("INSERT INTO \"InvManagedSW\" (\"MANAGED_SW_ID\", \"SOFTWARE_ID\") VALUES (?,?)", sw, sw);
        // Two copies, none installed, with an expiry date already past.
        send("/invManageLicense.do?actionToCall=saveLicenseInfo", "application/x-www-form-urlencoded", "softwareID=" + sw + "&productName=Old%20" + sw + "&noOfLicense=2"
                + "&licensedTo=CORP&purchasedDate=01/15/2020&expDate=01/15/2021&licenseName=Pack&licenseOwner=IT&licenseDetailsID=0", null);
        JSONObject after = new JSONObject(send("/api/inventory/software/summary", null, null, "application/softwareSummary.v1+json").body());
        // OVER_LICENSED and LIC_EXPIRED must each rise by exactly one.
        assertEquals(after.toString(), before.getInt("OVER_LICENSED") + 1, after.getInt("OVER_LICENSED"));
        assertEquals(after.toString(), before.getInt("LIC_EXPIRED") + 1, after.getInt("LIC_EXPIRED"));
        JSONObject messages = new JSONObject(send("/api/inventory/software/softwareMessageBoxInfo", null, null, "application/softwareMessageBoxInfo.v1+json").body());
        // The expired-licence message must report the same count that the summary now shows.
        assertEquals(after.getInt("LIC_EXPIRED"), messages.getJSONObject("expiredLicenseMessage").getInt("count"));
    }

    /** A scanned computer without a warranty date counts as unidentified; its product number is set, then changed. */
    @Test
    public void warrantyCountsAndProductNumber() throws Exception {
        long res = computer(BASE + 9);
        // A successful scan record is stored, but the computer has no InvComputer row yet.
        TestServer.update("INSERT INTO \"InvClientScanStatus\" (\"RESOURCE_ID\", \"SCAN_STATUS\", \"LAST_SUCCESSFUL_SCAN\") VALUES (?,?,?)", res, 2, 1_700_000_000_000L);
        String report = "/invReports.do?actionToCall=showWarrantyReports&toolID=2303&selectedTreeElem=2303&reportCategory=1";
        // The page's count is read before and after the InvComputer row is inserted, and the
        // insert must raise it by one.
        int before = Integer.parseInt(ConsoleClient.shown(get(report), "count"));
        TestServer.update("INSERT INTO \"InvComputer\" (\"COMPUTER_ID\") VALUES (?)", res);
        assertEquals(String.valueOf(before + 1), ConsoleClient.shown(get(report), "count"));
        // Two updates in turn; the second must replace the first in InvComputerExtn.
        for (String number : new String[] {"P-1", "P-2"}) {
            get("/inventoryComputerDetails.do?actionToCall=updateProdNumber&resID=" + res + "&prodNum=" + number);
        }
        assertEquals("P-2", TestServer.value("SELECT \"PRODUCT_NUMBER\" FROM \"InvComputerExtn\" WHERE \"COMPUTER_ID\"=?", res));
    }

    /** The computers that have prohibited software (2185) leave out those whose prohibited count is 0. */
    @Test
    public void computersWithProhibitedSoftwareLeaveOutZeroCounts() throws Exception {
        long with = computer(BASE + 13);
        long without = computer(BASE + 14);
        // One summary row with a prohibited count of 2 and one with 0.
        TestServer.update("INSERT INTO \"InvProhSWCompWiseSummary\" (\"RESOURCE_ID\", \"TOTAL_PROHIBITED_COUNT\") VALUES (?,2), (?,0)", with, without);
        // Narrowed to the INVTEST domain, the list must hold the first computer and not the
        // second.
        String rows = new JSONObject(get("/invProhibitedSWViewTR.do?viewName=InvSystemsWithProhSWDetails&toolID=2185&domain=INVTEST")).getJSONArray("rows").toString();
        assertTrue(rows, rows.contains("pc" + with) && !rows.contains("pc" + without));
    }

    /** The antivirus report narrowed by domain and branch lists only the computers of both. */
    @Test
    public void securityReportTakesDomainAndBranch() throws Exception {
        long here = computer(BASE + 15);
        // The second computer is made by hand in the ELSEWHERE domain. Both computers join branch
        // 1 and both get a Defender row, so only the domain tells them apart.
        long other = BASE + 16;
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,?,1,1)", other, "pc" + other, "ELSEWHERE");
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\", \"INSTALLATION_STATUS\") VALUES (?,61,22)", other);
        TestServer.update("INSERT INTO \"BranchMemberResourceRel\" (\"RESOURCE_ID\", \"BRANCH_OFFICE_ID\") VALUES (?,1), (?,1)", here, other);
        TestServer.update("INSERT INTO \"InvAntivirusStatus\" (\"COMPUTER_ID\", \"ANTIVIRUS_NAME\") VALUES (?,'Defender'), (?,'Defender')", here, other);
        // With both domain and branch given, only the INVTEST computer may be listed.
        String rows = new JSONObject(get("/invSecurityInfoReportsTR.do?viewName=InvAntiVirusReport&domain=INVTEST&branch=1")).getJSONArray("rows").toString();
        assertTrue(rows, rows.contains("pc" + here) && !rows.contains("pc" + other));
    }

    /** A software metering rule is added, enabled in the rules file the agents download, and read back for editing. */
    @Test
    public void meteringRuleIsAddedAndReadBack() throws Exception {
        String name = "Meter" + BASE;
        get("/invSWMetering.do?actionToCall=addOrUpdateSWMeteringRules&isUpdate=false&swID=0&productname=Tool&ruleName=" + name
                + "&fileName=tool.exe&origFileName=tool.exe&version=1.0&comments=c");
        Object id = TestServer.value("SELECT \"APP_DEFINITION_ID\" FROM \"AppDefinitionDetails\" WHERE \"DEFINITION_NAME\"=?", name);
        // The edit page for the stored definition must show both the file name and the rule name.
        String page = get("/invSWMetering.do?actionToCall=showAddRulesPage&mode=update&appDefID=" + id);
        assertTrue(page, page.contains("tool.exe") && page.contains(name));
        // The rules file for customer 1 is read from disk under the server.home property and must
        // carry the rule's DEFINITION_NAME attribute.
        String rules = new String(Files.readAllBytes(new File(System.getProperty("server.home"), "webapps/DesktopCentral/client-data/1/inventory/swmetering/swmeter-rules.xml").toPath()), "UTF-8");
        assertTrue(rules, rules.contains("DEFINITION_NAME=\"" + name + "\""));
    }

    /** A software made prohibited, and a software group of two versions. */
    @Test
    public void prohibitedSoftwareAndGroups() throws Exception {
        long sw = BASE + 6;
        // Two software rows share one name, with the versions v followed by each id. Each is
        // managed under its own id, and both start with IS_USAGE_PROHIBITED 1.
        for (long id = sw; id <= sw + 1; id++) {
            TestServer.update("INSERT INTO \"InvSW\" (\"SOFTWARE_ID\", \"SOFTWARE_NAME\", \"DISPLAY_NAME\", \"SOFTWARE_VERSION\", \"CUSTOMER_ID\", \"IS_USAGE_PROHIBITED\") VALUES (?,?,?,?,?,?)",
                    id, "Game " + sw, "Game " + sw, "v" + id, 1L, 1);
            TestServer.update("INSERT INTO \"InvManagedSW\" (\"MANAGED_SW_ID\", \"SOFTWARE_ID\") VALUES (?,?)", id, id);
        }
        get("/modifySoftwareInfo.do?actionToCall=updateProhibitedSw&prohibitedSWList=" + sw + "&allowedSWList=");
        // Listing the first row in prohibitedSWList must change its flag to 2.
        assertEquals("2", String.valueOf(TestServer.value("SELECT \"IS_USAGE_PROHIBITED\" FROM \"InvSW\" WHERE \"SOFTWARE_ID\"=?", sw)));
        // A group with sw as parent and sw + 1 as child; the answer must carry the success key.
        String answer = get("/manageSWGroups.do?actionToCall=updateSWGroups&groupName=G" + sw + "&parentSWID=" + sw + "&childSWIDs=" + (sw + 1)
                + "&isUpdate=false&enableAutoGroup=false&versionRegex=");
        assertTrue(answer, answer.contains("Successfully_updatedsoftwaregroups"));
        // Grouping moves the child under the parent's managed id.
        assertEquals(String.valueOf(sw), String.valueOf(TestServer.value("SELECT \"MANAGED_SW_ID\" FROM \"InvManagedSW\" WHERE \"SOFTWARE_ID\"=?", sw + 1)));
    }

    /** The prohibited software alerts (to the admin and to the user, saved twice) and auto-uninstall settings of the customer. */
    @Test
    public void prohibitedSoftwareAlertsAndUninstallSettings() throws Exception {
        // The same alert details are saved twice, with different subjects.
        for (String subject : new String[] {"First", "Second"}) {
            get("/modifySoftwareInfo.do?actionToCall=addProhibitedSWAlertDetails&adminEnabled=true&adminMailID=a@x.test&adminSenderId=s&adminSub=" + subject
                    + "&adminMsg=m&userEnabled=true&userMailID=u@x.test&userSenderId=s&userSub=" + subject + "&userMsg=m");
        }
        // Exactly one row per recipient may remain, both with the second subject. ORDER BY 1 puts
        // admin before user, and the rows are joined with commas.
        assertEquals("admin Second,user Second", TestServer.query("SELECT \"SEND_EMAIL_TO\", \"SUBJECT\" FROM \"EmailDetails\" WHERE \"CUSTOMER_ID\"=1 AND \"EMAIL_TYPE\"='prohibited' ORDER BY 1")
                .stream().map(r -> r[0] + " " + r[1]).reduce((a, b) -> a + "," + b).orElse(""));
        get("/modifySoftwareInfo.do?actionToCall=saveAutoUninstallProps&enable=true&noOfSW=5&enableAlert=false&alertMessage=bye&daysToWait=3");
        // The auto-uninstall save must store daysToWait as the DAYS_TO_WAIT value "3".
        assertEquals("3", TestServer.value("SELECT \"PARAM_VALUE\" FROM \"InvProhibitedSWParams\" WHERE \"CUSTOMER_ID\"=1 AND \"PARAM_NAME\"='DAYS_TO_WAIT'"));
    }

    /** A global exclusion change of the default customer, while another customer has a managed domain too, refreshes the default customer's global filter repository. */
    @Test
    public void globalExclusionChangeRefreshesItsCustomersRepository() throws Exception {
        // A second customer is created, and its id is taken from RETURNING.
        Object other = TestServer.value("INSERT INTO \"CustomerInfo\" (\"CUSTOMER_NAME\") VALUES (?) RETURNING \"CUSTOMER_ID\"", "Other " + BASE);
        // One managed domain of RESOURCE_TYPE 5 for the default customer and one for the new
        // customer, each with its domain name equal to its resource name.
        for (Object[] d : new Object[][] {{BASE + 17, 1L}, {BASE + 18, other}}) {
            TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,?,5,?)", d[0], "D" + d[0], "D" + d[0], d[1]);
            TestServer.update("INSERT INTO \"ManagedDomain\" (\"RESOURCE_ID\") VALUES (?)", d[0]);
        }
        // Taken in seconds before the request, so the stored modification time must not be earlier
        // than this.
        long before = System.currentTimeMillis() / 1000;
        get("/modifySoftwareInfo.do?actionToCall=saveExcludedValues&mode=globalExc&swID=0");
        Object changed = TestServer.value("SELECT \"REPOSITORY_MODIFIED_TIME\" FROM \"MasterRepository\" WHERE \"REPOSITORY_NAME\"='ProhibitedSWGlobalFilter' AND \"CUSTOMER_ID\"=1");
        // A missing repository row fails here through the null check.
        assertTrue(String.valueOf(changed), changed != null && ((Number) changed).longValue() >= before);
    }

    /** Scan now: the scan is marked in progress and the counts of the selected computers answered. */
    @Test
    public void scanNowMarksComputersInProgress() throws Exception {
        long res = computer(BASE + 7);
        String answer = get("/invScanSystems.do?actionToCall=scanSystems&selectedSystems=" + res);
        // The answer must report one computer in progress and inProgress as true.
        assertTrue(answer, answer.contains("INPROGRESS_COUNT=\"1\"") && answer.contains("inProgress=\"true\""));
    }

    /** The scheduled scan saved, changed (the same task, its owner kept) and deleted by the technician. */
    @Test
    public void scheduledScanSavedChangedAndDeleted() throws Exception {
        // Joins each task to its user row; the test expects exactly one task of TYPE 97 after each
        // save.
        String task = "SELECT t.\"TASK_ID\", u.\"USER_ID\" FROM \"TaskDetails\" t JOIN \"TaskToUserRel\" u ON u.\"TASK_ID\"=t.\"TASK_ID\" WHERE t.\"TYPE\"=97";
        List<Object[]> saved = null;
        // A daily schedule and then a weekly one. After each save exactly one task row must exist,
        // and the second save must keep the TASK_ID of the first.
        for (String schedule : new String[] {"{\"scheduleType\":\"Daily\",\"dailyTime\":\"12/13/2030, 10:30\"}",
                "{\"scheduleType\":\"Weekly\",\"weeklyTime\":\"11:00\",\"daysOfWeek\":\"2\"}"}) {
            get("/inventorySettings.do?actionToCall=saveScheduledValues&EMAIL=&scheduleJsonObj=" + ConsoleClient.urlEncode(schedule));
            List<Object[]> rows = TestServer.query(task);
            assertEquals(1, rows.size());
            // saved is null on the first pass, so only the second pass compares task ids.
            assertTrue(saved == null || saved.get(0)[0].equals(rows.get(0)[0]));
            saved = rows;
        }
        get("/inventorySettings.do?actionToCall=deleteScheduleDetails&tid=1");
        // After the delete, no task of type 97 may remain.
        assertTrue(TestServer.query(task).isEmpty());
    }

    /** A file-scan rule added in the console is written to the rules file the agents download. */
    @Test
    public void fileScanRuleReachesAgentsFile() throws Exception {
        String name = "Rule" + BASE;
        // The add request answers with the plain text Success.
        assertEquals("Success", get("/inventoryFileScanRules.do?actionToCall=addOrEditRule&mode=new&ruleName=" + name + "&fileExtension=.mp4,avi"));
        File file = new File(System.getProperty("server.home"), "webapps/DesktopCentral/client-data/1/inventory/fileScanRules/fileScanRules.json");
        JSONArray rules = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")).getJSONArray("FILE_SCAN_RULES");
        // The extension is stored without its dot, so .mp4 appears as mp4.
        assertTrue(rules.toString(), rules.toString().contains("\"RULE_NAME\":\"" + name + "\"") && rules.toString().contains("\"FILE_EXTENSION\":\"mp4\""));
    }

    /** The warranty vendors name scan classes the program has; the alerts' history setting keeps all by default; alert mails set and read back. */
    @Test
    public void warrantyVendorsAndAlertSettings() throws Exception {
        for (Object[] row : TestServer.query("SELECT \"CLASS_NAME\" FROM \"InvWarrantyVendorsDetails\"")) {
            // Every CLASS_NAME must name a loadable class assignable to InvWarrantyScan;
            // Class.forName throws for a missing class, which fails the test.
            assertTrue(String.valueOf(row[0]), com.adventnet.sym.server.inventory.InvWarrantyScan.class.isAssignableFrom(Class.forName((String) row[0])));
        }
        String duration = send("/api/inventory/alerts/historyDuration", null, null, "application/historyDuration.v1+json").body();
        // Only the presence of the historyDuration key is checked, not its value.
        assertTrue(duration, new JSONObject(duration).has("historyDuration"));
        // Only the new-hardware alert is switched on; the removed-hardware flag is not posted at
        // all.
        send("/inventoryAlertSettings.do?actionToCall=updateAlertSettings", "application/x-www-form-urlencoded", "ENABLE_NEW_HW_ADDED_ALERT=true&EMAIL_ID=a@x.test"
                + "&ULicPercent=10&OLicPercent=20&diskSpacePercent=10&partitionSpacePercent=10&certificateAlertDays=30", null);
        String page = get("/inventoryAlertSettings.do?actionToCall=configureAlerts");
        // The configure page must show the posted flag as true and the flag that was not posted as
        // false.
        assertEquals("true false", ConsoleClient.shown(page, "ENABLE_NEW_HW_ADDED_ALERT") + " " + ConsoleClient.shown(page, "ENABLE_HW_REMOVED_ALERT"));
    }
}
