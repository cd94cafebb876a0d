// Stand-in for the platform's query layer (com.adventnet.ds.query): a sub-query used as a table.
package com.adventnet.ds.query;

/** A sub-query in the FROM list: "(SELECT ...) AS alias"; its name and alias are both the alias. */
public class DerivedTable extends Table {
    private final Query subQuery;

    public DerivedTable(String alias, Query subQuery) {
        super(alias, alias);
        this.subQuery = subQuery;
    }

    public Query getSubQuery() {
        return subQuery;
    }
}
