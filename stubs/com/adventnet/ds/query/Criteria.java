// Stand-in for the platform's query layer (com.adventnet.ds.query): a WHERE condition, also matched in memory.
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A condition: a column compared with a value, a list (IN), another column or a sub-query
 * ({@link DerivedColumn}), or two conditions joined by AND/OR, possibly negated. '*' in the value of
 * the LIKE family is a wildcard. The same condition turns into SQL (see the generator of
 * {@link com.adventnet.db.api.RelationalAPI}) and filters the rows of a DataObject in memory.
 */
public class Criteria implements QueryConstants, Cloneable, java.io.Serializable {
    private Column column;
    private Object value;
    private int comparator;
    private boolean caseSensitive = true;
    private Criteria left;
    private Criteria right;
    private String operator;
    private boolean negated;

    public Criteria(Column column, Object value, int comparator) {
        this.column = column;
        this.value = value;
        this.comparator = comparator;
    }

    public Criteria(Column column, Object value, int comparator, boolean caseSensitive) {
        this(column, value, comparator);
        this.caseSensitive = caseSensitive;
    }

    /** A copy of the criteria; for null, a criteria every row meets. */
    public Criteria(Criteria criteria) {
        if (criteria != null) {
            column = criteria.column;
            value = criteria.value;
            comparator = criteria.comparator;
            caseSensitive = criteria.caseSensitive;
            left = criteria.left;
            right = criteria.right;
            operator = criteria.operator;
            negated = criteria.negated;
        }
    }

