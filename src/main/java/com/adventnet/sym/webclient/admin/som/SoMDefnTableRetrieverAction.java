/*
 * Builds the criteria for a list of resources of type 5, optionally narrowed by the domainType
 * request parameter to domains with or without managed computers, and then passes the query to the
 * superclass. In MSP mode the customer chosen for the request is stored in CustomerInfoThreadLocal
 * before the criteria are built. Any criteria already on the query are replaced, not combined.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class SoMDefnTableRetrieverAction extends DCTableRetrieverAction
{
  private Logger logger = Logger.getLogger(SoMDefnTableRetrieverAction.class.getName());
  @Override
  public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
   try{
      HttpServletRequest request = viewCtx.getRequest();
      // Outside MSP mode no customer id is set here, so the thread-local keeps whatever value it
      // already had.
      if(CustomerInfoUtil.getInstance().isMSP()){
          Long customerID = SoMWebClientUtil.getCustomCustomerID(request);
          CustomerInfoThreadLocal.setCustomerId(String.valueOf(customerID));
       }
      Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), new Integer(5), QueryConstants.EQUAL);
      
      String domainType = request.getParameter("domainType");

      logger.log(Level.INFO, "Domain Type :"+domainType);
      // A null, empty or AllDomains value, and any value other than the two handled below, leaves
      // only the resource type filter.
      if (domainType != null && !domainType.equals("") && !domainType.equals("AllDomains")) {
          if(domainType.equals("ManagedDomains")){
              Criteria crit1 = new Criteria(Column.getColumn("ManagedDomain", "RESOURCE_ID"), (Long) null, QueryConstants.NOT_EQUAL);
              Criteria crit2 = new Criteria(Column.getColumn("ManagedDomain", "HAS_MANAGED_COMPUTERS"),new Boolean(true), QueryConstants.EQUAL);
              crit1 = crit1.and(crit2);
              criteria = criteria.and(crit1);
          } else if(domainType.equals("NotManagedDomains")){
              Criteria crit1 = new Criteria(Column.getColumn("ManagedDomain", "RESOURCE_ID"), (Long) null, QueryConstants.NOT_EQUAL);
              Criteria crit2 = new Criteria(Column.getColumn("ManagedDomain", "HAS_MANAGED_COMPUTERS"),new Boolean(false), QueryConstants.EQUAL);
              Criteria crit3 = crit1.and(crit2);
              Criteria crit4 = new Criteria(Column.getColumn("ManagedDomain", "RESOURCE_ID"), (Long) null, QueryConstants.EQUAL);
              Criteria crit5 = crit3.or(crit4);
              criteria = criteria.and(crit5);
          }
      }
      selectQuery.setCriteria(criteria);
    
    }catch(Exception ex){
        // A failure is only logged, and super.setCriteria still runs with whatever criteria the
        // query held before.
        logger.log(Level.WARNING, "Exception occured while setting criteria for SoM report  ", ex);
    }
    super.setCriteria(selectQuery,viewCtx);
  }

  
}
