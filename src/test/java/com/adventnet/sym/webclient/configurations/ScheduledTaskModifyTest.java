/*
 * Creates a daily scheduled task through the console, deploys it to a seeded computer, then
 * modifies it with new program arguments and checks the database before and after. The old task's
 * SCHEDULER_CONFIG_ID is read after the first save. The ROWS count for that id must be four before
 * the modify and zero after it, while the collection's current task carries the new arguments. The
 * modify posts follow modifyCollection for the same collection.
 */
package com.adventnet.sym.webclient.configurations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * A scheduled task configuration (SCHEDULER) whose advanced boxes are left unticked (battery,
 * wake, idle, stop: SchedulerAdvProps columns the save leaves unset) is opened for modifying and
 * saved with its program's arguments changed; the old task's trigger, program, schedule and advanced
 * settings go with it (SchedulerConfig, deleted by its configuration's id).
 */
public class ScheduledTaskModifyTest {

    /**
     * Page fields posted with every save here, besides the label and the targets.
     */
    private static final String PAGE = "IsTargetBasedConfig=false&ENABLE_EMAIL_NOTIFY=false&EMAIL_DURATION=0&EMAIL_ENABLED_DAYS=0"
            + "&TEMPLATE_PAGE=false&ENABLE_RETRY=false&NO_OF_RETRIES=0&REFRESH_MIN_RETRY=0&LOGON_STARTUP_MIN_RETRY=0&APPLY_ALWAYS=1"
            + "&IS_CONFIG_COLLECTION=true&EXECUTION_OPTION=0&TEMPLATE_TYPE=-1&CLONE_TYPE=--&DESCRIPTION=d";
    /** The rows of a task (by its SCHEDULER_CONFIG_ID). */
    private static final String ROWS = "SELECT COUNT(*) FROM (SELECT \"SCHEDULER_CONFIG_ID\" FROM \"SchedulerTriggerConfig\" UNION ALL SELECT"
            + " \"SCHEDULER_CONFIG_ID\" FROM \"SchedulerApplnConfig\" UNION ALL SELECT \"SCHEDULER_CONFIG_ID\" FROM \"SchedulerDailyConfig\""
            + " UNION ALL SELECT \"SCHEDULER_CONFIG_ID\" FROM \"SchedulerAdvProps\") r WHERE \"SCHEDULER_CONFIG_ID\" = ?";

    @Test
    public void aDailyTaskIsModified() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        String name = "Task" + System.nanoTime();
        // Seeds computer 922 as a managed resource to target; ON CONFLICT keeps reruns from
        // failing.
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\")"
                + " VALUES (922, 'TASKPC1', 'TASKTEST', 1, 1) ON CONFLICT DO NOTHING");
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\") VALUES (922, 61) ON CONFLICT DO NOTHING");
        // One target row for computer 922, URL-encoded so it can sit in the form body.
        String targets = ConsoleClient.urlEncode("{\"allTargets\":[{\"singleTargetComponent\":[{\"singleTargetRow\":{\"rowProperties\":"
                + "{\"isExclude\":false,\"isMainTarget\":false,\"targetType\":8},\"rowValues\":[{\"idValue\":\"922\",\"targetDisplayText\":\"TASKPC1\"}]}}]}]}");
        String s = "&SCHEDULER[0].";
        console.get("/configAction.do?actionToCall=initSingleConfig&configType=Computer&configName=SCHEDULER");
        // Builds the task's form fields with the SCHEDULER[0]. prefix. The + in DAILY_START_TIME
        // is the form encoding of a space, and the false boxes leave the advanced settings
        // unticked.
        console.post("/configAction.do", "actionToCall=addToList&formName=SCHEDULER" + s + "NAME_OF_TASK=Backup" + s + "ACTION=1" + s + "TIME_PERIOD=1"
                + s + "DAILY_START_TIME=2027-01-05,+22:00:00" + s + "DAILY_TYPE=1" + s + "DAILY_DAY=1" + s + "USER_NAME=admin" + s + "PASSWD=Pw1"
                + s + "TEMPORARY_VALUE=" + s + "ISPASSWORDMODIFIED=true" + s + "OVERWRITE=true" + s + "RANDOM_DELAY=0" + s + "REPEAT_DURATION=0"
                + s + "REPEAT_INTERVAL=0" + s + "END_AT_DURATION=false" + s + "EXPIRY_DATE=" + s + "SYNCHRONIZE_FOR_EXPIRE=false"
                + s + "SYNCHRONIZE_FOR_SCHEDULE=false" + s + "APPLN_NAME=backup.exe" + s + "APPLN_ARGS=/full" + s + "DELETE_TASK_AFTER=0"
                + s + "ONCOMPLETE_DELETE=false" + s + "ONCOMPLETE_STOP=false" + s + "IDLE_START=false" + s + "TASK_STATUS=false"
                + s + "TASK_ONLY_LOGGEDON=false");
        console.post("/configAction.do", "actionToCall=persistSingleConfig&state=Deploy&LABEL=" + name + "&" + PAGE + "&targetData=" + targets);
        Object collection = TestServer.value("SELECT \"COLLECTION_ID\" FROM \"Collection\" WHERE \"COLLECTION_NAME\" = ?", name);
        // Keeps the first task's id, because the modify is later checked against this old id
        // rather than through the collection.
        Object old = TestServer.value("SELECT s.\"SCHEDULER_CONFIG_ID\" FROM \"SchedulerConfig\" s JOIN \"CfgDataToCollection\" c"
                + " ON c.\"CONFIG_DATA_ID\" = s.\"CONFIG_DATA_ID\" WHERE c.\"COLLECTION_ID\" = ?", collection);
        // The first save left four rows for the task in total across the trigger, program, daily
        // and advanced-property tables.
        assertEquals(4L, TestServer.value(ROWS, old));

        // Opening the collection for modify must show the saved program name.
        assertTrue(console.get("/configAction.do?actionToCall=modifyCollection&collectionID=" + collection).body().contains("backup.exe"));
        // Posts only the changed arguments and an empty expiry beside the page fields; a 302
        // answer means the save redirected.
        assertEquals(302, console.post("/configAction.do", "actionToCall=persistModifiedSingleConfig&state=Deploy&LABEL=" + name + "&" + PAGE
                + "&targetData=" + targets + "&SCHEDULER[0].APPLN_ARGS=/incr&SCHEDULER[0].EXPIRY_DATE=").statusCode());
        // Found through the collection, so this reads whichever task the collection links to now.
        assertEquals("/incr", TestServer.value("SELECT a.\"APPLN_ARGS\" FROM \"SchedulerApplnConfig\" a JOIN \"SchedulerConfig\" s"
                + " ON s.\"SCHEDULER_CONFIG_ID\" = a.\"SCHEDULER_CONFIG_ID\" JOIN \"CfgDataToCollection\" c ON c.\"CONFIG_DATA_ID\" = s.\"CONFIG_DATA_ID\""
                + " WHERE c.\"COLLECTION_ID\" = ?", collection));
        // No rows remain under the old id, so the modify took the old task's rows with it.
        assertEquals(0L, TestServer.value(ROWS, old));
    }
}
