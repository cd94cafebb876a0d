// Stand-in for the platform's persistence layer (com.adventnet.persistence): one row of a table.
package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.persistence.internal.UniqueValueHolder;
import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A row of one table: column values in the table's column order (from the database's metadata), the
 * values it had when read, and the columns changed since. A new row starts with the columns' constant
 * defaults and, in each generated key column, a {@link UniqueValueHolder} that the write replaces with
 * the database's value. Values set are converted to the column's Java type (Long for BIGINT, Integer
 * for INTEGER, Boolean for BOOLEAN, String for text) as the database would hand them back.
 */
public class Row implements Cloneable, java.io.Serializable {
    private final String tableName;
    private String tableAlias;
    private final transient TableDefinition definition;
    private LinkedHashMap<String, Object> values = new LinkedHashMap<>();
    private Map<String, Object> original;
    private Set<String> changed = new HashSet<>();

    public Row(String tableName) {
        this(tableName, true);
    }

    /** A row of no table yet (a variable's starting value). */
    public Row() {
        this(null, false);
    }

    Row(String tableName, boolean fresh) {
        this.tableName = tableName;
        this.definition = MetaDataUtil.findTableDefinition(tableName);
        if (definition != null) {
            for (ColumnDefinition c : definition.getColumnList()) {
                values.put(c.getColumnName(), !fresh ? null : c.isGenerated()
                        ? new UniqueValueHolder(tableName, c.getColumnName()) : c.getDefaultValue());
            }
        }
    }

    public String getTableName() {
        return tableName;
    }

    TableDefinition getDefinition() {
        return definition;
    }

    /**
     * The name the row is filed under in a DataObject: the alias its table had in the query that read it
     * (rows of a table joined under an alias are looked up by that alias), else the table's name.
     */
    String getListName() {
        return tableAlias == null ? tableName : tableAlias;
    }

    void setTableAlias(String alias) {
        tableAlias = alias == null || alias.equals(tableName) ? null : alias;
    }

    private String name(String column) {
        if (values.containsKey(column)) {
            return column;
        }
        for (String k : values.keySet()) {
            if (k.equalsIgnoreCase(column)) {
                return k;
            }
        }
        return column;
    }

    public Object get(String column) {
        return values.get(name(column));
    }

    /** The value of the column at that 1-based position of the table's columns. */
    public Object get(int index) {
        return new ArrayList<>(values.values()).get(index - 1);
    }

    public void set(String column, Object value) {
        String c = name(column);
        ColumnDefinition cd = definition == null ? null : definition.getColumnDefinitionByName(c);
        Object v = cd == null ? value : convert(value, cd.getSQLType());
        values.put(c, v);
        changed.add(c);
    }

    public void set(int index, Object value) {
        set(getColumns().get(index - 1), value);
    }

