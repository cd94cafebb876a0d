// Stand-in for the platform's query layer (com.adventnet.ds.query): many rows inserted into one table at once.
package com.adventnet.ds.query;

import com.adventnet.db.adapter.SQLGenerator;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Inserts rows into one table in batches: set the columns of a row, {@link #flush()} ends the row, and
 * {@link #close()} writes what is left and commits.
 */
public class BulkLoad {
    private static final int BATCH = 500;
    private final String table;
    private final Connection connection;
    private Map<String, Object> record = new LinkedHashMap<>();
    private final List<Map<String, Object>> records = new ArrayList<>();

    public BulkLoad(String tableName) throws SQLException, MetaDataException {
        if (MetaDataUtil.findTableDefinition(tableName) == null) {
            throw new MetaDataException("No table " + tableName + " in the database");
        }
        this.table = tableName;
        this.connection = RelationalAPI.getInstance().getConnection();
        connection.setAutoCommit(false);
    }

    public void setLong(String column, Long value) {
        record.put(column, value);
    }

    public void setInt(String column, Integer value) {
        record.put(column, value);
    }

    public void setString(String column, String value) {
        record.put(column, value);
    }

    public void setObject(String column, Object value) {
        record.put(column, value);
    }

    /** Ends the current row; a full batch is written. */
    public void flush() throws IOException, SQLException {
        if (!record.isEmpty()) {
            records.add(record);
            record = new LinkedHashMap<>();
        }
        if (records.size() >= BATCH) {
            write();
        }
    }

    private void write() throws SQLException {
        while (!records.isEmpty()) {
            List<String> cols = new ArrayList<>(records.get(0).keySet());
            List<String> names = new ArrayList<>();
            for (String c : cols) {
                names.add(SQLGenerator.quote(c));
            }
            String sql = "INSERT INTO " + SQLGenerator.quote(table) + " (" + String.join(", ", names) + ") VALUES ("
                    + String.join(", ", java.util.Collections.nCopies(cols.size(), "?")) + ")";
            try (PreparedStatement ps = connection.prepareStatement(sql)) {
                for (java.util.Iterator<Map<String, Object>> it = records.iterator(); it.hasNext(); ) {
                    Map<String, Object> r = it.next();
                    if (!new ArrayList<>(r.keySet()).equals(cols)) {
                        continue;
                    }
                    for (int i = 0; i < cols.size(); i++) {
                        ps.setObject(i + 1, r.get(cols.get(i)));
                    }
                    ps.addBatch();
                    it.remove();
                }
                ps.executeBatch();
            }
        }
    }

    /** Writes the rows not yet written, commits and closes the connection. */
    public void close() throws SQLException {
        try {
            if (!record.isEmpty()) {
                records.add(record);
                record = new LinkedHashMap<>();
            }
            write();
            connection.commit();
        } catch (SQLException e) {
            connection.rollback();
            throw e;
        } finally {
            connection.close();
        }
    }
}
