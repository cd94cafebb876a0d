// Stand-in for the platform's password rule failure (com.adventnet.authentication.PasswordException).
package com.adventnet.authentication;

/**
 * A password that breaks the password policy (length, complexity, reuse).
 */
public class PasswordException extends Exception {

    public PasswordException(String message) {
        super(message);
    }
}
