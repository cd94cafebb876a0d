// Stand-in for the platform's query layer (com.adventnet.ds.query): the DELETE query object.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

/** The delete query callers build; {@link #toString()} gives its SQL text. */
public class DeleteQueryImpl implements DeleteQuery {
    private final String tableName;
    private List<Join> joins = new ArrayList<>();
    private Criteria criteria;

    public DeleteQueryImpl(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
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
        DeleteQueryImpl q = new DeleteQueryImpl(tableName);
        q.joins = new ArrayList<>(joins);
        q.criteria = criteria;
        return q;
    }

    @Override
    public String toString() {
        return new com.adventnet.db.adapter.SQLGenerator(null).delete(this);
    }
}
