// Stand-in for the platform's persistence layer (com.adventnet.persistence): rows of several tables held in memory.
package com.adventnet.persistence;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.persistence.internal.UniqueValueHolder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Rows of several tables, as read by {@link DataAccess} or built by the code; the rows of a table that a
 * query joined under an alias are held, and looked up, under that alias. Lookups (getRow, getRows,
 * getFirstValue, getValue, ...) run in memory with the same {@link Criteria} the queries use. Rows
 * added, updated and deleted are remembered, so that {@link DataAccess#update(DataObject)} writes just
 * those changes and {@link DataAccess#add(DataObject)} the added rows.
 */
public class DataObject implements Cloneable, java.io.Serializable {
    Map<String, List<Row>> tables = new LinkedHashMap<>();
    List<Join> joins = new ArrayList<>();
    LinkedHashSet<Row> inserted = new LinkedHashSet<>();
    LinkedHashSet<Row> updated = new LinkedHashSet<>();
    List<Row> deleted = new ArrayList<>();

    private List<Row> list(String table) {
        return tables.computeIfAbsent(table, t -> new ArrayList<>());
    }

    private List<Row> rows(String table) {
        List<Row> l = tables.get(table);
        return l == null ? Collections.<Row>emptyList() : l;
    }

    public boolean isEmpty() {
        for (List<Row> l : tables.values()) {
            if (!l.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public boolean containsTable(String table) {
        return !rows(table).isEmpty();
    }

    /** The number of rows of the table (0 when it holds none). */
    public int size(String table) {
        return rows(table).size();
    }

    /** The number of rows of all tables. */
    public int size() {
        int n = 0;
        for (List<Row> l : tables.values()) {
            n += l.size();
        }
        return n;
    }

    public List getTableNames() throws DataAccessException {
        List<String> l = new ArrayList<>();
        for (Map.Entry<String, List<Row>> e : tables.entrySet()) {
            if (!e.getValue().isEmpty()) {
                l.add(e.getKey());
            }
        }
        return l;
    }

    /** Adds a new row; the next write inserts it. */
    public void addRow(Row row) throws DataAccessException {
        list(row.getListName()).add(row);
        inserted.add(row);
    }

    /** Puts a row read from the database (nothing to write). */
    void loadRow(Row row) {
        list(row.getListName()).add(row);
    }

    /**
     * Marks a row of this object changed; a row that is not this object's own but has the key of one
     * gives that row its changed values. The next write updates it.
     */
    public void updateRow(Row row) throws DataAccessException {
        Row own = findRow(row);
        if (own == null) {
            list(row.getListName()).add(row);
            own = row;
        } else if (own != row) {
            own.copyFrom(row);
        }
        if (!inserted.contains(own)) {
            updated.add(own);
        }
    }

    /**
     * Takes a row out; the next write deletes it (a row added and not yet written is just dropped). The
     * rows of this object that refer to it by a foreign key the database deletes with it (ON DELETE
     * CASCADE) go out of the object with it.
     */
    public void deleteRow(Row row) throws DataAccessException {
        Row own = findRow(row);
        if (own == null) {
            own = row;
        }
        rows(own.getListName()).remove(own);
        updated.remove(own);
        if (!inserted.remove(own)) {
            deleted.add(own);
        }
        for (String[][] key : DataAccess.cascadingKeys(own.getTableName())) {
            for (Row child : new ArrayList<>(rows(key[0][0]))) {
                boolean refers = true;
                for (int i = 0; i < key[1].length && refers; i++) {
                    refers = Objects.equals(child.get(key[1][i]), own.get(key[2][i]));
                }
                if (refers) {
                    rows(key[0][0]).remove(child);
                    updated.remove(child);
                    inserted.remove(child);
                }
            }
        }
    }

    public void deleteRows(String table, Criteria criteria) throws DataAccessException {
        for (Row r : filter(table, criteria)) {
            deleteRow(r);
        }
    }

    /** Sets the column on every row of the table and marks them changed; nothing when it has none. */
    public void set(String table, String column, Object value) throws DataAccessException {
        for (Row r : filter(table, null)) {
            r.set(column, value);
            updateRow(r);
        }
    }

    private List<Row> filter(String table, Criteria criteria) {
        List<Row> l = new ArrayList<>();
        for (Row r : rows(table)) {
            if (criteria == null || criteria.matches(r)) {
                l.add(r);
            }
        }
        return l;
    }

    public Iterator getRows(String table) throws DataAccessException {
        return new ArrayList<>(rows(table)).iterator();
    }

    public Iterator getRows(String table, Criteria criteria) throws DataAccessException {
        return filter(table, criteria).iterator();
    }

    /**
     * The rows of the table linked through the join to rows of the join's other table that meet the
     * criteria (or, when the criteria names the table itself, the table's rows that meet it and are linked);
     * without a join, the table's rows that meet the criteria.
     */
    public Iterator getRows(String table, Criteria criteria, Join join) throws DataAccessException {
        if (join == null) {
            return getRows(table, criteria);
        }
        boolean isBase = table.equals(join.getBaseTableAlias())
                || !table.equals(join.getReferencedTableAlias()) && table.equals(join.getBaseTableName());
        String other = isBase ? join.getReferencedTableAlias() : join.getBaseTableAlias();
        Column c = first(criteria);
        String alias = isBase ? join.getBaseTableAlias() : join.getReferencedTableAlias();
        boolean onTable = c != null && (table.equals(c.getTableAlias()) || alias.equals(c.getTableAlias()));
        List<Row> others = onTable ? rows(other) : filter(other, criteria);
        List<Row> l = new ArrayList<>();
        for (Row r : onTable ? filter(table, criteria) : rows(table)) {
            for (Row o : others) {
                if (linked(isBase ? r : o, isBase ? o : r, join)) {
                    l.add(r);
                    break;
                }
            }
        }
        return l.iterator();
    }

    private static Column first(Criteria c) {
        return c == null ? null : c.getColumn() != null ? c.getColumn() : first(c.getLeftCriteria());
    }

    private static boolean linked(Row base, Row ref, Join join) {
        for (int i = 0; i < join.getNumberOfColumns(); i++) {
            if (!sameValue(base.get(join.getBaseTableColumn(i)), ref.get(join.getReferencedTableColumn(i)))) {
                return false;
            }
        }
        return join.getCriteria() == null || join.getCriteria().matches(ref) || join.getCriteria().matches(base);
    }

    static boolean sameValue(Object a, Object b) {
        if (a instanceof UniqueValueHolder && ((UniqueValueHolder) a).getValue() != null) {
            a = ((UniqueValueHolder) a).getValue();
        }
        if (b instanceof UniqueValueHolder && ((UniqueValueHolder) b).getValue() != null) {
            b = ((UniqueValueHolder) b).getValue();
        }
        if (a instanceof Number && b instanceof Number) {
            return new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString())) == 0;
        }
        return Objects.equals(a, b);
    }

    /**
     * The condition a row stands for: its primary key when all of it is set, else the columns set on it.
     */
    static Criteria criteriaOf(String table, Row row) {
        List<String> cols = row.getPKColumns();
        for (String c : cols) {
            Object v = row.get(c);
            if (v == null || (v instanceof UniqueValueHolder && ((UniqueValueHolder) v).getValue() == null
                    && !row.getChangedColumns().contains(c))) {
                cols = row.getChangedColumns();
                break;
            }
        }
        if (cols.isEmpty()) {
            cols = row.getChangedColumns();
        }
        Criteria c = new Criteria((Criteria) null);
        for (String col : cols) {
            c = c.getColumn() == null && c.getOperator() == null
                    ? new Criteria(Column.getColumn(table, col), row.get(col), Criteria.EQUAL)
                    : c.and(Column.getColumn(table, col), row.get(col), Criteria.EQUAL);
        }
        return c;
    }

    /** Remembers how two of this object's tables are related (used by {@link #getDataObject(List, Row)}). */
    public void addJoin(Join join) {
        joins.add(join);
    }

    public Iterator getRows(String table, Row condition) throws DataAccessException {
        return getRows(table, criteriaOf(table, condition));
    }

    public Row getRow(String table, Row condition) throws DataAccessException {
        return getRow(table, criteriaOf(table, condition));
    }

    public Row getFirstRow(String table, Row condition) throws DataAccessException {
        return getRow(table, criteriaOf(table, condition));
    }

    public Object getValue(String table, String column, Row condition) throws DataAccessException {
        return getValue(table, column, criteriaOf(table, condition));
    }

    public void deleteRows(String table, Row condition) throws DataAccessException {
        deleteRows(table, criteriaOf(table, condition));
    }

    /** The first row of {@link #getRows(String, Criteria, Join)}. */
    public Row getRow(String table, Criteria criteria, Join join) throws DataAccessException {
        Iterator<?> it = getRows(table, criteria, join);
        return it.hasNext() ? (Row) it.next() : null;
    }

    /**
     * The rows of the listed tables related to the given row (found here by its key): rows linked to it,
     * and in turn to those, through the joins added to this object or by sharing one's primary key values.
     */
    public DataObject getDataObject(List tableNames, Row row) throws DataAccessException {
        DataObject d = new WritableDataObject();
        Row start = findRow(row);
        if (start == null) {
            return d;
        }
        List<Row> done = new ArrayList<>();
        done.add(start);
        for (int i = 0; i < done.size(); i++) {
            Row r = done.get(i);
            for (Object t : tableNames) {
                for (Row o : rows((String) t)) {
                    if (!done.contains(o) && related(r, o)) {
                        done.add(o);
                    }
                }
            }
        }
        for (Row r : done) {
            d.loadRow(r);
        }
        return d;
    }

    private boolean related(Row a, Row b) {
        for (Join j : joins) {
            if (j.getBaseTableAlias().equals(a.getListName()) && j.getReferencedTableAlias().equals(b.getListName())) {
                return linked(a, b, j);
            }
            if (j.getBaseTableAlias().equals(b.getListName()) && j.getReferencedTableAlias().equals(a.getListName())) {
                return linked(b, a, j);
            }
        }
        return holdsKey(a, b) || holdsKey(b, a);
    }

    /** Whether the row holds the other row's primary key values in columns of the same names. */
    private static boolean holdsKey(Row holder, Row keyed) {
        List<String> pk = keyed.getPKColumns();
        if (pk.isEmpty() || holder.getTableName().equals(keyed.getTableName())) {
            return false;
        }
        for (String c : pk) {
            if (!holder.getColumns().contains(c) || keyed.get(c) == null || !sameValue(holder.get(c), keyed.get(c))) {
                return false;
            }
        }
        return true;
    }

    public Row getRow(String table) throws DataAccessException {
        return getFirstRow(table);
    }

    public Row getRow(String table, Criteria criteria) throws DataAccessException {
        List<Row> l = filter(table, criteria);
        return l.isEmpty() ? null : l.get(0);
    }

    public Row getFirstRow(String table) throws DataAccessException {
        List<Row> l = rows(table);
        return l.isEmpty() ? null : l.get(0);
    }

    public Object getFirstValue(String table, String column) throws DataAccessException {
        Row r = getFirstRow(table);
        return r == null ? null : r.get(column);
    }

    /** The column's value in the first row of the table that meets the criteria. */
    public Object getValue(String table, String column, Criteria criteria) throws DataAccessException {
        Row r = getRow(table, criteria);
        return r == null ? null : r.get(column);
    }

    /** The column's values over the table's rows. */
    public Iterator get(String table, String column) throws DataAccessException {
        List<Object> l = new ArrayList<>();
        for (Row r : rows(table)) {
            l.add(r.get(column));
        }
        return l.iterator();
    }

    /** This object's row of the same table with the same primary key (or, for a table without one, the same values). */
    public Row findRow(Row row) throws DataAccessException {
        List<Row> l = rows(row.getListName());
        for (Row r : l) {
            if (r == row) {
                return r;
            }
        }
        for (Row r : l) {
            if (sameKey(r, row)) {
                return r;
            }
        }
        return null;
    }

    static boolean sameKey(Row a, Row b) {
        List<String> pk = a.getPKColumns();
        if (pk.isEmpty()) {
            for (String c : b.getColumns()) {
                if (b.get(c) != null && !sameValue(a.get(c), b.get(c))) {
                    return false;
                }
            }
            return true;
        }
        for (String c : pk) {
            Object v = b.get(c);
            if (v == null || !sameValue(a.get(c), v)) {
                return false;
            }
        }
        return true;
    }

    /** Takes in the rows and pending writes of another object; rows with the key of one already here take its values. */
    public void merge(DataObject other) throws DataAccessException {
        if (other == null || other == this) {
            return;
        }
        for (List<Row> l : other.tables.values()) {
            for (Row r : l) {
                Row own = findRow(r);
                if (own == null) {
                    list(r.getListName()).add(r);
                    if (other.inserted.contains(r)) {
                        inserted.add(r);
                    } else if (other.updated.contains(r)) {
                        updated.add(r);
                    }
                } else if (own != r && (other.inserted.contains(r) || other.updated.contains(r))) {
                    own.copyFrom(r);
                    if (!inserted.contains(own)) {
                        updated.add(own);
                    }
                }
            }
        }
        for (Row r : other.deleted) {
            Row own = findRow(r);
            if (own != null) {
                deleteRow(own);
            } else {
                deleted.add(r);
            }
        }
    }

    /** Adds the rows and pending writes of another object as they are. */
    public void append(DataObject other) throws DataAccessException {
        if (other == null || other == this) {
            return;
        }
        for (List<Row> l : other.tables.values()) {
            for (Row r : l) {
                list(r.getListName()).add(r);
            }
        }
        inserted.addAll(other.inserted);
        updated.addAll(other.updated);
        deleted.addAll(other.deleted);
    }

    /**
     * The writes that turn this object's rows into the other's: rows only there are inserted, rows of
     * the same key with other values updated, rows only here deleted.
     */
    public DataObject diff(DataObject other) throws DataAccessException {
        DataObject d = new WritableDataObject();
        for (List<Row> l : other.tables.values()) {
            for (Row r : l) {
                Row own = findRow(r);
                if (own == null) {
                    d.addRow(r);
                } else if (!sameValues(own, r)) {
                    Row u = own.clone();
                    for (String c : r.getColumns()) {
                        u.set(c, r.get(c));
                    }
                    d.loadRow(u);
                    d.updated.add(u);
                }
            }
        }
        for (List<Row> l : tables.values()) {
            for (Row r : l) {
                if (other.findRow(r) == null) {
                    d.deleted.add(r);
                }
            }
        }
        return d;
    }

    private static boolean sameValues(Row a, Row b) {
        for (String c : b.getColumns()) {
            if (!(b.get(c) instanceof UniqueValueHolder) && !sameValue(a.get(c), b.get(c))) {
                return false;
            }
        }
        return true;
    }

    /** The pending writes in the order they are done: inserts, updates, deletes. */
    public List getOperations() throws DataAccessException {
        List<ActionInfo> l = new ArrayList<>();
        for (Row r : deleted) {
            l.add(new ActionInfo(ActionInfo.DELETE, r));
        }
        for (Row r : inserted) {
            l.add(new ActionInfo(ActionInfo.INSERT, r));
        }
        for (Row r : updated) {
            l.add(new ActionInfo(ActionInfo.UPDATE, r));
        }
        return l;
    }

    /** Orders the table's rows by the sort columns. */
    public void sortRows(String table, SortColumn[] sortColumns) throws DataAccessException {
        List<Row> l = tables.get(table);
        if (l == null) {
            return;
        }
        l.sort((a, b) -> {
            for (SortColumn s : sortColumns) {
                String c = s.getColumn().getColumnName();
                int x = compare(a.get(c), b.get(c), s.isCaseSensitive());
                if (x != 0) {
                    return s.isAscending() ? x : -x;
                }
            }
            return 0;
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b, boolean caseSensitive) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString()));
        }
        if (a instanceof String || !(a instanceof Comparable) || a.getClass() != b.getClass()) {
            Comparator<String> c = caseSensitive ? Comparator.naturalOrder() : String.CASE_INSENSITIVE_ORDER;
            return c.compare(a.toString(), b.toString());
        }
        return ((Comparable) a).compareTo(b);
    }

    /** Forgets the pending writes, keeping the rows. */
    public void clearOperations() {
        written();
    }

    /** Forgets the pending writes after they were done. */
    void written() {
        inserted.clear();
        updated.clear();
        deleted.clear();
    }

    @Override
    public Object clone() {
        DataObject d = new WritableDataObject();
        Map<Row, Row> copies = new java.util.IdentityHashMap<>();
        for (Map.Entry<String, List<Row>> e : tables.entrySet()) {
            List<Row> l = new ArrayList<>();
            for (Row r : e.getValue()) {
                Row c = r.clone();
                copies.put(r, c);
                l.add(c);
            }
            d.tables.put(e.getKey(), l);
        }
        for (Row r : inserted) {
            d.inserted.add(copies.getOrDefault(r, r));
        }
        for (Row r : updated) {
            d.updated.add(copies.getOrDefault(r, r));
        }
        d.deleted.addAll(deleted);
        return d;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("<DataObject>");
        for (Map.Entry<String, List<Row>> e : tables.entrySet()) {
            for (Row r : e.getValue()) {
                sb.append("\n  ").append(r);
            }
        }
        return sb.append("\n</DataObject>").toString();
    }
}
