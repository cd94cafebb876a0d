package com.adventnet.wms.common.exception;

/**
 * Failure of a messaging-server operation (store, queue, counter), carrying its message.
 */
public class WMSException extends Exception
{
    public WMSException()
    {
        super();
    }

    /**
     * Carries only a message, with no cause attached.
     */
    public WMSException(String message)
    {
        super(message);
    }
}
