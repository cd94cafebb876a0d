package com.adventnet.wms.servercommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * A buffered queue keeps what it holds across a close and a reopen, in the folder it was given, and
 * keeps a full in-q that cannot be written to a file.
 */
public class BufferedQueueTest {

    /**
     * Two queues with their own prefixes in one folder each get back their own unread element.
     */
    @Test
    public void queuesSharingAFolderKeepTheirOwnElements() throws Exception {
        String dir = Files.createTempDirectory("bq").toString();
        BufferedQueue first = new BufferedQueue(dir, "first", 10);
        BufferedQueue second = new BufferedQueue(dir, "second", 10);
        first.add("a1");
        first.add("a2");
        second.add("b1");
        second.add("b2");
        assertEquals("a1", first.get());
        assertEquals("b1", second.get());
        first.close();
        second.close();

        assertEquals("a2", new BufferedQueue(dir, "first", 10).get());
        assertEquals("b2", new BufferedQueue(dir, "second", 10).get());
        for (File file : new File(dir).listFiles()) {
            file.delete();
        }
        new File(dir).delete();
    }

    /**
     * A full in-q holding an element that cannot be written refuses the next element and still hands
     * out the ones it holds.
     */
    @Test
    public void aFullQueueThatCannotBeWrittenKeepsItsElements() throws Exception {
        String dir = Files.createTempDirectory("bq").toString();
        BufferedQueue queue = new BufferedQueue(dir, "q", 2);
        Object notSerializable = new Object();
        queue.add("a1");
        queue.add(notSerializable);
        assertFalse(queue.add("a3"));
        assertEquals("a1", queue.get());
        assertSame(notSerializable, queue.get());
        for (File file : new File(dir).listFiles()) {
            file.delete();
        }
        new File(dir).delete();
    }
}
