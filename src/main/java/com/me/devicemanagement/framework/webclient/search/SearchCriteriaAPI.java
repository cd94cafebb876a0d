package com.me.devicemanagement.framework.webclient.search;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.SelectQuery;

/**
 * Adds a view's search criteria to its query.
 */
public interface SearchCriteriaAPI {

    /**
     * Takes the view's query and returns it with the search criteria of the named view added.
     */
    SelectQuery setCorrespondingCriteria(ViewContext viewCtx, SelectQuery selectQuery, String viewName);
}
