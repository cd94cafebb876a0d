/*
 * Runs scope-of-management flows end to end against the server. The tests share one admin session,
 * create workgroup domains with run-unique names through the add-domain action and place computers
 * with addToScope. They then drive console actions, REST calls and servlets and check the database
 * with direct SQL. Work the server does in the background is awaited by polling a table every 200
 * ms up to a bound before asserting. Many tests leave what they create in place and rely on unique
 * names; some restore the scheduler, a parameter, a listener or inserted rows in finally blocks.
 */
package com.adventnet.sym.webclient.admin.som;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.ConsoleClient.urlEncode;

import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CGSoMListner;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.msi.MSTLogHandler;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.SecurityUtil;
import com.csvreader.CsvReader;
import com.me.devicemanagement.framework.server.admin.DomainHandler;
import com.me.devicemanagement.framework.server.scheduler.SchedulerImpl;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import nsserver.NotificationServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * The scope of management's jobs as the console runs them (struts-config, web.xml, the views of
 * conf/views): domains, adding computers, the managed computers list, the SoM REST resource,
 * custom groups and remote offices.
 */
public class ScopeOfManagementTest {

    /**
     * One admin session shared by every test, set in login before any test runs.
     */
    private static ConsoleClient console;

    @BeforeClass
    public static void login() throws Exception {
        console = ConsoleClient.loggedInAdmin();
    }

    /** A workgroup domain added through the console, its name unique to this run. */
    private static String addDomain(String prefix) throws Exception {
        // The suffix is nanoTime modulo 100000, so a prefix WG and remainder 42917 give WG42917.
        String domain = prefix + System.nanoTime() % 100000;
        HttpResponse<String> added = console.post("/addDomain.do?actionToCall=addOrUpdateDomainDetails",
                "DOMAIN_NAME=" + domain + "&IS_AD_DOMAIN=false&NETWORK_TYPE=2&actionToPerform=add&DNS_SUFFIX=lab.local");
        // The action answers the literal text true on success; anything else fails here, before
        // the name is used.
        assertEquals("true", added.body());
        return domain;
    }

    /** A computer of the domain put in the scope as a selected computer is. */
    private static Long addToScope(String name, String domain) {
        // The row is built in memory only; customer 1 and platform 1 are the same for every
        // computer the tests add.
        Row row = new Row("DCSelectedComputer");
        row.set("COMPUTER_NAME", name);
        row.set("CONTAINER_NAME", domain);
        row.set("OS_PLATFORM", 1);
        row.set("CUSTOMER_ID", 1L);
        // Returns the new computer's resource id, which tests use in SQL and in request
        // parameters.
        return SoMUtil.getInstance().populateSoMComputerFromSelectComputer(row, "Local Office", SoMUtil.MANAGED, null);
    }

    @Test
    public void computersAddedToADomainAreListedAsManaged() throws Exception {
        String domain = addDomain("WG");
        // The domain's row is found by joining through the resource table on the domain name, and
        // its DNS suffix must be the one posted.
        assertEquals("lab.local", TestServer.value("SELECT m.\"DNS_SUFFIX\" FROM \"ManagedDomain\" m JOIN \"Resource\" r"
                + " ON r.\"RESOURCE_ID\" = m.\"RESOURCE_ID\" WHERE r.\"NAME\" = ?", domain));

        // Two manual names with renderType=db; the answer counts both as added.
        JSONObject selected = new JSONObject(console.post("/soMAddComputers.do?actionToCall=saveInitialData",
                "domainName=" + domain + "&manualComputer=PC-A,PC-B&renderType=db").body());
        assertEquals(2, selected.getInt("ADDED_COMPUTERS_COUNT"));
        // the free edition (no licence here) refuses to add them to the scope
        JSONObject refused = new JSONObject(console.post("/soMAddComputers.do?actionToCall=saveFinalData", "installAgentImmediately=false").body());
        assertFalse(refused.getBoolean("isSuccess"));
        assertEquals("Free Edition", refused.getString("errorCause"));

        // what the add task does once the licence allows it
        Long userId = ((Number) TestServer.value("SELECT \"USER_ID\" FROM \"AaaLogin\" WHERE \"NAME\" = 'admin'")).longValue();
        // Called directly with admin's user id and customer 1, since the console refused; it
        // returns the added ids, at least these two.
        List ids = SoMUtil.getInstance().addSoMComputers(userId, 1L);
        assertTrue(ids.size() >= 2);

        // The domain filter is given as DN:DC: plus the name, URL-encoded, and the table must list
        // exactly the two computers.
        String list = console.get("/soMTableRetriever.do?viewName=SoMManagedComputers&domainName=" + urlEncode("DN:DC:" + domain)).body();
        JSONObject table = new JSONObject(list);
        assertEquals(2, table.getJSONArray("rows").length());
        assertTrue(list, list.contains("PC-A") && list.contains("PC-B") && list.contains("Local Office"));
    }

