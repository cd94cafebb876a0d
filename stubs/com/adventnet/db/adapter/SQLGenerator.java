// Stand-in for the platform's database adapter (com.adventnet.db.adapter): turns query objects into PostgreSQL SQL.
package com.adventnet.db.adapter;

import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.persistence.internal.UniqueValueHolder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Writes PostgreSQL SQL for query objects. Table and column names are quoted as the code writes them (a
 * column of a derived table matches its select list in any case).
 * Built with a parameter list, each value becomes a "?" and is appended to the list (for a
 * PreparedStatement); built with null, values are written as SQL literals (for the SQL text handed
 * to callers).
 */
public class SQLGenerator {
    private final List<Object> params;
    private final Map<String, List<String>> derived = new java.util.HashMap<>();

    public SQLGenerator(List<Object> params) {
        this.params = params;
    }

    public static String quote(String name) {
        return '"' + name.replace("\"", "\"\"") + '"';
    }

    /** A WHERE condition as SQL text with the values written in. */
    public String formWhereClause(Criteria criteria) throws QueryConstructionException {
        return criteria == null ? "" : criteria(criteria);
    }

    /**
     * "ORDER BY" over the columns of an SQL view's result, named by their labels ("Table.COLUMN",
     * as the views label their columns), each ascending or not.
     */
    public String formOrderByString(String[] columns, boolean[] ascending) {
        StringBuilder sb = new StringBuilder("ORDER BY ");
        for (int i = 0; i < columns.length; i++) {
            sb.append(i > 0 ? ", " : "").append(quote(columns[i])).append(ascending[i] ? " ASC" : " DESC");
        }
        return sb.toString();
    }

    public String query(Query q) {
        if (q instanceof SelectQuery) {
            return select((SelectQuery) q);
        } else if (q instanceof UnionQuery) {
            return union((UnionQuery) q);
        } else if (q instanceof UpdateQuery) {
            return update((UpdateQuery) q);
        } else if (q instanceof DeleteQuery) {
            return delete((DeleteQuery) q);
        }
        throw new IllegalArgumentException("Unknown query " + q);
    }

    public String select(SelectQuery q) {
        List<Table> tables = new ArrayList<>(q.getTableList());
        for (Object j : q.getJoins()) {
            tables.add(((Join) j).getReferencedTable());
        }
        for (Table t : tables) {
            if (t instanceof DerivedTable && ((DerivedTable) t).getSubQuery() instanceof SelectQuery) {
                List<String> names = new ArrayList<>();
                for (Object o : ((SelectQuery) ((DerivedTable) t).getSubQuery()).getSelectColumns()) {
                    Column c = (Column) o;
                    names.add(c.getColumnAlias() != null ? c.getColumnAlias() : c.getColumnName());
                }
                derived.put(t.getTableAlias(), names);
            }
        }
        StringBuilder sb = new StringBuilder("SELECT ");
        if (q.isDistinct()) {
            sb.append("DISTINCT ");
        }
        List<?> cols = q.getSelectColumns();
        if (cols.isEmpty()) {
            sb.append('*');
        }
        for (int i = 0; i < cols.size(); i++) {
            sb.append(i > 0 ? ", " : "").append(selectItem((Column) cols.get(i)));
        }
        sb.append(from(q));
        GroupByClause g = q.getGroupByClause();
        if (g != null && !g.getGroupByColumns().isEmpty()) {
            sb.append(" GROUP BY ");
            for (int i = 0; i < g.getGroupByColumns().size(); i++) {
                sb.append(i > 0 ? ", " : "").append(column(g.getGroupByColumns().get(i)));
            }
            if (g.getCriteriaForHavingClause() != null) {
                sb.append(" HAVING ").append(criteria(g.getCriteriaForHavingClause()));
            }
        }
        sb.append(orderBy(q.getSortColumns()));
        Range r = q.getRange();
        if (r != null) {
            if (r.getNumberOfObjects() >= 0) {
                sb.append(" LIMIT ").append(r.getNumberOfObjects());
            }
            sb.append(" OFFSET ").append(Math.max(r.getStartIndex() - 1, 0));
        }
        return sb.toString();
    }

    /** " FROM base JOIN ... WHERE ..." of a select. */
    public String from(SelectQuery q) {
        StringBuilder sb = new StringBuilder(" FROM ").append(tableRef((Table) q.getTableList().get(0)));
        for (Object j : q.getJoins()) {
            sb.append(' ').append(join((Join) j));
        }
        if (q.getCriteria() != null) {
            sb.append(" WHERE ").append(criteria(q.getCriteria()));
        }
        return sb.toString();
    }

