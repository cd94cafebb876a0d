// Stand-in for the platform's query layer (com.adventnet.ds.query): the rows of a query as they are read.
package com.adventnet.ds.query;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Wraps a JDBC result set (and its statement, closed with it); columns are read by 1-based index or by name/alias.
 * Run from a query object, the COUNT columns of its select list, and SUMs over INTEGER columns, come back as
 * Integer, as the query layer types them; raw SQL gives what the driver gives.
 */
public class DataSet implements AutoCloseable {
    private final ResultSet rs;
    private final Statement statement;
    private final boolean[] counts;

    public DataSet(ResultSet rs, Statement statement) {
        this(rs, statement, null);
    }

    /** A data set of a query object: marks the result columns that its COUNT select columns give. */
    public DataSet(ResultSet rs, Statement statement, Query query) {
        this.rs = rs;
        this.statement = statement;
        this.counts = query == null ? null : countColumns(query);
    }

    private static boolean[] countColumns(Query query) {
        while (query instanceof UnionQuery) {
            query = ((UnionQuery) query).getLeftQuery();
        }
        if (!(query instanceof SelectQuery)) {
            return null;
        }
        List<?> cols = ((SelectQuery) query).getSelectColumns();
        boolean[] c = new boolean[cols.size() + 1];
        for (int i = 0; i < cols.size(); i++) {
            Column col = (Column) cols.get(i);
            if (col.getFunction() == null && "*".equals(col.getColumnName())) {
                break;
            }
            c[i + 1] = "COUNT".equalsIgnoreCase(col.getFunction()) || integerSum(col);
        }
        return c;
    }

    /** A SUM over an INTEGER column of a table, which the query layer types as the column. */
    private static boolean integerSum(Column col) {
        if (!"SUM".equalsIgnoreCase(col.getFunction()) || col.getFunctionArguments().length != 1
                || !(col.getFunctionArguments()[0] instanceof Column)) {
            return false;
        }
        Column arg = (Column) col.getFunctionArguments()[0];
        com.adventnet.db.persistence.metadata.TableDefinition td = arg.getTableAlias() == null ? null
                : com.adventnet.db.persistence.metadata.util.MetaDataUtil.findTableDefinition(arg.getTableAlias());
        com.adventnet.db.persistence.metadata.ColumnDefinition cd = td == null ? null : td.getColumnDefinitionByName(arg.getColumnName());
        return cd != null && cd.getSQLType() == java.sql.Types.INTEGER;
    }

    private Object typed(int index, Object v) {
        return counts != null && index < counts.length && counts[index] && v instanceof Long ? (Object) ((Long) v).intValue() : v;
    }

    /** The result set the data set reads. */
    public ResultSet getResultSet() {
        return rs;
    }

    public boolean next() throws SQLException {
        return rs.next();
    }

    public Object getValue(int index) throws SQLException {
        return typed(index, rs.getObject(index));
    }

    public Object getValue(String column) throws SQLException {
        return counts == null ? rs.getObject(column) : getValue(rs.findColumn(column));
    }

    public String getString(int index) throws SQLException {
        return rs.getString(index);
    }

    public String getString(String column) throws SQLException {
        return rs.getString(column);
    }

    public int getInt(int index) throws SQLException {
        return rs.getInt(index);
    }

    public int getInt(String column) throws SQLException {
        return rs.getInt(column);
    }

    public long getLong(int index) throws SQLException {
        return rs.getLong(index);
    }

    public long getLong(String column) throws SQLException {
        return rs.getLong(column);
    }

    public Long getAsLong(String column) throws SQLException {
        return asLong(rs.getObject(column));
    }

    public Long getAsLong(int index) throws SQLException {
        return asLong(rs.getObject(index));
    }

    private static Long asLong(Object v) {
        return v == null ? null : v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
    }

    public String getAsString(String column) throws SQLException {
        Object v = rs.getObject(column);
        return v == null ? null : v.toString();
    }

    public String getAsString(int index) throws SQLException {
        Object v = rs.getObject(index);
        return v == null ? null : v.toString();
    }

    public Boolean getAsBoolean(String column) throws SQLException {
        Object v = rs.getObject(column);
        return v == null ? null : v instanceof Boolean ? (Boolean) v : v instanceof Number
                ? ((Number) v).intValue() != 0 : Boolean.valueOf(v.toString().trim());
    }

    public int getColumnCount() throws SQLException {
        return rs.getMetaData().getColumnCount();
    }

    /** The name (label) of the column at the 1-based index. */
    public String getColumnName(int index) throws SQLException {
        return rs.getMetaData().getColumnLabel(index);
    }

    /** The 1-based index of the column of that name, or -1. */
    public int indexOf(String column) throws SQLException {
        for (int i = 1; i <= getColumnCount(); i++) {
            if (getColumnName(i).equalsIgnoreCase(column)) {
                return i;
            }
        }
        return -1;
    }

    public boolean isClosed() throws SQLException {
        return rs.isClosed();
    }

    public void close() throws SQLException {
        try {
            rs.close();
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }
}
