/*
 * Limits a custom group's member table to the group named by the customGroupId request parameter.
 * When isSDSSP is present and non-empty, it also requires OS_PLATFORM 1, or 1 or 2 for the
 * SWPublishGroupComputers view. The criteria replace any already on the query before the base
 * retriever applies its own.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class CustomGroupMembersRetrieverAction extends DCTableRetrieverAction{
	
	    private Logger logger = Logger.getLogger(CustomGroupMembersRetrieverAction.class.getName());

	    @SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
	    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
	        try {
	        	String viewName = viewCtx.getUniqueId();
	            HttpServletRequest request = viewCtx.getRequest();
	            String customGroup = request.getParameter("customGroupId");
	            String isSDSSP = request.getParameter("isSDSSP");
	            Long customGroupID = null;
	            Criteria macPfCri = null;
	            // Without customGroupId the id stays null and the criteria compare RESOURCE_ID
	            // with null; a non-numeric value throws into the catch.
	            if(customGroup!=null){
	                customGroupID = Long.parseLong(customGroup);
	            }
	            Criteria cri = new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), customGroupID, QueryConstants.EQUAL);
	            // Any non-empty isSDSSP value turns the platform filter on.
	            if((isSDSSP!=null) && (!isSDSSP.isEmpty())){
	            	Criteria winPfCri = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), 1, QueryConstants.EQUAL);
	            	if(viewName.equalsIgnoreCase("SWPublishGroupComputers")){
	            		macPfCri = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), 2, QueryConstants.EQUAL);
	            	}
	            	if(macPfCri!=null){
	            		cri = cri.and(winPfCri.or(macPfCri));
	            	}else{
	            		cri = cri.and(winPfCri);
	            	}
	            }
	            // Replaces any criteria the query already had rather than combining with them.
	            selectQuery.setCriteria(cri );
	            super.setCriteria( selectQuery,  viewCtx);
	        }
	        catch(Exception e){
	            logger.log(Level.WARNING,"Exception occoured in CustomGroupMembersRetrieverAction...",e);
	        }

	    }
}
