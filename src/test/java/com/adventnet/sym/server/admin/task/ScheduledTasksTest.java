/*
 * Integration tests on one shared test server. Each test inserts rows with ids from 990000 up,
 * then drives a schedule through runSchedule or calls a handler directly, checks rows and files,
 * and deletes what it inserted in a finally block. runSchedule is the common path: it makes the
 * named schedule due now, runs the framework scheduler while polling a condition, and then checks
 * that a later run was planned. All tests share one scheduler table, so a run started in one test
 * can still be going in the next.
 */
package com.adventnet.sym.server.admin.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.sym.server.admin.DuplicateCompHandler;
import com.adventnet.sym.server.ldap.DomainSynchExecutor;
import com.me.devicemanagement.framework.server.scheduler.SchedulerImpl;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * The schedules that schema.sql holds for the product's tasks, each made due and run by the
 * framework scheduler on rows the test makes: a clean-up, the global daily task and a summary.
 */
public class ScheduledTasksTest {

    /**
     * Milliseconds in a day, used to back-date rows; for example, 10 * DAY is 864,000,000 ms.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @BeforeClass
    public static void start() throws Exception {
        // Started once for the whole class, so every test works on the same server and database.
        TestServer.start();
    }

    /** Makes the schedule due, runs the scheduler until the condition holds (at most 30 s) and stops it. */
    private static void runSchedule(String scheduleName, Callable<Boolean> done) throws Exception {
        // The update must touch exactly one Task_Input row. A schedule name missing from the
        // schema fails here, before the scheduler starts.
        assertEquals("schedule " + scheduleName, 1, TestServer.update("UPDATE \"Task_Input\" SET \"NEXT_EXEC_TIME\"=? WHERE \"SCHEDULE_ID\"="
                + "(SELECT \"SCHEDULE_ID\" FROM \"Schedule\" WHERE \"SCHEDULE_NAME\"=?)", System.currentTimeMillis(), scheduleName));
        // The scheduler is stopped in the finally block, so it does not keep running when the
        // condition throws or the wait times out.
        SchedulerImpl.start();
        try {
            // Polls every 100 ms, at most 300 times (about 30 s). A timeout does not fail here;
            // the caller's own assertions report it.
            for (int i = 0; i < 300 && !done.call(); i++) {
                Thread.sleep(100);
            }
        } finally {
            SchedulerImpl.stop();
        }
        // A NEXT_EXEC_TIME still at or before now means the scheduler planned no later run after
        // this one.
        Object next = TestServer.value("SELECT t.\"NEXT_EXEC_TIME\" FROM \"Task_Input\" t JOIN \"Schedule\" s ON s.\"SCHEDULE_ID\"=t.\"SCHEDULE_ID\" WHERE s.\"SCHEDULE_NAME\"=?", scheduleName);
        assertTrue("the next run is planned", ((Number) next).longValue() > System.currentTimeMillis());
    }

    @Test
    public void inventoryCleanupRemovesOnlyExpiredRequestFiles() throws Exception {
        // The files go under server.home/logs, which is created if it is missing.
        File dir = new File(System.getProperty("server.home"), "logs");
        dir.mkdirs();
        File old = new File(dir, "psw-test-901.xml");
        File recent = new File(dir, "psw-test-900.xml");
        old.createNewFile();
        recent.createNewFile();
        long now = System.currentTimeMillis();
        try {
            // Sets the clean-up interval to 7, inserting the parameter or overwriting it. Rows
            // dated 10 days back are then past the interval, and rows dated 1 day back are not.
            TestServer.update("INSERT INTO \"InvParams\" VALUES ('PSW_XML_CLEANUP_INTERVAL','7') ON CONFLICT (\"PARAM_NAME\") DO UPDATE SET \"PARAM_VALUE\"='7'");
            // Row 990001 is dated 10 days back and points at the old file; row 990000 is dated 1
            // day back and points at the recent one.
            TestServer.update("INSERT INTO \"ResourceToProhibitedXMLRel\" VALUES (?,?,?), (?,?,?)",
                    990001L, now - 10 * DAY, old.getPath(), 990000L, now - DAY, recent.getPath());
            // The poll ends once the expired row is gone. The file checks after it show that
            // deleting the row also removed its file.
            runSchedule("InventoryCleanupTaskScheduler", () -> TestServer.value("SELECT 1 FROM \"ResourceToProhibitedXMLRel\" WHERE \"RESOURCE_ID\"=990001") == null);
            assertFalse("the expired file is deleted", old.exists());
            assertTrue("the recent file stays", recent.exists());
            assertEquals("only the recent row stays", 990000L, ((Number) TestServer.value(
                    "SELECT \"RESOURCE_ID\" FROM \"ResourceToProhibitedXMLRel\" WHERE \"RESOURCE_ID\" IN (990000, 990001)")).longValue());
        } finally {
            // Runs even when an assertion fails, removing both rows and both files so a rerun
            // starts clean.
            TestServer.update("DELETE FROM \"ResourceToProhibitedXMLRel\" WHERE \"RESOURCE_ID\" IN (990000, 990001)");
            old.delete();
            recent.delete();
        }
    }