    private String orderBy(List<?> sorts) {
        return orderBy(sorts, false);
    }

    /** ORDER BY of the sort columns; a union's are named by its result columns (alias, else column name). */
    private String orderBy(List<?> sorts, boolean byResultColumn) {
        StringBuilder sb = new StringBuilder();
        for (Object o : sorts) {
            SortColumn s = (SortColumn) o;
            Column c = s.getColumn();
            // A DISTINCT column is selected without its alias (selectItem): ordered by its column.
            String e = byResultColumn ? quote(c.getColumnAlias() != null ? c.getColumnAlias() : c.getColumnName())
                    : "DISTINCT".equals(c.getFunction()) ? operand(c.getFunctionArguments()[0])
                    : c.getFunction() != null || c instanceof DerivedColumn || c instanceof CaseExpression
                    ? (c.getColumnAlias() != null ? quote(c.getColumnAlias()) : column(c)) : column(c);
            if (!s.isCaseSensitive()) {
                e = "LOWER(CAST(" + e + " AS TEXT))";
            }
            sb.append(sb.length() == 0 ? " ORDER BY " : ", ").append(e).append(s.isAscending() ? " ASC" : " DESC");
        }
        return sb.toString();
    }

    public String union(UnionQuery q) {
        return "(" + query(q.getLeftQuery()) + ") UNION " + (q.isRetainDuplicateRows() ? "ALL " : "") + "("
                + query(q.getRightQuery()) + ")" + orderBy(q.getSortColumns(), true);
    }

