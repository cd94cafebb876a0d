/*
 * Narrows a billing table view to the computers managed for one customer within one billing
 * period. setCriteria reads customerID, startDate and endDate from the view state first. It falls
 * back to request parameters, then writes the values back to the state so later requests for the
 * same view reuse them. The customer ID passes through MSPWebClientUtil, and
 * ComputerManagedDetailsHandler supplies the computer-detail IDs for the period. Both feed
 * criteria that replace the query's criteria before the parent class runs.
 */
package com.adventnet.sym.server.admin.billing;

import com.adventnet.client.components.table.web.DCTableRetrieverAction;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ComputerManagedViewController extends DCTableRetrieverAction {
    private static Logger logger = Logger.getLogger(ComputerManagedViewController.class.getName());

    @Override
    public void setCriteria(final SelectQuery selectQuery, final ViewContext viewCtx) {
        try {
            logger.log(Level.FINE, "Start of ComputerManagedViewController - setCriteria...");
            final HttpServletRequest request = viewCtx.getRequest();
            String customerIDStr = (String) viewCtx.getStateParameter("customerID");
            // A value in the view state wins; the request parameter is read only when the state
            // has none.
            customerIDStr = (customerIDStr == null) ? request.getParameter("customerID") : customerIDStr;
            final Long customerID = MSPWebClientUtil.isCustomerManagedByLoggedInUser(customerIDStr);
            String startDate = (String) viewCtx.getStateParameter("startDate");
            startDate = (startDate == null) ? request.getParameter("startDate") : startDate;
            String endDate = (String) viewCtx.getStateParameter("endDate");
            endDate = (endDate == null) ? request.getParameter("endDate") : endDate;
            // An end date of -1 means the billing period is still open
            if (endDate.equalsIgnoreCase("-1")) {
                // The current time replaces -1 before the state is saved below, so a later reuse
                // of this view from state sees a fixed end date and no longer advances with the
                // clock.
                endDate = String.valueOf(System.currentTimeMillis());
            }
            // Both dates must be epoch milliseconds; a non-numeric value throws before anything is
            // saved to the view state, and the table is not rendered.
            final Long serviceStartDate = Long.valueOf(startDate);
            final Long serviceEndDate = Long.valueOf(endDate);
            viewCtx.setStateParameter("startDate", startDate);
            viewCtx.setStateParameter("endDate", endDate);
            // A null customer ID is not stored, so the state keeps whatever customer ID it already
            // had. The null still reaches the handler and the customer criterion.
            if (customerID != null) {
                viewCtx.setStateParameter("customerID", customerID);
            }
            final ArrayList<Long> list = new ComputerManagedDetailsHandler().computerManagedDetailsList(customerID, serviceStartDate, serviceEndDate);
            final Criteria customerCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, 0);
            final Criteria computerCriteria = new Criteria(Column.getColumn("ComputerManagedDetails", "ID"), list.toArray(new Long[list.size()]), 8);
            // Any criteria already on the query are replaced by these two joined with AND. The
            // computer criterion limits rows to the IDs in the handler's list.
            selectQuery.setCriteria(customerCriteria.and(computerCriteria));
        } catch (Exception e) {
            logger.log(Level.SEVERE, "ComputerManagedViewController - setCriteria : ", e);
            // Failures are rethrown unchecked, so the parent setCriteria below is skipped and the
            // error reaches the caller.
            throw new RuntimeException(e);
        }
        // Runs only after the customer and computer criteria were set on the query.
        super.setCriteria(selectQuery, viewCtx);
    }
}
