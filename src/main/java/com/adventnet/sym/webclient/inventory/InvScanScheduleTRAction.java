/*
 * Customizes the list views of inventory and file scan schedules. Before rendering, the two
 * schedule-details views get their next execution time set into the view context. The view's query
 * is limited to one task type, the current customer and, for users with neither the
 * Inventory_Admin nor the All_Managed_Computer role, the logged-in technician's own tasks. The
 * limited query is then passed on to DCViewRetrieverAction.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;
import com.me.devicemanagement.framework.webclient.common.DMWebClientCommonUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InvScanScheduleTRAction extends DCViewRetrieverAction	 {


	static String className = InvScanScheduleTRAction.class.getName();	
	
	static Logger logger = Logger.getLogger(className);	
	
	public String processPreRendering(ViewContext viewCtx,HttpServletRequest request,HttpServletResponse response, String viewUrl) throws Exception {
		String viewID = viewCtx.getUniqueId();
		// Matching here ignores case, while setCriteria compares the FileScanScheduleDetails name
		// exactly.
		if(viewID.equalsIgnoreCase("InvScanScheduleDetails") || viewID.equalsIgnoreCase("FileScanScheduleDetails")){
			DMWebClientCommonUtil webClientUtil = new DMWebClientCommonUtil();
			webClientUtil.setNextExecTimeinViewContext(viewCtx);
		}
		return super.processPreRendering(viewCtx, request, response, viewUrl);
	}
	
	public void setCriteria( SelectQuery selectQuery, ViewContext viewCtx )
	{		
		logger.log(Level.FINE, "Inventory Management : setCriteria in InvScanScheduleTRAction");
		
		try
		{
			HttpServletRequest request = viewCtx.getRequest();					
			Criteria criteria = null, customerIDCriteria;
			Long loggedInTechnicianID = SYMClientUtil.getLoginId(request);			//loginID of the user (Technician)					
			
			String viewName = viewCtx.getUniqueId();
			
			// Every view name other than exactly FileScanScheduleDetails gets task type 97.
			if("FileScanScheduleDetails".equals(viewName))
			{
				criteria = new Criteria(Column.getColumn("TaskDetails","TYPE"), 9000,QueryConstants.EQUAL);								
			}
			else
			{
				criteria = new Criteria(Column.getColumn("TaskDetails","TYPE"), 97,QueryConstants.EQUAL);								
			}				
			
			Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
			
			customerIDCriteria = new Criteria(Column.getColumn("TaskToCustomerRel","CUSTOMER_ID"), customerID,QueryConstants.EQUAL);
			criteria  = criteria.and(customerIDCriteria);
			// Either role is enough to see every task of the customer; a user with neither sees
			// only tasks whose AaaLogin LOGIN_ID is their own login ID.
			boolean isAdmin = request.isUserInRole("Inventory_Admin");
			boolean isCustomerAdmin = DCCoreUserHandler.isUserInRole(loggedInTechnicianID, "All_Managed_Computer");
			
			if(!isAdmin && !isCustomerAdmin)    
			{				
				criteria =criteria.and(new Criteria(Column.getColumn("AaaLogin","LOGIN_ID"), loggedInTechnicianID,QueryConstants.EQUAL));
			}											
			
			logger.log(Level.FINE, "Inventory Management : Criteria for scan systems view : "+criteria);
			
			selectQuery.setCriteria(criteria);
			
			// getSelectSQL can throw QueryConstructionException. The criteria are already on the
			// query by then, but the catch skips super.setCriteria.
			logger.log(Level.INFO, "Inventory Management : SelectQuery for scan systems view : "+RelationalAPI.getInstance().getSelectSQL(selectQuery));						
			
			super.setCriteria(selectQuery,viewCtx);
		}
		catch( QueryConstructionException e )
		{
			logger.log(Level.WARNING, "Exception Occurred : ",e);
		}
	}
}
