// Stand-in for the platform's query layer (com.adventnet.ds.query): a UNION of two queries.
package com.adventnet.ds.query;

import java.util.List;

/** Two queries joined by UNION (or UNION ALL), with an ORDER BY over the result. */
public interface UnionQuery extends Query {
    Query getLeftQuery();

    Query getRightQuery();

    boolean isRetainDuplicateRows();

    void addSortColumn(SortColumn sortColumn);

    List getSortColumns();
}
