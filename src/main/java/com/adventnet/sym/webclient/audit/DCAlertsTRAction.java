/*
 * Builds the filter for the alerts list view before the parent DCViewRetrieverAction runs the
 * query. setCriteria reads view state values and ANDs together optional filters: customer, module
 * IDs, a time window, alert type and alert level. It then sets the combined criterion on the query
 * and delegates to the parent. getTimeCriteria builds the window for an explicit start and end
 * date, and getTimeDaysCriteria builds a window that counts a number of days back from a date.
 */
package com.adventnet.sym.webclient.audit;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.util.Utils;

import java.util.logging.Level;
import java.util.logging.Logger;
import com.adventnet.sym.server.report.ReportsCriteriaUtil;

public class DCAlertsTRAction extends DCViewRetrieverAction {

    static String className = DCAlertsTRAction.class.getName();
    static Logger logger = Logger.getLogger(className);

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        logger.log(Level.FINE, "DC Alerts : setCriteria in DCAlertsTRAction");
        viewCtx.getRequest();
        Criteria criteria = null;
        // The customer filter applies only when the query already lists ManagedComputer and a
        // customer ID is set. It left-joins Resource on RESOURCE_ID and keeps rows whose
        // Resource.CUSTOMER_ID equals that customer.
        boolean managedResourceTableCheck = selectQuery.getTableList().contains(new Table("ManagedComputer"));
        if (managedResourceTableCheck) {
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            if (customerID != null) {
                selectQuery.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
                Criteria levelCrit = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
                if (criteria != null) {
                    criteria = criteria.and(levelCrit);
                } else {
                    criteria = levelCrit;
                }
            }
        }
        try {

            // Each input is read through SYMClientUtil.getStateValue, and a null value leaves its
            // filter out.
            String alertTypeStr = (String) SYMClientUtil.getStateValue(viewCtx, "alertType"); //NO I18N
            String modules = (String) SYMClientUtil.getStateValue(viewCtx, "moduleIDs"); //NO I18N
            String days = (String) SYMClientUtil.getStateValue(viewCtx, "days"); //NO I18N
            String startDate = (String) SYMClientUtil.getStateValue(viewCtx, "startDate"); //NO I18N
            String endDate = (String) SYMClientUtil.getStateValue(viewCtx, "endDate"); //NO I18N
            String alertLevel = (String) SYMClientUtil.getStateValue(viewCtx, "level"); //NO I18N

            // Module IDs come ";"-separated, e.g. "1;5" gives IN (1,5). This is added to any customer
            // criteria built above.
            if (modules != null && !modules.equals("") && !modules.equals("all")) {
                String[] module = modules.split(";");
                Criteria moduleCrit = new Criteria(Column.getColumn("DCModule", "MODULE_ID"), module, QueryConstants.IN);
                if (criteria != null) {
                    criteria = criteria.and(moduleCrit);
                } else {
                    criteria = moduleCrit;
                }
                // This and the other intermediate setCriteria calls are overwritten by the final
                // one after the try block, which also carries the type and level filters.
                selectQuery.setCriteria(criteria);
            }

            // An explicit range takes precedence; days is used only when the start or end date is
            // missing or empty.
            if (startDate != null && !startDate.equals("") && (endDate != null && !endDate.equals(""))) {
                Criteria crit = getTimeCriteria(startDate, endDate);
                if (criteria != null) {
                    criteria = criteria.and(crit);
                } else {
                    criteria = crit;
                }
                selectQuery.setCriteria(criteria);
            } else if (days != null && !days.equals("")) {
                // Example for days "7", where Utils.getTime(startDate) gives S. Then timeNow = S +
                // 86,400,000 − 2,000, timePeriod = 7 × 86,400,000 = 604,800,000 ms, and timeBefore
                // = timeNow − 604,800,000. A non-numeric days value throws here and is caught
                // below.
                long noOfDayL = Long.parseLong(days);
                long timeNow;
                if (startDate != null && !startDate.equalsIgnoreCase("")) {
                    timeNow = Utils.getTime(startDate) + (1000 * 60 * 60 * 24) - 2000;
                } else {
                    timeNow = System.currentTimeMillis();
                }
                // noOfDayL is a long, so the product is computed in long arithmetic.
                long timePeriod = noOfDayL * 24 * 60 * 60 * 1000;
                long timeBefore = timeNow - timePeriod;
                Criteria crit = getTimeDaysCriteria(startDate, timeBefore);
                if (criteria != null) {
                    criteria = criteria.and(crit);
                } else {
                    criteria = crit;
                }
                selectQuery.setCriteria(criteria);
            }

            if (alertTypeStr != null && !"all".equals(alertTypeStr)) {
                // A non-numeric alertType throws here. The catch logs it, and the final
                // setCriteria still applies the filters built before this point, without type or
                // level.
                Integer alertType = new Integer(alertTypeStr);
                Criteria typeCrit = new Criteria(Column.getColumn("DCAlertType", "ALERT_TYPE_ID"), alertType, QueryConstants.EQUAL);
                if (criteria != null) {
                    criteria = criteria.and(typeCrit);
                } else {
                    criteria = typeCrit;
                }
            }

            if (alertLevel != null && !"all".equals(alertLevel)) {
                // The level is compared as the raw state string, with no conversion.
                Criteria levelCrit = new Criteria(Column.getColumn("DCAlertType", "ALERT_LEVEL"), alertLevel, QueryConstants.EQUAL);
                if (criteria != null) {
                    criteria = criteria.and(levelCrit);
                } else {
                    criteria = levelCrit;
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured while setting criteria for alerts view", ex);
        }
        // The combined criterion is null when no filter was built.
        selectQuery.setCriteria(criteria);
        super.setCriteria(selectQuery, viewCtx);
    }

    /**
     * Keeps ALERT_TIMESTAMP ≥ Utils.getTime(startDateStr) and ≤
     * ReportsCriteriaUtil.getDayEndTime(endDateStr). Either bound is dropped when it comes back
     * null, and the method returns null when both do.
     */
    private Criteria getTimeCriteria(String startDateStr, String endDateStr) {
        Long startDate = null;
        Long endDate = null;
        startDate = Utils.getTime(startDateStr);

        endDate = ReportsCriteriaUtil.getDayEndTime(endDateStr);

        Criteria crit = null;

        if (startDate != null) {
            crit = new Criteria(Column.getColumn("DCAlert", "ALERT_TIMESTAMP"), startDate, QueryConstants.GREATER_EQUAL);
        }

        if (endDate != null) {
            Criteria criteria
                    = new Criteria(Column.getColumn("DCAlert", "ALERT_TIMESTAMP"), endDate, QueryConstants.LESS_EQUAL);

            if (crit != null) {
                crit = crit.and(criteria);
            } else {
                crit = criteria;
            }
        }

        return crit;
    }

    /**
     * Keeps ALERT_TIMESTAMP ≤ the parsed start plus one day minus 2,000 ms, and ≥ endTime. The
     * caller passes timeBefore as endTime, so endTime is the lower bound of the window.
     */
    private Criteria getTimeDaysCriteria(String startDateStr, Long endTime) {
        Long startDate = null;
        startDate = Utils.getTime(startDateStr) + (1000 * 60 * 60 * 24) - 2000;

        Criteria crit = null;

        if (startDate != null) {
            crit = new Criteria(Column.getColumn("DCAlert", "ALERT_TIMESTAMP"), startDate, QueryConstants.LESS_EQUAL);
        }

        if (endTime != null) {
            Criteria criteria = new Criteria(Column.getColumn("DCAlert", "ALERT_TIMESTAMP"), endTime, QueryConstants.GREATER_EQUAL);

            if (crit != null) {
                crit = crit.and(criteria);
            } else {
                crit = criteria;
            }
        }

        return crit;
    }
}
