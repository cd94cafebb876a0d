// Stand-in for the platform's multi-customer SQL helper (com.adventnet.db.util).
package com.adventnet.db.util;

import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;

/** Limits queries to one customer's rows. */
public class SQLGeneratorForMSP {
    private static final SQLGeneratorForMSP INSTANCE = new SQLGeneratorForMSP();

    public static SQLGeneratorForMSP getInstance() {
        return INSTANCE;
    }

    /** Adds "CUSTOMER_ID = customerId" on the first table of the query that has that column; returns the query. */
    public Query appendCustomerCriteriaToQuery(Query query, Long customerId) {
        return appendCustomerCriteriaToQuery(query, customerId == null ? null : new Long[]{customerId});
    }

    /** Adds "CUSTOMER_ID IN customerIds" on the first table of the query that has that column; returns the query. */
    public Query appendCustomerCriteriaToQuery(Query query, Long[] customerIds) {
        if (!(query instanceof SelectQuery) || customerIds == null) {
            return query;
        }
        SelectQuery sq = (SelectQuery) query;
        for (Object o : sq.getTableList()) {
            Table t = (Table) o;
            TableDefinition td = t instanceof DerivedTable ? null : MetaDataUtil.findTableDefinition(t.getTableName());
            if (td != null && td.getColumnDefinitionByName("CUSTOMER_ID") != null) {
                Criteria c = new Criteria(Column.getColumn(t.getTableAlias(), "CUSTOMER_ID"), customerIds, QueryConstants.IN);
                sq.setCriteria(sq.getCriteria() == null ? c : sq.getCriteria().and(c));
                break;
            }
        }
        return sq;
    }
}