    @Test
    public void somRestAnswersLiveStatusFromTheNotificationServer() throws Exception {
        String domain = addDomain("NS");
        Long id = addToScope("PC-NS", domain);
        int port;
        // Binding port 0 and closing at once yields a port that was free a moment ago for the
        // notification server.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        NotificationServer ns = NotificationServer.start(port);
        // The old NS_PORT is saved so finally can restore it; a missing value is put back as 8027.
        String nsPort = SyMUtil.getSyMParameter("NS_PORT");
        SyMUtil.updateSyMParameter("NS_PORT", String.valueOf(port));
        try {
            // the live status schedule gives the new computer its live status row
            assertEquals(1, TestServer.update("UPDATE \"Task_Input\" SET \"NEXT_EXEC_TIME\" = ? WHERE \"SCHEDULE_ID\" ="
                    + " (SELECT \"SCHEDULE_ID\" FROM \"Schedule\" WHERE \"SCHEDULE_NAME\" = 'syncLiveStatus')", System.currentTimeMillis()));
            // The scheduler starts only after the next run time is set to now, so the live status
            // task fires at once.
            SchedulerImpl.start();
            try {
                // Polls up to 150 times at 200 ms, about 30 seconds, for the live status row; the
                // scheduler is stopped whether or not it appeared.
                for (int i = 0; i < 150 && TestServer.value("SELECT 1 FROM \"ResourceLiveStatus\" WHERE \"RESOURCE_ID\" = ?", id) == null; i++) {
                    Thread.sleep(200);
                }
            } finally {
                SchedulerImpl.stop();
            }
            HttpResponse<String> info = console.get("/api/som/computers/" + id);
            assertEquals(200, info.statusCode());
            JSONObject json = new JSONObject(info.body());
            assertEquals("PC-NS", json.getString("computerName"));
            // No agent is connected to the notification server for this computer, so liveStatus is
            // false.
            assertFalse(json.getBoolean("liveStatus"));
            // An id with no computer behind it is answered with 412, not 200.
            assertEquals(412, console.get("/api/som/computers/987654321").statusCode());
        } finally {
            ns.stop();
            SyMUtil.updateSyMParameter("NS_PORT", nsPort == null ? "8027" : nsPort);
        }
    }

    /** Saves a static custom group of one computer as its page does; answers the group's id. */
    private static Object saveStaticGroup(String name, String domain, Long member) throws Exception {
        // The answer is not checked; the group is found afterwards by name and type 101, and a
        // failed save leaves null.
        console.post("/customGroup.do?actionToCall=saveCustomGroup", "GROUPNAME=" + urlEncode(name) + "&GROUP_TYPE=computers"
                + "&IS_CRITERIA_BASED_GROUP=false&RESOURCE_IDS=" + member + "&SELECTED_DOMAIN=" + domain + "&grpDesc=test");
        return TestServer.value("SELECT \"RESOURCE_ID\" FROM \"Resource\" WHERE \"NAME\" = ? AND \"RESOURCE_TYPE\" = 101", name);
    }

    @Test
    public void deletedDomainTakesItsRowsAndCustomGroups() throws Exception {
        String domain = addDomain("DD");
        // The domain's own resource id (type 5) is read before the delete so its rows can be
        // checked afterwards.
        Object id = TestServer.value("SELECT \"RESOURCE_ID\" FROM \"Resource\" WHERE \"NAME\" = ? AND \"RESOURCE_TYPE\" = 5", domain);
        Object group = saveStaticGroup("Group " + domain, domain, addToScope("PC-DD", domain));
        // the custom group listener, registered as DCCoreHandler registers it
        CGSoMListner listener = new CGSoMListner();
        // Registered only around the delete and removed in finally, so later tests run without it.
        SoMHandler.getInstance().addSoMListener(listener);
        try {
            assertEquals("true", console.post("/addDomain.do?actionToCall=deleteDomainDetails", "domainName=" + domain).body());
        } finally {
            SoMHandler.getInstance().removeSoMListener(listener);
        }
        assertEquals(null, TestServer.value("SELECT \"RESOURCE_ID\" FROM \"ManagedDomain\" WHERE \"RESOURCE_ID\" = ?", id));
        assertEquals(null, TestServer.value("SELECT \"DOMAIN_ID\" FROM \"DMDomain\" WHERE \"NAME\" = ?", domain));
        // All three go: the managed domain by id, the domain entry by name and the custom group by
        // its id.
        assertEquals(null, TestServer.value("SELECT \"RESOURCE_ID\" FROM \"CustomGroup\" WHERE \"RESOURCE_ID\" = ?", group));
    }

