/*
 * Drives the tools features of the running server end to end. Most tests seed rows straight into
 * the database through TestServer, call a console page, servlet or server utility, and then check
 * the answer or the rows that remain. One admin ConsoleClient session, opened before the tests, is
 * shared by all of them; some tests add a Tools_Read user and log in as that user to see what the
 * narrower role gets. Ids come from BASE plus an offset chosen per test. Table views are read as
 * JSON through rows(), and computer() seeds the managed computers that several tests build on.
 */
package com.adventnet.sym.webclient.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static testsupport.ConsoleClient.urlEncode;

import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.tools.RemoteShutdownUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.chat.DCChatUtil;
import com.adventnet.sym.webclient.chat.GatewaySessionManager;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dconpremise.server.ai.chatbot.web.DCModuleMapper;
import com.me.dconpremise.server.ai.chatbot.web.common.ModelMaintainer;
import com.me.dconpremise.standalone.chatBot.ChatBotProcessServer;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.websockets.TCPServerEndpoint;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * The tools screens as a logged-in user runs them on the web application: their table views (through
 * their controllers and transformers), the shutdown, wake-on-LAN and compliance actions, the agents'
 * shutdown status post, and the page messages.
 */
public class ToolsJobsTest {

    /**
     * Logged in once in login(); the tests that touch it also depend on the session state that
     * earlier requests leave, such as the forms loaded by showAddSchedule and newOrModifyForm.
     */
    private static ConsoleClient console;
    /**
     * Lies between 700,000,000 and 799,999,999, so each run's ids usually differ from earlier
     * runs. Tests add small offsets (+1, +2, ... +61) to get separate ids within one run.
     */
    private static final long BASE = 700_000_000L + System.nanoTime() % 100_000_000L;

    @BeforeClass
    public static void login() throws Exception {
        console = ConsoleClient.loggedInAdmin();
    }

    /**
     * Requests the table view through tableRetriever and returns its "rows" array. A null query
     * adds nothing to the URL; otherwise the query is appended after "&", as in "resourceID=5".
     */
    private static JSONArray rows(String view, String query) throws Exception {
        return new JSONObject(console.get("/tableRetriever.do?viewName=" + view + (query == null ? "" : "&" + query)).body()).getJSONArray("rows");
    }

