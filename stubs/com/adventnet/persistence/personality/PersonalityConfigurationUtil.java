// Stand-in for the platform's personalities (com.adventnet.persistence.personality): groups of tables read together.
package com.adventnet.persistence.personality;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataAccessException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * The tables of a personality, worked out from the database's foreign keys: the tables the named
 * table refers to, the table itself, then the tables that refer to it (and to those, in turn).
 */
public class PersonalityConfigurationUtil {
    public static List getConstituentTables(String personality) throws DataAccessException {
        List<String> l = new ArrayList<>();
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            DatabaseMetaData md = c.getMetaData();
            try (ResultSet rs = md.getImportedKeys(null, c.getSchema(), personality)) {
                while (rs.next()) {
                    if (!l.contains(rs.getString("PKTABLE_NAME")) && !personality.equals(rs.getString("PKTABLE_NAME"))) {
                        l.add(rs.getString("PKTABLE_NAME"));
                    }
                }
            }
            List<String> children = new ArrayList<>();
            children.add(personality);
            for (int i = 0; i < children.size(); i++) {
                try (ResultSet rs = md.getExportedKeys(null, c.getSchema(), children.get(i))) {
                    while (rs.next()) {
                        String t = rs.getString("FKTABLE_NAME");
                        if (!children.contains(t) && !l.contains(t)) {
                            children.add(t);
                        }
                    }
                }
            }
            try (ResultSet rs = md.getTables(null, c.getSchema(), personality, null)) {
                if (rs.next()) {
                    l.addAll(children);
                }
            }
        } catch (java.sql.SQLException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
        return l;
    }
}
