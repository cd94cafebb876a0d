package com.adventnet.sym.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Product database helpers on top of the framework DBUtil: rows built from properties, rows
 * picked from lists, merged data objects, maxima of several columns and INSERT ... SELECT
 * statements.
 */
public class DBUtil extends com.me.devicemanagement.framework.server.util.DBUtil
{
    /** A row of the table holding the values of the properties named as its columns. */
    public static Row constructRowFromProps(String tableName, Properties props)
    {
        Row row = new Row(tableName);
        List columns = row.getColumns();
        for (Object key : props.keySet()) {
            // A null column list copies every property. Otherwise, properties not named as columns
            // are skipped. Every key must be a String, or the cast throws.
            if (columns == null || columns.contains(key)) {
                row.set((String) key, props.get(key));
            }
        }
        return row;
    }

    /** The first row of the list that belongs to the table, or null. */
    public static Row getRowForTable(List rows, String tableName)
    {
        for (Object o : rows) {
            // Entries that are not Rows are skipped. A null tableName throws NullPointerException.
            if (o instanceof Row && tableName.equals(((Row) o).getTableName())) {
                return (Row) o;
            }
        }
        return null;
    }

    /** The list without the rows of the table. */
    public static List RemoveRowFromList(List rows, String tableName)
    {
        List result = new ArrayList();
        for (Object o : rows) {
            // Entries that are not Rows are kept. The input list is left unchanged, and a new list
            // is returned.
            if (!(o instanceof Row && tableName.equals(((Row) o).getTableName()))) {
                result.add(o);
            }
        }
        return result;
    }

    /**
     * Distinct non-null values of the column. The iterator is used up, and every element must be a
     * Row.
     */
    public static Set getColumnValuesAsSet(Iterator rows, String columnName)
    {
        Set set = new HashSet();
        while (rows.hasNext()) {
            Object value = ((Row) rows.next()).get(columnName);
            if (value != null) {
                set.add(value);
            }
        }
        return set;
    }

    /** "n Minutes" as days, hours and minutes. */
    public static String convertMinutesToDays(Long minutes)
    {
        // A null count is treated as 0. For example, 1500 gives "1 Days 1 Hours 0 Minutes"
        // (1500/1440 = 1, 60/60 = 1, 1500%60 = 0). Negative input gives negative parts.
        long m = minutes == null ? 0 : minutes;
        return (m / 1440) + " Days " + (m % 1440 / 60) + " Hours " + (m % 60) + " Minutes";
    }

    /** Rows of the table whose column holds the value. */
    public static Iterator getRowsFromDB(String tableName, String columnName, Object value) throws Exception
    {
        DataObject dobj = SyMUtil.getPersistence().get(tableName, new Criteria(Column.getColumn(tableName, columnName), value, QueryConstants.EQUAL));
        return dobj.getRows(tableName);
    }

    /** One data object holding the rows of all the given ones. */
    public static DataObject mergeDOs(List dataObjects) throws Exception
    {
        DataObject merged = DataAccess.constructDataObject();
        for (Object o : dataObjects) {
            if (o != null) {
                merged.merge((DataObject) o);
            }
        }
        return merged;
    }

    /** Largest value of each column among the rows matching the criteria, by column name. */
    public static Hashtable getMaxOfValues(String tableName, String[] columns, Criteria criteria) throws Exception
    {
        Hashtable max = new Hashtable();
        DataObject dobj = SyMUtil.getPersistence().get(tableName, criteria);
        for (Iterator it = dobj.getRows(tableName); it.hasNext();) {
            Row row = (Row) it.next();
            for (String col : columns) {
                Object v = row.get(col);
                // Null and non-Comparable values are ignored, so a column with no such value is
                // absent from the result. Mixed value types make compareTo throw.
                if (v instanceof Comparable && (max.get(col) == null || ((Comparable) v).compareTo(max.get(col)) > 0)) {
                    max.put(col, v);
                }
            }
        }
        return max;
    }

    /** Largest value of the column among the rows of the query that match the criteria. */
    public static Object getMaximumOfValue(SelectQuery query, String tableName, String columnName, Criteria criteria) throws Exception
    {
        if (criteria != null) {
            // The caller's query is changed: the criteria are ANDed into it and stay there after
            // return.
            query.setCriteria(query.getCriteria() == null ? criteria : query.getCriteria().and(criteria));
        }
        Object max = null;
        DataObject dobj = SyMUtil.getPersistence().get(query);
        // Only rows of tableName are read, even when the query joins other tables.
        for (Iterator it = dobj.getRows(tableName); it.hasNext();) {
            Object v = ((Row) it.next()).get(columnName);
            if (v instanceof Comparable && (max == null || ((Comparable) v).compareTo(max) > 0)) {
                max = v;
            }
        }
        return max;
    }

    public static String getInsertIntoSelectQuery(String tableName, String selectSQL)
    {
        // The table name and the SQL are joined as given, without quoting or escaping.
        return "INSERT INTO " + tableName + " " + selectSQL;
    }

    public static String getInsertIntoSelectQuery(String tableName, String selectSQL, String[] columns)
    {
        // Columns pair with the SELECT's columns by position. For example, ("T", "SELECT a, b FROM
        // S", {"x","y"}) gives "INSERT INTO T (x, y) SELECT a, b FROM S".
        return "INSERT INTO " + tableName + " (" + String.join(", ", columns) + ") " + selectSQL;
    }

}
