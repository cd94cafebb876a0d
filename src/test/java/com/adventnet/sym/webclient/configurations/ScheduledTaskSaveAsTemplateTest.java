/*
 * Saves a draft holding two scheduled tasks, one with an empty expiry and one with an expiry,
 * turns it into a template, then modifies the source without posting any expiry fields. The
 * EXPIRES query reduces a collection's tasks to pairs of program name and expiry flag. That way
 * one comparison covers both tasks, first for the template and then for the modified source.
 */
package com.adventnet.sym.webclient.configurations;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * A scheduled task configuration with a task that never expires and one that does is saved as a
 * template and then modified without posting the expiry again: both keep their expiry.
 */
public class ScheduledTaskSaveAsTemplateTest {

    /**
     * The page fields end with an empty target list, URL-encoded from {"allTargets":[]}.
     */
    private static final String PAGE = "IsTargetBasedConfig=false&ENABLE_EMAIL_NOTIFY=false&EMAIL_DURATION=0&EMAIL_ENABLED_DAYS=0"
            + "&TEMPLATE_PAGE=false&ENABLE_RETRY=false&NO_OF_RETRIES=0&REFRESH_MIN_RETRY=0&LOGON_STARTUP_MIN_RETRY=0&APPLY_ALWAYS=1"
            + "&IS_CONFIG_COLLECTION=true&EXECUTION_OPTION=0&TEMPLATE_TYPE=-1&CLONE_TYPE=--&DESCRIPTION=d&targetData=%7B%22allTargets%22%3A%5B%5D%7D";
    /**
     * For collections matching a LIKE pattern, yields each program name with whether EXPIRE_DATE
     * is above zero, sorted by name; for example, a.exe false,b.exe true.
     */
    private static final String EXPIRES = "SELECT string_agg(a.\"APPLN_NAME\" || ' ' || (t.\"EXPIRE_DATE\" > 0), ',' ORDER BY a.\"APPLN_NAME\")"
            + " FROM \"Collection\" c JOIN \"CfgDataToCollection\" x ON x.\"COLLECTION_ID\" = c.\"COLLECTION_ID\" JOIN \"SchedulerConfig\" s"
            + " ON s.\"CONFIG_DATA_ID\" = x.\"CONFIG_DATA_ID\" JOIN \"SchedulerTriggerConfig\" t ON t.\"SCHEDULER_CONFIG_ID\" = s.\"SCHEDULER_CONFIG_ID\""
            + " JOIN \"SchedulerApplnConfig\" a ON a.\"SCHEDULER_CONFIG_ID\" = s.\"SCHEDULER_CONFIG_ID\" WHERE c.\"COLLECTION_NAME\" LIKE ?";

    @Test
    public void tasksWithAndWithoutExpiryAreSavedAsTemplateAndModified() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        String name = "TaskTpl" + System.nanoTime();
        console.get("/configAction.do?actionToCall=initSingleConfig&configType=Computer&configName=SCHEDULER");
        String s = "&SCHEDULER[0].";
        // Each entry starts with the APPLN_NAME value, because it is appended after APPLN_NAME= at
        // the end of the post, and then adds the task's name and expiry fields. The expiry of
        // a.exe is left empty.
        for (String task : new String[] {"a.exe" + s + "NAME_OF_TASK=A" + s + "EXPIRY_DATE=",
                "b.exe" + s + "NAME_OF_TASK=B" + s + "EXPIRY_DATE=2028-03-01,+10:30:00"}) {
            console.post("/configAction.do", "actionToCall=addToList&formName=SCHEDULER" + s + "ACTION=1" + s + "TIME_PERIOD=1" + s + "DAILY_TYPE=1"
                    + s + "DAILY_START_TIME=2027-01-05,+22:00:00" + s + "DAILY_DAY=1" + s + "RANDOM_DELAY=0" + s + "REPEAT_DURATION=0"
                    + s + "REPEAT_INTERVAL=0" + s + "DELETE_TASK_AFTER=0" + s + "APPLN_NAME=" + task);
        }
        console.post("/configAction.do", "actionToCall=persistSingleConfig&state=Draft&LABEL=" + name + "&" + PAGE);
        Object collection = TestServer.value("SELECT \"COLLECTION_ID\" FROM \"Collection\" WHERE \"COLLECTION_NAME\" = ?", name);

        // A 302 answer shows the template save redirected; the template's name starts with the
        // label followed by _Template.
        assertEquals(302, console.get("/configAction.do?actionToCall=saveAsTemplate&collectionID=" + collection).statusCode());
        assertEquals("a.exe false,b.exe true", TestServer.value(EXPIRES, name + "_Template%"));
        console.get("/configAction.do?actionToCall=modifyCollection&collectionID=" + collection);
        // No expiry field is posted here, so both tasks' stored expiry must survive the modify.
        assertEquals(302, console.post("/configAction.do", "actionToCall=persistModifiedSingleConfig&state=Draft&LABEL=" + name + "&" + PAGE).statusCode());
        assertEquals("a.exe false,b.exe true", TestServer.value(EXPIRES, name));
    }
}
