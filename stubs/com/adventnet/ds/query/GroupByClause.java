// Stand-in for the platform's query layer (com.adventnet.ds.query): GROUP BY with an optional HAVING.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

/** GROUP BY columns and an optional HAVING criteria. */
public class GroupByClause implements Cloneable, java.io.Serializable {
    private final List<Column> columns;
    private final Criteria having;

    public GroupByClause(List columns) {
        this(columns, null);
    }

    public GroupByClause(List columns, Criteria having) {
        this.columns = new ArrayList<>(columns == null ? new ArrayList<Column>() : columns);
        this.having = having;
    }

    public List<Column> getGroupByColumns() {
        return columns;
    }

    public Criteria getCriteriaForHavingClause() {
        return having;
    }
}
