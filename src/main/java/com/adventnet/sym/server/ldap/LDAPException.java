/*
 * Checked exception for LDAP request building that may carry a numeric error code; constructors
 * without one leave getErrorCode at -1, as when cloning fails in LDAPConstructor.
 */
package com.adventnet.sym.server.ldap;

public class LDAPException extends Exception {

    int errorCode = -1;

    public LDAPException(String message) {
        super(message);
    }

    public LDAPException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public LDAPException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public LDAPException(int errorCode, String message, Throwable throwable) {
        super(message, throwable);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
