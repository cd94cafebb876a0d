/*
 * Narrows the alerts table to one alert type taken from the request, before the parent class adds
 * its own criteria.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class InvAlertsTRAction extends DCTableRetrieverAction {
	static String className = InvAlertsTRAction.class.getName();
	static Logger logger = Logger.getLogger(className);
	
	@Override
	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) 
	{
		logger.log(Level.FINE,"Inventory Management : setCriteria in InvAlertsTRAction");
		HttpServletRequest request = viewCtx.getRequest();
		String alertTypeStr = request.getParameter("alertType");
		// A missing parameter or the value "all" leaves the query unfiltered by type.
		if(alertTypeStr != null && !"all".equals(alertTypeStr))
        {
			// A non-numeric value makes parseInt throw NumberFormatException, which leaves this
			// method before the parent call.
			Integer alertType=Integer.parseInt(alertTypeStr);
            Criteria alertCri = new Criteria(
													Column.getColumn("AlertsToTaskRel","ALERT_TYPE"),
													alertType, 
													QueryConstants.EQUAL);
            selectQuery.setCriteria(alertCri);
        }
		// The parent call runs last, after any alert type filter is set.
		super.setCriteria(selectQuery, viewCtx);
	}
}
