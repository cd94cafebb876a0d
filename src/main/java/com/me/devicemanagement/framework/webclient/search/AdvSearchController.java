/*
 * Narrows an advanced-search view's query in two steps before the table retriever runs it. First,
 * the product's criteria class may rewrite the query, but only when it is configured and
 * implements SearchCriteriaAPI. Then a contains-match on one selected column is ANDed on. Any
 * exception in either step is logged, and the query as it then stands is still handed to the
 * superclass.
 */
package com.me.devicemanagement.framework.webclient.search;

import com.adventnet.client.components.table.web.DCTableRetrieverAction;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The controller of advanced-search views: the product's search criteria for the view
 * (SearchCriteriaAPI named DM_SEARCH_CRITERIA_CLASS in the product class map), and the request's
 * searchColumn/searchValue as a contains-match on one of the view's columns.
 */
public class AdvSearchController extends DCTableRetrieverAction {

    private static final Logger LOGGER = Logger.getLogger(AdvSearchController.class.getName());

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        SelectQuery query = selectQuery;
        try {
            Object api = ApiFactoryProvider.getImplClassInstance("DM_SEARCH_CRITERIA_CLASS");
            if (api instanceof SearchCriteriaAPI) {
                // The returned query replaces the one passed in, so the column search and the
                // superclass work on it.
                query = ((SearchCriteriaAPI) api).setCorrespondingCriteria(viewCtx, query, viewCtx.getUniqueId());
            }
            String searchColumn = viewCtx.getRequest().getParameter("searchColumn");
            String searchValue = viewCtx.getRequest().getParameter("searchValue");
            if (searchColumn != null && searchValue != null && !searchValue.isEmpty()) {
                // Only selected columns can be searched. A column matches by "tableAlias.column"
                // or by its column alias, and the first match wins.
                for (Object o : query.getSelectColumns()) {
                    Column col = (Column) o;
                    String name = col.getTableAlias() + "." + col.getColumnName();
                    if (searchColumn.equals(name) || searchColumn.equals(col.getColumnAlias())) {
                        // For searchValue "lab" the criteria is the column LIKE "*lab*", ANDed
                        // with any criteria already on the query.
                        Criteria crit = new Criteria(Column.getColumn(col.getTableAlias(), col.getColumnName()), "*" + searchValue + "*", QueryConstants.LIKE, false);
                        query.setCriteria(query.getCriteria() == null ? crit : query.getCriteria().and(crit));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot set the search criteria", e);
        }
        super.setCriteria(query, viewCtx);
    }
}
