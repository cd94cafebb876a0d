// Stand-in for the platform's schema metadata (com.adventnet.db.persistence.metadata): one column of a table.
package com.adventnet.db.persistence.metadata;

/** A column as the database describes it: name, java.sql.Types code and type name, size, nullability, default, generated. */
public class ColumnDefinition implements java.io.Serializable {
    private final String tableName;
    private final String columnName;
    private final int sqlType;
    private final String dataType;
    private final int maxLength;
    private final boolean nullable;
    private final Object defaultValue;
    private final boolean generated;

    public ColumnDefinition(String tableName, String columnName, int sqlType, String dataType, int maxLength,
                            boolean nullable, Object defaultValue, boolean generated) {
        this.tableName = tableName;
        this.columnName = columnName;
        this.sqlType = sqlType;
        this.dataType = dataType;
        this.maxLength = maxLength;
        this.nullable = nullable;
        this.defaultValue = defaultValue;
        this.generated = generated;
    }

    public String getTableName() {
        return tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    /** The java.sql.Types code. */
    public int getSQLType() {
        return sqlType;
    }

    /** The type name as the platform names it: BIGINT, INTEGER, CHAR, BOOLEAN, TIMESTAMP, ... */
    public String getDataType() {
        return dataType;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public boolean isNullable() {
        return nullable;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    /** Whether the database gives the value (serial, identity) when a row is added without one. */
    public boolean isUnique() {
        return generated;
    }

    public boolean isGenerated() {
        return generated;
    }
}
