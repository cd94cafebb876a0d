/*
 * Limits the export history query behind the SystemManagerHistory view to the rows a user may see.
 * When a resourceID parameter is present, it adds filters for that resource and, if they are
 * given, for the tool name and session id. addUserCriteria then confines non-admins to their own
 * rows, and the superclass setCriteria runs last on the updated query. If building the criteria
 * fails, the user filter is still applied to the query's existing criteria.
 */
package com.adventnet.sym.webclient.tools.liveconnect;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class TaskManagerHistoryTRAction extends DCTableRetrieverAction
{
    private static Logger logger;
    
    static {
        TaskManagerHistoryTRAction.logger = Logger.getLogger("SystemManagerLogger");
    }
    
    @Override
    public void setCriteria(final SelectQuery selectQuery, final ViewContext viewCtx) {
        final HttpServletRequest request = viewCtx.getRequest();
        final String viewName = viewCtx.getUniqueId();
        Criteria resIDCrit = null;
        Criteria toolNameCrit = null;
        Criteria sessionCrit = null;
        Criteria criteria = selectQuery.getCriteria();
        long resourceID = -1L;
        String strResourceID = null;
        String toolName = null;
        String sessionID = null;
        try {
            strResourceID = request.getParameter("resourceID");
            sessionID = request.getParameter("sessionID");
            toolName = request.getParameter("toolName");
            // Without resourceID no request filter is built, and only the user filter below is
            // added.
            if (strResourceID != null) {
                // A non-numeric resourceID throws and is caught and logged; the catch block still
                // applies the non-admin user filter.
                resourceID = Long.parseLong(strResourceID);
                if (viewName.equalsIgnoreCase("SystemManagerHistory")) {
                    resIDCrit = new Criteria(Column.getColumn("SystemManagerExportHistory", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
                }
                if (criteria != null) {
                    criteria = criteria.and(resIDCrit);
                }
                if (toolName != null) {
                    toolNameCrit = new Criteria(Column.getColumn("SystemManagerExportHistory", "TOOL_NAME"), toolName, QueryConstants.EQUAL, false);
                }
                if (sessionID != null) {
                    // A non-numeric sessionID also throws, and the catch then drops every request
                    // filter, not just the session one.
                    sessionCrit = new Criteria(Column.getColumn("SystemManagerExportHistory", "SESSION_ID"), Long.parseLong(sessionID), QueryConstants.EQUAL);
                }
                // With no existing criteria the resource filter becomes the base. In that case the
                // tool and session filters are added only when resIDCrit was built, which needs
                // the SystemManagerHistory view.
                if (criteria != null) {
                    if (resIDCrit != null) {
                        criteria = criteria.and(resIDCrit);
                    }
                    if (toolNameCrit != null) {
                        criteria = criteria.and(toolNameCrit);
                    }
                    if (sessionCrit != null) {
                        criteria = criteria.and(sessionCrit);
                    }
                }
                else if (resIDCrit != null) {
                    criteria = resIDCrit;
                    if (toolNameCrit != null) {
                        criteria = criteria.and(toolNameCrit);
                    }
                    if (sessionCrit != null) {
                        criteria = criteria.and(sessionCrit);
                    }
                }
            }
            // The user filter is added whether or not resourceID was sent, so a request without
            // parameters still shows a non-admin only their own rows.
            criteria = addUserCriteria(criteria, request);
            if (criteria != null) {
                selectQuery.setCriteria(criteria);
            }
            // The SQL is generated only for the FINE log entry.
            final String query = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            TaskManagerHistoryTRAction.logger.log(Level.FINE, "Select Query in TaskManagerHistoryTRAction - {0}", query);
        }
        catch (Exception ex) {
            TaskManagerHistoryTRAction.logger.log(Level.SEVERE, "Exception in TaskManagerHistoryTRAction  - {0}", ex);
            // Reads the criteria from the query rather than the local variable. Request filters
            // not yet set on the query are therefore discarded, and the user filter is still
            // added.
            selectQuery.setCriteria(addUserCriteria(selectQuery.getCriteria(), request));
        }
        super.setCriteria(selectQuery, viewCtx);
    }

    /**
     * Non-admins see only rows recorded under their own login name, compared
     * case-insensitively: their filter is added to the given criteria. For a Tools_Admin the
     * criteria are returned as they are.
     */
    private static Criteria addUserCriteria(Criteria criteria, HttpServletRequest request) {
        if (request.isUserInRole("Tools_Admin")) {
            return criteria;
        }
        // For non-admins getUserPrincipal must be non-null, or this throws. From inside the catch
        // above, that exception leaves setCriteria.
        Criteria userCrit = new Criteria(Column.getColumn("SystemManagerExportHistory", "DC_USER_NAME"), request.getUserPrincipal().getName(), QueryConstants.EQUAL, false);
        return (criteria == null) ? userCrit : criteria.and(userCrit);
    }
}
