// Stand-in for the platform's query layer (com.adventnet.ds.query): the UNION query object.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

/** UNION of two queries; duplicates are kept (UNION ALL) when asked. */
public class UnionQueryImpl implements UnionQuery {
    private final Query left;
    private final Query right;
    private final boolean retainDuplicates;
    private List<SortColumn> sortColumns = new ArrayList<>();

    public UnionQueryImpl(Query left, Query right, boolean retainDuplicateRows) {
        this.left = left;
        this.right = right;
        this.retainDuplicates = retainDuplicateRows;
    }

    public Query getLeftQuery() {
        return left;
    }

    public Query getRightQuery() {
        return right;
    }

    public boolean isRetainDuplicateRows() {
        return retainDuplicates;
    }

    public void addSortColumn(SortColumn sortColumn) {
        sortColumns.add(sortColumn);
    }

    public List getSortColumns() {
        return sortColumns;
    }

    @Override
    public Object clone() {
        UnionQueryImpl q = new UnionQueryImpl(left, right, retainDuplicates);
        q.sortColumns = new ArrayList<>(sortColumns);
        return q;
    }

    @Override
    public String toString() {
        return new com.adventnet.db.adapter.SQLGenerator(null).union(this);
    }
}
