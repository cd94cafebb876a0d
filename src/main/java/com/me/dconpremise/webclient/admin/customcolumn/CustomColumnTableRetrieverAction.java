/*
 * Limits a custom column table view to dynamic columns. When the request has a non-blank format
 * parameter, it also requires the extended data type name to equal that format, then hands off to
 * the parent table retriever.
 */
package com.me.dconpremise.webclient.admin.customcolumn;

import com.adventnet.client.components.table.web.DCTableRetrieverAction;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class CustomColumnTableRetrieverAction extends DCTableRetrieverAction
{
    private Logger logger;
    
    public CustomColumnTableRetrieverAction() {
        this.logger = Logger.getLogger(CustomColumnTableRetrieverAction.class.getName());
    }
    
    @Override
    public void setCriteria(final SelectQuery selectQuery, final ViewContext viewCtx) {
        Criteria customcolCriteria = new Criteria(Column.getColumn("ColumnDetails", "IS_DYNAMIC"), (Object)true, QueryConstants.EQUAL);
        final HttpServletRequest request = viewCtx.getRequest();
        String format = request.getParameter("format");
        // A format that is null, empty or only whitespace adds no filter, so every dynamic column
        // is listed.
        if (format != null && !format.trim().equals("")) {
            customcolCriteria = customcolCriteria.and(new Criteria(Column.getColumn("ColumnDetailsExtn", "EXTENDED_DATA_TYPE_NAME"), (Object)format, QueryConstants.EQUAL, (boolean)Boolean.FALSE));
        }
        // The criteria is set before the call to super, so the parent setCriteria runs with this
        // criteria already on the query.
        selectQuery.setCriteria(customcolCriteria);
        super.setCriteria(selectQuery, viewCtx);
    }
}
