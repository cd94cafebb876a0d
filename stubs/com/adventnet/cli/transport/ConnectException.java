// Stand-in for the command-line library's connection failure (com.adventnet.cli.transport.ConnectException).
package com.adventnet.cli.transport;

/**
 * The remote computer could not be reached.
 */
public class ConnectException extends Exception {

    public ConnectException(String message, Throwable cause) {
        super(message, cause);
    }
}
