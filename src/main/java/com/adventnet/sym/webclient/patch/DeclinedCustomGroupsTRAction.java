/*
 * Table action for the declined custom groups view that adds no filtering of its own. Its
 * setCriteria only delegates to the base table retriever and then logs at FINE.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DeclinedCustomGroupsTRAction extends DCTableRetrieverAction {
    
    private static String className = DeclinedCustomGroupsTRAction.class.getName();
    private static Logger out = Logger.getLogger(className);
  
    public  void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {        
        super.setCriteria(selectQuery, viewCtx);
        out.log(Level.FINE, "Finished DeclinedCustomGroupsTRAction.setCriteria()");
    }	
}
