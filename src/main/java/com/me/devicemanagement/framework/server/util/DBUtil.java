package com.me.devicemanagement.framework.server.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Short ways to read the database: a value, a row or rows by one column, counts, sums,
 * minimum and maximum of a column, distinct values, and the values of a column over rows
 * already read; also which database is in use.
 */
public class DBUtil
{
    private static final Logger LOGGER = Logger.getLogger(DBUtil.class.getName());
    private static String activeDBName = null;

    /**
     * The database product in use, as "postgres", "mssql" or "mysql".
     */
    public static synchronized String getActiveDBName()
    {
        // Synchronized so that only one caller looks the product up; after that the answer is kept
        // for the life of the JVM.
        if (activeDBName == null) {
            try (Connection conn = RelationalAPI.getInstance().getConnection()) {
                final String product = conn.getMetaData().getDatabaseProductName().toLowerCase();
                // Postgres is checked first; a product that is neither Postgres nor SQL Server is
                // kept as its lower-cased product name, so MySQL gives "mysql".
                activeDBName = product.contains("postgres") ? "postgres" : product.contains("microsoft") || product.contains("sql server") ? "mssql" : product;
            }
            catch (final Exception ex) {
                LOGGER.log(Level.SEVERE, "Cannot tell the database in use", ex);
                // A failed lookup is not cached, so the next call tries again, and until then
                // callers get "postgres".
                return "postgres";
            }
        }
        return activeDBName;
    }

    /**
     * Prefix of a unicode string literal in SQL: N on SQL Server, none elsewhere.
     */
    public static String getConditionPrefix()
    {
        // For example, a value is written N'text' on SQL Server and 'text' elsewhere.
        return "mssql".equals(getActiveDBName()) ? "N" : "";
    }

    public static DataObject getDataObjectFromDB(final String tableName, final String columnName, final Object value) throws Exception
    {
        return SyMUtil.getPersistence().get(tableName, new Criteria(Column.getColumn(tableName, columnName), value, QueryConstants.EQUAL));
    }

    /**
     * The first row where the column holds the value; null when none.
     */
    public static Row getRowFromDB(final String tableName, final String columnName, final Object value) throws Exception
    {
        final DataObject dobj = getDataObjectFromDB(tableName, columnName, value);
        // When several rows match, the first row of the data object is taken.
        return dobj.isEmpty() ? null : dobj.getFirstRow(tableName);
    }

    /**
     * A column of the first row where another column holds the value; null when none.
     */
    public static Object getValueFromDB(final String tableName, final String criteriaColumn, final Object value, final String returnColumn) throws Exception
    {
        final Row row = getRowFromDB(tableName, criteriaColumn, value);
        return row == null ? null : row.get(returnColumn);
    }

    public static Object getFirstValueFromDBWithOutCriteria(final String tableName, final String columnName) throws Exception
    {
        // Reads the whole table to take one value; with no sort order, which row counts as first
        // is not fixed.
        final DataObject dobj = SyMUtil.getPersistence().get(tableName, (Criteria) null);
        return dobj.isEmpty() ? null : dobj.getFirstRow(tableName).get(columnName);
    }

    private static Object getAggregate(final Column aggregate, final String tableName, final Criteria criteria) throws Exception
    {
        final SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        query.addSelectColumn(aggregate);
        // A null criteria aggregates over the whole table.
        if (criteria != null) {
            query.setCriteria(criteria);
        }
        return getFirstValue(query);
    }

    private static Object getFirstValue(final SelectQuery query) throws Exception
    {
        // The connection and the data set are closed even when the query throws; only the first
        // column of the first row is read.
        try (Connection conn = RelationalAPI.getInstance().getConnection();
             DataSet ds = RelationalAPI.getInstance().executeQuery(query, conn)) {
            return ds.next() ? ds.getValue(1) : null;
        }
    }

