/*
 * Limits the selected-computer list to rows whose LOGON_USER_ID is the current user's id, after
 * storing the request's customer id in CustomerInfoThreadLocal. Any failure is logged and rethrown
 * as a RuntimeException, so super.setCriteria runs only once the filter is in place.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SoMSelectedColumnTableRetrieverAction extends DCTableRetrieverAction
{
  private Logger logger = Logger.getLogger(SoMSelectedColumnTableRetrieverAction.class.getName());
  @Override
  public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
   try{
      // getCustomCustomerID must return non-null here. A null result makes toString throw, and
      // then the request fails rather than running without the user filter.
      Long customerID = SoMWebClientUtil.getCustomCustomerID(viewCtx.getRequest());
      CustomerInfoThreadLocal.setCustomerId(customerID.toString());
      // The user id comes from the auth API, not from a request parameter.
      Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
      Criteria criteria = new Criteria(Column.getColumn("DCSelectedComputer", "LOGON_USER_ID"), userID, QueryConstants.EQUAL);
      // Existing criteria are kept and come first; with none, the user filter alone becomes the
      // query's criteria.
      Criteria criteria1 =  selectQuery.getCriteria();
      if(criteria1 != null){
          criteria = criteria1.and(criteria);
      }
      selectQuery.setCriteria(criteria);
    
    }catch(Exception ex){
        logger.log(Level.WARNING, "Exception occured while setting criteria for SoM report  ", ex);
        throw new RuntimeException(ex);
    }
   super.setCriteria(selectQuery,viewCtx);
  }
  
}
