package com.me.devicemanagement.framework.server.exception;

/**
 * Checked exception of the device-management framework: carries a numeric error code
 * (1001 for data access failures, 1002 for processing failures, or a feature code) and,
 * where a screen shows it, an i18n error key with its arguments.
 */
public class SyMException extends Exception
{
    private int errorCode;
    private String errorKey;
    private Object[] errorParams;

    /**
     * The error code stays 0 here.
     */
    public SyMException()
    {
        super();
    }

    public SyMException(final int errorCode, final Throwable cause)
    {
        // The message comes from the cause, so a null cause gives a null message.
        super(cause == null ? null : cause.getMessage(), cause);
        this.errorCode = errorCode;
    }

    public SyMException(final int errorCode, final String message, final Throwable cause)
    {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public SyMException(final int errorCode, final String message, final String errorKey, final Object[] errorParams)
    {
        // There is no cause here; the key and parameters are for the i18n text a screen shows.
        super(message);
        this.errorCode = errorCode;
        this.errorKey = errorKey;
        this.errorParams = errorParams;
    }

    public int getErrorCode()
    {
        return this.errorCode;
    }

    public String getErrorKey()
    {
        return this.errorKey;
    }

    public Object[] getErrorParams()
    {
        // This is the array given to the constructor, not a copy.
        return this.errorParams;
    }
}
