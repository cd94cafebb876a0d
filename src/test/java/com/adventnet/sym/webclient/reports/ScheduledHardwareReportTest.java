/*
 * Seeds a managed computer and scans it so its maker is stored, then adds an unmanaged computer
 * that shares that maker without a scan. It schedules the computers-by-manufacturer report, runs
 * the task at once and polls the task's output folder for a file named after the report. The CSV
 * must list the scanned computer and its maker but not the unmanaged one. The finally block
 * removes the scheduled task whenever its ID was found, so a failed assertion still cleans it up.
 */
package com.adventnet.sym.webclient.reports;

import static org.junit.Assert.assertTrue;
import static testsupport.ConsoleClient.urlEncode;

import java.io.File;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/** A scheduled report of the computers by manufacturer (report 1111) run now writes the managed computers an agent's scan reached, with their maker. */
public class ScheduledHardwareReportTest {

    @Test
    public void scheduledHardwareReportListsTheComputers() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        long id = 720_000_000L + System.nanoTime() % 10_000_000L;
        String pc = "sh" + id;
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,?,1,1)", id, pc, "SH" + id);
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\", \"INSTALLATION_STATUS\") VALUES (?,61,22)", id);
        TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\", \"OS_PLATFORM\") VALUES (?,1)", id);
        String param = "<AgentParams AGENT_PARAM_ID=\"1\" PARAM_NAME=\"%s\" PARAM_VALUE=\"%s\"/>";
        String wmi = "<WMIFetchedValue CLASS_ID=\"20\" PROPERTY_ID=\"%d\" INDEX=\"1\" USER_ID=\"0\" PROPERTY_VALUE=\"%s\"/>";
        String scan = "<Inventory><Resource NAME=\"" + pc + "\" DOMAIN_NETBIOS_NAME=\"SH" + id + "\" CUSTOMER_ID=\"1\"/>" + String.format(param, "COMPUTER_NAME", pc)
                + String.format(param, "DOMAIN_NETBIOS_NAME", "SH" + id) + String.format(param, "CUSTOMER_ID", "1") + String.format(param, "RESOURCE_ID", id)
                + String.format(wmi, 2002, pc) + String.format(wmi, 2007, "Maker " + id) + String.format(wmi, 2012, "17179869184") + "</Inventory>";
        console.send(console.request("/servlets/InventoryServlet?computer=" + pc + "&domain=SH" + id + "&customerId=1&resourceid=" + id + "&auditid=1")
                .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString(scan)));
        // A non-null MANUFACTURER_ID shows the scan's maker has been stored, which the copy below
        // depends on. The loop waits up to 15 s.
        for (int i = 0; i < 150 && TestServer.value("SELECT \"MANUFACTURER_ID\" FROM \"InvComputer\" WHERE \"COMPUTER_ID\"=?", id) == null; i++) {
            Thread.sleep(100);
        }
        // an unmanaged computer (66) of the same maker: the report's scope leaves it out, as the console's view does
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,?,1,1)", id + 1, "old" + id, "SH" + id);
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\", \"INSTALLATION_STATUS\") VALUES (?,66,22)", id + 1);
        // Copies the scanned computer's MANUFACTURER_ID rather than scanning again, so both
        // computers share one maker.
        TestServer.update("INSERT INTO \"InvComputer\" (\"COMPUTER_ID\", \"MANUFACTURER_ID\") SELECT ?, \"MANUFACTURER_ID\" FROM \"InvComputer\" WHERE \"COMPUTER_ID\"=?", id + 1, id);
        // The task name carries the run's ID, so the TASK_ID lookup and the file-name filter match
        // only this run's task.
        String name = "HW" + id;
        Long task = null;
        try {
            // The daily schedule starts far ahead, so the file checked below comes from the
            // run-now request.
            String schedule = urlEncode(new JSONObject().put("scheduleType", "Daily").put("dailyTime", "12/31/2099, 10:30").toString());
            console.post("/scheduleReport.do?actionToCall=executeScheduleReport", "reportname=" + name + "&description=d&reportformat=3&attachformat=1"
                    + "&isEmailConfigured=false&selectedColList=1111_1&toaddress=&subject=s&content=c&attachlimit=10&exportType=1"
                    + "&criteriaColsList=&attachlimitflag=true&scheduleJsonObj=" + schedule);
            // The cast expects the ID as a Long. Once the ID is set, the finally block can remove
            // the task.
            task = (Long) TestServer.value("SELECT \"TASK_ID\" FROM \"TaskDetails\" WHERE \"TASKNAME\" = ?", name);
            console.get("/scheduleReport.do?actionToCall=executeScheduledTaskNow&TASK_ID=" + task);
            File folder = new File(System.getProperty("server.home"), "webapps/DesktopCentral/ScheduledReports/" + task);
            String csv = "";
            // the task's folder may hold the files of an earlier run's task of the same id: this run's file bears the report's name
            for (int i = 0; i < 50 && !csv.contains("\"Maker " + id + "\""); i++) {
                Thread.sleep(200);
                File[] files = folder.listFiles((dir, file) -> file.startsWith(name + "_"));
                csv = files == null || files.length == 0 ? "" : new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
            }
            // Values are matched with their quotes so a name is not found inside a longer one, and
            // the unmanaged computer's name must not appear at all.
            assertTrue(csv, csv.contains("\"" + pc + "\"") && csv.contains("\"Maker " + id + "\"") && !csv.contains("old" + id));
        } finally {
            if (task != null) {
                console.get("/scheduleReport.do?actionToCall=removeScheduledTask&tasksToRemove=" + task);
            }
        }
    }
}
