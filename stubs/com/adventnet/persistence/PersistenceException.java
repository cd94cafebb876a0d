// Stand-in for the platform's persistence layer (com.adventnet.persistence): error of the persistence set-up.
package com.adventnet.persistence;

/** Raised when the persistence settings cannot be read or written. */
public class PersistenceException extends Exception {
    public PersistenceException(String message) {
        super(message);
    }

    public PersistenceException(String message, Throwable cause) {
        super(message, cause);
    }
}
