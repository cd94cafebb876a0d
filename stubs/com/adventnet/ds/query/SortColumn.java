// Stand-in for the platform's query layer (com.adventnet.ds.query): an ORDER BY entry.
package com.adventnet.ds.query;

/** One ORDER BY entry: a column and its direction; not case-sensitive means ordering by LOWER(column). */
public class SortColumn implements Cloneable, java.io.Serializable {
    private final Column column;
    private final boolean ascending;
    private boolean caseSensitive = true;

    public SortColumn(Column column, boolean ascending) {
        this.column = column;
        this.ascending = ascending;
    }

    public SortColumn(Column column, boolean ascending, boolean caseSensitive) {
        this(column, ascending);
        this.caseSensitive = caseSensitive;
    }

    public SortColumn(String tableAlias, String columnName, boolean ascending) {
        this(Column.getColumn(tableAlias, columnName), ascending);
    }

    public SortColumn(String tableAlias, String columnName, boolean ascending, boolean caseSensitive) {
        this(Column.getColumn(tableAlias, columnName), ascending, caseSensitive);
    }

    public Column getColumn() {
        return column;
    }

    public boolean isAscending() {
        return ascending;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    @Override
    public String toString() {
        return column + (ascending ? " ASC" : " DESC");
    }
}
