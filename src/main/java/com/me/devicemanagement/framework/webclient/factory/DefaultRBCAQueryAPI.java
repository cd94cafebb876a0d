package com.me.devicemanagement.framework.webclient.factory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import javax.servlet.http.HttpServletRequest;

/**
 * For a user who does not manage all computers, joins the query's Resource (or ManagedComputer)
 * table to UserResourceMapping and keeps the rows mapped to the user's login.
 */
class DefaultRBCAQueryAPI implements RBCAQueryAPI {

    @Override
    public SelectQuery getQuery(SelectQuery query, HttpServletRequest request) throws Exception {
        Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        if (query == null || loginID == null || DMUserHandler.isUserManagingAllComputers(loginID)) {
            return query;
        }
        String base = null;
        for (Object o : query.getTableList()) {
            String name = ((Table) o).getTableName();
            if ("UserResourceMapping".equals(name)) {
                return query;
            }
            if ("Resource".equals(name) || ("ManagedComputer".equals(name) && base == null)) {
                base = name;
            }
        }
        if (base == null) {
            return query;
        }
        query.addJoin(new Join(base, "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        Criteria userCrit = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
        query.setCriteria(query.getCriteria() == null ? userCrit : query.getCriteria().and(userCrit));
        return query;
    }
}
