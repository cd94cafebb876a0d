/*
 * Builds the filter for the chat history table views from request parameters before the query
 * runs. Each active filter is added with AND onto whatever criteria the query already carries.
 * These cover MSP customer scope, domain or branch office, custom group, a start-time range and a
 * single resource, each adding the joins it needs. Every view also gets a filter on session
 * members against the session's initiating participant. The finished criteria are set on the
 * query, and only then is the parent action's setCriteria called.
 */
package com.adventnet.sym.webclient.tools.chat;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ChatHistoryTableRetrieverAction extends DCTableRetrieverAction {

	private static Logger chatlog = Logger.getLogger("ChatClientLogger");

	public void setCriteria(SelectQuery selectQuery,ViewContext viewCtx) {
		String sourceMethod = "ChatHistoryTableRetrieverAction::setCriteria"; 
		try {
			boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
			// Sets the thread-local flag to skip the customer filter; customer scoping for MSP
			// client calls is added explicitly by this method instead.
			CustomerInfoThreadLocal.setSkipCustomerFilter("true");
			String viewUnique = viewCtx.getUniqueId();
			HttpServletRequest request = viewCtx.getRequest();
			Long branchId = null;

			String domain = request.getParameter("domainFilter");
			String customGroup = request.getParameter("cusGroup");

			String fromDateValue = request.getParameter("fromDate");
			String toDateValue = request.getParameter("toDate");
			String resourceID = request.getParameter("resourceID");

			request.getParameter("actionFrom");

			chatlog.log(Level.FINE, sourceMethod + " ->  Filter Requests => Domain Name  : " +domain
					+ ", Custom Group Filter : " +customGroup + ", FromDateValue : " +fromDateValue + ", ToDateValue : "+toDateValue);

			Criteria commonCrit = selectQuery.getCriteria();

			if(isMSP) {
				String isClientCall = CustomerInfoThreadLocal.getIsClientCall();
				if(isClientCall != null) {
					Long[] customers = CustomerInfoUtil.getInstance().getCustomers();
					chatlog.log(Level.FINE, sourceMethod + " ->  Msp Customers  : " + customers);
					// No customer criteria is added when the list is null or empty, or when it
					// holds only -1. One customer gives an EQUAL match and two or more give an IN
					// match, e.g. {5} gives CUSTOMER_ID = 5 and {5, 7} gives CUSTOMER_ID IN (5,
					// 7).
					if(customers != null && customers.length > 0 && !(customers.length == 1 && customers[0] == -1L)){
						Criteria customerIDCriteria = null;
						if(customers.length == 1){
							customerIDCriteria = new Criteria(Column.getColumn("GatewaySession", "CUSTOMER_ID"), customers[0], QueryConstants.EQUAL);
						}else{
							customerIDCriteria = new Criteria(Column.getColumn("GatewaySession", "CUSTOMER_ID"), customers,QueryConstants.IN);
						}
						if(commonCrit != null){
							commonCrit = commonCrit.and(customerIDCriteria);
						} else {
							commonCrit = customerIDCriteria;
						}
					}
				} 

			}

			chatlog.log(Level.FINE, sourceMethod + " ->  MSP Customers Criteria   : " +commonCrit);

			// Only these two views join ManagedComputer to Resource and select its RESOURCE_ID.
			// Everything down to the resource filter below applies to them alone.
			if(viewUnique.equals("ChatHistoryView") || viewUnique.equals("ChatResourceHistoryView")){
				ArrayList columnList = new ArrayList();
				columnList.add(new Column("ManagedComputer", "RESOURCE_ID"));
				Join newjoin = new Join("Resource", "ManagedComputer",new String[]{"RESOURCE_ID"},new String[] { "RESOURCE_ID" },Join.INNER_JOIN);
				selectQuery.addJoin(newjoin);
				selectQuery.addSelectColumns(columnList);

				// Both the domain filter and the custom group filter are applied only when
				// domainFilter is present, non-empty and not the text "null".
				if (domain != null && !domain.equals("") && !domain.equalsIgnoreCase("null")) {

					// A value other than "all" is expected in TYPE:NAME form. For example,
					// "DC:WORKGROUP" filters on the NetBIOS domain WORKGROUP, and "BR:12" (any
					// type but DC) parses 12 as a branch office id. A value without a colon or
					// with a non-numeric branch throws, and that is wrapped into a
					// RuntimeException below.
					if(!domain.equalsIgnoreCase("all")){ 
						String[] env=domain.split(":");
						String type = env[0];
						String name = env[1];
						
						if (type.equals("DC")) {
							domain = name;
						}
						else {
							String branch = name;
							branchId = new Long(branch);
						}

					}
					// A branch id takes precedence: it joins BranchMemberResourceRel and matches
					// the branch, and no domain-name criteria is added.
					if(branchId != null){
						selectQuery.addJoin(new Join("ManagedComputer","BranchMemberResourceRel",new String[] { "RESOURCE_ID" },new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
						Column statusCol = Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID");
						Criteria crit = new Criteria(statusCol, branchId, QueryConstants.EQUAL, false);
						if (commonCrit != null) {
							if (crit != null) {
								commonCrit = commonCrit.and(crit);
							}
						} else {
							commonCrit = crit;
						}
					} else {
						// With "all", neither a branch nor a domain-name criteria is added.
						if(!domain.equalsIgnoreCase("all")){
							Criteria domainFilter = new Criteria(new Column("Resource","DOMAIN_NETBIOS_NAME"), domain,QueryConstants.EQUAL,false);
							if (commonCrit != null) {
								if (domainFilter != null) {
									commonCrit = commonCrit.and(domainFilter);
								}
							} else {
								commonCrit = domainFilter;
							}
						}
					}
					// Any cusGroup value other than "all" must parse as a Long group id. It joins
					// CustomGroupMemberRel on the member resource and filters by
					// GROUP_RESOURCE_ID.
					if((customGroup != null) && !("all".equals(customGroup))){

						Long customGroupID = new Long(customGroup);

						selectQuery.addJoin(new Join("Resource", 
								"CustomGroupMemberRel",
								new String[]{"RESOURCE_ID"},
								new String[]{"MEMBER_RESOURCE_ID"},
								Join.INNER_JOIN));

						Criteria customGpCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"),
								customGroupID,
								QueryConstants.EQUAL,
								false);
						if(commonCrit != null ){
							if(customGpCriteria != null){
								commonCrit = commonCrit.and(customGpCriteria);
							}
						} else {
							commonCrit=customGpCriteria;
						} 
					}
				}


				// The range is applied only when both dates are sent and neither is "null" or
				// "all". The two raw strings are passed unchanged as the BETWEEN bounds on
				// GatewaySession.START_TIME.
				if((fromDateValue != null && toDateValue != null) && !fromDateValue.equalsIgnoreCase("null") && !toDateValue.equalsIgnoreCase("null")
						&& !fromDateValue.equalsIgnoreCase("all") && !toDateValue.equalsIgnoreCase("all")){
					String[] durationdate = {fromDateValue.toString(), toDateValue.toString()};
					Criteria fromcrit = new Criteria(Column.getColumn("GatewaySession", "START_TIME"), durationdate, QueryConstants.BETWEEN);	
					if (commonCrit != null) {
						if (fromcrit != null) {
							commonCrit = commonCrit.and(fromcrit);
						}
					} else {
						commonCrit = fromcrit;
					}
				}

				// The resourceID filter applies to ChatResourceHistoryView only, here, and to
				// ChatHistoryEventView further below.
				if(viewUnique.equals("ChatResourceHistoryView") && (resourceID != null) && !resourceID.equals("")) {

					Long resourceIdLong = Long.parseLong(resourceID);		
					Criteria  resCrit = new Criteria(Column.getColumn("ManagedComputer","RESOURCE_ID"),resourceIdLong,QueryConstants.EQUAL);
					if(commonCrit != null) {
						commonCrit = commonCrit.and(resCrit);
					}else {
						commonCrit = resCrit;
					}
				}
			}
			// Leave out the member row of the participant who initiated the session
			Criteria crit = new Criteria(Column.getColumn("GatewaySessionMembers", "PARTCIPANT_ID"), Column.getColumn("GatewaySession", "INIT_PARTICIPANT_ID"),QueryConstants.NOT_EQUAL);

			// This criteria is added for every view, whether or not any other filter was applied.
			if (commonCrit != null) {
				commonCrit = commonCrit.and(crit);
			} else {
				commonCrit = crit;
			}
			
			// The event view matches its name without regard to case. It joins ManagedComputer to
			// Resource under the alias UserResource and adds the resource-id filter only when
			// resourceID is given.
			if(viewUnique.equalsIgnoreCase("ChatHistoryEventView") && (resourceID != null) && !resourceID.equals("")) {
				
				 ArrayList columnList = new ArrayList();
				 columnList.add(new Column("ManagedComputer", "RESOURCE_ID"));
				 Join newjoin = new Join(new Table("Resource","UserResource"),new Table("ManagedComputer"),new String[]{"RESOURCE_ID"},new String[] { "RESOURCE_ID" },Join.INNER_JOIN);
				 selectQuery.addJoin(newjoin);
				 selectQuery.addSelectColumns(columnList);
				
				 Long lresourceID = Long.parseLong(resourceID);
				 Criteria resCrit = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), lresourceID, QueryConstants.EQUAL);
					if (commonCrit != null) {
						if (resCrit != null) {
							commonCrit = commonCrit.and(resCrit);
						}
					} else {
						commonCrit = resCrit;
					}
			}

			// The criteria must be set before the parent setCriteria runs, so the parent works on
			// the fully filtered query.
			selectQuery.setCriteria(commonCrit);
			chatlog.log(Level.FINE, sourceMethod + " ->  SelectQuery is  : " + selectQuery);
			// The generated SQL is used only for the FINE log line.
			String test = RelationalAPI.getInstance().getSelectSQL(selectQuery);
			chatlog.log(Level.FINE, sourceMethod + " ->  Relational Api Query is  : " + test);

			super.setCriteria(selectQuery, viewCtx);

		} catch (Exception ex) {
			// Any failure, including a NumberFormatException from a bad id, is logged and rethrown
			// as a RuntimeException.
			chatlog.log(Level.WARNING, sourceMethod + " -> Exception occured while setting the criteria for ChatHistory due to : ", ex);
			throw new RuntimeException(ex);
		}
	}

}
