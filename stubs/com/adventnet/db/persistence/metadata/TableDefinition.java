// Stand-in for the platform's schema metadata (com.adventnet.db.persistence.metadata): one table.
package com.adventnet.db.persistence.metadata;

import java.util.ArrayList;
import java.util.List;

/** A table as the database describes it: its columns in order and its primary key columns. */
public class TableDefinition implements java.io.Serializable {
    private final String tableName;
    private final List<ColumnDefinition> columns;
    private final List<String> primaryKey;

    public TableDefinition(String tableName, List<ColumnDefinition> columns, List<String> primaryKey) {
        this.tableName = tableName;
        this.columns = columns;
        this.primaryKey = primaryKey;
    }

    public String getTableName() {
        return tableName;
    }

    public List<ColumnDefinition> getColumnList() {
        return columns;
    }

    public List<String> getColumnNames() {
        List<String> l = new ArrayList<>();
        for (ColumnDefinition c : columns) {
            l.add(c.getColumnName());
        }
        return l;
    }

    /** The column of that name (exact, else ignoring case), or null. */
    public ColumnDefinition getColumnDefinitionByName(String name) {
        for (ColumnDefinition c : columns) {
            if (c.getColumnName().equals(name)) {
                return c;
            }
        }
        for (ColumnDefinition c : columns) {
            if (c.getColumnName().equalsIgnoreCase(name)) {
                return c;
            }
        }
        return null;
    }

    public List<String> getPrimaryKeyColumns() {
        return primaryKey;
    }
}
