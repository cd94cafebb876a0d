/*
 * Seeds computer 923 and creates a FILE_FOLDER copy of one share file through initSingleConfig,
 * addToList and persistSingleConfig. It then opens the configuration with modifyCollection and
 * posts persistModifiedSingleConfig in the same console session. That post names only the item's
 * destination field, and the test checks that the stored destination takes the new value.
 */
package com.adventnet.sym.webclient.configurations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * A file and folder configuration (FILE_FOLDER) copying a file from a share, whose read-only,
 * hidden, system and continue-on-error boxes are left unticked (DCFileFolderConfigExtn columns the
 * save leaves unset), is opened for modifying and saved with its destination changed.
 */
public class FileFolderModifyTest {

    /**
     * These are the page fields sent with both the first save and the modify save.
     */
    private static final String PAGE = "IsTargetBasedConfig=false&ENABLE_EMAIL_NOTIFY=false&EMAIL_DURATION=0&EMAIL_ENABLED_DAYS=0"
            + "&TEMPLATE_PAGE=false&ENABLE_RETRY=false&NO_OF_RETRIES=0&REFRESH_MIN_RETRY=0&LOGON_STARTUP_MIN_RETRY=0&APPLY_ALWAYS=1"
            + "&IS_CONFIG_COLLECTION=true&EXECUTION_OPTION=0&TEMPLATE_TYPE=-1&CLONE_TYPE=--&DESCRIPTION=d";

    @Test
    public void aFileCopyIsModified() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        String name = "Copy" + System.nanoTime();
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\")"
                + " VALUES (923, 'FFPC1', 'FFTEST', 1, 1) ON CONFLICT DO NOTHING");
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\") VALUES (923, 61) ON CONFLICT DO NOTHING");
        // The targets are the URL-encoded JSON aiming the configuration at computer 923, and they
        // are sent with both saves.
        String targets = ConsoleClient.urlEncode("{\"allTargets\":[{\"singleTargetComponent\":[{\"singleTargetRow\":{\"rowProperties\":"
                + "{\"isExclude\":false,\"isMainTarget\":false,\"targetType\":8},\"rowValues\":[{\"idValue\":\"923\",\"targetDisplayText\":\"FFPC1\"}]}}]}]}");
        // This is the prefix naming each field of the list's first entry; it starts with '&' so it
        // can be appended directly.
        String f = "&FILE_FOLDER[0].";
        console.get("/configAction.do?actionToCall=initSingleConfig&configType=Computer&configName=FILE_FOLDER");
        // The read-only, hidden, system and continue-on-error boxes are not sent at all, as an
        // unticked box would leave them.
        console.post("/configAction.do", "actionToCall=addToList&formName=FILE_FOLDER" + f + "CONFIG_DATA_ITEM_ID=-1" + f + "USE_CREDENTIALS=0"
                + f + "OVERWRITE_EXISTING=true" + f + "CREATE_DIR=true" + f + "SOURCE_TYPE=1" + f + "TIME_OPTION=0" + f + "CREATE_OPTION_TYPE=0"
                + f + "ACCESS_OPTION_TYPE=0" + f + "ACTION=1" + f + "ACTION_EXTN=2" + f + "SRC_FILE=%5C%5Cfs%5Cshare%5Ca.txt" + f + "DEST_FOLDER=C:%5CData");
        console.post("/configAction.do", "actionToCall=persistSingleConfig&state=Deploy&LABEL=" + name + "&" + PAGE + "&targetData=" + targets);
        Object collection = TestServer.value("SELECT \"COLLECTION_ID\" FROM \"Collection\" WHERE \"COLLECTION_NAME\" = ?", name);

        // The modify page must show the source path: the Java literal holds the text
        // \\fs\share\a.txt.
        assertTrue(console.get("/configAction.do?actionToCall=modifyCollection&collectionID=" + collection).body().contains("\\\\fs\\share\\a.txt"));
        // A 302 answer is what the test takes as a completed save; the only changed field is
        // DEST_FOLDER, set to D:\Data.
        assertEquals(302, console.post("/configAction.do", "actionToCall=persistModifiedSingleConfig&state=Deploy&LABEL=" + name + "&" + PAGE
                + "&targetData=" + targets + "&FILE_FOLDER[0].DEST_FOLDER=D:%5CData").statusCode());
        // This reads the destination through the item and the collection link, and expects the
        // modified value.
        assertEquals("D:\\Data", TestServer.value("SELECT f.\"DEST_FOLDER\" FROM \"DCFileFolderConfig\" f JOIN \"ConfigDataItem\" i"
                + " ON i.\"CONFIG_DATA_ITEM_ID\" = f.\"CONFIG_DATA_ITEM_ID\" JOIN \"CfgDataToCollection\" c ON c.\"CONFIG_DATA_ID\" = i.\"CONFIG_DATA_ID\""
                + " WHERE c.\"COLLECTION_ID\" = ?", collection));
    }
}
