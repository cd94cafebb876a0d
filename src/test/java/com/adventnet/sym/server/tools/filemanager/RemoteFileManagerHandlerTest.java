package com.adventnet.sym.server.tools.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testsupport.TestServer;

/**
 * The file manager's store of a remote computer's files: a file added in a session is stored
 * under its computer, session and file id.
 */
public class RemoteFileManagerHandlerTest {

    @Test
    public void addedFileIsStored() throws Exception {
        TestServer.start();
        long res = 790_000_000L + System.nanoTime() % 1_000_000L * 10, sess = res + 1, file = res + 2;
        try {
            assertTrue(RemoteFileManagerHandler.getInstance().addFileInDB(String.valueOf(res), String.valueOf(sess), String.valueOf(file), 1L));
            assertEquals(1L, TestServer.value("SELECT COUNT(*) FROM \"RemoteFileDetails\" WHERE \"RESOURCE_ID\" = ? AND \"SESSION_ID\" = ? AND \"FILE_ID\" = ?", res, sess, file));
        } finally {
            TestServer.update("DELETE FROM \"RemoteFileDetails\" WHERE \"RESOURCE_ID\" = ?", res);
        }
    }
}
