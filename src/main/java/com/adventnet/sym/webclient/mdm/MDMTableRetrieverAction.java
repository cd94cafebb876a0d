/*
 * Adds a customer filter to the queries of console table views before the base class applies its
 * own criteria. When the query reads the Resource table, the request's customer ID is known, and
 * the thread-local skip flag is not set, the query gains the condition Resource.CUSTOMER_ID =
 * customer, ANDed with any criteria it already has.
 */
package com.adventnet.sym.webclient.mdm;

import com.adventnet.client.components.table.web.DCTableRetrieverAction;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Table views of the mobile-device console: rows of other customers are left out (on the
 * Resource table's CUSTOMER_ID, when the view has it and no subclass applies the customer
 * itself).
 */
public class MDMTableRetrieverAction extends DCTableRetrieverAction {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        try {
            List tables = selectQuery.getTableList();
            // Only the exact string "true" skips the filter; a null or any other value keeps it.
            boolean skip = "true".equals(CustomerInfoThreadLocal.getSkipCustomerFilter());
            if (!skip && tables.contains(com.adventnet.ds.query.Table.getTable("Resource"))) {
                Long customerID = MSPWebClientUtil.getCustomerID(viewCtx.getRequest());
                // With no customer ID for the request, no customer condition is added.
                if (customerID != null) {
                    Criteria customer = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
                    Criteria existing = selectQuery.getCriteria();
                    // ANDing keeps the view's earlier conditions, so existing A becomes A AND
                    // CUSTOMER_ID = 7 for customer 7.
                    selectQuery.setCriteria(existing == null ? customer : existing.and(customer));
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot apply the customer filter", ex);
            // Rethrowing stops the call before super.setCriteria, so the query is not run on
            // without the customer condition.
            throw new RuntimeException("Cannot apply the customer filter", ex);
        }
        super.setCriteria(selectQuery, viewCtx);
    }
}
