/*
 * Restricts a table view's select query to one download-history task and, optionally, one package
 * download status, both read from request parameters. The narrowed query is then passed to the
 * parent class's setCriteria.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.client.components.table.web.DCTableRetrieverAction;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class APDDepDloadRetrieverAction extends DCTableRetrieverAction {
    private static Logger logger = Logger.getLogger(APDDepDloadRetrieverAction.class.getName());


    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) { 
    	logger.log(Level.INFO,"Entered into APDDepDloadRetrieverAction.setCriteria()");
    	HttpServletRequest request=viewCtx.getRequest(); 
		try {	String historyId=request.getParameter("historyId");
				Criteria c = null;
				if(historyId!=null) {
					// A non-numeric historyId makes the Long constructor throw, which jumps to the
					// catch block below.
					c= new Criteria(Column.getColumn("PatchDownloadHistory", "TASK_HISTORY_ID"), new Long(historyId), QueryConstants.EQUAL);
				}
				String statusID=request.getParameter("statusID");
				// A statusID of "-1", like a missing one, adds no status filter.
				if(statusID != null && !statusID.equals("-1"))
				{
					Criteria statusCrit = new Criteria(Column.getColumn("PackageDownloadStatus", "STATUS_ID"), Integer.valueOf(Integer.parseInt(statusID)), QueryConstants.EQUAL);
					if(c != null)
						c = c.and(statusCrit);
					else
						c = statusCrit;
				}
				// With neither parameter given, c stays null and the query is set with a null
				// criteria.
				selectQuery.setCriteria(c);
		  
				
				selectQuery.setDistinct(true);
				// The SQL text is built only to be logged.
				String sQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
				logger.log(Level.WARNING,"Query  testing  : " + sQuery);
					  
		} catch (Exception ex) {
			logger.log(Level.WARNING,"Exception Occured while setting criteria ",ex);
			// On any failure, replaces the criteria with a filter on history id -1 instead of
			// leaving the query as it stood.
			selectQuery.setCriteria(new Criteria(Column.getColumn("PatchDownloadHistory", "TASK_HISTORY_ID"), -1L, QueryConstants.EQUAL));
		}
		// Runs on both the normal and the failure path.
		super.setCriteria(selectQuery, viewCtx);
		logger.log(Level.WARNING,"Finished APDdownloadsRetrieverAction.setCriteria()");
	}	  

}
