// Stand-in for the platform's persistence layer (com.adventnet.persistence.internal): the placeholder of a generated key.
package com.adventnet.persistence.internal;

/**
 * Placeholder a new Row holds in a generated key column until the row is written. Other rows may hold
 * the same placeholder (e.g. a child row set with the parent's {@code row.get("X_ID")}); when the
 * database gives the key, the placeholder takes it and every row holding it is written with it.
 */
public class UniqueValueHolder implements java.io.Serializable {
    private final String tableName;
    private final String columnName;
    private Object value;

    public UniqueValueHolder(String tableName, String columnName) {
        this.tableName = tableName;
        this.columnName = columnName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    /** The generated value, or null while the owning row is not yet written. */
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value != null ? value.toString() : "UniqueValueHolder:" + tableName + "." + columnName + "@" + Integer.toHexString(hashCode());
    }
}
