/*
 * Checks DCOnPremiseGlobalTask in two ways. The first test schedules it through the framework
 * scheduler with a one-second period, starts the scheduler, waits for the dump in logs to vanish
 * and checks the recorded start time. It then checks that removing the schedule also removes its
 * TaskDetails row. The second test, skipped when a MaintenanceWorkSchedule already exists, creates
 * one a week ahead and runs the task directly. It expects the dump in bin to be kept while that
 * schedule is enabled and deleted once it is disabled. MADE tracks the folders the tests created,
 * so cleanup deletes only those.
 */
package com.me.dconpremise.server.task;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerAPI;
import com.me.devicemanagement.framework.server.scheduler.SchedulerImpl;

import java.io.File;
import java.util.HashMap;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestServer;

/**
 * The on-premise global task, scheduled through the framework scheduler as the product schedules
 * its tasks: it removes the heap dumps the server left, unless a maintenance window will do it.
 */
public class GlobalTaskScheduleTest {

    @BeforeClass
    public static void start() throws Exception {
        TestServer.start();
    }

    /** Folders of server.home the test made, removed again with the dumps. */
    private static final java.util.Set<File> MADE = new java.util.HashSet<>();

    /** A heap dump in the given folder of server.home. */
    private static File dump(String folder) throws Exception {
        File dir = new File(System.getProperty("server.home"), folder);
        // mkdirs returns true only when it made the folder, so folders that already existed never
        // enter MADE and are never removed.
        if (dir.mkdirs()) {
            MADE.add(dir);
        }
        // The nanoTime in the name keeps each dump new; createNewFile returns false for an
        // existing file, which fails the assertion.
        File f = new File(dir, "test-" + System.nanoTime() + ".hprof");
        assertTrue(f.createNewFile());
        return f;
    }

    private static void cleanup(File f) {
        f.delete();
        // The folder is removed only if this class created it; removing it from MADE also stops a
        // second removal attempt.
        if (MADE.remove(f.getParentFile())) {
            f.getParentFile().delete();
        }
    }

    @Test
    public void scheduledRunRemovesHeapDumps() throws Exception {
        File dump = dump("logs");
        String name = "TestGlobalTask" + System.nanoTime();
        SchedulerAPI api = ApiFactoryProvider.getSchedulerAPI();
        HashMap props = new HashMap();
        props.put("workEngineId", "DesktopCentral");
        props.put("operationType", String.valueOf(105));
        props.put("workflowName", name);
        props.put("schedulerName", name);
        props.put("taskName", name);
        props.put("className", DCOnPremiseGlobalTask.class.getName());
        props.put("description", "test");
        // Hourly with timePeriod 1 in seconds lets the schedule fire about once a second, so the
        // poll below sees a run quickly.
        props.put("schType", "Hourly");
        props.put("timePeriod", "1");
        props.put("unitOfTime", "seconds");
        props.put("owner", "admin");
        Long taskId = api.createScheduler(props);
        try {
            assertNotNull(taskId);
            assertTrue(api.isScheduleCreated(name));
            // The scheduler starts only after the schedule exists, and finally stops it before the
            // schedule is removed.
            SchedulerImpl.start();
            // Polls up to 300 times at 100 ms each, about 30 seconds at most, and stops as soon as
            // the dump is gone.
            for (int i = 0; i < 300 && dump.exists(); i++) {
                Thread.sleep(100);
            }
            assertFalse("the scheduled task left " + dump, dump.exists());
            assertNotNull("the run is recorded on the task",
                    TestServer.value("SELECT \"STARTTIME\" FROM \"TaskDetails\" WHERE \"TASK_ID\"=?", taskId));
        } finally {
            SchedulerImpl.stop();
            api.removeScheduler(name);
            cleanup(dump);
        }
        // After removal, both the schedule and its TaskDetails row must be gone, checked outside
        // finally so a failed run does not mask them.
        assertFalse(api.isScheduleCreated(name));
        assertTrue(TestServer.query("SELECT 1 FROM \"TaskDetails\" WHERE \"TASK_ID\"=?", taskId).isEmpty());
    }

    @Test
    public void dumpsAreLeftToAnEnabledMaintenanceWindow() throws Exception {
        SchedulerAPI api = ApiFactoryProvider.getSchedulerAPI();
        // Skips the test instead of failing it when a window already exists, because the finally
        // block would otherwise remove that window.
        assumeFalse("a maintenance window is set up in this database", api.isScheduleCreated("MaintenanceWorkSchedule"));
        File dump = dump("bin");
        HashMap props = new HashMap();
        props.put("schedulerName", "MaintenanceWorkSchedule");
        props.put("taskName", "MaintenanceWorkSchedule");
        props.put("className", MaintenanceWindowTask.class.getName());
        props.put("schType", "Once");
        // 7L * 24 * 3600 * 1000 is 604800000 ms, one week, so the window is pending but does not
        // run during the test; the 7L keeps the product in long arithmetic.
        props.put("startDate", System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
        try {
            assertNotNull(api.createScheduler(props));
            // The task runs directly, not through the scheduler; with the window enabled, the dump
            // must survive.
            new DCOnPremiseGlobalTask().executeTask(new Properties());
            assertTrue(dump.exists());
            // Disabling the window makes the next direct run delete the dump itself.
            api.setSchedulerState(false, "MaintenanceWorkSchedule");
            new DCOnPremiseGlobalTask().executeTask(new Properties());
            assertFalse(dump.exists());
        } finally {
            // The window is removed even when an assertion fails, so later runs are not skipped by
            // the assumption above.
            api.removeScheduler("MaintenanceWorkSchedule");
            cleanup(dump);
        }
    }
}
