// Stand-in for the platform's query layer (com.adventnet.ds.query): an UPDATE built from objects.
package com.adventnet.ds.query;

import java.util.List;
import java.util.Map;

/** UPDATE of one table: new column values (constants or Columns), criteria, and joins the criteria reach through. */
public interface UpdateQuery extends Query {
    String getTableName();

    void setUpdateColumn(String columnName, Object value);

    Map getUpdateColumns();

    void setCriteria(Criteria criteria);

    Criteria getCriteria();

    void addJoin(Join join);

    List getJoins();
}
