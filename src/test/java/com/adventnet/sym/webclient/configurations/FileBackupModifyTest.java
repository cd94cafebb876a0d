package com.adventnet.sym.webclient.configurations;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * A file backup configuration of two pairs with credentials, opened for modify and saved again:
 * it keeps its two pairs and their credentials, and stores no other pair.
 */
public class FileBackupModifyTest {

    @Test
    public void aModifiedBackupKeepsItsPairsAndCredentials() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        String name = "FbMod" + System.nanoTime();
        Object collection = FileBackupSaveAsTemplateTest.backup(console, name);
        Object pairs = FileBackupSaveAsTemplateTest.pairs(collection);
        // A count over the whole table, so an unchanged total shows the modify stored no new pair
        // for any collection.
        Object stored = TestServer.value("SELECT COUNT(*) FROM \"FileSyncPairs\"");

        console.get("/configAction.do?actionToCall=modifyCollection&collectionID=" + collection);
        assertEquals(302, console.post("/configAction.do", "actionToCall=persistModifiedSingleConfig&state=Deploy&LABEL=" + name + "&"
                + FileBackupSaveAsTemplateTest.PAGE).statusCode());
        // Same sources, credential names and order as before the modify.
        assertEquals(pairs, FileBackupSaveAsTemplateTest.pairs(collection));
        assertEquals(stored, TestServer.value("SELECT COUNT(*) FROM \"FileSyncPairs\""));
    }
}
