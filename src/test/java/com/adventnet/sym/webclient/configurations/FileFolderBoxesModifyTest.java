/*
 * Saves a file copy configuration through the same session-form flow the configuration page uses,
 * then opens it with modifyCollection and checks what survives. One test re-saves the opened form
 * with persistModifiedSingleConfig and reads the three check-box columns back from
 * DCFileFolderConfigExtn. The other test only needs the modify page to open on an item stored with
 * time option 1 and an empty time value.
 */
package com.adventnet.sym.webclient.configurations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * A file copy stored with "overwrite existing", "include hidden" and "include system" ticked keeps
 * them when it is opened for modifying and saved.
 */
public class FileFolderBoxesModifyTest {

    /**
     * Fields posted with every save: the page's fixed options, a description, and an encoded empty
     * target list, so each draft targets nothing.
     */
    private static final String PAGE = "IsTargetBasedConfig=false&ENABLE_EMAIL_NOTIFY=false&EMAIL_DURATION=0&EMAIL_ENABLED_DAYS=0"
            + "&TEMPLATE_PAGE=false&ENABLE_RETRY=false&NO_OF_RETRIES=0&REFRESH_MIN_RETRY=0&LOGON_STARTUP_MIN_RETRY=0&APPLY_ALWAYS=1"
            + "&IS_CONFIG_COLLECTION=true&EXECUTION_OPTION=0&TEMPLATE_TYPE=-1&CLONE_TYPE=--&DESCRIPTION=d&targetData=%7B%22allTargets%22%3A%5B%5D%7D";

    @Test
    public void tickedBoxesStayTickedAfterModify() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        String name = "FfBox" + System.nanoTime();
        // Prefix for every item field, with its leading ampersand, so the item post is this prefix
        // followed by name=value, repeated.
        String f = "&FILE_FOLDER[0].";
        console.get("/configAction.do?actionToCall=initSingleConfig&configType=Computer&configName=FILE_FOLDER");
        console.post("/configAction.do", "actionToCall=addToList&formName=FILE_FOLDER" + f + "ACTION=1" + f + "ACTION_EXTN=2" + f + "SOURCE_TYPE=1"
                + f + "USE_CREDENTIALS=0" + f + "TIME_OPTION=0" + f + "CREATE_OPTION_TYPE=0" + f + "ACCESS_OPTION_TYPE=0" + f + "OVERWRITE_EXISTING=true"
                + f + "INCLUDE_HIDDEN=true" + f + "INCLUDE_SYSTEM=true" + f + "SRC_FILE=%5C%5Cfs%5Ca.txt" + f + "DEST_FOLDER=C:");
        // Saved as a draft, which needs no targets.
        console.post("/configAction.do", "actionToCall=persistSingleConfig&state=Draft&LABEL=" + name + "&" + PAGE);
        Object collection = TestServer.value("SELECT \"COLLECTION_ID\" FROM \"Collection\" WHERE \"COLLECTION_NAME\" = ?", name);
        // Joins the item's extension row to the collection and joins the three flags with spaces,
        // so three ticked boxes read as "1 1 1" although the form posted true.
        String boxes = "SELECT e.\"OVERWRITE_EXISTING\" || ' ' || e.\"INC_HIDDEN\" || ' ' || e.\"INC_SYSTEM\" FROM \"DCFileFolderConfigExtn\" e"
                + " JOIN \"ConfigDataItem\" i ON i.\"CONFIG_DATA_ITEM_ID\" = e.\"CONFIG_DATA_ITEM_ID\" JOIN \"CfgDataToCollection\" c"
                + " ON c.\"CONFIG_DATA_ID\" = i.\"CONFIG_DATA_ID\" WHERE c.\"COLLECTION_ID\" = ?";
        assertEquals("1 1 1", TestServer.value(boxes, collection));

        // modifyCollection loads the stored configuration into the session form. The persist call
        // that follows posts no item fields, so the flags it writes can come only from what was
        // loaded.
        console.get("/configAction.do?actionToCall=modifyCollection&collectionID=" + collection);
        // persistModifiedSingleConfig answers with a redirect when the re-save succeeds.
        assertEquals(302, console.post("/configAction.do", "actionToCall=persistModifiedSingleConfig&state=Draft&LABEL=" + name + "&" + PAGE).statusCode());
        assertEquals("1 1 1", TestServer.value(boxes, collection));
    }

    @Test
    public void timeOptionSavedWithoutADateIsOpenedForModifying() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        String name = "FfTime" + System.nanoTime();
        String f = "&FILE_FOLDER[0].";
        console.get("/configAction.do?actionToCall=initSingleConfig&configType=Computer&configName=FILE_FOLDER");
        // TIME_OPTION is 1 while TIME_CHANGE is posted empty.
        console.post("/configAction.do", "actionToCall=addToList&formName=FILE_FOLDER" + f + "ACTION=1" + f + "ACTION_EXTN=2" + f + "SOURCE_TYPE=1"
                + f + "USE_CREDENTIALS=0" + f + "TIME_OPTION=1" + f + "TIME_CHANGE=" + f + "CREATE_OPTION_TYPE=0" + f + "ACCESS_OPTION_TYPE=0"
                + f + "SRC_FILE=%5C%5Cfs%5Ctimed.txt" + f + "DEST_FOLDER=C:");
        console.post("/configAction.do", "actionToCall=persistSingleConfig&state=Draft&LABEL=" + name + "&" + PAGE);
        Object collection = TestServer.value("SELECT \"COLLECTION_ID\" FROM \"Collection\" WHERE \"COLLECTION_NAME\" = ?", name);

        // The Java literal doubles each backslash, so the page is searched for \\fs\timed.txt, the
        // same source path the item posted in encoded form.
        assertTrue(console.get("/configAction.do?actionToCall=modifyCollection&collectionID=" + collection).body().contains("\\\\fs\\timed.txt"));
    }
}
