/*
 * Checked exception for API failures carrying an integer error code; it stays -1 unless the code
 * constructor, the message-with-code constructor or setErrorCode supplies one.
 */
package com.adventnet.sym.server.dcapi.util;

public class DCAPIException extends Exception{

    int errorCode = -1;

    public DCAPIException(int errorCode) {
        this.errorCode = errorCode;
    }

    public DCAPIException(String msg) {
        super(msg);
    }

    public DCAPIException(String msg, int errorCode) {
        super(msg);
        this.errorCode = errorCode;
    }

    public DCAPIException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public void setErrorCode(int error) {
        this.errorCode = error;
    }

    public int getErrorCode() {
        return this.errorCode;
    }
}
