package com.adventnet.sym.webclient.configurations;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * A user management configuration adding a user with a local home folder and one with a mapped home
 * folder opens for modify and saves again with both home folders as they were.
 */
public class UserMgmtLocalHomeModifyTest {

    /**
     * This gives drive (or '' when null) plus path per user, in execution order and comma-joined.
     */
    private static final String HOMES = "SELECT string_agg(COALESCE(f.\"HOME_FOLDER_DRIVE\", '') || f.\"HOME_FOLDER_PATH\", ',' ORDER BY u.\"EXECUTION_ORDER\")"
            + " FROM \"LocalUserConfig\" u JOIN \"LocalUserProfile\" f ON f.\"USER_ACCOUNT_CFG_ID\" = u.\"USER_ACCOUNT_CFG_ID\""
            + " JOIN \"CfgDataToCollection\" c ON c.\"CONFIG_DATA_ID\" = u.\"CONFIG_DATA_ID\" WHERE c.\"COLLECTION_ID\" = ?";

    @Test
    public void aLocalHomeFolderUserOpensAndSaves() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        String name = "UmHome" + System.nanoTime();
        console.get("/configAction.do?actionToCall=initSingleConfig&configType=Computer&configName=USER_MGMT");
        // Each entry starts with the user name. Every @ becomes "&USER_MGMT[0]." before posting.
        // Home folder 1 posts a local path; home folder 2 posts a mapped drive and share.
        for (String home : new String[] {"alice@HOME_FOLDER=1@LOCAL_PATH=C:%5CHome", "bob@HOME_FOLDER=2@CONNECT_MAP=H:@CONNECT_MAP_TO=%5C%5Cfs%5Cbob"}) {
            console.post("/configAction.do", ("actionToCall=addToList&formName=USER_MGMT@ACTION_TO_PERFORM=1@ISPASSWORDMODIFIED=true@PASSWD=Pw1"
                    + "@MEMBER_ADD=Users@MEMBER_REMOVE=@MUST_CHANGE=0@CANT_CHANGE=0@NEVER_EXPIRES=1@ACC_DISABLED=0@ACC_LOCK=0@USER_NAME=" + home)
                    .replace("@", "&USER_MGMT[0]."));
        }
        // The page fields are reused from FileBackupSaveAsTemplateTest.
        console.post("/configAction.do", "actionToCall=persistSingleConfig&state=Draft&LABEL=" + name + "&" + FileBackupSaveAsTemplateTest.PAGE);
        Object collection = TestServer.value("SELECT \"COLLECTION_ID\" FROM \"Collection\" WHERE \"COLLECTION_NAME\" = ?", name);

        console.get("/configAction.do?actionToCall=modifyCollection&collectionID=" + collection);
        assertEquals(302, console.post("/configAction.do", "actionToCall=persistModifiedSingleConfig&state=Draft&LABEL=" + name + "&"
                + FileBackupSaveAsTemplateTest.PAGE).statusCode());
        // alice stores drive "--" with path C:\Home, and bob stores drive H: with path \\fs\bob.
        assertEquals("--C:\\Home,H:\\\\fs\\bob", TestServer.value(HOMES, collection));
    }
}