    /** A managed computer of the given platform (1 Windows, 2 Mac) in the default customer's workgroup. */
    private static long computer(long id, String name, int platform) throws Exception {
        // The computer needs three rows: Resource, ManagedComputer and Computer. The workgroup is
        // TESTGROUP, which the wake-on-LAN, chat bot and announcement tests later name as a
        // domain.
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,?,?,?)",
                id, name, "TESTGROUP", 1, 1L);
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\", \"INSTALLATION_STATUS\", \"FULL_NAME\") VALUES (?,?,?,?)",
                id, 61, 22, name);
        TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\", \"OS_PLATFORM\") VALUES (?,?)", id, platform);
        // The id is returned as passed in, so a test can seed and keep the id in one statement.
        return id;
    }

    /** Remote control prompt exclusions: a typed computer name that is not managed is answered as invalid, nothing added. */
    @Test
    public void typedUnknownComputerIsReportedInvalid() throws Exception {
        // NoSuchPC plus BASE names no seeded computer, and the answer comes back as a message key
        // rather than as text.
        String answer = console.post("/RDSPrmptSettings.do", "actionToCall=AddComputers&MANUAL_COMPUTERS=NoSuchPC" + BASE).body().trim();
        assertEquals("dc.common.COMP_IS_INVALID", answer);
    }

    /** Remote control history: each session with its viewer's times, the duration as hh:mm:ss. */
    @Test
    public void remoteControlHistoryListsSessions() throws Exception {
        long res = computer(BASE + 1, "rc-" + BASE, 1);
        TestServer.update("INSERT INTO \"RCHistoryConnection\" (\"CONNECTION_ID\", \"RESOURCE_ID\") VALUES (?,?)", BASE, res);
        TestServer.update("INSERT INTO \"RCHistoryResource\" (\"CONNECTION_ID\", \"CUSTOMER_ID\", \"RESOURCE_ID\", \"COMPUTER_NAME\", \"HISTORY_ID\", \"LOGON_USER_NAME\") VALUES (?,?,?,?,?,?)",
                BASE, 1L, res, "rc-" + BASE, BASE, "admin");
        // START_TIME 1,000 and END_TIME 601,000 are 600,000 ms apart, which matches TIME_DURATION
        // 600 seconds. 600 s is 10 minutes, so the row shows 00:10:00.
        TestServer.update("INSERT INTO \"RCHistoryViewer\" (\"HISTORY_ID\", \"VIEWER_ID\", \"START_TIME\", \"END_TIME\", \"TIME_DURATION\") VALUES (?,?,?,?,?)",
                BASE, 1L, 1_000L, 601_000L, 600);
        JSONArray rows = rows("RDSEventView", "resourceID=" + res);
        assertEquals(1, rows.length());
        // Converting the row to a string lets the check find the duration without knowing its
        // column.
        assertTrue(rows.toString(), rows.getJSONArray(0).toString().contains("00:10:00"));
    }

    /** Chat history: the user chatted with and the technician who started the session (its own member row). */
    @Test
    public void chatHistoryShowsUserAndInitiator() throws Exception {
        long res = computer(BASE + 2, "chat-" + BASE, 1);
        // INIT_PARTICIPANT_ID points at the BASE+10 member inserted next, the technician who
        // started the session. TIME_DURATION 60 is expected as 00:01:00.
        TestServer.update("INSERT INTO \"GatewaySession\" (\"SESSION_ID\", \"CHAT_TYPE\", \"START_TIME\", \"TIME_DURATION\", \"INIT_PARTICIPANT_ID\", \"SESSION_PATH\") VALUES (?,?,?,?,?,?)",
                BASE, 1, 1_000L, 60L, BASE + 10, "--");
        TestServer.update("INSERT INTO \"GatewaySessionMembers\" (\"PARTCIPANT_ID\", \"SESSION_ID\", \"PARTICIPANT_NAME\") VALUES (?,?,?), (?,?,?)",
                BASE + 10, BASE, "tech-" + BASE, BASE + 11, BASE, "user-" + BASE);
        // The computer's chat row names participant BASE+11 as the user, so the view has to join
        // both member rows to fill its first two columns.
        TestServer.update("INSERT INTO \"ComputerChatSession\" (\"SESSION_ID\", \"RESOURCE_ID\", \"PARTCIPANT_ID\", \"USER_RESOURCE_ID\") VALUES (?,?,?,?)",
                BASE, res, BASE + 11, BASE + 12);
        JSONArray rows = rows("ChatResourceHistoryView", "resourceID=" + res);
        assertEquals(1, rows.length());
        assertEquals("user-" + BASE, rows.getJSONArray(0).get(0));
        assertEquals("tech-" + BASE, rows.getJSONArray(0).get(1));
        assertEquals("00:01:00", rows.getJSONArray(0).get(3));
    }

    /** Chat transcript: a session the chat code stored (its row, its member as one joins, and its file as the member leaves) is read back; an unknown one answers nothing. */
    @Test
    public void chatTranscriptIsReadBack() throws Exception {
        String session = String.valueOf(BASE + 7);
        String member = String.valueOf(BASE + 8);
        Properties chat = new Properties();
        chat.put("customerId", "1");
        chat.put("webClientMemberId", member);
        chat.put("sessionId", session);
        chat.put("chatType", "1");
        // The order matters: the session row is stored first, then the manager registers the
        // session, then the member joins, and finally the member leaves. The leave writes the line
        // that is read back.
        DCChatUtil.getInstance().populateChatSessionTable(chat);
        GatewaySessionManager.getInstance().addSession(session, member, System.currentTimeMillis());
        Map<String, Object> joined = new HashMap<>();
        joined.put("CUSTOMER_ID", 1L);
        joined.put("SESSION_ID", Long.valueOf(session));
        joined.put("PARTCIPANT_ID", Long.valueOf(member));
        joined.put("PARTICIPANT_NAME", "tech-" + BASE);
        joined.put("PARTICIPANT_TYPE", 2);
        joined.put("JOINED_TIME", System.currentTimeMillis());
        // A result of 1 shows the member row was stored before the member is removed.
        assertEquals(1, DCChatUtil.getInstance().addorUpdateMemberDetails(joined));
        GatewaySessionManager.getInstance().removeMemberFromSession(session, member, 1L, "tech-" + BASE);
        String transcript = console.get("/chat.do?actionToCall=readChatMessage&chatHistSessionID=" + session).body();
        // The transcript must contain the offline line written for the member's name when the
        // member left.
        assertTrue(transcript, transcript.contains("tech-" + BASE + " is Offline."));
        // BASE+9 names no stored session, and the answer is an empty body rather than an error
        // page.
        assertEquals("", console.get("/chat.do?actionToCall=readChatMessage&chatHistSessionID=" + (BASE + 9)).body());
    }

    /** A computer joining a chat session is stored once, however often it joins. */
    @Test
    public void computerChatSessionIsStoredOnce() throws Exception {
        TestServer.update("INSERT INTO \"GatewaySession\" (\"SESSION_ID\", \"CHAT_TYPE\", \"START_TIME\", \"INIT_PARTICIPANT_ID\", \"SESSION_PATH\") VALUES (?,?,?,?,?)",
                BASE + 30, 1, 1_000L, BASE + 31, "--");
        assertTrue(DCChatUtil.getInstance().addComputerChatSession(BASE + 30, BASE + 31, BASE + 32, BASE + 33));
        // The second call with the same four ids must still return true, yet add no second row.
        assertTrue(DCChatUtil.getInstance().addComputerChatSession(BASE + 30, BASE + 31, BASE + 32, BASE + 33));
        assertEquals(1L, TestServer.value("SELECT COUNT(*) FROM \"ComputerChatSession\" WHERE \"SESSION_ID\" = ?", BASE + 30));
    }

    /** Processes of one computer as its agent listed them, the CPU time as h:mm:ss; another computer's are left out. */
    @Test
    public void processListIsTheComputersOwn() throws Exception {
        // Two computers get one process each. Only BASE+3 is requested, so the other.exe row must
        // be left out.
        TestServer.update("INSERT INTO \"CurrentProcessesList\" (\"RESOURCE_ID\", \"PROCESS_ID\", \"PROCESS_NAME\", \"CPU_TIME\") VALUES (?,?,?,?), (?,?,?,?)",
                BASE + 3, 4L, "System", 3725L, BASE + 4, 8L, "other.exe", 1L);
        JSONArray rows = rows("showProcess", "resourceID=" + (BASE + 3));
        assertEquals(1, rows.length());
        assertEquals("System", rows.getJSONArray(0).get(0));
        // A CPU_TIME of 3725 seconds is 1 h (3600) + 2 min (120) + 5 s, which is shown as 1:02:05.
        assertEquals("1:02:05", rows.getJSONArray(0).get(3));
    }

    /** System manager exports: a tools user who is no tools administrator sees only their own, also when the resource id is not a number. */
    @Test
    public void toolsUserSeesOnlyOwnExports() throws Exception {
        long res = computer(BASE + 35, "smh-" + BASE, 1);
        // The computer is placed in branch office 1, and its export row is recorded as made by
        // admin.
        TestServer.update("INSERT INTO \"BranchMemberResourceRel\" (\"RESOURCE_ID\", \"BRANCH_OFFICE_ID\") VALUES (?, 1)", res);
        TestServer.update("INSERT INTO \"SystemManagerExportHistory\" (\"RESOURCE_ID\", \"SESSION_ID\", \"CUSTOMER_ID\", \"UNIQUE_ID\", \"DC_USER_NAME\","
                + " \"TOOL_NAME\", \"EXPORT_TIME\", \"FILE_STATUS\") VALUES (?,1,1,1,'admin','TaskManager',1,1)", res);
        String name = "smh" + BASE;
        // The new user gets only the Tools_Read role, so this user is not a tools administrator
        // and does not own the admin's export.
        console.addUser(name, "Tools_Read");
        ConsoleClient user = ConsoleClient.loggedIn(name, "Secret#2024x");
        // "pc" placed before the id makes the resourceID not a number. The view must still answer
        // with zero rows instead of the admin's export.
        JSONObject table = new JSONObject(user.get("/tableRetriever.do?viewName=SystemManagerHistory&resourceID=pc" + res).body());
        assertEquals(0, table.getJSONArray("rows").length());
    }

    /** Run-as credentials: a domain credential's details, its password decrypted, go to the administrator but not to a user it is not mapped to. */
    @Test
    public void runAsCredentialGoesOnlyToItsUsers() throws Exception {
        long domain = BASE + 50, cred = BASE + 51;
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,?,5,1)",
                domain, "DOM" + BASE, "DOM" + BASE);
        TestServer.update("INSERT INTO \"ManagedDomain\" (\"RESOURCE_ID\") VALUES (?)", domain);
        // The password is encrypted with type 8, and the same type is stored in CRD_ENC_TYPE so
        // the server can decrypt it. A match on the plain text below therefore shows the decrypted
        // value was sent.
        TestServer.update("INSERT INTO \"Credential\" (\"CREDENTIAL_ID\", \"CRD_ENC_TYPE\", \"CRD_PASSWORD\", \"CRD_USERNAME\", \"CREDENTIAL_NAME\", \"CREDENTIAL_TYPE\", \"CUSTOMER_ID\")"
                + " VALUES (?,8,?,'domadmin',?,301,1)", cred, ApiFactoryProvider.getCryptoAPI().encrypt("Pw" + BASE, 8), "cred" + BASE);
        TestServer.update("INSERT INTO \"ManagedDomainCredentialRel\" (\"CREDENTIAL_ID\", \"DOMAINRESOURCE_ID\") VALUES (?,?)", cred, domain);
        // Only admin's login is mapped to the credential. The Tools_Read user added below has no
        // mapping.
        TestServer.update("INSERT INTO \"UserCredentialMapping\" (\"CREDENTIAL_ID\", \"USER_ID\") SELECT ?, \"USER_ID\" FROM \"AaaLogin\" WHERE \"NAME\"='admin'", cred);
        String path = "/remoteControl.do?actionToCall=getRDSRunAsDomainsAndCreds&credential_id=" + cred;
        assertTrue(console.get(path).body().contains("Pw" + BASE));
        String name = "rac" + BASE;
        console.addUser(name, "Tools_Read");
        // The unmapped user asks for the same credential id and must not receive the password.
        assertFalse(ConsoleClient.loggedIn(name, "Secret#2024x").get(path).body().contains("Pw" + BASE));
    }

    /** Live tools list: managed Windows computers, Mac computers left out. */
    @Test
    public void liveToolsListLeavesOutMacs() throws Exception {
        // Both computers are managed and in the same workgroup, so platform alone decides which
        // one is listed.
        computer(BASE + 5, "win-" + BASE, 1);
        computer(BASE + 6, "mac-" + BASE, 2);
        String list = rows("showLiveToolsList", null).toString();
        assertTrue(list.contains("win-" + BASE));
        assertFalse(list.contains("mac-" + BASE));
    }

    /** Shutdown by schedule: the task is saved and listed; a second task of that name is refused. */
    @Test
    public void scheduledShutdownTaskIsListed() throws Exception {
        String name = "shutdown-" + BASE;
        // The schedule JSON is encoded here once and again in the form below. The server gets it
        // encoded twice, just as the tests at 438 and 454 send it.
        String schedule = urlEncode(new JSONObject().put("scheduleType", "Daily").put("dailyTime", "12/20/2090, 22:00").toString());
        // The daily time in 2090 keeps the schedule in the future. Operation 3 with an empty
        // taskID creates a new task.
        String answer = console.post("/remoteShutdown.do?actionToCall=saveTask", "taskName=" + name + "&operation=3&mode=1&timeOut=30&message=Bye"
                + "&messageTitle=Restart&postPoneEnabled=false&skipEnabled=false&reflectChanges=false&taskPlatformID=1&taskID="
                + "&scheduleJsonObj=" + urlEncode(schedule)).body();
        assertTrue(answer, answer.contains("success=\"true\""));
        assertTrue(rows("ScheduledShutdownTasks", null).toString().contains(name));
        // A free name checked with taskId -1 is answered "Success_1".
        assertEquals("Success_1", console.get("/remoteShutdown.do?actionToCall=validateTaskName&taskName=" + urlEncode("free-" + BASE) + "&taskId=-1").body().trim());
        // The name just saved is taken, so the answer carries no "Success".
        assertFalse(console.get("/remoteShutdown.do?actionToCall=validateTaskName&taskName=" + name + "&taskId=-1").body().contains("Success"));
    }

    /** Shutdown now on two computers: each gets its status (no credentials here: failed), and the on-demand task is finished by its own name, not by the message text. */
    @Test
    public void shutdownNowFinishesItsTask() throws Exception {
        long one = computer(BASE + 20, "now1-" + BASE, 1), two = computer(BASE + 21, "now2-" + BASE, 1);
        // The time is taken before the request, so the completion query only finds tasks finished
        // by this call.
        long start = System.currentTimeMillis();
        String answer = console.get("/remoteShutdown.do?actionToCall=executeShutdown&operation=2&mode=1&timeOut=30&message=Bye&messageTitle=Shut"
                + "&skipEnabled=false&postPoneEnabled=false&operationStr=Shutdown&computers=" + one + "," + two).body();
        assertTrue(answer, answer.contains("remoteShutdownParams"));
        String finished = "SELECT \"COMPLETIONTIME\" FROM \"TaskDetails\" WHERE \"TASKNAME\"='DCRemoteShutdown' AND \"STATUS\"='COMPLETED' AND \"COMPLETIONTIME\">=?";
        // Shutdown runs asynchronously, so the test polls up to 50 times at 100 ms each, about 5
        // s, for the DCRemoteShutdown task to be completed.
        for (int i = 0; i < 50 && TestServer.value(finished, start) == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull(TestServer.value(finished, start));
        // Both computers must have a status row with STATUS 3. The test's own description calls
        // this the failed status, since no credentials are set.
        assertEquals(2, TestServer.query("SELECT 1 FROM \"ResourceShutdownStatus\" WHERE \"RESOURCE_ID\" IN (?,?) AND \"STATUS\"=3", one, two).size());
    }

    /** A scheduled shutdown task modified is replaced in the list, and one deleted leaves it. */
    @Test
    public void scheduledShutdownTaskIsReplacedAndDeleted() throws Exception {
        String name = "gone-" + BASE;
        // Encoded twice here because the form below is concatenated without further encoding.
        String schedule = urlEncode(urlEncode(new JSONObject().put("scheduleType", "Daily").put("dailyTime", "12/20/2090, 22:00").toString()));
        String form = "taskName=" + name + "&mode=1&timeOut=30&message=Bye&messageTitle=Off&postPoneEnabled=false&skipEnabled=false"
                + "&reflectChanges=false&taskPlatformID=1&scheduleJsonObj=" + schedule;
        // Operation 2 with an empty taskID creates the task. Its id is then read by name so that
        // the second post modifies it.
        console.post("/remoteShutdown.do?actionToCall=saveTask", form + "&operation=2&taskID=");
        Object first = TestServer.value("SELECT \"TASK_ID\" FROM \"TaskDetails\" WHERE \"TASKNAME\"=?", name);
        // Posting with taskID set and operation 3 replaces the task rather than adding a second
        // one.
        console.post("/remoteShutdown.do?actionToCall=saveTask", form + "&operation=3&taskID=" + first);
        // Counts how often the name occurs in the listed rows. split with limit -1 keeps trailing
        // empty parts, so a name at the very end is still counted; for example, "x gone y gone"
        // splits into 3 parts, giving 2.
        assertEquals(1, rows("ScheduledShutdownTasks", null).toString().split(name, -1).length - 1);
        // The id is read again by name instead of reusing `first`, so the removal targets whatever
        // task now carries the name.
        Object second = TestServer.value("SELECT \"TASK_ID\" FROM \"TaskDetails\" WHERE \"TASKNAME\"=?", name);
        console.get("/remoteShutdown.do?actionToCall=removeShutdownTask&tasksToRemove=" + second);
        assertFalse(rows("ScheduledShutdownTasks", null).toString().contains(name));
    }

    /** A tools administrator deletes a scheduled shutdown task another user owns. */
    @Test
    public void adminDeletesAnotherUsersShutdownTask() throws Exception {
        String name = "theirs-" + BASE;
        String schedule = urlEncode(urlEncode(new JSONObject().put("scheduleType", "Daily").put("dailyTime", "12/20/2090, 22:00").toString()));
        console.post("/remoteShutdown.do?actionToCall=saveTask", "taskName=" + name + "&operation=2&mode=1&timeOut=30&message=Bye&messageTitle=Off"
                + "&postPoneEnabled=false&skipEnabled=false&reflectChanges=false&taskPlatformID=1&taskID=&scheduleJsonObj=" + schedule);
        Object task = TestServer.value("SELECT \"TASK_ID\" FROM \"TaskDetails\" WHERE \"TASKNAME\"=?", name);
        // The owner is changed straight in the database to another name, so admin is no longer the
        // owner when it removes the task.
        TestServer.update("UPDATE \"TaskDetails\" SET \"OWNER\"=? WHERE \"TASK_ID\"=?", "tech-" + BASE, task);
        console.get("/remoteShutdown.do?actionToCall=removeShutdownTask&tasksToRemove=" + task);
        assertFalse(rows("ScheduledShutdownTasks", null).toString().contains(name));
    }

    /** Shutdown status an agent posts: the computer's status changes and the last operation stays. */
    @Test
    public void agentShutdownStatusKeepsLastOperation() throws Exception {
        long res = computer(BASE + 7, "sd-" + BASE, 1);
        TestServer.update("INSERT INTO \"ResourceShutdownStatus\" (\"RESOURCE_ID\", \"LAST_OPERATION\", \"STATUS\") VALUES (?,?,?)", res, 3, 1);
        // The agent's JSON is sent URL-encoded as the whole post body. TaskID 0 ties the status to
        // no task.
        console.post("/servlets/RemoteShutdownServlet", urlEncode("{\"ResourceId\":" + res + ",\"Status\":2,\"TaskID\":0}"));
        assertEquals(2, ((Number) TestServer.value("SELECT \"STATUS\" FROM \"ResourceShutdownStatus\" WHERE \"RESOURCE_ID\"=?", res)).intValue());
        // The status changes from 1 to 2, while the LAST_OPERATION 3 seeded above must stay.
        assertEquals(3, ((Number) TestServer.value("SELECT \"LAST_OPERATION\" FROM \"ResourceShutdownStatus\" WHERE \"RESOURCE_ID\"=?", res)).intValue());
    }

    /** The process command of a remote shutdown: a shutdown gets its command, a log off, hibernate, stand by or lock none. */
    @Test
    public void processCommandShutsDownOnlyForShutdown() throws Exception {
        // getCommand reads CLIENT_NAME and OPERATION from the raw Hashtable.
        Hashtable details = new Hashtable();
        details.put("CLIENT_NAME", "pc-" + BASE);
        details.put("OPERATION", 2);
        // In the Java literal, "\\\\" is two backslashes, so the expected text is shutdown -s -m
        // followed by \\pc-<BASE>, in quotes.
        assertTrue(RemoteShutdownUtil.getInstance().getCommand(details).contains("\"shutdown -s -m \\\\pc-" + BASE + "\""));
        // The same table is reused with only OPERATION changed, so any difference in the result
        // comes from the operation alone.
        for (int operation : new int[] {1, 4, 5, 6}) {
            details.put("OPERATION", operation);
            assertNull(RemoteShutdownUtil.getInstance().getCommand(details));
        }
    }

    /** Wake-on-LAN: the computers added to a new task take their addresses; the scheduled task is listed. */
    @Test
    public void wakeOnLanTaskIsListed() throws Exception {
        long res = computer(BASE + 8, "wol-" + BASE, 1);
        TestServer.update("INSERT INTO \"ResourceMACIP\" (\"RESOURCE_ID\", \"MAC_ADDRESS\", \"IP_ADDRESS\", \"SUBNET_MASK\") VALUES (?,?,?,?)",
                res, "00:11:22:33:44:55", "10.0.0.5", "255.255.255.0");
        // Opening the add page first starts the temporary computer list in the session. The next
        // call adds to that list.
        console.get("/wakeonlan.do?actionToCall=showAddSchedule");
        // addList names the computer and its workgroup joined by a comma. The answer is the
        // resource id of the computer added.
        assertEquals(String.valueOf(res), console.get("/wakeonlan.do?actionToCall=addAndShowTemporaryList&addType=Computer&addList=wol-" + BASE + ",TESTGROUP").body().trim());
        assertEquals("10.0.0.255", TestServer.value("SELECT \"BROADCAST_ADDRESS\" FROM \"WakeOnResource\" WHERE \"RESOURCE_ID\"=?", res));
        String schedule = urlEncode(new JSONObject().put("scheduleType", "Daily").put("dailyTime", "12/20/2090, 22:00").toString());
        // RESOURCE_ID and HIDDENID are left empty, and the schedule is encoded twice, as in the
        // shutdown tests.
        console.post("/wakeonlan.do?actionToCall=saveSchedule", "TASKNAME=wake-" + BASE + "&RESOURCE_ID=&THREAD_COUNT=5&TIME_INTERVAL=2&PORT=7"
                + "&HIDDENID=&RESOLVE_IP=0&scheduleJsonObj=" + urlEncode(schedule));
        assertTrue(rows("wolTaskTable", null).toString().contains("wake-" + BASE));
    }

    /** Wake-on-LAN: a computer removed from its task stays in the other task it belongs to. */
    @Test
    public void wakeOnLanComputerLeavesOneTaskOnly() throws Exception {
        long res = BASE + 30, one = BASE + 31, two = BASE + 32;
        // Two tasks each hold res and one other computer, so removing res has to touch only one of
        // its two links.
        TestServer.update("INSERT INTO \"TaskDetails\" (\"TASK_ID\", \"TASKNAME\") VALUES (?,?), (?,?)", one, "wol1-" + BASE, two, "wol2-" + BASE);
        TestServer.update("INSERT INTO \"WakeOnTaskResourceRel\" (\"TASK_ID\", \"RESOURCE_ID\") VALUES (?,?), (?,?), (?,?), (?,?)",
                one, res, one, BASE + 33, two, res, two, BASE + 34);
        // deleteType=resource with id=res removes the computer from a task. The server answers
        // "deletionSuccess".
        assertEquals("deletionSuccess", console.get("/wakeonlan.do?actionToCall=deleteAction&deleteType=resource&id=" + res).body().trim());
        // One of res's two task links must remain afterwards.
        assertEquals(1L, TestServer.value("SELECT COUNT(*) FROM \"WakeOnTaskResourceRel\" WHERE \"RESOURCE_ID\"=?", res));
    }

    /** Wake-on-LAN once at a time already past is refused as expired, and no task is left. */
    @Test
    public void pastOneTimeWakeOnLanIsRefused() throws Exception {
        console.get("/wakeonlan.do?actionToCall=showAddSchedule");
        // The once time lies in 2020, so it has already passed when the task is saved.
        String schedule = urlEncode(new JSONObject().put("scheduleType", "Once").put("onceTime", "01/05/2020, 10:00").toString());
        String page = console.post("/wakeonlan.do?actionToCall=saveSchedule", "TASKNAME=past-" + BASE + "&RESOURCE_ID=&THREAD_COUNT=5&TIME_INTERVAL=2&PORT=7"
                + "&HIDDENID=&RESOLVE_IP=0&scheduleJsonObj=" + urlEncode(schedule)).body();
        assertTrue(page, page.contains("Scheduled time already expired"));
        // The LIKE pattern also catches any task name derived from past-<BASE>, and none may
        // exist.
        assertEquals(0L, TestServer.value("SELECT COUNT(*) FROM \"TaskDetails\" WHERE \"TASKNAME\" LIKE ?", "past-" + BASE + "%"));
    }

    /** The chat bot answers while a managed computer has no full name (as the import adds them). */
    @Test
    public void chatBotAnswersWithComputersWithoutFullName() throws Exception {
        // The Resource row has no domain, and the ManagedComputer row below has no FULL_NAME. The
        // bot has to answer with these computers present.
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,1,1)", BASE + 9, "bot-" + BASE);
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\") VALUES (?,61)", BASE + 9);
        JSONObject answer = new JSONObject(new ChatBotProcessServer().accessChatBot("{\"input\":\"which systems need a reboot\",\"params\":{}}"));
        // The bot rewrites "reboot" in the input to "Restart" in the query it reports, which shows
        // that it answered.
        assertEquals("which systems need a Restart", answer.getString("query"));
    }

    /** The chat bot process goes on answering after a client drops its connection before sending its line. */
    @Test
    public void chatBotProcessAnswersAfterADroppedConnection() throws Exception {
        int port;
        // Opening a socket on port 0 and closing it yields a port the bot can then bind.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        ChatBotProcessServer bot = new ChatBotProcessServer();
        // start(port) serves until stop() is called. The thread is a daemon, so it cannot keep the
        // JVM alive if stop is never reached.
        Thread serving = new Thread(() -> {
            try {
                bot.start(port);
            } catch (Exception e) {
                // stopped
            }
        });
        serving.setDaemon(true);
        serving.start();
        Socket dropped = null;
        // The bot binds asynchronously, so connecting is retried up to 50 times at 100 ms each
        // while the port still refuses.
        for (int i = 0; dropped == null && i < 50; i++) {
            try {
                dropped = new Socket(InetAddress.getLoopbackAddress(), port);
            } catch (ConnectException e) {
                Thread.sleep(100);
            }
        }
        // Linger on with a timeout of 0 makes close() reset the connection instead of closing it
        // normally. The bot thus sees the connection dropped before any line arrives.
        dropped.setSoLinger(true, 0);
        dropped.close();
        try (Socket client = new Socket(InetAddress.getLoopbackAddress(), port)) {
            // The 20 s read timeout turns a bot that stopped answering into a failure rather than
            // a hang.
            client.setSoTimeout(20_000);
            // The PrintWriter flushes on println, so the line is sent before the reply is read.
            new PrintWriter(client.getOutputStream(), true).println("{\"input\":\"which systems need a reboot\",\"params\":{}}");
            String reply = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
            assertEquals("which systems need a Restart", new JSONObject(reply).getString("query"));
        } finally {
            // The bot is stopped even when the reply check fails, which frees the port and ends
            // the serving thread.
            bot.stop();
        }
    }

    /** A domain named to the chat bot gives only the computers of the technician's scope. */
    @Test
    public void chatBotDomainTargetKeepsToTheTechniciansScope() throws Exception {
        long mine = computer(BASE + 40, "scope1-" + BASE, 1);
        // This second computer is in the same TESTGROUP domain but not mapped to the technician,
        // so only the first may be returned.
        computer(BASE + 41, "scope2-" + BASE, 1);
        long technician = BASE + 42;
        // BASE+42 stands in as the technician's login id, and only the first computer is mapped to
        // it.
        TestServer.update("INSERT INTO \"UserResourceMapping\" (\"RESOURCE_ID\", \"LOGIN_ID\") VALUES (?, ?)", mine, technician);
        JSONObject answer = new JSONObject().put("target", new JSONObject().put("type", "domains").put("value", "TESTGROUP"));
        assertEquals(List.of(mine), ModelMaintainer.Target.DOMAIN.getResourceIds(answer, technician, 1L));
    }

    /** The chat bot keeps each user's conversation to that user: a platform one user named is not in another's answer. */
    @Test
    public void chatBotKeepsEachUsersConversationApart() throws Exception {
        ChatBotProcessServer bot = new ChatBotProcessServer();
        // The first user names Mac. The second user, with another loginid, asks without a platform
        // on the same bot instance.
        bot.accessChatBot("{\"input\":\"show the Mac computers\",\"params\":{\"loginid\":" + (BASE + 50) + "}}");
        JSONObject answer = new JSONObject(bot.accessChatBot("{\"input\":\"show the computers\",\"params\":{\"loginid\":" + (BASE + 51) + "}}"));
        // A platform entity in the second answer would mean the first user's conversation leaked
        // into it.
        assertFalse(answer.toString(), answer.getJSONObject("entities").has("platform"));
    }

    /** A chat bot reply with a title (here the one for a question it cannot place) is sent as the title view. */
    @Test
    public void chatBotReplyWithTitleUsesTheTitleView() throws Exception {
        // ActionType.UNKNOWN with the input "unknown" gives the reply for a question the bot
        // cannot place, and that reply carries a title.
        JSONObject reply = DCModuleMapper.getInstance().mapBotResponse(1L, "unknown", ModelMaintainer.ActionType.UNKNOWN, new JSONObject(), null);
        assertEquals("message_with_title", reply.getString("view_model"));
        assertEquals("We are trying to improve", reply.getJSONObject("view").getString("description"));
    }

    /** Tools compliance: each tool keeps its own setting for the customer. */
    @Test
    public void complianceSettingIsKeptPerTool() throws Exception {
        // The two saves set opposite values for the two tools. The final rows must hold the second
        // save's values for each tool.
        assertEquals("true", console.get("/toolsCompliance.do?actionToCall=saveToolsComplianceSettings&COMMAND_PROMPT=1&FILE_MANAGER=0").body().trim());
        assertEquals("true", console.get("/toolsCompliance.do?actionToCall=saveToolsComplianceSettings&COMMAND_PROMPT=0&FILE_MANAGER=1").body().trim());
        assertEquals(1, ((Number) TestServer.value("SELECT \"DISABLED_STATUS\" FROM \"ToolsComplianceSettings\" WHERE \"CUSTOMER_ID\"=1 AND \"DISABLED_TOOL\"='FILE_MANAGER'")).intValue());
        assertEquals(0, ((Number) TestServer.value("SELECT \"DISABLED_STATUS\" FROM \"ToolsComplianceSettings\" WHERE \"CUSTOMER_ID\"=1 AND \"DISABLED_TOOL\"='COMMAND_PROMPT'")).intValue());
    }

    /** Announcements list: the customer's announcements; a suspended one under the suspended status. */
    @Test
    public void announcementsAreListedByStatus() throws Exception {
        // An announcement is seeded as a chain of rows: collection, customer link, config data
        // (CONFIG_ID 251), collection link, config item, and the announcement itself. BASE serves
        // as the id in every table.
        TestServer.update("INSERT INTO \"Collection\" (\"COLLECTION_ID\", \"COLLECTION_NAME\", \"COLLECTION_STATE\") VALUES (?,?,?)", BASE, "ANNOUNCEMENT", 0);
        TestServer.update("INSERT INTO \"CollnToCustomerRel\" (\"CUSTOMER_ID\", \"COLLECTION_ID\") VALUES (?,?)", 1L, BASE);
        TestServer.update("INSERT INTO \"ConfigData\" (\"CONFIG_DATA_ID\", \"CONFIG_ID\") VALUES (?,?)", BASE, 251);
        TestServer.update("INSERT INTO \"CfgDataToCollection\" (\"COLLECTION_ID\", \"CONFIG_DATA_ID\") VALUES (?,?)", BASE, BASE);
        TestServer.update("INSERT INTO \"ConfigDataItem\" (\"CONFIG_DATA_ITEM_ID\", \"CONFIG_DATA_ID\") VALUES (?,?)", BASE, BASE);
        Long user = (Long) TestServer.value("SELECT \"USER_ID\" FROM \"AaaLogin\" WHERE \"NAME\"='admin'");
        // ANNOUNCEMENT_ACTION 2 is the row the test expects listed under status=4, with the
        // suspended label, and not under status=1.
        TestServer.update("INSERT INTO \"AnnouncementToolConfig\" (\"USER_ID\", \"CONFIG_DATA_ITEM_ID\", \"ANNOUNCEMENT_HEADING\", \"ANNOUNCEMENT_ACTION\", \"START_TIME\") VALUES (?,?,?,?,?)",
                user, BASE, "notice-" + BASE, 2, 1L);
        assertTrue(rows("AnnouncementSummary", null).toString().contains("notice-" + BASE));
        String suspended = rows("AnnouncementSummary", "status=4").toString();
        assertTrue(suspended, suspended.contains("notice-" + BASE) && suspended.contains("dc.db.config.status.suspended"));
        assertFalse(rows("AnnouncementSummary", "status=1").toString().contains("notice-" + BASE));
    }

    /** Home page messages: a message shown to the customer is on its page until the user closes it there. */
    @Test
    public void homePageMessageShowsUntilClosed() throws Exception {
        // Unhiding first puts the message back for customer 1, even if an earlier run left it
        // hidden.
        MessageProvider.getInstance().unhideMessage("HOME_PORT_BLOCKED", 1L);
        String page = console.get("/DCMessage.do?actionToCall=getMessage&pageName=DC_HOMEPAGE_MSG").body();
        // The page is expected to show the message's name in its MSG_NAME table cell.
        assertTrue(page, page.contains("<th>MSG_NAME</th><td>HOME_PORT_BLOCKED</td>"));
        Long user = (Long) TestServer.value("SELECT \"USER_ID\" FROM \"AaaLogin\" WHERE \"NAME\"='admin'");
        Long content = (Long) TestServer.value("SELECT \"MSG_CONTENT_ID\" FROM \"MsgContent\" WHERE \"MSG_NAME\"='HOME_PORT_BLOCKED'");
        Long home = (Long) TestServer.value("SELECT \"MSG_PAGE_ID\" FROM \"MsgPage\" WHERE \"MSG_PAGE_NAME\"='DC_HOMEPAGE_MSG'");
        // A missing home page id would make the close below act on no page, so it is checked here
        // first.
        assertNotNull(home);
        // Closes the message for admin on the home page only. The page must then leave it out.
        MessageProvider.getInstance().closeMsgForUser(user, content, home);
        try {
            assertFalse(console.get("/DCMessage.do?actionToCall=getMessage&pageName=DC_HOMEPAGE_MSG").body().contains("HOME_PORT_BLOCKED"));
        } finally {
            // Deleting the user's status rows reopens the message, so later runs start from the
            // same state.
            TestServer.update("DELETE FROM \"MsgContentUserStatus\" WHERE \"MSG_CONTENT_ID\"=?", content);
        }
    }

    /**
     * Builds the announcement form for the page's post, deployed with state=Deploy and targeted at
     * the TESTGROUP domain. isModify is true exactly when collectionId is not empty; for example,
     * "" gives isModify=false and a new announcement. The start time is an hour from now and the
     * end time a day from now, both written as dd-MM-yyyy, HH:mm. The bracketed field names are
     * URL-encoded.
     */
    private static String announcementForm(String collectionId, String title) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy, HH:mm");
        long now = System.currentTimeMillis();
        return "actionToCall=addOrModifyAnnouncement&state=Deploy&serverEnv=&collectionID=" + collectionId + "&isModify=" + !collectionId.isEmpty()
                + "&" + urlEncode("ANNOUNCEMENT[0].TITLE") + "=" + urlEncode(title) + "&" + urlEncode("ANNOUNCEMENT[0].MESSAGE") + "=Canteen+closed"
                + "&" + urlEncode("ANNOUNCEMENT[0].START_TIME") + "=" + urlEncode(f.format(new Date(now + 3_600_000L)))
                + "&" + urlEncode("ANNOUNCEMENT[0].END_TIME") + "=" + urlEncode(f.format(new Date(now + 86_400_000L)))
                + "&" + urlEncode("ANNOUNCEMENT[0].REPEAT_FREQUENCY") + "=1&" + urlEncode("VALIDATION_LOGIC[0].includeType") + "=Domain"
                + "&" + urlEncode("VALIDATION_LOGIC[0].includeValue") + "=TESTGROUP&" + urlEncode("VALIDATION_LOGIC[0].environmentType") + "=2";
    }

    /**
     * Lists the headings of the announcements in one collection, going from CfgDataToCollection to
     * ConfigDataItem to AnnouncementToolConfig.
     */
    private static final String ANNOUNCEMENT_ROWS = "SELECT a.\"ANNOUNCEMENT_HEADING\" FROM \"CfgDataToCollection\" c JOIN \"ConfigDataItem\" i"
            + " ON i.\"CONFIG_DATA_ID\" = c.\"CONFIG_DATA_ID\" JOIN \"AnnouncementToolConfig\" a ON a.\"CONFIG_DATA_ITEM_ID\" = i.\"CONFIG_DATA_ITEM_ID\""
            + " WHERE c.\"COLLECTION_ID\" = ?";

    /** Announcements made as the page posts them: deployed for Windows computers, listed, and a change replaces the announcement. */
    @Test
    public void announcementIsMadeDeployedAndChanged() throws Exception {
        // The form is loaded into the session before posting, just as the page does.
        console.get("/announcement.do?actionToCall=newOrModifyForm");
        console.post("/announcement.do", announcementForm("", "page-" + BASE));
        // The new collection is found through its announcement's heading, since the post returns
        // no id used here.
        Long coll = (Long) TestServer.value("SELECT c.\"COLLECTION_ID\" FROM \"CfgDataToCollection\" c JOIN \"ConfigDataItem\" i ON i.\"CONFIG_DATA_ID\" = c.\"CONFIG_DATA_ID\""
                + " JOIN \"AnnouncementToolConfig\" a ON a.\"CONFIG_DATA_ITEM_ID\" = i.\"CONFIG_DATA_ITEM_ID\" WHERE a.\"ANNOUNCEMENT_HEADING\" = ?", "page-" + BASE);
        // PLATFORM_ID 1 and a CollectionStatus STATUS of 2 are the values the test expects for an
        // announcement deployed to Windows computers.
        assertEquals(1, ((Number) TestServer.value("SELECT \"PLATFORM_ID\" FROM \"Collection\" WHERE \"COLLECTION_ID\"=?", coll)).intValue());
        assertEquals(2, ((Number) TestServer.value("SELECT \"STATUS\" FROM \"CollectionStatus\" WHERE \"COLLECTION_ID\"=?", coll)).intValue());
        assertTrue(rows("AnnouncementSummary", null).toString().contains("page-" + BASE));
        Object item = TestServer.value("SELECT i.\"CONFIG_DATA_ITEM_ID\" FROM \"CfgDataToCollection\" c JOIN \"ConfigDataItem\" i"
                + " ON i.\"CONFIG_DATA_ID\" = c.\"CONFIG_DATA_ID\" WHERE c.\"COLLECTION_ID\" = ?", coll);
        // The existing announcement is loaded with saveAsNew=false, so the post below modifies it
        // instead of copying it.
        console.get("/announcement.do?actionToCall=newOrModifyForm&saveAsNew=false&collectionID=" + coll + "&announcementID=" + item);
        console.post("/announcement.do", announcementForm(String.valueOf(coll), "moved-" + BASE));
        // The collection must hold exactly one announcement after the change, and that
        // announcement must carry the new heading.
        assertEquals(1, TestServer.query(ANNOUNCEMENT_ROWS, coll).size());
        assertEquals("moved-" + BASE, TestServer.value(ANNOUNCEMENT_ROWS, coll));
    }

    /** Announcements of the help desk through the dcapi: made as the help desk's system user, once; other users make a new one. */
    @Test
    public void apiAnnouncementIsMadeAndRetargeted() throws Exception {
        // TESTGROUP is added as a domain so that the API's domain target can be resolved.
        console.post("/addDomain.do", "actionToCall=addOrUpdateDomainDetails&DOMAIN_NAME=TESTGROUP&IS_AD_DOMAIN=false&NETWORK_TYPE=1&actionToPerform=add");
        console.get("/apiKeyGeneration.do?actionToCall=genrateAPIKey");
        // A key is generated and read for admin's login with SERVICE_TYPE 101. It authenticates
        // the API posts below.
        String key = (String) TestServer.value("SELECT k.\"APIKEY\" FROM \"APIKeyDetails\" k JOIN \"AaaLogin\" l ON l.\"LOGIN_ID\" = k.\"LOGIN_ID\""
                + " WHERE l.\"NAME\" = 'admin' AND k.\"SERVICE_TYPE\" = 101");
        String api = "/servlets/APIServlet/announcement";
        // The details are left open after "user": and each call closes them with its own user
        // list.
        String details = "{\"details\":{\"TITLE\":\"api-" + BASE + "\",\"MESSAGE\":\"Down at six\",\"START_TIME\":" + (System.currentTimeMillis() + 3_600_000L)
                + ",\"END_TIME\":0},\"Target_Details\":{\"Domain\":[{\"Domain_Name\":\"TESTGROUP\",\"user\":";
        JSONObject made = new JSONObject(console.post(api, "apiKey=" + key + "&OPERATION_NAME=AddAnnouncement&IMPORT_DATA=" + urlEncode(details + "[\"alice\",\"bob\"]}]}}")).body());
        String coll = made.getJSONObject("operation").getJSONObject("Details").getString("COLLECTIONID");
        // The announcement is expected to be stored under the user whose FIRST_NAME is given here,
        // not under admin.
        assertEquals("SDP-SYSTEM-USER", TestServer.value("SELECT u.\"FIRST_NAME\" FROM \"AaaUser\" u JOIN \"AnnouncementToolConfig\" a ON a.\"USER_ID\" = u.\"USER_ID\""
                + " WHERE a.\"ANNOUNCEMENT_HEADING\" = ?", "api-" + BASE));
        assertEquals(1, ((Number) TestServer.value("SELECT \"REPEAT_FREQUENCY\" FROM \"AnnouncementToolConfig\" WHERE \"ANNOUNCEMENT_HEADING\" = ?", "api-" + BASE)).intValue());
        // The same two users in another order must keep the same collection.
        JSONObject same = new JSONObject(console.post(api + "/" + coll, "apiKey=" + key + "&OPERATION_NAME=EditAnnouncement&IMPORT_DATA=" + urlEncode(details + "[\"bob\",\"alice\"]}]}}")).body());
        assertEquals(coll, same.getJSONObject("operation").getJSONObject("Details").getString("COLLECTIONID"));
        // A different user set must produce a new collection and mark the old one IS_DELETED.
        JSONObject other = new JSONObject(console.post(api + "/" + coll, "apiKey=" + key + "&OPERATION_NAME=EditAnnouncement&IMPORT_DATA=" + urlEncode(details + "[\"alice\"]}]}}")).body());
        assertFalse(coll.equals(other.getJSONObject("operation").getJSONObject("Details").getString("COLLECTIONID")));
        assertEquals(Boolean.TRUE, TestServer.value("SELECT \"IS_DELETED\" FROM \"Collection\" WHERE \"COLLECTION_ID\"=?", Long.valueOf(coll)));
    }

    /** The server's agent version is the build's at start; remote control takes an agent of that version and refuses an older one. */
    @Test
    public void agentOfTheBuildIsCurrent() throws Exception {
        // Writes the server's agent info, which is expected to copy the build's agentversion
        // property into DCServerInfo.
        SoMUtil.getInstance().updateDCServerAgentInfo();
        String version = SyMUtil.getProductProperty("agentversion");
        assertNotNull(version);
        assertEquals(version, TestServer.value("SELECT \"AGENT_VERSION\" FROM \"DCServerInfo\""));
        assertTrue(RDSUtil.getInstance().isAgentVersionCompatible(version));
        // An agent reporting version "1" must be refused.
        assertFalse(RDSUtil.getInstance().isAgentVersionCompatible("1"));
    }

    /** Stopping the TCP gateway by its ports closes the listening endpoint. */
    @Test
    public void tcpGatewayStopsByItsPorts() throws Exception {
        int port;
        // A free port is taken as in the chat bot test, then given to the gateway.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        TCPServerEndpoint.getInstance().setNonSslPort(port);
        TCPServerEndpoint.getInstance().start(false);
        // stopGateway with -1 and the non-SSL port is expected to stop the endpoint started above
        // and return true.
        assertTrue(RDSUtil.getInstance().stopGateway(-1, port));
        Thread.sleep(500); // the socket closes once its accept thread has woken
        // The gateway should no longer accept connections, so a connection must be refused with
        // ConnectException. A successful connect fails the test.
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            fail("The gateway still listens on " + port);
        } catch (ConnectException expected) {
        }
    }

    /** System tools log: the log file of a run goes to the administrator, not to a user whose scope leaves out the run's computer. */
    @Test
    public void toolLogGoesOnlyToUsersOfItsComputer() throws Exception {
        long res = computer(BASE + 60, "tlog-" + BASE, 1), history = BASE + 61;
        TestServer.update("INSERT INTO \"AppliedConfigHistory\" (\"HISTORY_ID\", \"RESOURCE_ID\") VALUES (?,?)", history, res);
        // The history row points to a relative log path. The file itself is written below under
        // the web application's directory, relative to the working directory.
        TestServer.update("INSERT INTO \"ToolStatusHistory\" (\"HISTORY_ID\", \"LOG_FILE_PATH\") VALUES (?,?)", history, "server-data/1/Tools_Log/" + history + ".log");
        File log = new File("../webapps/DesktopCentral/server-data/1/Tools_Log/" + history + ".log");
        // The Tools_Log directory may not exist yet, so it is created before the file is written.
        log.getParentFile().mkdirs();
        Files.writeString(log.toPath(), "log " + BASE);
        try {
            String path = "/pmToolsTab.do?actionToCall=openSystemToolsLogFile&historyID=" + history;
            // Admin gets the file's contents as the body.
            assertEquals("log " + BASE, console.get(path).body());
            String name = "tlog" + BASE;
            console.addUser(name, "Tools_Read");
            // The new Tools_Read user has no mapping to the run's computer, so the same request
            // returns an empty body.
            assertEquals("", ConsoleClient.loggedIn(name, "Secret#2024x").get(path).body());
        } finally {
            // The log file is removed even when an assertion fails.
            log.delete();
        }
    }
}
