/*
 * Filters the branch member table to one service ID, taken from the request or else from the
 * view's saved state. The ID is stored back in state so later requests on the same view keep the
 * same filter.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.client.components.table.web.TableRetrieverAction;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class BranchOfficeMemberTRAction extends TableRetrieverAction{
	private Logger logger = Logger.getLogger(BranchOfficeMemberTRAction.class.getName());
	
	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx){
		try{
			HttpServletRequest request = viewCtx.getRequest();
			String serviceID = request.getParameter("uniqueServiceID");
			// The request parameter wins and state is the fallback; when both are missing, the
			// criteria below is built with a null value.
			serviceID = serviceID == null?(String)viewCtx.getStateParameter("uniqueServiceID"):serviceID;

			if(serviceID != null){
				viewCtx.setStateParameter("uniqueServiceID", serviceID);
			}

			Criteria serviceCri = new Criteria(Column.getColumn("BranchSelectedComputer", "SERVICE_ID"), serviceID,QueryConstants.EQUAL);
			selectQuery.setCriteria(serviceCri);
			// This call sits inside the try, so a failure above skips the base criteria entirely.
			super.setCriteria(selectQuery, viewCtx);
		}catch(Exception e){
			logger.log(Level.WARNING,"Exception occoured in BranchOfficeMemberTRAction...",e);
		}
	}

}
