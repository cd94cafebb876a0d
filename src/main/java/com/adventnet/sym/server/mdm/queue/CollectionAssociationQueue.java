package com.adventnet.sym.server.mdm.queue;

import java.io.Serializable;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The queue of profile and app association requests waiting to be turned into device commands.
 */
public class CollectionAssociationQueue {

    private static CollectionAssociationQueue instance;
    /**
     * Unbounded and thread safe. Requests come out in the order they were added and are held only
     * in this in-memory queue.
     */
    private final LinkedBlockingQueue<CommandQueueObject> queue = new LinkedBlockingQueue<>();

    /** One association request: its properties (profileCollectionMap, resourceList, commandName, ...) and when it was queued. */
    public static class CommandQueueObject implements Serializable {

        public Properties props;
        public long queuedAt;

        public CommandQueueObject(Properties props) {
            this.props = props;
            // Stamped when the object is built, that is when add is called, so waiting time can be
            // measured from here.
            this.queuedAt = System.currentTimeMillis();
        }
    }

    public static synchronized CollectionAssociationQueue getInstance() {
        if (instance == null) {
            instance = new CollectionAssociationQueue();
        }
        return instance;
    }

    public void add(Properties props) {
        queue.add(new CommandQueueObject(props));
    }

    /** The next request, or null when none waits. */
    public CommandQueueObject poll() {
        return queue.poll();
    }
}
