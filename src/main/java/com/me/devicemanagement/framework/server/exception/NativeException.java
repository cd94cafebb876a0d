package com.me.devicemanagement.framework.server.exception;

/**
 * Raised when a call into the operating system through a native method of the server
 * fails; carries the framework error code like any {@link SyMException}.
 */
public class NativeException extends SyMException
{
    public NativeException(final int errorCode, final Throwable cause)
    {
        // As in SyMException, the message is the cause's message, and null when there is no cause.
        super(errorCode, cause);
    }

    public NativeException(final int errorCode, final String message, final Throwable cause)
    {
        super(errorCode, message, cause);
    }
}
