/*
 * Seeds a computer row under customer 2 and creates, inside that customer's export directory, a
 * folder named from the resource id, an underscore and the session id. It then checks that the
 * delete call removes the folder. The delete is given only the resource id and session, so the
 * computer row must exist before the call. Cleanup removes both the folder and the row.
 */
package com.adventnet.sym.server.tools.registry;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import testsupport.TestServer;

/**
 * The registry export folders: the export folder of a session is removed from the folder of the
 * computer's own customer.
 */
public class RemRegistryFileDataHandlerTest {

    @Test
    public void exportFolderOfSecondCustomerIsDeleted() throws Exception {
        TestServer.start();
        long res = 795_000_000L + System.nanoTime() % 1_000_000L * 10;
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?, 'reg-pc', 1, 2)", res);
        File folder = new File(RemRegistryFileDataHandler.getInstance().getRegistryExportDirectory(2L), res + "_s1");
        try {
            assertTrue(folder.mkdirs());
            RemRegistryFileDataHandler.getInstance().deleteRegistryExportDirectory(res, "s1");
            assertFalse(folder.exists());
        } finally {
            folder.delete();
            TestServer.update("DELETE FROM \"Resource\" WHERE \"RESOURCE_ID\" = ?", res);
        }
    }
}
