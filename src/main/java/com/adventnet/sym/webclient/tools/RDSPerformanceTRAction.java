/*
 * Narrows the query behind the RDS performance settings table view before the base table retriever
 * runs. For a logged-in user who does not manage all computers, it joins branch offices to that
 * user's remote office mappings and keeps only rows mapped to the login ID. Any failure is logged
 * and rethrown, which stops the view.
 */
package com.adventnet.sym.webclient.tools;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RDSPerformanceTRAction extends DCTableRetrieverAction{
	private Logger logger = Logger.getLogger("RDSLogger");
	
	@Override
	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
		try{
			viewCtx.getRequest();
			Criteria criteria = selectQuery.getCriteria();
			logger.log(Level.FINEST, "Criteria got from selectQuery :"+criteria);
			
			// Restrict to the remote offices mapped to the logged-in user
			Long loginID=ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			boolean isManagingAllComp = DCCoreUserHandler.isUserManagingAllComputers(loginID);
            if(loginID!=null && !isManagingAllComp)
            {
                // The inner join drops offices that have no mapping row, and the login criterion
                // is ANDed with any criteria the view already had.
                selectQuery.addJoin(new Join("BranchOfficeDetails","UserRemoteOfficeMapping",new String[]{"BRANCH_OFFICE_ID"},new String[]{"BRANCH_OFFICE_ID"},Join.INNER_JOIN));
                Criteria customerCrit = new Criteria(Column.getColumn("UserRemoteOfficeMapping","LOGIN_ID"),loginID,QueryConstants.EQUAL);
                criteria = criteria!= null? customerCrit.and(criteria):customerCrit;
            }
			// DISTINCT is set for every user, not only when the join is added.
			selectQuery.setDistinct(true);
			selectQuery.setCriteria(criteria);
			String sqlQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
			logger.log(Level.FINEST, "##INSIDE setCriteria method.., Unique id :" + viewCtx.getUniqueId()
					+ " \n sqlQuery : " + sqlQuery);
		
		}catch(Exception ex){
			logger.log(Level.WARNING,  "RDSPerformanceTRAction::setCriteria -> Exception occured while setting criteria for rds performance settings view  "+ ex);
			// The exception is rethrown unchecked, so super.setCriteria is not reached on failure.
			throw new RuntimeException(ex);
		}
		super.setCriteria(selectQuery, viewCtx);
	}
}
