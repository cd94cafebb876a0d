// Stand-in for the platform's query layer (com.adventnet.ds.query): a column, function or constant of a query.
package com.adventnet.ds.query;

import java.util.Arrays;
import java.util.Objects;

/**
 * A column of a query: a table column ("Resource"."NAME"), "*" of one or all tables, or a function
 * (COUNT, MAX, MIN, SUM, DISTINCT, UPPER, ...) over columns and constants. The alias is the name the
 * value comes back under; {@link #getType()} holds a java.sql.Types code when it is known.
 */
public class Column implements Cloneable, java.io.Serializable {
    String tableAlias;
    String columnName;
    String columnAlias;
    int type = java.sql.Types.OTHER;
    String dataType;
    String function;
    Object[] args;

    public Column(String tableAlias, String columnName) {
        this(tableAlias, columnName, columnName);
    }

    public Column(String tableAlias, String columnName, String columnAlias) {
        this.tableAlias = tableAlias;
        this.columnName = columnName;
        this.columnAlias = "*".equals(columnName) ? null : columnAlias;
    }

    protected Column() {
    }

    public static Column getColumn(String tableAlias, String columnName) {
        return new Column(tableAlias, columnName);
    }

    public static Column getColumn(String tableAlias, String columnName, String columnAlias) {
        return new Column(tableAlias, columnName, columnAlias);
    }

    /** A function over the given arguments (columns or constants); "DUMMY_COL" stands for the single constant itself. */
    public static Column createFunction(String name, Object... arguments) {
        Column c = new Column();
        c.function = name;
        c.args = arguments == null ? new Object[0] : arguments;
        return c;
    }

    private Column wrap(String fn) {
        Column c = createFunction(fn, this);
        if (!"DISTINCT".equals(fn) && !"COUNT".equals(fn)) {
            c.type = type;
        } else if ("COUNT".equals(fn)) {
            c.type = java.sql.Types.INTEGER;
        } else {
            c.type = type;
            c.columnAlias = columnAlias;
        }
        return c;
    }

    public Column count() {
        return wrap("COUNT");
    }

    public Column distinct() {
        return wrap("DISTINCT");
    }

    public Column maximum() {
        return wrap("MAX");
    }

    public Column minimum() {
        return wrap("MIN");
    }

    public Column summation() {
        return wrap("SUM");
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public void setTableAlias(String tableAlias) {
        this.tableAlias = tableAlias;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnAlias() {
        return columnAlias;
    }

    public void setColumnAlias(String columnAlias) {
        this.columnAlias = columnAlias;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getFunction() {
        return function;
    }

    public Object[] getFunctionArguments() {
        return args;
    }

    @Override
    public Column clone() {
        try {
            Column c = (Column) super.clone();
            c.args = args == null ? null : args.clone();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Column) || o.getClass() != getClass()) {
            return false;
        }
        Column c = (Column) o;
        return Objects.equals(tableAlias, c.tableAlias) && Objects.equals(columnName, c.columnName)
                && Objects.equals(columnAlias, c.columnAlias) && Objects.equals(function, c.function)
                && Arrays.equals(args, c.args);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tableAlias, columnName, columnAlias, function);
    }

    @Override
    public String toString() {
        return new com.adventnet.db.adapter.SQLGenerator(null).column(this);
    }
}
