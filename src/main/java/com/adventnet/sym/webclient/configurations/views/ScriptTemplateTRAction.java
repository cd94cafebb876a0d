/*
 * Builds the filters for the script template list from three request parameters: status,
 * platformID and category. Each active filter is ANDed onto whatever criteria the query already
 * carries, in that order. The result is stored on the query before the superclass's setCriteria
 * runs.
 */
package com.adventnet.sym.webclient.configurations.views;

import com.adventnet.client.components.table.web.DCTableRetrieverAction;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ScriptTemplateTRAction extends DCTableRetrieverAction {

    private Logger logger = Logger.getLogger(ScriptTemplateTRAction.class.getName());

    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {

        logger.log(Level.FINEST, "Comes inside setCriteria method");
        HttpServletRequest request = viewCtx.getRequest();
        Criteria criteria = selectQuery.getCriteria();
        String platformID = request.getParameter("platformID");
        String category = request.getParameter("category");
        String statusStr = request.getParameter("status");

        Integer status = null;

        // A status that is present but non-numeric makes Integer.parseInt throw
        // NumberFormatException.
        if (statusStr != null) {
            status = Integer.parseInt(statusStr);
        }

        // A missing status or status 0 applies no status filter.
        if ( (status != null) && (status != 0 ) ) { //For filtering templates based on status

            Criteria statusCriteria = null;

            // Status 1 matches either CREATION_STATUS 1 or a null CREATION_STATUS, so templates
            // with no recorded status are listed with the successful ones; any other status
            // matches only exactly.
            if ( status == 1) { //Success status is 1

                statusCriteria = new Criteria(new Column("ScriptTemplateCreationSummary" , "CREATION_STATUS" ) , status , QueryConstants.EQUAL);
                statusCriteria = statusCriteria.or(new Criteria(new Column("ScriptTemplateCreationSummary" , "CREATION_STATUS" ) , null , QueryConstants.EQUAL, true)); //For matching the status which are null

            } else {

                statusCriteria = new Criteria(new Column("ScriptTemplateCreationSummary" , "CREATION_STATUS" ) , status , QueryConstants.EQUAL);

            }

            if ( criteria != null ) {
                criteria = criteria.and(statusCriteria);
            } else {
                criteria = statusCriteria;
            }

        }

        // A platformID that is absent, empty or "0" means all platforms.
        if ((platformID != null) && (!platformID.equalsIgnoreCase("")) && (!platformID.equalsIgnoreCase("0"))) { //For filtering based upon the platform ID
            Criteria platformCriteria = new Criteria(new Column("ScriptTemplate", "OS_PLATFORM"), Integer.parseInt(platformID), QueryConstants.EQUAL); // No I18N
            if (criteria != null) {
                criteria = criteria.and(platformCriteria);
            } else {
                criteria = platformCriteria;
            }
        }

        // A category that is absent, empty or "All" (in any letter case) applies no category
        // filter.
        if ((category != null) && (!category.equalsIgnoreCase("")) && !(category.equalsIgnoreCase("All"))) { //For filtering based upon the category
            Criteria categoryCriteria = new Criteria(new Column("ScriptTemplate", "CATEGORY"), category, QueryConstants.EQUAL); // No I18N
            if (criteria != null) {
                criteria = criteria.and(categoryCriteria);
            } else {
                criteria = categoryCriteria;
            }
        }
        // Criteria stay null if no filter applied and the query started without criteria.
        selectQuery.setCriteria(criteria);
        super.setCriteria(selectQuery, viewCtx);
    }
}
