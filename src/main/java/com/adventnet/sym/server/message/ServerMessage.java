package com.adventnet.sym.server.message;

import java.util.Properties;

/**
 * A message of a running task to the listener waiting on it (a progress message to a browser).
 */
public class ServerMessage
{
    public Long taskId;
    public Properties msgProp;

    public ServerMessage(Long taskId, Properties msgProp)
    {
        this.taskId = taskId;
        // The properties are shared with the sender, not copied.
        this.msgProp = msgProp;
    }
}
