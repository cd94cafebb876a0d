package com.me.devicemanagement.framework.webclient.factory;

import com.adventnet.ds.query.SelectQuery;

import javax.servlet.http.HttpServletRequest;

/**
 * Narrows a view's query to the computers the logged-in user may see (role-based computer access).
 */
public interface RBCAQueryAPI {

    SelectQuery getQuery(SelectQuery query, HttpServletRequest request) throws Exception;
}
