// Stand-in for the platform's database adapter (com.adventnet.db.adapter): tells which SQL errors break a connection.
package com.adventnet.db.adapter;

import java.sql.SQLException;

/** Decides whether an SQL error leaves the connection unusable; by default errors of class 08 (connection exception) do. */
public class BaseExceptionSorter {
    public boolean isExceptionFatal(SQLException e) {
        return e.getSQLState() != null && e.getSQLState().startsWith("08");
    }
}
