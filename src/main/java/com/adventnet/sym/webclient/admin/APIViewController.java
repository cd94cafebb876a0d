/*
 * Restricts the API-key list view to Administrator-role rows that either have an API key or belong
 * to the signed-in login, and whose key service type is empty or 101. It also rewrites the join to
 * APIKeyDetails so that it matches only type-101 keys of the same login.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.Iterator;

public class APIViewController extends DCTableRetrieverAction{
	
	@Override
	public void setCriteria(SelectQuery selectQuery,ViewContext viewCtx){
			
			Criteria criteria = new Criteria(Column.getColumn("APIKeyDetails", "LOGIN_ID"), null, QueryConstants.NOT_EQUAL);
			Criteria loginCrit = null;
			try {
				loginCrit = new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"),ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID(),QueryConstants.EQUAL);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The key-or-own-login test is built first, so the role and service-type conditions
			// below apply to both alternatives.
			criteria = criteria.or(loginCrit);
			
			Criteria criteria1 = new Criteria(Column.getColumn("UMRole", "UM_ROLE_NAME"), "Administrator", QueryConstants.EQUAL, false);
			//cloud - sdp apikey API handle case
			Criteria sdpCri = new Criteria(Column.getColumn("APIKeyDetails", "SERVICE_TYPE"), 101, QueryConstants.EQUAL);
			// A null value with EQUAL matches an empty SERVICE_TYPE, so rows with no key type pass
			// as well as type 101.
			Criteria emptyCri = new Criteria(Column.getColumn("APIKeyDetails", "SERVICE_TYPE"), null, QueryConstants.EQUAL);
			
			Criteria finalCrit = criteria.and(criteria1).and((emptyCri.or(sdpCri)));
			selectQuery.setCriteria(finalCrit);
			Iterator<Join> joinIter = selectQuery.getJoins().iterator();
			while(joinIter.hasNext()) {
				Join j = joinIter.next();
				// The alias match ignores case. The join's condition is replaced rather than
				// extended, so the join keys on login equality plus service type 101.
				if(j.getReferencedTableAlias().equalsIgnoreCase("APIKeyDetails")) {
					Criteria serviceTypeCriteria = new Criteria(Column.getColumn("APIKeyDetails", "SERVICE_TYPE"), 101,QueryConstants.EQUAL);
					Criteria loginCriteria = new Criteria(Column.getColumn("APIKeyDetails", "LOGIN_ID"), Column.getColumn("AaaLogin", "LOGIN_ID"),QueryConstants.EQUAL);
					j.setCriteria(serviceTypeCriteria.and(loginCriteria));
				}
			}
			super.setCriteria(selectQuery,viewCtx);
		}

}
