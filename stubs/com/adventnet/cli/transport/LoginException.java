// Stand-in for the command-line library's login failure (com.adventnet.cli.transport.LoginException).
package com.adventnet.cli.transport;

/**
 * The remote computer refused the user name or password.
 */
public class LoginException extends Exception {

    public LoginException(String message, Throwable cause) {
        super(message, cause);
    }
}
