/*
 * Sets the filter for the event log view, then lets the parent EventViewerTRAction add its own.
 * Inputs come straight from request parameters. It builds an event module criterion and, for
 * non-admin users, a customer-or-own-user criterion, and sets their AND on the query. It then
 * calls the parent, logs the resulting SQL and counts the use.
 */
package com.adventnet.sym.webclient.audit;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.webclient.audit.EventViewerTRAction;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class DCEventViewerTRAction extends EventViewerTRAction {

    Logger logger = Logger.getLogger(DCEventViewerTRAction.class.getName());

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        boolean criteriaApplied = false;
        try {
            String sourceMethod = "DCEventViewerTRAction::setCriteria";
            HttpServletRequest request = viewCtx.getRequest();
            String resourceIDStr = request.getParameter("resourceID");
            String eventModule = request.getParameter("eventModule");
            String user = request.getParameter("user");
            String days = request.getParameter("days");
            String startDate = request.getParameter("startDate");
            String endDate = request.getParameter("endDate");

            logger.log(Level.INFO, sourceMethod + " -->  eventModule : " + eventModule + " , user : " + user + " , days : " + days + " , startDate : " + startDate + " , endDate : " + endDate + " , resourceID : " + resourceIDStr);
            Criteria criteria = null;

            String isSummaryPage = CustomerInfoThreadLocal.getSummaryPage();
            if (isSummaryPage != null && isSummaryPage.equals("true")) {
                CustomerInfoThreadLocal.setSkipCustomerFilter("true");
            }

            if (eventModule != null && !eventModule.equals("")) {
                // "all" filters only on PMP installs, to the 11 fixed module names; elsewhere it
                // adds no module filter. Any other value is split on ";", so "General;Schedule"
                // gives IN ("General", "Schedule").
                if (eventModule.equals("all")) {
                    if (CustomerInfoUtil.getInstance().isPMP()) {
                        String[] module = {"Schedule", "General", "User Management", "Configuration", "Patch Mgmt", "SoM", "Database Backup", "Custom Group", "Wake On LAN", "Privacy Settings", "Maintenance Window"};
                        criteria = new Criteria(Column.getColumn("EventCode", "EVENT_MODULE"), module, QueryConstants.IN);
                    }
                } else {
                    String[] module = eventModule.split(";");
                    criteria = new Criteria(Column.getColumn("EventCode", "EVENT_MODULE"), module, QueryConstants.IN);
                }
            }
            // Non-admins see events whose CustomerEventLog.CUSTOMER_ID is among their customers,
            // or whose EventLog.LOGON_USER_NAME equals their principal name. This test is ANDed
            // with any module filter.
            if (!SYMClientUtil.isUserInAdminRole(request)) {
                ArrayList customerIdList = CustomerInfoUtil.getInstance().getCustomerIdList();
                Criteria customerCriteria = new Criteria(Column.getColumn("CustomerEventLog", "CUSTOMER_ID"), customerIdList.toArray(), QueryConstants.IN);
                String userName = request.getUserPrincipal().getName();
                customerCriteria = customerCriteria.or(new Criteria(Column.getColumn("EventLog", "LOGON_USER_NAME"), userName, QueryConstants.EQUAL, Boolean.FALSE));
                criteria = (criteria == null) ? customerCriteria : criteria.and(customerCriteria);
            }
            selectQuery.setCriteria(criteria);
            // An exception before this point is rethrown wrapped in RuntimeException. One from the
            // parent call or the SQL logging below is only logged.
            criteriaApplied = true;
            super.setCriteria(selectQuery, viewCtx);
            // The SQL text is built only for the INFO log line that follows.
            String sqlQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.INFO, sourceMethod + "--> Unique id :" + viewCtx.getUniqueId() + " \n selectQuery : " + sqlQuery);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred while setting the criteria on user reports due to : ", ex);
            if (!criteriaApplied) {
                throw new RuntimeException(ex);
            }
        }
        // Counted on every call that returns, even after the catch.
        METrackParamManager.incrementMETrackParams("ActionLogClickUsageCount"); //NO I18N
    }
}
