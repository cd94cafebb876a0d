// Stand-in for the platform's persistence layer (com.adventnet.persistence): error of a read or write.
package com.adventnet.persistence;

import java.sql.SQLException;

/** Raised when a read or write fails; carries the database's message, error code and SQL state. */
public class DataAccessException extends Exception {
    private int errorCode;
    private String sqlState;

    public DataAccessException(String message) {
        super(message);
    }

    public DataAccessException(Throwable cause) {
        this(cause == null ? null : cause.getMessage(), cause);
    }

    public DataAccessException(String message, Throwable cause) {
        super(message, cause);
        for (Throwable t = cause; t != null; t = t.getCause()) {
            if (t instanceof SQLException) {
                errorCode = ((SQLException) t).getErrorCode();
                sqlState = ((SQLException) t).getSQLState();
                break;
            }
            if (t instanceof DataAccessException) {
                errorCode = ((DataAccessException) t).errorCode;
                sqlState = ((DataAccessException) t).sqlState;
                break;
            }
        }
    }

    /** The database's error code (PostgreSQL gives 0; see {@link #getSQLState()}). */
    public int getErrorCode() {
        return errorCode;
    }

    /** The database's SQL state, e.g. 23505 for a duplicate key. */
    public String getSQLState() {
        return sqlState;
    }
}