    @Test
    public void globalTaskRemovesAppliedHistoryWithoutUpdates() throws Exception {
        try {
            // History 990001 gets no UpdatedConfigHistory row and is expected to go; 990002 gets
            // one on the next line and is expected to stay.
            TestServer.update("INSERT INTO \"AppliedConfigHistory\" (\"HISTORY_ID\", \"RESOURCE_ID\") VALUES (990001, 1), (990002, 1)");
            TestServer.update("INSERT INTO \"UpdatedConfigHistory\" VALUES (990002, 1, 1)");
            runSchedule("DCGlobalTaskScheduler", () -> TestServer.value("SELECT 1 FROM \"AppliedConfigHistory\" WHERE \"HISTORY_ID\"=990001") == null);
            assertTrue(TestServer.query("SELECT 1 FROM \"AppliedConfigHistory\" WHERE \"HISTORY_ID\"=990001").isEmpty());
            assertNotNull("history with updates stays", TestServer.value("SELECT 1 FROM \"AppliedConfigHistory\" WHERE \"HISTORY_ID\"=990002"));
        } finally {
            TestServer.update("DELETE FROM \"AppliedConfigHistory\" WHERE \"HISTORY_ID\" IN (990001, 990002)");
            TestServer.update("DELETE FROM \"UpdatedConfigHistory\" WHERE \"HISTORY_ID\"=990002");
        }
    }

