// Stand-in for the platform's persistence layer (com.adventnet.persistence): reads and writes DataObjects on PostgreSQL.
package com.adventnet.persistence;

import com.adventnet.db.adapter.SQLGenerator;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.persistence.cache.CacheManager;
import com.adventnet.persistence.internal.UniqueValueHolder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads rows into DataObjects and writes DataObjects back, over JDBC with values as parameters.
 * A write runs in one transaction: deletes, then inserts (a row holding another row's key placeholder
 * waits until that row is written; a generated key comes back from the database and fills the
 * placeholder for every row holding it), then updates of the changed columns by primary key.
 */
public class DataAccess {
    private static final Logger LOGGER = Logger.getLogger(DataAccess.class.getName());

    public static DataObject constructDataObject() {
        return new WritableDataObject();
    }

    /** The rows of the table that meet the criteria (all rows for null). */
    public static DataObject get(String tableName, Criteria criteria) throws DataAccessException {
        SelectQuery q = new SelectQueryImpl(Table.getTable(tableName));
        q.addSelectColumn(Column.getColumn(tableName, "*"));
        q.setCriteria(criteria);
        return get(q);
    }

    /**
     * The rows a select finds, as rows of each table whose columns it selects (the primary key columns
     * are always read), held under the table's alias in the query; a row found more than once through
     * the same alias is held once.
     */
    public static DataObject get(SelectQuery query) throws DataAccessException {
        SelectQuery q = (SelectQuery) query.clone();
        Map<String, String> aliases = new LinkedHashMap<>();
        for (Object o : q.getTableList()) {
            Table t = (Table) o;
            if (!(t instanceof DerivedTable)) {
                aliases.put(t.getTableAlias(), t.getTableName());
            }
        }
        String base = ((Table) q.getTableList().get(0)).getTableAlias();
        Map<String, LinkedHashSet<String>> cols = new LinkedHashMap<>();
        List<?> selected = new ArrayList<>(q.getSelectColumns());
        for (Object o : selected) {
            Column c = (Column) o;
            if (c.getFunction() != null || c instanceof DerivedColumn || c instanceof CaseExpression) {
                continue;
            }
            String alias = c.getTableAlias() == null ? null : c.getTableAlias();
            if (alias != null && !aliases.containsKey(alias)) {
                continue;
            }
            for (String a : alias == null && "*".equals(c.getColumnName()) ? aliases.keySet() : List.of(alias == null ? base : alias)) {
                LinkedHashSet<String> s = cols.computeIfAbsent(a, k -> new LinkedHashSet<>());
                if ("*".equals(c.getColumnName())) {
                    s.addAll(definition(aliases.get(a)).getColumnNames());
                } else {
                    s.add(c.getColumnName());
                }
            }
        }
        if (selected.isEmpty()) {
            for (String a : aliases.keySet()) {
                cols.put(a, new LinkedHashSet<>(definition(aliases.get(a)).getColumnNames()));
            }
        }
        List<String[]> order = new ArrayList<>();
        for (Object o : selected) {
            q.removeSelectColumn((Column) o);
        }
        for (Map.Entry<String, LinkedHashSet<String>> e : cols.entrySet()) {
            TableDefinition td = MetaDataUtil.findTableDefinition(aliases.get(e.getKey()));
            if (td != null) {
                e.getValue().addAll(td.getPrimaryKeyColumns());
            }
            for (String c : e.getValue()) {
                q.addSelectColumn(new Column(e.getKey(), c));
                order.add(new String[]{e.getKey(), c});
            }
        }
        DataObject d = new WritableDataObject();
        Set<List<Object>> seen = new HashSet<>();
        List<Object> params = new ArrayList<>();
        String sql = new SQLGenerator(params).select(q);
        try (Connection c = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = RelationalAPI.prepare(c, sql, params);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                Map<String, Row> rows = new LinkedHashMap<>();
                for (int i = 0; i < order.size(); i++) {
                    String[] ac = order.get(i);
                    Row r = rows.computeIfAbsent(ac[0], a -> {
                        Row n = new Row(aliases.get(a), false);
                        n.setTableAlias(a);
                        return n;
                    });
                    r.load(r.getDefinition() == null ? ac[1] : r.getDefinition().getColumnDefinitionByName(ac[1]) == null
                            ? ac[1] : r.getDefinition().getColumnDefinitionByName(ac[1]).getColumnName(), rs.getObject(i + 1));
                }
                keep(d, rows.values(), seen);
            }
        } catch (SQLException e) {
            throw error("Cannot read " + sql, e);
        }
        return d;
    }

    /** Adds the rows of a result set, each column to the table and column it was read from (as the driver tells). */
    static void load(DataObject d, ResultSet rs) throws SQLException {
        org.postgresql.PGResultSetMetaData md = rs.getMetaData().unwrap(org.postgresql.PGResultSetMetaData.class);
        int n = rs.getMetaData().getColumnCount();
        String[][] order = new String[n][];
        for (int i = 0; i < n; i++) {
            String t = md.getBaseTableName(i + 1);
            String col = md.getBaseColumnName(i + 1);
            order[i] = t == null || t.isEmpty() || col == null || col.isEmpty() ? null : new String[]{t, col};
        }
        Set<List<Object>> seen = new HashSet<>();
        while (rs.next()) {
            Map<String, Row> rows = new LinkedHashMap<>();
            for (int i = 0; i < n; i++) {
                if (order[i] != null) {
                    Row r = rows.computeIfAbsent(order[i][0], t -> new Row(t, false));
                    if (r.get(order[i][1]) == null) {
                        r.load(order[i][1], rs.getObject(i + 1));
                    }
                }
            }
            keep(d, rows.values(), seen);
        }
    }

    private static void keep(DataObject d, java.util.Collection<Row> rows, Set<List<Object>> seen) {
        for (Row r : rows) {
            List<Object> key = new ArrayList<>();
            key.add(r.getListName());
            boolean any = false;
            for (String k : r.getPKColumns().isEmpty() ? r.getColumns() : r.getPKColumns()) {
                key.add(r.get(k));
                any |= r.get(k) != null;
            }
            if (any && seen.add(key)) {
                r.stored();
                d.loadRow(r);
            }
        }
    }

    /** The rows of the table that a row stands for (its primary key, or the columns set on it). */
    public static DataObject get(String tableName, Row condition) throws DataAccessException {
        return get(tableName, DataObject.criteriaOf(tableName, condition));
    }

    /** Deletes the rows of the table that a row stands for; returns how many. */
    public static int delete(String tableName, Row condition) throws DataAccessException {
        return delete(tableName, DataObject.criteriaOf(tableName, condition));
    }

    /**
     * The rows of several tables that meet the criteria, each table joined to an earlier one of the list
     * by the foreign key between them; an optional table is left-joined, so rows without it still come.
     */
    public static DataObject get(List tableNames, List optionalTables, Criteria criteria) throws DataAccessException {
        String base = (String) tableNames.get(0);
        SelectQuery q = new SelectQueryImpl(Table.getTable(base));
        q.addSelectColumn(Column.getColumn(base, "*"));
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            java.sql.DatabaseMetaData md = c.getMetaData();
            for (int i = 1; i < tableNames.size(); i++) {
                String t = (String) tableNames.get(i);
                int type = optionalTables != null && optionalTables.contains(t) ? Join.LEFT_JOIN : Join.INNER_JOIN;
                com.adventnet.ds.query.Join join = null;
                for (int j = 0; j < i && join == null; j++) {
                    String e = (String) tableNames.get(j);
                    join = foreignKey(md, c.getSchema(), e, t, type);
                }
                if (join == null) {
                    throw new DataAccessException("No foreign key relates " + t + " to " + tableNames.subList(0, i));
                }
                q.addJoin(join);
                q.addSelectColumn(Column.getColumn(t, "*"));
            }
        } catch (SQLException e) {
            throw error("Cannot read the keys of " + tableNames, e);
        }
        q.setCriteria(criteria);
        return get(q);
    }

    /** A join from the earlier table to the later one over the foreign key between them (either way), or null. */
    private static com.adventnet.ds.query.Join foreignKey(java.sql.DatabaseMetaData md, String schema, String earlier,
                                                          String later, int type) throws SQLException {
        for (String[] p : new String[][]{{later, earlier}, {earlier, later}}) {
            List<String> fk = new ArrayList<>();
            List<String> pk = new ArrayList<>();
            try (ResultSet rs = md.getImportedKeys(null, schema, p[0])) {
                while (rs.next()) {
                    if (p[1].equals(rs.getString("PKTABLE_NAME")) && (fk.isEmpty() || rs.getShort("KEY_SEQ") > 1)) {
                        fk.add(rs.getString("FKCOLUMN_NAME"));
                        pk.add(rs.getString("PKCOLUMN_NAME"));
                    }
                }
            }
            if (!fk.isEmpty()) {
                String[] e = (p[0].equals(later) ? pk : fk).toArray(new String[0]);
                String[] l = (p[0].equals(later) ? fk : pk).toArray(new String[0]);
                return new com.adventnet.ds.query.Join(earlier, later, e, l, type);
            }
        }
        return null;
    }

    private static final java.util.Map<String, List<String[][]>> CASCADING_KEYS = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * The foreign keys that the database follows to delete a row of the table (ON DELETE CASCADE), each as
     * {{referring table}, its columns, the table's columns}; read once a table.
     */
    static List<String[][]> cascadingKeys(String table) {
        return CASCADING_KEYS.computeIfAbsent(table, t -> {
            java.util.Map<String, List<String>[]> keys = new java.util.LinkedHashMap<>();
            try (Connection c = RelationalAPI.getInstance().getConnection();
                 ResultSet rs = c.getMetaData().getExportedKeys(null, c.getSchema(), t)) {
                while (rs.next()) {
                    if (rs.getShort("DELETE_RULE") == java.sql.DatabaseMetaData.importedKeyCascade) {
                        List<String>[] k = keys.computeIfAbsent(rs.getString("FKTABLE_NAME") + "." + rs.getString("FK_NAME"),
                                n -> new List[]{new ArrayList<>(), new ArrayList<>(), new ArrayList<>()});
                        k[0].add(rs.getString("FKTABLE_NAME"));
                        k[1].add(rs.getString("FKCOLUMN_NAME"));
                        k[2].add(rs.getString("PKCOLUMN_NAME"));
                    }
                }
            } catch (SQLException e) {
                LOGGER.log(Level.FINE, "Cannot read the keys referring to " + t, e);
            }
            List<String[][]> l = new ArrayList<>();
            for (List<String>[] k : keys.values()) {
                l.add(new String[][]{{k[0].get(0)}, k[1].toArray(new String[0]), k[2].toArray(new String[0])});
            }
            return l;
        });
    }

    private static TableDefinition definition(String table) throws DataAccessException {
        TableDefinition td = MetaDataUtil.findTableDefinition(table);
        if (td == null) {
            throw new DataAccessException("No table " + table + " in the database");
        }
        return td;
    }

    private static DataAccessException error(String what, SQLException e) {
        LOGGER.log(Level.FINE, what, e);
        return new DataAccessException(e.getMessage(), e);
    }

    /** Inserts the rows added to the object (the object's other pending writes stay pending); returns the object. */
    public static DataObject add(DataObject dataObject) throws DataAccessException {
        write(dataObject, true);
        return dataObject;
    }

    /** Writes the object's pending changes: deletes, inserts and updates; returns the object. */
    public static DataObject update(DataObject dataObject) throws DataAccessException {
        write(dataObject, false);
        return dataObject;
    }

    /** Runs an update query; returns the number of rows changed. */
    public static int update(UpdateQuery query) throws DataAccessException {
        return run(query);
    }

    /** Deletes the rows of the criteria's table that meet it; returns how many. */
    public static int delete(Criteria criteria) throws DataAccessException {
        Criteria c = criteria;
        while (c.getColumn() == null) {
            c = c.getLeftCriteria();
        }
        return delete(c.getColumn().getTableAlias(), criteria);
    }

    /** Deletes the rows of the table that meet the criteria; returns how many. */
    public static int delete(String tableName, Criteria criteria) throws DataAccessException {
        DeleteQuery q = new DeleteQueryImpl(tableName);
        q.setCriteria(criteria);
        return run(q);
    }

    public static int delete(DeleteQuery query) throws DataAccessException {
        return run(query);
    }

    /** Deletes the row of the row's table with its primary key (or, for a table without one, its values). */
    public static void delete(Row row) throws DataAccessException {
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            delete(c, row);
            CacheManager.getCacheRepository().tablesChanged(java.util.Collections.singleton(row.getTableName()));
        } catch (SQLException e) {
            throw error("Cannot delete " + row, e);
        }
    }

    private static int run(Query q) throws DataAccessException {
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            int n = RelationalAPI.getInstance().executeUpdate(q, c);
            CacheManager.getCacheRepository().tablesChanged(java.util.Collections.singleton(q instanceof UpdateQuery
                    ? ((UpdateQuery) q).getTableName() : ((DeleteQuery) q).getTableName()));
            return n;
        } catch (SQLException e) {
            throw error("Cannot run " + q, e);
        } catch (com.adventnet.ds.query.QueryConstructionException | RuntimeException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
    }

    /** Gives each generated key column of the row (still holding its placeholder) its next value from the database now. */
    public static void generateValues(Row row) throws DataAccessException {
        try (Connection c = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = c.prepareStatement("SELECT nextval(pg_get_serial_sequence(?::text, ?::text))")) {
            for (Map.Entry<String, Object> e : row.valueMap().entrySet()) {
                if (e.getValue() instanceof UniqueValueHolder && ((UniqueValueHolder) e.getValue()).getValue() == null) {
                    ps.setString(1, SQLGenerator.quote(row.getTableName()));
                    ps.setString(2, e.getKey());
                    try (ResultSet rs = ps.executeQuery()) {
                        rs.next();
                        ((UniqueValueHolder) e.getValue()).setValue(com.adventnet.persistence.Row.convert(rs.getObject(1),
                                row.getDefinition().getColumnDefinitionByName(e.getKey()).getSQLType()));
                    }
                }
            }
        } catch (SQLException e) {
            throw error("Cannot generate values for " + row, e);
        }
    }

    private static Object plain(Object v) {
        return v instanceof UniqueValueHolder ? ((UniqueValueHolder) v).getValue() : v;
    }

    private static void write(DataObject d, boolean insertsOnly) throws DataAccessException {
        List<Row> inserts = new ArrayList<>(d.inserted);
        if (inserts.isEmpty() && (insertsOnly || (d.updated.isEmpty() && d.deleted.isEmpty()))) {
            return;
        }
        Map<Row, LinkedHashMap<String, Object>> before = new IdentityHashMap<>();
        List<UniqueValueHolder> filled = new ArrayList<>();
        for (Row r : inserts) {
            before.put(r, new LinkedHashMap<>(r.valueMap()));
        }
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            c.setAutoCommit(false);
            try {
                if (!insertsOnly) {
                    for (Row r : d.deleted) {
                        delete(c, r);
                    }
                }
                List<Row> pending = new ArrayList<>(inserts);
                while (!pending.isEmpty()) {
                    boolean progress = false;
                    for (Iterator<Row> it = pending.iterator(); it.hasNext(); ) {
                        Row r = it.next();
                        if (ready(r)) {
                            insert(c, r, filled);
                            it.remove();
                            progress = true;
                        }
                    }
                    if (!progress) {
                        throw new DataAccessException("Rows hold key placeholders of rows not being written: " + pending);
                    }
                }
                if (!insertsOnly) {
                    for (Row r : d.updated) {
                        update(c, r);
                    }
                }
                c.commit();
            } catch (SQLException | DataAccessException | RuntimeException e) {
                c.rollback();
                for (UniqueValueHolder h : filled) {
                    h.setValue(null);
                }
                for (Map.Entry<Row, LinkedHashMap<String, Object>> e2 : before.entrySet()) {
                    e2.getKey().valueMap().clear();
                    e2.getKey().valueMap().putAll(e2.getValue());
                }
                throw e;
            }
        } catch (SQLException e) {
            throw error("Cannot write the DataObject", e);
        }
        for (Row r : inserts) {
            r.stored();
        }
        if (!insertsOnly) {
            for (Row r : d.updated) {
                r.stored();
            }
        }
        for (List<Row> l : d.tables.values()) {
            for (Row r : l) {
                for (Map.Entry<String, Object> e : r.valueMap().entrySet()) {
                    if (e.getValue() instanceof UniqueValueHolder && ((UniqueValueHolder) e.getValue()).getValue() != null) {
                        e.setValue(((UniqueValueHolder) e.getValue()).getValue());
                    }
                }
            }
        }
        Set<String> changed = new HashSet<>();
        for (Row r : inserts) {
            changed.add(r.getTableName());
        }
        if (!insertsOnly) {
            for (Row r : d.updated) {
                changed.add(r.getTableName());
            }
            for (Row r : d.deleted) {
                changed.add(r.getTableName());
            }
        }
        CacheManager.getCacheRepository().tablesChanged(changed);
        d.inserted.clear();
        if (!insertsOnly) {
            d.written();
        }
    }

    /** Whether every placeholder the row holds of another row already has its value. */
    private static boolean ready(Row r) {
        for (Map.Entry<String, Object> e : r.valueMap().entrySet()) {
            if (e.getValue() instanceof UniqueValueHolder) {
                UniqueValueHolder h = (UniqueValueHolder) e.getValue();
                if (h.getValue() == null && !own(r, e.getKey(), h)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean own(Row r, String column, UniqueValueHolder h) {
        return h.getTableName().equals(r.getTableName()) && h.getColumnName().equals(column);
    }

    private static void insert(Connection c, Row r, List<UniqueValueHolder> filled) throws SQLException {
        List<String> names = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        for (Map.Entry<String, Object> e : r.valueMap().entrySet()) {
            Object v = plain(e.getValue());
            if (v != null) {
                names.add(SQLGenerator.quote(e.getKey()));
                params.add(v);
            }
        }
        String sql = "INSERT INTO " + SQLGenerator.quote(r.getTableName()) + (names.isEmpty() ? " DEFAULT VALUES"
                : " (" + String.join(", ", names) + ") VALUES (" + String.join(", ", java.util.Collections.nCopies(names.size(), "?"))
                + ")") + " RETURNING *";
        try (PreparedStatement ps = RelationalAPI.prepare(c, sql, params); ResultSet rs = ps.executeQuery()) {
            rs.next();
            ResultSetMetaData md = rs.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                String col = md.getColumnName(i);
                Object v = rs.getObject(i);
                Object old = r.valueMap().get(col);
                if (old instanceof UniqueValueHolder && ((UniqueValueHolder) old).getValue() == null) {
                    ((UniqueValueHolder) old).setValue(v);
                    filled.add((UniqueValueHolder) old);
                }
                r.load(col, v);
            }
        }
    }

    private static String where(Row r, List<Object> params) {
        List<String> pk = r.getPKColumns();
        List<String> cond = new ArrayList<>();
        for (String col : pk.isEmpty() ? r.getColumns() : pk) {
            Object v = plain(r.getOriginalValue(col));
            cond.add(SQLGenerator.quote(col) + (pk.isEmpty() ? " IS NOT DISTINCT FROM ?" : " = ?"));
            params.add(v);
        }
        return " WHERE " + String.join(" AND ", cond);
    }

    private static void update(Connection c, Row r) throws SQLException {
        List<String> changed = r.getChangedColumns();
        if (changed.isEmpty()) {
            return;
        }
        List<Object> params = new ArrayList<>();
        List<String> sets = new ArrayList<>();
        for (String col : changed) {
            sets.add(SQLGenerator.quote(col) + " = ?");
            params.add(plain(r.get(col)));
        }
        String sql = "UPDATE " + SQLGenerator.quote(r.getTableName()) + " SET " + String.join(", ", sets) + where(r, params);
        try (PreparedStatement ps = RelationalAPI.prepare(c, sql, params)) {
            ps.executeUpdate();
        }
    }

    private static void delete(Connection c, Row r) throws SQLException {
        List<Object> params = new ArrayList<>();
        String sql = "DELETE FROM " + SQLGenerator.quote(r.getTableName()) + where(r, params);
        try (PreparedStatement ps = RelationalAPI.prepare(c, sql, params)) {
            ps.executeUpdate();
        }
    }
}
