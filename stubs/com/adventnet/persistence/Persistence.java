// Stand-in for the platform's persistence layer (com.adventnet.persistence): the Persistence bean.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UpdateQuery;

/** The Persistence bean the host hands out: the same store as {@link DataAccess}, reached through an object. */
public class Persistence {
    public DataObject constructDataObject() {
        return DataAccess.constructDataObject();
    }

    public DataObject get(String tableName, Criteria criteria) throws DataAccessException {
        return DataAccess.get(tableName, criteria);
    }

    public DataObject get(String tableName, Row condition) throws DataAccessException {
        return DataAccess.get(tableName, condition);
    }

    public DataObject get(java.util.List tableNames, java.util.List optionalTables, Criteria criteria) throws DataAccessException {
        return DataAccess.get(tableNames, optionalTables, criteria);
    }

    public int delete(String tableName, Row condition) throws DataAccessException {
        return DataAccess.delete(tableName, condition);
    }

    public DataObject get(SelectQuery query) throws DataAccessException {
        return DataAccess.get(query);
    }

    public DataObject add(DataObject dataObject) throws DataAccessException {
        return DataAccess.add(dataObject);
    }

    public DataObject update(DataObject dataObject) throws DataAccessException {
        return DataAccess.update(dataObject);
    }

    public int update(UpdateQuery query) throws DataAccessException {
        return DataAccess.update(query);
    }

    public int delete(Criteria criteria) throws DataAccessException {
        return DataAccess.delete(criteria);
    }

    public int delete(DeleteQuery query) throws DataAccessException {
        return DataAccess.delete(query);
    }

    public void delete(Row row) throws DataAccessException {
        DataAccess.delete(row);
    }
}
