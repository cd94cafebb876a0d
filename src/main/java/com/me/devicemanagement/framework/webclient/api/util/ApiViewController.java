package com.me.devicemanagement.framework.webclient.api.util;

import com.adventnet.ds.query.SelectQuery;

/**
 * Shapes the query of a REST list request built on a view: a module's controller overrides
 * these to change the query (columns, joins) and to add the criteria its filters ask for. By
 * default the view's query is used unchanged.
 */
public class ApiViewController {

    /**
     * Runs before setCriteria. Each returns the query to use next, which may be a new object.
     */
    public SelectQuery updateSelectQuery(SelectQuery selectQuery, APIRequest apiRequest) throws Exception {
        return selectQuery;
    }

    /**
     * By default no criteria are added.
     */
    public SelectQuery setCriteria(SelectQuery selectQuery, APIRequest apiRequest) {
        return selectQuery;
    }
}
