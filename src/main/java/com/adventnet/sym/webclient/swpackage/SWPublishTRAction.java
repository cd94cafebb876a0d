/*
 * Sets the criteria of a table view so that it lists only collections belonging to the request's
 * customer, optionally narrowed to one collection type. The query is marked distinct, and the
 * parent retriever's setCriteria then runs on it.
 */
package com.adventnet.sym.webclient.swpackage;

import com.adventnet.client.components.table.web.DCTableRetrieverAction;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class SWPublishTRAction extends DCTableRetrieverAction
{
	private static Logger swdistributelog = Logger
		.getLogger("SWDistributionLogger");

    @Override
    public void setCriteria(SelectQuery selectQuery,
	    ViewContext viewContext)
    {

	HttpServletRequest request = viewContext.getRequest();
	try
	{
	    String uniqueViewName = viewContext.getUniqueId();
	    Long customerID = MSPWebClientUtil.getCustomerID(request);

	    Criteria criteria = new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), customerID,
		    QueryConstants.EQUAL);
	    selectQuery.setCriteria(criteria);
           
	    // A null or "0" filterType means all types; for example "3" adds COLLECTION_TYPE = 3. Text
	    // that Long.parseLong cannot read throws and is handled by the catch below.
	    String filterByGroupType = request.getParameter("filterType");
	    if (filterByGroupType != null)
	    {
		if (!filterByGroupType.equals("0"))
		{
		    long formDeviceType = Long
			    .parseLong(filterByGroupType);

		    Criteria managedDeviceCrit = new Criteria(Column
			    .getColumn("Collection", "COLLECTION_TYPE"),
			    formDeviceType, QueryConstants.EQUAL);

		    criteria = criteria.and(managedDeviceCrit);

		}
	    }
	   
	    // Replaces the customer-only criteria set above with the combined one.
	    selectQuery.setCriteria(criteria);
	    // Distinct drops duplicate rows that the view's joins can produce for one collection.
	    selectQuery.setDistinct(true);

	}
	catch (Exception ex)
	{

	    // On a failure after the customer criteria is set, the query keeps that criteria alone,
	    // and the parent still runs.
	    swdistributelog.log(Level.WARNING,
		    "Exception Occured while setting criteria ", ex);

	}

	// Called whether or not the criteria steps above failed.
	super.setCriteria(selectQuery, viewContext);

    }

}
