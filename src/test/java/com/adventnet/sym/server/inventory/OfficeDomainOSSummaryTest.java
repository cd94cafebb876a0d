/*
 * Sets up data through a CSV computer import, agent status posts and JSON inventory posts. It then
 * runs the inventory task synchronously with operation type 6131 and checks summary tables with
 * SQL. The first test waits until both computers have an OS row before running the task, because
 * the inventory posts are stored after the servlet call returns. The second test seeds its rows
 * directly and needs no waiting. The tag names the office, the domain and the computers, tying
 * each query to this run.
 */
package com.adventnet.sym.server.inventory;

import static org.junit.Assert.assertEquals;

import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.inventory.task.AsynInventoryTask;
import com.csvreader.CsvReader;

import java.io.StringReader;
import java.net.http.HttpRequest;
import java.util.Properties;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/** The complete summary (task 6131) of an office and a domain with a Windows and a Mac computer has an OS summary row per OS for each; a new customer's summary row counts its computer. */
public class OfficeDomainOSSummaryTest {

    @Test
    public void officeAndDomainGetARowPerOS() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        // Modulo 100000 limits the tag to at most 5 digits after "OS". It becomes the office name,
        // the domain name and the prefix of both computer names.
        String tag = "OS" + System.nanoTime() % 100000;
        Object office = TestServer.value("INSERT INTO \"BranchOfficeDetails\" (\"BRANCH_OFFICE_NAME\", \"CUSTOMER_ID\") VALUES (?, 1) RETURNING \"BRANCH_OFFICE_ID\"", tag);
        // Imports two computers, <tag>-W and <tag>-M, into domain <tag> and assigns both to the
        // office <tag> created above.
        SoMUtil.getInstance().importComputersFromCSV(1L, new CsvReader(new StringReader("COMPUTER_NAME,DOMAIN_NAME,REMOTE_OFFICE_NAME\n"
                + tag + "-W," + tag + "," + tag + "\n" + tag + "-M," + tag + "," + tag + "\n")), "admin", 1L);
        String[][] oses = {{"W", "Windows 10 Pro"}, {"M", "macOS"}};
        for (String[] os : oses) {
            String pc = tag + "-" + os[0];
            // Each computer reports its agent status first. The scan that follows carries no
            // resource id, so it names the computer only by name, domain and customer.
            console.send(console.request("/servlets/StatusUpdateServlet?actionToCall=ASU&computerName=" + pc + "&domainName=" + tag + "&customerId=1")
                    .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString("<AgentStatus>" + param("NAME", pc) + param("DOMAIN_NETBIOS_NAME", tag)
                            + param("CUSTOMER_ID", "1") + param("APPLY_TYPE", "Startup") + param("INSTALLATION_STATUS", "22") + "</AgentStatus>")));
            console.send(console.request("/servlets/InventoryServlet?computer=" + pc + "&domain=" + tag + "&customerId=1&scanType=1&jsonFormat=1&auditid=0")
                    .header("Content-Type", "text/plain").POST(HttpRequest.BodyPublishers.ofString("{\"AgentParams\":{\"COMPUTER_NAME\":\"" + pc
                            + "\",\"DOMAIN_NETBIOS_NAME\":\"" + tag + "\",\"CUSTOMER_ID\":\"1\"},\"1\":[{\"101\":\"" + os[1] + "\"}],\"18\":{\"0\":[null],\"OS_EXT\":{\"1801\":\"" + os[1] + "\"}}}")));
        }
        // Counts OS rows of computers in this run's domain. The loop waits up to about 15 seconds
        // for both.
        String scanned = "SELECT COUNT(*) FROM \"InvComputerOSRel\" o JOIN \"Resource\" r ON r.\"RESOURCE_ID\" = o.\"COMPUTER_ID\" WHERE r.\"DOMAIN_NETBIOS_NAME\" = ?";
        for (int i = 0; i < 150 && ((Number) TestServer.value(scanned, tag)).intValue() < 2; i++) {
            Thread.sleep(100);
        }
        Properties task = new Properties(); // the task generateInvSummary.do?actionToCall=generateCompleteSummary queues for the admin
        task.put("operationType", 6131);
        task.put("customerID", 1L);
        // Runs the complete-summary task on this thread, so the tables are final when the
        // assertion reads them.
        new AsynInventoryTask().executeTask(task);
        // Expects two OS summary rows for the office and two for the domain, one per OS of the two
        // computers. The domain is found as the resource with the tag's name and RESOURCE_TYPE 5.
        assertEquals("2 2", TestServer.value("SELECT (SELECT COUNT(*) FROM \"InvBranchOSSummary\" WHERE \"BRANCH_OFFICE_ID\" = ?) || ' ' || (SELECT COUNT(*)"
                + " FROM \"InvDomainOSSummary\" d JOIN \"Resource\" r ON r.\"RESOURCE_ID\" = d.\"RESOURCE_ID\" WHERE r.\"NAME\" = ? AND r.\"RESOURCE_TYPE\" = 5)", office, tag));
    }

    @Test
    public void newCustomerRowCountsItsComputer() throws Exception {
        TestServer.start();
        long id = 750_000_000L + System.nanoTime() % 10_000_000L;
        // A brand-new customer, so its InvCompleteSummary row can only come from this task run.
        Object customer = TestServer.value("INSERT INTO \"CustomerInfo\" (\"CUSTOMER_NAME\") VALUES (?) RETURNING \"CUSTOMER_ID\"", "CS" + id);
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,?,?,?)", id, "pc" + id, "CSTEST", 1, customer);
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\", \"INSTALLATION_STATUS\") VALUES (?,?,?)", id, 61, 22);
        // The scan status row is inserted directly with SCAN_STATUS 2 instead of posting a scan.
        // The expected "1 1" counts the computer once as managed and once under
        // SCAN_SUCCESS_COUNT.
        TestServer.update("INSERT INTO \"InvClientScanStatus\" (\"RESOURCE_ID\", \"SCAN_STATUS\") VALUES (?,?)", id, 2);
        Properties task = new Properties();
        task.put("operationType", 6131);
        task.put("customerID", customer);
        new AsynInventoryTask().executeTask(task);
        assertEquals("1 1", TestServer.value("SELECT \"MANAGED_COMPUTER\" || ' ' || \"SCAN_SUCCESS_COUNT\" FROM \"InvCompleteSummary\" WHERE \"CUSTOMER_ID\" = ?", customer));
    }

    /**
     * Builds one AgentParams element of the status XML. The value is inserted without escaping, so
     * it must not contain quotes, '<' or '&'.
     */
    private static String param(String name, String value) {
        return "<AgentParams AGENT_PARAM_ID=\"1\" PARAM_NAME=\"" + name + "\" PARAM_VALUE=\"" + value + "\"/>";
    }
}
