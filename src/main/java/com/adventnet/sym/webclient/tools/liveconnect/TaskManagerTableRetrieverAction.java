/*
 * Filters the process or service list query by the computer named in the resourceID parameter
 * before the superclass setCriteria runs. The view's unique id picks the table. showProcess
 * filters CurrentProcessesList and may narrow by user name. showService filters
 * CurrentServicesList and narrows by startup type or, if that is absent, by status. Each filter is
 * ANDed onto any criteria the query already has.
 */
package com.adventnet.sym.webclient.tools.liveconnect;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class TaskManagerTableRetrieverAction extends DCTableRetrieverAction
{
    private static Logger logger;
    
    static {
        TaskManagerTableRetrieverAction.logger = Logger.getLogger("SystemManagerLogger");
    }
    
    @Override
    public void setCriteria(final SelectQuery selectQuery, final ViewContext viewCtx) {
        final HttpServletRequest request = viewCtx.getRequest();
        final String viewName = viewCtx.getUniqueId();
        Criteria ct1 = null;
        Criteria ct2 = null;
        Criteria criteria = selectQuery.getCriteria();
        long resourceID = -1L;
        String startupType = null;
        String strResourceID = null;
        String strStatus = null;
        String userName = null;
        String isDataAvailable = null;
        String useNioGateway = null;
        try {
            strResourceID = request.getParameter("resourceID");
            startupType = request.getParameter("startupType");
            strStatus = request.getParameter("status");
            userName = request.getParameter("userName");
            isDataAvailable = request.getParameter("isDataAvailable");
            useNioGateway = request.getParameter("useNioGateway");
            if (strResourceID != null) {
                // When isDataAvailable is present and not "true", the id is not parsed and
                // resourceID stays -1, so the filter compares RESOURCE_ID with -1.
                if (isDataAvailable == null || isDataAvailable.equals("true")) {
                    // A non-numeric id throws NumberFormatException. The catch below does not
                    // handle it, so the exception leaves this method before the superclass call.
                    resourceID = Long.parseLong(strResourceID);
                }
                // For any other view name, ct1 and ct2 stay null and the query's criteria are left
                // as they were.
                if (viewName.equalsIgnoreCase("showProcess")) {
                    ct1 = new Criteria(Column.getColumn("CurrentProcessesList", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
                }
                if (viewName.equalsIgnoreCase("showService")) {
                    ct1 = new Criteria(Column.getColumn("CurrentServicesList", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
                }
                if (criteria != null) {
                    if (ct1 != null) {
                        criteria = criteria.and(ct1);
                    }
                }
                else if (ct1 != null) {
                    criteria = ct1;
                }
                if (viewName.equalsIgnoreCase("showService")) {
                    // Startup type takes precedence: when both parameters are sent, the status is
                    // ignored.
                    if (startupType != null) {
                        ct2 = new Criteria(Column.getColumn("CurrentServicesList", "START_UP_TYPE"), (Object)startupType, QueryConstants.LIKE, false);
                    }
                    else if (strStatus != null) {
                        ct2 = new Criteria(Column.getColumn("CurrentServicesList", "SERVICE_STATUS"), (Object)strStatus, QueryConstants.LIKE, false);
                    }
                    if (criteria != null) {
                        if (ct2 != null) {
                            criteria = criteria.and(ct2);
                        }
                    }
                    else {
                        // When there was no earlier criteria and no ct1, ct2 becomes the whole
                        // criteria. If ct2 is also null, the query is left without criteria.
                        criteria = ct2;
                    }
                }
                else if (viewName.equalsIgnoreCase("showProcess")) {
                    if (userName != null) {
                        ct2 = new Criteria(Column.getColumn("CurrentProcessesList", "USER_NAME"), (Object)userName, QueryConstants.LIKE, false);
                    }
                    if (criteria != null) {
                        if (ct2 != null) {
                            criteria = criteria.and(ct2);
                        }
                    }
                    else {
                        criteria = ct2;
                    }
                }
            }
            if (criteria != null) {
                selectQuery.setCriteria(criteria);
            }
            // The SQL is built only to be logged at FINE; getSelectSQL is the call that can throw
            // QueryConstructionException.
            final String query = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            TaskManagerTableRetrieverAction.logger.log(Level.FINE, "Select Query in TaskManagerRetrieverAction ::{0} ", query);
        }
        catch (QueryConstructionException ex) {
            Logger.getLogger(TaskManagerTableRetrieverAction.class.getName()).log(Level.SEVERE, null, ex);
        }
        super.setCriteria(selectQuery, viewCtx);
    }
}
