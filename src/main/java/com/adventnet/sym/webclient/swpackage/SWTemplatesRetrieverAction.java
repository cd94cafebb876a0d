/*
 * Narrows the table query for package-creation status views to the package ids passed in the
 * request, then lets the parent apply its own criteria.
 */
package com.adventnet.sym.webclient.swpackage;

import com.adventnet.client.components.table.web.DCTableRetrieverAction;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * SWTemplatesRetrieverAction is a retriever action to render the particular
 * sw package detail view.
 * 
 * 
 */
public class SWTemplatesRetrieverAction extends DCTableRetrieverAction {

    private static Logger out = Logger.getLogger("SWDeploymentLogger");

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        HttpServletRequest request = viewCtx.getRequest();
        try {
            String viewName = viewCtx.getUniqueId();
            // Any view whose id contains PackageCreationStatusView is filtered. The packageID
            // parameter is a comma-separated list, so "101,102" yields a match on either id. A
            // missing parameter throws inside the try and is only logged.
            if (viewName.contains("PackageCreationStatusView")) {
                    String packIDList = request.getParameter("packageID");
                    String packID[] = packIDList.split(",");
                    // 8: match any of the given package ids
                    Criteria statusCriteria = new Criteria(Column.getColumn("PackageExtn", "PATCHID"), packID, QueryConstants.IN);
                    selectQuery.setCriteria(statusCriteria);
            }

        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception Occured while setting criteria ", ex);
        }
        // The parent call runs whether or not the filtering succeeded.
        super.setCriteria(selectQuery, viewCtx);
    }
}
