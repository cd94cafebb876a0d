// Stand-in for the platform's password handling failure (com.zoho.mickey.exception.PasswordException).
package com.zoho.mickey.exception;

/**
 * A password could not be read, checked or changed.
 */
public class PasswordException extends Exception {

    public PasswordException(String message) {
        super(message);
    }

    public PasswordException(String message, Throwable cause) {
        super(message, cause);
    }
}
