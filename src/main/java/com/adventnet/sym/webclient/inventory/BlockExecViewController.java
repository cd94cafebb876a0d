/*
 * Adds view-specific filters to a table query, choosing a branch by the view's unique id, compared
 * without case. BlockPolicyView is limited to the current customer, and AppDetailsView to the
 * policyID request parameter. AppliedConfigStatus is filtered by policy and an optional status,
 * and joined to ManagedComputer. The base class then runs for every view.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

public class BlockExecViewController extends DCTableRetrieverAction{
    public BlockExecViewController(){}
    public void setCriteria(SelectQuery selectQuery,ViewContext viewCtx){
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        String policyIDStr = viewCtx.getRequest().getParameter("policyID");
        // Distinct rows are requested for every view, including ids that match no branch.
        selectQuery.setDistinct(true);
        if(viewCtx.getUniqueId().equalsIgnoreCase("BlockPolicyView")){
                Criteria criteria = new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
                selectQuery.setCriteria(criteria);
        }
        if(viewCtx.getUniqueId().equalsIgnoreCase("AppDetailsView")){
            if(policyIDStr!=null && !policyIDStr.equals("")){
                // A non-numeric policyID throws NumberFormatException, which this method does not
                // catch.
                Long policyID= Long.parseLong(policyIDStr);
                Criteria criteria = new Criteria(Column.getColumn("PolicyToApplicationRel", "POLICY_ID"), policyID,QueryConstants.EQUAL);
                selectQuery.setCriteria(criteria);
                // The parsed id is also stored on the request as a Long under "policyID".
                viewCtx.getRequest().setAttribute("policyID", policyID);
            }
        }
        if(viewCtx.getUniqueId().equalsIgnoreCase("AppliedConfigStatus")){
            Criteria criteria = null ;
            if(policyIDStr!=null && !policyIDStr.equals("")){
                Long policyID= Long.parseLong(policyIDStr);
                // The policyID parameter is compared against CONFIG_DATA_ID in this view, not
                // against a policy column.
                criteria = new Criteria(Column.getColumn("AppliedConfigHistory", "CONFIG_DATA_ID"), policyID,QueryConstants.EQUAL);
                String statusStr = viewCtx.getRequest().getParameter("status");
                if(statusStr!=null && !statusStr.equalsIgnoreCase("default")){
                    int status=Integer.parseInt(statusStr);
                    // A status below 1 is matched exactly, so -1 gives STATUS = -1. Any status of
                    // 1 or more gives STATUS > 0 and ignores the number itself, so 3 gives STATUS
                    // > 0.
                    if(status<1){    
                        criteria = criteria.and(new Criteria(Column.getColumn("AppliedConfigHistory", "STATUS"), status,QueryConstants.EQUAL));
                    }
                    else{
                    criteria = criteria.and(new Criteria(Column.getColumn("AppliedConfigHistory", "STATUS"), 0,QueryConstants.GREATER_THAN));
                    }
                }
                selectQuery.setCriteria(criteria);
            }
            // The join is added even when no policyID was given and no criteria were set.
            selectQuery.addJoin(new Join("AppliedConfigHistory","ManagedComputer",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"}
                    ,Join.INNER_JOIN));
        }
            
        // This runs after the view-specific criteria are set, so the base class gets the query
        // with them already applied.
        super.setCriteria(selectQuery,viewCtx);
            }
    }
