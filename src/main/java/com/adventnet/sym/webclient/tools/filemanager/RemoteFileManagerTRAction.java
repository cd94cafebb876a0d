/*
 * Builds the row filter for the remote file listing query from request parameters, before the
 * parent retriever runs. For "showFilesList", a resourceID parameter limits rows to that resource
 * and, if a sessionID is also given, to that session. Whenever resourceID is present, entries
 * named "." and ".." are left out. The result is ANDed with any criteria already on the query. A
 * non-numeric id is logged and leaves the query's criteria as they were.
 */
package com.adventnet.sym.webclient.tools.filemanager;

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

public class RemoteFileManagerTRAction extends DCTableRetrieverAction {

    private static Logger logger = Logger.getLogger("RemoteFileManagerLogger");

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        HttpServletRequest request = viewCtx.getRequest();
        String viewName = viewCtx.getUniqueId();
        Criteria resIDCrit = null, sessCrit = null, restrictFileCrit = null;
        Criteria criteria = selectQuery.getCriteria();

        long resourceID = -1L;
        long sessionIDL = -1L;

        String startupType = null;
        String strResourceID = null;
        String strStatus = null;
        String userName = null;
        String sessionID = null;

        try {

            strResourceID = request.getParameter("resourceID");
            strStatus = request.getParameter("status");
            sessionID = request.getParameter("sessionID");

            // Without resourceID, no filter is added and the query keeps its existing criteria.
            if (strResourceID != null) {
                resourceID = Long.parseLong(strResourceID);
                if (viewName.equalsIgnoreCase("showFilesList")) {
                    resIDCrit = new Criteria(Column.getColumn("RemoteFileDetails", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
                }

                // The session filter only attaches to the resource filter, so sessionID has no
                // effect for other views.
                if ((sessionID != null) && (resIDCrit != null)) {
                    sessionIDL = Long.parseLong(sessionID);
                    sessCrit = new Criteria(Column.getColumn("RemoteFileDetails", "SESSION_ID"), sessionIDL, QueryConstants.EQUAL);
                    resIDCrit = resIDCrit.and(sessCrit);
                }

                if (criteria != null) {
                    if (resIDCrit != null) {
                        criteria = criteria.and(resIDCrit);
                    }
                } else if (resIDCrit != null) {
                    criteria = resIDCrit;
                }

                // "." and ".." are excluded whenever resourceID is given, even for views other
                // than showFilesList.
                restrictFileCrit = new Criteria(Column.getColumn("RemoteFileDetails", "FILE_NAME"), "..", QueryConstants.NOT_EQUAL);
                restrictFileCrit = restrictFileCrit.and(new Criteria(Column.getColumn("RemoteFileDetails", "FILE_NAME"), ".", QueryConstants.NOT_EQUAL));
                criteria = (criteria != null) ? criteria.and(restrictFileCrit) : restrictFileCrit;
            }

            if (criteria != null) {
                selectQuery.setCriteria(criteria);
            }

            // The SQL is generated only to be logged at FINE level.
            String query = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.FINE, "RemoteFileManagerTRAction ::{0} ", query);

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while loading Remote File Manager View {0} ", ex);
        }

        // This call sits outside the try, so the parent still sets its criteria even when building
        // the filter failed.
        super.setCriteria(selectQuery, viewCtx);
    }

}
