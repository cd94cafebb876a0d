package com.adventnet.sym.server.message;

/**
 * Receives the messages posted on the message board for its task.
 */
public interface ServerMessageListener
{
    /**
     * Called on the posting thread, once per message for this listener's task.
     */
    void receiveMessage(ServerMessage serverMessage);
}
