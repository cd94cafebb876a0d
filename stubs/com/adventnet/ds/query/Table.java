// Stand-in for the platform's query layer (com.adventnet.ds.query): a table of a query, with its alias.
package com.adventnet.ds.query;

import java.util.Objects;

/** A table named in a query: its name and the alias the query's columns use for it (the name, when none is given). */
public class Table implements Cloneable, java.io.Serializable {
    String tableName;
    String tableAlias;

    public Table(String tableName) {
        this(tableName, tableName);
    }

    public Table(String tableName, String tableAlias) {
        this.tableName = tableName;
        this.tableAlias = tableAlias == null ? tableName : tableAlias;
    }

    public static Table getTable(String tableName) {
        return new Table(tableName);
    }

    public static Table getTable(String tableName, String tableAlias) {
        return new Table(tableName, tableAlias);
    }

    public String getTableName() {
        return tableName;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Table && Objects.equals(tableName, ((Table) o).tableName)
                && Objects.equals(tableAlias, ((Table) o).tableAlias);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tableName, tableAlias);
    }

    @Override
    public String toString() {
        return tableName + " AS " + tableAlias;
    }
}
