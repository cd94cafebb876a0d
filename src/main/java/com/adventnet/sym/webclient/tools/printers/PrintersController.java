/*
 * Limits the "showPrinters" table to one machine by adding a CurrentPrintersList.RESOURCE_ID
 * equality, taken from the resourceID request parameter, to the query's existing criteria. The
 * parent's setCriteria then runs for every view, including when building the filter fails.
 */
package com.adventnet.sym.webclient.tools.printers;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class PrintersController extends DCTableRetrieverAction{
protected static Logger logger = Logger.getLogger("SystemManagerLogger");
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        HttpServletRequest request = viewCtx.getRequest();
        String viewName = viewCtx.getUniqueId();
        String resource = request.getParameter("resourceID");
        Criteria baseCriteria  = null;
        try {
         // Other views skip this block and reach the parent call with their query untouched.
         if (viewName.equals("showPrinters")) {
           baseCriteria = selectQuery.getCriteria();
            Criteria usercriteria =  null;
            if(resource!=null){
          // A non-numeric resourceID makes the Long constructor throw. The exception is caught and
          // logged, and the query keeps its original criteria.
          usercriteria = new Criteria(Column.getColumn("CurrentPrintersList", "RESOURCE_ID"),new Long(resource), QueryConstants.EQUAL);
            }
            if(baseCriteria!=null){
             baseCriteria = baseCriteria.and(usercriteria);
            }
            else
            {
                // With no existing criteria and no resourceID, this sets the query's criteria to
                // null.
                baseCriteria = usercriteria;
            }
            selectQuery.setCriteria(baseCriteria);
         }
        }
        catch(Exception e)
        {
            logger.info("Exception at printer controller"+e);
        }
        // This runs after the try/catch, so a failed filter still lets the view load.
        super.setCriteria(selectQuery, viewCtx);
    }

}
