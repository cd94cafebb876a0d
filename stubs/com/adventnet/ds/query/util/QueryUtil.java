// Stand-in for the platform's query utilities (com.adventnet.ds.query.util).
package com.adventnet.ds.query.util;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;

/** Gives a column its type from the schema; looks up stored select queries. */
public class QueryUtil {
    /** Sets the column's java.sql.Types code and data type name from the table's definition in the database. */
    public static void setType(String tableName, Column column) {
        TableDefinition td = MetaDataUtil.findTableDefinition(tableName);
        ColumnDefinition cd = td == null ? null : td.getColumnDefinitionByName(column.getColumnName());
        if (cd != null) {
            column.setType(cd.getSQLType());
            column.setDataType(cd.getDataType());
        }
    }

    /**
     * The select query stored under the id. Queries here are kept only as SQL text (ACSQLString), which
     * is no query object, so there is none to give.
     */
    public static SelectQuery getSelectQuery(Long queryId) throws QueryConstructionException {
        throw new QueryConstructionException("No select query object is stored for query id " + queryId);
    }
}
