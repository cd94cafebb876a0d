/*
 * Narrows the remote event log table query from request parameters before the table rows are
 * fetched. setCriteria builds a resource-id filter, refined by session and page index, and a
 * log-type filter. It ANDs them onto any criteria already on the query, logs the resulting SQL,
 * and then hands the query to the parent action.
 */
package com.adventnet.sym.webclient.tools.eventmanager;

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

public class RemoteEventViewerLogsTRAction extends DCTableRetrieverAction
{
    private static Logger logger = Logger.getLogger("RemoteEventViewerLogger");

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx)
    {
        HttpServletRequest request = viewCtx.getRequest();
        String viewName = viewCtx.getUniqueId();
        Criteria resIDCrit = null;
        Criteria sessCrit = null;
        Criteria logTypeCrit = null;
        Criteria pageIndexCrit = null;
        Criteria criteria = selectQuery.getCriteria();
        long resourceID= -1;
        long sessionIDL = -1;
        String startupType = null;
        String strResourceID = null;
        String strStatus = null;
        String userName = null;
        String sessionID = null;
        String logType = null;
        String pageIndex = null;
     try
     {
        // Read but unused: status. A non-numeric resourceID or sessionID makes parseLong throw
        // NumberFormatException out of this method, because only QueryConstructionException is
        // caught.
        strResourceID = request.getParameter("resourceID");
        strStatus = request.getParameter("status");
        logType = request.getParameter("logType");

        sessionID = request.getParameter("sessionID");
        pageIndex = request.getParameter("pageIndex");

        if(strResourceID != null)
        {
            resourceID = Long.parseLong(strResourceID);

            // The resource filter is built only for the showRemoteEventLogs view. Because the
            // session and page filters require resIDCrit, they are also limited to that view.
            if(viewName.equalsIgnoreCase("showRemoteEventLogs"))
            {
                resIDCrit = new Criteria(Column.getColumn("RemoteEventLogs","RESOURCE_ID"),resourceID,QueryConstants.EQUAL);
            }

            if(sessionID != null && resIDCrit!=null) {
                sessionIDL = Long.parseLong(sessionID);
                sessCrit = new Criteria(Column.getColumn("RemoteEventLogs","SESSION_ID"),sessionIDL,QueryConstants.EQUAL);

                resIDCrit = resIDCrit.and(sessCrit);

            }
            if(pageIndex != null && resIDCrit!=null){

                // With pageIndex "3", rows match when INDEX_ID contains "3_". The underscore keeps
                // "3" from matching ids that contain "13" but not "3_".
                pageIndex = pageIndex + "_";
                pageIndexCrit = new Criteria(Column.getColumn("RemoteEventLogs","INDEX_ID"),pageIndex,QueryConstants.CONTAINS);

                resIDCrit = resIDCrit.and(pageIndexCrit);

            }

            // The log-type filter needs only a resourceID to be present and applies in any view.
            if(logType != null)
            {
                logTypeCrit = new Criteria(Column.getColumn("RemoteEventLogs","LOG_TYPE"),logType,QueryConstants.EQUAL,false);
            }

            // Existing query criteria are kept and the new filters are ANDed onto them. Without
            // existing criteria, whichever filters exist become the criteria, ANDed together when
            // both exist.
            if(criteria != null)
            {
                if(resIDCrit != null)
                {
                    criteria = criteria.and(resIDCrit);
                }
                if(logTypeCrit != null)
                {
                    criteria = criteria.and(logTypeCrit);
                }
            }
            else
            {
                if(resIDCrit != null)
                {
                    criteria = resIDCrit;

                    if(logTypeCrit != null)
                    {
                        criteria = criteria.and(logTypeCrit);
                    }

                }
                else if(logTypeCrit != null)
                {
                    criteria = logTypeCrit;
                }
            }

        }

        if(criteria != null)
        {
            selectQuery.setCriteria(criteria);

        }
        // The SQL text is generated only for the FINE log line. Its QueryConstructionException is
        // the one caught below.
        String query = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.FINE, "Select Query in RemoteEventViewerLogsTRAction ::{0} ", query);
        }
         catch (QueryConstructionException ex) {
            Logger.getLogger(RemoteEventViewerLogsTRAction.class.getName()).log(Level.SEVERE, null, ex);
        }

            // Runs after the try, so the parent's criteria handling proceeds even when SQL
            // generation failed.
            super.setCriteria(selectQuery, viewCtx);
    }

}
