/*
 * Table retriever that filters each table query by role-based access before the inherited criteria
 * handling. It also stores primary key details in the request before the inherited view model
 * update. Both overrides run their extra step first and then delegate to the parent with the same
 * context.
 */
package com.adventnet.sym.webclient.common;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.SelectQuery;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DCTableRetrieverAction extends com.adventnet.client.components.table.web.DCTableRetrieverAction {
    public DCTableRetrieverAction() {
    }
    
    public void setCriteria(SelectQuery selectQuery,ViewContext viewCtx) {
        
            // The query handed to the parent is whatever getRBCAQuery returns, which is null after
            // a failure there.
            selectQuery =  getRBCAQuery(selectQuery,viewCtx);
            super.setCriteria(selectQuery, viewCtx);
    }

    public void updateViewModel(ViewContext viewCtx) throws Exception {
        // Primary key details go into the request before the parent builds the view model.
        DCApiFactoryProvider.getDCCustomColumnHandler().setTablePrimaryKeyInfoInRequest(viewCtx);
        super.updateViewModel(viewCtx);
    }
    
      /**
       * Only DC or PMP deployments get the filtered query, built from the view context's request;
       * all other deployments get the query back unchanged. Any exception is logged at SEVERE, and
       * null is returned instead of a query.
       */
      public SelectQuery getRBCAQuery(SelectQuery selectQuery,ViewContext viewCtx){
                        try{
                            if(CustomerInfoUtil.isDC() || CustomerInfoUtil.isPMP())
                             selectQuery = WebclientAPIFactoryProvider.getRBCAQuery().getQuery(selectQuery, viewCtx.getRequest());
                            return  selectQuery ;
                        }catch(Exception e){
                            Logger.getLogger(DCTableRetrieverAction.class.getName()).log(Level.SEVERE,"Exception occurred : "+e);
                        }
                return null;
    }
}
