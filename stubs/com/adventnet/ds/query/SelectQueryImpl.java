// Stand-in for the platform's query layer (com.adventnet.ds.query): the SELECT query object.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

/** The select query callers build; {@link #toString()} gives its SQL text. */
public class SelectQueryImpl implements SelectQuery {
    private List<Table> tables = new ArrayList<>();
    private List<Column> selectColumns = new ArrayList<>();
    private List<Join> joins = new ArrayList<>();
    private List<SortColumn> sortColumns = new ArrayList<>();
    private Criteria criteria;
    private GroupByClause groupBy;
    private Range range;
    private boolean distinct;

    public SelectQueryImpl(Table baseTable) {
        tables.add(baseTable);
    }

    public Table getBaseTable() {
        return tables.get(0);
    }

    public void addSelectColumn(Column column) {
        selectColumns.add(column);
    }

    public void addSelectColumn(Column column, int index) {
        selectColumns.add(Math.min(index, selectColumns.size()), column);
    }

    public void addSelectColumns(List columns) {
        for (Object c : columns) {
            selectColumns.add((Column) c);
        }
    }

    public void removeSelectColumn(Column column) {
        selectColumns.remove(column);
    }

    /** A copy: callers remove the columns they read from it one by one (ViewDataHandler, SWPackageUtil). */
    public List getSelectColumns() {
        return new ArrayList(selectColumns);
    }

    /** A null join adds nothing (PackageCreationTask fills a fixed-size join array only partly). */
    public void addJoin(Join join) {
        if (join == null) {
            return;
        }
        joins.add(join);
        tables.add(join.getReferencedTable());
    }

    public void removeJoin(Join join) {
        if (joins.remove(join)) {
            tables.remove(join.getReferencedTable());
        }
    }

    public List getJoins() {
        return joins;
    }

    public List getTableList() {
        return tables;
    }

    public List getDerivedTables() {
        List<Table> l = new ArrayList<>();
        for (Table t : tables) {
            if (t instanceof DerivedTable) {
                l.add(t);
            }
        }
        return l;
    }

    public boolean containsSubQuery() {
        if (!getDerivedTables().isEmpty()) {
            return true;
        }
        for (Column c : selectColumns) {
            if (c instanceof DerivedColumn) {
                return true;
            }
        }
        return hasSubQuery(criteria);
    }

    private static boolean hasSubQuery(Criteria c) {
        return c != null && (c.getValue() instanceof DerivedColumn || hasSubQuery(c.getLeftCriteria())
                || hasSubQuery(c.getRightCriteria()));
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public Criteria getCriteria() {
        return criteria;
    }

    public void addSortColumn(SortColumn sortColumn) {
        sortColumns.add(sortColumn);
    }

    public void addSortColumn(SortColumn sortColumn, int index) {
        sortColumns.add(Math.min(index, sortColumns.size()), sortColumn);
    }

    public void addSortColumns(List columns) {
        for (Object c : columns) {
            sortColumns.add((SortColumn) c);
        }
    }

    public void removeSortColumn(SortColumn sortColumn) {
        sortColumns.remove(sortColumn);
    }

    public List getSortColumns() {
        return sortColumns;
    }

    public void setGroupByClause(GroupByClause groupByClause) {
        this.groupBy = groupByClause;
    }

    public GroupByClause getGroupByClause() {
        return groupBy;
    }

    public void addGroupByColumn(Column column) {
        if (groupBy == null) {
            groupBy = new GroupByClause(new ArrayList<Column>());
        }
        groupBy.getGroupByColumns().add(column);
    }

    public void addGroupByColumns(List columns) {
        for (Object c : columns) {
            addGroupByColumn((Column) c);
        }
    }

    public List getGroupByColumns() {
        return groupBy == null ? new ArrayList<Column>() : groupBy.getGroupByColumns();
    }

    public void setRange(Range range) {
        this.range = range;
    }

    public Range getRange() {
        return range;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public boolean isDistinct() {
        return distinct;
    }

    @Override
    public Object clone() {
        try {
            SelectQueryImpl q = (SelectQueryImpl) super.clone();
            q.tables = new ArrayList<>(tables);
            q.selectColumns = new ArrayList<>(selectColumns);
            q.joins = new ArrayList<>(joins);
            q.sortColumns = new ArrayList<>(sortColumns);
            q.groupBy = groupBy == null ? null : new GroupByClause(groupBy.getGroupByColumns(),
                    groupBy.getCriteriaForHavingClause());
            return q;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return new com.adventnet.db.adapter.SQLGenerator(null).select(this);
    }
}
