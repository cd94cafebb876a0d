/*
 * Builds the row filter for two views, picked by unique ID, and sets it before super.setCriteria
 * so the parent sees it. FileTypeRulesSummaryView ANDs an optional computer filter and an optional
 * customer filter with a logical drive filter that is always present. FileScanRulesView filters
 * rules by customer only. Any other view gets null criteria.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;

import javax.servlet.http.HttpServletRequest;

public class InvFileScanViewController extends DCViewRetrieverAction{

	@Override
	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
		HttpServletRequest request = viewCtx.getRequest();
		String viewName = viewCtx.getUniqueId();
		Criteria criteria = null;
		if(viewName.equalsIgnoreCase("FileTypeRulesSummaryView")){
			String resourceIDStr = request.getParameter("RESOURCE_ID");
			String logicalDrive = request.getParameter("LOGICAL_DRIVE");
			// A non-numeric RESOURCE_ID throws NumberFormatException out of this method.
			if(resourceIDStr != null){
				long resourceID = Long.parseLong(resourceIDStr);
				criteria = new Criteria(Column.getColumn("InvComputerFileScanSummary", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL);
			}

			Long customerID = MSPWebClientUtil.getCustomerID(request);
			if(customerID != null) {
				Criteria customerIDCri = new Criteria(Column.getColumn("InvFileScanRules", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
				criteria = criteria == null ? customerIDCri :criteria.and(customerIDCri);
			}

			// An absent drive, or "ALL" in any case, matches rows whose LOGICAL_DRIVE is the
			// literal "ALL". So LOGICAL_DRIVE=all and no parameter give the same rows.
			Criteria driveCri;
			if(logicalDrive !=null && !logicalDrive.equalsIgnoreCase("ALL")){
				driveCri = new Criteria(Column.getColumn("InvComputerFileScanSummary", "LOGICAL_DRIVE"), logicalDrive, QueryConstants.EQUAL);
			}else{
				driveCri = new Criteria(Column.getColumn("InvComputerFileScanSummary", "LOGICAL_DRIVE"), "ALL", QueryConstants.EQUAL);
			}
			criteria = criteria == null ? driveCri : criteria.and(driveCri);
		}
		if("FileScanRulesView".equalsIgnoreCase(viewName)){
		Long customerId = MSPWebClientUtil.getCustomerID(request);
            // This replaces the criteria and compares against whatever getCustomerID returned,
            // including null.
            criteria = new Criteria(Column.getColumn("InvFileScanRules", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);			
		}
		selectQuery.setCriteria(criteria);
		super.setCriteria(selectQuery, viewCtx);
	}
}