    @Test
    public void customGroupKeepsItsMembersAndTimes() throws Exception {
        String domain = addDomain("CG");
        Long member = addToScope("PC-CG", domain);
        String name = "Group " + domain;
        Object group = saveStaticGroup(name, domain, member);
        // The static group holds exactly the one member given, and its creator column holds
        // admin's user id.
        assertEquals(member, TestServer.value("SELECT \"MEMBER_RESOURCE_ID\" FROM \"CustomGroupMemberRel\" WHERE \"GROUP_RESOURCE_ID\" = ?", group));
        assertEquals(TestServer.value("SELECT \"USER_ID\" FROM \"AaaLogin\" WHERE \"NAME\" = 'admin'"),
                TestServer.value("SELECT \"CREATED_BY\" FROM \"CustomGroupExtn\" WHERE \"RESOURCE_ID\" = ?", group));

        JSONObject details = new JSONObject(console.get("/customGroup.do?actionToCall=getCGDetails&resId=" + group).body());
        assertEquals("Static", details.getString("GROUP_CATEGORY"));
        // The created time must read as a three-letter month, a day, a comma, a four-digit year
        // and then anything.
        assertTrue(details.getString("CREATED_TIME").matches("\\w{3} \\d+, \\d{4} .*"));

        // The delete page's answer is not checked; only the group row's absence is.
        console.post("/customGroup.do?actionToCall=deleteGroupPage", "resourceId=" + group + "&groupName=" + urlEncode(name));
        assertEquals(null, TestServer.value("SELECT \"RESOURCE_ID\" FROM \"CustomGroup\" WHERE \"RESOURCE_ID\" = ?", group));
    }

    @Test
    public void installSummaryOfATechnicianCountsOnlyTheComputersOfHisScope() throws Exception {
        String domain = addDomain("TS");
        Long mapped = addToScope("PC-TS1", domain);
        addToScope("PC-TS2", domain);
        // A fresh login with only a name, mapped to just one of the two computers.
        Object technician = TestServer.value("INSERT INTO \"AaaLogin\" (\"NAME\") VALUES (?) RETURNING \"LOGIN_ID\"", "tech" + domain);
        TestServer.update("INSERT INTO \"UserResourceMapping\" (\"RESOURCE_ID\", \"LOGIN_ID\") VALUES (?, ?)", mapped, technician);
        Long admin = (Long) TestServer.value("SELECT \"LOGIN_ID\" FROM \"AaaLogin\" WHERE \"NAME\" = 'admin'");
        try {
            // The technician counts 1 of the domain's 2 computers and admin both. TOTAL is
            // compared with an int literal, so it must come back as an Integer to be equal.
            assertEquals(1, SoMUtil.getInstance().getInstallStatusSummary(1L, domain, null, null, (Long) technician, null).get("TOTAL"));
            assertEquals(2, SoMUtil.getInstance().getInstallStatusSummary(1L, domain, null, null, admin, null).get("TOTAL"));
        } finally {
            TestServer.update("DELETE FROM \"UserResourceMapping\" WHERE \"LOGIN_ID\" = ?", technician);
            TestServer.update("DELETE FROM \"AaaLogin\" WHERE \"LOGIN_ID\" = ?", technician);
        }
    }

    @Test
    public void addingADirectoryDomainTurnsItsSyncScheduleOn() throws Exception {
        String state = "SELECT t.\"ADMIN_STATUS\" FROM \"Task_Input\" t JOIN \"Schedule\" s ON s.\"SCHEDULE_ID\" = t.\"SCHEDULE_ID\""
                + " WHERE s.\"SCHEDULE_NAME\" = 'ADUserSyncTaskScheduler'";
        // The sync schedule is switched off first so the test starts from state 4 and can see the
        // add move it to 3.
        SchedulerImpl.getInstance().setSchedulerState(false, "ADUserSyncTaskScheduler");
        assertEquals(4, TestServer.value(state));
        String domain = "MD" + System.nanoTime() % 100000;
        // The directory path's add action, posted without a DNS suffix.
        assertEquals("true", console.post("/directory/addDomain.do?actionToCall=addOrUpdateDomainDetails",
                "DOMAIN_NAME=" + domain + "&IS_AD_DOMAIN=false&NETWORK_TYPE=2&actionToPerform=add").body());
        assertEquals(3, TestServer.value(state));
    }

