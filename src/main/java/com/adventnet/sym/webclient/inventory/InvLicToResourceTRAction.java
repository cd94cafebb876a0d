/*
 * Narrows the license-to-resource report query using request parameters before the parent class
 * sets its own criteria. When swID is present, rows are limited to that managed software id. They
 * are further limited by domain and license name, unless those parameters are absent or hold their
 * "all" values. Without swID, no criteria are added here.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.components.table.web.DCTableRetrieverAction;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class InvLicToResourceTRAction extends DCTableRetrieverAction {

	private String className = InvLicToResourceTRAction.class.getName();
	private Logger logger = Logger.getLogger(className);
	
	@Override
	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
		logger.log(Level.FINE, "Inventory Manangement : setCriteria in License Management");
		try{
			HttpServletRequest request = viewCtx.getRequest();
			if(request.getParameter("swID") != null) {
				// A non-numeric swID throws a NumberFormatException, so the catch logs it and no
				// filter from this method is applied.
				Long swID =new Long(request.getParameter("swID"));
				Criteria crit = new Criteria(Column.getColumn("InvLicenseToSWRel","MANAGED_SW_ID"), swID, QueryConstants.EQUAL);
				// "allDomainName" stands for every domain and adds no domain filter;
				// "allLicenseName" below works the same way for license names.
				if(request.getParameter("domainName") != null && !"allDomainName".equals(request.getParameter("domainName"))){
					crit = crit.and(new Criteria(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"), request.getParameter("domainName"), QueryConstants.EQUAL));
				}
				if(request.getParameter("licenseName") != null && !"allLicenseName".equals(request.getParameter("licenseName"))){
					crit = crit.and(new Criteria(Column.getColumn("InvSWLicenseDetails","LICENSE_NAME"), request.getParameter("licenseName"), QueryConstants.EQUAL));
				}
				selectQuery.setCriteria(crit);
			}
		} catch(Exception ex) {
			logger.log(Level.WARNING, "Inventory Management : Exception while setting criteria for license reports ", ex);
		}
		// Runs after the filters are built and even when building them failed, so the parent class
		// always gets its turn at the query.
		super.setCriteria(selectQuery, viewCtx);
	}

}
