// Stand-in for the platform client framework's SQL helper (com.adventnet.client.components.sql).
package com.adventnet.client.components.sql;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/** Runs SQL handed to it on the product database. */
public class SQLQueryAPI {

    private SQLQueryAPI() {
    }

    /** The first column of the first row the SQL answers, or null when it answers no row. */
    public static Object getFirstValue(String sql) throws Exception {
        try (Connection con = RelationalAPI.getInstance().getConnection(); Statement st = con.createStatement();
                ResultSet rs = st.executeQuery(sql)) {
            return rs.next() ? rs.getObject(1) : null;
        }
    }
}
