// Stand-in for the platform's table view request (com.adventnet.customview.CustomViewRequest).
package com.adventnet.customview;

import com.adventnet.ds.query.SelectQuery;

/**
 * Asks a view manager for the rows of a select query.
 */
public class CustomViewRequest {

    private final SelectQuery selectQuery;

    public CustomViewRequest(SelectQuery selectQuery) {
        this.selectQuery = selectQuery;
    }

    public SelectQuery getSelectQuery() {
        return selectQuery;
    }
}
