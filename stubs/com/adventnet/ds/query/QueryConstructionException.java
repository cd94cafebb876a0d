// Stand-in for the platform's query layer (com.adventnet.ds.query): error raised while building or running a query.
package com.adventnet.ds.query;

/** Raised when a query cannot be turned into SQL or run; carries the database's error code when there is one. */
public class QueryConstructionException extends Exception {
    private int errorCode;

    public QueryConstructionException(String message) {
        super(message);
    }

    public QueryConstructionException(String message, Throwable cause) {
        super(message, cause);
        if (cause instanceof java.sql.SQLException) {
            errorCode = ((java.sql.SQLException) cause).getErrorCode();
        }
    }

    public QueryConstructionException(Throwable cause) {
        this(cause.getMessage(), cause);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
