package com.me.devicemanagement.framework.webclient.audit;

import com.adventnet.client.components.table.web.DCTableRetrieverAction;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.framework.server.util.Utils;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * The event viewer's table: narrows the events (EventLog) to the request's user, its last
 * number of days or its start and end dates, and its computer (resourceID, through
 * ResourceToEventLog). Products add module and customer filters before calling it.
 */
public class EventViewerTRAction extends DCTableRetrieverAction {

    private static final Logger LOGGER = Logger.getLogger(EventViewerTRAction.class.getName());
    /**
     * Milliseconds in a day: 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        try {
            HttpServletRequest request = viewCtx.getRequest();
            Criteria criteria = selectQuery.getCriteria();
            String user = request.getParameter("user");
            // A missing or empty user, or "all", means no user filter.
            if (user != null && !user.isEmpty() && !"all".equalsIgnoreCase(user)) {
                criteria = and(criteria, new Criteria(Column.getColumn("EventLog", "LOGON_USER_NAME"), user, QueryConstants.EQUAL, false));
            }
            String days = request.getParameter("days");
            String startDate = request.getParameter("startDate");
            String endDate = request.getParameter("endDate");
            // days wins over start and end dates, and only a positive whole number counts. For
            // example, days=7 keeps events newer than now minus 604,800,000 ms.
            if (days != null && days.matches("\\d+") && Integer.parseInt(days) > 0) {
                criteria = and(criteria, new Criteria(Column.getColumn("EventLog", "EVENT_TIMESTAMP"), System.currentTimeMillis() - Integer.parseInt(days) * DAY, QueryConstants.GREATER_EQUAL));
            } else if (startDate != null && !startDate.isEmpty() && endDate != null && !endDate.isEmpty()) {
                Long from = Utils.getTime(startDate);
                Long to = Utils.getTime(endDate);
                // If either date cannot be read, no time filter is applied.
                if (from != null && to != null) {
                    // The end gets one day less a millisecond added. An end time at midnight
                    // therefore covers that whole day, up to 23:59:59.999.
                    criteria = and(criteria, new Criteria(Column.getColumn("EventLog", "EVENT_TIMESTAMP"), new Long[]{from, to + DAY - 1}, QueryConstants.BETWEEN));
                }
            }
            String resourceID = request.getParameter("resourceID");
            if (resourceID != null && resourceID.matches("\\d+")) {
                // ResourceToEventLog is joined only when absent, so a view that already joins it
                // is not joined twice.
                boolean joined = false;
                for (Object t : selectQuery.getTableList()) {
                    joined |= "ResourceToEventLog".equals(((Table) t).getTableName());
                }
                if (!joined) {
                    selectQuery.addJoin(new Join("EventLog", "ResourceToEventLog", new String[]{"EVENT_LOG_ID"}, new String[]{"EVENT_LOG_ID"}, Join.INNER_JOIN));
                }
                criteria = and(criteria, new Criteria(Column.getColumn("ResourceToEventLog", "RESOURCE_ID"), Long.valueOf(resourceID), QueryConstants.EQUAL));
            }
            selectQuery.setCriteria(criteria);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot set the event viewer's criteria", e);
        }
        // The parent's criteria always run, whether or not the filters above were added.
        super.setCriteria(selectQuery, viewCtx);
    }

    private static Criteria and(Criteria criteria, Criteria more) {
        return criteria == null ? more : criteria.and(more);
    }
}
