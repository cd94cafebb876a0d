/*
 * Limits a replication policy table view to the single policy named by the request's policyId
 * parameter, then lets the parent class apply its own criteria handling.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import javax.servlet.http.HttpServletRequest;

public class RepPolicyAssociatedRoRetriverAction extends DCTableRetrieverAction {

  @Override
public void setCriteria(SelectQuery selectQuery , ViewContext viewCtx)
  {
	  HttpServletRequest request  = viewCtx.getRequest();
	  
	  String policyIdStr  = request.getParameter("policyId");
      // A present but non-numeric policyId throws NumberFormatException; an absent one leaves the
      // value null in the criteria.
      Long policyId = policyIdStr!=null?Long.parseLong(policyIdStr):null;
      Criteria criteria = new Criteria(Column.getColumn("ReplicationPolicyDetails", "POLICY_ID"), policyId, QueryConstants.EQUAL);
	  selectQuery.setCriteria(criteria);
	  super.setCriteria(selectQuery, viewCtx);
  }

}
