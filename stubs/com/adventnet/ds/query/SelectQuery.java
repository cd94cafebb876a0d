// Stand-in for the platform's query layer (com.adventnet.ds.query): a SELECT built from objects.
package com.adventnet.ds.query;

import java.util.List;

/** A SELECT: columns, the base table and its joins, criteria, sort, group by, range and DISTINCT. */
public interface SelectQuery extends Query {
    void addSelectColumn(Column column);

    void addSelectColumn(Column column, int index);

    void addSelectColumns(List columns);

    void removeSelectColumn(Column column);

    List getSelectColumns();

    void addJoin(Join join);

    void removeJoin(Join join);

    List getJoins();

    List getTableList();

    List getDerivedTables();

    boolean containsSubQuery();

    void setCriteria(Criteria criteria);

    Criteria getCriteria();

    void addSortColumn(SortColumn sortColumn);

    void addSortColumn(SortColumn sortColumn, int index);

    void addSortColumns(List sortColumns);

    void removeSortColumn(SortColumn sortColumn);

    List getSortColumns();

    void setGroupByClause(GroupByClause groupByClause);

    GroupByClause getGroupByClause();

    void addGroupByColumn(Column column);

    void addGroupByColumns(List columns);

    List getGroupByColumns();

    void setRange(Range range);

    Range getRange();

    void setDistinct(boolean distinct);

    boolean isDistinct();
}
