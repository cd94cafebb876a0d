// Stand-in for the platform web client's table column (com.adventnet.webclient.components.table).
package com.adventnet.webclient.components.table;

/** A column of a table as a renderer sees it. */
public class ViewColumn {

    private final String columnName;

    public ViewColumn(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnName() {
        return columnName;
    }
}