    @Test
    public void globalTaskDeletesComputersInactiveLongerThanTheLimit() throws Exception {
        long now = System.currentTimeMillis();
        try {
            // Both computers are inactive. 990021 was last updated 100 days ago and 990022 one day
            // ago, so the assertions expect the limit to lie between these two ages.
            TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\", \"DB_UPDATED_TIME\", \"IS_INACTIVE\")"
                    + " VALUES (990021, 'old-inactive-pc', 1, 1, ?, true), (990022, 'new-inactive-pc', 1, 1, ?, true)", now - 100 * DAY, now - DAY);
            // waits for this run (the next one planned), not only for the row: an earlier test's run may still be going
            runSchedule("DCGlobalTaskScheduler", () -> TestServer.value("SELECT 1 FROM \"Resource\" WHERE \"RESOURCE_ID\"=990021") == null
                    && ((Number) TestServer.value("SELECT t.\"NEXT_EXEC_TIME\" FROM \"Task_Input\" t JOIN \"Schedule\" s ON s.\"SCHEDULE_ID\"=t.\"SCHEDULE_ID\""
                    + " WHERE s.\"SCHEDULE_NAME\"='DCGlobalTaskScheduler'")).longValue() > System.currentTimeMillis());
            assertTrue("the computer inactive for 100 days is deleted", TestServer.query("SELECT 1 FROM \"Resource\" WHERE \"RESOURCE_ID\"=990021").isEmpty());
            assertNotNull("the computer inactive for a day stays", TestServer.value("SELECT 1 FROM \"Resource\" WHERE \"RESOURCE_ID\"=990022"));
        } finally {
            TestServer.update("DELETE FROM \"Resource\" WHERE \"RESOURCE_ID\" IN (990021, 990022)");
        }
    }

    @Test
    public void duplicateComputersThatNeverReportedAreNotAllDeleted() throws Exception {
        try {
            // Two computers with the same name and domain and the same managed status, with no
            // other data about them.
            TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\")"
                    + " VALUES (990031, 'dup-pc', 'DUPWG', 1, 1), (990032, 'dup-pc', 'DUPWG', 1, 1)");
            TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\") VALUES (990031, 61), (990032, 61)");
            // Called directly, without a schedule. Both rows must survive, so the handler may not
            // remove every copy of a duplicate.
            DuplicateCompHandler.getInstance().removeDuplicateComputer();
            assertEquals(2, TestServer.query("SELECT 1 FROM \"Resource\" WHERE \"RESOURCE_ID\" IN (990031, 990032)").size());
        } finally {
            TestServer.update("DELETE FROM \"ManagedComputer\" WHERE \"RESOURCE_ID\" IN (990031, 990032)");
            TestServer.update("DELETE FROM \"Resource\" WHERE \"RESOURCE_ID\" IN (990031, 990032)");
        }
    }

    @Test
    public void somSyncOfADomainWithACredentialReachesItsDirectorySync() throws Exception {
        // The suffix is nanoTime modulo 100000 (for example, ...123456 gives SYNC23456). This test
        // does not delete the domain it adds, so a rerun needs a new name.
        String domain = "SYNC" + System.nanoTime() % 100000;
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        // Adds the domain through the console as an administrator; the response body must be
        // exactly true.
        assertEquals("true", admin.post("/addDomain.do?actionToCall=addOrUpdateDomainDetails", "DOMAIN_NAME=" + domain
                + "&USER_NAME=administrator&PASSWORD=Secret1&IS_AD_DOMAIN=false&NETWORK_TYPE=2&actionToPerform=add").body());
        // RESOURCE_TYPE 5 is the same type the summary test gives its domain row; the name plus
        // that type finds the domain just added.
        Long id = ((Number) TestServer.value("SELECT \"RESOURCE_ID\" FROM \"Resource\" WHERE \"NAME\" = ? AND \"RESOURCE_TYPE\" = 5", domain)).longValue();
        // an AD domain, as its controller (there is none here) would have confirmed
        TestServer.update("UPDATE \"ManagedDomain\" SET \"IS_AD_DOMAIN\" = true WHERE \"RESOURCE_ID\" = ?", id);
        DomainSynchExecutor sync = new DomainSynchExecutor();
        try {
            // The poll ends as soon as the sync executor holds task properties for this domain id.
            runSchedule("SoMSynchTaskScheduler", () -> sync.getDomainTaskProps(id) != null);
            // the domain's sync started (it stops at the directory access, Windows' own)
            assertEquals(5005, sync.getDomainTaskProps(id).get("CurTaskStatus"));
        } finally {
            // Only the AD flag is restored; the domain added through the console stays in the
            // database.
            TestServer.update("UPDATE \"ManagedDomain\" SET \"IS_AD_DOMAIN\" = false WHERE \"RESOURCE_ID\" = ?", id);
        }
    }

    @Test
    public void overallSummaryCountsHardwarePerDomain() throws Exception {
        try {
            // Domain 990011 holds computer 990012. The next rows give that computer one component
            // linked to hardware 990013, so the summary should count 1 for this domain and this
            // hardware.
            TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (990011, 'TESTDOM', 'TESTDOM', 5, 1), (990012, 'testpc', 'TESTDOM', 1, 1)");
            TestServer.update("INSERT INTO \"ManagedDomain\" (\"RESOURCE_ID\", \"IS_AD_DOMAIN\") VALUES (990011, true)");
            TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\") VALUES (990012, 61)");
            TestServer.update("INSERT INTO \"InvHW\" (\"HW_ID\", \"CUSTOMER_ID\", \"HW_NAME\") VALUES (990013, 1, 'test disk')");
            TestServer.update("INSERT INTO \"InvComponent\" (\"COMPONENT_ID\", \"COMPUTER_ID\", \"COMPONENT_CATEGORY\") VALUES (990014, 990012, 2)");
            TestServer.update("INSERT INTO \"InvHWComponent\" (\"COMPONENT_ID\", \"COMPUTER_ID\", \"HW_ID\") VALUES (990014, 990012, 990013)");
            // Matches only a generation time at or after the test's start, so a time left by an
            // earlier generation does not end the poll early.
            String generated = "SELECT \"PARAM_VALUE\" FROM \"InvParams\" WHERE \"PARAM_NAME\"='OVERALL_SUMMARY_GENERATION_TIME' AND \"PARAM_VALUE\"::bigint >= ?";
            long started = System.currentTimeMillis();
            runSchedule("InvOverallSummaryGeneratorScheduler", () -> TestServer.value(generated, started) != null);
            assertNotNull("the generation time is recorded", TestServer.value(generated, started));
            assertEquals(1, ((Number) TestServer.value("SELECT \"HW_COUNT\" FROM \"InvHWDomainSummary\" WHERE \"DOMAIN_ID\"=990011 AND \"HW_ID\"=990013")).intValue());
        } finally {
            // The summary rows written by the generator are removed together with the rows the
            // test inserted.
            TestServer.update("DELETE FROM \"InvHWDomainSummary\" WHERE \"DOMAIN_ID\"=990011");
            TestServer.update("DELETE FROM \"InvHWSummary\" WHERE \"HW_ID\"=990013");
            TestServer.update("DELETE FROM \"InvComponent\" WHERE \"COMPONENT_ID\"=990014");
            TestServer.update("DELETE FROM \"InvHW\" WHERE \"HW_ID\"=990013");
            TestServer.update("DELETE FROM \"ManagedComputer\" WHERE \"RESOURCE_ID\"=990012");
            TestServer.update("DELETE FROM \"ManagedDomain\" WHERE \"RESOURCE_ID\"=990011");
            TestServer.update("DELETE FROM \"Resource\" WHERE \"RESOURCE_ID\" IN (990011, 990012)");
        }
    }
}
