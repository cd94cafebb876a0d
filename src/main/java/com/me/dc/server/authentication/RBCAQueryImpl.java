/*
 * Narrows a view's SelectQuery to the computers the logged-in user may see. It inner-joins
 * UserResourceMapping on RESOURCE_ID and filters on the user's LOGIN_ID. The query is returned
 * untouched when the user manages all computers or the query already joins the mapping.
 */
package com.me.dc.server.authentication;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.factory.RBCAQueryAPI;

import javax.servlet.http.HttpServletRequest;

/**
 * Role-based computer access: for a user who does not manage all computers, a view's query keeps
 * only the computers of the user's scope (UserResourceMapping, which the user's custom groups or
 * remote offices fill).
 */
public class RBCAQueryImpl implements RBCAQueryAPI {

    /**
     * Alias of the added mapping table; finding it in the table list marks a query that is already
     * narrowed, so a second call adds no second join.
     */
    private static final String USER_RES_ALIAS = "RBCAUserRes";

    @Override
    public SelectQuery getQuery(SelectQuery query, HttpServletRequest request) throws Exception {
        return getRBCAQueryUsingCG(query, request);
    }

    public SelectQuery getRBCAQueryUsingCG(SelectQuery query, HttpServletRequest request) throws Exception {
        Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        // With no query, no logged-in user or a user managing all computers, the query comes back
        // unchanged.
        if (query == null || loginID == null || DMUserHandler.isUserManagingAllComputers(loginID)) {
            return query;
        }
        String base = null;
        for (Object o : query.getTableList()) {
            Table table = (Table) o;
            String alias = table.getTableAlias() == null ? table.getTableName() : table.getTableAlias();
            // a controller's sub-query that joins the mapping narrows the query by the user itself
            if (USER_RES_ALIAS.equals(alias) || table instanceof DerivedTable && ((SelectQuery) ((DerivedTable) table)
                    .getSubQuery()).getTableList().contains(Table.getTable("UserResourceMapping"))) {
                return query;
            }
            // Resource wins: it replaces any earlier base, while ManagedComputer is taken only if
            // nothing was chosen yet, so with both tables the join goes to Resource.
            if ("Resource".equals(alias) || ("ManagedComputer".equals(alias) && base == null)) {
                base = alias;
            }
        }
        // A query with neither table has no RESOURCE_ID to join on, so it stays as it is.
        if (base == null) {
            return query;
        }
        query.addJoin(new Join(base, "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, base, USER_RES_ALIAS, Join.INNER_JOIN));
        Criteria userCrit = new Criteria(Column.getColumn(USER_RES_ALIAS, "LOGIN_ID"), loginID, QueryConstants.EQUAL);
        // The user filter is ANDed onto any existing criteria rather than replacing them.
        query.setCriteria(query.getCriteria() == null ? userCrit : query.getCriteria().and(userCrit));
        // Keeps one row per result even when the join matches several mapping rows for a computer.
        query.setDistinct(true);
        return query;
    }
}
