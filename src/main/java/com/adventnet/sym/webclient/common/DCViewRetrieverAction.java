/*
 * Before the base class applies its criteria, adds Resource.CUSTOMER_ID equal to the current
 * customer to any view query that includes Resource. The new condition is ANDed with whatever
 * criteria the query already has.
 */
package com.adventnet.sym.webclient.common;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.admin.CustomerInfoUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Table retriever of the product's report and inventory views: on top of the role based
 * criteria, a view that reads Resource shows only the resources of the current customer.
 */
public class DCViewRetrieverAction extends DCTableRetrieverAction
{
    private static Logger logger = Logger.getLogger(DCViewRetrieverAction.class.getName());

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx)
    {
        try {
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            // No customer id, or a query without Resource, leaves the query unchanged.
            if (customerId != null && readsResource(selectQuery)) {
                Criteria c = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
                selectQuery.setCriteria(selectQuery.getCriteria() == null ? c : selectQuery.getCriteria().and(c));
            }
        } catch (Exception ex) {
            // A failure is only logged; the base criteria are still applied below.
            logger.log(Level.WARNING, "Cannot add the customer criteria", ex);
        }
        super.setCriteria(selectQuery, viewCtx);
    }

    private static boolean readsResource(SelectQuery query)
    {
        for (Object t : query.getTableList()) {
            // A table whose alias or whose table name is Resource counts.
            if ("Resource".equals(((Table) t).getTableAlias()) || "Resource".equals(((Table) t).getTableName())) {
                return true;
            }
        }
        return false;
    }
}
