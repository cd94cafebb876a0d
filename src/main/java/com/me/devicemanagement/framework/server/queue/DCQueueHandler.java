/*
 * Hands out one shared queue per name, building it lazily from conf/dcqueues.properties under
 * server.home. Each queue gets a processor instance, up to three optional table names and its own
 * directory under server.home/dcqueue. getQueue is the single entry point; the addToQueue methods
 * go through it. The properties file is read once per process and cached, so later edits to it are
 * not seen.
 */
package com.me.devicemanagement.framework.server.queue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands out the program's queues by name, creating each on first use from its line in
 * conf/dcqueues.properties under server.home: {@code name=processorClass[,table[,extnTable[,refTable]]]}.
 */
public class DCQueueHandler {

    private static final Logger LOGGER = Logger.getLogger(DCQueueHandler.class.getName());
    private static final Map<String, DCQueue> QUEUES = new ConcurrentHashMap<>();
    private static Properties queueConf;

    /**
     * Double-checked creation: the plain get is the fast path, and the second get under the lock
     * stops two threads that missed together from each building a queue for the same name.
     */
    public static DCQueue getQueue(String queueName) throws Exception {
        DCQueue queue = QUEUES.get(queueName);
        if (queue == null) {
            synchronized (QUEUES) {
                queue = QUEUES.get(queueName);
                if (queue == null) {
                    // If createQueue throws, nothing is cached, so the next call for that name
                    // tries again.
                    queue = createQueue(queueName);
                    QUEUES.put(queueName, queue);
                }
            }
        }
        return queue;
    }

    public static void addToQueue(String queueName, DCQueueData qData) throws Exception {
        getQueue(queueName).addToQueue(qData, null);
    }

    /** Adds an item whose content (a String or a Reader) is given apart from it. */
    public static void addToQueue(String queueName, DCQueueData qData, Object content) throws Exception {
        getQueue(queueName).addToQueue(qData, content);
    }

    /** How many items of the queue wait in memory. */
    public long getMemoryCount(String queueName) {
        // Reads the map directly, so a queue that was never requested is not created and counts 0.
        DCQueue queue = QUEUES.get(queueName);
        return queue == null ? 0 : queue.size();
    }

    private static DCQueue createQueue(String queueName) throws Exception {
        String line = conf().getProperty(queueName);
        if (line == null) {
            throw new Exception("No queue named " + queueName + " in conf/dcqueues.properties");
        }
        // For example "q=com.x.P,,Ext" gives the processor com.x.P, no table, extension table
        // "Ext" and no ref table.
        String[] parts = line.split(",");
        // The processor class must have a no-argument constructor and must extend
        // DCQueueDataProcessor, or the cast fails.
        DCQueueDataProcessor processor = (DCQueueDataProcessor) Class.forName(parts[0].trim()).getDeclaredConstructor().newInstance();
        String home = System.getProperty("server.home", ".");
        LOGGER.log(Level.INFO, "Creating queue {0} with {1}", new Object[]{queueName, parts[0]});
        return new DCQueue(queueName, processor, part(parts, 1), part(parts, 2), part(parts, 3),
                new File(home, "dcqueue" + File.separator + queueName));
    }

    private static String part(String[] parts, int i) {
        // Missing or blank fields become null, so trailing fields may be left out.
        return parts.length > i && !parts[i].trim().isEmpty() ? parts[i].trim() : null;
    }

    private static synchronized Properties conf() throws Exception {
        if (queueConf == null) {
            Properties p = new Properties();
            File f = new File(System.getProperty("server.home", "."), "conf" + File.separator + "dcqueues.properties");
            // A missing file leaves the properties empty, and every queue name then fails in
            // createQueue.
            if (f.exists()) {
                try (InputStream in = new FileInputStream(f)) {
                    p.load(in);
                }
            }
            queueConf = p;
        }
        return queueConf;
    }
}