    public static Object getMaxOfValue(final String tableName, final String columnName, final Criteria criteria) throws Exception
    {
        // MAX, MIN and SUM over no matching rows come back as null, and that null is passed on.
        return getAggregate(Column.getColumn(tableName, columnName).maximum(), tableName, criteria);
    }

    public static Object getMinOfValue(final String tableName, final String columnName, final Criteria criteria) throws Exception
    {
        return getAggregate(Column.getColumn(tableName, columnName).minimum(), tableName, criteria);
    }

    public static Object getSumOfValue(final String tableName, final String columnName, final Criteria criteria) throws Exception
    {
        return getAggregate(Column.getColumn(tableName, columnName).summation(), tableName, criteria);
    }

    /**
     * Number of distinct values of the column in the rows that match.
     */
    public static int getRecordCount(final String tableName, final String columnName, final Criteria criteria) throws Exception
    {
        final Object count = getAggregate(Column.getColumn(tableName, columnName).distinct().count(), tableName, criteria);
        // The count is read as any Number and cut to int; no result gives 0.
        return count == null ? 0 : ((Number) count).intValue();
    }

    /**
     * Number of rows that match, counted on the column.
     */
    public static int getRecordActualCount(final String tableName, final String columnName, final Criteria criteria) throws Exception
    {
        final Object count = getAggregate(Column.getColumn(tableName, columnName).count(), tableName, criteria);
        return count == null ? 0 : ((Number) count).intValue();
    }

    /**
     * Runs a query that selects a count and gives the count.
     */
    public static int getRecordCount(final SelectQuery countQuery) throws Exception
    {
        // The query must select the count as its first column.
        final Object count = getFirstValue(countQuery);
        return count == null ? 0 : ((Number) count).intValue();
    }

    /**
     * Runs the query and gives the number of rows it returns: for a grouped query, the number of
     * groups.
     */
    public static int getRowCount(final SelectQuery query) throws Exception
    {
        // Walks every row to count them, so the cost grows with the result size.
        try (Connection conn = RelationalAPI.getInstance().getConnection();
             DataSet ds = RelationalAPI.getInstance().executeQuery(query, conn)) {
            int rows = 0;
            while (ds.next()) {
                rows++;
            }
            return rows;
        }
    }

    /**
     * The distinct values of the column, as text (the callers compare them with strings and
     * parse them back).
     */
    public static List getDistinctColumnValue(final String tableName, final String columnName, final Criteria criteria) throws Exception
    {
        final SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        query.addSelectColumn(Column.getColumn(tableName, columnName));
        query.setDistinct(true);
        if (criteria != null) {
            query.setCriteria(criteria);
        }
        final List values = new ArrayList();
        try (Connection conn = RelationalAPI.getInstance().getConnection();
             DataSet ds = RelationalAPI.getInstance().executeQuery(query, conn)) {
            while (ds.next()) {
                final Object value = ds.getValue(1);
                // Values are turned into text, but a null value stays null.
                values.add(value == null ? null : String.valueOf(value));
            }
        }
        return values;
    }

    /**
     * The distinct values of an id column, as Long.
     */
    public static List getDistinctLongColumnValue(final String tableName, final String columnName, final Criteria criteria) throws Exception
    {
        final List ids = new ArrayList();
        for (final Object value : getDistinctColumnValue(tableName, columnName, criteria)) {
            // A value that is not a whole number throws NumberFormatException.
            ids.add(value == null ? null : Long.valueOf((String) value));
        }
        return ids;
    }

    /**
     * Uses up the iterator, which must yield Row objects.
     */
    public static List getColumnValuesAsList(final Iterator rows, final String columnName)
    {
        final List values = new ArrayList();
        while (rows.hasNext()) {
            values.add(((Row) rows.next()).get(columnName));
        }
        return values;
    }

    public static Object[] getColumnValues(final Iterator rows, final String columnName)
    {
        return getColumnValuesAsList(rows, columnName).toArray();
    }

