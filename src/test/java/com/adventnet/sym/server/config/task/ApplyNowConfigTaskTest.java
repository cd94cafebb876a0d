package com.adventnet.sym.server.config.task;

import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Properties;

import org.junit.Test;

import testsupport.TestServer;

/**
 * The apply-now task of a collection whose patches are still downloading ends when the collection
 * is deleted, instead of waiting for it on its scheduler thread.
 */
public class ApplyNowConfigTaskTest {

    @Test
    public void taskOfADeletedCollectionEnds() throws Exception {
        TestServer.start();
        long collection = 960_000_000L + System.nanoTime() % 10_000_000L;
        TestServer.update("INSERT INTO \"Collection\" (\"COLLECTION_ID\", \"COLLECTION_NAME\") VALUES (?, ?)", collection, "download-" + collection);
        TestServer.update("INSERT INTO \"CollectionStatus\" (\"COLLECTION_ID\", \"STATUS\") VALUES (?, 13)", collection);
        Properties props = new Properties();
        props.put("collectionID", collection);
        props.put("resourceIDList", new ArrayList<Long>());
        props.put("reqKey", "Collection:" + collection);
        Thread task = new Thread(() -> new ApplyNowConfigTask().executeTask(props));
        task.start();
        Thread.sleep(1000);
        TestServer.update("DELETE FROM \"Collection\" WHERE \"COLLECTION_ID\" = ?", collection);
        task.join(25_000);
        boolean waiting = task.isAlive();
        task.interrupt();
        assertFalse(waiting);
    }
}
