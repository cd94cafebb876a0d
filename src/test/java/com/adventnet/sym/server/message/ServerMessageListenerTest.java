/*
 * Registers a listener under a task id on the shared singleton message board. Its start loop runs
 * on a second thread and writes into a string buffer. The test posts two messages for its task and
 * one for another task, stops the listener and inspects the written page. The finally block stops
 * it again and unregisters it, so the board keeps no entry for this task afterwards.
 */
package com.adventnet.sym.server.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

import org.junit.Test;

/**
 * The listener a progress page waits on: the message board hands it its task's messages, it
 * writes each as a script call into the page, and it ends once stopped and drained.
 */
public class ServerMessageListenerTest {

    /**
     * Pairs alternate keys and values; for example, ("Total","12","Success","3") gives Total=12
     * and Success=3. An odd count indexes past the end and throws.
     */
    private static ServerMessage message(long taskId, String... keyValues) {
        Properties p = new Properties();
        for (int i = 0; i < keyValues.length; i += 2) {
            p.setProperty(keyValues[i], keyValues[i + 1]);
        }
        return new ServerMessage(taskId, p);
    }

    @Test
    public void writesItsTasksMessagesEscapedUntilStopped() throws Exception {
        // nanoTime serves as a task id unlikely to clash; task + 1 below is the other task, whose
        // message must not reach this listener.
        long task = System.nanoTime();
        ServerMessageListenerImpl listener = new ServerMessageListenerImpl(task);
        MessageBoard.getInstance().registerListener(task, listener);
        StringWriter page = new StringWriter();
        Thread writer = new Thread(() -> listener.start(new PrintWriter(page)));
        try {
            writer.start();
            MessageBoard.getInstance().postMessage(message(task, "Total", "12", "Success", "3"));
            MessageBoard.getInstance().postMessage(message(task + 1, "Total", "99"));
            MessageBoard.getInstance().postMessage(message(task, "taskType", "UpdateDB", "pBarStatus", "40",
                    "type", "scan", "message", "</script><script>alert(\"x\")"));
            // Stop comes after all posts; join waits at most five seconds, and isAlive then shows
            // whether the loop ended.
            listener.stop();
            writer.join(5000);
            assertFalse("the listener ends once stopped", writer.isAlive());
        } finally {
            // Stopping again covers an exception raised before the first stop, which would
            // otherwise leave the writer thread running.
            listener.stop();
            MessageBoard.getInstance().removeListener(task);
        }
        String out = page.toString();
        assertTrue(out, out.contains("setElementContent('Total' , '12');"));
        assertTrue(out, out.contains("setElementContent('Success' , '3');"));
        // Absence of "99" shows the other task's message was filtered out.
        assertFalse(out, out.contains("99"));
        assertTrue(out, out.contains("updateMessage(\"40\",\"scan\",\"\\u003c/script\\u003e\\u003cscript\\u003ealert(\\\"x\\\")\")"));
        // split with limit -1 keeps trailing empty pieces, so pieces minus one equals the number
        // of "</script>" tags; exactly three means the posted message added none.
        assertEquals(out, 3, out.split("</script>", -1).length - 1);
    }
}
