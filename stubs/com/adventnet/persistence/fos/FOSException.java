// Stand-in for the platform's fail-over service (com.adventnet.persistence.fos): its error.
package com.adventnet.persistence.fos;

/** Raised by the fail-over service and its take-over handlers. */
public class FOSException extends Exception {
    public FOSException(String message) {
        super(message);
    }

    public FOSException(String message, Throwable cause) {
        super(message, cause);
    }
}
