package com.adventnet.sym.server;

/**
 * Failure reported by a native call into a managed computer's operating system, with its
 * error code.
 */
public class NativeException extends RuntimeException
{
    /**
     * Left at 0 by the message-only constructor, so a 0 does not tell whether a code was given.
     */
    private int errorCode;

    public NativeException(String message)
    {
        super(message);
    }

    public NativeException(int errorCode, String message)
    {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
