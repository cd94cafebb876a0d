// Stand-in for the platform's query layer (com.adventnet.ds.query): a join between two tables of a query.
package com.adventnet.ds.query;

import java.util.Objects;

/**
 * A join from a table already in the query (by alias) to a referenced table: on pairs of columns
 * (base column = referenced column) or on a criteria. Type 2 is an inner join, 1 a left join.
 */
public class Join implements Cloneable, java.io.Serializable {
    public static final int LEFT_JOIN = 1;
    public static final int INNER_JOIN = 2;

    private final Table baseTable;
    private final Table referencedTable;
    private final String[] baseColumns;
    private final String[] referencedColumns;
    private Criteria criteria;
    private final int joinType;

    public Join(Table baseTable, Table referencedTable, String[] baseColumns, String[] referencedColumns, int joinType) {
        this(baseTable, referencedTable, baseColumns, referencedColumns, null, joinType);
    }

    private Join(Table base, Table ref, String[] baseColumns, String[] refColumns, Criteria criteria, int joinType) {
        this.baseTable = base;
        this.referencedTable = ref;
        this.baseColumns = baseColumns;
        this.referencedColumns = refColumns;
        this.criteria = criteria;
        this.joinType = joinType;
    }

    public Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns, int joinType) {
        this(new Table(baseTable), new Table(referencedTable), baseColumns, referencedColumns, joinType);
    }

    public Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns,
                String baseTableAlias, String referencedTableAlias, int joinType) {
        this(new Table(baseTable, baseTableAlias), new Table(referencedTable, referencedTableAlias), baseColumns,
                referencedColumns, joinType);
    }

    public Join(Table baseTable, Table referencedTable, Criteria criteria, int joinType) {
        this(baseTable, referencedTable, null, null, criteria, joinType);
    }

    public Join(String baseTable, String referencedTable, Criteria criteria, int joinType) {
        this(new Table(baseTable), new Table(referencedTable), criteria, joinType);
    }

    public Join(String baseTable, String baseTableAlias, String referencedTable, String referencedTableAlias,
                Criteria criteria, int joinType) {
        this(new Table(baseTable, baseTableAlias), new Table(referencedTable, referencedTableAlias), criteria, joinType);
    }

    public Table getBaseTable() {
        return baseTable;
    }

    public Table getReferencedTable() {
        return referencedTable;
    }

    public String getBaseTableName() {
        return baseTable.getTableName();
    }

    public String getBaseTableAlias() {
        return baseTable.getTableAlias();
    }

    public String getReferencedTableName() {
        return referencedTable.getTableName();
    }

    public String getReferencedTableAlias() {
        return referencedTable.getTableAlias();
    }

    public String[] getBaseTableColumns() {
        return baseColumns;
    }

    public String[] getReferencedTableColumns() {
        return referencedColumns;
    }

    public int getNumberOfColumns() {
        return baseColumns == null ? 0 : baseColumns.length;
    }

    public String getBaseTableColumn(int i) {
        return baseColumns[i];
    }

    public String getReferencedTableColumn(int i) {
        return referencedColumns[i];
    }

    public Criteria getCriteria() {
        return criteria;
    }

    /** The condition of the join, checked together with the column pairs. */
    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public int getJoinType() {
        return joinType;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Join && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return Objects.hash(toString());
    }

    @Override
    public String toString() {
        return new com.adventnet.db.adapter.SQLGenerator(null).join(this);
    }
}
