// Stand-in for the platform's query layer (com.adventnet.ds.query): a column given by a sub-query.
package com.adventnet.ds.query;

/** The value of a sub-query: "(SELECT ...) AS name" in a select list, "(SELECT ...)" as a criteria value (IN, =, ...). */
public class DerivedColumn extends Column {
    private final Query subQuery;

    public DerivedColumn(String name, Query subQuery) {
        this.columnName = name;
        this.columnAlias = name;
        this.subQuery = subQuery;
    }

    public DerivedColumn(String name, Query subQuery, int type) {
        this(name, subQuery);
        this.type = type;
    }

    public Query getSubQuery() {
        return subQuery;
    }
}
