// Stand-in for the platform's query layer (com.adventnet.ds.query): a DELETE built from objects.
package com.adventnet.ds.query;

import java.util.List;

/** DELETE from one table by criteria, which may reach other tables through joins. */
public interface DeleteQuery extends Query {
    String getTableName();

    void setCriteria(Criteria criteria);

    Criteria getCriteria();

    void addJoin(Join join);

    List getJoins();
}