    /** Sets the columns of a map (column to value), or the values of a list in column order. */
    public void setAll(Object values) {
        if (values instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) values).entrySet()) {
                set(String.valueOf(e.getKey()), e.getValue());
            }
        } else {
            List<?> l = (List<?>) values;
            List<String> cols = getColumns();
            for (int i = 0; i < l.size() && i < cols.size(); i++) {
                set(cols.get(i), l.get(i));
            }
        }
    }

    public List<String> getColumns() {
        return new ArrayList<>(values.keySet());
    }

    public List<Object> getValues() {
        return new ArrayList<>(values.values());
    }

    public List<String> getPKColumns() {
        return definition == null ? new ArrayList<>() : new ArrayList<>(definition.getPrimaryKeyColumns());
    }

    /** The data type of the column (BIGINT, INTEGER, CHAR, ...), or null when the column is unknown. */
    public String getColumnType(String column) {
        ColumnDefinition cd = definition == null ? null : definition.getColumnDefinitionByName(column);
        return cd == null ? null : cd.getDataType();
    }

    /** The value the column had when the row was read or last written (the current value for a new row). */
    public Object getOriginalValue(String column) {
        return original == null ? get(column) : original.get(name(column));
    }

    public List<Object> getOriginalValues() {
        return original == null ? getValues() : new ArrayList<>(original.values());
    }

    /** The columns set since the row was read or last written. */
    public List<String> getChangedColumns() {
        return new ArrayList<>(changed);
    }

    public org.json.JSONObject getAsJSON() {
        org.json.JSONObject o = new org.json.JSONObject();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            o.put(e.getKey(), e.getValue() == null ? org.json.JSONObject.NULL : e.getValue());
        }
        return o;
    }

    boolean isStored() {
        return original != null;
    }

    Map<String, Object> valueMap() {
        return values;
    }

    /** Marks the row as matching the database: its values become the original ones. */
    void stored() {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (e.getValue() instanceof UniqueValueHolder && ((UniqueValueHolder) e.getValue()).getValue() != null) {
                e.setValue(((UniqueValueHolder) e.getValue()).getValue());
            }
        }
        original = new LinkedHashMap<>(values);
        changed.clear();
    }

    /** Puts a value read from the database, without marking it changed. */
    void load(String column, Object value) {
        values.put(column, value);
    }

    /** Takes the values of another row of the same table (for updating a row of a DataObject in place). */
    void copyFrom(Row other) {
        for (String c : other.changed.isEmpty() ? other.values.keySet() : other.changed) {
            set(c, other.values.get(c));
        }
    }

    @Override
    public Row clone() {
        try {
            Row r = (Row) super.clone();
            r.values = new LinkedHashMap<>(values);
            r.original = original == null ? null : new LinkedHashMap<>(original);
            r.changed = new HashSet<>(changed);
            return r;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "<" + tableName + " " + values + ">";
    }

    /** A value in the Java type the database hands back for the column type; left as it is when it does not convert. */
    public static Object convert(Object v, int sqlType) {
        if (v == null || v instanceof UniqueValueHolder) {
            return v;
        }
        try {
            switch (sqlType) {
                case Types.BIGINT:
                    return v instanceof Long ? v : v instanceof Number ? (Object) ((Number) v).longValue()
                            : v instanceof Boolean ? (Object) ((Boolean) v ? 1L : 0L) : (Object) new BigDecimal(v.toString().trim()).longValueExact();
                case Types.INTEGER:
                case Types.SMALLINT:
                case Types.TINYINT:
                    return v instanceof Integer ? v : v instanceof Number ? (Object) ((Number) v).intValue()
                            : v instanceof Boolean ? (Object) ((Boolean) v ? 1 : 0) : (Object) new BigDecimal(v.toString().trim()).intValueExact();
                case Types.BIT:
                case Types.BOOLEAN:
                    if (v instanceof Boolean) {
                        return v;
                    }
                    String s = v.toString().trim();
                    return "true".equalsIgnoreCase(s) || "1".equals(s) || "t".equalsIgnoreCase(s) ? Boolean.TRUE
                            : "false".equalsIgnoreCase(s) || "0".equals(s) || "f".equalsIgnoreCase(s) ? Boolean.FALSE : v;
                case Types.VARCHAR:
                case Types.CHAR:
                case Types.LONGVARCHAR:
                case Types.NVARCHAR:
                    return v instanceof String ? v : v instanceof Number || v instanceof Boolean || v instanceof Character
                            ? v.toString() : v;
                case Types.DOUBLE:
                case Types.FLOAT:
                    return v instanceof Double ? v : v instanceof Number ? (Object) ((Number) v).doubleValue() : (Object) Double.valueOf(v.toString().trim());
                case Types.REAL:
                    return v instanceof Float ? v : v instanceof Number ? (Object) ((Number) v).floatValue() : (Object) Float.valueOf(v.toString().trim());
                default:
                    return v;
            }
        } catch (RuntimeException e) {
            return v;
        }
    }
}
