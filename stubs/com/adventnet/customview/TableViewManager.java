// Stand-in for the platform's table view manager bean (looked up as "TableViewManager").
package com.adventnet.customview;

import com.adventnet.idioms.tablenavigator.TableNavigatorModel;

/**
 * Answers a request's query as a {@link TableNavigatorModel} over the database.
 */
public class TableViewManager implements CustomViewManager {

    @Override
    public ViewData getData(CustomViewRequest request) throws CustomViewException {
        try {
            return new ViewData(new TableNavigatorModel(request.getSelectQuery()));
        } catch (Exception e) {
            throw new CustomViewException("Cannot read the view's rows", e);
        }
    }
}
