package com.adventnet.sym.server.message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands the messages of running tasks to the listener registered for each task.
 */
public class MessageBoard
{
    private static Logger logger = Logger.getLogger(MessageBoard.class.getName());
    private static MessageBoard messageBoard = null;
    /**
     * One listener per task. Registering again replaces the earlier listener. The concurrent map
     * lets tasks post while listeners come and go.
     */
    private final Map<Long, ServerMessageListener> listeners = new ConcurrentHashMap<Long, ServerMessageListener>();

    public static synchronized MessageBoard getInstance()
    {
        if (messageBoard == null) {
            messageBoard = new MessageBoard();
        }
        return messageBoard;
    }

    public void registerListener(Long taskId, ServerMessageListener listener)
    {
        listeners.put(taskId, listener);
    }

    public void removeListener(Long taskId)
    {
        listeners.remove(taskId);
    }

    /** Gives the message to the task's listener; messages of tasks nobody listens to are dropped. */
    public void postMessage(ServerMessage message)
    {
        ServerMessageListener listener = listeners.get(message.taskId);
        // A message posted before registration or after removal is lost, not kept for later.
        if (listener == null) {
            logger.log(Level.FINE, "No listener for task {0}", message.taskId);
            return;
        }
        // The listener runs on the posting thread.
        listener.receiveMessage(message);
    }
}
