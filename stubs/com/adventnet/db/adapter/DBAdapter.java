// Stand-in for the platform's database adapter (com.adventnet.db.adapter): PostgreSQL specifics.
package com.adventnet.db.adapter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/** The PostgreSQL adapter: its SQL generator and the role password change. */
public class DBAdapter {
    public SQLGenerator getSQLGenerator() {
        return new SQLGenerator(null);
    }

    public String getDBType() {
        return "postgres";
    }

    /** Sets a new password for the database role; the statement is built by the server from the values as parameters. */
    public void changePassword(String user, String oldPassword, String newPassword, Connection connection) throws SQLException {
        String sql;
        try (PreparedStatement ps = connection.prepareStatement("SELECT format('ALTER ROLE %I PASSWORD %L', ?::text, ?::text)")) {
            ps.setString(1, user);
            ps.setString(2, newPassword);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                sql = rs.getString(1);
            }
        }
        try (Statement st = connection.createStatement()) {
            st.execute(sql);
        }
    }
}