    /**
     * Uses up the iterator, so it cannot be walked again afterwards.
     */
    public static int getIteratorSize(final Iterator iterator)
    {
        int size = 0;
        while (iterator.hasNext()) {
            iterator.next();
            size++;
        }
        return size;
    }

    /**
     * Value of a generated key kept at setup, named "table:column:n": the column of the n-th
     * row of the table in key order.
     */
    public static Long getUVHValue(final String name) throws Exception
    {
        // The name must have at least three parts separated by ':', and the third must be an
        // integer; otherwise this throws.
        final String[] parts = name.split(":");
        final SelectQuery query = new SelectQueryImpl(Table.getTable(parts[0]));
        // Only the column name is upper-cased; the table name is used as given.
        final Column column = Column.getColumn(parts[0], parts[1].toUpperCase());
        query.addSelectColumn(column);
        query.addSortColumn(new SortColumn(column, true));
        // The range starts at n + 1 and holds one row; for "Table:col:2" it starts at 3.
        query.setRange(new Range(Integer.parseInt(parts[2]) + 1, 1));
        final Object value = getFirstValue(query);
        return value == null ? null : ((Number) value).longValue();
    }

    private static DataObject getColumnDetails(final String tableName) throws Exception
    {
        final SelectQuery query = new SelectQueryImpl(Table.getTable("ColumnDetails"));
        // The join to TableDetails is there only to select the columns by table name.
        query.addJoin(new Join("ColumnDetails", "TableDetails", new String[]{"TABLE_ID"}, new String[]{"TABLE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("ColumnDetails", "*"));
        query.addSelectColumn(Column.getColumn("TableDetails", "*"));
        query.setCriteria(new Criteria(Column.getColumn("TableDetails", "TABLE_NAME"), tableName, QueryConstants.EQUAL));
        return SyMUtil.getPersistence().get(query);
    }

    /**
     * The given columns of a table by their display names: display name to column name (the
     * headers of an imported file name the columns so).
     */
    public static HashMap<String, String> getDisplayNameForColumns(final String tableName, final List columns)
    {
        final HashMap<String, String> names = new HashMap<String, String>();
        try {
            final Iterator rows = getColumnDetails(tableName).getRows("ColumnDetails");
            while (rows.hasNext()) {
                final Row row = (Row) rows.next();
                final String column = (String) row.get("COLUMN_NAME");
                // A null list takes every column of the table.
                if (columns == null || columns.contains(column)) {
                    // When two columns share a display name, the one read later wins.
                    names.put((String) row.get("DISPLAY_NAME"), column);
                }
            }
        }
        catch (final Exception ex) {
            // On failure, the names gathered so far are returned (possibly none), so callers
            // cannot tell this from a table without those columns.
            LOGGER.log(Level.WARNING, "Cannot read the columns of " + tableName, ex);
        }
        return names;
    }

    public static String getColumnNameForDisplayColumn(final String tableName, final String displayName)
    {
        // Reads every column of the table on each call.
        return displayName == null ? null : getDisplayNameForColumns(tableName, null).get(displayName);
    }
    /**
     * Runs the query counting the distinct values of a column of the rows it selects.
     */
    public static int getRecordCount(final SelectQuery query, final String tableName, final String columnName) throws Exception
    {
        // The caller's query is changed: all its select columns are dropped and stay dropped. The
        // list is copied first, so the removals do not alter the list being walked.
        for (final Object column : new ArrayList(query.getSelectColumns())) {
            query.removeSelectColumn((Column) column);
        }
        query.addSelectColumn(Column.getColumn(tableName, columnName).distinct().count());
        return getRecordCount(query);
    }

    /**
     * Runs the query counting the rows it selects, counted on a column.
     */
    public static int getRecordActualCount(final SelectQuery query, final String tableName, final String columnName) throws Exception
    {
        // This changes the caller's query in the same way as the distinct count above.
        for (final Object column : new ArrayList(query.getSelectColumns())) {
            query.removeSelectColumn((Column) column);
        }
        query.addSelectColumn(Column.getColumn(tableName, columnName).count());
        return getRecordCount(query);
    }

    /**
     * Runs an SQL statement that selects a count and gives the count.
     */
    public static int getRecordCount(final String countSQL) throws Exception
    {
        try (Connection conn = RelationalAPI.getInstance().getConnection();
             DataSet ds = RelationalAPI.getInstance().executeQuery(countSQL, conn)) {
            // The statement must give the count in its first column; no row gives 0.
            final Object count = ds.next() ? ds.getValue(1) : null;
            return count == null ? 0 : ((Number) count).intValue();
        }
    }

    /**
     * Rows of a table held in the data object, each as a map of column to value.
     */
    public static List getTableAsListOfMaps(final DataObject dobj, final String tableName) throws Exception
    {
        final List list = new ArrayList();
        final Iterator rows = dobj.getRows(tableName);
        while (rows.hasNext()) {
            final Row row = (Row) rows.next();
            final HashMap map = new HashMap();
            for (final String column : row.getColumns()) {
                map.put(column, row.get(column));
            }
            list.add(map);
        }
        return list;
    }

    /**
     * Rows of a table held in the data object, each as properties of its values as text.
     */
    public static List getListfromDataObject(final DataObject dobj, final String tableName) throws Exception
    {
        final List list = new ArrayList();
        final Iterator rows = dobj.getRows(tableName);
        while (rows.hasNext()) {
            final Row row = (Row) rows.next();
            final java.util.Properties props = new java.util.Properties();
            for (final String column : row.getColumns()) {
                // Null values are left out, since Properties cannot hold null.
                if (row.get(column) != null) {
                    props.setProperty(column, String.valueOf(row.get(column)));
                }
            }
            list.add(props);
        }
        return list;
    }

    public static int getDOSize(final DataObject dobj, final String tableName) throws Exception
    {
        return getIteratorSize(dobj.getRows(tableName));
    }

    public static int getDOSize(final DataObject dobj, final String tableName, final Criteria criteria) throws Exception
    {
        return getIteratorSize(dobj.getRows(tableName, criteria));
    }

    /**
     * Sets a column on every row of a table held in the data object.
     */
    public static void setColumnValue(final DataObject dobj, final String tableName, final String columnName, final Object value) throws DataAccessException
    {
        // Rows are gathered first, so updating them does not change the iteration under way.
        final List<Row> rows = new ArrayList<Row>();
        final Iterator it = dobj.getRows(tableName);
        while (it.hasNext()) {
            rows.add((Row) it.next());
        }
        for (final Row row : rows) {
            row.set(columnName, value);
            dobj.updateRow(row);
        }
    }

    /**
     * Copies the values of one row to another, but for the columns left out.
     */
    public static Row copyRow(final Row source, final Row target, final ArrayList excludeColumns)
    {
        for (final String column : source.getColumns()) {
            // A null list copies every column; the same target row is returned.
            if (excludeColumns == null || !excludeColumns.contains(column)) {
                target.set(column, source.get(column));
            }
        }
        return target;
    }

    /**
     * Adds to the target the rows of the source's tables but those left out, without the
     * columns left out.
     */
    public static void insertRowsInDO(final DataObject target, final DataObject source, final List excludeTables, final List excludeColumns) throws Exception
    {
        for (final Object table : source.getTableNames()) {
            if (excludeTables != null && excludeTables.contains(table)) {
                continue;
            }
            final Iterator rows = source.getRows((String) table);
            while (rows.hasNext()) {
                final Row row = (Row) rows.next();
                final Row copy = copyRow(row, new Row((String) table), excludeColumns == null ? null : new ArrayList(excludeColumns));
                // A row the target already has is not added twice.
                if (target.findRow(copy) == null) {
                    target.addRow(copy);
                }
            }
        }
    }
}