    public String update(UpdateQuery q) {
        StringBuilder sb = new StringBuilder("UPDATE ").append(quote(q.getTableName())).append(" SET ");
        Iterator<?> it = q.getUpdateColumns().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<?, ?> e = (Map.Entry<?, ?>) it.next();
            sb.append(quote((String) e.getKey())).append(" = ").append(operand(e.getValue()));
            sb.append(it.hasNext() ? ", " : "");
        }
        return sb.append(where(q.getTableName(), q.getJoins(), q.getCriteria())).toString();
    }

    public String delete(DeleteQuery q) {
        return "DELETE FROM " + quote(q.getTableName()) + where(q.getTableName(), q.getJoins(), q.getCriteria());
    }

    /** WHERE of an update or delete; with joins, the rows are picked by ctid through a select over the joins. */
    private String where(String table, List<?> joins, Criteria c) {
        if (joins.isEmpty()) {
            return c == null ? "" : " WHERE " + criteria(c);
        }
        StringBuilder sb = new StringBuilder(" WHERE ctid IN (SELECT ").append(quote(table)).append(".ctid FROM ")
                .append(quote(table));
        for (Object j : joins) {
            sb.append(' ').append(join((Join) j));
        }
        if (c != null) {
            sb.append(" WHERE ").append(criteria(c));
        }
        return sb.append(')').toString();
    }

    public String tableRef(Table t) {
        if (t instanceof DerivedTable) {
            return "(" + query(((DerivedTable) t).getSubQuery()) + ") " + quote(t.getTableAlias());
        }
        return quote(t.getTableName()) + (t.getTableName().equals(t.getTableAlias()) ? "" : " " + quote(t.getTableAlias()));
    }

    public String join(Join j) {
        StringBuilder sb = new StringBuilder(j.getJoinType() == Join.LEFT_JOIN ? "LEFT JOIN " : "INNER JOIN ")
                .append(tableRef(j.getReferencedTable())).append(" ON ");
        List<String> on = new ArrayList<>();
        for (int i = 0; i < j.getNumberOfColumns(); i++) {
            on.add(quote(j.getBaseTableAlias()) + "." + quote(j.getBaseTableColumn(i)) + " = "
                    + quote(j.getReferencedTableAlias()) + "." + quote(j.getReferencedTableColumn(i)));
        }
        if (j.getCriteria() != null) {
            on.add(criteria(j.getCriteria()));
        }
        return sb.append(on.isEmpty() ? "TRUE" : String.join(" AND ", on)).toString();
    }

    /** A select-list entry: the column's expression and, where it differs from the column's name, its alias. */
    public String selectItem(Column c) {
        String e = column(c);
        String a = c.getColumnAlias();
        boolean plain = c.getFunction() == null && !(c instanceof DerivedColumn) && !(c instanceof CaseExpression);
        if (a != null && (!plain || !a.equals(c.getColumnName())) && !"DISTINCT".equals(c.getFunction())) {
            e += " AS " + quote(a);
        }
        return e;
    }

    /** The SQL expression of a column, function, CASE or sub-query. */
    public String column(Column c) {
        if (c instanceof DerivedColumn) {
            return "(" + query(((DerivedColumn) c).getSubQuery()) + ")";
        }
        if (c instanceof CaseExpression) {
            CaseExpression ce = (CaseExpression) c;
            StringBuilder sb = new StringBuilder("CASE");
            for (Object[] w : ce.getWhens()) {
                sb.append(" WHEN ").append(criteria((Criteria) w[0])).append(" THEN ").append(typed(w[1]));
            }
            if (ce.getElseValue() != null) {
                sb.append(" ELSE ").append(typed(ce.getElseValue()));
            }
            return sb.append(" END").toString();
        }
        String fn = c.getFunction();
        if (fn != null) {
            Object[] args = c.getFunctionArguments();
            if ("DUMMY_COL".equals(fn)) {
                Object a = args.length > 0 ? args[0] : null;
                return c.getDataType() == null ? typed(a) : "CAST(" + operand(a) + " AS " + sqlType(c.getDataType()) + ")";
            }
            if ("DISTINCT".equals(fn)) {
                return "DISTINCT " + operand(args[0]);
            }
            if (args.length == 0 && "COUNT".equalsIgnoreCase(fn)) {
                return "COUNT(*)";
            }
            StringBuilder sb = new StringBuilder(fn).append('(');
            for (int i = 0; i < args.length; i++) {
                sb.append(i > 0 ? ", " : "").append(operand(args[i]));
            }
            return sb.append(')').toString();
        }
        String t = c.getTableAlias();
        String name = "*".equals(c.getColumnName()) ? "*" : quote(derivedName(t, c.getColumnName()));
        return t == null ? name : quote(t) + "." + name;
    }

    /** A column of a derived table is found by its name in any case, as the databases the product runs on fold names. */
    private String derivedName(String table, String column) {
        List<String> names = table == null ? null : derived.get(table);
        if (names != null && !names.contains(column)) {
            for (String n : names) {
                if (n != null && n.equalsIgnoreCase(column)) {
                    return n;
                }
            }
        }
        return column;
    }

    private static String sqlType(String dataType) {
        switch (dataType.toUpperCase()) {
            case "CHAR": case "NCHAR": case "SCHAR": return "VARCHAR";
            case "TINYINT": return "SMALLINT";
            case "DOUBLE": return "DOUBLE PRECISION";
            default: return dataType;
        }
    }

    /** A value whose SQL type the statement itself does not fix (a CASE result, a constant column): numbers and booleans keep theirs. */
    private String typed(Object v) {
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
            return "CAST(" + value(v) + " AS BIGINT)";
        } else if (v instanceof Number) {
            return "CAST(" + value(v) + " AS NUMERIC)";
        } else if (v instanceof Boolean) {
            return "CAST(" + value(v) + " AS BOOLEAN)";
        } else if (v instanceof String) {
            return "CAST(" + value(v) + " AS TEXT)";
        }
        return operand(v);
    }

    private String operand(Object v) {
        return v instanceof Column ? column((Column) v) : value(v);
    }

    /** A value: "?" (added to the parameters) or an SQL literal. */
    public String value(Object v) {
        if (v instanceof UniqueValueHolder) {
            v = ((UniqueValueHolder) v).getValue();
        }
        if (params != null) {
            params.add(v);
            return "?";
        }
        if (v == null) {
            return "NULL";
        }
        if (v instanceof Number || v instanceof Boolean) {
            return v.toString();
        }
        return "'" + v.toString().replace("'", "''") + "'";
    }

    /** The SQL of a criteria: comparisons, LIKE with '*' wildcards, IN lists and sub-queries, AND/OR, NOT. */
    public String criteria(Criteria c) {
        String s;
        if (c.getOperator() == null && c.getColumn() == null) {
            s = "TRUE";
        } else if (c.getOperator() != null) {
            s = "(" + criteria(c.getLeftCriteria()) + " " + c.getOperator() + " " + criteria(c.getRightCriteria()) + ")";
        } else {
            s = comparison(c);
        }
        return c.isNegated() ? "NOT (" + s + ")" : s;
    }

    private String comparison(Criteria c) {
        Object v = c.getValue();
        String col = column(c.getColumn());
        int op = Criteria.listComparator(c.getComparator(), v);
        boolean lower = !c.isCaseSensitive();
        if (v instanceof Query) {
            v = new DerivedColumn("SUBQUERY", (Query) v);
        }
        if (v instanceof Column) {
            String rhs = column((Column) v);
            if (lower && !(v instanceof DerivedColumn)) {
                col = "LOWER(CAST(" + col + " AS TEXT))";
                rhs = "LOWER(CAST(" + rhs + " AS TEXT))";
            }
            switch (op) {
                case QueryConstants.IN: return col + " IN " + rhs;
                case QueryConstants.NOT_IN: return col + " NOT IN " + rhs;
                default: return col + " " + symbol(op) + " " + rhs;
            }
        }
        switch (op) {
            case QueryConstants.EQUAL:
            case QueryConstants.NOT_EQUAL:
                if (v == null) {
                    return col + (op == QueryConstants.EQUAL ? " IS NULL" : " IS NOT NULL");
                }
                break;
            case QueryConstants.LIKE:
            case QueryConstants.NOT_LIKE:
            case QueryConstants.CONTAINS:
            case QueryConstants.NOT_CONTAINS:
            case QueryConstants.STARTS_WITH:
            case QueryConstants.ENDS_WITH: {
                String p = String.valueOf(v).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_").replace('*', '%');
                if (op == QueryConstants.CONTAINS || op == QueryConstants.NOT_CONTAINS) {
                    p = "%" + p + "%";
                } else if (op == QueryConstants.STARTS_WITH) {
                    p = p + "%";
                } else if (op == QueryConstants.ENDS_WITH) {
                    p = "%" + p;
                }
                boolean not = op == QueryConstants.NOT_LIKE || op == QueryConstants.NOT_CONTAINS;
                return "CAST(" + col + " AS TEXT)" + (not ? " NOT" : "") + (lower ? " ILIKE " : " LIKE ") + value(p);
            }
            case QueryConstants.IN:
            case QueryConstants.NOT_IN: {
                List<Object> vals = Criteria.valueList(v, true);
                boolean hasNull = vals.remove(null);
                boolean lowerText = lower && vals.stream().anyMatch(o -> o instanceof String);
                List<String> items = new ArrayList<>();
                for (Object o : vals) {
                    items.add(lowerText ? "LOWER(" + value(String.valueOf(o)) + ")" : value(o));
                }
                String lhs = lowerText ? "LOWER(CAST(" + col + " AS TEXT))" : col;
                if (op == QueryConstants.IN) {
                    String in = items.isEmpty() ? "1 = 0" : lhs + " IN (" + String.join(", ", items) + ")";
                    return hasNull ? "(" + in + " OR " + col + " IS NULL)" : in;
                }
                String out = items.isEmpty() ? "1 = 1" : lhs + " NOT IN (" + String.join(", ", items) + ")";
                return hasNull ? "(" + out + " AND " + col + " IS NOT NULL)" : out;
            }
            case QueryConstants.BETWEEN:
            case QueryConstants.NOT_BETWEEN: {
                List<Object> b = Criteria.valueList(v, false);
                return col + (op == QueryConstants.NOT_BETWEEN ? " NOT" : "") + " BETWEEN " + value(b.get(0)) + " AND "
                        + value(b.get(1));
            }
            default:
                break;
        }
        if (lower && v instanceof String) {
            return "LOWER(CAST(" + col + " AS TEXT)) " + symbol(op) + " LOWER(" + value(v) + ")";
        }
        return col + " " + symbol(op) + " " + value(v);
    }

    private static String symbol(int op) {
        switch (op) {
            case QueryConstants.EQUAL: return "=";
            case QueryConstants.NOT_EQUAL: return "<>";
            case QueryConstants.GREATER_EQUAL: return ">=";
            case QueryConstants.GREATER_THAN: return ">";
            case QueryConstants.LESS_EQUAL: return "<=";
            case QueryConstants.LESS_THAN: return "<";
            case QueryConstants.LIKE: return "LIKE";
            case QueryConstants.NOT_LIKE: return "NOT LIKE";
            default: throw new IllegalArgumentException("Comparator " + op + " does not compare two columns");
        }
    }
}
