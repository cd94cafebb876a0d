// Stand-in for the platform's schema metadata (com.adventnet.db.persistence.metadata.util): read from the database itself.
package com.adventnet.db.persistence.metadata.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Table definitions (columns, types, primary keys, generated columns, defaults) read from the database's
 * own metadata (JDBC DatabaseMetaData) and kept once read.
 */
public class MetaDataUtil {
    private static final Logger LOGGER = Logger.getLogger(MetaDataUtil.class.getName());
    private static final Map<String, TableDefinition> CACHE = new ConcurrentHashMap<>();

    /** The definition of the table as the code names it (exact name, else ignoring case), or null when there is none. */
    public static TableDefinition getTableDefinitionByName(String tableName) throws MetaDataException {
        try {
            return lookup(tableName);
        } catch (SQLException e) {
            throw new MetaDataException("Cannot read the definition of table " + tableName, e);
        }
    }

    /** The same for the stand-in's own use: null when the table is unknown or the database cannot be read. */
    public static TableDefinition findTableDefinition(String tableName) {
        try {
            return lookup(tableName);
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Cannot read the definition of table " + tableName, e);
            return null;
        }
    }

    /** Found definitions are kept; a table not found is looked for again next time (it may be made later). */
    private static TableDefinition lookup(String tableName) throws SQLException {
        if (tableName == null) {
            return null;
        }
        TableDefinition td = CACHE.get(tableName);
        if (td == null) {
            td = read(tableName);
            if (td != null) {
                CACHE.put(tableName, td);
            }
        }
        return td;
    }

    /** Forgets what was read, e.g. after the schema was loaded. */
    public static void clearCache() {
        CACHE.clear();
    }

    /** The schema's tables, each after the tables its foreign keys refer to. */
    public static List<String> getTableNamesInDefinedOrder() {
        List<String> order = new ArrayList<>();
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            DatabaseMetaData md = c.getMetaData();
            Map<String, List<String>> refs = new TreeMap<>();
            try (ResultSet rs = md.getTables(null, c.getSchema(), "%", new String[]{"TABLE"})) {
                while (rs.next()) {
                    refs.put(rs.getString("TABLE_NAME"), new ArrayList<>());
                }
            }
            for (Map.Entry<String, List<String>> e : refs.entrySet()) {
                try (ResultSet rs = md.getImportedKeys(null, c.getSchema(), e.getKey())) {
                    while (rs.next()) {
                        e.getValue().add(rs.getString("PKTABLE_NAME"));
                    }
                }
            }
            for (String t : new ArrayList<>(refs.keySet())) {
                visit(t, refs, order);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read the table list", e);
        }
        return order;
    }

    private static void visit(String t, Map<String, List<String>> refs, List<String> order) {
        List<String> parents = refs.remove(t);
        if (parents == null) {
            return;
        }
        for (String p : parents) {
            visit(p, refs, order);
        }
        order.add(t);
    }

    private static TableDefinition read(String tableName) throws SQLException {
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            DatabaseMetaData md = c.getMetaData();
            String schema = c.getSchema();
            String esc = md.getSearchStringEscape();
            String name = null;
            for (String pattern : new String[]{escape(tableName, esc), "%"}) {
                try (ResultSet rs = md.getTables(null, schema, pattern, new String[]{"TABLE", "VIEW"})) {
                    while (rs.next() && name == null) {
                        String t = rs.getString("TABLE_NAME");
                        name = t.equals(tableName) || (pattern.equals("%") && t.equalsIgnoreCase(tableName)) ? t : null;
                    }
                }
                if (name != null) {
                    break;
                }
            }
            if (name == null) {
                return null;
            }
            String pattern = escape(name, esc);
            Map<String, ColumnDefinition> cols = new LinkedHashMap<>();
            try (ResultSet rs = md.getColumns(null, schema, pattern, "%")) {
                while (rs.next()) {
                    if (!name.equals(rs.getString("TABLE_NAME"))) {
                        continue;
                    }
                    String col = rs.getString("COLUMN_NAME");
                    int type = rs.getInt("DATA_TYPE");
                    String def = rs.getString("COLUMN_DEF");
                    boolean generated = "YES".equals(rs.getString("IS_AUTOINCREMENT"))
                            || (def != null && def.startsWith("nextval("));
                    String typeName = dataType(type, rs.getString("TYPE_NAME"));
                    cols.put(col, new ColumnDefinition(name, col, type, typeName, rs.getInt("COLUMN_SIZE"),
                            rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls, generated ? null : defaultValue(def, type),
                            generated));
                }
            }
            TreeMap<Integer, String> pk = new TreeMap<>();
            try (ResultSet rs = md.getPrimaryKeys(null, schema, name)) {
                while (rs.next()) {
                    pk.put(rs.getInt("KEY_SEQ"), rs.getString("COLUMN_NAME"));
                }
            }
            return new TableDefinition(name, new ArrayList<>(cols.values()), new ArrayList<>(pk.values()));
        }
    }

    private static String escape(String name, String esc) {
        return name.replace(esc, esc + esc).replace("_", esc + "_").replace("%", esc + "%");
    }

    /** The platform's name of a column type. */
    private static String dataType(int type, String typeName) {
        switch (type) {
            case Types.BIGINT: return "BIGINT";
            case Types.INTEGER: return "INTEGER";
            case Types.SMALLINT: case Types.TINYINT: return "TINYINT";
            case Types.BIT: case Types.BOOLEAN: return "BOOLEAN";
            case Types.VARCHAR: case Types.CHAR: case Types.NVARCHAR: case Types.NCHAR: return "CHAR";
            case Types.LONGVARCHAR: case Types.CLOB: return "SCHAR";
            case Types.DOUBLE: case Types.FLOAT: return "DOUBLE";
            case Types.REAL: return "FLOAT";
            case Types.NUMERIC: case Types.DECIMAL: return "DECIMAL";
            case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: return "TIMESTAMP";
            case Types.DATE: return "DATE";
            case Types.TIME: return "TIME";
            case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB: return "BLOB";
            default: return "text".equalsIgnoreCase(typeName) ? "SCHAR" : typeName.toUpperCase();
        }
    }

    /** A constant default ('text', number, true/false) as a value; expressions (now(), ...) are left to the database. */
    private static Object defaultValue(String def, int type) {
        if (def == null) {
            return null;
        }
        String d = def.replaceAll("::[\\w \"]+(\\[\\])?$", "").trim();
        if (d.startsWith("(") && d.endsWith(")")) {
            d = d.substring(1, d.length() - 1).trim().replaceAll("::[\\w \"]+$", "");
        }
        if (d.startsWith("'") && d.endsWith("'") && d.length() >= 2) {
            d = d.substring(1, d.length() - 1).replace("''", "'");
        } else if (!d.matches("-?[0-9.]+|true|false")) {
            return null;
        }
        return com.adventnet.persistence.Row.convert(d, type);
    }
}
