/*
 * Filters the remote registry table query using request parameters: resource id (exact match),
 * registry key path (exact match), value name and value data (prefix match), and session id (exact
 * match). Every filter is built only when resourceID is present, and each one is ANDed onto either
 * the query's existing criteria or the resource filter. The resulting SQL is logged at FINE, and
 * the parent's setCriteria always runs last.
 */
package com.adventnet.sym.webclient.tools.registry;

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

public class RemoteRegistryTRAction extends DCTableRetrieverAction {

    private static Logger logger = Logger.getLogger("RemRegLogger");
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        HttpServletRequest request = viewCtx.getRequest();
        String viewName = viewCtx.getUniqueId();

        Criteria resIDCrit = null;
        Criteria regPathCrit = null;
        Criteria valueNameCrit = null;
        Criteria valueDataCrit = null;
        Criteria sessionCrit = null;
        Criteria criteria = selectQuery.getCriteria();
        long resourceID = -1;
        String strResourceID = null;
        String regPath = null;
        String valueName = null;
        String valueData = null;
        String sessionID = null;

        try {
            strResourceID = request.getParameter("resourceID");
            regPath = request.getParameter("regKeyPath");
            valueName = request.getParameter("valueName");
            valueData = request.getParameter("valueData");
            sessionID = request.getParameter("sessionID");
            // Without resourceID, regKeyPath, valueName, valueData and sessionID are all ignored.
            if (strResourceID != null) {
                // A non-numeric resourceID throws here. The catch logs it, and the query keeps its
                // original criteria.
                resourceID = Long.parseLong(strResourceID);
                // The resource filter exists only for this view, but the other filters below are
                // still built for any view.
                if (viewName.equalsIgnoreCase("showRegistryView")) {
                    resIDCrit = new Criteria(Column.getColumn("RemoteRegistryKeyValue", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
                }
                if (criteria != null) {
                    criteria = criteria.and(resIDCrit);
                }
                if (regPath != null) {
                    regPathCrit = new Criteria(Column.getColumn("RemoteRegistryKeyValue", "KEY_PATH"), regPath, QueryConstants.EQUAL, false);
                }
                if (valueName != null) {
                    // STARTS_WITH gives a prefix match, so valueName "Run" matches "RunOnce".
                    valueNameCrit = new Criteria(Column.getColumn("RemoteRegistryKeyValue", "VALUE_NAME"), valueName, QueryConstants.STARTS_WITH, false);
                }
                if (valueData != null) {
                    valueDataCrit = new Criteria(Column.getColumn("RemoteRegistryKeyValue", "VALUE_DATA"), valueData, QueryConstants.STARTS_WITH, false);
                }
                if(sessionID != null) {
                    // A non-numeric sessionID throws before setCriteria below, so none of the
                    // filters built so far reach the query.
                    sessionCrit = new Criteria(Column.getColumn("RemoteRegistryKeyValue", "SESSION_ID"), Long.parseLong(sessionID), QueryConstants.EQUAL);
                }
                if (criteria != null) {
                    if (resIDCrit != null) {
                        criteria = criteria.and(resIDCrit);
                    }
                    if (regPathCrit != null) {
                        criteria = criteria.and(regPathCrit);
                    }
                    if (valueNameCrit != null) {
                        criteria = criteria.and(valueNameCrit);
                    }
                    if (valueDataCrit != null) {
                        criteria = criteria.and(valueDataCrit);
                    }
                    if(sessionCrit != null) {
                        criteria = criteria.and(sessionCrit);
                    }
                } else if (resIDCrit != null) {
                    criteria = resIDCrit;
                    if (regPathCrit != null) {
                        criteria = criteria.and(regPathCrit);
                    }
                    if (valueNameCrit != null) {
                        criteria = criteria.and(valueNameCrit);
                    }
                    if (valueDataCrit != null) {
                        criteria = criteria.and(valueDataCrit);
                    }
                    if(sessionCrit != null) {
                        criteria = criteria.and(sessionCrit);
                    }
                }
            }
            // The query's criteria are replaced only when something was built, so a null never
            // overwrites them.
            if (criteria != null) {
                selectQuery.setCriteria(criteria);
            }

            // The SQL is generated on every call just for this debug log line, even when FINE
            // logging is off.
            String query = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.FINE, "Select Query in RemoteRegistryTRAction - {0}", query);

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in RemoteRegistryTRAction - {0}", ex);
        }
        // This runs after the catch, so the view is still retrieved when parsing a parameter
        // fails.
        super.setCriteria(selectQuery, viewCtx);
    }
}
