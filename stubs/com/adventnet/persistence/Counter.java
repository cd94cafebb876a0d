// Stand-in for the platform's persistence layer (com.adventnet.persistence): named counters kept in the database.
package com.adventnet.persistence;

import com.adventnet.db.adapter.SQLGenerator;
import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/** Named counters that never give the same value twice: one database sequence per name, made on first use. */
public class Counter {
    public static long nextValue(String name) throws DataAccessException {
        String seq = "Counter_" + name;
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            try (Statement st = c.createStatement()) {
                st.execute("CREATE SEQUENCE IF NOT EXISTS " + SQLGenerator.quote(seq));
            }
            try (PreparedStatement ps = c.prepareStatement("SELECT nextval(?::regclass)")) {
                ps.setString(1, SQLGenerator.quote(seq));
                try (ResultSet rs = ps.executeQuery()) {
                    rs.next();
                    return rs.getLong(1);
                }
            }
        } catch (java.sql.SQLException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
    }
}