    private Criteria(Criteria left, String operator, Criteria right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Criteria and(Criteria other) {
        return other == null ? this : new Criteria(this, "AND", other);
    }

    public Criteria or(Criteria other) {
        return other == null ? this : new Criteria(this, "OR", other);
    }

    public Criteria and(Column column, Object value, int comparator) {
        return and(new Criteria(column, value, comparator));
    }

    public Criteria or(Column column, Object value, int comparator) {
        return or(new Criteria(column, value, comparator));
    }

    public Criteria and(Column column, Object value, int comparator, boolean caseSensitive) {
        return and(new Criteria(column, value, comparator, caseSensitive));
    }

    public Criteria or(Column column, Object value, int comparator, boolean caseSensitive) {
        return or(new Criteria(column, value, comparator, caseSensitive));
    }

    /** The opposite condition; the criteria itself is left as it was. */
    public Criteria negate() {
        Criteria c = clone();
        c.negated = !negated;
        return c;
    }

    public boolean isNegated() {
        return negated;
    }

    public Column getColumn() {
        return column;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public int getComparator() {
        return comparator;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public Criteria getLeftCriteria() {
        return left;
    }

    public Criteria getRightCriteria() {
        return right;
    }

    /** "AND" or "OR" for a joined condition, null for a single comparison. */
    public String getOperator() {
        return operator;
    }

    @Override
    public Criteria clone() {
        try {
            return (Criteria) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Criteria && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return new com.adventnet.db.adapter.SQLGenerator(null).criteria(this);
    }

    /** Whether a row meets this condition; columns are looked up in the row by name. */
    public boolean matches(Row row) {
        boolean r;
        if (operator == null && column == null) {
            r = true;
        } else if (operator != null) {
            r = "AND".equals(operator) ? left.matches(row) && right.matches(row) : left.matches(row) || right.matches(row);
        } else {
            r = compare(row.get(column.getColumnName()), value instanceof Column && !(value instanceof DerivedColumn)
                    ? row.get(((Column) value).getColumnName()) : value);
        }
        return negated != r;
    }

    /** EQUAL and NOT_EQUAL against an array or a collection mean IN and NOT_IN. */
    public static int listComparator(int comparator, Object value) {
        boolean list = value instanceof java.util.Collection || (value != null && value.getClass().isArray() && !(value instanceof byte[]));
        return !list ? comparator : comparator == EQUAL ? IN : comparator == NOT_EQUAL ? NOT_IN : comparator;
    }

    private boolean compare(Object v, Object val) {
        int op = listComparator(comparator, val);
        switch (op) {
            case QueryConstants.EQUAL:
                return same(v, val);
            case QueryConstants.NOT_EQUAL:
                return !same(v, val);
            case QueryConstants.LIKE:
            case QueryConstants.NOT_LIKE:
            case QueryConstants.CONTAINS:
            case QueryConstants.NOT_CONTAINS:
            case QueryConstants.STARTS_WITH:
            case QueryConstants.ENDS_WITH: {
                if (v == null || val == null) {
                    return false;
                }
                String p = Pattern.quote(String.valueOf(val)).replace("*", "\\E.*\\Q");
                if (op == QueryConstants.CONTAINS || op == QueryConstants.NOT_CONTAINS) {
                    p = ".*" + p + ".*";
                } else if (op == QueryConstants.STARTS_WITH) {
                    p = p + ".*";
                } else if (op == QueryConstants.ENDS_WITH) {
                    p = ".*" + p;
                }
                boolean m = Pattern.compile(p, (caseSensitive ? 0 : Pattern.CASE_INSENSITIVE) | Pattern.DOTALL)
                        .matcher(String.valueOf(v)).matches();
                return op == QueryConstants.NOT_LIKE || op == QueryConstants.NOT_CONTAINS ? !m : m;
            }
            case QueryConstants.IN:
            case QueryConstants.NOT_IN: {
                boolean in = false;
                for (Object o : valueList(val, true)) {
                    in |= same(v, o);
                }
                return op == QueryConstants.IN ? in : !in;
            }
            case QueryConstants.BETWEEN:
            case QueryConstants.NOT_BETWEEN: {
                List<Object> b = valueList(val, false);
                boolean in = v != null && order(v, b.get(0)) >= 0 && order(v, b.get(1)) <= 0;
                return op == QueryConstants.BETWEEN ? in : !in;
            }
            default:
                if (v == null || val == null) {
                    return false;
                }
                int c = order(v, val);
                switch (op) {
                    case QueryConstants.GREATER_EQUAL: return c >= 0;
                    case QueryConstants.GREATER_THAN: return c > 0;
                    case QueryConstants.LESS_EQUAL: return c <= 0;
                    case QueryConstants.LESS_THAN: return c < 0;
                    default: throw new IllegalArgumentException("Unknown comparator " + op);
                }
        }
    }

    /** The values of an array, a collection or (for IN) a comma-separated string. */
    public static List<Object> valueList(Object val, boolean splitString) {
        List<Object> l = new ArrayList<>();
        if (val == null) {
            l.add(null);
        } else if (val.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(val); i++) {
                l.add(Array.get(val, i));
            }
        } else if (val instanceof Collection) {
            l.addAll((Collection<?>) val);
        } else if (splitString && val instanceof String && ((String) val).contains(",")) {
            for (String s : ((String) val).split(",")) {
                l.add(s.trim());
            }
        } else {
            l.add(val);
        }
        return l;
    }

    private static Object plain(Object o) {
        return o instanceof UniqueValueHolder && ((UniqueValueHolder) o).getValue() != null
                ? ((UniqueValueHolder) o).getValue() : o;
    }

    private boolean same(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof UniqueValueHolder || b instanceof UniqueValueHolder) {
            return a == b;
        }
        try {
            return order(a, b) == 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private int order(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a instanceof Boolean || b instanceof Boolean) {
            a = bool(a);
            b = bool(b);
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = num(a);
            BigDecimal y = num(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        if (a instanceof java.util.Date && b instanceof java.util.Date) {
            return ((java.util.Date) a).compareTo((java.util.Date) b);
        }
        if (a instanceof Comparable && a.getClass() == b.getClass() && !(a instanceof String)) {
            return ((Comparable) a).compareTo(b);
        }
        String s = String.valueOf(a);
        String t = String.valueOf(b);
        return caseSensitive ? s.compareTo(t) : s.compareToIgnoreCase(t);
    }

    private static Object bool(Object o) {
        if (o instanceof Boolean) {
            return o;
        }
        String s = String.valueOf(o).trim();
        return "true".equalsIgnoreCase(s) || "1".equals(s) || "t".equalsIgnoreCase(s) ? Boolean.TRUE
                : "false".equalsIgnoreCase(s) || "0".equals(s) || "f".equalsIgnoreCase(s) ? Boolean.FALSE : o;
    }

    private static BigDecimal num(Object o) {
        if (o instanceof Boolean) {
            return ((Boolean) o) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (o instanceof java.util.Date) {
            return BigDecimal.valueOf(((java.util.Date) o).getTime());
        }
        try {
            return new BigDecimal(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
