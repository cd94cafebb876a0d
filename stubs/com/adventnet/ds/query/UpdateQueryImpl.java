// Stand-in for the platform's query layer (com.adventnet.ds.query): the UPDATE query object.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The update query callers build; {@link #toString()} gives its SQL text. */
public class UpdateQueryImpl implements UpdateQuery {
    private final String tableName;
    private Map<String, Object> values = new LinkedHashMap<>();
    private List<Join> joins = new ArrayList<>();
    private Criteria criteria;

    public UpdateQueryImpl(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setUpdateColumn(String columnName, Object value) {
        values.put(columnName, value);
    }

    public Map getUpdateColumns() {
        return values;
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public Criteria getCriteria() {
        return criteria;
    }

    public void addJoin(Join join) {
        joins.add(join);
    }

    public List getJoins() {
        return joins;
    }

    @Override
    public Object clone() {
        UpdateQueryImpl q = new UpdateQueryImpl(tableName);
        q.values = new LinkedHashMap<>(values);
        q.joins = new ArrayList<>(joins);
        q.criteria = criteria;
        return q;
    }

    @Override
    public String toString() {
        return new com.adventnet.db.adapter.SQLGenerator(null).update(this);
    }
}
