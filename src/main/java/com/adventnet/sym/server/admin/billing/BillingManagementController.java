/*
 * Restricts the rows of a billing table view before the framework loads them. setCriteria reads
 * the customer id and bill status filters, preferring the view's saved state over request
 * parameters, and writes them back into the state. It then combines a filter on the current user's
 * customers with a paid or unpaid filter and an optional single-customer filter. The result is
 * passed on to the parent action.
 */
package com.adventnet.sym.server.admin.billing;

import com.adventnet.client.components.table.web.DCTableRetrieverAction;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.admin.CustomerInfoUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class BillingManagementController extends DCTableRetrieverAction {
    
	private static Logger logger = Logger.getLogger(BillingManagementController.class.getName());
	
	
	/**
	 * Criteria are assembled in order: the customer IN list, then IS_PAID, then the optional
	 * customer id. The query is set after the first two steps, so a failed customer id parse still
	 * leaves those filters applied.
	 */
	@Override
	public void setCriteria(final SelectQuery selectQuery, final ViewContext viewCtx) {
		try
		{
			logger.log(Level.FINE, "Start of BillingManagementController...");
			
			HttpServletRequest request = viewCtx.getRequest();
			String customerIdParam = (String)viewCtx.getStateParameter("customerId");
			// State parameters win over request parameters, so a filter chosen once stays in
			// effect when the view reloads without it.
			customerIdParam =  customerIdParam == null ? request.getParameter("customerId") : customerIdParam;
			String billStatusOption = (String)viewCtx.getStateParameter("showHistoryOption");
			billStatusOption =  billStatusOption == null ? request.getParameter("showHistoryOption") : billStatusOption;
			
			Criteria criteria = new Criteria(Column.getColumn("CustomerPlanMapping", "CUSTOMER_ID"), CustomerInfoUtil.getInstance().getCustomers(), QueryConstants.IN);
			
			// Saving the chosen values back into view state is what carries them across later
			// reloads of the same view.
			if (billStatusOption != null) {
				viewCtx.setStateParameter("showHistoryOption", billStatusOption);
			}
			if (customerIdParam != null) {
				viewCtx.setStateParameter("customerId", customerIdParam);
			}

			// The status value picks the paid filter: null or "outstandingBills" match IS_PAID =
			// false, "paidBills" matches true, and any other value adds no paid filter, so both
			// paid and unpaid bills are listed.
			Boolean isBillPaid = billStatusOption != null && billStatusOption.equals("paidBills");
			if (billStatusOption == null || billStatusOption.equals("outstandingBills") || billStatusOption.equals("paidBills")) {
				Criteria paidBillsCriteria = new Criteria(Column.getColumn("CustomerBillingDetails", "IS_PAID"), isBillPaid, QueryConstants.EQUAL);
				criteria = criteria.and(paidBillsCriteria);
			} 

			selectQuery.setCriteria(criteria);
			// A customer id of "-1" means no single-customer filter; a non-numeric value makes
			// parseLong throw, and the catch then leaves the query with only the criteria above.
			if (customerIdParam != null && !customerIdParam.equals("-1")) {
				Criteria customerIdCriteria = new Criteria(Column.getColumn("CustomerPlanMapping", "CUSTOMER_ID"), Long.parseLong(customerIdParam), QueryConstants.EQUAL);
				if (criteria != null) {
					criteria = criteria.and(customerIdCriteria);
				}
				else {
					criteria = customerIdCriteria;
				}
			}
			if (criteria != null) {
				selectQuery.setCriteria(criteria);
			}
			
		}
		catch(Exception e){
			logger.log(Level.SEVERE, "BillingManagementController - setCritetia : ", e);
		}
		// Runs even when building the criteria failed, so the table still loads with the criteria
		// set so far.
		super.setCriteria(selectQuery, viewCtx);
    }

}
