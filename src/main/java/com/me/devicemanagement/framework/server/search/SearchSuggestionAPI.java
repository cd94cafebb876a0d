package com.me.devicemanagement.framework.server.search;

import com.adventnet.ds.query.SelectQuery;

/**
 * Narrows the query of search suggestions by one request parameter (its name and type).
 */
public interface SearchSuggestionAPI {

    /**
     * Returns the query to run after adding the criteria for paramName.
     */
    SelectQuery addSuggestionCriteria(SelectQuery suggestionQuery, String paramName, int paramType);
}
