// Stand-in for the platform's schema metadata (com.adventnet.db.persistence.metadata): error reading the schema.
package com.adventnet.db.persistence.metadata;

/** Raised when the schema of a table cannot be read. */
public class MetaDataException extends Exception {
    public MetaDataException(String message) {
        super(message);
    }

    public MetaDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
