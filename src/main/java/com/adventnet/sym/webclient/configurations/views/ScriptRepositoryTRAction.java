/*
 * Restricts the script repository list query to scripts that are flagged for all customers or are
 * mapped to the current customer. The list can be narrowed further by the platformID request
 * parameter before the superclass applies its own criteria.
 */
package com.adventnet.sym.webclient.configurations.views;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ScriptRepositoryTRAction extends DCTableRetrieverAction {

    private Logger logger = Logger.getLogger(ScriptRepositoryTRAction.class.getName());

    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {

        logger.log(Level.FINEST, "Comes inside setCriteria method");
        HttpServletRequest request = viewCtx.getRequest();
        Criteria criteria = selectQuery.getCriteria();
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        // The customer condition is ANDed onto any criteria the query already has, so existing
        // filters stay in force.
        Criteria allCustomerCriteria = new Criteria(new Column("ScriptRepo", "IS_FOR_ALL_CUSTOMERS"), true, QueryConstants.EQUAL);    // NO I18N
        Criteria customerCriteria = new Criteria(new Column("ScriptRepoToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);   // NO I18N
        if (criteria != null) {
            criteria = criteria.and(allCustomerCriteria.or(customerCriteria));
        } else {
            criteria = allCustomerCriteria.or(customerCriteria);
        }
        String platformID = request.getParameter("platformID"); //For filtering based upon the platform ID
        // A platformID that is absent, empty or "0" means all platforms; a non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        if ((platformID != null) && (!platformID.equalsIgnoreCase("")) && (!platformID.equalsIgnoreCase("0"))) {
            Criteria platformCriteria = new Criteria(new Column("ScriptRepo", "OS_PLATFORM"), Integer.parseInt(platformID), QueryConstants.EQUAL); // No I18N
            if (criteria != null) {
                criteria = criteria.and(platformCriteria);
            } else {
                criteria = platformCriteria;
            }
        }

        // The combined criteria are stored on the query before super.setCriteria runs, so the
        // superclass works on top of these filters.
        selectQuery.setCriteria(criteria);
        super.setCriteria(selectQuery, viewCtx);
    }
}
