// Stand-in for the platform's query layer (com.adventnet.ds.query): a CASE WHEN column.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

/**
 * CASE WHEN ... THEN ... [ELSE ...] END. Built either on a column, where {@code addWhen(value, result)}
 * compares that column with the value, or bare, where {@code addWhen(criteria, result)} gives the condition.
 * A result may be a constant or a Column.
 */
public class CaseExpression extends Column {
    final List<Object[]> whens = new ArrayList<>();
    Object elseValue;
    private Column base;

    public CaseExpression(String alias) {
        this.columnAlias = alias;
        this.columnName = alias;
    }

    public CaseExpression(String tableAlias, String columnName, String alias) {
        this(alias);
        this.base = Column.getColumn(tableAlias, columnName);
    }

    public void addWhen(Criteria condition, Object result) {
        whens.add(new Object[]{condition, result});
    }

    public void addWhen(Object value, Object result) {
        whens.add(new Object[]{new Criteria(base, value, QueryConstants.EQUAL), result});
    }

    public void elseVal(Object value) {
        this.elseValue = value;
    }

    public List<Object[]> getWhens() {
        return whens;
    }

    public Object getElseValue() {
        return elseValue;
    }
}
