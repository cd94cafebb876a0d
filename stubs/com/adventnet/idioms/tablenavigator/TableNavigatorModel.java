// Stand-in for the platform's paged table model (com.adventnet.idioms.tablenavigator.TableNavigatorModel).
package com.adventnet.idioms.tablenavigator;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A window of rows of a select query, read from the database: at first the query's own range (all
 * rows when it has none); {@link #showRange} moves the window (1-based, inclusive). Columns are named
 * by the select columns' aliases (else their names).
 */
public class TableNavigatorModel extends AbstractTableModel {

    private final String sql;
    private final List<String> selectNames = new ArrayList<>();
    private String[] columnNames = new String[0];
    private List<Object[]> rows = new ArrayList<>();
    private long startIndex = 1;
    private long totalRecordsCount = -1;

    public TableNavigatorModel(SelectQuery query) throws Exception {
        for (Object selected : query.getSelectColumns()) {
            Column column = (Column) selected;
            selectNames.add(column.getColumnAlias() != null ? column.getColumnAlias() : column.getColumnName());
        }
        Range range = query.getRange();
        SelectQuery all = (SelectQuery) query.clone();
        all.setRange(null);
        sql = RelationalAPI.getInstance().getSelectSQL(all);
        if (range == null) {
            load(1, Long.MAX_VALUE);
        } else {
            load(range.getStartIndex(), range.getStartIndex() + range.getNumberOfObjects() - 1);
        }
    }

    /** Shows rows fromIndex to toIndex (1-based, inclusive). */
    public void showRange(long fromIndex, long toIndex) {
        try {
            load(Math.max(1, fromIndex), toIndex);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read rows " + fromIndex + " to " + toIndex, e);
        }
    }

    public long getStartIndex() {
        return startIndex;
    }

    /** How many rows the whole query has. */
    public long getTotalRecordsCount() {
        if (totalRecordsCount < 0) {
            try (Connection con = RelationalAPI.getInstance().getConnection();
                 PreparedStatement st = con.prepareStatement("SELECT COUNT(*) FROM (" + sql + ") navigator_rows");
                 ResultSet rs = st.executeQuery()) {
                rs.next();
                totalRecordsCount = rs.getLong(1);
            } catch (Exception e) {
                throw new IllegalStateException("Cannot count the rows", e);
            }
        }
        return totalRecordsCount;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public Object getValueAt(int row, int column) {
        return rows.get(row)[column];
    }

    private void load(long from, long to) throws Exception {
        long count = to < from ? 0 : to - from + 1;
        try (Connection con = RelationalAPI.getInstance().getConnection();
             PreparedStatement st = con.prepareStatement("SELECT * FROM (" + sql + ") navigator_rows OFFSET ? LIMIT ?")) {
            st.setLong(1, from - 1);
            st.setLong(2, count);
            try (ResultSet rs = st.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                String[] names = new String[meta.getColumnCount()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = names.length == selectNames.size() ? selectNames.get(i) : meta.getColumnLabel(i + 1);
                }
                List<Object[]> read = new ArrayList<>();
                while (rs.next()) {
                    Object[] row = new Object[names.length];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    read.add(row);
                }
                columnNames = names;
                rows = read;
                startIndex = from;
            }
        }
        fireTableStructureChanged();
    }
}
