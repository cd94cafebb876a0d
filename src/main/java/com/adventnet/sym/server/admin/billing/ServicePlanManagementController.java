/*
 * Restricts the service plan table to active plans, and to plans created by the handler's user IDs
 * when it returns any. It also publishes the plan-to-customer mapping that
 * CustomerManagementTransformer reads. setCriteria ANDs these conditions onto any criteria already
 * on the query. It then stores the associatedCustomers entry from getAssociatedComputers as the
 * AssociatedCustomers request attribute.
 */
package com.adventnet.sym.server.admin.billing;

import com.adventnet.client.components.table.web.DCTableRetrieverAction;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ServicePlanManagementController extends DCTableRetrieverAction {
    private static Logger logger;
    
    @Override
    public void setCriteria(final SelectQuery selectQuery, final ViewContext viewCtx) {
        try {
            ServicePlanManagementController.logger.log(Level.FINE, "Start of ServicePlanManagementController - setCriteria...");
            final HttpServletRequest request = viewCtx.getRequest();
            Criteria criteria = new Criteria(Column.getColumn("ServicePlan", "IS_ACTIVE"), true, 0);
            final ServicePlanManagementHandler servicePlanManagementHandler = new ServicePlanManagementHandler();
            final ArrayList<Long> servicePlanUserIds = servicePlanManagementHandler.getServicePlanUserIds();
            // A null list means no creator restriction, so active plans from every user pass.
            if (servicePlanUserIds != null) {
                criteria = criteria.and(new Criteria(Column.getColumn("AaaUserCreatedBy", "USER_ID"), servicePlanUserIds.toArray(), 8));
            }
            final Criteria oldCriteria = selectQuery.getCriteria();
            if (oldCriteria != null) {
                // Existing criteria are kept and combined rather than replaced.
                criteria = oldCriteria.and(criteria);
            }
            selectQuery.setCriteria(criteria);
            final Properties properties = servicePlanManagementHandler.getAssociatedComputers();
            final Hashtable<Long, ArrayList<String>> associatedCustomers = (Hashtable<Long, ArrayList<String>>)properties.get("associatedCustomers");
            request.setAttribute("AssociatedCustomers", associatedCustomers);
        }
        catch (Exception e) {
            // Errors are logged at INFO and the parent still runs, so the query criteria or the
            // request attribute may then be missing.
            ServicePlanManagementController.logger.log(Level.INFO, "ServicePlanManagementController - setCriteria : ", e);
        }
        super.setCriteria(selectQuery, viewCtx);
    }
    
    static {
        // Runs when the class loads, so the logger exists before any setCriteria call.
        ServicePlanManagementController.logger = Logger.getLogger(ServicePlanManagementController.class.getName());
    }
}
