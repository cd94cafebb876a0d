/*
 * Wraps task message properties in a ServerMessage for the shared MessageBoard.
 */
package com.adventnet.sym.server.message;

import java.util.Properties;

/**
 * Posts a task's messages on the message board.
 */
public class MessageUtil
{
    public void sendToMessageBoard(Long taskId, Properties msgProp)
    {
        MessageBoard.getInstance().postMessage(new ServerMessage(taskId, msgProp));
    }

    public void sendToMessageBoard(Long taskId, String key, String value)
    {
        Properties props = new Properties();
        // Properties rejects null values, so a null value is posted as an empty string.
        props.setProperty(key, value == null ? "" : value);
        sendToMessageBoard(taskId, props);
    }
}