    /** A domain saved with a credential's ID and no password takes the stored password only when the credential is its own. */
    @Test
    public void storedPasswordIsTakenOnlyByTheCredentialsOwnDomain() throws Exception {
        // own gets a password first; its stored credential id is then posted without a password,
        // once to own and once to other.
        String own = addDomain("CA"), other = addDomain("CB"), path = "/addDomain.do?actionToCall=addOrUpdateDomainDetails";
        String edit = "&IS_AD_DOMAIN=false&NETWORK_TYPE=2&actionToPerform=edit&USER_NAME=u";
        console.post(path, "DOMAIN_NAME=" + own + edit + "&PASSWORD=Pw1");
        Object credential = DomainHandler.getInstance().getDomainInfo(own).get("CREDENTIAL_ID");
        console.post(path, "DOMAIN_NAME=" + own + edit + "&CREDENTIAL_ID=" + credential);
        console.post(path, "DOMAIN_NAME=" + other + edit + "&CREDENTIAL_ID=" + credential);
        // own keeps Pw1, while other, given a credential that is not its own, ends with an empty
        // password.
        assertEquals("Pw1", DomainHandler.getInstance().getDomainInfo(own).get("PASSWORD"));
        assertEquals("", DomainHandler.getInstance().getDomainInfo(other).get("PASSWORD"));
    }

    @Test
    public void secureOfficeToolSwitchesTheLocalOfficeBackAndForth() throws Exception {
        Long office = BranchOfficeUtil.getLocalOfficeID();
        // its server info as the local agent's regeneration writes it: no ISHTTPS, no modified time
        Properties info = new Properties();
        info.put("BRANCHOFFICENAME", "Local Office");
        info.put("REMOTEOFFICEID", String.valueOf(office));
        info.put("CUSTOMERID", "1");
        info.put("MSIPROPERTIES", "ready");
        // The file is written without ISHTTPS or a modified time, so both entries asserted below
        // come from the secure call.
        DCMetaDataUtil.getInstance().generateDSInfoXML(info, false);
        // The path is the client data directory of customer 1, then ds-data, the office id and
        // ds-server-info.xml.
        File xml = new File(DCMetaDataUtil.getInstance().getClientDataDir(1L), "ds-data/" + office + "/ds-server-info.xml");
        // HTTPS runs first and HTTP second, so the local office ends on HTTP.
        for (String mode : new String[]{"HTTPS", "HTTP"}) {
            // what SecureBranchOfficeUtil "Local Office=<mode>" does once it has found the office
            MSTLogHandler.getInstance().setSource("Remote Office Communication Changed");
            SecurityUtil.secureSingleRemoteOffice(mode.equals("HTTPS"), office);
            // IS_HTTPS comes back as a Boolean and must match the mode just set.
            assertEquals(mode.equals("HTTPS"), TestServer.value("SELECT \"IS_HTTPS\" FROM \"AgentServerCommunicationDtl\" WHERE \"BRANCH_OFFICE_ID\" = ?", office));
            String written = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
            // The flag is written as yes for HTTPS and no for HTTP, in the attribute form of the
            // param element.
            assertTrue(written, written.contains("PARAM_NAME=\"ISHTTPS\" PARAM_VALUE=\"" + (mode.equals("HTTPS") ? "yes" : "no") + "\""));
            assertTrue(written, written.contains("PARAM_NAME=\"MODIFIDEDTIME\""));
        }
    }

    @Test
    public void remoteOfficesListTheLocalOffice() throws Exception {
        JSONObject table = new JSONObject(console.get("/branchOfficeTableRetriver.do?viewName=RemoteOfficeView").body());
        // The rows are searched as JSON text, so any cell holding the office name satisfies it.
        assertTrue(table.toString(), table.getJSONArray("rows").toString().contains("Local Office"));
    }

    @Test
    public void remoteOfficesOfferTheAgentDownloadUnlessTheMsiFailed() throws Exception {
        String view = "/branchOfficeTableRetriver.do?viewName=RemoteOfficeMSPView";
        String rows = new JSONObject(console.get(view).body()).getJSONArray("rows").toString();
        // Without mstModifiedSuccess no row offers the failure link; with it set to false, some
        // row does.
        assertFalse(rows, rows.contains("showMsiCreationFailure"));
        rows = new JSONObject(console.get(view + "&mstModifiedSuccess=false").body()).getJSONArray("rows").toString();
        assertTrue(rows, rows.contains("showMsiCreationFailure"));
    }

