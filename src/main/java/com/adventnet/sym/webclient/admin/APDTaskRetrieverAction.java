/*
 * Narrows a table view to the history rows of one task. It reads the taskId request parameter,
 * sets an equality criterion on TaskHistory.TASK_ID, then hands the query to the parent retriever.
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

public class APDTaskRetrieverAction extends DCTableRetrieverAction{

    private static Logger logger = Logger.getLogger(APDTaskRetrieverAction.class.getName());

    @Override
    public void setCriteria(SelectQuery selectQuery,ViewContext viewCtx) {
        logger.log(Level.INFO,"Entered into APDTaskRetrieverAction.setCriteria() where selectQuery :: is "+selectQuery);
        
        HttpServletRequest request=viewCtx.getRequest();
        Criteria crit = null;
        try	{
        	// Long.decode accepts decimal, hex with a 0x or # prefix, and octal with a leading 0,
        	// so "0x10" selects task 16. A missing or malformed value throws here and is only
        	// logged, which leaves the query's criteria as they were.
        	Long taskId = Long.decode(request.getParameter("taskId"));
            logger.log(Level.INFO,"Task Id : "+taskId);
            
            crit = new Criteria(Column.getColumn("TaskHistory", "TASK_ID"), taskId, QueryConstants.EQUAL);
            selectQuery.setCriteria(crit);
            
        }catch(Exception ex) {
            logger.log(Level.WARNING,"Exception Occured while setting criteria ",ex);
              
        }
       
        logger.log(Level.INFO,"Finished APDTaskRetrieverAction.setCriteria() is ::"+selectQuery);
        // The parent call runs whether or not the task criterion was set.
        super.setCriteria(selectQuery,viewCtx);
        logger.log(Level.INFO,"Finished APDTaskRetrieverAction.setCriteria()");
    }
    
}