    @Test
    public void distributionServerSyncStatusPostIsStored() throws Exception {
        // The office name is unique to this run, and its id is read back by that name.
        String name = "DS Office " + System.nanoTime() % 100000;
        TestServer.update("INSERT INTO \"BranchOfficeDetails\" (\"BRANCH_OFFICE_NAME\", \"CUSTOMER_ID\", \"HAS_MASTERAGENT\") VALUES (?, 1, true)", name);
        Long office = ((Number) TestServer.value("SELECT \"BRANCH_OFFICE_ID\" FROM \"BranchOfficeDetails\" WHERE \"BRANCH_OFFICE_NAME\" = ?", name)).longValue();
        // DS_STATUS is seeded as 21 so the move to 22 after the sync post can be seen.
        TestServer.update("INSERT INTO \"DisServerDetails\" (\"BRANCH_OFFICE_ID\", \"DS_STATUS\") VALUES (?, 21)", office);
        // Each AgentParams element pairs a PARAM_NAME with a PARAM_VALUE; the office id and sync
        // status 102 are the values checked afterwards.
        String xml = "<DSStatus><AgentParams AGENT_PARAM_ID=\"1\" PARAM_NAME=\"BRANCH_OFFICE_ID\" PARAM_VALUE=\"" + office + "\"/>"
                + "<AgentParams AGENT_PARAM_ID=\"1\" PARAM_NAME=\"SYNC_STATUS\" PARAM_VALUE=\"102\"/></DSStatus>";
        HttpResponse<String> posted = console.send(console.request("/servlets/DSStatusUpdateServlet?ComputerName=DS-1&DomainName=WG&Branchid="
                + office + "&CustomerId=1&actionToCall=DSSyncStatus").header("Content-Type", "text/xml")
                .POST(HttpRequest.BodyPublishers.ofString(xml)));
        assertEquals(200, posted.statusCode());
        Object status = null;
        // The update is not in place when the post returns, so the status is polled up to 50 times
        // at 200 ms, about 10 seconds.
        for (int i = 0; i < 50 && status == null; i++) {
            Thread.sleep(200);
            status = TestServer.value("SELECT \"DS_SYNC_STATUS\" FROM \"DisServerDetails\" WHERE \"BRANCH_OFFICE_ID\" = ?", office);
        }
        assertEquals(102, status);
        // Posting the sync status also moves DS_STATUS from 21 to 22.
        assertEquals(22, TestServer.value("SELECT \"DS_STATUS\" FROM \"DisServerDetails\" WHERE \"BRANCH_OFFICE_ID\" = ?", office));

        // the DS's download URL check, queued as the JSON it posts
        String url = "https://patchdb.example/" + office + ".cab";
        // The URL is stored as an external download URL before the DS reports on it; the office id
        // in it keeps it unique.
        TestServer.update("INSERT INTO \"GlobalMetaData\" (\"EXTERNAL_DOWNLOAD_URL\") VALUES (?)", url);
        console.send(console.request("/servlets/DSDownloadStatusUpdateServlet?remoteOfficeID=" + office + "&customerID=1&actionToCall=1")
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(
                        "{\"Patch-Resource\":[{\"url\":\"" + url + "\",\"status\":\"success\",\"downloadTime\":\"1\"}]}")));
        Object remarks = null;
        // The remarks row appears once the queued JSON is processed, polled the same way as above.
        for (int i = 0; i < 50 && remarks == null; i++) {
            Thread.sleep(200);
            remarks = TestServer.value("SELECT \"REMARKS\" FROM \"DSDomainExceptionList\" WHERE \"BRANCH_OFFICE_ID\" = ?", office);
        }
        assertEquals("Connection Success", remarks);
    }

    @Test
    public void distributionServerInstallReportKeepsTheComputerInfoOnItsComputer() throws Exception {
        long n = System.nanoTime() % 100000;
        TestServer.update("INSERT INTO \"BranchOfficeDetails\" (\"BRANCH_OFFICE_NAME\", \"CUSTOMER_ID\", \"HAS_MASTERAGENT\") VALUES (?, 1, true)", "DS Office " + n);
        Long office = ((Number) TestServer.value("SELECT \"BRANCH_OFFICE_ID\" FROM \"BranchOfficeDetails\" WHERE \"BRANCH_OFFICE_NAME\" = ?", "DS Office " + n)).longValue();
        // The DS row starts with -office as its resource id; after the report it must name the
        // computer, as the joins below require.
        TestServer.update("INSERT INTO \"DisServerDetails\" (\"RESOURCE_ID\", \"BRANCH_OFFICE_ID\", \"DS_STATUS\") VALUES (?, ?, 21)", -office, office);
        StringBuilder xml = new StringBuilder("<DSStatus>");
        // The MAC's last three bytes come from n: n >> 16, n >> 8 & 255 and n & 255, with shifts
        // binding tighter than &. For n 54321 they are 00, d4 and 31.
        for (String param : new String[] {"BRANCH_OFFICE_ID=" + office, "NAME=DSHOST" + n, "DOMAIN_NETBIOS_NAME=WG", "INSTALLATION_STATUS=22", "DS_VERSION=1",
                "IP_ADDRESS=10.9.8.1", "MAC_ADDRESS=" + String.format("00:11:22:%02x:%02x:%02x", n >> 16, n >> 8 & 255, n & 255), "SUBNET_MASK=255.255.255.0", "OS_PLATFORM=1", "OSFAMILY_ID=1", "OS_NAME=Windows"}) {
            // Each name=value pair becomes PARAM_NAME and PARAM_VALUE attributes by replacing its
            // one equals sign; no value holds another.
            xml.append("<AgentParams AGENT_PARAM_ID=\"1\" PARAM_NAME=\"" + param.replace("=", "\" PARAM_VALUE=\"") + "\"/>");
        }
        console.send(console.request("/servlets/DSStatusUpdateServlet?ComputerName=DSHOST" + n + "&DomainName=WG&Branchid=" + office
                + "&CustomerId=1&actionToCall=DSAGENTINSTALLSTATUS").header("Content-Type", "text/xml")
                .POST(HttpRequest.BodyPublishers.ofString(xml.append("</DSStatus>").toString())));
        // Waits up to 50 × 200 ms for DS_STATUS 22; Integer.valueOf(22).equals copes with a null
        // answer.
        for (int i = 0; i < 50 && !Integer.valueOf(22).equals(TestServer.value("SELECT \"DS_STATUS\" FROM \"DisServerDetails\" WHERE \"BRANCH_OFFICE_ID\" = ?", office)); i++) {
            Thread.sleep(200);
        }
        // on the DS computer (type 1) that the office's DS row names
        String dsComputer = " x JOIN \"DisServerDetails\" d ON d.\"RESOURCE_ID\" = x.\"RESOURCE_ID\" JOIN \"Resource\" r ON r.\"RESOURCE_ID\" = x.\"RESOURCE_ID\""
                + " WHERE r.\"RESOURCE_TYPE\" = 1 AND d.\"BRANCH_OFFICE_ID\" = ?";
        try {
            // The computer and address rows are reached through the DS row's resource id, limited
            // to resources of type 1.
            assertEquals("Windows", TestServer.value("SELECT x.\"OS_NAME\" FROM \"Computer\"" + dsComputer, office));
            assertEquals("10.9.8.1", TestServer.value("SELECT x.\"IP_ADDRESS\" FROM \"ResourceMACIP\"" + dsComputer, office));
        } finally { // its DS row now holds a resource id that the table's own key generator may give out again
            TestServer.update("DELETE FROM \"DisServerDetails\" WHERE \"BRANCH_OFFICE_ID\" = ?", office);
        }
    }

    @Test
    public void replicationPolicyNamesAreUniqueAndTheRefusalIsAnswered() throws Exception {
        // customerId -1 and the name P plus a suffix; the same JSON is posted twice.
        String policy = "{\"policyName\":\"P" + System.nanoTime() % 100000 + "\",\"description\":\"d\",\"dataTransferRate\":256,\"pollingInterval\":60,"
                + "\"windowStartTime\":\"20:00\",\"windowEndTime\":\"06:00\",\"daysOfWeek\":\"1\",\"customerId\":\"-1\"}";
        assertEquals("SUCCESS", new JSONObject(console.post("/replicationPolicy.do?actionToCall=addPolicyDetails", "policyDetails=" + urlEncode(policy)).body()).getString("STATUS"));
        JSONObject again = new JSONObject(console.post("/replicationPolicy.do?actionToCall=addPolicyDetails", "policyDetails=" + urlEncode(policy)).body());
        // The second post with the same name fails and carries the name-exists message key.
        assertEquals("FAILED", again.getString("STATUS"));
        assertEquals("dc.som.ReplicationPolicy.policy_name_exists", again.getString("MESSAGE"));

        // saved without a LAN rate, it is updated with none
        String name = new JSONObject(policy).getString("policyName");
        // The update renames the policy to name plus b and passes the id read under the old name,
        // with no LAN rate field sent.
        JSONObject update = new JSONObject(policy).put("policyName", name + "b").put("policyId", String.valueOf(
                TestServer.value("SELECT \"POLICY_ID\" FROM \"ReplicationPolicyDetails\" WHERE \"POLICY_NAME\" = ?", name)));
        assertEquals("SUCCESS", new JSONObject(console.post("/replicationPolicy.do?actionToCall=updatePolicyDetails",
                "policyDetails=" + urlEncode(update.toString())).body()).getString("STATUS"));
    }

    @Test
    public void ipScopesOfAnOfficeAreAddedOnceAndRemovedWithTheirRange() throws Exception {
        // An IP range scope of nine addresses for office 1, with network and subnet left empty.
        String scope = "boundaryid=0&branchid=1&isIpRange=1&startip=10.77.0.1&endip=10.77.0.9&networkip=&subnet=&subnettype=1&ipscopedesc=t";
        assertEquals("true", console.post("/branchOfficeConf.do?actionToCall=addRemoteOfficeBoundary", scope).body());
        // Posting the same range again is refused with false.
        assertEquals("false", console.post("/branchOfficeConf.do?actionToCall=addRemoteOfficeBoundary", scope).body());
        Object id = TestServer.value("SELECT \"BOUNDARY_ID\" FROM \"BranchOfficeBoundaryInfo\" WHERE \"IP_START_RANGE\" = '10.77.0.1'");
        assertEquals("10.77.0.9", TestServer.value("SELECT \"IP_END_RANGE\" FROM \"BranchBoundaryIPRange\" WHERE \"BOUNDARY_ID\" = ?", id));
        // The delete gives the boundary id along with its range and office name, and the range row
        // goes with it.
        console.post("/branchOfficeConf.do?actionToCall=deleteBoundary", "boundaryId=" + id + "&name=Local+Office&boundarytype=1&startip=10.77.0.1&endip=10.77.0.9");
        assertEquals(null, TestServer.value("SELECT \"BOUNDARY_ID\" FROM \"BranchBoundaryIPRange\" WHERE \"BOUNDARY_ID\" = ?", id));
    }

    @Test
    public void agentInstallOnADomainWithoutCredentialsEndsInItsFailure() throws Exception {
        // the server's details (its agent version), as its start writes them
        SoMUtil.getInstance().updateDCServerAgentInfo();
        Long id = addToScope("PC-INST", addDomain("AI"));
        // Install tasks of TYPE 11 are counted before the post so exactly one new task can be
        // asserted after it.
        Number before = (Number) TestServer.value("SELECT COUNT(*) FROM \"TaskDetails\" WHERE \"TYPE\" = 11");
        console.post("/som.do?actionToCall=installAgent", "selectedComputer=" + id);
        assertEquals(before.longValue() + 1, ((Number) TestServer.value("SELECT COUNT(*) FROM \"TaskDetails\" WHERE \"TYPE\" = 11")).longValue());
        String status = "SELECT \"INSTALLATION_STATUS\" FROM \"ManagedComputer\" WHERE \"RESOURCE_ID\" = ?";
        // Polled up to 100 times at 200 ms, about 20 seconds, for status 29. The domain was added
        // without credentials, so the remark must be the missing-credential key.
        for (int i = 0; i < 100 && !Integer.valueOf(29).equals(TestServer.value(status, id)); i++) {
            Thread.sleep(200);
        }
        assertEquals(29, TestServer.value(status, id));
        assertEquals("[i18n]dc.som.db.remarks.Credential_not_available[/i18n]",
                TestServer.value("SELECT \"REMARKS\" FROM \"ManagedComputer\" WHERE \"RESOURCE_ID\" = ?", id));
    }

    @Test
    public void removingFromScopeAfterAnUninstallTakesTheUsersOwnComputers() throws Exception {
        String domain = addDomain("UN");
        Long mine = addToScope("PC-UN1", domain);
        Long other = addToScope("PC-UN2", domain);
        // A second admin session uninstalls the other computer, and only the first session posts
        // the removal.
        ConsoleClient second = ConsoleClient.loggedInAdmin();
        console.post("/som.do?actionToCall=uninstallAgent", "selectedComputer=" + mine);
        second.post("/som.do?actionToCall=uninstallAgent", "selectedComputer=" + other);
        assertEquals("true", console.post("/som.do?actionToCall=removeComputersFromScope", "").body());
        String managed = "SELECT \"RESOURCE_ID\" FROM \"ManagedComputer\" WHERE \"RESOURCE_ID\" = ?";
        assertEquals(null, TestServer.value(managed, mine));
        // Only the first session's computer leaves ManagedComputer; the other stays with its id.
        assertEquals(other, TestServer.value(managed, other));
    }

    @Test
    public void agentUpgradeOfAnOlderAgentRunsUpToTheAgent() throws Exception {
        Long id = addToScope("PC-UPG", addDomain("UP"));
        // Version is 1003 followed by nanoTime modulo 100, e.g. 100342, set with status 22 on this
        // computer.
        String version = "1003" + System.nanoTime() % 100;
        TestServer.update("UPDATE \"ManagedComputer\" SET \"AGENT_VERSION\" = ?, \"INSTALLATION_STATUS\" = 22 WHERE \"RESOURCE_ID\" = ?", version, id);
        // The troubleshooting steps are posted in order: initiate with the version, the DS check,
        // the agent check, then the upgrade.
        console.post("/soMTroubleshooting.do?actionToCall=initiateTroubleShooting", "isInitialCall=true&agentVersion=" + version);
        console.post("/soMTroubleshooting.do?actionToCall=checkDSStatus", "");
        JSONObject agents = new JSONObject(console.post("/soMTroubleshooting.do?actionToCall=checkAgentStatus", "").body());
        // toList turns JSON numbers into Integers, so id.intValue() is what can match.
        assertTrue(agents.toString(), agents.getJSONArray("agent_summary").toList().contains(id.intValue()));
        console.post("/soMTroubleshooting.do?actionToCall=initiateAgentUpgrade", "");
        // no agent answers here: the computer is marked unreachable, with the time of the change
        assertEquals("dc.common.AGENT_NOT_REACHABLE", TestServer.value("SELECT \"REMARKS\" FROM \"ManagedComputer\" WHERE \"RESOURCE_ID\" = ?", id));
        assertTrue(TestServer.value("SELECT \"MODIFIED_TIME\" FROM \"ManagedComputer\" WHERE \"RESOURCE_ID\" = ?", id) != null);
    }

    @Test
    public void remoteOfficesImportedWithoutAProxyKeepTheDefaultPort() throws Exception {
        String office = "Imported " + System.nanoTime() % 100000;
        String policy = "{\"policyName\":\"" + office + "\",\"description\":\"d\",\"dataTransferRate\":256,\"pollingInterval\":60,\"windowStartTime\":\"20:00\","
                + "\"windowEndTime\":\"06:00\",\"daysOfWeek\":\"1\",\"customerId\":\"-1\"}";
        console.post("/replicationPolicy.do?actionToCall=addPolicyDetails", "policyDetails=" + urlEncode(policy));
        // Two rows share the policy added just before; the second carries a server IP whose first
        // part is above 255.
        String csv = "REMOTE_OFFICE_NAME,HAS_DS,PROTOCOL,HAS_PROXY,REPLICATION_POLICY_NAME,COMPRESSION_TYPE,COLORQUALITY_TYPE,SERVER_IP\n"
                + office + ",no,https,no," + office + ",1,16,\n" + office + "b,no,https,no," + office + ",1,16,999.1.1.1\n";
        Long userId = ((Number) TestServer.value("SELECT \"USER_ID\" FROM \"AaaLogin\" WHERE \"NAME\" = 'admin'")).longValue();
        // The server's IP is read before the import so the refused row can be shown to leave it
        // alone.
        Object serverIP = TestServer.value("SELECT \"SERVER_SEC_IPADDR\" FROM \"DCServerInfo\"");
        new BranchOfficeConf().importRemoteOfficesFromCSV(userId, new CsvReader(new StringReader(csv)), "admin", 1L);
        // a row refused for its server IP leaves the server's IP as it was
        assertEquals(serverIP, TestServer.value("SELECT \"SERVER_SEC_IPADDR\" FROM \"DCServerInfo\""));
        // The office is found by its name, the first CSV row.
        Object id = TestServer.value("SELECT \"BRANCH_OFFICE_ID\" FROM \"BranchOfficeDetails\" WHERE \"BRANCH_OFFICE_NAME\" = ?", office);
        // the port its agent package reads back, as for an office added without a proxy
        assertEquals(80, TestServer.value("SELECT \"PROXY_PORT_NUMBER\" FROM \"BranchOffProxyDetails\" WHERE \"BRANCH_OFFICE_ID\" = ?", id));
    }

    @Test
    public void firewallAndDCOMStatusSavedByConfigureIsRead() throws Exception {
        try {
            // Configuring with "1" stores the status the getter reads back as 1; finally deletes
            // the parameter so other tests see it unset.
            SoMUtil.getInstance().configureFireWallAndDCoMSettings("1");
            assertEquals(1, SoMUtil.getInstance().getFirewallAndDCoMStatus());
        } finally {
            SyMUtil.deleteSyMParameter("FIREWALL_AND_DCOM_STATUS");
        }
    }
}
